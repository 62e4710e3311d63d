/*
 * Shows a saving dialog whose percentage text climbs by random steps to 100, then displays "Saved"
 * or "Failed" alongside a preloaded native ad held in FotoAdFactory.savingDlgAdView.
 * Builder.create inflates the layout, stores the dialog and its views in static fields and
 * attaches the preloaded ad at once. show() schedules a Timer task that posts each increment
 * through the Handler, so setHandler must be called first. On success with no ad shown, the dialog
 * dismisses itself 500 ms later if its Activity is still alive. dismiss() detaches the shared ad
 * view so it can be added elsewhere, then cancels the timer.
 */
package com.brinedor.addlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.ad.ApplicationState;
import com.brinedor.ad.FotoAdFactory;
import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.fotovariant.abstractor.IVariantFactory;
import com.brinedor.fotovariant.nativeAds.FotoNativeBaseWall;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.R;

public class SavingAdDialog extends Dialog {
    private int progress = 0;
    private Context context;
    private Handler handler;
    private Timer timer = new Timer();
    private ProgressTask progressTask = new ProgressTask();

    private static SavingAdDialog instance;
    private static TextView progressText;
    private static TextView stateText;
    private static ImageView okImage;

    /**
     * Static and shared: a FAILED set from outside before progress reaches 100 is kept by the
     * progress task instead of being overwritten with SUCCESS.
     */
    private static STATE state = STATE.UNKNOWN;
    private static boolean adShown = false;
    protected SavingAdDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Records the state, but changes views only when the current dialog is showing and progress is
     * 100; the dialog becomes cancelable whenever it is showing.
     */
    public void setState(STATE s) {
        state = s;
        if (instance != null && instance.isShowing()) {
            if (progress == 100 && stateText != null) {
                switch (s) {
                    case SUCCESS:
                        okImage.setVisibility(View.VISIBLE);
                        stateText.setText("Saved");
                        if (!adShown) {
                            // Auto-close happens only without an ad; when an ad is showing, the
                            // dialog stays until the user closes it. The dismiss is skipped if the
                            // Activity is finishing or destroyed.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (instance.isActivityAlive(context))
                                        instance.dismiss();
                                }
                            }, 500);

                        }
                        break;
                    case FAILED:
                        stateText.setText("Failed");
                        break;
                    case UNKNOWN:
                        break;
                }
                progressText.setVisibility(View.GONE);

            }
            instance.setCancelable(true);
        }
    }

    public void scheduleProgress() {
        if (instance != null && instance.isShowing() && progressText != null) {
            if (timer != null) {
                if (progressTask != null) {
                    // First tick after 500 ms, then every 50 ms.
                    timer.schedule(progressTask, 500, 50);
                }
            }
        }
    }

    @Override
    public void show() {
        super.show();
        scheduleProgress();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The ad view is a shared static held by FotoAdFactory, so it is detached here so a later
        // dialog's container can add it.
        if (adShown) {
            if (FotoAdFactory.savingDlgAdView != null) {
                if (FotoAdFactory.savingDlgAdView.getParent() != null) {
                    ((ViewGroup) FotoAdFactory.savingDlgAdView.getParent()).removeView(FotoAdFactory.savingDlgAdView);
                }
            }
        }
        if(progressTask != null){
            progressTask.cancel();
            progressTask = null;
        }
        if (timer != null) {
            timer.cancel();;
            timer = null;
        }
    }

    /**
     * Runs on the Timer's thread and only posts to the handler, where progress and the text are
     * updated.
     */
    class ProgressTask extends TimerTask {
        @Override
        public void run() {
            if (progress < 100) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressText != null) {
                            Random r = new Random();
                            // nextInt(10) yields 0..9 and 0 becomes 2, so each tick adds 1..9,
                            // about 4.7 on average, roughly 22 ticks or 1.1 s after the first
                            // delay. Example: 96 plus 6 gives 102, clamped to 100.
                            int step = r.nextInt(10);
                            if (step < 1) {
                                step = 2;
                            }
                            progress += step;
                            if (progress >= 100) {
                                progress = 100;
                                // Keeps a failure reported earlier; otherwise completion counts as
                                // success.
                                setState(state == STATE.FAILED ? STATE.FAILED : STATE.SUCCESS);
                                if (timer != null) {
                                    timer.cancel();
                                }
                                if (progressTask != null) {
                                    progressTask.cancel();
                                }
                            }
                            progressText.setText("" + progress + "%");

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

    public static class Builder {
        private final String tag = "saving_dialog";
        protected Context context;
        private FrameLayout adContainer;
        private View adContainer2;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Builds the dialog, resets the shared state and ad flag, and binds the static views
         * before attaching the preloaded ad.
         */
        public SavingAdDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            instance = new SavingAdDialog(context, R.style.UploadAppDialog);

            View view = inflater.inflate(R.layout.dlg_saving, null);
            instance.addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            adShown = false;
            state = STATE.UNKNOWN;

            view.findViewById(R.id.dlg_close_img).setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (state == STATE.SUCCESS || state == STATE.FAILED)
                        instance.dismiss();
                }
            });
            progressText = (TextView) view.findViewById(R.id.saving_progress);
            stateText = (TextView) view.findViewById(R.id.saving_state);
            okImage = (ImageView) view.findViewById(R.id.saving_ok_img);

            adContainer = (FrameLayout) view.findViewById(R.id.adcontainer);
            adContainer2 = view.findViewById(R.id.adcontainer1);
            loadAd(adContainer);

            instance.setContentView(view);

            return instance;
        }


        /**
         * Besides attaching the ad, this reads the native type from FotoAdFactory.savingDlgAdView,
         * which is the ad passed in by loadAd. For Facebook ads it records the display time and
         * count.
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

                if (FotoAdFactory.savingDlgAdView.getmTopNativeType() == IVariantFactory.NativeAdType.FACEBOOK) {
                    SharedPreferences fotoadStrategySp = ApplicationState.getmContext().getSharedPreferences("FotoAdStrategy", Context.MODE_PRIVATE);
                    // Stores epoch milliseconds, then reads the stored count (0 if absent), adds
                    // one and writes it back in a separate apply.
                    fotoadStrategySp.edit().putLong("SavingDlgAdDisTime", System.currentTimeMillis()).apply();
                    int num = fotoadStrategySp.getInt("FBSavingDlgAdDisTimes", 0);
                    num++;
                    fotoadStrategySp.edit().putInt("FBSavingDlgAdDisTimes", num).apply();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                StaticFlurryEvent.logThrowable(e);
            }
        }

        /**
         * No request is made here; only the preloaded ad is used, resized to wrap its content. If
         * none exists, adShown stays false and the dialog auto-dismisses after success.
         */
        public void loadAd(final FrameLayout adContainer) {
            try {
                if (FotoAdFactory.savingDlgAdView != null) {
                    FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) FotoAdFactory.savingDlgAdView.getLayoutParams();
                    if (layoutparams != null) {
                        layoutparams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                        layoutparams.height = FrameLayout.LayoutParams.WRAP_CONTENT;

                        FotoAdFactory.savingDlgAdView.setLayoutParams(layoutparams);
                    }
                    showAd(FotoAdFactory.savingDlgAdView, adContainer);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                StaticFlurryEvent.logThrowable(e);
            }
        }
    }

    /**
     * Returns false for a null or non-Activity context. isDestroyed() exists only from API 17, so
     * older versions check isFinishing() alone.
     */
    public boolean isActivityAlive(Context context) {
        if (context == null || !(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !(activity.isDestroyed() || activity.isFinishing());
        } else {
            return !activity.isFinishing();
        }
    }
}
