package com.dorrinix.TVMusicQuizFree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

/**
 * Entry screen. Its images are picked by name from the idioma string resource.
 */
public class MenuPrincipal extends Activity {
	
    int limiteRondas = 0;
    String idioma = null;
    int idImagenPrincipal = 0;
    int idBotonNormal = 0;
    int idBotonRondas = 0; 
    ImageView Titulo, Mas, Normal;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menuprincipal);    

        // Obtiene el idioma del recurso 
        idioma = getString(R.string.idioma);
        
        Titulo = (ImageView) findViewById(R.id.imgTitulo);      
        Normal = (ImageView) findViewById(R.id.imgNormal);		       
        Mas = (ImageView) findViewById(R.id.imgMas);		
		
	    // Obtiene los identificadores de los archivos de imágenes dependiendo del idioma
	    idImagenPrincipal = getResources().getIdentifier("titulofree_" + idioma, "drawable", getPackageName());
	    // Each name joins a prefix with idioma, so a value of "es" looks up btnnormal_es.
	    // getIdentifier returns 0 when no drawable has that name, so every idioma value needs all
	    // three drawables.
	    idBotonNormal = getResources().getIdentifier("btnnormal_" + idioma, "drawable", getPackageName());
	    idBotonRondas = getResources().getIdentifier("btnmas_" + idioma, "drawable", getPackageName());

	    // Completa los campos Titulo, Normal y Mas con su imagen correspondiente
	    Mas.setImageResource(idBotonRondas);
	    Normal.setImageResource(idBotonNormal);
	    Titulo.setImageResource(idImagenPrincipal);
	}
	
	// Función para lanzar la ronda normal de élementos, pulsando el botón Normal
    public void onClickNormal (View boton) {
        Intent intent = new Intent();
        
        // Abre la pantalla listaniveles
        intent.setClass(this, ListaNiveles.class);
        // The menu is not finished, so Back from the level list returns here.
        startActivity(intent);
    }
	
    // Cuando pulsa el botón Más
	public void onClickMas (View boton) {
		// Muestra un diálogo que permite ir al mercado para actualizar la versión o cancelar
		crearDialogoActualizaPRO().show();
	}	
	
    // Función que solicita la actualización de la versión Free a PRO, mediante un diálogo 
    private Dialog crearDialogoActualizaPRO () {
		// The positive button opens a VIEW intent on a market URI; startActivity throws
		// ActivityNotFoundException if nothing handles that scheme. The negative button does
		// nothing because AlertDialog closes itself.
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
}
