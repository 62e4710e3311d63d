/*
 * Shows a full-screen interstitial that holds the ad view kept in the static
 * FotoAdFactory.enterIntersAdView, moving it into this layout's container. The screen closes in
 * three ways: from the close image, whenever it starts again after its first start, and on back
 * only when a per-instance random roll falls within the configured rate. onDestroy tears down the
 * shared ad view and clears the static reference, so each stored view is shown by at most one
 * screen.
 */
package com.brinedor.adinterstitial;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.brinedor.ad.FotoAdFactory;
import com.brinedor.ad.FotoAdMediationDB;

import java.util.Random;

import unnamed.R;

public class FotoEnterIntersActivity extends Activity {

    private boolean isFirstStart = true;

    int enterBackRate;
    /**
     * A roll from 0 to 99, drawn once per screen; back closes when roll <= rate, so a rate of 30
     * closes on 31 of 100 rolls, and even a rate of 0 closes on a roll of 0.
     */
    int randomRoll = new Random().nextInt(100);


    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Read here: the rate comes from the preferences, which need the context onCreate has.
        enterBackRate = FotoAdMediationDB.getEnterBackRate(this);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN );


        setContentView( R.layout.activity_enter_inters );


        //adView
        FrameLayout adContainer = (FrameLayout) findViewById( R.id.ad_container );
        if( FotoAdFactory.enterIntersAdView != null ) {
            FotoAdFactory.enterIntersAdView.registerImpression( null, null );


// 先移除 旧的parent
            ViewGroup oldParent = (ViewGroup) FotoAdFactory.enterIntersAdView.getParent();
            if( oldParent != null ) {
                // A view that still has a parent makes addView throw; this empties the whole old
                // parent, not only the ad view.
                oldParent.removeAllViews();
            }
            adContainer.removeAllViews();
            adContainer.addView( FotoAdFactory.enterIntersAdView );
        }

        //close
        findViewById( R.id.dlg_close_img ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                finish();
            }
        } );


    }


    @Override
    protected void onStart() {
        super.onStart();

        // A second onStart means the user came back after leaving, so the screen closes instead of
        // showing the ad again.
        if( !isFirstStart ) {
            finish();
        }
        isFirstStart = false;
    }


    @Override
    public void onBackPressed() {
        // super is not called, so back does nothing when the roll is above the rate.
        if( randomRoll <= enterBackRate ) {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if( FotoAdFactory.enterIntersAdView != null ) {
            FotoAdFactory.enterIntersAdView.destroyAdWall();
            // Cleared so a later onCreate skips a view that was already destroyed.
            FotoAdFactory.enterIntersAdView = null;
        }
    }
}
