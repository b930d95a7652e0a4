/*
 * Application subclass whose startup only asks ExoPlayer's Util for a user-agent string and then
 * discards the returned value.
 */
package com.velnorex.android.exoplayer2.tvmaxplay;

import android.app.Application;

import com.google.android.exoplayer2.util.Util;

public class DemoApplication extends Application
{
    @Override
    public void onCreate() {
        super.onCreate();
        Util.getUserAgent(this, "ExoPlayerDemo");
    }
}
