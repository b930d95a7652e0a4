package com.velnorex.android.exoplayer2.tvmaxplay;

import android.app.Application;

import h.c.a.a.j2.o0;

public class DemoApplication extends Application
{
    @Override
    public void onCreate() {
        super.onCreate();
        o0.l0(this, "ExoPlayerDemo");
    }
}
