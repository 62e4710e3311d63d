/*
 * Reads the picture path from the launching intent and closes at once if it is missing or not a
 * file; otherwise it shows the decoded picture and wires a share, a back and a camera button. One
 * of two go-back rows is shown depending on the camera extra, and both rows route their tags
 * through goBack. Reaching the editor, directly or after a gallery pick, and going to the camera
 * all finish this screen, so it does not stay under the next one.
 */
package com.brinedor.fotobeauty;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import com.brinedor.beautyui.gpuimage.sample.activity.ActivityCameraNew;
import com.brinedor.beautyui.newui.CameraShareGoBackSelectView;
import com.brinedor.beautyui.newui.MNewFotoBeautyActivity;
import com.brinedor.beautyui.newui.ShareGoBackSelectView;
import com.facetune.face.tune.R;
import com.wantu.activity.photoselector.SinglePhotoSelectorActivity;

import java.io.File;

/**
 * The screen after a photo is saved: shows the saved picture, shares it to another app, or goes
 * back to the camera.
 */
public class NewPhotoShareActivity extends FullscreenActivity {
    /** String: which screen saved the photo. */
    public static final String EXTRA_SHARE_FROM = "share_from";
    /** String: the saved picture's path. */
    public static final String EXTRA_IMAGE_FILE_PATH = "image_file_path";

    /**
     * Request code for the gallery pick, checked in onActivityResult.
     */
    private static final int REQUEST_GALLERY = 1301;

    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_share);
        imagePath = getIntent().getStringExtra(EXTRA_IMAGE_FILE_PATH);
        // Checked before any listener is set, so no handler can run without a picture.
        if (imagePath == null || !new File(imagePath).isFile()) {
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.share_image)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
        findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        findViewById(R.id.share_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.share_go_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goCamera();
            }
        });

        // Go-back row: after a camera shot camera / edit again, after a gallery pick camera /
        // gallery. There is no collage screen, so its button is not shown.
        boolean fromCamera = getIntent().getBooleanExtra(ActivityCameraNew.EXTRA_FROM_CAMERA, false);
        // Only the chosen row is made visible; the other keeps the visibility from its layout.
        View goBackRow = findViewById(fromCamera ? R.id.share_go_back_camera : R.id.share_go_back);
        goBackRow.setVisibility(View.VISIBLE);
        // btngo_puzzle is looked up inside the chosen row, so only that row's button is hidden.
        goBackRow.findViewById(R.id.btngo_puzzle).setVisibility(View.GONE);
        ((CameraShareGoBackSelectView) findViewById(R.id.share_go_back_camera)).setCallBack(new CameraShareGoBackSelectView.GoBackSelectListener() {
            @Override
            public void onItemSelected(String itemtag) {
                goBack(itemtag);
            }
        });
        ((ShareGoBackSelectView) findViewById(R.id.share_go_back)).setCallBack(new ShareGoBackSelectView.Callback() {
            @Override
            public void onSelected(String destination) {
                goBack(destination);
            }
        });
    }

    /** "capture": the camera; "proedit": the editor on this picture; "photos": the gallery, then the editor. */
    private void goBack(String where) {
        // Tags other than these three are ignored.
        if ("capture".equals(where)) {
            goCamera();
        } else if ("proedit".equals(where)) {
            openEditor(imagePath);
        } else if ("photos".equals(where)) {
            startActivityForResult(new Intent(this, SinglePhotoSelectorActivity.class), REQUEST_GALLERY);
        }
    }

    private void openEditor(String picture) {
        Intent editor = new Intent(this, MNewFotoBeautyActivity.class);
        editor.putExtra(MNewFotoBeautyActivity.ImagePath, picture);
        editor.putExtra(MNewFotoBeautyActivity.ActionFrom, 2);
        editor.putExtra(MNewFotoBeautyActivity.ActionType, 10);
        startActivity(editor);
        // Finished after starting the editor, so going back from the editor skips this screen.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or one with no Uri does nothing; the Uri's text is passed on as the
        // picture.
        if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK && data != null && data.getData() != null) {
            openEditor(data.getData().toString());
        }
    }

    /** Hands the picture to the app the user picks. */
    private void share() {
        // The authority is the package name plus .fileprovider, so it must match the provider
        // declared for this package; a file outside that provider's paths makes getUriForFile
        // throw.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imagePath));
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/jpeg");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // Grants the chosen app read access to the content Uri, which it could not open otherwise.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, getString(R.string.share_to)));
    }

    /** Back to the camera (the app's start screen), closing the screens above it. */
    private void goCamera() {
        Intent camera = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (camera != null) {
            // CLEAR_TOP with SINGLE_TOP reuses a start screen already in the task and removes the
            // screens above it; with no launch intent this screen still finishes.
            camera.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(camera);
        }
        finish();
    }
}
