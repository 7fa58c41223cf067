/*
 * Lists photo files (.jpg) and, when Setting.showVideo is set, video files (.mp4) from the
 * configured or MEDIA_PATH folders, sorted by modification time, with each file's name and date.
 * The files list and the adapter's rows are built in the same order, so a tapped position indexes
 * straight into files. A tapped file opens through a FileProvider content URI, with read
 * permission granted to the viewer.
 */
package com.photoalbum.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.photoalbum.entity.Setting;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists the photos and videos in the MEDIA_PATH folder; a tap opens one. On back, starts the
 * RETURN_ACTIVITY class when one was given.
 */
public class MediaActivity extends Activity {

    /**
     * Filled only in onCreate; its order must stay aligned with the adapter rows.
     */
    private final List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("MEDIA_PATH");
        // Each Setting folder overrides the extra on its own; with both null, photos and videos
        // come from the same MEDIA_PATH folder, and if that extra is also missing addFiles skips
        // that kind.
        String photoDir = Setting.photoDir != null ? Setting.photoDir : path;
        String videoDir = Setting.videoDir != null ? Setting.videoDir : path;
        addFiles(photoDir, ".jpg");
        if (Setting.showVideo) {
            addFiles(videoDir, ".mp4");
        }
        // Newest first unless Setting.oldestFirst; e.g. times 100 and 200 compare to -1, negated
        // to 1, so the file with time 200 sorts first.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int order = Long.compare(a.lastModified(), b.lastModified());
                return Setting.oldestFirst ? order : -order;
            }
        });
        Locale locale = Setting.locale != null ? Setting.locale : Locale.getDefault();
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);
        List<String> items = new ArrayList<>();
        for (File file : files) {
            // Each row shows the name, a line break, then the date.
            items.add(file.getName() + "\n" + format.format(new Date(file.lastModified())));
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(files.get(position));
            }
        });
        setContentView(listView);
    }

    private void addFiles(String dir, String suffix) {
        // A null dir, or a folder that is missing or unreadable, makes listFiles give null, and
        // nothing is added.
        File[] found = dir == null ? null : new File(dir).listFiles();
        if (found == null) {
            return;
        }
        for (File file : found) {
            // The suffix test ignores case, so "A.JPG" counts; subfolders are skipped.
            if (file.isFile() && file.getName().toLowerCase(Locale.US).endsWith(suffix)) {
                files.add(file);
            }
        }
    }

    private void open(File file) {
        // The authority is the package name plus ".media"; a provider with that authority must be
        // declared and cover the file's folder, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".media", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type comes from the suffix alone; anything not ending in .mp4 is treated as
        // JPEG.
        intent.setDataAndType(uri, file.getName().toLowerCase(Locale.US).endsWith(".mp4") ? "video/mp4" : "image/jpeg");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        String returnActivity = getIntent().getStringExtra("RETURN_ACTIVITY");
        if (returnActivity != null) {
            // The extra must hold a full class name, which is looked up inside this app's package.
            startActivity(new Intent().setClassName(this, returnActivity));
        }
        finish();
    }
}
