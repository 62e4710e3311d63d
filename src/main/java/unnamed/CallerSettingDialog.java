/*
 * A full-width dialog anchored to the bottom of the screen that offers to turn on the caller
 * feature. Its Builder inflates the layout, styles the open button as a green rounded pill and
 * forwards that button's clicks to the listener it holds. Dismissing the dialog while the caller
 * SDK reports the feature off stores the "CallerRedDot" preference as true.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.ads.adsdk.FDuCallerSdk;
import com.brinedor.customad.RoundRectDrawable;

public class CallerSettingDialog extends Dialog {

    public CallerSettingDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void dismiss() {
        // A failure in the SDK check or the preference write is logged and never blocks the
        // dismiss that follows.
        try {
            if (!FDuCallerSdk.isEnableDuCaller()){
                PrefsHelper.putBoolean("CallerRedDot", getContext(),true);
            }
        } catch (Throwable e) {
            StaticFlurryEvent.logThrowable(e);
        }
        super.dismiss();
    }

    public static class Builder {
        private Context context;
        /**
         * Read at click time rather than at create time, so a listener set after create still
         * takes effect.
         */
        private View.OnClickListener clickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public CallerSettingDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CallerSettingDialog dialog = new CallerSettingDialog(context, R.style.UploadAppDialog);
            Window window = dialog.getWindow();
            // Cleared so the full width set below is not inset by decor padding.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // full width, wrapped height, anchored at the bottom
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
            View layout = inflater.inflate(R.layout.dlg_caller_setting, null);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            Button openButton = (Button) layout.findViewById(R.id.open_caller_btn);
            RoundRectDrawable roundRectDrawable = new RoundRectDrawable();
            // A 26dp radius converted to pixels for this screen's density.
            roundRectDrawable.setRadius(DensityUtil.dip2px(context, 26.0F));
            roundRectDrawable.setColor(0xff21b174);
            // Fully opaque colour, since the top byte is ff.
            openButton.setBackgroundDrawable(roundRectDrawable);

            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the button does nothing, and the dialog is not dismissed
                    // automatically either way.
                    if(clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            });

            return dialog;
        }

        public Builder setOnClickListener(View.OnClickListener onClickListener) {
            this.clickListener = onClickListener;
            return this;
        }
    }
}
