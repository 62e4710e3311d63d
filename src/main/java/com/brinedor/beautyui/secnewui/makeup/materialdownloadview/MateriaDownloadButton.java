/*
 * Frame layout that fills itself from the view_makeup_downloadbutton layout when it is built from
 * XML.
 */
package com.brinedor.beautyui.secnewui.makeup.materialdownloadview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.facetune.face.tune.R;

public class MateriaDownloadButton extends FrameLayout {

	public MateriaDownloadButton(Context context,AttributeSet attrs ) {
		super(context, attrs);

		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing true attaches the inflated views directly as children of this frame.
		inflater.inflate(R.layout.view_makeup_downloadbutton, this, true);
		
	}

}
