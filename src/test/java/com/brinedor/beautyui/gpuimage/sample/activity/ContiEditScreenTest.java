/*
 * Robolectric test, with native graphics, of the burst-edit screen. It writes three PNG shots,
 * each a striped skin-coloured picture with a black corner mark, stored a quarter turn
 * anticlockwise. These are passed as contiCapEditItem extras using the Haze filter. The test then
 * checks that the screen writes conticamedit files that are filtered, upright and, for the shot
 * with softLevel 0.7, blurred. It also checks that tapping a cell opens MNewFotoBeautyActivity on
 * that cell's edited file, and that save puts three files in ImageSaver's folder and closes the
 * screen.
 */
package com.brinedor.beautyui.gpuimage.sample.activity;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;

import com.brinedor.beautyui.newui.MNewFotoBeautyActivity;
import com.facetune.face.tune.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import unnamed.ImageSaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The burst edit screen: shows the shots with their filter, edits one, saves them to the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContiEditScreenTest {

    /** The stripes' contrast: green differences between neighbouring columns across the middle row. */
    private static int stripes(Bitmap shot) {
        // Sums ten absolute green differences along row 20, columns 10 to 20. In the unfiltered
        // picture the stripes alternate every column, so each step is |172 - 130| = 42 and the sum
        // is 420; a blur makes the sum shrink.
        int sum = 0;
        for (int x = 10; x < 20; x++) {
            sum += Math.abs(Color.green(shot.getPixel(x, 20)) - Color.green(shot.getPixel(x + 1, 20)));
        }
        return sum;
    }

    @Test
    public void shotsGetTheirFilterAndAreSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<contiCapEditItem> items = new ArrayList<contiCapEditItem>();
        for (int i = 0; i < 3; i++) {
            File shot = new File(app.getFilesDir(), "conticamphoto" + i + ".bat");
            // The back camera's sensor frame of a skin-striped scene whose top-left corner is marked black.
            Bitmap picture = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
            // Skin-coloured ground; the loop below adds darker 1-pixel stripes on every even
            // column.
            picture.eraseColor(Color.rgb(224, 172, 140));
            android.graphics.Canvas canvas = new android.graphics.Canvas(picture);
            android.graphics.Paint paint = new android.graphics.Paint();
            paint.setColor(Color.rgb(190, 130, 100));
            for (int x = 0; x < 30; x += 2) {
                canvas.drawRect(x, 0, x + 1, 40, paint);
            }
            // A default Paint is black, so this marks the 8x8 top-left corner that the orientation
            // check reads later.
            canvas.drawRect(0, 0, 8, 8, new android.graphics.Paint());
            android.graphics.Matrix sensor = new android.graphics.Matrix();
            sensor.postRotate(-90);
            // The filter flag is true; the stored frame is 40 wide and 30 tall, so the screen has
            // to turn it back.
            picture = Bitmap.createBitmap(picture, 0, 0, 30, 40, sensor, true);
            try (FileOutputStream out = new FileOutputStream(shot)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            contiCapEditItem item = new contiCapEditItem();
            item.urlStr = Uri.fromFile(shot).toString();
            item.filterName = "Haze";
            item.filterValue = 1.0f;
            // Only the middle shot is softened, which gives stripes() a softened and an unsoftened
            // shot with the same filter.
            item.softLevel = i == 1 ? 0.7f : 0f;
            item.needChangePhoto = true;
            items.add(item);
        }
        Intent intent = new Intent(app, contiCapturePhotoEditActivity1.class);
        intent.putExtra(contiCapturePhotoEditActivity1.EditItemList, items);

        contiCapturePhotoEditActivity1 screen = Robolectric.buildActivity(contiCapturePhotoEditActivity1.class, intent).setup().get();
        // Drains the tasks the screen posted while starting, which include writing the edited
        // files read below.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, ((GridView) screen.findViewById(R.id.conti_edit_grid)).getAdapter().getCount());
        // Pixel (15, 20) of the stored raw shot, used to show that the edit changed it.
        int raw = BitmapFactory.decodeFile(new File(app.getFilesDir(), "conticamphoto0.bat").getPath()).getPixel(15, 20);
        Bitmap edited = BitmapFactory.decodeFile(new File(app.getFilesDir(), "conticamedit0.jpg").getPath());
        assertNotEquals(raw, edited.getPixel(15, 20));
        // Upright: 30 wide, the mark at the top left.
        assertEquals(30, edited.getWidth());
        // The mark is black; the limit of 120 on red plus green allows for the filter shifting
        // that black.
        assertTrue(Color.red(edited.getPixel(3, 3)) + Color.green(edited.getPixel(3, 3)) < 120);
        // The shot taken at soften 0.7 is softened: its skin stripes blur together.
        Bitmap softened = BitmapFactory.decodeFile(new File(app.getFilesDir(), "conticamedit1.jpg").getPath());
        // The softened shot's stripe contrast must fall below half that of the filtered but
        // unsoftened shot.
        assertTrue(stripes(softened) < stripes(edited) / 2);

        GridView grid = (GridView) screen.findViewById(R.id.conti_edit_grid);
        // Position 1 is the softened shot, so the editor must receive conticamedit1.jpg.
        grid.performItemClick(null, 1, 1);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(MNewFotoBeautyActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(app.getFilesDir(), "conticamedit1.jpg")).toString(),
                edit.getStringExtra(MNewFotoBeautyActivity.ImagePath));

        screen.findViewById(R.id.conti_edit_save).performClick();
        // One saved file per shot.
        assertEquals(3, ImageSaver.getSaveDir().list().length);
        assertEquals(true, screen.isFinishing());
    }
}
