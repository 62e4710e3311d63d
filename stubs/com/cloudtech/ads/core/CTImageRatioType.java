// Stands in for the CloudTech (Yeahmobi) image ratio choice.
package com.cloudtech.ads.core;

public enum CTImageRatioType {
    RATIO_19_TO_10
}
