/*
 * Runs DemoDownloadService against a local HTTP server on a free port. A download added before any
 * network is usable waits with a pending job. Once the network is marked validated it finishes
 * with a completed notification, and a second download whose path gives 404 ends with a failed
 * one. Notifications are told apart by the download name, read from their big text.
 */
package com.velnorex.android.exoplayer2.tvmaxplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;

import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.util.Util;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class DemoDownloadServiceTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the same add intent that SampleChooserActivity sends: URI as id and content, name as
     * UTF-8 data, and not a foreground start.
     */
    private Intent addDownload(final String uri, final String name) {
        final DownloadRequest request = new DownloadRequest.Builder(uri, Uri.parse(uri)).setData(Util.getUtf8Bytes(name)).build();
        return DownloadService.buildAddDownloadIntent(this.app, DemoDownloadService.class, request, false);
    }

    private Notification notificationFor(final String name) {
        for (final Notification notification : shadowOf(this.app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // String.valueOf turns the possibly styled CharSequence into a String so that equals
            // compares text; a missing big text becomes "null" and matches no name here.
            if (name.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)))) {
                return notification;
            }
        }
        return null;
    }

    @Test
    public void downloadWaitsForTheNetworkThenNotifiesHowItEnded() throws Exception {
        // Port 0 lets the system choose a free port, read back into base below.
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            final boolean found = exchange.getRequestURI().getPath().equals("/video.mp4");
            // For the known path the declared length, 65536, matches the bytes written. For any
            // other path, -1 declares an empty body and the zero-byte write adds nothing.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? 65536 : -1);
            exchange.getResponseBody().write(new byte[found ? 65536 : 0]);
            exchange.close();
        });
        server.start();
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Flags 0 and start id 1; the second add below uses start id 2 on the same service.
        final ServiceController<DemoDownloadService> service = Robolectric.buildService(DemoDownloadService.class, this.addDownload(base + "/video.mp4", "Pelicula")).create().startCommand(0, 1);
        final JobScheduler jobScheduler = this.app.getSystemService(JobScheduler.class);
        // Waits for a pending job before any network is marked usable, so the capability change
        // that follows is what lets the download run.
        assertTrue(Await.until(() -> !jobScheduler.getAllPendingJobs().isEmpty()));

        final ConnectivityManager connectivity = this.app.getSystemService(ConnectivityManager.class);
        final NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Gives the active network internet and validated capabilities. The loop then delivers
        // that change to every registered callback directly.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        for (final ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(connectivity.getActiveNetwork(), capabilities);
        }
        assertTrue(Await.until(() -> this.notificationFor("Pelicula") != null));
        // The finished download shows ic_download_done with the completed title, while the
        // service's foreground notification still carries ic_download.
        assertEquals(R.drawable.ic_download_done, this.notificationFor("Pelicula").getSmallIcon().getResId());
        assertEquals(this.app.getString(R.string.exo_download_completed), this.notificationFor("Pelicula").extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_download, shadowOf(service.get()).getLastForegroundNotification().getSmallIcon().getResId());

        // The same running service gets a second start whose path the server answers with 404.
        service.withIntent(this.addDownload(base + "/missing.mp4", "Perdida")).startCommand(0, 2);
        assertTrue(Await.until(() -> this.notificationFor("Perdida") != null));
        assertEquals(this.app.getString(R.string.exo_download_failed), this.notificationFor("Perdida").extras.getString(Notification.EXTRA_TITLE));
        server.stop(0);
    }
}
