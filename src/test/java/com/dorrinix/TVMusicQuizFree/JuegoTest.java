/*
 * Robolectric tests that drive the launcher menu, the level list and the game screen by clicks,
 * typed text and lifecycle calls, then check drawables, texts, colors, started intents and saved
 * rows. The helpers share one path: guardar writes rows into the app's database before an activity
 * is built, because the list and the game read that table during setup. juego registers the clip
 * info before building the game screen, and esperarFinDelClip then moves the main looper past that
 * clip length. Dialog and intent checks read the latest alert dialog and the next started activity
 * from Robolectric's shadows.
 */
package com.dorrinix.TVMusicQuizFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class JuegoTest {

    /**
     * Link that the positive button of the market dialog is expected to open; two tests compare
     * the started intent's data string with it.
     */
    static final String MERCADO = "market://details?id=com.dorrinix.TVMusicQuiz";

    /**
     * Gets the resource id the ImageView's drawable was created from through its shadow, so a test
     * can compare it with an R.drawable id; the cast fails on any view that is not an ImageView.
     */
    static int imagen(View vista) {
        return shadowOf(((ImageView) vista).getDrawable()).getCreatedFromResId();
    }

    static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens the same database name and version 1 that the app uses and inserts one row; nothing
     * stops duplicates, and it must run before lista or juego, since both read the table at setup.
     */
    static void guardar(int nivel, int superado) {
        SQLiteDatabase db = new DBSQLite(RuntimeEnvironment.getApplication(), "DBTVMusicQuizFree",
                null, 1).getWritableDatabase();
        ContentValues fila = new ContentValues();
        fila.put("nivel", nivel);
        fila.put("superado", superado);
        db.insert("NORMAL", null, fila);
        db.close();
    }

    /**
     * Clip info is registered first so that the media player made during setup gets a 1000 ms
     * duration; the extras "Nivel" and "Superado" are the ones the list sends, as
     * unaFilaAbreSuNivelYLaListaTermina checks, and the controller is returned so tests can drive
     * the lifecycle.
     */
    static ActivityController<PantallaJuego> juego(int nivel, int superado) {
        Arranque.registrarClips();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PantallaJuego.class)
                .putExtra("Nivel", nivel).putExtra("Superado", superado);
        return Robolectric.buildActivity(PantallaJuego.class, intent).setup();
    }

    static ListaNiveles lista() {
        return Robolectric.buildActivity(ListaNiveles.class).setup().get();
    }

    /**
     * Asks the adapter for a new row view with no recycled view, so the row reflects the adapter's
     * data even when it is off screen.
     */
    static View fila(ListaNiveles lista, int posicion) {
        ListView listView = lista.findViewById(R.id.listView1);
        return listView.getAdapter().getView(posicion, null, listView);
    }

    /**
     * Idles the main looper after the click so that work posted by the click handler has run
     * before the started activity is read.
     */
    static void clicEnMercado(AlertDialog dialogo) {
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits 1100 ms, the 1000 ms clip plus a 100 ms margin, so the completion callback has fired.
     */
    static void esperarFinDelClip() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Arranque.DURACION_CLIP + 100));
    }

    @Test
    public void elLanzadorAbreElMenuConSusImagenes() throws Exception {
        Activity menu = Arranque.lanzar();
        assertTrue(menu instanceof MenuPrincipal);
        assertEquals(R.drawable.titulofree_es, imagen(menu.findViewById(R.id.imgTitulo)));
        assertEquals(R.drawable.btnnormal_es, imagen(menu.findViewById(R.id.imgNormal)));
        assertEquals(R.drawable.btnmas_es, imagen(menu.findViewById(R.id.imgMas)));
    }

    @Test
    public void normalAbreLaListaYElMenuSigue() throws Exception {
        Activity menu = Arranque.lanzar();
        menu.findViewById(R.id.imgNormal).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(ListaNiveles.class.getName(), intent.getComponent().getClassName());
        // Opening the list must leave the menu alive underneath.
        assertFalse(menu.isFinishing());
    }

    @Test
    public void masMuestraElDialogoDelMercado() throws Exception {
        Activity menu = Arranque.lanzar();
        menu.findViewById(R.id.imgMas).performClick();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.tituloDialogPRO), shadowOf(dialogo).getTitle());
        // The negative button only closes the dialog; the null next activity proves no intent was
        // sent.
        dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialogo.isShowing());
        assertNull(shadowOf(menu).getNextStartedActivity());

        menu.findViewById(R.id.imgMas).performClick();
        clicEnMercado(ShadowAlertDialog.getLatestAlertDialog());
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(MERCADO, intent.getDataString());
    }

    @Test
    public void laListaMuestraLosNivelesYElContador() {
        ListaNiveles lista = lista();
        ListView listView = lista.findViewById(R.id.listView1);
        // 65 rows cover positions 0 to 64, and each row shows its position plus one, so position
        // 64 reads "Nivel 65".
        assertEquals(65, listView.getAdapter().getCount());
        assertEquals("Superados 0 / 65", texto(lista, R.id.txtContador));
        TextView ultimo = fila(lista, 64).findViewById(R.id.txtNivel);
        assertEquals("Nivel 65", ultimo.getText().toString());
        assertEquals(R.drawable.cruz, imagen(fila(lista, 64).findViewById(R.id.imgResuelto)));
        Typeface fuente = ((TextView) lista.findViewById(R.id.txtContador)).getTypeface();
        // Counter and row text share the font loaded from the assets path checked here.
        assertEquals("fonts/mvboli.ttf", shadowOf(fuente).getFontDescription().getFamilyName());
        assertEquals(fuente, ultimo.getTypeface());
    }

    @Test
    public void elContadorSoloCuentaLosNivelesDeLaListaResueltos() {
        // Only rows with superado 1 and a level from 0 to 64 count: levels 0 and 3 give 2, level 5
        // is saved unsolved and level 70 is outside the list.
        guardar(0, 1);
        guardar(3, 1);
        guardar(5, 0);
        guardar(70, 1);
        ListaNiveles lista = lista();
        assertEquals("Superados 2 / 65", texto(lista, R.id.txtContador));
        assertEquals(R.drawable.tick, imagen(fila(lista, 3).findViewById(R.id.imgResuelto)));
        assertEquals(R.drawable.cruz, imagen(fila(lista, 5).findViewById(R.id.imgResuelto)));
    }

    @Test
    public void unaFilaAbreSuNivelYLaListaTermina() {
        guardar(7, 1);
        ListaNiveles lista = lista();
        ListView listView = lista.findViewById(R.id.listView1);
        // Position and id are both 7, the same row whose level was saved solved.
        listView.performItemClick(fila(lista, 7), 7, 7);
        Intent intent = shadowOf(lista).getNextStartedActivity();
        assertEquals(PantallaJuego.class.getName(), intent.getComponent().getClassName());
        assertEquals(7, intent.getIntExtra("Nivel", -1));
        assertEquals(1, intent.getIntExtra("Superado", -1));
        assertTrue(lista.isFinishing());
    }

    @Test
    public void elJuegoMuestraNivelFlechasYAnuncio() {
        // Level 2 is saved solved, and the test expects the previous arrow green and the next
        // arrow red for level 3, shown as "Nivel 4".
        guardar(2, 1);
        PantallaJuego juego = juego(3, 0).get();
        assertEquals("Nivel 4", texto(juego, R.id.txtNivel));
        assertEquals(View.VISIBLE, juego.findViewById(R.id.imgAnterior).getVisibility());
        assertEquals(R.drawable.flecha_anterior_verde, imagen(juego.findViewById(R.id.imgAnterior)));
        assertEquals(R.drawable.flecha_siguiente_roja, imagen(juego.findViewById(R.id.imgSiguiente)));
        // The banner view must sit inside ad_layout, which
        // alCerrarElAnuncioSeQuitaElBannerYPlaySigue later expects to be emptied.
        assertEquals(juego.findViewById(R.id.ad_layout), juego.findViewById(R.id.adView).getParent());
    }

    @Test
    public void elPrimerNivelEscondeLaFlechaAnterior() {
        PantallaJuego juego = juego(0, 0).get();
        // Level 0 has no previous level, so the arrow is hidden but still takes up its space.
        assertEquals(View.INVISIBLE, juego.findViewById(R.id.imgAnterior).getVisibility());
    }

    @Test
    public void playReproducePausaYVuelveAPlayAlTerminar() {
        PantallaJuego juego = juego(4, 0).get();
        View boton = juego.findViewById(R.id.btnReproducir);
        // The clip is loaded at setup from the raw resource whose name carries the level number,
        // here s4 for level 4.
        assertEquals(R.raw.s4, shadowOf(juego.mp).getSourceResId());
        boton.performClick();
        assertTrue(juego.mp.isPlaying());
        assertEquals(R.drawable.pause, imagen(boton));
        boton.performClick();
        assertFalse(juego.mp.isPlaying());
        assertEquals(R.drawable.play, imagen(boton));
        // The third click plays again, and after the clip ends the button must return to the play
        // image on its own.
        boton.performClick();
        esperarFinDelClip();
        assertEquals(R.drawable.play, imagen(boton));
    }

    @Test
    public void laRespuestaCorrectaResuelveYGuardaElNivel() {
        PantallaJuego juego = juego(1, 0).get();
        EditText respuesta = juego.findViewById(R.id.txtRespuesta);
        InputMethodManager teclado = juego.getSystemService(InputMethodManager.class);
        // The keyboard is shown first so that the later check proves solving hides it.
        teclado.showSoftInput(respuesta, 0);
        // Setting the text alone triggers the check; there is no submit step.
        respuesta.setText("EXPEDIENTE x");
        TextView correcto = juego.findViewById(R.id.txtCorrecto);
        assertEquals(juego.getString(R.string.resuelto), correcto.getText().toString());
        // Opaque pure green for the solved message.
        assertEquals(0xFF00FF00, correcto.getCurrentTextColor());
        assertEquals(R.drawable.tele_resuelto, imagen(juego.findViewById(R.id.imgPoster)));
        assertEquals(PantallaJuego.VERDEOSCURO, respuesta.getCurrentTextColor());
        assertEquals(Typeface.BOLD, respuesta.getTypeface().getStyle());
        // Losing focusability keeps a solved answer from being edited.
        assertFalse(respuesta.isFocusable());
        assertFalse(shadowOf(teclado).isSoftInputVisible());
        // The solved state is stored as superado 1 for level 1.
        assertEquals(1, juego.leerNivel(1));

        // A new list reads the row just saved by the game screen.
        ListaNiveles lista = lista();
        assertEquals("Superados 1 / 65", texto(lista, R.id.txtContador));
        assertEquals(R.drawable.tick, imagen(fila(lista, 1).findViewById(R.id.imgResuelto)));
    }

    @Test
    public void laPistaAvisaCuandoLaRespuestaEstaCerca() {
        PantallaJuego juego = juego(2, 0).get();
        EditText respuesta = juego.findViewById(R.id.txtRespuesta);
        // Near answers turn the text dark yellow; other text turns red.
        respuesta.setText("losx");
        assertEquals(PantallaJuego.AMARILLOOSCURO, respuesta.getCurrentTextColor());
        respuesta.setText("perdidox");
        assertEquals(PantallaJuego.AMARILLOOSCURO, respuesta.getCurrentTextColor());
        respuesta.setText("lostxxx");
        assertEquals(0xFFFF0000, respuesta.getCurrentTextColor());
        // Empty text is red, shows no message and saves nothing.
        respuesta.setText("");
        assertEquals(0xFFFF0000, respuesta.getCurrentTextColor());
        assertEquals("", texto(juego, R.id.txtCorrecto));
        assertEquals(0, juego.leerNivel(2));
    }

    @Test
    public void unNivelResueltoSeReabreResuelto() {
        guardar(5, 1);
        ListaNiveles lista = lista();
        ((ListView) lista.findViewById(R.id.listView1)).performItemClick(fila(lista, 5), 5, 5);
        Intent intent = shadowOf(lista).getNextStartedActivity();
        // Clip info is registered again because this activity is built directly from the list's
        // intent instead of through juego.
        Arranque.registrarClips();
        PantallaJuego juego = Robolectric.buildActivity(PantallaJuego.class, intent).setup().get();
        // A level reopened as solved shows its answer string, the solved message and the solved
        // poster.
        assertEquals(juego.getString(R.string.serie5), texto(juego, R.id.txtRespuesta));
        assertEquals(juego.getString(R.string.resuelto), texto(juego, R.id.txtCorrecto));
        assertEquals(R.drawable.tele_resuelto, imagen(juego.findViewById(R.id.imgPoster)));
    }

    @Test
    public void lasFlechasAbrenElNivelSiguienteYElAnterior() {
        PantallaJuego juego = juego(3, 0).get();
        // Each arrow starts the neighbouring level and finishes the current screen, so a new game
        // screen is built before the second arrow is tested.
        juego.findViewById(R.id.imgSiguiente).performClick();
        assertEquals(4, shadowOf(juego).getNextStartedActivity().getIntExtra("Nivel", -1));
        assertTrue(juego.isFinishing());

        juego = juego(3, 0).get();
        juego.findViewById(R.id.imgAnterior).performClick();
        assertEquals(2, shadowOf(juego).getNextStartedActivity().getIntExtra("Nivel", -1));
        assertTrue(juego.isFinishing());
    }

    @Test
    public void laFlechaSiguienteDelUltimoNivelMuestraElDialogo() {
        // Level 64 is the last; its next arrow must show the dialog instead of starting a level.
        PantallaJuego juego = juego(64, 0).get();
        juego.findViewById(R.id.imgSiguiente).performClick();
        assertNull(shadowOf(juego).getNextStartedActivity());
        assertFalse(juego.isFinishing());
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(juego.getString(R.string.tituloDialogPRO), shadowOf(dialogo).getTitle());
    }

    @Test
    public void resolverElUltimoNivelPendienteMuestraElDialogoDeTodoSuperado() {
        // Every level except 10 is saved solved, so solving level 10 completes all 65 and must
        // show the all-solved dialog.
        for (int i = 0; i < 65; i++)
            if (i != 10)
                guardar(i, 1);
        PantallaJuego juego = juego(10, 0).get();
        ((EditText) juego.findViewById(R.id.txtRespuesta)).setText("Juego de tronos");
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(juego.getString(R.string.tituloDialogSuperadosPRO),
                shadowOf(dialogo).getTitle());
        clicEnMercado(dialogo);
        assertEquals(MERCADO, shadowOf(juego).getNextStartedActivity().getDataString());
    }

    @Test
    public void playFuncionaTrasVolverALaPantalla() {
        // The controller keeps the same activity across pause, stop, restart and resume.
        ActivityController<PantallaJuego> controlador = juego(6, 0);
        View boton = controlador.get().findViewById(R.id.btnReproducir);
        boton.performClick();
        // Stopping must release the player, leaving mp null, and reset the button to play.
        controlador.pause().stop();
        assertNull(controlador.get().mp);
        assertEquals(R.drawable.play, imagen(boton));

        // After restart and resume a click must build a new player that plays to the end.
        controlador.restart().resume();
        boton.performClick();
        assertTrue(controlador.get().mp.isPlaying());
        esperarFinDelClip();
        assertEquals(R.drawable.play, imagen(boton));
    }

    @Test
    public void alCerrarElAnuncioSeQuitaElBannerYPlaySigue() {
        PantallaJuego juego = juego(8, 0).get();
        // Calls the ad listener callback directly, then expects the banner removed from its layout
        // and playback to keep working.
        juego.onDismissScreen((com.google.ads.AdView) juego.findViewById(R.id.adView));
        assertEquals(0, ((ViewGroup) juego.findViewById(R.id.ad_layout)).getChildCount());
        View boton = juego.findViewById(R.id.btnReproducir);
        boton.performClick();
        assertTrue(juego.mp.isPlaying());
        esperarFinDelClip();
        assertEquals(R.drawable.play, imagen(boton));
    }
}
