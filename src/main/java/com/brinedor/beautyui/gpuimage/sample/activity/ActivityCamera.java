package com.brinedor.beautyui.gpuimage.sample.activity;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/** The plain camera, used where the GL camera cannot run: the system camera app takes the photo. */
public class ActivityCamera {

    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
