/*
 * Builds an alert dialog from the title, message, button labels and listener given through the
 * setters beforehand. onCreateDialog reads these fields only when the dialog is made, so they must
 * be set before the fragment is shown; later setter calls do not change a dialog already built. OK
 * always gets a button, while Cancel gets one only after setCancelVisible(true).
 */
package com.brinedor.global;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/** A message with a title, an OK button and, when asked for, a Cancel button. */
public class SimpleDialogFragment extends DialogFragment {

    public interface DialogListener {
        void onOkClick();

        void onCancelClick();
    }

    private String titleText;
    private String messageText;
    /**
     * These labels are used when setOkText or setCancelText is never called.
     */
    private String okText = "OK";
    private String cancelText = "Cancel";
    /**
     * False by default, so a plain fragment shows only the OK button.
     */
    private boolean cancelVisible;
    private DialogListener listener;

    public void setTitleText(String text) {
        titleText = text;
    }

    public void setMessageText(String text) {
        messageText = text;
    }

    public void setOkText(String text) {
        okText = text;
    }

    public void setCancelText(String text) {
        cancelText = text;
    }

    public void setCancelVisible(boolean visible) {
        cancelVisible = visible;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(titleText)
                .setMessage(messageText)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener the button still closes the dialog, since AlertDialog
                        // buttons dismiss it; only the callback is skipped.
                        if (listener != null) {
                            listener.onOkClick();
                        }
                    }
                });
        // The negative button is added only on request; otherwise cancelText and the cancel
        // callback are never used.
        if (cancelVisible) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onCancelClick();
                    }
                }
            });
        }
        // The dialog is created once per onCreateDialog call, with the field values as they stand
        // at that moment.
        return builder.create();
    }
}
