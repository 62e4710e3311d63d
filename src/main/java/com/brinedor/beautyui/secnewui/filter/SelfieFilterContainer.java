package com.brinedor.beautyui.secnewui.filter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.brinedor.addlg.FilterDownloadingDialog;
import com.brinedor.beautyui.newui.FilterManageFragment;
import com.facetune.face.tune.R;

import java.util.ArrayList;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

import unnamed.CameraFilterManager;
import unnamed.IconLoader;
import unnamed.PrefsHelper;

/**
 * The strip of live filters with a strength bar above it. Tapping a filter selects it and
 * reports it; tapping the selected filter opens its strength bar, and tapping it again closes
 * the bar and confirms the strength. The promotion cell (name "aditem") is reported but never
 * selected.
 */
public class SelfieFilterContainer extends FrameLayout {

    public static final String AD_ITEM = "aditem";

    public interface FilterListener {
        void onFilterSelected(GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE type, String name);

        void onFilterLevelChanged(float level);

        void onFilterConfirmed();
    }

    private final LinearLayout listView;
    private final SeekBar levelBar;
    private final ArrayList<CameraFilterItem> items = new ArrayList<CameraFilterItem>();
    private final ArrayList<CameraFilterItemView> cells = new ArrayList<CameraFilterItemView>();
    private FilterListener listener;
    private int selected = -1;
    private boolean liveLevel = true;
    private boolean withAdItem;
    private FilterDownloadingDialog noticeDialog;

    public SelfieFilterContainer(Context context) {
        this(context, null);
    }

