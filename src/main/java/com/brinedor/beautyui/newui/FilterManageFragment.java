/*
 * Lets the user reorder camera filters and switch each one on or off in a drag list, then stores
 * that choice. setupFilterList builds the list from the camera filter manager's recommended
 * filters, a default-constructed CameraFilterItem, and the regular filters. It then reapplies the
 * order, shown flags and levels saved under preference keys numbered by position. The cancel
 * view's click handler writes those keys back from the adapter's list, refills the manager's list
 * and saves it, then tells the listener. The adapter is the state both steps share, so the list
 * must be set up before the click can run.
 */
package com.brinedor.beautyui.newui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facetune.face.tune.R;
import com.brinedor.beautyui.secnewui.filter.CameraFilterItem;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

import unnamed.CameraFilterManager;
import unnamed.PrefsHelper;

/* 用来管理滤镜的排序 */
public class FilterManageFragment extends Fragment {

    private DragListView filterList;
    private FrameLayout cancelView;

    private FilterAdapter mAdapter = null;
    private ArrayList<CameraFilterItem> filters = new ArrayList<>();

    public interface OnFilterSavedListener{
        void onFilterSaved();
    }
    /**
     * Optional; when it is null the save still happens but no one is told.
     */
    private OnFilterSavedListener listener;

    public static FilterManageFragment newInstance() {
        return new FilterManageFragment();
    }

    public FilterManageFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.view_filter_manage, container, false);

        // A clickable root consumes touches, so taps do not fall through to views lying under this
        // fragment.
        fragmentView.setClickable(true);

        // Fields must be bound first because both setup calls below use filterList and cancelView.
        bindViews(fragmentView);

        setupFilterList();

        setupCancelClick();

        return fragmentView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mAdapter.notifyDataSetChanged();
    }

    public void setListener(OnFilterSavedListener listener) {
        this.listener = listener;
    }

    private void bindViews(View parent){

        cancelView = (FrameLayout)parent.findViewById(R.id.cancel);

        filterList = (DragListView) parent.findViewById(R.id.filter_list);
    }

    //cancel
    private void setupCancelClick() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Takes the list as the adapter holds it at the moment of the click, so its order
                // and flags are what get stored.
                ArrayList<CameraFilterItem> dataFilterLst = mAdapter.getArrayFilters();

                //存储处理的过的滤镜数组
                PrefsHelper.putBoolean("dealFilters",getActivity(),true) ;

                // Each item is stored under keys ending in its list position, so position 0 writes
                // filter_state0, filter_state_name0 and so on; setupFilterList reads them back by
                // the same index.
                for (int i = 0; i < dataFilterLst.size(); i++) {

                    if (dataFilterLst.get(i).isNeedShow) {
                        PrefsHelper.putBoolean("filter_state"+i,getActivity(),true);
                    } else {
                        PrefsHelper.putBoolean("filter_state"+i,getActivity(),false);
                    }
                    PrefsHelper.putString("filter_state_name"+i,getActivity(),dataFilterLst.get(i).filterName);

                    PrefsHelper.putString("filter_state_iconPath"+i,getActivity(),dataFilterLst.get(i).iconPath);

                    PrefsHelper.putString("filter_state_filterType"+i,getActivity(),dataFilterLst.get(i).filterType.toString());

                    PrefsHelper.putFloat("filter_state_filterLevel"+i,getActivity(),dataFilterLst.get(i).filterLevel);
                }

                // The camera's list takes the saved order and shown flags and stores them, so the
                // filter strip shows them now and after a restart.
                CameraFilterManager.getInstance().filters.clear();
                // Every item with a non-null filter type goes to the manager, recommended filters
                // included, while an item whose type is null is dropped.
                for (CameraFilterItem item : dataFilterLst) {
                    if (item.filterType != null) CameraFilterManager.getInstance().filters.add(item);
                }
                CameraFilterManager.getInstance().saveFilters();

                // The listener hears of the save only after the manager has stored its list.
                if(listener!=null){
                    listener.onFilterSaved();
                }
            }
        });

    }

    private void setupFilterList() {
        ArrayList<CameraFilterItem> filters = new ArrayList<>();
        ArrayList<CameraFilterItem> recommendFilters = CameraFilterManager.getInstance().recommendedFilters;
        ArrayList<CameraFilterItem> filterLst = CameraFilterManager.getInstance().filters;

        // The extra default-constructed item is added only when there are recommended filters, so
        // with none the list holds just the manager's filters.
        if (recommendFilters.size() > 0) {
            filters.addAll(recommendFilters);
            filters.add(new CameraFilterItem());
        }

        filters.addAll(filterLst);

        // Without an activity there is no preferences context, so neither the saved state nor the
        // adapter is set up.
        if(getActivity()!=null) {

            //当有保存数据的时候只显示上一次选择的滤镜效果（关闭或开启状态）
            if(PrefsHelper.getBoolean("dealFilters",getActivity(),false)){

                // Slot i takes the filter saved under that index, found by name among the rest,
                // with its shown flag and level; the items keep their own names and types. A slot
                // with no saved filter, or one no longer listed, keeps what stands there.
                for (int i = 0; i < filters.size(); i++) {

                    // Missing keys give shown and a level of 0.1; a missing name comes back null,
                    // which matches no filter name, so that slot is skipped.
                    boolean state = PrefsHelper.getBoolean("filter_state" + i, getActivity(), true);
                    String name = PrefsHelper.getString("filter_state_name" + i, getActivity(), null);
                    float filterLevel = PrefsHelper.getFloat("filter_state_filterLevel" + i, getActivity(), 0.1f);

                    int found = -1;
                    // The search starts at i so slots already placed are not disturbed. Example:
                    // list A,B,C with saved names C,A,B: at i=0 C is found at 2 and moved to the
                    // front, giving C,A,B, and A and B are then already in place.
                    for (int j = i; j < filters.size() && found < 0; j++) {
                        if (filters.get(j).filterName.equals(name)) found = j;
                    }
                    if (found < 0) continue;
                    // Remove-then-insert shifts the items between i and found down by one rather
                    // than swapping two.
                    filters.add(i, filters.remove(found));

                    filters.get(i).isNeedShow = state;
                    filters.get(i).filterLevel = filterLevel;

                }
            }
            // The adapter gets the reordered local list, which the cancel click later reads back
            // through getArrayFilters.
            mAdapter = new FilterAdapter(getActivity(), filters);

            filterList.setAdapter(mAdapter);
        }

    }

}
