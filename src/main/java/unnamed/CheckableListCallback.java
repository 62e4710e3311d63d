/*
 * Forwards each ActionMode event to a wrapped MultiChoiceCallback and keeps an AbsHListView in
 * step with the mode. Long clicks are off while the mode is active, choices are cleared when it
 * ends, and the mode finishes once no item is checked. setCallback must be called before the mode
 * starts, since every method calls the wrapped callback directly.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.brinedor.beautyui.secnewui.filter.library.widget.AbsHListView;

public class CheckableListCallback implements MultiChoiceCallback {

    private MultiChoiceCallback callback;
    private AbsHListView listView;

    public CheckableListCallback(AbsHListView listView) {
        this.listView = listView;
    }

    public void setCallback(MultiChoiceCallback callback) {
        this.callback = callback;
    }

    public boolean hasCallback() {
        return (callback != null);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Long click is disabled only if the wrapped callback agreed to create the mode.
        if(callback.onCreateActionMode(mode, menu)) {
            listView.setLongClickable(false);
            return true;
        }
        else {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return callback.onPrepareActionMode(mode, menu);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return callback.onActionItemClicked(mode, item);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The wrapped callback sees the mode end before the list drops the mode, clears its
        // checks, lays out again and allows long clicks again.
        callback.onDestroyActionMode(mode);
        listView.mChoiceActionMode = null;
        listView.clearChoices();
        listView.mDataChanged = true;
        listView.rememberSyncState();
        listView.requestLayout();
        listView.setLongClickable(true);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        callback.onItemCheckedStateChanged(mode, position, id, checked);

        // Unchecking the last item finishes the mode.
        if (listView.getCheckedItemCount() == 0) {
            mode.finish();
        }
    }
}
