package com.dorrinix.TVMusicQuizFree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Shows one row per level, with a tick when the database marks it solved. Row position, database
 * "nivel" and the level passed to PantallaJuego are the same zero-based number; only the label
 * adds one.
 */
public class ListaNiveles extends Activity {
    /**
     * Must match NUMSERIES in PantallaJuego. Only positions 0 to 64 are listed and counted.
     */
    final int NUMSERIES = 65;
    ListView listView;
        
    /**
     * Row labels are built once, but the solved state is read from the database on every getView
     * call.
     */
    public class MyAdapter extends BaseAdapter {
        private Context context;
        private String[] niveles = new String[NUMSERIES];
        private LayoutInflater layoutInflater;

        MyAdapter(Context c) {
            context = c;
            
            layoutInflater = LayoutInflater.from(context);
            
            // Completa el Array niveles con las leyendas nivel i  donde i es el nivel o posición 
            for (int i = 0; i < NUMSERIES; i++)
            	niveles[i] = getString(R.string.nivel) + " " + (i+1);
        }

        public int getCount() {
            return niveles.length;
        }

        public Object getItem(int position) {
            return niveles[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View grid;
            
            // The ListView recycles rows, and a reused row still shows its old tick or cross. The
            // image below is set in both branches, so it is always replaced.
            if(convertView == null) {
            	grid = layoutInflater.inflate(R.layout.gridniveles, null);
            }
            else
                grid = convertView;
            
            TextView nivel = (TextView)grid.findViewById(R.id.txtNivel);
            // Carga la fuente para las leyendas
			Typeface mFont = Typeface.createFromAsset(getAssets(), "fonts/mvboli.ttf");
        	nivel.setTypeface(mFont);
            
            ImageView imgResuelto = (ImageView)grid.findViewById(R.id.imgResuelto);
            
            // Pone la imagen de nivel resuelto o no según corresponda
            if (leerNivel(position) == 1)
            	imgResuelto.setImageResource(R.drawable.tick);
            else
            	imgResuelto.setImageResource(R.drawable.cruz);

            nivel.setText(niveles[position]);
            return grid;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.listaniveles);
        
        ListView listView = (ListView) findViewById(R.id.listView1);
        listView.setAdapter(new MyAdapter(this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent();
                
                // Si se hace click en una leyenda de nivel lanza la pantalla de juego
                intent.setClass(ListaNiveles.this, PantallaJuego.class);
                // The list position is used directly as the level number.
                int nivel = position;
                int superado = leerNivel(nivel);
                
                // Usa putExtra para pasar los parámetros de nivel a la otra activity
                intent.putExtra("Nivel", nivel);
                intent.putExtra("Superado", superado);
                startActivity(intent);
                // finish takes the list off the back stack, so Back from the game goes to the
                // menu. The menu then opens a new list that reads the ticks again.
                finish();
            }
        });
        
        // Muestra el contador de niveles superados arriba en la cabecera
        TextView Contador = (TextView) findViewById (R.id.txtContador);
        
        // Obtiene el número de superados
        int numSup = contarSuperados();
    
        // Carga la fuente para el texto
		Typeface mFont = Typeface.createFromAsset(getAssets(), "fonts/mvboli.ttf");
        Contador.setTypeface(mFont);
        
        // Muestra el contador, con el texto del recurso y el número de superados contados arriba
        Contador.setText(getString(R.string.contador) + " " + numSup + " / " + NUMSERIES);  	
    }
    
	// Función para leer el nivel de la base de datos     
	public int leerNivel (int nivel) {
		// Returns 0 when no row exists, so an unsolved level reads the same as one with no row,
		// such as -1 or 65. Only the first matching row is read.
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

	// Función para contar los niveles superados, devuelve un entero con el número de superados 
	public int contarSuperados() {
		// Counts only levels 0 to NUMSERIES-1 whose first row has superado 1; rows for other
		// levels are never queried. For example, rows for 0, 3 and 70, all with 1, give 2.
		int numSuperados = 0;
		
		// Crea o abre la base de datos
		DBSQLite basededatos = new DBSQLite (this, "DBTVMusicQuizFree", null, 1);
		
		// Abre la base de datos en modo lectura
	    SQLiteDatabase db = basededatos.getReadableDatabase();   
	    
	    // Especifica los campos de la fila a seleccionar
        String[] campos = new String[] {"nivel", "superado"};
        
        // Recorre mediante un bucle la ronda normal devolviendo el número de superados
        for (int i = 0; i < NUMSERIES; i++) {
			// Especifica el argumento para el argumento "?" de la selección
			String[] args = new String [] {Integer.toString(i)};
			
        	// Especifica los parámetros para seleccionar los campos "nivel" y "superado" de la tabla NORMAL
            Cursor c = db.query("NORMAL", campos, "nivel=?", args, null, null, null);
            
            if (c.moveToFirst()) {
            	// Lee el campo superado de la fila
            	int superado = c.getInt(1);
            	
            	if (superado == 1) {
        			numSuperados++;
        		}
        	}
            c.close();
		}
        // One connection serves all 65 queries and is closed after the loop; each cursor is closed
        // inside it.
        db.close(); 
		return numSuperados;
	}	
}
