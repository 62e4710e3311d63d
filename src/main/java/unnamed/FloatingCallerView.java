/*
 * Builds a padded, centred white-on-green hint that starts hidden; show() makes it visible, and a
 * tap removes it from the overlay window through OverlayWindowManager.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.facetune.face.tune.R;

/** A hint laid over the overlay settings screen: it tells the user which switch to turn on. */
public class FloatingCallerView extends TextView {

    public FloatingCallerView(Context context) {
        super(context);
        setText(R.string.caller_overlay_hint);
        setTextColor(Color.WHITE);
        // ARGB: the alpha byte 0xcc keeps the green slightly see-through.
        setBackgroundColor(0xcc21b174);
        setGravity(Gravity.CENTER);
        int pad = DensityUtil.dip2px(context, 12);
        setPadding(pad, pad, pad, pad);
        // Starts GONE so it takes no space until show() is called.
        setVisibility(View.GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OverlayWindowManager.getInstance().removeView(FloatingCallerView.this);
            }
        });
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }
}
