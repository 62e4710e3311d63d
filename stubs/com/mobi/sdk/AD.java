// Stands in for the Altamob (com.mobi.sdk) native ad data.
package com.mobi.sdk;

public class AD {
    private final String title, desc, packageName, iconUrl, coverUrl;

    AD(String title, String desc, String packageName, String iconUrl, String coverUrl) {
        this.title = title;
        this.desc = desc;
        this.packageName = packageName;
        this.iconUrl = iconUrl;
        this.coverUrl = coverUrl;
    }

    public String getTitle() { return title; }
    public String getDesc() { return desc; }
    public String getPackage_name() { return packageName; }
    public String getIcon_url() { return iconUrl; }
    public String getCover_url() { return coverUrl; }
}
