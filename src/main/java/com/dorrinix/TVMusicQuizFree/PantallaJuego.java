package com.dorrinix.TVMusicQuizFree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

/**
 * Screen for one level. It gets the level and its solved flag from Intent extras, plays that
 * level's clip and checks the typed answer on every edit.
 */
public class PantallaJuego extends Activity implements AdListener {
    
    static final int AMARILLOOSCURO = 0xFFFFD700;
    static final int VERDEOSCURO = 0xFF009900;
    
    // Definimos el número máximo de series
    static final int NUMSERIES = 65;
	AdView adView;
	
    TextView correcto, textoNivel;
    ImageView imagenBoton, imagenPoster;
    /**
     * nivel is zero-based, from 0 to NUMSERIES-1. totalSuperados is a field that is never reset in
     * this class.
     */
    int nivel = 0, superado = 0, totalSuperados = 0;
  
    // Definimos el objeto de MediaPlayer, para reproducir los archivos de audio
    MediaPlayer mp;
    String nombreSonido = null;
    
    // Definimos un array de cadenas para almacenar la serie y la alternativa
    String [] series = new String [NUMSERIES];
    String [] alternativas = new String [NUMSERIES];
    
    int [] posters = new int [NUMSERIES];
    EditText respuesta;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pantallamusica);
        
        // Obtiene nivel y superado de la otra activity
		Bundle bundle = getIntent().getExtras();
		// "Nivel" and "Superado" are required extras. getExtras returns null when the Intent has
		// none, and the keys must match the ones ListaNiveles and the arrow handlers put.
		nivel = bundle.getInt("Nivel");
		superado = bundle.getInt("Superado");
   
	    // Carga la nomenclatura para el sonido correspondiente
	    nombreSonido = "s" + nivel;
  
		// Needs string resources serie0 to serie64 and alternativa0 to alternativa64.
		// getIdentifier gives 0 for a missing name, and getString(0) then throws
		// Resources.NotFoundException.
		for (int i = 0; i < NUMSERIES; i++) {
			// Carga la nomenclatura para las series 
		    String nombreSerie = "serie" + i;
		    String nombreAlternativo = "alternativa" + i;
		    
		    // Obtiene los identificadores de cada serie y alternativa
		    int idSerie = getResources().getIdentifier(nombreSerie, "string", getPackageName());
		    int idAlternativa = getResources().getIdentifier(nombreAlternativo, "string", getPackageName());
		    
		    // Rellena los arrays con las series y las alternativas 
		    series[i] = getString(idSerie);
			alternativas[i] = getString(idAlternativa);
		}

		crearReproductor();
		
		// Obtiene la imagen de la flecha del nivel anterior
		ImageView imagenAnterior = (ImageView) findViewById(R.id.imgAnterior);
		
		// Si es el primer nivel, esconde la flecha
		if (nivel == 0)		
			imagenAnterior.setVisibility(View.INVISIBLE);
		
		// Comprueba si está resuelto el anterior, para poner la flecha de un color u otro
	    if (leerNivel(nivel-1) == 1)
		    imagenAnterior.setImageResource(R.drawable.flecha_anterior_verde);
		else
		    imagenAnterior.setImageResource(R.drawable.flecha_anterior_roja);
	    
		// Carga la imagen correspondiente para el siguiente nivel
		ImageView imagenSiguiente = (ImageView) findViewById(R.id.imgSiguiente);
		
		// Comprueba si está resuelto el siguiente, para poner la flecha de un color u otro
		if (leerNivel(nivel+1) == 1)
			imagenSiguiente.setImageResource(R.drawable.flecha_siguiente_verde);
		else
			imagenSiguiente.setImageResource(R.drawable.flecha_siguiente_roja);
    
		// The activity is its own ad listener so that onDismissScreen can remove the banner and
		// rebuild the player.
		adView = (AdView)this.findViewById(R.id.adView);
		adView.setAdListener(this);
		
		// Obtiene la imagen del botón de reproducir
		imagenBoton = (ImageView) findViewById(R.id.btnReproducir);
		
		// Obtiene la imagen del poster
		imagenPoster = (ImageView) findViewById(R.id.imgPoster);
		
		// Recoge el texto escrito por el usuario
		respuesta = (EditText) findViewById(R.id.txtRespuesta);
	    // Single line stops Enter from adding a newline, which would break the exact match below.
	    respuesta.setSingleLine(true);
	    
	    // Obtiene el texto del número de nivel
	    textoNivel = (TextView) findViewById(R.id.txtNivel);
	    
	    // Obtiene el texto del aviso de correcto
	    correcto = (TextView) findViewById(R.id.txtCorrecto);
	    
	    // Pone el color del aviso de correcto en rojo
	    correcto.setTextColor(Color.RED);
	  	
	    // Pone el número de nivel sumando 1 para comenzar por el nivel 1 y no el 0
	    textoNivel.setText(getString(R.string.nivel) + " " + (nivel+1));
 
        // Fires after every change, including the setText at the end of onCreate for a level
        // already solved. In that case the match branch also recounts; guardarDatos adds no row.
        respuesta.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
                // Se ejecuta despues de introducir un caracter
                // Si se ha acertado la respuesta escrita con el nombre de la serie
                if (s.toString().toLowerCase().equals(series[nivel].toLowerCase()) ||
                        (s.toString().toLowerCase().equals(alternativas[nivel].toLowerCase()))) {
                    // Entonces escribe el texto correcto y lo pone en verde
                    correcto.setText(getString(R.string.resuelto));
                    correcto.setTextColor(Color.GREEN);
                    
                    // Pone el poster resuelto
                    imagenPoster.setImageResource(R.drawable.tele_resuelto);

                    // Pone el cuadro de texto en verde oscuro para acertar
 					respuesta.setTextColor(VERDEOSCURO);
 					 			
					// Para cambiar la fuente de la respuesta en negrita
					respuesta.setTypeface(null, Typeface.BOLD);
        
                    // Desactiva la opción de editar el texto donde se ha escrito la respuesta
                    respuesta.setFocusable(false);
        
                    // Cierra el teclado
					InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(respuesta.getWindowToken(), 0);
        
                    // Lanza el método que actualiza la base de datos para reflejar ese nivel como superado
                    guardarDatos();	
					
					// After saving, every level is counted again from the database. Because
					// totalSuperados is not reset, a second match on this screen adds to the
					// earlier total.
					for (int i = 0; i < NUMSERIES; i++) {
						// Obtiene el estado resuelto de cada nivel
						int superado = leerNivel(i);

						if (superado == 1) {
							// Al final comprueba todos los niveles, y si están superados suma para saber si están todos superados
							totalSuperados++;	
						}				
					}					
                    
					// Si están todos resueltos muestra un diálogo para actualizar a la versión PRO
                    if (totalSuperados == NUMSERIES)
                    	crearDialogoSuperadosPRO().show();        
                }
                else {
                	// Predicción que compara con los arrays y aciertos
                	int coincidenciaOrig = 0;
                	int coincidenciaAlter = 0;
                	
					// The near-miss hint lowercases both sides, then compares characters at the
					// same positions only, up to the shorter length.
					String respText = s.toString().toLowerCase();
                    String respOrig = series[nivel].toLowerCase();
                    String respAlter = alternativas[nivel].toLowerCase();
                    
                    int longText = respText.length();
                    int longOrig = respOrig.length();
                    int longAlter = respAlter.length();
                    
                    char letText[] = respText.toCharArray();
                    char letOrig[] = respOrig.toCharArray();
                    char letAlter[] = respAlter.toCharArray();
                    
                    // longitud1 and longitud2 are the smaller of the two lengths, so indexes stay
                    // inside both arrays. For example, a 7-letter title needs 2*7/3 = 4 matching
                    // positions (integer division) and at most 9 typed letters to turn yellow. A
                    // 1-letter title needs 0 matches, so empty text already shows yellow for it.
                    int longitud1, longitud2;
                    
                    if (longText <= longOrig) {
                    	longitud1 = longText;
                    }
                    else {
                        longitud1 = longOrig;                        
                    }
                    
                    if (longText <= longAlter) {
                    	longitud2 = longText;
                    }
                    else {
                        longitud2 = longAlter;                        
                    }
                    
                    for (int i = 0; i < longitud1; i++) {
                    	if (letText[i] == letOrig[i])
                    		coincidenciaOrig++;
                    }
                    
                    for (int i = 0; i < longitud2; i++) {
                       	if (letText[i] == letAlter[i])
                       		coincidenciaAlter++;
                    }
                    
                    // Si coincide la frase en más de las 2/3 partes de la respuesta y dentro de un rango de dos letras
                  	if ((coincidenciaOrig >= 2*longOrig/3) && (longText <= (longOrig+2))) {
                        // Muestra el texto en otro color de aviso (amarillo oscuro)
                    	respuesta.setTextColor(AMARILLOOSCURO);
                    }
                    // Segunda condición para comprobar con la alternativa
                  	else if ((coincidenciaAlter >= 2*longAlter/3) && (longText <= (longAlter+2))) {
                        // Muestra el texto en otro color de aviso (amarillo oscuro)
                    	respuesta.setTextColor(AMARILLOOSCURO);
                    }
                  	else {
                  		// Pone el texto en un color de aviso negativo (rojo)
                        respuesta.setTextColor(Color.RED);
                  	}
                }
            } 
       
            // These empty bodies are required by TextWatcher.
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            	// Se ejecuta antes de introducir un caracter
            } 
       
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// Se ejecuta durante la actualización del texto
            } 
        });
  
       // Si el nivel está superado anteriormente, escribe el nombre de la serie como resuelto      
        if (superado == 1)
            respuesta.setText(series[nivel]);
    }
    
    // Función para cuando el usuario supera todas las series, ofrece actualizar a la versión PRO
    private Dialog crearDialogoSuperadosPRO () {
		// Shown only when the recount reaches exactly NUMSERIES.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);   
		
		// Muestra el diálogo con los títulos y textos traducidos
		builder.setTitle(getString(R.string.tituloDialogSuperadosPRO));
		builder.setMessage(getString(R.string.contenidoDialogSuperadosPRO));
	    builder.setPositiveButton(getString(R.string.cambiarDialogSuperadosPRO), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	Intent intent = new Intent (Intent.ACTION_VIEW);
	        	
	        	// Intent para cargar la página del mercado con la versión PRO de la aplicación
	    		intent.setData(Uri.parse("market://details?id=com.dorrinix.TVMusicQuiz"));
	    		startActivity(intent);   			
	        }
	    });
	    builder.setNegativeButton(getString(R.string.cancelarDialogSuperadosPRO), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {       	
	        	// No hacer nada
	        }
	    });   
	    return builder.create();
    }
    
    // Función que pasa al nivel siguiente cuando se hace clic en el botón siguiente
    public void onClickSiguiente (View boton) {
       	// 64 is NUMSERIES-1, the last level; after it the upgrade dialog opens instead of a new
       	// screen.
       	if (nivel == 64) {
       		// Muestra un diálogo que permite ir al mercado para actualizar la versión o cancelar
      		crearDialogoActualizaPRO().show();
    	}
       	else {
			Intent intent = new Intent();
			intent.setClass(this, PantallaJuego.class);
			int superado = leerNivel(nivel+1);        	
			intent.putExtra("Nivel", nivel+1);
			intent.putExtra("Superado", superado);
			startActivity(intent);
			// finish keeps only one game screen on the back stack, so Back leaves the game instead
			// of stepping through earlier levels.
			finish();
       	}
    }
    
    // Función que solicita la actualización de la versión Free a PRO, mediante un diálogo 
    private Dialog crearDialogoActualizaPRO () {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);        
		builder.setTitle(getString(R.string.tituloDialogPRO));
		builder.setMessage(getString(R.string.contenidoDialogPRO));
	    builder.setPositiveButton(getString(R.string.cambiarDialogPRO), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	Intent intent = new Intent (Intent.ACTION_VIEW);
	        	
	        	// Intent para cargar la página del mercado con la versión PRO de la aplicación
	    		intent.setData(Uri.parse("market://details?id=com.dorrinix.TVMusicQuiz"));
	         	startActivity(intent);
	        }
	    });
	    builder.setNegativeButton(getString(R.string.cancelarDialogPRO), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {       	
	        	// No hacer nada
	        }
	    });   
	    return builder.create();
    }
    
    // Función para lanzar el nivel anterior al actual, pulsando el botón de flecha izquierda
    public void onClickAnterior (View boton) {
		// There is no lower-bound check. On level 0 the arrow is made INVISIBLE in onCreate, and
		// invisible views receive no clicks.
		Intent intent = new Intent();
		
		// Abre la pantalla juego
		intent.setClass(this, PantallaJuego.class);
		int superado = leerNivel(nivel-1);        	
		intent.putExtra("Nivel", nivel-1);
		intent.putExtra("Superado", superado);
		startActivity(intent);
		// Finishing here keeps a single game screen on the back stack.
		finish();
    }
    
        
	// Función para leer el nivel de la base de datos     
	public int leerNivel (int nivel) {
		// Returns 0 when no row matches, so -1 and 65, queried for the arrows on the first and
		// last level, read as unsolved. Only the first matching row counts.
		int superado = 0;
	    
		// Crea o abre la base de datos
	    DBSQLite basededatos = new DBSQLite (this, "DBTVMusicQuizFree", null, 1);
	    
	    // Abre la base de datos en modo lectura
      	SQLiteDatabase db = basededatos.getReadableDatabase();
        
	    // Especifica los campos de la fila a seleccionar
        String[] campos = new String[] {"nivel", "superado"};
        
        // Especifica el argumento para el argumento "?" de la selección
        String[] args = new String [] {Integer.toString(nivel)};
        
        // Especifica los parámetros para seleccionar los campos "nivel" y "superado" de la tabla NORMAL
        Cursor c = db.query("NORMAL", campos, "nivel=?", args, null, null, null);
        
        // Si hay una fila, lee el campo superado
        if (c.moveToFirst()) 
        	superado = c.getInt(1);
        
        // Cierra el cursor y la conexión con la base de datos    
        c.close();
        db.close();
        return superado;    
	}
	
	// Función para guardar el nivel como superado en la base de datos
    public void guardarDatos() {
	    // Crea o abre la base de datos
 	    DBSQLite basededatos = new DBSQLite (this, "DBTVMusicQuizFree", null, 1);
 	   
        // Abre la base de datos en modo escritura
      	SQLiteDatabase db = basededatos.getWritableDatabase();
      	      
		// Si se puede abrir y el nivel no consta ya como superado, lo inserta como superado
		if (db != null && leerNivel(nivel) != 1) {
			// Inserta en la tabla NORMAL los datos de la variable nivel, y pone superado a 1 (cierto)
			String cadena = "INSERT INTO NORMAL (nivel, superado) VALUES (" + nivel + ", 1)";
			// A plain INSERT with the level number built into the SQL, run only while the level has
			// no solved row, so reopening a solved level adds none. Readers take the first row.
			db.execSQL(cadena);
		}
     	
		// Cierra la conexión con la base de datos   
        db.close();
    }
    
    // Crea el reproductor del sonido del nivel, con su oyente para el final de la reproducción
    private void crearReproductor() {
		// Crea el objeto de MediaPlayer con el archivo de audio correspondiente
	    int recurso = getResources().getIdentifier(nombreSonido, "raw", getPackageName());
	    // The raw resource name is "s" plus the level, so level 4 plays s4. MediaPlayer.create
	    // returns null if the resource cannot be opened.
	    mp = MediaPlayer.create(this, recurso); 
		
		// Ponemos un oyente para detectar el final de la reproducción y cambiar la imagen del botón
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			// imagenBoton is assigned further down in onCreate. This listener only fires after
			// playback, and playback only starts from the button. Every player gets it, also the
			// ones rebuilt in onRestart and onDismissScreen.
			public void onCompletion(MediaPlayer mp) {
				imagenBoton.setImageResource(R.drawable.play);
			}
		});
    }
    
    // Cuando pulsa el botón reproducir y pausar, llama a los métodos start y pause, y cambia la imagen correspondiente
    public void onClickReproducir (View boton) {
		// mp is released and set to null in onStop and is rebuilt in onRestart and onDismissScreen.
		if(mp.isPlaying()) {
            // Si estaba reproduciendo, entonces llama al método pause de mp, y pone la imagen correspondiente al botón reproducir
            mp.pause();
            imagenBoton.setImageResource(R.drawable.play);		                    
        }
		else {
            // Si no estaba reproduciendo, entonces llama al método start de mp, y pone la imagen correspondiente al botón Pausa
            mp.start(); 
            imagenBoton.setImageResource(R.drawable.pause);
		}
    }
    
    
    // Detiene la reproducción y libera el reproductor, cuando se pasa a otra aplicación
    protected void onStop () {
    	super.onStop();
		// Si hay música a medias, y se sale, detiene la reproducción y vuelve a poner el botón Play de nuevo
	    if (mp != null) {	
	    	if(mp.isPlaying()) {
	    		// The player is stopped before release. Release frees the native player, and null
	    		// marks it as gone for the check above.
	    		mp.stop();
	    		imagenBoton.setImageResource(R.drawable.play);
	    	}  	
	        mp.release();
	        mp = null;
	    }
	            
    } 

    // Vuelve a crear el reproductor liberado en onStop, cuando la pantalla se muestra de nuevo
    protected void onRestart () {
    	super.onRestart();
    	if (mp == null)
    		crearReproductor();
    }

    // Al cerrar el anuncio, lo quita de la pantalla y vuelve a crear el reproductor
    public void onDismissScreen(Ad ad) {
        // Takes the banner out of ad_layout, then builds a new player for the same sound when onStop
        // has released the old one and onRestart has not built it again yet.
        adView.stopLoading();
        LinearLayout linLay = (LinearLayout)findViewById(R.id.ad_layout);
        linLay.removeView(adView);
		
		// Crea el objeto de MediaPlayer con el archivo de audio correspondiente, para reproducir porque se ha cerrado la ventana de anuncios
		if (mp == null)
			crearReproductor();
    }

    /**
     * These empty methods fulfil AdListener; these ad events need no handling here.
     */
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
    	
    }
        
    public void onLeaveApplication(Ad ad) {
    	
    }
        
    public void onPresentScreen(Ad ad) {
    	
    }
    
    public void onReceiveAd(Ad ad) {

    }
    
    protected void onDestroy() {
    	// System.gc is only a request to the VM.
    	super.onDestroy();
		// Libera memoria cuando se sale de la aplicación
		System.gc();
	}

}
