/*
 * Lists the samples in the media.json asset and, on a tap, asks DemoDownloadService to download
 * the chosen one. onCreate fills samples and the adapter's names in the same order, so the click
 * handler can look a sample up by its list position. Each request uses the URI both as download id
 * and as content URI, and carries the sample's name as UTF-8 bytes in its data.
 */
package com.velnorex.android.exoplayer2.tvmaxplay;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SampleChooserActivity extends AppCompatActivity
{
    /**
     * Starts empty so that if the asset cannot be read, the list shows no rows and lookups find
     * nothing.
     */
    private JSONArray samples = new JSONArray();

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final List<String> names = new ArrayList<String>();
        try (final InputStream inputStream = this.getAssets().open("media.json")) {
            this.samples = new JSONArray(Util.fromUtf8Bytes(Util.toByteArray(inputStream)));
            for (int i = 0; i < this.samples.length(); ++i) {
                names.add(this.samples.getJSONObject(i).getString("name"));
            }
        }
        catch (IOException | JSONException ex) {
            ex.printStackTrace();
        }
        final ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                final JSONObject sample = SampleChooserActivity.this.samples.optJSONObject(position);
                final String uri = sample.optString("uri");
                final DownloadRequest request = new DownloadRequest.Builder(uri, Uri.parse(uri)).setData(Util.getUtf8Bytes(sample.optString("name"))).build();
                // false asks for a normal service start rather than a foreground one.
                DownloadService.sendAddDownload(SampleChooserActivity.this, DemoDownloadService.class, request, false);
            }
        });
        this.setContentView(listView);
    }
}
