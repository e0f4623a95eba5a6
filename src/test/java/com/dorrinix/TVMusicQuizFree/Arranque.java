package com.dorrinix.TVMusicQuizFree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start, with Robolectric as the host: finds the manifest's launcher, gives the host's media
 * player the clips' media info (each raw/s clip lasts one second), starts the launcher and writes
 * its screen to target/arranque.png. Run it with mvn -q test -Dtest=Arranque.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {
    static final int DURACION_CLIP = 1000;

    static void registrarClips() {
        ShadowMediaPlayer.setMediaInfoProvider(
                dataSource -> new ShadowMediaPlayer.MediaInfo(DURACION_CLIP, 0));
    }

    static Activity lanzar() throws ClassNotFoundException {
        registrarClips();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        String lanzador = app.getPackageManager().queryIntentActivities(intent, 0)
                .get(0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(lanzador).asSubclass(Activity.class), intent)
                .setup().get();
    }

    @Test
    public void arrancar() throws Exception {
        View pantalla = lanzar().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(),
                Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(bitmap));
        File png = new File("target/arranque.png");
        try (FileOutputStream salida = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println(png.getAbsolutePath());
    }
}
