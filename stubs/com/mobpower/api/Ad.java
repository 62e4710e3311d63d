// Stands in for the MobPower native ad data.
package com.mobpower.api;

public class Ad {
    private final String title, body, cta, iconUrl, imageUrl;

    public Ad(String title, String body, String cta, String iconUrl, String imageUrl) {
        this.title = title;
        this.body = body;
        this.cta = cta;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
    }

    public String getTitle() { return title; }
    public String getBody() { return body; }
    public String getCta() { return cta; }
    public String getIconUrl() { return iconUrl; }
    public String getImageUrl() { return imageUrl; }
}
