/*
 * Records one row's vertical extent, scroll offset, size of section, view and its neighbours in a
 * doubly linked chain of rows.
 */
package unnamed;

import android.view.View;

public class ScrollRow{
	public ScrollRow previous;
	public ScrollRow next;
	public int rowIndex;
	public int scrollOffset;
	public int top;
	public int bottom;
	public View view;
	public int sectionHeight;
	
	/**
	 * An inclusive overlap test: rowTop must be at most bottom+deltaY, and
	 * rowTop+childHeight+deltaY must be at least top, so rows whose edges only touch still count.
	 */
	public boolean intersects(int rowTop, int childHeight, int deltaY) {
		return rowTop <= bottom+deltaY && rowTop+childHeight+deltaY >= top;
	}
	
	// top is left unchanged
	public final void reset() {
		scrollOffset = bottom = 0;
		rowIndex = 0;
		previous = next = null;
		view = null;
		sectionHeight = 0;
	}
	
	@Override
	public String toString() {
		return "top:"+top+"&bottom:"+bottom;
	}
}
