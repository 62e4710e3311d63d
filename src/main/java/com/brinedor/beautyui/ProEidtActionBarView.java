/*
 * Builds a horizontal bar of four equal-width buttons in code, with no layout file, and forwards
 * each click to one OnAcceptListener. Undo and redo start disabled and change only when the owner
 * calls updateBackState. The owner should call that after every history change, since the bar
 * keeps no history of its own.
 */
package com.brinedor.beautyui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facetune.face.tune.R;

/**
 * The editor's top bar: cancel, undo, redo and accept. Undo and redo are enabled by
 * updateBackState, as the picture history allows.
 */
public class ProEidtActionBarView extends LinearLayout {

    public interface OnAcceptListener {
        void onCancel();

        void onAccept();

        void onUndo();

        void onRedo();
    }

    private final Button cancelButton;
    private final Button undoButton;
    private final Button redoButton;
    private final Button acceptButton;
    private OnAcceptListener listener;

    public ProEidtActionBarView(Context context) {
        this(context, null);
    }

    public ProEidtActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The four buttons are added left to right in this order and take these ids, so code that
        // looks them up by id finds them.
        cancelButton = addButton(R.id.actionbar_cancel, R.string.editor_cancel);
        undoButton = addButton(R.id.actionbar_undo, R.string.editor_undo);
        redoButton = addButton(R.id.actionbar_redo, R.string.editor_redo);
        acceptButton = addButton(R.id.actionbar_accept, R.string.editor_accept);
        // Runs after all four fields are assigned, because it uses the undo and redo buttons; both
        // start disabled until history exists.
        updateBackState(false, false);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setOnAcceptListener, or after it is given null, are ignored rather
                // than failing.
                if (listener != null) listener.onCancel();
            }
        });
        undoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onUndo();
            }
        });
        redoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onRedo();
            }
        });
        acceptButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAccept();
            }
        });
    }

    private Button addButton(int id, int text) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        // Width 0 with weight 1 splits the bar's width evenly, so each of the four buttons gets a
        // quarter whatever its label length.
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    public void setOnAcceptListener(OnAcceptListener listener) {
        this.listener = listener;
    }

    /** Enables the redo and undo buttons (in that order) as the history allows. */
    public void updateBackState(boolean canRedo, boolean canUndo) {
        redoButton.setEnabled(canRedo);
        undoButton.setEnabled(canUndo);
    }
}
