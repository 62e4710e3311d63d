package com.brinedor.adJs;

import com.brinedor.ads.FotoNativeInfo;

/** The answer to one native ad request of a placement. */
public interface YTNativeAdLisenter {
    void onYTAdLoad(FotoNativeInfo fotoNativeInfo);
    void onYTAdFailed();
    void onYTAdClicked();
}
