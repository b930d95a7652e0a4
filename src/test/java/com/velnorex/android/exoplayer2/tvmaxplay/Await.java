/*
 * Drives Robolectric's paused main looper until a condition holds, so that results posted back
 * from background threads actually run; tests poll with it instead of waiting on callbacks.
 */
package com.velnorex.android.exoplayer2.tvmaxplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

final class Await
{
    /** Runs the main looper until the condition holds, for thirty seconds at most. */
    static boolean until(final BooleanSupplier condition) throws InterruptedException {
        // Each round idles the main looper, checks the condition, then sleeps 20 ms. At the 30000
        // ms deadline it returns false instead of throwing, so callers must assert on the result
        // when it matters.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the activity has answered: a toast, an activity it started or an AlertDialog. */
    static boolean answer(final Activity activity) throws InterruptedException {
        return until(() -> ShadowToast.getLatestToast() != null || shadowOf(activity).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }
}
