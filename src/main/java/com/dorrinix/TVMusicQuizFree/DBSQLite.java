package com.dorrinix.TVMusicQuizFree;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the solved levels: table NORMAL holds one row per solved level (nivel, superado).
 */
public class DBSQLite extends SQLiteOpenHelper {

    public DBSQLite(Context context, String nombre, CursorFactory factory, int version) {
        super(context, nombre, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Crea la tabla de la ronda normal
        db.execSQL("CREATE TABLE NORMAL (nivel INTEGER, superado INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
        // Sólo existe la versión 1
    }
}
