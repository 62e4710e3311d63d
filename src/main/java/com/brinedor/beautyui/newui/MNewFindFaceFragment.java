/*
 * Lets the user drag a box around a face on a photo and returns its corners in photo pixels. When
 * the view is built, the fragment takes the photo from its listener, puts a FaceMarkView into the
 * findface_area frame and wires the save and back buttons. Save reads the view's box and passes
 * its top-left and bottom-right corners to onFaceRectSelected. FaceMarkView keeps the box in
 * bitmap pixels, fits the photo into itself on each draw and touch, and maps touches back to
 * bitmap pixels clamped to the photo. The listener must be set before onCreateView, because the
 * photo is read only there.
 */
package com.brinedor.beautyui.newui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facetune.face.tune.R;

/**
 * Where no face was found: the user drags a box around the face on the photo and saves it; the
 * box's corners go back to the listener in photo pixels.
 */
public class MNewFindFaceFragment extends Fragment {

    public interface OnFindFaceListener {
        void onFaceRectSelected(PointF topLeft, PointF bottomRight);

        Bitmap getSourceBitmap();

        void onBackClicked();
    }

    /**
     * While this is null, the buttons do nothing and onKeyDown returns false.
     */
    private OnFindFaceListener listener;
    private FaceMarkView markView;

    public static MNewFindFaceFragment newInstance() {
        return new MNewFindFaceFragment();
    }

    public void setOnFindFaceListener(OnFindFaceListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_find_face, container, false);
        // The activities route keys by this tag.
        root.setTag("MNewFindFaceFragment");
        // Touches stop here, so the editor underneath does not react.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        markView = new FaceMarkView(getActivity());
        // A null listener here leaves the view without a photo: nothing is drawn, touches are
        // refused and save sends nothing.
        markView.setBitmap(listener != null ? listener.getSourceBitmap() : null);
        ((FrameLayout) root.findViewById(R.id.findface_area)).addView(markView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.findViewById(R.id.findface_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RectF face = markView.getFaceRect();
                // face is null only when the view has no photo.
                if (listener != null && face != null) {
                    listener.onFaceRectSelected(new PointF(face.left, face.top), new PointF(face.right, face.bottom));
                }
            }
        });
        root.findViewById(R.id.findface_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackClicked();
                }
            }
        });
        return root;
    }

    /** Back leaves the marking screen the way its back button does. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only when the back key was passed to the listener.
        if (keyCode == KeyEvent.KEYCODE_BACK && listener != null) {
            listener.onBackClicked();
            return true;
        }
        return false;
    }

    /** Shows the photo fitted to the view and the box the user drags; starts with a box in the middle. */
    static class FaceMarkView extends View {
        private Bitmap bitmap;
        /**
         * The face box in bitmap pixels; drawing maps it to the screen through scale and shown.
         */
        private final RectF box = new RectF();
        /**
         * Where the fitted photo sits in view pixels, rebuilt by layoutImage.
         */
        private final RectF shown = new RectF();
        private float scale = 1f;
        private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Where the current drag began, in bitmap pixels.
         */
        private float startX, startY;

        FaceMarkView(Context context) {
            super(context);
            boxPaint.setStyle(Paint.Style.STROKE);
            boxPaint.setStrokeWidth(4);
            boxPaint.setColor(Color.GREEN);
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            if (bitmap != null) {
                float w = bitmap.getWidth(), h = bitmap.getHeight();
                // The starting box is the middle third of the width and the second quarter of the
                // height, so a 900x1200 photo gets (300, 300, 600, 600).
                box.set(w / 3, h / 4, w * 2 / 3, h / 2);
            }
            invalidate();
        }

        /** The box in photo pixels, or null when there is no photo. */
        RectF getFaceRect() {
            // A copy, so later drags do not change a rect that was already handed out.
            return bitmap == null ? null : new RectF(box);
        }

        private void layoutImage() {
            // Before the first layout the width or height is 0, so scale and shown keep their last
            // values (scale 1 at first).
            if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
            // Fits the photo inside the view, keeping its aspect ratio, and centres it: a 900x1200
            // photo in a 1080x1920 view gives scale min(1.2, 1.6) = 1.2, size 1080x1440 and shown
            // (0, 240, 1080, 1680).
            scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
            shown.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        }

        private float toImageX(float x) {
            // The inverse of the drawing map, clamped to 0..width so touches on the bars beside
            // the photo land on its edge; bitmap must be non-null.
            return Math.max(0, Math.min(bitmap.getWidth(), (x - shown.left) / scale));
        }

        private float toImageY(float y) {
            return Math.max(0, Math.min(bitmap.getHeight(), (y - shown.top) / scale));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null) return;
            // Recomputed here because the view size can change between draws.
            layoutImage();
            canvas.drawBitmap(bitmap, null, shown, null);
            canvas.drawRect(shown.left + box.left * scale, shown.top + box.top * scale,
                    shown.left + box.right * scale, shown.top + box.bottom * scale, boxPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false when there is no photo lets the touch go to the views below.
            if (bitmap == null) return false;
            // Touches can arrive before any draw, so the fit is computed here as well.
            layoutImage();
            float x = toImageX(event.getX()), y = toImageY(event.getY());
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startX = x;
                    startY = y;
                    // Claiming ACTION_DOWN is what makes the view receive the later moves.
                    return true;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    // Only a drag wider and taller than one bitmap pixel replaces the box, so a
                    // tap keeps the old box; min and max order the corners whichever way the
                    // finger moved.
                    if (Math.abs(x - startX) > 1 && Math.abs(y - startY) > 1) {
                        box.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
                        invalidate();
                    }
                    return true;
                default:
                    return true;
            }
        }
    }
}
