package unnamed;

import android.content.Context;

import com.brinedor.adJs.YTAdFactory;

/** What the ad SDKs need before they start: the ad placement configs. */
public class SdkInitHelper {

    public static void init(Context context) {
        YTAdFactory.init(context);
    }
}
