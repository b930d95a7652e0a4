/*
 * Shows the activity_block layout and nothing else; the screen has no input handling, logic or
 * saved state.
 */
package com.velnorex.android.exoplayer2.tvmaxplay;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BlockActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_block);
    }
}
