package unnamed;

import android.content.Context;

/** Counts the pages the user opens and the page events, through {@link Analytics}. */
public class PageTracker {

    private static final PageTracker INSTANCE = new PageTracker();

    public static PageTracker getInstance() {
        return INSTANCE;
    }

    public void trackPage(Context context, String page) {
        Analytics.logEvent("page_view", "page", page);
    }

    public void trackEvent(Context context, String category, String page, String action) {
        Analytics.logEvent(category, page, action);
    }
}
