/*
 * Puts a FotoNativeInfo on screen as a wall: loadApiData must come first to take the ad and its
 * adapter, then reloadView fills the fields and attaches either our inflated layout or the view
 * the adapter wraps around it. registerImpression logs the showing and, for network ads only,
 * hands the views to the adapter for click tracking. destroyAdWall releases the adapter. Images
 * are loaded from local URIs directly or downloaded off the UI thread.
 */
package com.brinedor.ads.wallmode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.ads.FotoNativeInfo;
import com.brinedor.ads.ad3ad.Base3Ad;
import com.brinedor.fotovariant.abstractor.IVariantFactory;
import com.brinedor.fotovariant.nativeAds.FotoNativeBaseWall;
import com.facetune.face.tune.R;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import unnamed.DebugLog;
import unnamed.DensityUtil;

/**
 * The wall of an ad from a third-party network (a Base3Ad adapter): image, icon, title, text and
 * button text.
 */
public class FotoMode3Wall extends FotoNativeBaseWall {

    /**
     * Inflated with no parent; reloadView attaches it, or the adapter's view containing it.
     */
    private final View content;
    private final ImageView imageView;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView detailView;
    private final TextView actionView;

    private FotoNativeInfo info;
    private Base3Ad adapter;
    private boolean isApiAd;

    public FotoMode3Wall(Context context) {
        super(context);
        content = LayoutInflater.from(context).inflate(R.layout.native_ad_wall, null);
        imageView = (ImageView) content.findViewById(R.id.ad_image);
        iconView = (ImageView) content.findViewById(R.id.ad_icon);
        titleView = (TextView) content.findViewById(R.id.ad_title);
        detailView = (TextView) content.findViewById(R.id.ad_detail);
        actionView = (TextView) content.findViewById(R.id.ad_action);
        applyStyle();
    }

    /** isApiAd: the ad came from the app's own offer list, not from a network adapter. */
    public void loadApiData(FotoNativeInfo info, boolean isApiAd) {
        this.info = info;
        this.isApiAd = isApiAd;
        // Anything other than a Base3Ad in nativeData leaves no adapter: then no custom view, no
        // click registration, and the Show event is logged as "api".
        adapter = info.nativeData instanceof Base3Ad ? (Base3Ad) info.nativeData : null;
        mTopNativeType = IVariantFactory.NativeAdType.THIRD_PARTY;
    }

    /** Shows the loaded ad; image replaces the ad's image when given. */
    public void reloadView(Bitmap image, int detailLines) {
        // Without loadApiData there is nothing to show.
        if (info == null) {
            return;
        }
        titleView.setText(info.title);
        detailView.setText(info.detail);
        // Keeps at least one line, so 0 or a negative count gives 1.
        detailView.setMaxLines(Math.max(1, detailLines));
        actionView.setText(info.action);
        if (image != null) {
            imageView.setImageBitmap(image);
        } else {
            showImage(imageView, info.imageUrl);
        }
        showImage(iconView, info.iconUrl);

        // Clears whatever an earlier call attached, so repeated calls don't stack views.
        removeAllViews();
        // Some networks show the ad inside their own view (CloudTech); the others take ours.
        View shown = adapter != null ? adapter.getRegistedView(content) : null;
        if (shown == null) {
            shown = content;
        }
        // A view can have only one parent; addView would throw if the content were still inside an
        // earlier container.
        if (shown.getParent() != null) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
        addView(shown);
    }

    @Override
    protected void applyStyle() {
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        // Launch-style walls get a 200dp image, all others 100dp, turned into pixels for this
        // screen.
        lp.height = DensityUtil.dip2px(getContext(), nativeStyle == IVariantFactory.NativeStyle.LAUNCH_STYLE ? 200 : 100);
        imageView.setLayoutParams(lp);
    }

    @Override
    public void registerImpression(View clickView, List<View> clickViews) {
        StaticFlurryEvent.logFabricEvent(fabricEvent, "Show", adapter != null ? adapter.type.name() : "api");
        // Ads from the app's own offer list have no network to report clicks to.
        if (!isApiAd && adapter != null) {
            // With no click view given, the whole content is the clickable area.
            View view = clickView != null ? clickView : content;
            if (clickViews != null) {
                adapter.registerViewForInteraction(view, clickViews);
            } else {
                adapter.registerViewForInteraction(view);
            }
        }
    }

    @Override
    public void destroyAdWall() {
        if (adapter != null) {
            adapter.destoryAd();
            // Cleared so a second destroy or a later impression cannot touch the destroyed
            // adapter.
            adapter = null;
        }
        super.destroyAdWall();
    }

    private void showImage(final ImageView view, final String url) {
        // No address, no image: the view is hidden instead of left blank.
        if (TextUtils.isEmpty(url)) {
            view.setVisibility(GONE);
            return;
        }
        view.setVisibility(VISIBLE);
        // Anything not starting with "http" is taken as a local URI and set directly.
        if (!url.startsWith("http")) {
            view.setImageURI(Uri.parse(url));
            return;
        }
        // Downloads off the UI thread, where network access is not allowed, then posts the bitmap
        // back because views may only change on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (Throwable e) {
                    // On failure the view keeps whatever it showed before.
                    DebugLog.logError(e);
                }
            }
        }).start();
    }
}
