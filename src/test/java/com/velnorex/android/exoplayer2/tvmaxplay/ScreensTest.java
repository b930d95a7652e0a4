/*
 * Checks three screens under Robolectric. BlockActivity must set a single content view. A tap on
 * row 1 of SampleChooserActivity must become an add-download intent for DemoDownloadService built
 * from the second media.json entry. MaterialThemeOverlay.wrap must wrap only when a style names an
 * overlay, and only once.
 */
package com.velnorex.android.exoplayer2.tvmaxplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.theme.a.MaterialThemeOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
    @Test
    public void blockScreenShowsItsLayout() {
        final BlockActivity activity = Robolectric.buildActivity(BlockActivity.class).setup().get();
        assertEquals(1, ((ViewGroup)activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void chooserHandsTheChosenSampleToTheDownloadService() {
        final SampleChooserActivity activity = Robolectric.buildActivity(SampleChooserActivity.class).setup().get();
        final ListView list = (ListView)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
        // Both rows come from the bundled media.json, so the counts and names here follow that
        // asset.
        assertEquals(2, list.getCount());
        assertEquals("Big Buck Bunny (MP4)", list.getItemAtPosition(0));
        // With a null view the click still reaches the listener at position 1. The resulting
        // service intent is read from the shadow; the service itself does not run.
        list.performItemClick(null, 1, 1);
        final Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.ACTION_ADD_DOWNLOAD, intent.getAction());
        assertEquals(DemoDownloadService.class.getName(), intent.getComponent().getClassName());
        final DownloadRequest request = intent.getParcelableExtra(DownloadService.KEY_DOWNLOAD_REQUEST);
        assertEquals("https://storage.googleapis.com/exoplayer-test-media-1/mkv/android-screens-lavf-56.36.100-aac-avc-main-1280x720.mkv", request.uri.toString());
        assertEquals("Android Screens (MKV)", Util.fromUtf8Bytes(request.data));
    }

    @Test
    public void materialThemeOverlayWrapsTheContextOnce() {
        final Context context = RuntimeEnvironment.getApplication();
        final int style = com.google.android.material.R.style.Widget_MaterialComponents_BottomAppBar_Colored;
        // With no attribute set and defStyleAttr 0, the overlay can only come from defStyleRes,
        // here that style's materialThemeOverlay.
        final Context wrapped = MaterialThemeOverlay.wrap(context, null, 0, style);
        assertEquals(com.google.android.material.R.style.ThemeOverlay_MaterialComponents_BottomAppBar_Primary, ((ContextThemeWrapper)wrapped).getThemeResId());
        // Style 0 yields overlay id 0, so the very same context comes back.
        assertSame(context, MaterialThemeOverlay.wrap(context, null, 0, 0));
        // The wrapper's theme id equals the overlay the style names, so wrap returns it as is
        // rather than nesting another wrapper.
        assertSame(wrapped, MaterialThemeOverlay.wrap(wrapped, null, 0, style));
    }
}
