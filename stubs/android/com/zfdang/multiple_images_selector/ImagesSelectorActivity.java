// Stand-in for zfdang's multiple-images-selector (no registry serves the library): lists the image files under the public Pictures folder (android.R.id.list); taps toggle up to the maximum; the button (android.R.id.button1) returns the chosen paths.
package com.zfdang.multiple_images_selector;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ImagesSelectorActivity extends ListActivity {
    private final ArrayList<String> paths = new ArrayList<>();
    private Button done;
    private int max;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        max = getIntent().getIntExtra("selector_max_image_number", 9);
        // This stub only finds image files under the public Pictures folder, unlike the library,
        // which lists images from the device's media store.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getIntent().getIntExtra("selector_min_image_size", 0));
        Collections.sort(paths);
        done = new Button(this);
        done.setId(android.R.id.button1);
        done.setOnClickListener(v -> {
            ArrayList<String> chosen = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++) if (getListView().isItemChecked(i)) chosen.add(paths.get(i));
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("selector_results", chosen));
            finish();
        });
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(done);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        ArrayList<String> initial = getIntent().getStringArrayListExtra("selector_initial_selected_list");
        if (initial != null) for (String path : initial) if (paths.contains(path)) list.setItemChecked(paths.indexOf(path), true);
        count();
    }

    private void collect(File dir, long minSize) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) collect(file, minSize);
            else if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)") && file.length() >= minSize) paths.add(file.getPath());
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        if (list.getCheckedItemCount() > max) list.setItemChecked(position, false);
        count();
    }

    private void count() {
        done.setText("Done (" + getListView().getCheckedItemCount() + "/" + max + ")");
    }
}
