/*
 * Runs the main photo-editing screen: it shows the picture, switches between two tool panels, lets
 * the user hold a button to compare, and steps through undo and redo. Tool choices, previews and
 * the final bitmap go to a host through Listener. The host must set listener before onCreateView,
 * which pulls the bitmap and engine from it and asks to cancel if either is missing. currentBitmap
 * is the state that display, compare, undo/redo and save share, and BitmapCacheManager's singleton
 * holds the history behind the undo and redo buttons.
 */
package com.brinedor.beautyui.newui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facetune.face.tune.R;
import com.brinedor.beautyui.BeautyAdjutItemView;
import com.brinedor.beautyui.NewTouchImageView;
import com.brinedor.beautyui.ProEidtActionBarView;
import com.brinedor.beautyui.TBeautyAdjustScrollView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BeautyEngine;
import unnamed.BitmapCacheManager;

public class MNewBeautyMainFragment  extends Fragment{

    /**
     * Callbacks to the hosting screen: loadBitmap and getProcessor supply the first picture and
     * the engine, and the rest report what the user does.
     */
    public interface Listener{
        void onSave(Bitmap newBt);
        void onCancel();
        void onPreview(Bitmap newBt);

        void onToolSelected(TBeautyAdjustScrollView.MainToolState tools);
        BeautyEngine getProcessor();
        Bitmap loadBitmap();
    }
    /**
     * Package-private with no setter here; if it is not assigned before the view is created, no
     * bitmap is loaded and every listener-guarded action is skipped.
     */
    Listener listener;

    private TBeautyAdjustScrollView mainScrollView;
    private MNewProEditScrollView secondScrollView;
    private ProEidtActionBarView actionBar;


    private NewTouchImageView touchImageView;
    private FrameLayout waitingContainer;
    private BeautyAdjutItemView oneKeyButton;
    private ImageView compareButton;
    private Button faceBeautyButton;
    private Button editorButton;

    private BeautyEngine processor;

    public final String TAG="MNewBeautyMainFragment";
    /**
     * The picture on screen after any undo or redo; accept saves it and the compare button
     * restores it.
     */
    Bitmap currentBitmap=null;

    public MNewBeautyMainFragment() {
        currentBitmap=null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_fotobeauty_main, container, false);

        mainScrollView = (TBeautyAdjustScrollView) fragmentView.findViewById(R.id.main_scrollview);

        secondScrollView = (MNewProEditScrollView) fragmentView.findViewById(R.id.second_scrollview);

        actionBar = (ProEidtActionBarView) fragmentView.findViewById(R.id.proEidtActionBarView1);


        touchImageView = (NewTouchImageView) fragmentView.findViewById(R.id.imageview_touch);

        waitingContainer = (FrameLayout) fragmentView.findViewById(R.id.waittingcontainer);

        oneKeyButton = (BeautyAdjutItemView) fragmentView.findViewById(R.id.btnOneKey);
        compareButton = (ImageView) fragmentView.findViewById(R.id.btncompare);

        faceBeautyButton = (Button) fragmentView.findViewById(R.id.face_beauty);
        editorButton = (Button) fragmentView.findViewById(R.id.editor);

        // Hidden first; it is shown again near the end of this method while loaded is false.
        waitingContainer.setVisibility(View.GONE);

        //如果原图不存在直接退出
        if(listener!=null){

           currentBitmap= listener.loadBitmap();
           processor=listener.getProcessor();
            // Both must be present; otherwise the host is asked to cancel, but the rest of the
            // view is still wired up.
            if (null!=currentBitmap && null!=processor) {

                touchImageView.setImageBitmap(currentBitmap);

            }else{
                listener.onCancel();
            }
        }

        //人脸美化
        faceBeautyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two panels share the same space, so one is made visible and the other
                // invisible, and the tab text colors follow.
                mainScrollView.setVisibility(View.VISIBLE);
                secondScrollView.setVisibility(View.INVISIBLE);

                faceBeautyButton.setTextColor(getResources().getColor(io.monsterx.R.color.editor_tab_selected));

