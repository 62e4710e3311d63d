package unnamed;

import java.util.ArrayList;

/**
 * One makeup look: its layers, the makeup strength (softness, the caizhuang slider) and the
 * base-makeup strength (intensity, the dizhuang slider), both 0..1, and whether it must be bought.
 */
public class MakeUpLook {
    public String name;
    public String category;
    public ArrayList<MakeUpItem> items = new ArrayList<MakeUpItem>();
    public float softness;
    public float intensity;
    public boolean needsPay;
}
