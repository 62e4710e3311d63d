/*
 * Screen that lists downloadable material groups. On creation it shows a progress overlay and
 * fetches a JSON index, then saves it as Groups.json under the app root. It reads that file back
 * and turns each valid entry of its "data" array into a Category. The Category goes into the list
 * shared with the adapter before the overlay is hidden. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, marks a style as shared when a successful share is
 * reported. Tapping the preview area closes the screen with a custom transition.
 */
package com.brinedor.beautyui.secnewui.makeup.materialdownloadview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.brinedor.comlib.util.ImageCache;
import com.brinedor.fotobeauty.FullscreenActivity;
import com.instabeauty.application.InstaBeautyApplication;

import io.monsterx.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppDirectory;
import unnamed.Category;
import unnamed.CategoryItem;
import unnamed.DownloadCallback;
import unnamed.DownloadTask;
import unnamed.PrefsHelper;
import unnamed.ResInfoPreviewLoader;

public class MaterialDownloadActivity extends FullscreenActivity {

    private ListView listView;
    private DownloadMaterialExpandableListAdapter adapter;
    private ArrayList<Category> groupData = null;
    private ArrayList<CategoryItem> childData = null;
    private Map<String, ArrayList<CategoryItem>> childDataMap = null;
    private FrameLayout processLayout;
    private BroadcastReceiver shareReceiver;
    private FrameLayout preLayout;
    private ResInfoPreviewLoader imageWorker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_download);
        // groupData is the same list instance handed to the adapter below, so categories added
        // later show up after notifyDataSetChanged.
        groupData = new ArrayList<>();
        childData = new ArrayList<>();
        childDataMap = new HashMap<String, ArrayList<CategoryItem>>();

        // Registered early so that the unconditional unregister in onDestroy has a receiver to
        // remove.
        registerShareReceiver();
        processLayout = (FrameLayout) findViewById(com.facetune.face.tune.R.id.ly_process);

		preLayout = (FrameLayout) findViewById(com.facetune.face.tune.R.id.layout_pre);

		preLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeWithTransition();
            }
        });

        processLayout.setVisibility(View.VISIBLE);

        DownloadTask downloadTask = new DownloadTask();
        downloadTask.setTimeout(1000 * 20);
        // The callback refers to adapter, which is assigned further down in onCreate. Success
        // therefore has to be delivered after onCreate returns.
        downloadTask.download(InstaBeautyApplication.appContext, "http://downloads.example/dl/caizhuang/jsons.json", new DownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long bytesLoaded, long overallBytes) {

            }

            @Override
            public void onFailure(int statusCode, String errorResponse) {

                if (errorResponse != null) {
                    Log.v("MaterialDownloadActivity", "MaterialDownloadActivityerrorResponse:" + errorResponse);
                }

                // On failure only the overlay is hidden, so the list stays empty.
                processLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, byte[] buffer) {

                // A non-200 status or null body skips parsing, but the overlay is still hidden
                // below.
                if (statusCode == 200) {

                    if (buffer != null) {
                        String localRootPath = AppDirectory.getInstance().getRootPath();
                        StringBuffer name = new StringBuffer(localRootPath);
                        name.append("Groups.json");
                        // The index is parsed from the saved copy rather than from the buffer, so
                        // Groups.json stays on disk after parsing.
                        boolean bResult = saveBytesToFile(name.toString(), buffer);
                        if (bResult == true) {
                            try {
                                FileInputStream jsonInputFileStream = new FileInputStream(name.toString());

                                BufferedReader reader = new BufferedReader(new InputStreamReader(jsonInputFileStream));
                                StringBuilder sb = new StringBuilder();
                                String line;
                                // Joining lines without separators does not change the parsed
                                // result, because JSON allows raw line breaks only as whitespace
                                // between tokens.
                                while ((line = reader.readLine()) != null) {
                                    sb.append(line);
                                }
                                reader.close();
                                String jsonDataString = new String(sb);
                                JSONObject jsonObject = new JSONObject(jsonDataString);

                                if (jsonObject.has("data")) {

                                    JSONArray groupArray = jsonObject.getJSONArray("data");
                                    if (groupArray != null && groupArray.length() > 0) {
                                        for (int i = 0; i < groupArray.length(); i++) {
                                            JSONObject cellObject = groupArray.getJSONObject(i);
                                            Category category = new Category();
                                            boolean bFlag = category.fromJson(cellObject);
                                            // Entries whose fromJson returns false are left out of
                                            // the list.
                                            if (bFlag == true) {
                                                groupData.add(category);
                                            }
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            adapter.notifyDataSetChanged();

                        }
                    }

                }
                processLayout.setVisibility(View.GONE);
            }

        });

        listView = (ListView) findViewById(com.facetune.face.tune.R.id.list);
        adapter = new DownloadMaterialExpandableListAdapter(groupData, childDataMap, getImageWorker(), this);
		listView.setAdapter(adapter);

    }

    /**
     * Replaces any existing file at path with data. It returns false for a null path or data, or
     * for any IOException while creating or writing the file.
     */
    private boolean saveBytesToFile(String path, byte[] data) {
        boolean result = true;
        if (data != null && path != null) {
            try {
                File file = new File(path);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                FileOutputStream fOut = new FileOutputStream(file);
                try {
                    fOut.write(data);
                } catch (IOException e) {
                    result = false;
                    e.printStackTrace();
                }
                fOut.close();
            } catch (FileNotFoundException e) {
                result = false;
                e.printStackTrace();
            } catch (IOException e) {
                result = false;
                e.printStackTrace();
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Built once and reused. It has a PNG disk cache and a memory cache sized to 0.2 of the
     * available memory, registered with the fragment manager.
     */
    private ResInfoPreviewLoader getImageWorker() {
        if (imageWorker == null) {
            ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, ImageCache.CACHE_DIR_NAME);
            cacheParams.diskCacheEnabled = true;
            cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
            cacheParams.setMemCacheSizePercent(0.2f);
            imageWorker = new ResInfoPreviewLoader(this, 320);
            imageWorker.addImageCache(this.getSupportFragmentManager(), cacheParams);
        }
        return imageWorker;
    };

    private void closeWithTransition() {
        // overridePendingTransition must follow finish so the back animations replace the default
        // exit transition.
        finish();
        overridePendingTransition(R.anim.material_back_in, R.anim.material_back_out);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration made in onCreate.
        unregisterReceiver(shareReceiver);
        super.onDestroy();
    }

    protected void registerShareReceiver() {
        // The null check keeps a second call from registering another receiver.
        if (shareReceiver == null) {
            shareReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null && action.equalsIgnoreCase("ACTION_MAG_MATERIAL_SHARETOWECHAT")) {
                        boolean sharesucceed = intent.getBooleanExtra("sharesucceed", false);
                        int shareInfoId = intent.getIntExtra("shareInfoId", 0);
                        if (sharesucceed) {
                            String shareInfoStyleId = intent.getStringExtra("shareInfoStyleId");
                            // A null, empty or "0" style id is ignored.
                            if (shareInfoStyleId != null && shareInfoStyleId.length() > 0 && !shareInfoStyleId.equalsIgnoreCase("0")) {
                                PrefsHelper.setStyleShared(shareInfoStyleId);
                            }
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_MAG_MATERIAL_SHARETOWECHAT");
            this.registerReceiver(shareReceiver, intentFilter);
        }
    }

}
