package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** Tells the user a permission or the camera is missing; confirming hands on to the listener. */
public class PermissionDialog {

    public interface Listener {
        void onConfirm();
    }

    /** Shows the message with one confirm button; it cannot be cancelled past. */
    public static AlertDialog show(Activity activity, int titleRes, int messageRes, final Listener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
