package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** A plain message dialog with one confirming button. */
public class AlertDialogHelper {

    public interface DialogCallback {
        void onConfirm();
    }

    public static AlertDialog show(Activity activity, int titleId, int messageId, final DialogCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
