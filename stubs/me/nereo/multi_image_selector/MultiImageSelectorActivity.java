/*
 * Stand-in for the image picker library's screen me.nereo.multi_image_selector.MultiImageSelectorActivity
 * (the library is not served). It lists the image files in the DCIM and Pictures folders under
 * Environment.getExternalStorageDirectory(), the storage root that the app writes to, lets the
 * user tick up to the given count of them, and returns RESULT_OK with their absolute paths in
 * the ArrayList<String> extra "select_result". Its views are made in code.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MultiImageSelectorActivity extends Activity {
    static final String EXTRA_COUNT = "max_select_count";
    public static final String EXTRA_RESULT = "select_result";

    private ArrayList<String> images = new ArrayList<>();
    private ListView listView;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra(EXTRA_COUNT, 1);
        // Images are found by recursively scanning the DCIM and Pictures folders by file extension
        // and skipping dot-named entries, whereas the library queries the MediaStore image table.
        findImages(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM));
        findImages(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES));
        // The paths are sorted alphabetically, not newest first as in the library.
        Collections.sort(images);

        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Each row shows an image's full path as text with a checkbox, where the library shows a
        // grid of thumbnails.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, images));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.isItemChecked(position) && listView.getCheckedItemCount() > maxCount) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + maxCount + "张照片", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> selected = new ArrayList<>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < images.size(); i++) {
                    if (checked.get(i)) {
                        selected.add(images.get(i));
                    }
                }
                if (!selected.isEmpty()) {
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, selected));
                }
                finish();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    private void findImages(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                findImages(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp")) {
                images.add(file.getAbsolutePath());
            }
        }
    }
}
