package com.brinedor.fotobeauty;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import com.facetune.face.tune.R;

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

    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_share);
        imagePath = getIntent().getStringExtra(EXTRA_IMAGE_FILE_PATH);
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
    }

    /** Hands the picture to the app the user picks. */
    private void share() {
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imagePath));
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/jpeg");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, getString(R.string.share_to)));
    }

    /** Back to the camera (the app's start screen), closing the screens above it. */
    private void goCamera() {
        Intent camera = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (camera != null) {
            camera.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(camera);
        }
        finish();
    }
}
