/*
 * Lets the user browse, check and download compose resources one shape tab at a time, then return
 * one of them to the caller. onCreate builds one tab per shape and starts the library load. A
 * successful load makes the repository reload, and each reload it reports rebuilds the current tab
 * through showType. The list `shown` is the shared state: adapter clicks, checked positions and
 * the download action all index into it, so it is replaced only in showType. That happens after
 * any open selection mode is finished. Download callbacks write progress into the same text view
 * the library load uses, and a finished download reloads the repository so the tab is rebuilt.
 */
package com.obrora.activity.compose;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.beautyui.secnewui.filter.library.widget.AbsHListView;
import com.brinedor.fotobeauty.FullscreenActivity;
import com.facetune.face.tune.R;
import com.obrora.activity.library.view.MaglibItemView;
import com.wantu.ResourceOnlineLibrary.EOnlineResType;
import com.wantu.ResourceOnlineLibrary.compose.ObroRaType;
import com.wantu.ResourceOnlineLibrary.compose.TPhotoComposeInfo;

import java.util.ArrayList;

import unnamed.LibrarySizeUtil;
import unnamed.MagImageWorker;
import unnamed.MagItemAdapter;
import unnamed.MagMaskRepository;
import unnamed.MultiChoiceCallback;
import unnamed.OnlineResourceItem;
import unnamed.ResourceManager;
import unnamed.TPhotoDownloadManager;

/**
 * The online library of compose ("mag mask") resources. It lists the server's resources by
 * shape, shows one in a {@link NetMaterialDownloadFragment} to download it, and returns the
 * applied resource's id, photo count and folder to the screen that started it
 * (EXTRA_RES_ID, EXTRA_IMAGE_COUNT, EXTRA_FOLDER). Several resources can be checked at once
 * (long press) and downloaded together.
 */
public class MainOnlineLibActivity extends FullscreenActivity implements TPhotoDownloadManager.DownloadListener {

    public static final String EXTRA_RES_ID = "resId";
    public static final String EXTRA_IMAGE_COUNT = "imageCount";
    public static final String EXTRA_FOLDER = "folder";

