package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.io.InputStream;

/** Decodes pictures no larger than needed, and rounds their corners. */
public class BitmapDecoder {

    /**
     * Decodes a picture at the largest power-of-two reduction that still covers maxWidth x maxHeight.
     * boundsStream is read for the size only, pictureStream for the pixels; both are closed.
     */
    public static Bitmap decodeSampled(InputStream boundsStream, InputStream pictureStream, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(boundsStream, null, options);
            options.inSampleSize = sampleSize(options, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeStream(pictureStream, null, options);
        } finally {
            close(boundsStream);
            close(pictureStream);
        }
    }

    public static Bitmap decodeSampledResource(Resources res, int resId, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = sampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap decodeResource(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }

    public static Bitmap toRoundCorner(Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    private static int sampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int size = 1;
        while (options.outWidth / (size * 2) >= maxWidth && options.outHeight / (size * 2) >= maxHeight) {
            size *= 2;
        }
        return size;
    }

    private static void close(InputStream in) {
        try {
            if (in != null) in.close();
        } catch (IOException ignored) {
        }
    }
}
