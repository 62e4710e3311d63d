/*
 * Callbacks for showing and hiding, either as a whole or at a given position.
 */
package unnamed;

public interface VisibilityListener {
	public void onShow();
	public void onShowAt(int position);
	public void onHide();
	public void onHideAt(int position);
}