    /**
     * Groups the loaded resources by shape; showType reads from it and every reload it reports
     * re-shows the current tab.
     */
    private final MagMaskRepository repository = new MagMaskRepository();
    private ResourceManager libraryManager;
    private OnlineResourceItem library;
    private MagImageWorker imageWorker;
    private AbsHListView listView;
    private TextView progressText;
    private LinearLayout typeTabs;
    /**
     * This is a fresh list on every showType. List-view positions equal indexes here, which is
     * what the checked-state checks and the download loop rely on.
     */
    private ArrayList<TPhotoComposeInfo> shown = new ArrayList<TPhotoComposeInfo>();
    /**
     * Kept across reloads, so a reload after a download redraws the tab the user was on instead of
     * jumping back to the first.
     */
    private ObroRaType currentType = ObroRaType.RECT_LIB_SIZE_TYPE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_lib);
        library = ResourceManager.getLibrary(EOnlineResType.MAG_MASK_INFO);
        libraryManager = new ResourceManager(EOnlineResType.MAG_MASK_INFO, this);
        // Icons are loaded at the width of a three-column item, the same width each MaglibItemView
        // is laid out at.
        imageWorker = new MagImageWorker(this, LibrarySizeUtil.getThreeColumnItemWidth(this));
        listView = (AbsHListView) findViewById(R.id.online_list);
        progressText = (TextView) findViewById(R.id.online_progress);
        typeTabs = (LinearLayout) findViewById(R.id.online_types);
        // The selection listener is set once; each showType only swaps the adapter under it.
        listView.setMultiChoiceModeListener(new SelectionCallback());

        // One tab per shape, in enum order. The tag stores the shape so showType can find the
        // selected tab by comparing tags.
        for (final ObroRaType type : ObroRaType.values()) {
            TextView tab = new TextView(this);
            tab.setText(LibrarySizeUtil.getTypeLabel(type));
            tab.setGravity(Gravity.CENTER);
            tab.setTag(type);
            tab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showType(type);
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the row, e.g. four shapes
            // take a quarter each.
            typeTabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }

        // The listener is registered before the load starts, because the load's success path is
        // what triggers the first reload.
        repository.setOnLoadListener(new MagMaskRepository.OnLoadListener() {
            public void onLoaded(ArrayList<TPhotoComposeInfo> infos) {
                showType(currentType);
            }
        });
        // The message stays up until the load callback hides it or replaces it.
        showProgressMessage(getString(R.string.downloading));
        library.load(this, new OnlineResourceItem.OnLoadListener() {
            public void onLoaded(boolean ok) {
                hideProgressMessage();
                if (ok) {
                    repository.reload();
                } else {
                    // On failure the repository is not reloaded, so no list is built and the error
                    // text remains visible.
                    showProgressMessage(getString(R.string.online_library_failed));
                }
            }
        });
    }

    public ResourceManager getLibraryManager() {
        return libraryManager;
    }

    public void showProgressMessage(String message) {
        progressText.setText(message);
        progressText.setVisibility(View.VISIBLE);
    }

    public void hideProgressMessage() {
        progressText.setVisibility(View.GONE);
    }

    /** Hands the chosen resource back to the screen that opened the library. */
    public void applyResource(int resId, int imageCount) {
        // The id may match no resource. Then the use count is left alone and the folder extra is
        // null, while the id and count are still returned.
        TPhotoComposeInfo info = library.find(resId);
        if (info != null) {
            // Only the in-memory count changes here.
            info.useCount++;
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_RES_ID, resId);
        result.putExtra(EXTRA_IMAGE_COUNT, imageCount);
        result.putExtra(EXTRA_FOLDER, info != null ? info.folder : null);
        setResult(RESULT_OK, result);
        finish();
    }

    public ObroRaType getCurrentType() {
        return currentType;
    }

    public ArrayList<TPhotoComposeInfo> getShownInfos() {
        return shown;
    }

    public AbsHListView getListView() {
        return listView;
    }

    private void showType(ObroRaType type) {
        currentType = type;
        for (int i = 0; i < typeTabs.getChildCount(); i++) {
            TextView tab = (TextView) typeTabs.getChildAt(i);
            // Enum constants are single instances, so == finds the tab of the chosen shape. That
            // tab turns pink and the others light gray.
            tab.setTextColor(tab.getTag() == type ? Color.rgb(255, 79, 129) : Color.LTGRAY);
        }
        // Any open selection is ended before the adapter is swapped, since its checked positions
        // point into the old list.
        if (listView.mChoiceActionMode != null) {
            listView.mChoiceActionMode.finish();
        }
        // A copy is taken so that later changes on the repository side do not alter the list the
        // adapter and the checked positions use.
        shown = new ArrayList<TPhotoComposeInfo>(repository.getBySizeType(type));
        listView.setAdapter(new MagItemAdapter(this, shown, imageWorker, new MaglibItemView.ItemClickListener() {
            public void onItemClicked(MaglibItemView view, TPhotoComposeInfo info) {
                int position = shown.indexOf(info);
                // While selection mode is open a tap toggles the item's check instead of opening
                // its detail page.
                if (listView.mChoiceActionMode != null) {
                    listView.setItemChecked(position, !listView.isItemChecked(position));
                } else {
                    openResource(info);
                }
            }

            public void onItemLongClicked(MaglibItemView view, TPhotoComposeInfo info) {
                int position = shown.indexOf(info);
                // A long press toggles the item's check whether or not selection mode is open.
                listView.setItemChecked(position, !listView.isItemChecked(position));
            }
        }));
    }

    private void openResource(TPhotoComposeInfo info) {
        // replace keeps at most one detail fragment in the pane. commitAllowingStateLoss lets the
        // commit go through even after the activity's state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.online_detail, NetMaterialDownloadFragment.newInstance(library, info))
                .commitAllowingStateLoss();
    }

    @Override
    public void downloadStart(TPhotoComposeInfo info) {
    }

    @Override
    public void downloadProgress(TPhotoComposeInfo info, float progress) {
        // The fraction from 0 to 1 becomes a truncated percent: 0.456 shows as 45%.
        showProgressMessage(getString(R.string.downloading) + " " + (int) (progress * 100) + "%");
    }

    @Override
    public void downloadFinished(TPhotoComposeInfo info) {
        hideProgressMessage();
        // The reload re-runs showType, so the finished item's downloaded mark appears.
        repository.reload();
    }

    @Override
    public void downloadFailed(TPhotoComposeInfo info) {
        // The failure text replaces the progress text and stays until the next message or hide.
        showProgressMessage(getString(R.string.online_download_failed));
    }

    /** The action mode of checked resources: its title counts them, its one action downloads them. */
    private class SelectionCallback implements MultiChoiceCallback {
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The selection bar offers a single download action; its item id 1 is never checked,
            // because any click downloads.
            menu.add(Menu.NONE, 1, Menu.NONE, R.string.crazy_download);
            return true;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the action mode that the menu was not changed.
            return false;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Walks every shown position and starts a download only for checked items that have no
            // folder yet. Downloads are started in list order; with items 0 and 2 checked and 2
            // already downloaded, only item 0 starts.
            for (int i = 0; i < shown.size(); i++) {
                if (listView.isItemChecked(i) && !shown.get(i).isDownloaded()) {
                    libraryManager.getResDownloader().downloadRes(shown.get(i));
                }
            }
            // Finishing the mode clears the selection once the downloads are started.
            mode.finish();
            return true;
        }

        public void onDestroyActionMode(ActionMode mode) {
        }

        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // The title shows how many items are checked right now, recounted on every check or
            // uncheck.
            mode.setTitle(getString(R.string.online_selected, listView.getCheckedItemCount()));
        }
    }
}
