/*
 * Exercises MainActivity's sign-in screen against SignInServer. setUp starts the server, and start
 * returns early when it is already running, so one server serves the whole class. SignInServer
 * keeps accounts in static maps across tests, so each test uses its own email. A test either types
 * credentials and clicks btnLogin, or stores them in the "preferenciasLogin" preferences so the
 * activity signs in by itself at start. It then checks the answer: a toast, a started
 * SampleChooserActivity, or the session dialogs.
 */
package com.velnorex.android.exoplayer2.tvmaxplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = this.app.getSharedPreferences("preferenciasLogin", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        Settings.Secure.putString(this.app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-test");
        SignInServer.start();
    }

    /**
     * Builds the activity through its full lifecycle, types, clicks, then runs the looper until a
     * toast, a started activity or an AlertDialog appears. The wait's result is ignored, so the
     * caller's assertions are what fail when nothing came.
     */
    private MainActivity logIn(final String email, final String password) throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText)activity.findViewById(R.id.edtUsuario)).setText(email);
        ((EditText)activity.findViewById(R.id.edtPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        Await.answer(activity);
        return activity;
    }

    /**
     * getNextStartedActivity consumes the intent. The chooser must get the email and password as
     * the "gmail" and "passd" extras, and the sign-in screen must finish itself.
     */
    private void assertChooserStarted(final MainActivity activity, final String email, final String password) {
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SampleChooserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(email, intent.getStringExtra("gmail"));
        assertEquals(password, intent.getStringExtra("passd"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFieldIsRefusedWithoutARequest() throws Exception {
        // The warning toast must show at once. The one-second sleep and one more looper run give
        // any request time to answer, and a count of 1 shows that no second toast followed.
        this.logIn("vacio@test.com", "");
        assertEquals("COMPLETE LOS CAMPOS.", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1000);
        Await.until(() -> true);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void wrongPasswordIsTold() throws Exception {
        // The password typed differs from the stored one, so the server answers validarusuario.php
        // with an empty body.
        SignInServer.addAccount("mal@test.com", "clave");
        this.logIn("mal@test.com", "otra");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("SU USUARIO O CONTRASEÑA ES INCORRECTA"));
    }

    @Test
    public void rightLoginIsSavedAndOpensTheChooser() throws Exception {
        SignInServer.addAccount("bien@test.com", "clave");
        this.assertChooserStarted(this.logIn("bien@test.com", "clave"), "bien@test.com", "clave");
        // A good sign-in must store the email, the password and a "sesion" flag in the same
        // preferences the activity reads at start.
        assertEquals("bien@test.com", this.preferences.getString("usuario", ""));
        assertEquals("clave", this.preferences.getString("password", ""));
        assertTrue(this.preferences.getBoolean("sesion", false));
    }

    @Test
    public void savedLoginRunsAtStart() throws Exception {
        SignInServer.addAccount("guardado@test.com", "clave");
        // commit writes synchronously, so the values are in place before the activity is built and
        // reads them.
        this.preferences.edit().putString("usuario", "guardado@test.com").putString("password", "clave").commit();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("guardado@test.com", ((EditText)activity.findViewById(R.id.edtUsuario)).getText().toString());
        // No click happens here, so the test waits for the started activity itself instead of
        // going through logIn.
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        this.assertChooserStarted(activity, "guardado@test.com", "clave");
    }

    @Test
    public void fullAccountListsItsDevicesAndClosesOne() throws Exception {
        // Three ids fill the account. The test device is not among them, so the server refuses the
        // sign-in and the activity shows the session dialogs instead of the chooser.
        SignInServer.addAccount("lleno@test.com", "clave", "tv-1", "tv-2", "tv-3");
        this.preferences.edit().putString("usuario", "lleno@test.com").putString("password", "clave").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        final AlertDialog sessions = (AlertDialog)ShadowDialog.getLatestDialog();
        assertEquals("Sesiones activas", ((TextView)sessions.findViewById(R.id.alertTitle)).getText().toString());
        sessions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button opens a second dialog; waiting until the latest dialog is a
        // different one tells the two apart.
        Await.until(() -> ShadowDialog.getLatestDialog() != sessions);
        final AlertDialog devices = (AlertDialog)ShadowDialog.getLatestDialog();
        assertEquals("ID: tv-3", ((TextView)devices.findViewById(R.id.tvDevice3)).getText().toString());
        // The first click removes tv-2 on the server and clears the saved email. The second click
        // finds no tv-2 left, so the server answers empty and the failure toast shows.
        devices.findViewById(R.id.btDevice2).performClick();
        Await.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("SE CERRO LA CUENTA DEL ID:tv-2", ShadowToast.getTextOfLatestToast());
        assertEquals("", this.preferences.getString("usuario", ""));
        devices.findViewById(R.id.btDevice2).performClick();
        // shownToastCount counts every toast of the test, so 2 means the second click's answer has
        // arrived.
        Await.until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("NO SE PUDO CERRAR SU CUENTA.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whatsappButtonOpensItsLink() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btnW).performClick();
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the start of the link is compared, so any text after the number is free to change.
        assertTrue(intent.getDataString().startsWith("https://api.whatsapp.com/send/?phone=541155550100"));
    }

    @Test
    public void serverDownShowsTheErrorAndClosesTheProgress() throws Exception {
        // With the server stopped the connection is refused; stop also clears the field, so the
        // next setUp starts a fresh server. The test expects the exception message in the toast
        // and the progress dialog dismissed.
        SignInServer.stop();
        this.logIn("caido@test.com", "clave");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Connection refused"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
