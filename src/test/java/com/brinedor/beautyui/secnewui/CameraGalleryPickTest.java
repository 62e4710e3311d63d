/*
 * Robolectric test of the single photo selector. It writes a real 40 by 30 JPEG and a text file
 * into the public Pictures directory, opens the selector, and expects one grid entry. Clicking
 * that entry must finish the selector with RESULT_OK and the picture's file Uri as the result
 * data.
 */
package com.brinedor.beautyui.secnewui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;

import com.facetune.face.tune.R;
import com.wantu.activity.photoselector.SinglePhotoSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraGalleryPickTest {

    @Test
    public void pickingAPictureReturnsItsUri() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File picture = new File(dir, "holiday.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        new File(dir, "notes.txt").createNewFile();

        Activity selector = Robolectric.buildActivity(SinglePhotoSelectorActivity.class).setup().get();
        GridView grid = (GridView) selector.findViewById(R.id.photo_selector_grid);
        // Only the JPEG counts; notes.txt is expected to be left out of the grid.
        assertEquals(1, grid.getAdapter().getCount());
        // The item click passes a null view with position 0 and id 0, which is enough for the
        // grid's item click listener to run.
        grid.performItemClick(null, 0, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        Intent result = shadowOf(selector).getResultIntent();
        assertEquals(Uri.fromFile(picture), result.getData());
    }
}
