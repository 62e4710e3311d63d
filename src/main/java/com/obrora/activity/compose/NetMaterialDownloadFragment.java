/*
 * Shows one online compose resource's preview image with a download button and an apply button,
 * inside a support fragment hosted by MainOnlineLibActivity. The resource info is set by
 * newInstance, and onSaveInstanceState and onCreate carry its identifying fields across
 * recreation. onCreateView wires the two buttons. Download may first send the user to a store page
 * for a companion app; otherwise it hands the resource to the activity's downloader and swaps the
 * download button for apply. Apply asks the activity to apply the resource by id and image count.
 * onActivityCreated loads the preview through a lazily built image worker, and onDestroy releases
 * the preview bitmap.
 */
package com.obrora.activity.compose;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.facetune.face.tune.R;
import com.brinedor.comlib.util.ImageCache;
import com.instabeauty.application.InstaBeautyApplication;
import com.wantu.ResourceOnlineLibrary.compose.TPhotoComposeInfo;

import unnamed.OnlineResourceItem;
import unnamed.DetailImageWorker;
import unnamed.ImageRecycler;
import unnamed.FeatureUtil;

public class NetMaterialDownloadFragment extends Fragment {

    private static String logTag = "NetMaterialDownloadFragment";

    /**
     * Resource shown and acted on. It is set by newInstance or rebuilt from saved state in
     * onCreate, and may be null if neither happened, which the click handlers check.
     */
    private TPhotoComposeInfo resInfo;

    /**
     * Host activity, assigned in onAttach. The dialog, the downloader and the apply call all go
     * through it.
     */
    private MainOnlineLibActivity activity;

    private ProgressBar progressBar;
    private Button downloadButton;
    private Button applyButton;
    private ImageView imageView;


    /**
     * Created once by getImageWorker and reused afterward.
     */
    private DetailImageWorker imageWorker;

    // keys for the saved instance state
    public static String resIdKey = "SaveInstaceString_rid";
    /**
     * Bundle keys written by onSaveInstanceState and read back by onCreate. Both sides must use
     * the same key for each field.
     */
    public static String versionKey = "SaveInstaceString_version";
    public static String imageCountKey = "SaveInstaceString_imageCount";
    public static String previewUrlKey = "SaveInstaceString_previewUrl";
    public static String otherAppIdKey = "SaveInstaceString_otherAppId";

    public NetMaterialDownloadFragment() {
    }

