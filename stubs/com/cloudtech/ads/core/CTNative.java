// Stands in for the CloudTech (Yeahmobi) ad view base.
package com.cloudtech.ads.core;

import android.content.Context;
import android.widget.FrameLayout;

public class CTNative extends FrameLayout {
    String errorMessage;

    public CTNative(Context context) {
        super(context);
    }

    public String getErrorsMsg() {
        return errorMessage;
    }
}
