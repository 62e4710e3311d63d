// Stands in for the Mobvista campaign (one native ad).
package com.mobvista.msdk.out;

public class Campaign {
    private final String appName, appDesc, adCall, iconUrl, imageUrl;

    public Campaign(String appName, String appDesc, String adCall, String iconUrl, String imageUrl) {
        this.appName = appName;
        this.appDesc = appDesc;
        this.adCall = adCall;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
    }

    public String getAppName() { return appName; }
    public String getAppDesc() { return appDesc; }
    public String getAdCall() { return adCall; }
    public String getIconUrl() { return iconUrl; }
    public String getImageUrl() { return imageUrl; }
}
