/*
 * Builder fills the fields of a dialog it creates up front. onCreate runs on first show and reads
 * those fields to set the image, button texts and visibility. The positive button and the image
 * both forward to positiveListener with BUTTON_POSITIVE. The negative button and the close button
 * both forward to negativeListener with BUTTON_NEGATIVE. Without a listener, either side simply
 * dismisses. Listeners are read at click time, but texts, image and visibility are fixed once
 * onCreate has run.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.brinedor.alertad.FotoAlert;
import com.facetune.face.tune.R;

/**
 * An image popup: a picture, a positive button under it (the picture is a tap target for it too)
 * and an optional close button in the corner, which acts as the negative button. A button text id
 * of 0 keeps the default text; a negative button with text id 0 shows only as the close button.
 */
public class PopupDialog extends Dialog {
    private Bitmap image;
    private FotoAlert alert;
    private boolean showCloseButton;
    private int positiveTextId;
    private int negativeTextId;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    private PopupDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; the platform throws if the
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_popup);

        ImageView imageView = (ImageView) findViewById(R.id.popup_image);
        imageView.setImageBitmap(image);
        Button positiveButton = (Button) findViewById(R.id.popup_positive);
        Button negativeButton = (Button) findViewById(R.id.popup_negative);
        View closeButton = findViewById(R.id.popup_close);

        if (positiveTextId != 0) {
            positiveButton.setText(positiveTextId);
        }
        View.OnClickListener positiveClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is set, dismissing is its job, and the dialog stays open unless
                // it dismisses.
                if (positiveListener != null) {
                    positiveListener.onClick(PopupDialog.this, DialogInterface.BUTTON_POSITIVE);
                } else {
                    dismiss();
                }
            }
        };
        positiveButton.setOnClickListener(positiveClick);
        imageView.setOnClickListener(positiveClick);

        View.OnClickListener negativeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(PopupDialog.this, DialogInterface.BUTTON_NEGATIVE);
                } else {
                    dismiss();
                }
            }
        };
        // A text id of 0 hides the text button, leaving the close button as the only negative
        // control when showCloseButton is true.
        if (negativeTextId != 0) {
            negativeButton.setText(negativeTextId);
            negativeButton.setVisibility(View.VISIBLE);
        } else {
            negativeButton.setVisibility(View.GONE);
        }
        negativeButton.setOnClickListener(negativeClick);
        closeButton.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(negativeClick);
    }

    /** Not shown once the alert's activity is finishing. */
    @Override
    public void show() {
        // With no alert there is no check; with one, show does nothing while the alert reports it
        // cannot show.
        if (alert != null && !alert.canShow()) {
            return;
        }
        super.show();
    }

    public static class Builder {
        private final PopupDialog dialog;

        public Builder(Activity activity) {
            dialog = new PopupDialog(activity);
        }

        public Builder setImage(Bitmap image) {
            dialog.image = image;
            return this;
        }

        public Builder setAlert(FotoAlert alert) {
            dialog.alert = alert;
            return this;
        }

        public Builder setShowCloseButton(boolean show) {
            dialog.showCloseButton = show;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            dialog.positiveTextId = textId;
            dialog.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            dialog.negativeTextId = textId;
            dialog.negativeListener = listener;
            return this;
        }

        /**
         * Returns the same instance on every call, so one Builder yields one dialog.
         */
        public PopupDialog create() {
            return dialog;
        }
    }
}
