/*
 * An ActionMode callback that also receives each item check change with its position, id and new
 * checked state.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ActionMode;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public interface MultiChoiceCallback extends ActionMode.Callback {
    public void onItemCheckedStateChanged(ActionMode mode,
                                          int position, long id, boolean checked);
}
