/*
 * Takes the burst as a list of contiCapEditItem from the Intent and keeps a Bitmap array in step
 * with it, index for index. Each shot is loaded in onCreate. A shot already on disk in final form
 * is shown at once. A raw shot is turned upright, softened, given its filter and written back
 * before it is shown. The item then points at the new file. The grid, the ready counter, editing
 * and saving all read that shared array, so a shot only counts once its slot is filled.
 */
package com.brinedor.beautyui.gpuimage.sample.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedor.beautyui.newui.MNewFotoBeautyActivity;
import com.brinedor.beautyui.secnewui.filter.CameraFilterItem;
import com.facetune.face.tune.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.export.GPUImage;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

import unnamed.BeautyEngine;
import unnamed.BeautyFilter;
import unnamed.CameraFilterManager;
import unnamed.ImageSaver;

/**
 * Edits a continuous burst: shows every shot with the filter it was taken with, opens a tapped
 * shot in the photo editor and saves all shots to the gallery.
 */
public class contiCapturePhotoEditActivity1 extends Activity {

    /** Extra: ArrayList of contiCapEditItem, one per shot. */
    public static final String EditItemList = "EditItemList";

    /**
     * Replaced by the Intent's list when one is present. The items edited in loadShot are then the
     * objects of that list.
     */
    private ArrayList<contiCapEditItem> items = new ArrayList<contiCapEditItem>();
    /**
     * photos[i] stays null until shot i is decoded and, when raw, processed. A null slot marks a
     * shot that is not ready.
     */
    private Bitmap[] photos = new Bitmap[0];
    private ShotAdapter adapter;
    private TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conti_capture_edit);

        @SuppressWarnings("unchecked")
        ArrayList<contiCapEditItem> list = (ArrayList<contiCapEditItem>) getIntent().getSerializableExtra(EditItemList);
        if (list != null) {
            items = list;
        }
        // Sized only after items is final, so each index of items has a slot, even when the list
        // is empty.
        photos = new Bitmap[items.size()];

        countView = (TextView) findViewById(R.id.conti_edit_count);
        GridView grid = (GridView) findViewById(R.id.conti_edit_grid);
        adapter = new ShotAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editShot(position);
            }
        });
        findViewById(R.id.conti_edit_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.conti_edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAll();
            }
        });

        // Every shot is loaded here once. Raw shots fill their slots later through the handler, so
        // the count set below can read less than the total at first.
        for (int i = 0; i < items.size(); i++) {
            loadShot(i);
        }
        updateCount();
    }

    /**
     * Reads shot i. A raw camera shot (needChangePhoto) is the sensor's frame: it is turned upright
     * by the camera's mounting (front 270, back 90), mirrored for the front camera as the preview
     * showed it, softened by the beauty engine at the level it was taken with (as the editor's
     * soften page does), gets its filter at its level, and is written beside the burst as
     * conticamedit<i>.jpg, which the item then points at.
     */
    private void loadShot(final int index) {
        final contiCapEditItem item = items.get(index);
        Bitmap shot = BitmapFactory.decodeFile(Uri.parse(item.urlStr).getPath());
        if (shot == null) {
            return;
        }
        CameraFilterItem filterItem = item.filterName == null ? null : CameraFilterManager.getInstance().findFilterByName(item.filterName);
        BeautyFilter filter = filterItem == null ? null : GPUImageBeautyFilterFactory.a(this, filterItem.filterType);
        // A shot already processed is shown as it is, without the rotation, soften and filter.
        if (!item.needChangePhoto) {
            photos[index] = shot;
            adapter.notifyDataSetChanged();
            return;
        }
        Matrix upright = new Matrix();
        // -90 here is the same turn as the 270 for the front camera. The mirror is applied after
        // the turn, so a 4000x3000 frame becomes 3000x4000 and is then flipped left to right.
        upright.postRotate(item.isFrontFace ? -90 : 90);
        if (item.isFrontFace) {
            upright.postScale(-1, 1);
        }
        shot = Bitmap.createBitmap(shot, 0, 0, shot.getWidth(), shot.getHeight(), upright, true);
        // The engine renders into a separate copy, which must be mutable, while the upright shot
        // stays its input.
        Bitmap softened = shot.copy(Bitmap.Config.ARGB_8888, true);
        BeautyEngine engine = new BeautyEngine();
        engine.init(getAssets(), shot);
        // Only the first parameter, the shot's soften level, is set; the other two are zero.
        engine.setParams(item.softLevel, 0f, 0f);
        engine.renderTo(softened);
        if (filter != null) {
            filter.setFilterLevel(item.filterValue);
        }
        GPUImage gpuImage = new GPUImage(this);
        gpuImage.a(filter);
        // The Handler is created on the UI thread, as loadShot runs from onCreate, so the result
        // is handled there and can touch the views.
        gpuImage.a(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bitmap result = (Bitmap) msg.obj;
                // A null result, or one arriving while the screen closes, is dropped, and the slot
                // stays empty.
                if (result == null || isFinishing()) {
                    return;
                }
                // Each shot writes its own file in the app's files directory, named by index; for
                // example, index 2 writes conticamedit2.jpg. A later run over the same index
                // overwrites it.
                File edited = new File(getFilesDir(), "conticamedit" + index + ".jpg");
                // Only after a successful write does the item point at the new file and count as
                // processed. If the write fails, the picture still shows, but editShot refuses the
                // shot.
                if (writeJpeg(result, edited)) {
                    item.urlStr = Uri.fromFile(edited).toString();
                    item.needChangePhoto = false;
                }
                photos[index] = result;
                adapter.notifyDataSetChanged();
                updateCount();
            }
        });
        gpuImage.a(softened);
    }

    /**
     * Writes JPEG at quality 95 and returns false on an I/O failure or when compress fails. The
     * stream is closed in every case.
     */
    private static boolean writeJpeg(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void updateCount() {
        int ready = 0;
        for (Bitmap photo : photos) {
            if (photo != null) {
                ready++;
            }
        }
        // Shows shots ready against the total, such as 3/5 while two raw shots are still being
        // processed.
        countView.setText(ready + "/" + items.size());
    }

    /** Opens the shot in the photo editor, as a camera shot. */
    private void editShot(int index) {
        contiCapEditItem item = items.get(index);
        // Only a shot that is shown and whose file holds the processed picture can be opened,
        // because the editor reads the file, not the bitmap.
        if (photos[index] == null || item.needChangePhoto) {
            return;
        }
        Intent intent = new Intent(this, MNewFotoBeautyActivity.class);
        intent.putExtra(MNewFotoBeautyActivity.ImagePath, item.urlStr);
        intent.putExtra(MNewFotoBeautyActivity.ActionFrom, 1);
        intent.putExtra(MNewFotoBeautyActivity.ActionType, 11);
        startActivity(intent);
    }

    /** Saves every shot that is ready to the gallery, then closes. */
    private void saveAll() {
        int saved = 0;
        for (Bitmap photo : photos) {
            // Empty slots are skipped, and so are shots the saver returns no file for. Only saved
            // files are announced to the gallery and counted.
            File file = photo == null ? null : ImageSaver.save(photo);
            if (file != null) {
                ImageSaver.notifyGallery(file.getAbsolutePath(), this);
                saved++;
            }
        }
        Toast.makeText(this, getString(R.string.conti_edit_saved, saved), Toast.LENGTH_SHORT).show();
        finish();
    }

    private class ShotAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView : null;
            if (view == null) {
                view = new ImageView(parent.getContext());
                // Cells are a third of the grid's width, such as 360 px for a 1080 px grid, or 240
                // px before the grid has been laid out. A null slot leaves the cell empty until
                // notifyDataSetChanged rebinds it.
                int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : 240;
                view.setLayoutParams(new android.widget.AbsListView.LayoutParams(size, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            view.setImageBitmap(photos[position]);
            return view;
        }
    }
}
