/*
 * Lists the names of the files in LogUtils' log folder and, on a tap, reads that file as UTF-8 and
 * shows its text in a dialog. The names list is both the adapter's data and the way the tapped
 * file is found, since the folder is resolved again and joined with the name at tap time.
 */
package com.valdelix.baselibrary.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the log files that LogUtils wrote, newest first; a tap shows one's text.
 */
public class LogListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // listFiles gives null if the folder is missing or unreadable; the list then stays empty.
        File[] files = LogUtils.getLogDir(this).listFiles();
        final List<String> names = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                names.add(file.getName());
            }
        }
        // the names start with their day, so the newest sorts last
        Collections.sort(names, Collections.<String>reverseOrder());
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = new File(LogUtils.getLogDir(LogListActivity.this), names.get(position));
                String text;
                try {
                    // The whole file is read on the main thread into one string.
                    text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    // A read error shows the exception text in the dialog in place of the log.
                    text = e.toString();
                }
                new AlertDialog.Builder(LogListActivity.this).setTitle(file.getName()).setMessage(text)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
        setContentView(listView);
    }
}
