/*
 * Builds a two-button confirm dialog. ConfirmDialogBuilder collects colours, button texts,
 * listeners and a message resource, then create() inflates the dlg_confirm layout into a new
 * ConfirmDialog and applies them. Anything left unset keeps what the layout already shows. Each
 * button runs its listener or, lacking one, just dismisses the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.facetune.face.tune.R;

/** A message with a cancel and a confirm button; build it through ConfirmDialogBuilder. */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context) {
        // The dialog takes its window look from the ConfirmDialog style rather than the default
        // dialog theme.
        super(context, R.style.ConfirmDialog);
    }

    public static class ConfirmDialogBuilder {
        private final Context context;
        /**
         * Colours are ARGB ints; the defaults are opaque greys, with the cancel button lighter
         * than the rest.
         */
        private int titleColor = 0xFF333333;
        private int messageColor = 0xFF333333;
        private int negativeButtonColor = 0xFF888888;
        private int positiveButtonColor = 0xFF333333;
        private String negativeText;
        private String positiveText;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener positiveListener;
        /**
         * Zero means no message was set, and create() then leaves the layout's message text in
         * place.
         */
        private int messageId;

        public ConfirmDialogBuilder(Context context) {
            this.context = context;
        }

        public ConfirmDialogBuilder setTitleColor(int color) {
            titleColor = color;
            return this;
        }

        public ConfirmDialogBuilder setMessageColor(int color) {
            messageColor = color;
            return this;
        }

        /** Colours both buttons. */
        public ConfirmDialogBuilder setButtonColor(int color) {
            // Later setters win: setButtonColor followed by setNegativeButtonColor leaves only the
            // cancel button with the second colour.
            negativeButtonColor = color;
            positiveButtonColor = color;
            return this;
        }

        public ConfirmDialogBuilder setNegativeButtonColor(int color) {
            negativeButtonColor = color;
            return this;
        }

        public ConfirmDialogBuilder setPositiveButtonColor(int color) {
            positiveButtonColor = color;
            return this;
        }

        /** An empty text keeps the button's own word (cancel). */
        public ConfirmDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /** An empty text keeps the button's own word (OK). */
        public ConfirmDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public ConfirmDialogBuilder setMessage(int resId) {
            messageId = resId;
            return this;
        }

        /**
         * Each call builds a fresh dialog from the current settings, so one builder can make
         * several. The title's text comes from the layout; the builder only colours it.
         */
        public ConfirmDialog create() {
            final ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setContentView(R.layout.dlg_confirm);
            TextView title = (TextView) dialog.findViewById(R.id.confirm_title);
            title.setTextColor(titleColor);
            TextView message = (TextView) dialog.findViewById(R.id.confirm_message);
            message.setTextColor(messageColor);
            if (messageId != 0) {
                message.setText(messageId);
            }
            // The button constants go with the views so a single listener shared by both buttons
            // can tell which one was pressed.
            bindButton(dialog, (TextView) dialog.findViewById(R.id.confirm_negative), negativeText, negativeButtonColor,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            bindButton(dialog, (TextView) dialog.findViewById(R.id.confirm_positive), positiveText, positiveButtonColor,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            return dialog;
        }

        private void bindButton(final ConfirmDialog dialog, TextView button, String text, int color,
                                final DialogInterface.OnClickListener listener, final int which) {
            if (text != null && text.length() > 0) {
                button.setText(text);
            }
            button.setTextColor(color);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener set, the dialog is not dismissed here; the listener must
                    // close it itself if it should go away.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
