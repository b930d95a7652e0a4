/*
 * Runs ExoPlayer downloads as a foreground service and posts a separate notification whenever a
 * download finishes or fails. The base DownloadService asks this class for the manager, the
 * scheduler and the progress notification. The manager comes from DemoUtil, and getDownloadManager
 * attaches a listener that turns state changes into notifications. The foreground progress
 * notification uses id 1. Completed and failed notifications get increasing ids starting at 2, so
 * they don't replace the progress notification or each other.
 */
package com.velnorex.android.exoplayer2.tvmaxplay;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.Requirements;
import com.google.android.exoplayer2.util.NotificationUtil;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

public class DemoDownloadService extends DownloadService
{
    public DemoDownloadService() {
        // Foreground notification id 1 is shown with progress refreshed at the default interval,
        // on the download_channel channel with the given name resource; the trailing 0 is the
        // channel description resource, meaning none.
        super(1, DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL, "download_channel", R.string.exo_download_notification_channel_name, 0);
    }
    
    @Override
    protected PlatformScheduler getScheduler() {
        // PlatformScheduler is built on JobScheduler, which exists from Lollipop on; returning
        // null on older releases tells the base service there is no scheduler to restart downloads
        // waiting for requirements.
        if (Util.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Job id 1 identifies this service's scheduled job to the platform.
            return new PlatformScheduler(this, 1);
        }
        return null;
    }
    
    @Override
    protected DownloadManager getDownloadManager() {
        // The manager itself is owned by DemoUtil; this method only wires a notification listener
        // onto it before handing it to the base service.
        final DownloadManager downloadManager = DemoUtil.getDownloadManager(this);
        // The listener's ids start at 2 because id 1 is taken by the foreground notification set
        // in the constructor.
        final DownloadNotificationListener downloadNotificationListener = new DownloadNotificationListener(this, DemoUtil.getDownloadNotificationHelper(this), 2);
        downloadManager.addListener(downloadNotificationListener);
        return downloadManager;
    }
    
    @Override
    protected Notification getForegroundNotification(final List<Download> list) {
        // Called by the base service to rebuild the ongoing notification from the current download
        // list, with no content intent and no message.
        return DemoUtil.getDownloadNotificationHelper(this).buildProgressNotification(this, R.drawable.ic_download, null, null, list);
    }
    
    /**
     * Listens to the manager and posts a one-off notification for each download that reaches a
     * final completed or failed state.
     */
    private static final class DownloadNotificationListener implements DownloadManager.Listener
    {
        private final Context appContext;
        private final DownloadNotificationHelper notificationHelper;
        /**
         * Post-incremented on each notification, so the first finished download uses 2, the next
         * 3, and so on; each gets its own entry instead of overwriting the last.
         */
        private int nextNotificationId;
        
        public DownloadNotificationListener(final Context context, final DownloadNotificationHelper notificationHelper, final int nextNotificationId) {
            // Keeps the application context rather than the service, so the listener does not hold
            // on to the service instance.
            this.appContext = context.getApplicationContext();
            this.notificationHelper = notificationHelper;
            this.nextNotificationId = nextNotificationId;
        }
        
        @Override
        public void onDownloadChanged(final DownloadManager downloadManager, final Download download, final Exception exception) {
            final int state = download.state;
            if (state == Download.STATE_COMPLETED) {
                // The request's custom data bytes are decoded as UTF-8 and shown as the
                // notification message.
                NotificationUtil.setNotification(this.appContext, this.nextNotificationId++, this.notificationHelper.buildDownloadCompletedNotification(this.appContext, R.drawable.ic_download_done, null, Util.fromUtf8Bytes(download.request.data)));
                return;
            }
            // Only completed and failed states produce notifications; every other state change
            // returns here without effect.
            if (state != Download.STATE_FAILED) {
                return;
            }
            NotificationUtil.setNotification(this.appContext, this.nextNotificationId++, this.notificationHelper.buildDownloadFailedNotification(this.appContext, R.drawable.ic_download_done, null, Util.fromUtf8Bytes(download.request.data)));
        }
        
        @Override
        public void onRequirementsStateChanged(final DownloadManager downloadManager, final Requirements requirements, final int notMetRequirements) {
            // This and the remaining callbacks only delegate to the interface's default methods
            // and add no behavior.
            DownloadManager.Listener.super.onRequirementsStateChanged(downloadManager, requirements, notMetRequirements);
        }
        
        @Override
        public void onDownloadsPausedChanged(final DownloadManager downloadManager, final boolean downloadsPaused) {
            DownloadManager.Listener.super.onDownloadsPausedChanged(downloadManager, downloadsPaused);
        }
        
        @Override
        public void onDownloadRemoved(final DownloadManager downloadManager, final Download download) {
            DownloadManager.Listener.super.onDownloadRemoved(downloadManager, download);
        }
        
        @Override
        public void onInitialized(final DownloadManager downloadManager) {
            DownloadManager.Listener.super.onInitialized(downloadManager);
        }
        
        @Override
        public void onWaitingForRequirementsChanged(final DownloadManager downloadManager, final boolean waitingForRequirements) {
            DownloadManager.Listener.super.onWaitingForRequirementsChanged(downloadManager, waitingForRequirements);
        }
        
        @Override
        public void onIdle(final DownloadManager downloadManager) {
            DownloadManager.Listener.super.onIdle(downloadManager);
        }
    }
}