    /**
     * Stores composeInfo directly in the fragment rather than in an arguments Bundle. After
     * recreation only the fields written in onSaveInstanceState come back.
     */
    public static NetMaterialDownloadFragment newInstance(OnlineResourceItem resItem, TPhotoComposeInfo composeInfo) {
        NetMaterialDownloadFragment f = new NetMaterialDownloadFragment();
        f.resInfo = composeInfo;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fields are restored from the Bundle, creating an empty info object if
        // none is set. A missing int key reads as 0 and a missing string as null.
        if (savedInstanceState != null) {
            if (resInfo == null) {
                resInfo = new TPhotoComposeInfo();
            }
            resInfo.resId = savedInstanceState.getInt(resIdKey);

            resInfo.previewUrl = savedInstanceState.getString(previewUrlKey);
            resInfo.imageCount = savedInstanceState.getInt(imageCountKey);
            resInfo.otherAppStoreId = savedInstanceState.getString(otherAppIdKey);
            resInfo.version = savedInstanceState.getString(versionKey);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be MainOnlineLibActivity; any other host throws
        // ClassCastException here.
        this.activity = (MainOnlineLibActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.insta_down_fragment, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.downloadProgressBar);

        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.imageFrameLayout);

        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
        imageView = (ImageView) view.findViewById(R.id.imageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        applyButton = (Button) view.findViewById(R.id.btn_apply);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resInfo != null) {
                    // Apply passes the resource id and image count to the activity through
                    // startDownload, which does nothing while the fragment is detached.
                    startDownload(resInfo.resId, resInfo.imageCount);
                }
            }
        });

        downloadButton = (Button) view.findViewById(R.id.btn_down);
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (resInfo != null) {

                    try {
                        // Reads this app's own version name and logs it beside the resource
                        // version when both are present. The result only feeds the log, and a
                        // failed lookup is reported to Crashlytics without stopping the download.
                        String versionName = InstaBeautyApplication.getInstance().getAppContext().getPackageManager()
                                .getPackageInfo("com.facetune.face.tune", 0).versionName;
                        if (resInfo.version != null && resInfo.version.length() > 0 && versionName != null) {
                            Log.v(logTag, logTag + " downloadResInfo version:" + resInfo.version);
                            Log.v(logTag, logTag + " client version:" + versionName);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }

                    // When the resource names a companion app package that is not installed, the
                    // user is offered its store page instead of a download, provided one of two
                    // store packages is installed. The return then skips the download entirely.
                    if (resInfo.otherAppStoreId != null && resInfo.otherAppStoreId.length() > 0
                            && !isPackageInstalled(activity, resInfo.otherAppStoreId)) {
                        Log.v(logTag, logTag + " google play stroe package name:com.android.vending");
                        if ("com.android.vending" != null
                                && NetMaterialDownloadFragment.isPackageInstalled(activity, "com.android.vending")
                                || NetMaterialDownloadFragment.isPackageInstalled(activity, "com.qihoo.appstore")) {
                            Log.v(logTag, logTag + " installed google play store , down other App");
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                            alertDialogBuilder.setTitle(activity.getResources().getString(R.string.tip));

                            // set dialog message
                            alertDialogBuilder
                                    .setMessage(
                                            activity.getResources().getString(R.string.down_other_app))
                                    .setPositiveButton(
                                            activity.getResources().getString(R.string.download_now),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // open the app store page of the other app
                                                    try {
                                                        // Opens the store's details page through a market
                                                        // URI. Failures, such as no activity handling the
                                                        // URI, are logged to Crashlytics instead of
                                                        // crashing.
                                                        activity.startActivity(new Intent(
                                                                Intent.ACTION_VIEW, Uri
                                                                .parse("market://details?id="
                                                                        + resInfo.otherAppStoreId)));
                                                    } catch (ActivityNotFoundException ce) {
                                                        Crashlytics.logException(ce);
                                                    } catch (Exception ce) {
                                                        Crashlytics.logException(ce);
                                                    }
                                                }
                                            })
                                    .setNegativeButton(activity.getResources().getString(R.string.no),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            });

                            // create alert dialog
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            // show it
                            alertDialog.show();
                            return;
                        }
                        // No store package was found, so control falls through and the download
                        // proceeds anyway.
                        Log.v(logTag, logTag + " not installed  google play store or 360");
                    }
                    // The download needs both the host and its downloader. Afterward the download
                    // button is disabled and hidden so it cannot be pressed twice, and apply is
                    // shown in its place.
                    if (activity != null && activity.getLibraryManager().getResDownloader() != null && resInfo != null) {
                        if (activity != null) {
                            activity.showProgressMessage(activity.getResources().getString(
                                    R.string.downloading));
                        }
                        activity.getLibraryManager().getResDownloader().downloadRes(resInfo);
                        downloadButton.setEnabled(false);
                        downloadButton.setVisibility(View.INVISIBLE);
                        applyButton.setVisibility(View.VISIBLE);
                        imageView.setBackgroundColor(Color.WHITE);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        return view;
    }

    /**
     * Delegates to the activity's applyResource and is skipped when activity is null.
     */
    private void startDownload(int resId, int imageCount) {
        if (activity != null) {
            activity.applyResource(resId, imageCount);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so imageView already exists when the preview load starts.
        imageWorker = getImageWorker();
        imageWorker.loadImage(resInfo, imageView);


        // Pass clicks on the ImageView to the parent activity to handle
        if (View.OnClickListener.class.isInstance(getActivity()) && FeatureUtil.isImageClickEnabled()) {
            // Done only when the host implements View.OnClickListener and the feature flag allows
            // image clicks; otherwise the image keeps no click handler.
            imageView.setOnClickListener((View.OnClickListener) getActivity());
        }
    }

    /**
     * Builds the worker on first call and returns the cached one afterward. Its cache keeps 5% of
     * app memory for images and also uses disk. The size limit is the larger of the resource's
     * width and height, each truncated to int. For example, width 640.4 and height 480.9 give 640.
     * The value 320 is used only when resInfo is null.
     */
    private DetailImageWorker getImageWorker() {
        if (imageWorker == null) {

            ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity().getApplicationContext(),
                    ImageCache.IMAGE_CACHE_DIR);
            cacheParams.setMemCacheSizePercent(0.05f); // Set memory cache to 5% of app memory
            cacheParams.diskCacheEnabled = true;

            // the larger side of the resource is the maximum image size
            int imageMaxSize = 320;
            if (resInfo != null) {
                imageMaxSize = (int) resInfo.height;
                int width = (int) resInfo.width;
                if (imageMaxSize <= width) {
                    imageMaxSize = width;
                }
            }

            imageWorker = new DetailImageWorker(getActivity(), imageMaxSize);
            // The cache is registered through the activity's support fragment manager.
            imageWorker.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);

        }
        return imageWorker;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is saved while resInfo is null. onCreate then rebuilds an info object with id
        // and count 0 and null strings.
        if (resInfo != null) {
            outState.putInt(resIdKey, resInfo.resId);
            outState.putString(versionKey, resInfo.version);
            outState.putInt(imageCountKey, resInfo.imageCount);
            outState.putString(previewUrlKey, resInfo.previewUrl);
            outState.putInt(imageCountKey, resInfo.imageCount);
            outState.putString(otherAppIdKey, resInfo.otherAppStoreId);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Recycles the preview's bitmap and clears the drawable so the view no longer references
        // it. This is skipped when onCreateView never ran.
        if (imageView != null) {
            ImageRecycler.recycle(imageView);
            imageView.setImageDrawable(null);
        }

    }

    // 判断应用是否安装
    public static boolean isPackageInstalled(Context actx, String pkgname) {
        // Returns true when the package manager knows pkgname. A null name yields false without a
        // lookup, and an unknown name is logged to Crashlytics and yields false.
        PackageInfo info = null;
        if (pkgname == null) {
            return false;
        }
        try {
            info = actx.getPackageManager().getPackageInfo(pkgname, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return info != null;
    }
}
