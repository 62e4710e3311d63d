/*
 * A dialog with a spinner and an optional message. createProgressHud builds it from a layout,
 * styles its window, shows it and returns it, so callers only need to dismiss it. Whenever window
 * focus changes, the spinner's background is started if it is a frame animation.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facetune.face.tune.R;

public class ProgressHud extends Dialog {
    public ProgressHud(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        View imageView = findViewById(R.id.spinnerImageView);
        // Only an ImageView with that id is looked at; without one the call does nothing.
        if (imageView instanceof ImageView) {
            Drawable spinner = imageView.getBackground();
            if (spinner != null) {
                if (spinner instanceof AnimationDrawable) {
                    ((AnimationDrawable) spinner).start();
                }
            }
        }
    }

    public static ProgressHud createProgressHud(Context context, CharSequence message, boolean indeterminate,
                                                boolean cancelable,
                                                DialogInterface.OnCancelListener cancelListener,
                                                boolean shouldShowMsg) {
        ProgressHud dialog = new ProgressHud(context, R.style.ProgressHUD);
        dialog.setTitle("");
        dialog.setContentView(R.layout.dailog_progress_hud);

        LinearLayout container = (LinearLayout) dialog.findViewById(R.id.progresscontainer);
        TextView msg = (TextView) dialog.findViewById(R.id.message);
        if (message != null && message.length() == 0) {
        }
        // set the message
        if (shouldShowMsg && !(message == null || message.length() == 0)) {
            msg.setText(message);
            msg.setVisibility(View.VISIBLE);
            container.setBackgroundResource(R.drawable.progress_hud_bg);
        } else {
            msg.setVisibility(View.GONE);
            container.setBackgroundColor(Color.TRANSPARENT);

        }

        dialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Back may cancel, depending on the argument, but a touch outside never does; a cancel
        // then calls cancelListener.
        dialog.setCancelable(cancelable);

        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnCancelListener(cancelListener);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);

        // Shown before returning, so the caller gets a visible dialog.
        dialog.show();

        return dialog;
    }

}
