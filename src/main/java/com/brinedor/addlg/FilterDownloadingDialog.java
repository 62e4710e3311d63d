/*
 * Shows a modal dialog with a simulated download progress bar that climbs by random steps, then
 * hides the bar and reveals a "use" button, while a native ad may load into the same dialog.
 * Builder.create inflates the layout, keeps the new dialog and its views in static fields, and
 * starts an ad request whose callback attaches the ad through showAd. show() either jumps straight
 * to 100 when there is no network or schedules a Timer whose task posts each increment through the
 * Handler, so setHandler must be called before show() when online. Reaching 100 calls
 * setState(SUCCESS); the close image only dismisses once the state is SUCCESS or FAILED. dismiss()
 * cancels the timer and clears the static views if this dialog is still the current one.
 */
package com.brinedor.addlg;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinedor.ad.ApplicationState;
import com.brinedor.ad.FotoAdMediationDB;
import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.fotovariant.abstractor.IVariantFactory;
import com.brinedor.fotovariant.nativeAds.FotoNativeBaseWall;
import com.obrora.activity.library.view.NumberProgressBar;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.DensityUtil;
import unnamed.AdLoader;
import unnamed.R;

public class FilterDownloadingDialog extends Dialog {
    /**
     * Simulated percentage from 0 to 100; changed by runnables posted to the handler, or set
     * directly to 100 in show() when offline.
     */
    private int progress = 0;
    private Context context;
    private Handler handler;
    /**
     * A cancelled Timer or TimerTask cannot be scheduled again, so dismiss() nulls both and
     * scheduleProgress() then does nothing if this dialog is shown a second time.
     */
    private Timer timer = new Timer();
    private ProgressTask progressTask = new ProgressTask();

    /**
     * Static so the Builder's listeners, the ad callback and setState can reach the most recently
     * created dialog; each create() replaces it.
     */
    private static FilterDownloadingDialog instance;
    private static NumberProgressBar progressBar;
    private static TextView tipView;
    private static TextView useView;
    static FotoNativeBaseWall adView;