    public SelfieFilterContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_selfie_filter_container, this, true);
        listView = (LinearLayout) findViewById(R.id.filter_list);
        levelBar = (SeekBar) findViewById(R.id.filter_level_bar);
        levelBar.setVisibility(GONE);
        levelBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && liveLevel) {
                    levelChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!liveLevel) {
                    levelChanged(seekBar.getProgress());
                }
            }
        });
    }

    private void levelChanged(int progress) {
        float level = progress / 100f;
        PrefsHelper.putFloat("filter_state_filterLevel", getContext(), level);
        if (listener != null) {
            listener.onFilterLevelChanged(level);
        }
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    /**
     * Fills the strip with the shown filters of the filter manager. On the camera the strength
     * follows the bar while it moves, elsewhere when it is let go; withAdItem adds the promotion
     * cell at the end.
     */
    public void setFilterSeekbarIsFromCam(boolean isFromCam, boolean withAdItem) {
        liveLevel = isFromCam;
        this.withAdItem = withAdItem;
        items.clear();
        cells.clear();
        listView.removeAllViews();
        selected = -1;
        for (CameraFilterItem item : CameraFilterManager.getInstance().filters) {
            if (item.isNeedShow) {
                items.add(item);
            }
        }
        if (withAdItem) {
            CameraFilterItem ad = new CameraFilterItem();
            ad.filterName = AD_ITEM;
            items.add(ad);
        }
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            CameraFilterItem item = items.get(i);
            CameraFilterItemView cell = new CameraFilterItemView(getContext(), null);
            cell.setFilterName(item.filterName);
            if (item.iconPath != null && item.iconPath.length() > 0) {
                cell.setFilterIcon(IconLoader.load(item.iconPath));
            }
            cell.setIsNew(item.isNew);
            cell.setBgColor(item.selColor);
            cell.setIsSelected(false, false);
            cell.setContentDescription(item.filterName);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCellClick(index);
                }
            });
            cells.add(cell);
            listView.addView(cell);
        }

        // The last cell opens the filter manager over the screen.
        CameraFilterItemView manageCell = new CameraFilterItemView(getContext(), null);
        manageCell.setId(R.id.filter_manage);
        manageCell.setFilterName(getContext().getString(R.string.filter_manage));
        manageCell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilterManager();
            }
        });
        listView.addView(manageCell);
    }

    /**
     * Lays the filter manager over the screen. When it is saved it closes, and the strip shows the
     * saved order and shown filters, keeping the selected one.
     */
    private void openFilterManager() {
        if (!isEnabled() || !(getContext() instanceof FragmentActivity)) {
            return;
        }
        final FragmentManager manager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        final FilterManageFragment fragment = FilterManageFragment.newInstance();
        fragment.setListener(new FilterManageFragment.OnFilterSavedListener() {
            @Override
            public void onFilterSaved() {
                manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                String selectedName = selected >= 0 ? items.get(selected).filterName : null;
                setFilterSeekbarIsFromCam(liveLevel, withAdItem);
                setFilterSelected(selectedName);
            }
        });
        manager.beginTransaction().add(android.R.id.content, fragment).commitAllowingStateLoss();
    }

    /**
     * While new filters are held back (their names under BeautyFilterNoti), shows the
     * filter-downloading dialog; its "use" lets them into the list and the strip and selects the
     * first of them. Closed without "use", they stay held back and the notice comes again.
     */
    public void showNewFilterNotice() {
        final Map<String, String> held = PrefsHelper.getMap("BeautyFilterNoti", getContext());
        if (held.isEmpty() || (noticeDialog != null && noticeDialog.isShowing())) {
            return;
        }
        noticeDialog = new FilterDownloadingDialog.Builder(getContext()).setListener(new FilterDownloadingDialog.UseListener() {
            @Override
            public void onUse() {
                for (String name : held.keySet()) {
                    PrefsHelper.putBoolean(name + "_isNew", getContext(), false);
                }
                PrefsHelper.remove("BeautyFilterNoti", getContext());
                CameraFilterManager.getInstance().reset();
                String selectedName = selected >= 0 ? items.get(selected).filterName : null;
                setFilterSeekbarIsFromCam(liveLevel, withAdItem);
                setFilterSelected(selectedName);
                noticeDialog.dismiss();
                for (int i = 0; i < items.size(); i++) {
                    if (held.containsKey(items.get(i).filterName)) {
                        onCellClick(i);
                        break;
                    }
                }
            }
        }).create();
        noticeDialog.setHandler(new Handler(Looper.getMainLooper()));
        noticeDialog.show();
    }

    /** The chosen filter's type and level are kept for the camera screens to restore on resume. */
    private void storeSelection(CameraFilterItem item) {
        PrefsHelper.putString("filter_state_filterType", getContext(), item.filterType.toString());
        PrefsHelper.putFloat("filter_state_filterLevel", getContext(), item.filterLevel);
    }

    private void onCellClick(int index) {
        if (!isEnabled()) {
            return;
        }
        CameraFilterItem item = items.get(index);
        if (AD_ITEM.equals(item.filterName)) {
            if (listener != null) {
                listener.onFilterSelected(null, item.filterName);
            }
        } else if (index == selected) {
            boolean open = levelBar.getVisibility() != VISIBLE;
            setFilterBarVisiable(open);
            if (!open && listener != null) {
                listener.onFilterConfirmed();
            }
        } else {
            select(index);
            storeSelection(item);
            if (listener != null) {
                listener.onFilterSelected(item.filterType, item.filterName);
            }
        }
    }

    private void select(int index) {
        selected = index;
        for (int i = 0; i < cells.size(); i++) {
            cells.get(i).setIsSelected(i == index, items.get(i).needSetLevel);
            // The filter manager won't hide the filter in use.
            items.get(i).isSelected = i == index;
        }
        if (index >= 0) {
            levelBar.setProgress(Math.round(items.get(index).filterLevel * 100));
        } else {
            levelBar.setVisibility(GONE);
        }
    }

    /** Marks the named filter selected without reporting it; an unknown name selects none. */
    public void setFilterSelected(String name) {
        int found = -1;
        for (int i = 0; i < items.size(); i++) {
            if (!AD_ITEM.equals(items.get(i).filterName) && items.get(i).filterName.equalsIgnoreCase(name)) {
                found = i;
                break;
            }
        }
        select(found);
    }

    public void clearFilterSelected() {
        select(-1);
    }

    /** Selects and reports the next (or the previous) filter, stopping at the ends. */
    public void nextOneSelected(boolean next) {
        int index = selected + (next ? 1 : -1);
        if (selected < 0) {
            index = next ? 0 : -1;
        }
        if (index < 0 || index >= items.size() || AD_ITEM.equals(items.get(index).filterName)) {
            return;
        }
        select(index);
        storeSelection(items.get(index));
        if (listener != null) {
            listener.onFilterSelected(items.get(index).filterType, items.get(index).filterName);
        }
    }

    /** Shows or hides the strength bar of the selected filter. */
    public void setFilterBarVisiable(boolean visible) {
        levelBar.setVisibility(visible && selected >= 0 && items.get(selected).needSetLevel ? VISIBLE : GONE);
    }
}
