/*
 * Wraps several third-party native-ad SDKs behind one interface. The init factory maps a
 * NativeType to a concrete subclass. The caller attaches a listener, calls request with a context
 * and unit key, and later registers or unregisters views and calls destoryAd. Subclasses turn
 * their SDK's callbacks into loadSuccess, loadFailed and adClicked, which forward to the listener
 * with this instance's type. loadSuccess first converts the SDK object into a FotoNativeInfo
 * through the subclass's makeNativeInfo.
 */
package com.brinedor.ads.ad3ad;

import android.content.Context;
import android.view.View;

import com.brinedor.ads.FotoNativeInfo;
import com.brinedor.ads.wallmode.FotoNativeAd;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.DebugLog;

public abstract class Base3Ad {

    /**
     * Set once by the constructor and passed with each of the three listener callbacks, so a
     * single listener can tell adapters apart.
     */
    public FotoNativeAd.NativeType type;
    protected Base3Ad(FotoNativeAd.NativeType t) {
        type = t;
    }

    public interface Base3AdListener {
        void onAdLoaded(FotoNativeInfo nativeInfo, FotoNativeAd.NativeType type);
        void onAdError(int code, FotoNativeAd.NativeType type);
        void onAdClicked(FotoNativeAd.NativeType type);
    }

    /**
     * Held weakly, so the adapter does not keep the listener alive; once the listener is
     * collected, every callback is skipped without error.
     */
    protected WeakReference<Base3AdListener> weakListener = null;
    /**
     * Clears any previous reference before storing the new one; passing null leaves no listener
     * attached.
     */
    public void setAdListener(Base3AdListener listener) {

        if (weakListener != null) {
            weakListener.clear();
            weakListener = null;
        }

        if (listener != null) {
            weakListener = new WeakReference<Base3AdListener>(listener);
        }
    }

    public abstract void request(Context context, String key);

    protected abstract FotoNativeInfo makeNativeInfo(Object nativeData);

    public abstract void unregisterView();

    public abstract void destoryAd();

    public abstract void registerViewForInteraction(View view, List<View> clickViews);
    public abstract void registerViewForInteraction(View view);

    /**
     * Returns null for any NativeType without a case below, so callers must check the result
     * before using it.
     */
    public static Base3Ad init(FotoNativeAd.NativeType t) {
        Base3Ad adapter = null;

        switch (t) {
            case MOBVISTA:
                adapter = new FMVCommon3Ad(t);
                break;

            case ALTAMOB:
                adapter = new FAltamob3Ad(t);
                break;

            case SOLO:
                adapter = new FSolo3Ad(t);
                break;

            case CLOUDMOBI:
                adapter = new FYeahmobi3Ad(t);
                break;

            case MOBPOWER:
                adapter = new FMobPower3Ad(t);
                break;
        }
        return adapter;
    }

    /**
     * makeNativeInfo runs only when a listener is still present. Any Throwable, from the
     * conversion or from the listener's own onAdLoaded, is logged and swallowed.
     */
    protected void loadSuccess(Object args) {
        try {
            if (weakListener != null && weakListener.get() != null) {
                weakListener.get().onAdLoaded(makeNativeInfo(args), type);
            }
        } catch (Throwable e) {
            DebugLog.logError(e);
        }
    }

    protected void loadFailed(int code) {
        try {
            if (weakListener != null && weakListener.get() != null) {
                weakListener.get().onAdError(code, type);
            }
        } catch (Throwable e) {
            DebugLog.logError(e);
        }
    }

    protected void adClicked() {
        try {
            if (weakListener != null && weakListener.get() != null) {
                weakListener.get().onAdClicked(type);
            }
        } catch (Throwable e) {
            DebugLog.logError(e);
        }
    }

    /**
     * The default returns null; an adapter that binds its ad by inserting its own layout into the
     * container overrides this.
     */
    public View getRegistedView(View containerView) {
        return null;
    }
}
