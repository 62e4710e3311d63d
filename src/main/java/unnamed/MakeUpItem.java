package unnamed;

import java.util.ArrayList;

/**
 * One makeup layer of a look: which part it paints, in which colour (ARGB), and its levels, the
 * layer's opacities from 0 to 1 (four per item in the shipped data; foundation and concealer use
 * the fourth).
 */
public class MakeUpItem {
    public MakeUpType type;
    public int color;
    public ArrayList<Float> levels = new ArrayList<Float>();

    public MakeUpItem(MakeUpType type, int color) {
        this.type = type;
        this.color = color;
    }
}
