/*
 * Mutable holder pairing a tab group with a label and two flags.
 */
package unnamed;

import com.brinedor.beautyui.secnewui.filter.CameraTabGroup;

public class CameraTabHolder {
    public CameraTabGroup tabGroup;
    public String label = "";
    public boolean selected = false;
    public boolean visible = false;
}
