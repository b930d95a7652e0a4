package com.velnorex.android.exoplayer2.tvmaxplay;

import android.app.Notification;
import android.content.Context;

import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.ui.e0;

import h.c.a.a.f2.b0;
import h.c.a.a.f2.r;
import h.c.a.a.f2.x;
import h.c.a.a.f2.y;
import h.c.a.a.j2.o0;

import java.util.List;

public class DemoDownloadService extends b0
{
    public DemoDownloadService() {
        super(1, 1000L, "download_channel", R.string.exo_download_notification_channel_name, 0);
    }
    
    @Override
    protected PlatformScheduler p() {
        if (o0.a_4 >= 21) {
            return new PlatformScheduler(this, 1);
        }
        return null;
    }
    
    @Override
    protected x l() {
        final x downloadManager = DemoUtil.getDownloadManager(this);
        final DownloadNotificationListener downloadNotificationListener = new DownloadNotificationListener(this, DemoUtil.getDownloadNotificationHelper(this), 2);
        downloadManager.b(downloadNotificationListener);
        return downloadManager;
    }
    
    @Override
    protected Notification m(final List<r> list) {
        return DemoUtil.getDownloadNotificationHelper(this).e(this, 2131230954, null, null, list);
    }
    
    private static final class DownloadNotificationListener implements x.d
    {
        private final Context appContext;
        private final e0 notificationHelper;
        private int nextNotificationId;
        
        public DownloadNotificationListener(final Context context, final e0 notificationHelper, final int nextNotificationId) {
            this.appContext = context.getApplicationContext();
            this.notificationHelper = notificationHelper;
            this.nextNotificationId = nextNotificationId;
        }
        
        @Override
        public void a(final x downloadManager, final r download, final Exception exception) {
            final int b = download.b;
            if (b == 3) {
                h.c.a.a.j2.x.b(this.appContext, this.nextNotificationId++, this.notificationHelper.a(this.appContext, 2131230955, null, o0.E(download.a.g)));
                return;
            }
            if (b != 4) {
                return;
            }
            h.c.a.a.j2.x.b(this.appContext, this.nextNotificationId++, this.notificationHelper.b(this.appContext, 2131230955, null, o0.E(download.a.g)));
        }
        
        @Override
        public void b(final x downloadManager, final com.google.android.exoplayer2.scheduler.c requirements, final int n) {
            y.e(this, downloadManager, requirements, n);
        }
        
        @Override
        public void c(final x downloadManager, final boolean b) {
            y.b(this, downloadManager, b);
        }
        
        @Override
        public void d(final x downloadManager, final r download) {
            y.a(this, downloadManager, download);
        }
        
        @Override
        public void e(final x downloadManager) {
            y.c(this, downloadManager);
        }
        
        @Override
        public void f(final x downloadManager, final boolean b) {
            y.f(this, downloadManager, b);
        }
        
        @Override
        public void g(final x downloadManager) {
            y.d(this, downloadManager);
        }
    }
}
