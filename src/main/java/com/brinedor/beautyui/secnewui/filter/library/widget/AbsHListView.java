/*
 * Shows the adapter's views in one horizontal row inside the scroll view and rebuilds that row
 * lazily: setAdapter and update only set mDataChanged and request a layout, and the next onMeasure
 * runs layoutChildren. The rebuild offers each existing child back to the adapter for reuse, drops
 * surplus children and then restores a remembered scroll position. Check states are kept by
 * position in a SparseBooleanArray, apart from the views, and are applied again as activation on
 * every rebuild. Checking works only once a multi-choice listener is set, and the first check
 * starts the action mode.
 */
package com.brinedor.beautyui.secnewui.filter.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.Observable;
import java.util.Observer;

import unnamed.CheckableListCallback;
import unnamed.MultiChoiceCallback;
import unnamed.ObservableAdapter;
import unnamed.ViewHelper;

/**
 * A horizontal list of the views an {@link ObservableAdapter} makes, rebuilt when the adapter
 * notifies. Items can be checked in a multiple-choice action mode: checking the first item starts
 * the mode, the {@link MultiChoiceCallback} hears every change, and ending the mode clears the
 * choices.
 */
public class AbsHListView extends HorizontalScrollView implements Observer {

    /** The running multiple-choice action mode, or null. */
    public ActionMode mChoiceActionMode;
    /** The adapter's data changed: the items are rebuilt on the next layout. */
    public boolean mDataChanged;

    /**
     * The scroll view's only child; a child's index in it is the adapter position.
     */
    private final LinearLayout row;
    private final ViewHelper.ViewHelperBase viewHelper;
    private final SparseBooleanArray checkedStates = new SparseBooleanArray();
    private ObservableAdapter adapter;
    private CheckableListCallback multiChoiceCallback;
    /**
     * -1 means no scroll position is waiting to be restored.
     */
    private int syncScrollX = -1;

    public AbsHListView(Context context) {
        this(context, null);
    }

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        viewHelper = ViewHelper.create(this);
    }

    public void setAdapter(ObservableAdapter adapter) {
        // Detaching from the old adapter stops its notifications from rebuilding this list.
        if (this.adapter != null) {
            this.adapter.deleteObserver(this);
        }
        this.adapter = adapter;
        adapter.addObserver(this);
        // New data, so checks kept by position no longer apply; the scroll goes back to the start
        // and nothing is remembered for restoring.
        clearChoices();
        scrollTo(0, 0);
        mDataChanged = true;
        requestLayout();
    }

    public ObservableAdapter getAdapter() {
        return adapter;
    }

    public void setMultiChoiceModeListener(MultiChoiceCallback listener) {
        if (multiChoiceCallback == null) {
            multiChoiceCallback = new CheckableListCallback(this);
        }
        multiChoiceCallback.setCallback(listener);
    }

    /** The adapter notified a change. */
    public void update(Observable observable, Object data) {
        // Keeps the current offset so the rebuilt row doesn't jump back to the start.
        rememberSyncState();
        mDataChanged = true;
        requestLayout();
    }

    public void setItemChecked(int position, boolean value) {
        // With no callback, or one holding no listener, checks are ignored.
        if (multiChoiceCallback == null || !multiChoiceCallback.hasCallback()) {
            return;
        }
        if (value && mChoiceActionMode == null) {
            // If the mode can't be started, the check is dropped.
            mChoiceActionMode = startActionMode(multiChoiceCallback);
            if (mChoiceActionMode == null) {
                return;
            }
        }
        // An unknown position reads as false, so unchecking it changes nothing and no callback
        // fires.
        if (checkedStates.get(position) == value) {
            return;
        }
        checkedStates.put(position, value);
        View child = row.getChildAt(position);
        // Before the first rebuild there may be no child; the state stays in checkedStates and
        // layoutChildren applies it.
        if (child != null) {
            child.setActivated(value);
        }
        if (mChoiceActionMode != null) {
            multiChoiceCallback.onItemCheckedStateChanged(mChoiceActionMode, position, position, value);
        }
    }

    public boolean isItemChecked(int position) {
        return checkedStates.get(position);
    }

    public int getCheckedItemCount() {
        // Entries set to false stay in the array, so only true values are counted.
        int count = 0;
        for (int i = 0; i < checkedStates.size(); i++) {
            if (checkedStates.valueAt(i)) {
                count++;
            }
        }
        return count;
    }

    public void clearChoices() {
        checkedStates.clear();
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setActivated(false);
        }
    }

    /** Keeps the scroll position to come back to after the items are rebuilt. */
    public void rememberSyncState() {
        syncScrollX = getScrollX();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rebuilding before measuring lets the scroll view measure the row's new width.
        if (mDataChanged) {
            layoutChildren();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void layoutChildren() {
        // Cleared first so each change rebuilds once.
        mDataChanged = false;
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = row.getChildAt(i);
            // The adapter may hand back old to reuse it; a different view replaces old at the same
            // index. If the count drops from 5 to 3, positions 0 to 2 are bound and the loop below
            // removes children 4, then 3.
            View view = adapter.getView(old, row, i);
            view.setActivated(checkedStates.get(i));
            if (view != old) {
                if (old != null) {
                    row.removeViewAt(i);
                }
                row.addView(view, i);
            }
        }
        while (row.getChildCount() > count) {
            row.removeViewAt(row.getChildCount() - 1);
        }
        if (syncScrollX >= 0) {
            final int x = syncScrollX;
            syncScrollX = -1;
            // The offset is set from a posted runnable, not here during measuring, when the row
            // doesn't yet have its new width.
            viewHelper.postRunnable(new Runnable() {
                public void run() {
                    viewHelper.setScrollX(x);
                }
            });
        }
    }
}
