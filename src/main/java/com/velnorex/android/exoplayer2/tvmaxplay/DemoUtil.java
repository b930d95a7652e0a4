/*
 * Builds, on first use, one DownloadManager and one DownloadNotificationHelper per process. The
 * manager and its SimpleCache under files/downloads share a single database provider. Both getters
 * are synchronized on the class, so concurrent first calls still build only one instance.
 */
package com.velnorex.android.exoplayer2.tvmaxplay;

import android.content.Context;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.concurrent.Executors;

public final class DemoUtil
{
    private static DownloadManager downloadManager;
    private static DownloadNotificationHelper downloadNotificationHelper;

    public static synchronized DownloadManager getDownloadManager(final Context context) {
        if (downloadManager == null) {
            // The application context is used so that the static manager never keeps an activity
            // alive.
            final Context appContext = context.getApplicationContext();
            final ExoDatabaseProvider databaseProvider = new ExoDatabaseProvider(appContext);
            // NoOpCacheEvictor never evicts, so downloaded media stays in the folder until it is
            // removed explicitly.
            final SimpleCache cache = new SimpleCache(new File(appContext.getFilesDir(), "downloads"), new NoOpCacheEvictor(), databaseProvider);
            // Download work runs on a fixed pool of six threads.
            downloadManager = new DownloadManager(appContext, databaseProvider, cache, new DefaultHttpDataSource.Factory(), Executors.newFixedThreadPool(6));
        }
        return downloadManager;
    }

    public static synchronized DownloadNotificationHelper getDownloadNotificationHelper(final Context context) {
        if (downloadNotificationHelper == null) {
            downloadNotificationHelper = new DownloadNotificationHelper(context, "download_channel");
        }
        return downloadNotificationHelper;
    }
}
