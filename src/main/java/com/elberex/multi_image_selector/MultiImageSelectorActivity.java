package com.elberex.multi_image_selector;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.elberex.assist.R;
import com.elberex.image.ImageTool;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks images from the device's photo library, newest first, in a grid.
 * Extras: "show_camera" (a first cell that takes a photo), "max_select_count",
 * "select_count_mode" (1 = several, else one), "default_list" (paths picked already).
 * Answers RESULT_OK with the picked paths in "select_result", the default ones first.
 */
public class MultiImageSelectorActivity extends FragmentActivity {

    private static final int REQUEST_CAMERA = 100;
    private ArrayList<String> images = new ArrayList<String>();
    private ArrayList<String> selected = new ArrayList<String>();
    private boolean showCamera;
    private boolean multi;
    private int max;
    private Button doneBtn;
    private GridView grid;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.views_image_selector);
        Intent intent = getIntent();
        showCamera = intent.getBooleanExtra("show_camera", false);
        max = intent.getIntExtra("max_select_count", 9);
        multi = intent.getIntExtra("select_count_mode", 1) == 1;
        ArrayList<String> defaults = intent.getStringArrayListExtra("default_list");
        if (defaults != null)
            selected.addAll(defaults);

        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c != null) {
            while (c.moveToNext())
                images.add(c.getString(0));
            c.close();
        }

        findViewById(R.id.views_selector_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doneBtn = (Button) findViewById(R.id.views_selector_done);
        doneBtn.setVisibility(multi ? View.VISIBLE : View.GONE);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        grid = (GridView) findViewById(R.id.views_selector_grid);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (showCamera && position == 0) {
                    if (multi && selected.size() >= max)
                        showMaxToast();
                    else
                        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                    return;
                }
                String path = (String) adapter.getItem(position);
                if (!multi) {
                    selected.clear();
                    selected.add(path);
                    finishWithResult();
                } else if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= max) {
                    showMaxToast();
                } else {
                    selected.add(path);
                }
                updateDone();
                adapter.notifyDataSetChanged();
            }
        });
        updateDone();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            // The camera's small "data" bitmap is saved to a file, as the publish screens do.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            if (photo != null) {
                if (!multi)
                    selected.clear();
                selected.add(ImageTool.saveCamera(photo, true));
                finishWithResult();
            }
        }
    }

    private void showMaxToast() {
        Toast.makeText(this, getString(R.string.views_selector_max, max), Toast.LENGTH_SHORT).show();
    }

    private void updateDone() {
        doneBtn.setText(getString(R.string.views_selector_done, selected.size(), max));
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra("select_result", selected);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return showCamera ? (position == 0 ? null : images.get(position - 1)) : images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.views_image_selector_item, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(grid.getColumnWidth(), grid.getColumnWidth()));
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.views_selector_image);
            TextView check = (TextView) convertView.findViewById(R.id.views_selector_check);
            String path = (String) getItem(position);
            if (path == null) {
                Glide.clear(image);
                image.setScaleType(ImageView.ScaleType.CENTER);
                image.setImageResource(android.R.drawable.ic_menu_camera);
                check.setVisibility(View.GONE);
            } else {
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(MultiImageSelectorActivity.this).load(new File(path)).centerCrop().into(image);
                boolean on = selected.contains(path);
                check.setVisibility(multi ? View.VISIBLE : View.GONE);
                check.setSelected(on);
                check.setText(on ? "✓" : "");
            }
            return convertView;
        }
    }
}
