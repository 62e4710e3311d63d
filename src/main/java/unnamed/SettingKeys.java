/*
 * Holds the preference key string for the image quality setting.
 */
package unnamed;

public class SettingKeys {
    public static String imageQualitySettingKey = "setting_func_img_quality";
}
