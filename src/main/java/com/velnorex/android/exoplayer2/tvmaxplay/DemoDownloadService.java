package com.velnorex.android.exoplayer2.tvmaxplay;

import android.app.Notification;
import android.content.Context;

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
        super(1, 1000L, "download_channel", R.string.exo_download_notification_channel_name, 0);
    }
    
    @Override
    protected PlatformScheduler getScheduler() {
        if (Util.SDK_INT >= 21) {
            return new PlatformScheduler(this, 1);
        }
        return null;
    }
    
    @Override
    protected DownloadManager getDownloadManager() {
        final DownloadManager downloadManager = DemoUtil.getDownloadManager(this);
        final DownloadNotificationListener downloadNotificationListener = new DownloadNotificationListener(this, DemoUtil.getDownloadNotificationHelper(this), 2);
        downloadManager.addListener(downloadNotificationListener);
        return downloadManager;
    }
    
    @Override
    protected Notification getForegroundNotification(final List<Download> list) {
        return DemoUtil.getDownloadNotificationHelper(this).buildProgressNotification(this, 2131230954, null, null, list);
    }
    
    private static final class DownloadNotificationListener implements DownloadManager.Listener
    {
        private final Context appContext;
        private final DownloadNotificationHelper notificationHelper;
        private int nextNotificationId;
        
        public DownloadNotificationListener(final Context context, final DownloadNotificationHelper notificationHelper, final int nextNotificationId) {
            this.appContext = context.getApplicationContext();
            this.notificationHelper = notificationHelper;
            this.nextNotificationId = nextNotificationId;
        }
        
        @Override
        public void onDownloadChanged(final DownloadManager downloadManager, final Download download, final Exception exception) {
            final int b = download.state;
            if (b == 3) {
                NotificationUtil.setNotification(this.appContext, this.nextNotificationId++, this.notificationHelper.buildDownloadCompletedNotification(this.appContext, 2131230955, null, Util.fromUtf8Bytes(download.request.data)));
                return;
            }
            if (b != 4) {
                return;
            }
            NotificationUtil.setNotification(this.appContext, this.nextNotificationId++, this.notificationHelper.buildDownloadFailedNotification(this.appContext, 2131230955, null, Util.fromUtf8Bytes(download.request.data)));
        }
        
        @Override
        public void onRequirementsStateChanged(final DownloadManager downloadManager, final Requirements requirements, final int n) {
            DownloadManager.Listener.super.onRequirementsStateChanged(downloadManager, requirements, n);
        }
        
        @Override
        public void onDownloadsPausedChanged(final DownloadManager downloadManager, final boolean b) {
            DownloadManager.Listener.super.onDownloadsPausedChanged(downloadManager, b);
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
        public void onWaitingForRequirementsChanged(final DownloadManager downloadManager, final boolean b) {
            DownloadManager.Listener.super.onWaitingForRequirementsChanged(downloadManager, b);
        }
        
        @Override
        public void onIdle(final DownloadManager downloadManager) {
            DownloadManager.Listener.super.onIdle(downloadManager);
        }
    }
}
