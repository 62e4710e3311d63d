/*
 * Fills the picture list once in onCreate: collect walks the public Pictures and DCIM folders
 * recursively and keeps files whose names end in an image extension. The list is then sorted
 * newest first, and a grid adapter shows it by position. A tapped position is turned into a file
 * Uri for the result, which is why the list and the grid must share one order.
 */
package com.wantu.activity.photoselector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facetune.face.tune.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the pictures in the device's picture and camera folders, newest first; picking one
 * returns its Uri as the result's data. Back returns nothing.
 */
public class SinglePhotoSelectorActivity extends Activity {

    /**
     * Names are lowercased before matching, so "IMG.JPG" counts as an image.
     */
    private static final String[] IMAGE_ENDINGS = {".jpg", ".jpeg", ".png", ".webp"};

    /**
     * Grid positions index straight into this list; it is never changed after onCreate.
     */
    private final ArrayList<File> pictures = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_photo_selector);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        // The sort is stable, so files with equal times keep their collection order: Pictures
        // before DCIM, then by path.
        Collections.sort(pictures, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are swapped to sort newest first. A file whose time cannot be read
                // reports 0 and goes to the end.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        // The empty notice is shown only when neither folder held a matching file.
        findViewById(R.id.photo_selector_empty).setVisibility(pictures.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.photo_selector_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        GridView grid = (GridView) findViewById(R.id.photo_selector_grid);
        grid.setAdapter(new PictureAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result data is a file Uri pointing at the chosen picture's path.
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(pictures.get(position))));
                finish();
            }
        });
    }

    private void collect(File dir) {
        // A null folder, a path that is not a directory, or a folder that cannot be listed adds
        // nothing.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        // Sorting by path makes the walk order the same on every run, which the stable sort later
        // keeps for equal times.
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                // Subfolders are walked to any depth before the remaining entries of the current
                // folder.
                collect(file);
            } else if (isImage(file.getName())) {
                pictures.add(file);
            }
        }
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase();
        for (String ending : IMAGE_ENDINGS) {
            if (lower.endsWith(ending)) {
                return true;
            }
        }
        return false;
    }

    private class PictureAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused, so both its thumbnail and its name are overwritten on
            // every call.
            View cell = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.item_single_photo, parent, false);
            File file = pictures.get(position);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 8 decodes at an eighth of the width and height: a 4000x3000 photo
            // becomes 500x375.
            options.inSampleSize = 8;
            // For a file that cannot be decoded the bitmap is null, so the cell shows no image but
            // still shows the name.
            Bitmap thumb = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            ((ImageView) cell.findViewById(R.id.single_photo_thumb)).setImageBitmap(thumb);
            ((TextView) cell.findViewById(R.id.single_photo_name)).setText(file.getName());
            return cell;
        }
    }
}
