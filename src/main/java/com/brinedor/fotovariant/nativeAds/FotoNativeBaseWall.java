package com.brinedor.fotovariant.nativeAds;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brinedor.fotovariant.abstractor.IVariantFactory;

import java.util.List;

/** A view that shows one loaded native ad. */
public abstract class FotoNativeBaseWall extends FrameLayout {

    public interface NativeAdListener {
        void adLoaded(FotoNativeBaseWall ad);
        void adFailed();
        void adClicked();
    }

    /** The network the shown ad came from. */
    public IVariantFactory.NativeAdType mTopNativeType;
    protected IVariantFactory.NativeStyle nativeStyle = IVariantFactory.NativeStyle.LAUNCH_STYLE;
    protected String fabricEvent = "NativeWall";

    public FotoNativeBaseWall(Context context) {
        super(context);
    }

    public IVariantFactory.NativeAdType getmTopNativeType() {
        return mTopNativeType;
    }

    /** The analytics event the wall's shows are logged under. */
    public void setFabricEvent(String event) {
        fabricEvent = event;
    }

    public void setNativeStyle(IVariantFactory.NativeStyle style) {
        nativeStyle = style;
        applyStyle();
    }

    public void changeToLaunchUI() {
        setNativeStyle(IVariantFactory.NativeStyle.LAUNCH_STYLE);
    }

    protected abstract void applyStyle();

    /** Logs the show and lets the network count clicks on clickView (the whole ad when null). */
    public abstract void registerImpression(View clickView, List<View> clickViews);

    /** Takes the wall off the screen; subclasses also let go of the network's ad. */
    public void destroyAdWall() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
