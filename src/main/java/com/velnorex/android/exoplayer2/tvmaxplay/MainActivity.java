/*
 * Login screen that checks a typed or saved username and password against a remote service and, on
 * success, opens SampleChooserActivity with the credentials as extras. A POST sends username,
 * password and this device's ANDROID_ID. An empty reply means rejection, one fixed reply means the
 * account's device limit is reached, and anything else means success. On the limit reply the
 * activity fetches the account's sessions. It lets the user in if this device is among the three
 * listed ids, or else offers a dialog to remove one. Credentials live in the preferenciasLogin
 * shared preferences, and onStart replays a saved pair automatically.
 */
package com.velnorex.android.exoplayer2.tvmaxplay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dmax.dialog.SpotsDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
{
    Button loginButton;
    EditText emailField;
    EditText passwordField;
    /**
     * Non-cancelable spinner shown while a validation request is pending; only the request
     * callbacks and the empty-field check hide it.
     */
    AlertDialog progressDialog;
    String username;
    String password;
    /**
     * Raw body of the last validation reply, kept so it can be compared with the device-limit
     * constant.
     */
    String serverResponse;
    String firstDeviceId;
    String secondDeviceId;
    String thirdDeviceId;
    /**
     * Device id picked in the removal dialog; set just before removeDevice and read by its
     * getParams when Volley builds the request body.
     */
    String selectedDeviceId;
    /**
     * Removal dialog created by showDeviceListDialog; removeDevice's callbacks and onPause dismiss
     * it.
     */
    androidx.appcompat.app.AlertDialog alertDialog;
    Button whatsappButton;
    View deviceDialogView;
    androidx.appcompat.app.AlertDialog.Builder dialogBuilder;
    /**
     * Settings.Secure.ANDROID_ID of this device, sent with every validation and compared with the
     * session ids.
     */
    String androidId;
    String deviceStatus;
    RequestQueue requestQueue;
    /**
     * Empty after construction and after every onStart, and set by the login button; it is
     * compared with a fixed byte-built string to decide whether saveCredentials runs after a
     * successful login.
     */
    String loginSource;
    String savedUsername;
    String savedPassword;
    
    public MainActivity() {
        this.loginSource = "";
    }

    /**
     * Lists the three ids last read by fetchActiveSessions; each button copies its id into
     * selectedDeviceId and posts it for removal.
     */
    private void showDeviceListDialog() {
        this.dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        this.deviceDialogView = this.getLayoutInflater().inflate(R.layout.dialog_eliminar_device, this.findViewById(R.id.lytLayout));
        final TextView firstDeviceText = this.deviceDialogView.findViewById(R.id.tvDevice1);
        final TextView secondDeviceText = this.deviceDialogView.findViewById(R.id.tvDevice2);
        final TextView thirdDeviceText = this.deviceDialogView.findViewById(R.id.tvDevice3);
        firstDeviceText.setText("ID: " + this.firstDeviceId);
        secondDeviceText.setText("ID: " + this.secondDeviceId);
        thirdDeviceText.setText("ID: " + this.thirdDeviceId);
        // The three buttons share one flow and differ only in which stored id they copy before the
        // request.
        this.deviceDialogView.findViewById(R.id.btDevice1).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                MainActivity.this.selectedDeviceId = MainActivity.this.firstDeviceId;
                MainActivity.this.removeDevice("https://api.service.example/nuevo/eliminar_device.php");
            }
        });
        this.deviceDialogView.findViewById(R.id.btDevice2).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                MainActivity.this.selectedDeviceId = MainActivity.this.secondDeviceId;
                MainActivity.this.removeDevice("https://api.service.example/nuevo/eliminar_device.php");
            }
        });
        this.deviceDialogView.findViewById(R.id.btDevice3).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                MainActivity.this.selectedDeviceId = MainActivity.this.thirdDeviceId;
                MainActivity.this.removeDevice("https://api.service.example/nuevo/eliminar_device.php");
            }
        });
        // alertDialog is assigned before show, so removeDevice's callbacks can dismiss it.
        this.dialogBuilder.setView(this.deviceDialogView);
        (this.alertDialog = this.dialogBuilder.create()).show();
    }

    /**
     * Posts selectedDeviceId as id. Any non-empty reply counts as success: the dialog closes and
     * the saved credentials are wiped, so the next onStart won't log in automatically. An empty
     * reply or a network error only closes the dialog and shows a message. A new request queue is
     * created on every call.
     */
    private void removeDevice(final String url) {
        Volley.newRequestQueue(this).add(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            public void onResponse(final String response) {
                if (!response.isEmpty()) {
                    MainActivity.this.alertDialog.dismiss();
                    Toast.makeText(MainActivity.this, "SE CERRO LA CUENTA DEL ID:" + MainActivity.this.selectedDeviceId, Toast.LENGTH_SHORT).show();
                    final SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences("preferenciasLogin", MODE_PRIVATE).edit();
                    // The editor applies clear() before the puts whatever the call order, so the
                    // file ends with usuario and password empty and every other key, such as
                    // sesion, removed; the empty values make onStart skip auto-login.
                    editor.putString("usuario", "");
                    editor.putString("password", "");
                    editor.clear();
                    editor.apply();
                }
                else {
                    MainActivity.this.alertDialog.dismiss();
                    Toast.makeText(MainActivity.this, "NO SE PUDO CERRAR SU CUENTA.", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(final VolleyError error) {
                MainActivity.this.alertDialog.dismiss();
                Toast.makeText(MainActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                final HashMap<String, String> params = new HashMap<String, String>();
                params.put("id", MainActivity.this.selectedDeviceId);
                return params;
            }
        });
    }

    /**
     * Stores the username and password captured at login time, not re-read from the text fields,
     * plus a sesion flag; commit() writes synchronously before the caller finishes the activity.
     */
    private void saveCredentials() {
        final SharedPreferences.Editor editor = this.getSharedPreferences("preferenciasLogin", MODE_PRIVATE).edit();
        editor.putString("usuario", this.username);
        editor.putString("password", this.password);
        editor.putBoolean("sesion", true);
        editor.commit();
    }

    /**
     * Sends the credentials and ANDROID_ID, then branches on the reply. An empty reply means wrong
     * credentials. An exact match with the device-limit constant leads to the session lookup. Any
     * other text logs the user in. Every branch, including a network error, hides the spinner.
     */
    private void validateCredentials(final String url) {
        Volley.newRequestQueue(this).add(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            public void onResponse(final String response) {
                // Kept in a field so the comparison below reads the same value.
                MainActivity.this.serverResponse = response;
                if (!response.isEmpty()) {
                    // The whole reply must equal this byte-built constant exactly; any other
                    // non-empty reply takes the success branch.
                    final String deviceLimitAnswer = new String(new byte[] { 91, 123, 34, 109, 115, 103, 34, 58, 34, 100, 105, 115, 112, 111, 115, 105, 116, 105, 118, 111, 115, 95, 115, 117, 112, 101, 114, 97, 100, 111, 115, 34, 125, 93 });
                    if (deviceLimitAnswer.equals(MainActivity.this.serverResponse)) {
                        MainActivity.this.progressDialog.dismiss();
                        // The spinner is hidden before the lookup, so that request runs with no
                        // spinner showing; the typed email, URL-encoded, selects the account whose
                        // sessions are listed.
                        MainActivity.this.fetchActiveSessions("https://api.service.example/nuevo/sesiones_activas_api.php?correo=" + Uri.encode(MainActivity.this.emailField.getText().toString()));
                    }
                    else {
                        MainActivity.this.progressDialog.dismiss();
                        // A five-byte constant can never equal the empty string onStart sets, so
                        // automatic logins skip saving and only a button-started login rewrites
                        // preferences.
                        if (MainActivity.this.loginSource.equals(new String(new byte[] { 108, 111, 103, 105, 110 }))) {
                            MainActivity.this.saveCredentials();
                        }
                        final Intent intent = new Intent(MainActivity.this.getApplicationContext(), SampleChooserActivity.class);
                        // The extras come from the text fields rather than username and password;
                        // in an automatic login onStart has set both fields to the saved pair, so
                        // they match.
                        final String typedEmail = MainActivity.this.emailField.getText().toString();
                        final String typedPassword = MainActivity.this.passwordField.getText().toString();
                        intent.putExtra("gmail", typedEmail);
                        intent.putExtra("passd", typedPassword);
                        MainActivity.this.startActivity(intent);
                        // finish() removes the login screen, so pressing back from the chooser
                        // does not return here.
                        MainActivity.this.finish();
                    }
                }
                else {
                    // An empty body is the service's way of rejecting the credentials.
                    Toast.makeText(MainActivity.this, "SU USUARIO O CONTRASEÑA ES INCORRECTA PARA ADQUIRIR EL SERVICIO CONTACTESE AL WHATSAPP: +54 1155550100 ", Toast.LENGTH_SHORT).show();
                    MainActivity.this.progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(final VolleyError error) {
                MainActivity.this.progressDialog.dismiss();
                Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sends the values captured in login() or onStart(), not the current text of the
                // fields.
                final HashMap<String, String> params = new HashMap<String, String>();
                params.put("usuario", MainActivity.this.username);
                params.put("password", MainActivity.this.password);
                params.put("id", MainActivity.this.androidId);
                return params;
            }
        });
    }

    /**
     * Requests a JSON array of session records, each with device1, device2 and device3 ids. If
     * ANDROID_ID matches any of the three, this device is already registered and the login
     * proceeds as in the plain success case. Otherwise the limit dialog is shown. The three id
     * fields are overwritten for each record, so the removal dialog shows the ids of the last
     * record read. JsonArrayRequest built with only a URL and listeners sends a GET.
     */
    private void fetchActiveSessions(final String url) {
        this.requestQueue = Volley.newRequestQueue(this);
        this.requestQueue.add(new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            public void onResponse(final JSONArray jsonArray) {
                Log.d("TAG", jsonArray.toString());
                int i = 0;
                try {
                    // Each element is handled in turn with no early exit after a match.
                    while (i < jsonArray.length()) {
                        final JSONObject jsonObject = jsonArray.getJSONObject(i);
                        MainActivity.this.firstDeviceId = jsonObject.getString("device1");
                        MainActivity.this.secondDeviceId = jsonObject.getString("device2");
                        MainActivity.this.thirdDeviceId = jsonObject.getString("device3");
                        // For example, if ANDROID_ID equals the record's device2 value, this check
                        // fails and the next branch saves credentials when loginSource matches and
                        // opens the chooser.
                        if (MainActivity.this.androidId.equals(MainActivity.this.firstDeviceId)) {
                            MainActivity.this.progressDialog.dismiss();
                            if (MainActivity.this.loginSource.equals(new String(new byte[] { 108, 111, 103, 105, 110 }))) {
                                MainActivity.this.saveCredentials();
                            }
                            final Intent intent = new Intent(MainActivity.this.getApplicationContext(), SampleChooserActivity.class);
                            final String typedEmail = MainActivity.this.emailField.getText().toString();
                            final String typedPassword = MainActivity.this.passwordField.getText().toString();
                            intent.putExtra("gmail", typedEmail);
                            intent.putExtra("passd", typedPassword);
                            MainActivity.this.startActivity(intent);
                            MainActivity.this.finish();
                        }
                        else if (MainActivity.this.androidId.equals(MainActivity.this.secondDeviceId)) {
                            MainActivity.this.progressDialog.dismiss();
                            if (MainActivity.this.loginSource.equals(new String(new byte[] { 108, 111, 103, 105, 110 }))) {
                                MainActivity.this.saveCredentials();
                            }
                            final Intent intent = new Intent(MainActivity.this.getApplicationContext(), SampleChooserActivity.class);
                            final String typedEmail = MainActivity.this.emailField.getText().toString();
                            final String typedPassword = MainActivity.this.passwordField.getText().toString();
                            intent.putExtra("gmail", typedEmail);
                            intent.putExtra("passd", typedPassword);
                            MainActivity.this.startActivity(intent);
                            MainActivity.this.finish();
                        }
                        else if (MainActivity.this.androidId.equals(MainActivity.this.thirdDeviceId)) {
                            MainActivity.this.progressDialog.dismiss();
                            if (MainActivity.this.loginSource.equals(new String(new byte[] { 108, 111, 103, 105, 110 }))) {
                                MainActivity.this.saveCredentials();
                            }
                            final Intent intent = new Intent(MainActivity.this.getApplicationContext(), SampleChooserActivity.class);
                            final String typedEmail = MainActivity.this.emailField.getText().toString();
                            final String typedPassword = MainActivity.this.passwordField.getText().toString();
                            intent.putExtra("gmail", typedEmail);
                            intent.putExtra("passd", typedPassword);
                            MainActivity.this.startActivity(intent);
                            MainActivity.this.finish();
                        }
                        else {
                            // None of the three ids is this device, so the user must free a slot
                            // before continuing.
                            MainActivity.this.deviceStatus = "ejecutado";
                            MainActivity.this.showActiveSessionsError();
                        }
                        ++i;
                    }
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                    Toast.makeText(MainActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            // Only a message is shown, since the spinner was hidden before this request was sent.
            public void onErrorResponse(final VolleyError error) {
                VolleyLog.d("TAG", "Error: " + error.getMessage());
                Toast.makeText(MainActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        });
    }

    /**
     * Prefills the fields from preferences; with nothing saved both fields become empty.
     */
    private void restoreSavedCredentials() {
        final SharedPreferences sharedPreferences = this.getSharedPreferences("preferenciasLogin", MODE_PRIVATE);
        this.emailField.setText(sharedPreferences.getString("usuario", ""));
        this.passwordField.setText(sharedPreferences.getString("password", ""));
    }
    
    /**
     * Explains the device limit; ACEPTAR opens the removal list, while CANCELAR has no listener
     * and only closes the dialog, leaving the user on the login screen.
     */
    private void showActiveSessionsError() {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_baseline_phonelink_24);
        builder.setTitle("Sesiones activas");
        builder.setMessage("Ha alcanzado el límite máximo de dispositivos,debe cerrar sesion en algunos para continuar.");
        builder.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                MainActivity.this.showDeviceListDialog();
            }
        });
        builder.setNegativeButton("CANCELAR", null);
        builder.show();
    }
    
    /**
     * Shows the spinner first, then requires both fields to be non-empty; otherwise it hides the
     * spinner and asks for input without sending any request. Text is not trimmed, so a field
     * holding only spaces counts as filled.
     */
    public void login() {
        this.progressDialog.show();
        this.username = this.emailField.getText().toString();
        this.password = this.passwordField.getText().toString();
        if (this.username.isEmpty() || this.password.isEmpty()) {
            this.progressDialog.dismiss();
            Toast.makeText(this, "COMPLETE LOS CAMPOS.", Toast.LENGTH_SHORT).show();
            return;
        }
        this.validateCredentials("https://api.service.example/nuevo/validarusuario.php");
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // The views and the spinner must exist before onStart, which may show the spinner and fill
        // the fields; onCreate always runs first.
        this.setContentView(R.layout.activity_main);
        (this.whatsappButton = this.findViewById(R.id.btnW)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send/?phone=541155550100&text=Hola,%20Quiero%20Mas%20Informaci%C3%B3n%20Por%20Favor%20Sobre%20el%20Servicio%20de%20MAX%20Tv%20Play"));
                MainActivity.this.startActivity(intent);
            }
        });
        this.progressDialog = new SpotsDialog(this, "Espere un momento");
        // Keeps the user from dismissing the spinner while a request is still pending.
        this.progressDialog.setCancelable(false);
        this.androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.emailField = this.findViewById(R.id.edtUsuario);
        this.passwordField = this.findViewById(R.id.edtPassword);
        this.loginButton = this.findViewById(R.id.btnLogin);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Runs before onStart, which may fill the fields again from the same preferences.
        this.restoreSavedCredentials();
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Marks this as a button-started login, so a success saves the credentials.
                MainActivity.this.loginSource = "login";
                MainActivity.this.login();
            }
        });
    }
    
    @Override
    protected void onPause() {
        // Dismisses the removal dialog when the activity leaves the foreground; the null check
        // covers the case where it was never created.
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
        }
        super.onPause();
    }
    
    @Override
    protected void onStart() {
        // Runs on every return to the foreground, so a saved pair is validated again each time;
        // resetting loginSource keeps a successful automatic login from saving the credentials
        // again.
        super.onStart();
        this.loginSource = "";
        this.androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        final SharedPreferences sharedPreferences = this.getSharedPreferences("preferenciasLogin", MODE_PRIVATE);
        this.savedUsername = sharedPreferences.getString("usuario", "");
        this.savedPassword = sharedPreferences.getString("password", "");
        // Both saved values must be non-empty; after removeDevice clears them this branch is
        // skipped, and the user must log in by hand.
        if (!this.savedUsername.isEmpty() && !this.savedPassword.isEmpty()) {
            this.progressDialog.show();
            this.emailField.setText(this.savedUsername);
            this.passwordField.setText(this.savedPassword);
            // These fields must be set here because validateCredentials' getParams reads them and
            // not the text views.
            this.password = this.savedPassword;
            this.username = this.savedUsername;
            this.validateCredentials("https://api.service.example/nuevo/validarusuario.php");
        }
        else {
            // With no saved pair the spinner is hidden; this is harmless if it was never shown.
            this.progressDialog.dismiss();
        }
    }
}
