package unnamed;

import com.mobvista.msdk.out.Campaign;

import java.util.List;

/** A frame of Mobvista campaigns shown together. */
public class MobVistaAdFrame {
    public List<Campaign> campaigns;
}
