/*
 * Builds a rating prompt with rate and close buttons and a looping star animation over the rating
 * bar. The Builder inflates the layout, trims the header image with createRibbonBitmap and wires
 * each button only when its listener was supplied. It then starts a cycle: a hand image animates
 * in, the stars turn gold one by one, a pause follows and the cycle repeats. Animation-end
 * callbacks drive the cycle through starIndex and animating, which are shared on the Builder, and
 * it stops only when a button click calls resetRating.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facetune.face.tune.R;
import com.instabeauty.application.InstaBeautyApplication;

public class RatingDialog extends Dialog
{
    /**
     * Construct a new Dialog with the specified theme.
     *
     * @param context              The Context to create this Dialog from.
     * @param dialogLayoutResource The theme resource to use for this Dialog.
     */
    public RatingDialog(Context context, int dialogLayoutResource)
    {
        super(context, dialogLayoutResource);
    }

    // Clips the given drawable to a shape with rounded top corners; returns null on failure.
    private static Bitmap createRibbonBitmap(Context ctx, int iconID, float Radius)
    {
        try {
            Bitmap icon = BitmapDecoder.decodeResource(ctx.getResources(), iconID);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // A transparent ARGB bitmap the size of the icon, so pixels left outside the path stay
            // see-through.
            Bitmap resultBitmap = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            Path clip = new Path();
            // x runs from -1 to width+1, so both side edges lie outside the bitmap and only the
            // two top corners are trimmed.
            clip.moveTo(0 - 1, 0 + Radius);
            // With the control point equal to the start point, each quadTo traces a straight
            // diagonal, e.g. a Radius of 10 cuts the corner from (-1,10) to (10,0).
            clip.quadTo(0 - 1, 0 + Radius, 0 + Radius, 0);
            clip.lineTo(icon.getWidth() - Radius, 0);
            clip.quadTo(icon.getWidth() - Radius, 0, icon.getWidth() + 1, 0 + Radius);
            clip.lineTo(icon.getWidth() + 1, icon.getHeight());
            clip.lineTo(0 - 1, icon.getHeight());
            clip.lineTo(0 - 1, 0 + Radius);
            clip.close();
            // The path is filled first; SRC_IN then keeps icon pixels only where that fill is, so
            // drawing in the other order would show the whole icon.
            canvas.drawPath(clip, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(icon, 0, 0, paint);
            return resultBitmap;
        } catch (Exception exp) {

        } catch (Error e) {

        }
        // Reached on exceptions and on errors such as running out of memory, leaving the image
        // view empty.
        return null;
    }

    public static class Builder
    {
        private Context context;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder setPositiveButton(String ok, DialogInterface.OnClickListener positiveListener)
        {
            // The button text is ignored; only the listener is stored.
            this.positiveListener = positiveListener;
            return this;
        }

        public Builder setNegativeButton(String not_ok, DialogInterface.OnClickListener negativeListener)
        {
            // As with the positive button, the text argument is not used.
            this.negativeListener = negativeListener;
            return this;
        }

        public RatingDialog create()
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final RatingDialog dialog = new RatingDialog(context, R.style.FiveFractionDialog);
            View layout = inflater.inflate(R.layout.five_fraction_dialog, null);
            // FILL_PARENT has the same value as MATCH_PARENT.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ((TextView)layout.findViewById(R.id.text_view)).setText(R.string.five_star_rate);

            ImageView img = (ImageView) layout.findViewById(R.id.color_bg_img);

            // A 5dp corner converted to pixels.
            img.setImageBitmap(createRibbonBitmap(context, R.drawable.five_fracation_bg,
                    DensityUtil.dip2px(context, 5.0F)));
            // set the confirm button
            if (positiveListener != null) {
                FrameLayout btn_rate = (FrameLayout) layout.findViewById(R.id.btn_rate);
                btn_rate.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Called before the listener so the loop stops: the next animation-end
                        // callback sees animating false and returns.
                        resetRating();
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        // hide only makes the window invisible; the dialog is not dismissed, so
                        // dismiss listeners do not run.
                        dialog.hide();
                    }
                });

                btn_rate.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Pressed colour while the finger is down or moving, normal colour on up,
                        // cancel or any other action; returning false lets the click listener
                        // still receive the events.
                        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                            btn_rate.setBackgroundColor(InstaBeautyApplication.appContext.getResources().getColor(R.color.rating_btn_pressed));
                        } else {
                            btn_rate.setBackgroundColor(InstaBeautyApplication.appContext.getResources().getColor(R.color.rating_btn_normal));
                        }

                        return false;
                    }
                });
            }
            // set the cancel button
            if (negativeListener != null) {
                final View btn_close = ((View) layout.findViewById(R.id.btn_close));
                btn_close.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        resetRating();
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        dialog.hide();
                    }
                });
                btn_close.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                            btn_close.setBackgroundColor(InstaBeautyApplication.appContext.getResources().getColor(R.color.rating_close_pressed));
                        } else {
                            btn_close.setBackgroundColor(InstaBeautyApplication.appContext.getResources().getColor(R.color.rating_close_normal));
                        }

                        return false;
                    }
                });
            }

            // The TranslateAnimations that time the star steps run on this panel.
            LinearLayout ratePanel = (LinearLayout) layout.findViewById(R.id.ratingbar);
            star1 = (ImageView) layout.findViewById(R.id.img_star1);
            star2 = (ImageView) layout.findViewById(R.id.img_star2);
            star3 = (ImageView) layout.findViewById(R.id.img_star3);
            star4 = (ImageView) layout.findViewById(R.id.img_star4);
            star5 = (ImageView) layout.findViewById(R.id.img_star5);
            handImage = (ImageView) layout.findViewById(R.id.img_hand);
            handImage.setVisibility(View.INVISIBLE);

            dialog.setContentView(layout);

            // The cycle starts at build time, before the dialog is shown.
            startRating(ratePanel);

            return dialog;
        }

        /**
         * View and animation state live on the Builder, so a second create on the same Builder
         * replaces these views and restarts the shared counter.
         */
        private ImageView star1, star2, star3, star4, star5;
        private ImageView handImage;
        /**
         * Cleared only by resetRating; every animation step checks it before scheduling the next.
         */
        boolean animating = false;

        private void updateStars(int star)
        {
            // Gold for the first star positions and gray for the rest, e.g. 3 gives gold, gold,
            // gold, gray, gray and 0 grays all five.
            if(star >= 1){star1.setBackgroundResource(R.drawable.star_gold);}else {star1.setBackgroundResource(R.drawable.star_gray);}
            if(star >= 2){star2.setBackgroundResource(R.drawable.star_gold);}else {star2.setBackgroundResource(R.drawable.star_gray);}
            if(star >= 3){star3.setBackgroundResource(R.drawable.star_gold);}else {star3.setBackgroundResource(R.drawable.star_gray);}
            if(star >= 4){star4.setBackgroundResource(R.drawable.star_gold);}else {star4.setBackgroundResource(R.drawable.star_gray);}
            if(star >= 5){star5.setBackgroundResource(R.drawable.star_gold);}else {star5.setBackgroundResource(R.drawable.star_gray);}
        }

        public void startRating(View animationView)
        {
            animating = true;
            // Index 0 starts with every star gray and the hand animation.
            starIndex = 0;
            animateStars(animationView);
        }

        private void resetRating()
        {
            animating = false;
            starIndex = 0;
        }

        int starIndex = 0;

        // Lights the stars one after another, then restarts after a pause.
        private void animateStars(final View animationView)
        {
            // Cycle: index 0 grays all stars and animates the hand in; its end sets index 1, then
            // each 200 ms step lights one more star up to 5, and index 6 triggers a 1 s pause
            // before restarting at 0. An exception ends the cycle, since no further step is
            // scheduled.
            try {
                if (animationView == null || !animating) return;
                if (starIndex > 5) {
                    animateFinish(animationView);
                    return;
                }

                updateStars(starIndex);
                if (starIndex == 0) {
                    animateHand(true, animationView);
                } else {
                    // Translating from 0 to 0 moves nothing; the animation serves only as a 200 ms
                    // timer whose end advances starIndex.
                    Animation scale = new TranslateAnimation(0, 0, 0, 0);

                    scale.setDuration(200);
                    scale.setInterpolator(new DecelerateInterpolator());
                    scale.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            starIndex++;
                            animateStars(animationView);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    animationView.startAnimation(scale);
                }
            } catch (Exception exp) {
            }
        }

        private void animateFinish(final View animationView)
        {
            if (animationView == null || !animating) return;

            try {
                Animation scale = new TranslateAnimation(0, 0, 0, 0);

                // A 1 s hold with all five stars gold before the cycle restarts.
                scale.setDuration(1000);
                scale.setInterpolator(new DecelerateInterpolator());
                scale.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Restarts the cycle at the gray state; animating stays true until a
                        // button click.
                        starIndex = 0;
                        animateStars(animationView);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                animationView.startAnimation(scale);
            } catch (Exception exp) {
            }
        }

        private void animateHand(final boolean show, final View animationView)
        {
            try {
                // handImage is still null until create has run.
                if (handImage==null || !animating) return;
                Animation scale = AnimationUtils.loadAnimation(context, R.anim.rating_hand_show);
                if (!show) {
                    scale = AnimationUtils.loadAnimation(context, R.anim.rating_hand_hide);
                }
                // Overrides whatever duration the animation resource declares.
                scale.setDuration(300);
                scale.setInterpolator(new DecelerateInterpolator());
                scale.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Only the show animation advances the cycle: its end lights star 1 and
                        // starts hiding the hand at the same time, while the end of the hide
                        // animation does nothing.
                        if (show) {
                            starIndex++;
                            animateStars(animationView);
                            animateHand(false, animationView);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                handImage.startAnimation(scale);
            } catch (Exception exp) {
            }
        }
    }
}
