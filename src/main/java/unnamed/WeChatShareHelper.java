package unnamed;

import android.content.Context;

/** Shares a material to WeChat for the share-to-unlock gate; kept by the material cells. */
public class WeChatShareHelper {

    private final Context context;

    public WeChatShareHelper(Context context) {
        this.context = context;
    }
}
