package com.brinedor.beautyui.newui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facetune.face.tune.R;

import unnamed.Point2;
import unnamed.ScrollRow;

/**
 * A list whose rows are dragged by their drag handle to a new place. It drives FilterAdapter's
 * drag API: the order is snapshot when a drag starts, the row under the finger takes the dragged
 * item as it moves, and a drag that ends outside the list puts the snapshot back.
 */
public class DragListView extends ListView {

    private FilterAdapter dragAdapter;

    /** The floating copy of the dragged row: its current place, index and picture. */
    private final ScrollRow dragRow = new ScrollRow();
    private Bitmap dragBitmap;
    /** Where the finger grabbed the row, relative to the row's top left. */
    private final Point2 grabOffset = new Point2(0, 0);
    private boolean dragging;
    private int lastDirection = 0;
    private final Paint dragPaint = new Paint();

    public DragListView(Context context) {
        super(context);
        dragPaint.setAlpha(200);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragPaint.setAlpha(200);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        dragAdapter = adapter instanceof FilterAdapter ? (FilterAdapter) adapter : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && dragAdapter != null && startDrag((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                moveDrag((int) ev.getX(), y);
                break;
            case MotionEvent.ACTION_UP:
                // A drop outside the list undoes the drag.
                endDrag(y >= 0 && y <= getHeight());
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(false);
                break;
        }
        return true;
    }

    /** Starts a drag when the touch is on a row's drag handle. */
    private boolean startDrag(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row.findViewById(R.id.drag_image);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect handleRect = new Rect();
        handle.getHitRect(handleRect);
        // The handle may sit inside nested layouts: map its rectangle to the row.
        for (View parent = (View) handle.getParent(); parent != row && parent != null; parent = (View) parent.getParent()) {
            handleRect.offset(parent.getLeft(), parent.getTop());
        }
        if (!handleRect.contains(x - row.getLeft(), y - row.getTop())) {
            return false;
        }

        dragBitmap = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(dragBitmap));
        grabOffset.x = x - row.getLeft();
        grabOffset.y = y - row.getTop();
        dragRow.rowIndex = position;
        dragRow.view = row;
        dragRow.top = row.getTop();
        dragRow.bottom = row.getBottom();
        dragging = true;
        lastDirection = 0;

        dragAdapter.copyList();
        dragAdapter.setHeight(row.getHeight());
        dragAdapter.setCurrentDragPosition(position);
        dragAdapter.setInvisiblePosition(position);
        dragAdapter.showDropItem(false);
        dragAdapter.notifyDataSetChanged();
        invalidate();
        return true;
    }

    /** Moves the floating row with the finger; the row under its middle takes the dragged item. */
    private void moveDrag(int x, int y) {
        int height = dragRow.bottom - dragRow.top;
        dragRow.top = Math.max(0, Math.min(getHeight() - height, y - grabOffset.y));
        dragRow.bottom = dragRow.top + height;

        int target = pointToPosition(getWidth() / 2, dragRow.top + height / 2);
        if (target != INVALID_POSITION && target != dragRow.rowIndex) {
            int direction = target > dragRow.rowIndex ? 1 : -1;
            dragAdapter.setIsSameDragDirection(lastDirection == 0 || direction == lastDirection);
            lastDirection = direction;
            dragAdapter.exchange(dragRow.rowIndex, target);
            dragRow.rowIndex = target;
            dragAdapter.setCurrentDragPosition(target);
            dragAdapter.setInvisiblePosition(target);
            dragAdapter.notifyDataSetChanged();
        }

        // Near an edge the list scrolls so rows out of sight can be reached.
        if (y < height) {
            smoothScrollBy(-height / 2, 50);
        } else if (y > getHeight() - height) {
            smoothScrollBy(height / 2, 50);
        }
        invalidate();
    }

    private void endDrag(boolean dropped) {
        if (!dropped) {
            dragAdapter.pastList();
        }
        dragging = false;
        dragBitmap = null;
        dragRow.reset();
        dragAdapter.setCurrentDragPosition(-1);
        dragAdapter.setInvisiblePosition(-1);
        dragAdapter.showDropItem(true);
        dragAdapter.notifyDataSetChanged();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragging && dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, 0, dragRow.top, dragPaint);
        }
    }
}
