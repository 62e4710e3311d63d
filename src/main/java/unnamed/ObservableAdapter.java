package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.Observable;

public abstract class ObservableAdapter extends Observable {
	/**
	 * Only reset sets this, always back to 0.
	 */
	private int position = 0;

	public ObservableAdapter() {
	}

	public abstract View getView(View convertView, final ViewGroup parent,
			final int position);

	public abstract int getCount();

	public int getPosition() {
		return this.position;
	}

	/**
	 * Always true; reset still calls setChanged, since a runtime's notifyObservers may check its
	 * own changed flag instead.
	 */
	public boolean hasChanged() {
		return true;
	}

	public void reset() {
		position = 0;
		setChanged();
		notifyObservers();
	}

}
