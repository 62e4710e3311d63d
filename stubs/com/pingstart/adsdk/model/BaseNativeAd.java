// Stands in for the PingStart native ad data.
package com.pingstart.adsdk.model;

public class BaseNativeAd {
    private final String title, description, callToAction, iconUrl, coverImageUrl;

    public BaseNativeAd(String title, String description, String callToAction, String iconUrl, String coverImageUrl) {
        this.title = title;
        this.description = description;
        this.callToAction = callToAction;
        this.iconUrl = iconUrl;
        this.coverImageUrl = coverImageUrl;
    }

    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getAdCallToAction() { return callToAction; }
    public String getIconUrl() { return iconUrl; }
    public String getCoverImageUrl() { return coverImageUrl; }
}
