/*
 * Shows one tile in a filter list: an icon, a name label, a selection overlay with a progress
 * marker, and a "new" badge, all looked up in an inflated layout. Callers fill the tile through
 * the setters and mark selection with setIsSelected.
 */
package com.brinedor.beautyui.secnewui.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facetune.face.tune.R;

public class CameraFilterItemView extends FrameLayout {

	private ImageView mProgressView;
	private ImageView mResIcon;
	private TextView mResText;
	private FrameLayout mState;
	private FrameLayout mFilterView;

	private View mNewFlag;

	public CameraFilterItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater infalter = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infalter.inflate(R.layout.new_view_camera_filter_item, this, true);
		mState = (FrameLayout) findViewById(R.id.item_state);
		mResIcon = (ImageView) findViewById(R.id.item_icon);
		mResText = (TextView) findViewById(R.id.item_text);
		mFilterView = (FrameLayout) findViewById(R.id.ly_item_view);
		mProgressView = (ImageView) findViewById(R.id.item_progress);

		mNewFlag = findViewById(R.id.flag_newproedit);
	}

	/**
	 * text must be non-null. The value "aditem", in any letter case, leaves the label empty, so
	 * getFilterName then returns "" instead of the name passed in.
	 */
	public void setFilterName(String text) {
		// This resets the View's own selected state, not the overlay that setIsSelected controls.
		setSelected(false);

		if(text.equalsIgnoreCase("aditem")){
			mResText.setText("");
		}
		else {
			mResText.setText(text);
		}

	}

	/**
	 * A null bitmap leaves the previous icon in place, and the bitmap is set as the background,
	 * not as the image content.
	 */
	public void setFilterIcon(Bitmap icon){
		if(icon != null){
			mResIcon.setBackgroundDrawable(new BitmapDrawable(getResources(), icon));
		}

	}

	public void setIsNew(boolean isNew){
		if (mNewFlag != null) {
			if(isNew) {
				mNewFlag.setVisibility(View.VISIBLE);
			}
			else{
				mNewFlag.setVisibility(View.GONE);
			}
		}
	}

	public void setBgColor(final int color) {
		mState.setBackgroundColor(color);
	}

	public String getFilterName() {
		return mResText.getText().toString();
	}

	public void setFilterPath(String path) {
		// The path is kept only as the icon view's tag.
		mResIcon.setTag(path);
	}

	public void setIsSelected(boolean selected, boolean isShow) {

		if (selected) {
			mState.setVisibility(View.VISIBLE);
			// isShow only decides the progress marker. When the tile is unselected, the overlay is
			// hidden and the marker's visibility is left unchanged.
			if (!isShow) {
				mProgressView.setVisibility(View.INVISIBLE);
			} else {
				mProgressView.setVisibility(View.VISIBLE);
			}

		} else {
			mState.setVisibility(View.INVISIBLE);
		}
	}
}
