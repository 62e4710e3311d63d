/*
 * Keeps the MAG_MASK_INFO resources that have a non-empty icon and serves filtered, sorted lists
 * of them. reload must run first, because it refills the shared infos list that every query reads.
 * Queries filter by the exact width and height of a size type, by image count or by use count.
 * Each list query ends with a stable sort that moves items whose isShouldFirst is true to the
 * front.
 */
package unnamed;

import com.wantu.ResourceOnlineLibrary.EOnlineResType;
import com.wantu.ResourceOnlineLibrary.compose.ObroRaType;
import com.wantu.ResourceOnlineLibrary.compose.TPhotoComposeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MagMaskRepository {

	/**
	 * Receives the repository's own infos list, not a copy, so a later reload clears and refills
	 * what the listener holds.
	 */
	public interface OnLoadListener {
		void onLoaded(ArrayList<TPhotoComposeInfo> infos);
	}

	private OnLoadListener listener;
	/**
	 * Empty until reload runs, so every query returns an empty list before then.
	 */
	private ArrayList<TPhotoComposeInfo> infos = new ArrayList(0);

	private OnlineResourceItem library;

	public void setOnLoadListener(OnLoadListener listener) {
		this.listener = listener;
	}

	public void reload() {
		EOnlineResType type = EOnlineResType.MAG_MASK_INFO;
		infos.clear();
		library = ResourceManager.getLibrary(type);

		List all = library.AllInfos();

		if (all != null) {
			for (int i = 0; i < all.size(); i++) {
				TPhotoComposeInfo info = (TPhotoComposeInfo) all.get(i);

				// Entries with a null or empty icon are dropped.
				if (info.icon != null && info.icon.length() > 0) {
					infos.add(info);
				}
			}
		}
        // The listener is called even when nothing matched, and then gets the empty list.
        if(listener!=null){
            listener.onLoaded(infos);
        }
	}

	/**
	 * Matches width 320 exactly, with a height set by the type: RECT 480, SQ 320, LANDSCAPE 214,
	 * LINK 960. Any other type gives an empty list.
	 */
	public List<TPhotoComposeInfo> getBySizeType(ObroRaType type) {
		ArrayList<TPhotoComposeInfo> result = new ArrayList(0);

        if (type == ObroRaType.RECT_LIB_SIZE_TYPE) {
			for (int i = 0; i < this.infos.size(); i++) {
				TPhotoComposeInfo info = this.infos.get(i);

				if ((info.width == 320.0f) && (info.height == 480.0f)) {
					result.add(info);
				}

			}

        } else if (type == ObroRaType.SQ_LIB_SIZE_TYPE) {
			for (int i = 0; i < this.infos.size(); i++) {
				TPhotoComposeInfo info = this.infos.get(i);

				if ((info.width == 320.0f) && (info.height == 320.0f)) {
					result.add(info);
				}

			}

        } else if (type == ObroRaType.LANDSCAPE_LIB_SIZE_TYPE) {
			for (int i = 0; i < this.infos.size(); i++) {
				TPhotoComposeInfo info = this.infos.get(i);

				if ((info.width == 320.0f) && (info.height == 214.0f)) {
					result.add(info);
				}

			}

        } else if (type == ObroRaType.LINK_LIB_SIZE_TYPE) {
			for (int i = 0; i < this.infos.size(); i++) {
				TPhotoComposeInfo info = this.infos.get(i);

				if ((info.width == 320.0f) && (info.height == 960.0f)) {
					result.add(info);
				}

			}

        }
        // Collections.sort is stable, so isShouldFirst items come first and each group keeps the
        // order it had in infos.
        Collections.sort(result, new Comparator<Object>() {
            public int compare(Object obj1, Object obj2) {
                int i = 0;
                if ((obj1 instanceof TPhotoComposeInfo)
                        && (obj2 instanceof TPhotoComposeInfo)) {
                    TPhotoComposeInfo info1 = (TPhotoComposeInfo) obj1;
                    TPhotoComposeInfo info2 = (TPhotoComposeInfo) obj2;
                    if ((info1.isShouldFirst()) && (!info2.isShouldFirst()))
                        i = -1;
                    else if ((!info1.isShouldFirst()) && (info2.isShouldFirst()))
                        i = 1;
                }
                return i;
            }
        });
        return result;
	}
	
	/**
	 * A count of -1 returns everything of that size and 0 returns the most used of that size. Any
	 * other count keeps only the items whose imageCount equals it; for example, count 3 with SQ
	 * keeps the 320x320 items that have imageCount 3.
	 */
	public List<TPhotoComposeInfo> getBySizeAndCount(ObroRaType type, int count){
		List<TPhotoComposeInfo> result;
		if(count == -1){
			result = this.getBySizeType(type);
        }else if(count == 0){
			result = this.getMostUsedBySize(type);
		}else{
			result = this.getBySizeType(type);

			Iterator<TPhotoComposeInfo> iter = result.iterator();
			while(iter.hasNext()){
				TPhotoComposeInfo info = iter.next();
				if(info.imageCount != count){
					iter.remove();
				}
			}

            Collections.sort(result, new Comparator<Object>() {
                public int compare(Object obj1, Object obj2) {
                    int i = 0;
                    if ((obj1 instanceof TPhotoComposeInfo)
                            && (obj2 instanceof TPhotoComposeInfo)) {
                        TPhotoComposeInfo info1 = (TPhotoComposeInfo) obj1;
                        TPhotoComposeInfo info2 = (TPhotoComposeInfo) obj2;
                        if ((info1.isShouldFirst()) && (!info2.isShouldFirst()))
                            i = -1;
                        else if ((!info1.isShouldFirst()) && (info2.isShouldFirst()))
                            i = 1;
                    }
                    return i;
                }
            });
		}
		return result;
	}
	
	/**
	 * Keeps the items used at least once and sorts them by useCount, highest first, then moves
	 * isShouldFirst items to the front. Because the second sort is stable, useCount order holds
	 * within each group. Example: useCounts 2, 5 and 1, where only the item with 1 is marked
	 * first, come out as 1, 5, 2.
	 */
	public List<TPhotoComposeInfo> getMostUsed(){
		ArrayList<TPhotoComposeInfo> result = new ArrayList(0);

		for (int i = 0; i < this.infos.size(); i++) {
			TPhotoComposeInfo info = this.infos.get(i);

			if (info.useCount > 0) {
				result.add(info);
			}

		}
		Collections.sort(result, new Comparator<Object>() {
                public int compare(Object obj1, Object obj2) {
			        int i = 0;
			        if ((obj1 instanceof TPhotoComposeInfo)
                            && (obj2 instanceof TPhotoComposeInfo)) {
				        TPhotoComposeInfo info1 = (TPhotoComposeInfo) obj1;
				        TPhotoComposeInfo info2 = (TPhotoComposeInfo) obj2;
				        // A higher useCount sorts earlier, and equal counts compare as 0.
				        if (info1.useCount > info2.useCount)
					        i = -1;
				        else if (info1.useCount != info2.useCount)
					        i = 1;
			        }
			        return i;
		        }
            }
        );

        Collections.sort(result, new Comparator<Object>() {
            public int compare(Object obj1, Object obj2) {
                int i = 0;
                if ((obj1 instanceof TPhotoComposeInfo)
                        && (obj2 instanceof TPhotoComposeInfo)) {
                    TPhotoComposeInfo info1 = (TPhotoComposeInfo) obj1;
                    TPhotoComposeInfo info2 = (TPhotoComposeInfo) obj2;
                    if ((info1.isShouldFirst()) && (!info2.isShouldFirst()))
                        i = -1;
                    else if ((!info1.isShouldFirst()) && (info2.isShouldFirst()))
                        i = 1;
                }
                return i;
            }
        });
        return result;

	}
	
	/**
	 * Filters getMostUsed by getSizeType, which has no LINK case, so asking for LINK_LIB_SIZE_TYPE
	 * here returns an empty list.
	 */
	public List<TPhotoComposeInfo> getMostUsedBySize(ObroRaType type){
		List<TPhotoComposeInfo> mostUsed = getMostUsed();
		if(mostUsed != null){
			Iterator<TPhotoComposeInfo> iter = mostUsed.iterator();
			while(iter.hasNext()){
				TPhotoComposeInfo info = iter.next();
				if(getSizeType(info) != type){
					iter.remove();
				}
			}
		}
		return mostUsed;
	}
	/**
	 * Defaults to RECT_LIB_SIZE_TYPE, so any width and height outside the three listed pairs,
	 * including 320x960, is classed as RECT.
	 */
	public ObroRaType getSizeType(TPhotoComposeInfo info){
		ObroRaType result = ObroRaType.RECT_LIB_SIZE_TYPE;

		if ((info.width == 320.0f) && (info.height == 480.0f))
			result = ObroRaType.RECT_LIB_SIZE_TYPE;
        else if ((info.width == 320.0f) && (info.height == 320.0f))
			result = ObroRaType.SQ_LIB_SIZE_TYPE;
        else if ((info.width == 320.0f) && (info.height == 214.0f))
			result = ObroRaType.LANDSCAPE_LIB_SIZE_TYPE;

		return result;
	}
}