    private static STATE state = STATE.UNKNOWN;
    /**
     * Set true when showAd attaches an ad; reset to false by create() and by a failed ad load.
     */
    private static boolean adShown = false;
    protected FilterDownloadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Stores the state in the shared static field, then changes views only when the current dialog
     * is showing and progress is 100. For example, FAILED at progress 40 just records the state
     * and makes the dialog cancelable, which also lets the close image work.
     */
    public void setState(STATE s) {
        state = s;
        if (instance != null && instance.isShowing()) {
            if (progress == 100 && tipView != null) {
                switch (s) {
                    case SUCCESS:
                        useView.setVisibility(View.VISIBLE);
                        if (!adShown) {
                        }
                    case FAILED:
                        break;
                    case UNKNOWN:
                        break;
                }
                tipView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
            instance.setCancelable(true);
        }
    }

    /**
     * First tick after 3000 ms, then every 100 ms; requires isShowing(), so it must run after
     * super.show().
     */
    public void scheduleProgress() {
        if (instance != null && instance.isShowing() && progressBar != null) {
            if (timer != null) {
                if (progressTask != null) {
                    timer.schedule(progressTask, 3000, 100);
                }
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Offline: the animation is skipped and the dialog completes at once; loadAd also requires
        // network, so no ad is loaded in this case.
        if (!DensityUtil.isNetworkAvailable(context)) {
            progress = 100;
            setState(STATE.SUCCESS);
        } else {
            scheduleProgress();
        }
    }
    @Override
    public void dismiss() {
        super.dismiss();
        if(progressTask != null){
            progressTask.cancel();
            progressTask = null;
        }
        if (timer != null) {
            timer.cancel();;
            timer = null;
        }
        // Statics are cleared only when this dialog is still the current one, so dismissing an
        // older dialog does not wipe the views of a newer one.
        if (instance == this) {
            instance = null;
            progressBar = null;
            tipView = null;
            useView = null;
            adView = null;
        }
    }

    /**
     * Runs on the Timer's background thread and only posts to the handler, so the progress
     * arithmetic and view updates happen on the handler's thread.
     */
    class ProgressTask extends TimerTask {
        @Override
        public void run() {
            if (progress < 100) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressBar != null) {
                            Random r = new Random();
                            // nextInt(8) yields 0..7 and 0 becomes 2, so each tick adds 1..7,
                            // about 3.75 on average, roughly 27 ticks or 2.7 s after the 3 s
                            // delay.
                            int step = r.nextInt(8);
                            if (step < 1) {
                                step = 2;
                            }
                            progress += step;
                            // Clamp and stop the timer so no further ticks post; for example, 97
                            // plus a step of 5 gives 102, stored as 100.
                            if (progress >= 100) {
                                progress = 100;
                                setState(STATE.SUCCESS);
                                if (timer != null) {
                                    timer.cancel();
                                }
                                if (progressTask != null) {
                                    progressTask.cancel();
                                }
                            }
                            progressBar.setProgress(progress);
                        }

                    }
                });
            }
        }
    }

    public static enum STATE {
        UNKNOWN,
        SUCCESS,
        FAILED;
    }

    /**
     * Builds the dialog and wires the close button, the use button and the ad container.
     */
    public static class Builder {
        private final String tag = "filter_downloading_dialog";
        protected Context context;
        private UseListener listener;
        private FrameLayout adContainer;
        private View adContainer2;

        public Builder(Context context) {
            this.context = context;
        }

        public FilterDownloadingDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            instance = new FilterDownloadingDialog(context, R.style.UploadAppDialog);

            View view = inflater.inflate(R.layout.dlg_filter_downloading, null);
            instance.addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // These statics are shared by every dialog, so they are reset to keep a previous
            // dialog's ad or state from carrying over.
            adShown = false;
            state = STATE.UNKNOWN;

            view.findViewById(R.id.dlg_close_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close image only works after completion or failure; before that the
                    // click is ignored.
                    if (state == STATE.SUCCESS || state == STATE.FAILED) {
                        StaticFlurryEvent.logFabricEvent("FilterNoti", "ClickBtn", "CloseBtn");
                        instance.dismiss();
                    }
                }
            });
            progressBar = (NumberProgressBar) view.findViewById(R.id.filter_progress_bar);
            tipView = (TextView) view.findViewById(R.id.filter_tip);
            useView = (TextView) view.findViewById(R.id.filter_use);
            useView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        StaticFlurryEvent.logFabricEvent("FilterNoti", "ClickBtn", "UseACT");
                        listener.onUse();
                    }
                }
            });

            adContainer = (FrameLayout) view.findViewById(R.id.adcontainer);
            adContainer2 = view.findViewById(R.id.adcontainer1);
            // Both container fields are assigned first because showAd sets their visibility.
            loadAd(adContainer);

            instance.setContentView(view);

            return instance;
        }

        public Builder setListener(UseListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A View can have only one parent, so the ad is detached from any previous parent before
         * addView; failures are caught and logged instead of propagating.
         */
        public void showAd(FotoNativeBaseWall ad, FrameLayout adContainer) {
            if (adContainer == null || ad == null)
                return;
            try {
                if (ad.getParent() != null) {
                    ((ViewGroup) ad.getParent()).removeView(ad);
                }
                adContainer.addView(ad);
                ad.registerImpression(null, null);
                this.adContainer.setVisibility(View.VISIBLE);
                this.adContainer2.setVisibility(View.VISIBLE);
                adShown = true;
            } catch (Throwable e) {
                e.printStackTrace();
                StaticFlurryEvent.logThrowable(e);
            }
        }

        /**
         * Requests an ad only when ApplicationState._isGoogleApk is set and a network is
         * available, and skips an empty ad id. On load, the previous static ad view is detached
         * and replaced before the new one is shown.
         */
        public void loadAd(final FrameLayout adContainer) {
            try {
                if (ApplicationState._isGoogleApk && DensityUtil.isNetworkAvailable(context)) {
                    String adId = FotoAdMediationDB.getYTFilterDownloadAd(context);
                    if (!TextUtils.isEmpty(adId)) {
                        AdLoader.load(context, adId, IVariantFactory.NativeStyle.FILTER_DOWNLOADING_STYLE, new FotoNativeBaseWall.NativeAdListener() {
                            @Override
                            public void adLoaded(FotoNativeBaseWall ad) {
                                if (ad != null) {
                                    if (adView != null && adView.getParent() != null) {
                                        ((ViewGroup) adView.getParent()).removeView(adView);
                                    }
                                    adView = ad;
                                    showAd(adView, adContainer);
                                }
                            }

                            @Override
                            public void adFailed() {
                                adShown = false;
                            }

                            @Override
                            public void adClicked() {
                            }
                        });
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                StaticFlurryEvent.logThrowable(e);
            }
        }
    }
    /**
     * Called when the user taps the use button.
     */
    public static interface UseListener {
        void onUse();
    }
}
