/*
 * Feeds a list of TPhotoComposeInfo into MaglibItemView cells for an ObservableAdapter consumer.
 * getCount reports the list size, or 0 when the list is null. getView builds a new cell or reuses
 * one, binds the item to it, and asks the MagImageWorker to load that item's image into the cell's
 * RecyclingImageView. The ViewHolder kept in the view tag carries that image view from one reuse
 * to the next.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.comlib.ui.RecyclingImageView;
import com.obrora.activity.library.view.MaglibItemView;
import com.wantu.ResourceOnlineLibrary.compose.TPhotoComposeInfo;

import java.util.ArrayList;

public class MagItemAdapter extends ObservableAdapter {
	
	private MagImageWorker imageWorker;
	private ArrayList<TPhotoComposeInfo> infos = null;
	private final Context context;
	private MaglibItemView.ItemClickListener listener;
	
	/**
	 * Kept as the view tag, so a reused cell skips the getImageView lookup.
	 */
	static class ViewHolder {
		private RecyclingImageView imageView;
	}
	
	public MagItemAdapter(Context context, ArrayList<TPhotoComposeInfo> infos, MagImageWorker imgWorker, MaglibItemView.ItemClickListener listener) {
		this.context = context;
		this.imageWorker = imgWorker;
		this.infos = infos;
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return infos != null ? infos.size() : 0;
	}

	@Override
	public View getView(View convertView, final ViewGroup parent, final int position) {
		final ViewHolder holder;
		
		TPhotoComposeInfo data = null;
		// With a null list, data stays null and is still passed to SetDataInfo and loadImage.
		if (infos != null)
			data = infos.get(position);
		
		// The listener, holder, tag and background are set only when a cell is created; a reused
		// cell keeps them from its first build.
		if (convertView == null) {
			convertView = new MaglibItemView(context);
			((MaglibItemView) convertView).setItemClickLisener(listener);
			holder = new ViewHolder();
			holder.imageView = ((MaglibItemView) convertView).getImageView();
			convertView.setTag(holder);
			convertView.setBackgroundColor(Color.rgb(28, 28, 28));
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		((MaglibItemView) convertView).SetDataInfo(data);
		if (imageWorker != null)
			imageWorker.loadImage(data, holder.imageView);
		return convertView;
	}
}