                editorButton.setTextColor(getResources().getColor(io.monsterx.R.color.editor_tab_normal));
            }
        });

        //修图工具
        editorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainScrollView.setVisibility(View.INVISIBLE);
                secondScrollView.setVisibility(View.VISIBLE);

                editorButton.setTextColor(getResources().getColor(io.monsterx.R.color.editor_tab_selected));

                faceBeautyButton.setTextColor(getResources().getColor(io.monsterx.R.color.editor_tab_normal));

            }
        });

        //设置默认按钮
        actionBar.updateBackState(BitmapCacheManager.getInstance().canRedo(),BitmapCacheManager.getInstance().canUndo());

        //对比按钮功能
        compareButton.setOnTouchListener(new View.OnTouchListener(){@Override public boolean onTouch(View v, MotionEvent event) {
            // While pressed, the compare bitmap is shown. MOVE is ignored so holding keeps it, and
            // any other action restores the current picture after 300 ms.
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    Bitmap compareBitmap = BitmapCacheManager.getInstance().getCompareBitmap();
                    if(compareBitmap!=null){
                        touchImageView.setImageBitmap(compareBitmap);
                    }

                    break;
                case MotionEvent.ACTION_MOVE:

                    break;
                default:
                    // A new Handler binds to the looper of the UI thread that delivers touches, so
                    // the restore runs there; it shows currentBitmap as it stands after the delay,
                    // so an undo within those 300 ms is kept.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            touchImageView.setImageBitmap(currentBitmap);
                        }
                    }, 300);

            }
            // Returning true consumes DOWN, so this view goes on receiving the MOVE and UP of the
            // same gesture.
            return true;
        }});

        //一键美化
        oneKeyButton.setResourceID(io.monsterx.R.drawable.onekey_icon,io.monsterx.R.drawable.onekey_icon_sel,
                getResources().getColor(io.monsterx.R.color.editor_tab_selected),
                getResources().getColor(io.monsterx.R.color.editor_tab_normal));
        oneKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One-key beautify is passed on as a tool choice rather than run here.
                if(listener!=null)
                    listener.onToolSelected(TBeautyAdjustScrollView.MainToolState.OneKey);
            }
        });

        //<CANCEL--------------FINISH> 返回或完成按钮功能
        actionBar.setOnAcceptListener(new ProEidtActionBarView.OnAcceptListener() {
            @Override
            public void onCancel() {
                if(listener!=null)
                    listener.onCancel();
            }
            @Override
            public void onAccept() {

                // The waiting overlay goes up before the host is asked to save; in this class only
                // onResume hides it.
                showWaiting();
                // Save is requested only when the current bitmap exists.
                if(listener!=null && currentBitmap!=null)
                    listener.onSave(currentBitmap);

            }

            @Override
            public void onUndo() {

                // Undo and redo are checked before they run; the step is shown, kept for accept,
                // the buttons follow the history, and the host is given the bitmap to preview.
                if ( BitmapCacheManager.getInstance().canUndo() ){
                    Bitmap newBt = BitmapCacheManager.getInstance().undo();
                    showStep(newBt);
                    if(listener!=null)
                        listener.onPreview(newBt);
                }
            }

            @Override
            public void onRedo() {

                if ( BitmapCacheManager.getInstance().canRedo() ){
                    Bitmap newBt = BitmapCacheManager.getInstance().redo();
                    showStep(newBt);
                    if(listener!=null)
                        listener.onPreview(newBt);
                }
            }
        });

        // Tool clicks in the main panel are forwarded to the host unchanged.
        mainScrollView.setCallback(new TBeautyAdjustScrollView.Callback() {
            @Override
            public void onToolClicked(TBeautyAdjustScrollView view, TBeautyAdjustScrollView.MainToolState toolState) {

                if(listener!=null)
                    listener.onToolSelected(toolState);
            }
        });

        // loaded starts false, so the overlay is shown here, and onResume, which follows view
        // creation, hides it.
        if(!loaded)
            showWaiting();
        return fragmentView;
    }

    /**
     * Shows a history step: a null step leaves the picture and currentBitmap unchanged, but the
     * undo and redo buttons are still refreshed from the history.
     */
    private void showStep(Bitmap step){
        if(step!=null){
            currentBitmap=step;
            touchImageView.setImageBitmap(step);
        }
        // updateBackState takes canRedo first and canUndo second, the same order used when the
        // view is set up.
        actionBar.updateBackState(BitmapCacheManager.getInstance().canRedo(),BitmapCacheManager.getInstance().canUndo());
    }

    private void showWaiting(){
        waitingContainer.setVisibility(View.VISIBLE);
    }
    private void hideWaiting(){
        waitingContainer.setVisibility(View.GONE);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private boolean loaded=false;

    @Override
    public void onResume() {
        // Hides the overlay on every resume, including the first one after onCreateView showed it.
        hideWaiting();
        super.onResume();
    }
}
