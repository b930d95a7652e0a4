/*
 * After starting SignInServer with the parsed accounts, the run launches the activity that the
 * launcher intent names and prints its view tree. With a login it clicks, waits for an answer, and
 * prints the first kind found, in this order: a started activity, launched and printed in turn; an
 * AlertDialog's decor view; or else the latest toast. When nothing answered within the wait, the
 * last branch prints "Toast: null".
 */
package com.velnorex.android.exoplayer2.tvmaxplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start under Robolectric, run only when named: mvn -B -q test -Dtest=Start [-Daccounts=email:password,...]
 * [-Dlogin=email:password]. It runs the sign-in stand-in with the given accounts and, given a login, types it in,
 * clicks btnLogin and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start() throws Exception {
        SignInServer.start();
        for (final String account : System.getProperty("accounts", "").split(",")) {
            // Entries without a colon are skipped, which includes the single empty string the
            // default splits into.
            if (account.contains(":")) {
                SignInServer.addAccount(account.split(":")[0], account.split(":")[1]);
            }
        }
        final Application app = RuntimeEnvironment.getApplication();
        // Fixes ANDROID_ID before anything starts, so every run reports the same device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-start");
        // Starts from the activity the manifest declares for launching, as a user tapping the icon
        // would.
        final Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Activity activity = show(launcher);
        final String login = System.getProperty("login");
        if (login != null) {
            ((TextView)activity.findViewById(R.id.edtUsuario)).setText(login.split(":")[0]);
            ((TextView)activity.findViewById(R.id.edtPassword)).setText(login.split(":", 2)[1]);
            activity.findViewById(R.id.btnLogin).performClick();
            Await.answer(activity);
            final Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                show(next);
            }
            else if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
                System.out.println("Dialog:");
                print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "  ");
            }
            else {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
        // Stopping frees port 443 and clears the server field, so a later start in the same JVM
        // opens a new server.
        SignInServer.stop();
    }

    /** Starts the activity that the intent names, as the system would, and prints the screen it shows. */
    private static Activity show(final Intent intent) throws Exception {
        // Loads the class that the intent's component names and passes the intent itself, so
        // extras such as the login the chooser receives reach the new activity.
        final Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // A condition that is already true runs the main looper just once, letting work posted
        // during startup finish before printing.
        Await.until(() -> true);
        System.out.println(activity.getClass().getSimpleName() + ":");
        print(activity.findViewById(android.R.id.content), "  ");
        return activity;
    }

    /**
     * Prints one line per view, depth first: the class name, then the id's entry name when the
     * view has one, then the quoted text and hint of a TextView. Each level is indented two spaces
     * more than its parent.
     */
    static void print(final View view, final String indent) {
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView)view).getText() + "\"" + (((TextView)view).getHint() == null ? "" : " hint \"" + ((TextView)view).getHint() + "\"");
        }
        System.out.println(line);
        // The instanceof test ends the loop at once for views that are not groups, so leaves print
        // only their own line.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); ++i) {
            print(((ViewGroup)view).getChildAt(i), indent + "  ");
        }
    }
}
