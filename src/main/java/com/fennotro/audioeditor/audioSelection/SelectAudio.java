/*
 * Queries MediaStore for each audio file's path, duration and display name. It fills two
 * index-aligned lists, one of AudioSelectionResult objects and one of names, and shows the names
 * in a plain ListView built in code. The index of the tapped row picks the matching result.
 */
package com.fennotro.audioeditor.audioSelection;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import common.AudioSelectionResult;

/**
 * Lists the device's audio files from MediaStore. A tap returns the file as RESULT_OK with the
 * extra "bundle" holding the AudioSelectionResult under "audioInfo"; back returns nothing.
 */
public class SelectAudio extends Activity {

    private final List<AudioSelectionResult> audioFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<String> names = new ArrayList<>();
        // The column order fixes the indexes read below: 0 is the path, 1 the duration, 2 the
        // display name.
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DISPLAY_NAME};
        // Rows are sorted by display name, and try-with-resources closes the cursor. A null cursor
        // leaves both lists empty.
        try (Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Audio.Media.DISPLAY_NAME)) {
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(2);
                audioFiles.add(new AudioSelectionResult(cursor.getString(0), cursor.getLong(1), name));
                names.add(name);
            }
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // position can index audioFiles because both lists gained one entry per row, in
                // the same order.
                bundle.putParcelable("audioInfo", audioFiles.get(position));
                Intent data = new Intent();
                data.putExtra("bundle", bundle);
                setResult(RESULT_OK, data);
                // setResult comes before finish so that the result is delivered.
                finish();
            }
        });
        setContentView(listView);
    }
}
