package com.velnorex.android.exoplayer2.tvmaxplay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start under Robolectric, run only when named: mvn -B -q test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), "android_id", "device-start");
        final Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        System.out.println(activity.getClass().getSimpleName() + ":");
        print(activity.findViewById(android.R.id.content), "  ");
    }

    static void print(final View view, final String indent) {
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView)view).getText() + "\"" + (((TextView)view).getHint() == null ? "" : " hint \"" + ((TextView)view).getHint() + "\"");
        }
        System.out.println(line);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); ++i) {
            print(((ViewGroup)view).getChildAt(i), indent + "  ");
        }
    }
}
