/*
 * Keeps an in-memory table of ad placement records for the host app and looks records up by
 * placement id. initLocalDB must run first: it replaces the static list with a new empty one,
 * compares the package name with a chain of ExternalLinkHelper constants, and calls at most one
 * private init method. That method appends ADData records, and each record's JSON is parsed and
 * enriched with posId and eventName keys when it is built. getAdConfigByPos then scans the shared
 * list for the first posId that matches, ignoring case. Both public methods print and log failures
 * through StaticFlurryEvent.logThrowable rather than throwing.
 */
package com.brinedor.adJs;

import android.content.Context;

import com.brinedor.ad.StaticFlurryEvent;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.ExternalLinkHelper;

/**
 * All state is static and shared by every caller in the process. Each initLocalDB call builds new
 * ADData objects in a new list, so a record returned by an earlier lookup is not the same object
 * as any record in the rebuilt table.
 */
public class YTLocalDB
{

    // Loads the built-in ad configurations that match the host app's package name.
    public static void initLocalDB(Context context)
    {
        // Everything below runs inside this catch, including the per-app init methods and the
        // ADData constructors they call. A null context, or a type index outside the ADType range,
        // therefore ends initialization early instead of propagating to the caller.
        try
        {
            // Any earlier list is emptied and dropped before a new one is allocated, so a repeated
            // call never mixes records from an earlier package match into the new table.
            if(adConfigs != null)
            {
                adConfigs.clear();
                adConfigs = null;
            }
            // The empty list is in place before any branch runs. If no constant matches, or the
            // chosen init method adds nothing, lookups see an empty table and return null for
            // every id rather than failing on a null list.
            adConfigs = new ArrayList<>();
            // Branches are tested top to bottom with equalsIgnoreCase, and only the first match
            // runs. A package name that differs from a constant only in letter case still selects
            // that branch. getPackageName is read again for each test, so a package that matches
            // nothing passes through all seventeen comparisons and leaves the list empty.
            if(context.getPackageName().equalsIgnoreCase(ExternalLinkHelper.PKG_WANTU))
            {
                initWantuLocalDB();
            }
            else if(context.getPackageName().equalsIgnoreCase(ExternalLinkHelper.PKG_OBRORA))
            {
                initObroraLocalDB();
            }
            else if(context.getPackageName().equalsIgnoreCase(ExternalLinkHelper.PKG_PIP))
            {
                initPipLocalDB();
            }
            else if(context.getPackageName().equalsIgnoreCase(ExternalLinkHelper.PKG_INSTABEAUTY))
            {
                initInstabeautyLocalDB();
            }
            else if(context.getPackageName().equalsIgnoreCase(ExternalLinkHelper.PKG_MAKEUP))
            {
                initMakeupLocalDB();
            }
            else if(context.getPackageName().equalsIgnoreCase(ExternalLinkHelper.PKG_SELFIEPLUS))
            {
                initSelfieplusLocalDB();
            }
            else if(context.getPackageName().equalsIgnoreCase(ExternalLinkHelper.PKG_PAINTLAB))
            {
                initPaintLabLocalDB();
            }
            else if(context.getPackageName().equalsIgnoreCase(ExternalLinkHelper.PKG_FACESWAP))
            {
                initFaceSwapLocalDB();
            }
            else if(context.getPackageName().equalsIgnoreCase(ExternalLinkHelper.PKG_PHOTOCOLLAGE))
            {
                initPhotoCollageLocalDB();
            }
            else if(context.getPackageName().equalsIgnoreCase(ExternalLinkHelper.PKG_COOLART))
            {
                initCoolArtLocalDB();
            }
            else if(context.getPackageName().equalsIgnoreCase(ExternalLinkHelper.PKG_SNAPFILTERS))
            {
                initSnapFiltersLocalDB();
            }
            else if(context.getPackageName().equalsIgnoreCase(ExternalLinkHelper.PKG_ENSTYLE))
            {
                initEnstyleLocalDB();
            }
            else if(context.getPackageName().equalsIgnoreCase(ExternalLinkHelper.PKG_LIVEEMOJI))
            {
                initLiveEmojiLocalDB();
            }
            else if(context.getPackageName().equalsIgnoreCase(ExternalLinkHelper.PKG_LIVEEMOJI_NEW))
            {
                initLiveEmojiNewLocalDB();
            }
            else if(context.getPackageName().equalsIgnoreCase(ExternalLinkHelper.PKG_AURACAM))
            {
                initAuraCamLocalDB();
            }
            else if(context.getPackageName().equalsIgnoreCase(ExternalLinkHelper.PKG_MIRRORGRAM))
            {
                initMirrorgramLocalDB();
            }
            else if(context.getPackageName().equalsIgnoreCase(ExternalLinkHelper.PKG_CARTOONCAM))
            {
                initCartoonCamLocalDB();
            }
        }
        catch(Throwable throwable)
        {
            // The failure is reported but swallowed. Records appended before the throw stay in the
            // list, so after an error the table can be partially filled. Callers get no signal
            // apart from the log.
            throwable.printStackTrace();
            StaticFlurryEvent.logThrowable(throwable);
        }
    }

    /**
     * Appends ten records. The first constructor argument is an ADType ordinal: 1 resolves to
     * WALL, 2 to CHARGE, 3 to FULL, 4 to GIFT, 5 to INTERSTITIAL, 6 to ICON and 7 to BANNER. Every
     * int passed in this class depends on the enum keeping that order.
     */
    private static void initWantuLocalDB()
    {
        // Worked example: this call stores posId pos57348200272dd with adType WALL. Its JSON gains
        // "posId":"pos57348200272dd" and "eventName":"local_pos57348200272dd" alongside the
        // existing adConfig and api keys. Four ids share type 1 here, so type alone does not
        // identify a record; lookups go by posId.
        adConfigs.add(new ADData(1, "pos57348200272dd", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(1, "pos5799f447e0003", "{\"adConfig\":{\"fb\":{\"level\":0,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":80},\"du\":{\"level\":100,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(1, "pos57a057666c719", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(1, "pos59087c38c8e29", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(2, "pos5735b3a08c77e", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":90,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(3, "pos5775e32a2f2ec", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(4, "pos5775e32a499d3", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        // Besides fb and admob, this entry carries an fbecpm block with the same level, mid and
        // rate fields. The keys inside adConfig pass through the constructor unchanged, so these
        // literals alone decide which blocks a record has.
        adConfigs.add(new ADData(5, "pos5786281aa8ec0", "{\"adConfig\":{\"fb\":{\"level\":90,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"fbecpm\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        // Here api is an object holding an empty offer array, not an empty array. The constructor
        // accepts either shape because it only adds keys at the top level of the parsed object.
        adConfigs.add(new ADData(6, "pos5780a322e5178", "{\"adConfig\":{\"fb\":{\"level\":0,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":0},\"du\":{\"level\":100,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":{\"offer\":[]}}"));
        adConfigs.add(new ADData(7, "pos577f8077493f9", "{\"adConfig\":{\"du\":{\"level\":100,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":{\"offer\":[]}}"));
    }

    /**
     * Appends six records, two of type 1 (WALL) followed by CHARGE, INTERSTITIAL, ICON and BANNER.
     * No FULL or GIFT record is added for this package, so lookups for such ids find nothing here.
     */
    private static void initObroraLocalDB()
    {
        // Every block inside adConfig repeats level, mid and rate. This class never reads them;
        // their meaning belongs to whatever consumes the stored string.
        adConfigs.add(new ADData(1, "pos573be9d63c74f", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":0},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(1, "pos59353028ea556", "{\"adConfig\":{\"admob\":{\"level\":100,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(2, "pos573bea0748526", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(5, "pos57835423de793", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(6, "pos57835423d43aa", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(7, "pos57835423a7b98", "{\"adConfig\":{\"du\":{\"level\":100,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":{\"offer\":[]}}"));
    }

    /**
     * Appends nine records, three of type 1 (WALL), then one each of types 2 through 7.
     */
    private static void initPipLocalDB()
    {
        adConfigs.add(new ADData(1, "pos5742cb3603bc7", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":0},\"admob\":{\"level\":100,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        // meta appears here as an empty object beside the network blocks. Like every other key, it
        // is copied into the stored string exactly as written.
        adConfigs.add(new ADData(1, "pos58f7628537add", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100},\"meta\":{}},\"api\":[]}"));
        adConfigs.add(new ADData(1, "pos595a3074ba46e", "{\"adConfig\":{\"admob\":{\"level\":100,\"mid\":\"ca-app-pub\",\"rate\":100},\"meta\":{}},\"api\":[]}"));
        adConfigs.add(new ADData(2, "pos577e46b21843b", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":90,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(3, "pos5775e3ea263c3", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(4, "pos5775e3ea4069a", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(5, "pos578707b08a475", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(6, "pos578707b0ab264", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(7, "pos578707b0b4f82", "{\"adConfig\":{\"du\":{\"level\":100,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
    }

    /**
     * Appends ten records, six of them type 1 (WALL), then CHARGE, INTERSTITIAL, ICON and BANNER.
     */
    private static void initInstabeautyLocalDB()
    {
        // meta here carries reqmode 5, while later entries use 4 or an empty meta. The values are
        // stored without being inspected, so changing them only affects the code that reads the
        // config string.
        adConfigs.add(new ADData(1, "pos5742cb35e4183", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":90,\"mid\":\"ca-app-pub\",\"rate\":100},\"meta\":{\"reqmode\":5}},\"api\":[]}"));
        adConfigs.add(new ADData(1, "pos5954d6b25e8dc", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":90,\"mid\":\"ca-app-pub\",\"rate\":100},\"meta\":{\"reqmode\":5}},\"api\":[]}"));
        adConfigs.add(new ADData(1, "pos594bb9d078db1", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":90,\"mid\":\"ca-app-pub\",\"rate\":100},\"meta\":{\"reqmode\":4}},\"api\":[]}"));
        // This entry holds both fbecpm and fb at level 100. Nothing here chooses between them;
        // both blocks are kept in the stored JSON as given.
        adConfigs.add(new ADData(1, "pos594bb9d12aada", "{\"adConfig\":{\"fbecpm\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":90,\"mid\":\"ca-app-pub\",\"rate\":100},\"meta\":{\"reqmode\":4}},\"api\":[]}"));
        adConfigs.add(new ADData(1, "pos594bb9d150160", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":90,\"mid\":\"ca-app-pub\",\"rate\":100},\"meta\":{\"reqmode\":4}},\"api\":[]}"));
        adConfigs.add(new ADData(1, "pos5935302803180", "{\"adConfig\":{\"admob\":{\"level\":100,\"mid\":\"ca-app-pub\",\"rate\":100},\"meta\":{}},\"api\":[]}"));
        adConfigs.add(new ADData(2, "pos577e46b1edb20", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(5, "pos57874f1ce2f05", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(6, "pos57874f1d1402f", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(7, "pos57874f1d1f0d8", "{\"adConfig\":{\"du\":{\"level\":100,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
    }

    /**
     * Appends six records. The last one is type 1 although it follows types 2, 5 and 6, so records
     * are not grouped by type. List order matters only for which record wins if a posId appears
     * twice, because getAdConfigByPos returns the first match.
     */
    private static void initMakeupLocalDB()
    {
        adConfigs.add(new ADData(1, "pos5742cb36111a5", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(1, "pos591d17a96b4ec", "{\"adConfig\":{\"admob\":{\"level\":100,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(2, "pos577e46b22082c", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(5, "pos57874ff426da9", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(6, "pos57874ff49b6fc", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(1, "pos58b95ef76e05d", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
    }

    /**
     * Appends nine records, covering types 1 through 7 with three of type 1.
     */
    private static void initSelfieplusLocalDB()
    {
        adConfigs.add(new ADData(1, "pos5742e18fa291c", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(1, "pos59353029f0db9", "{\"adConfig\":{\"admob\":{\"level\":100,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(1, "pos57bd2e2d98fb4", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(2, "pos577c8452169df", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(3, "pos57751d75016a0", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(4, "pos57751382e337e", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        // This INTERSTITIAL entry uses styles arrays instead of rate for fb and admob, and its
        // admob styles list is empty. The constructor parses it like any other text, so a
        // differently shaped block is stored as long as it is valid JSON.
        adConfigs.add(new ADData(5, "pos577e1b18df9d2", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"styles\":[{\"type\":\"native\",\"lt\":0,\"rt\":100},{\"type\":\"interstitial\",\"lt\":-1,\"rt\":0}]},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"styles\":[]}},\"api\":[]}"));
        adConfigs.add(new ADData(6, "pos577f68c82e529", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(7, "pos57de5416c9e67", "{\"adConfig\":{\"du\":{\"level\":100,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
    }

    /**
     * Appends nine records, three of type 1 (WALL) and one each of types 2 through 7.
     */
    private static void initFaceSwapLocalDB()
    {
        adConfigs.add(new ADData(1, "pos574bc404e8e81", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(1, "pos57bd2e2e1c7b2", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        // The admob block comes with an empty meta object. The order of keys in the literal has no
        // effect on lookups, which only compare posId.
        adConfigs.add(new ADData(1, "pos595a30741a6c5", "{\"adConfig\":{\"admob\":{\"level\":100,\"mid\":\"ca-app-pub\",\"rate\":100},\"meta\":{}},\"api\":[]}"));
        adConfigs.add(new ADData(2, "pos57bc33d39265e", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(3, "pos5775e53234799", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(4, "pos5775e5324ed06", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(5, "pos57bc33d315592", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(6, "pos57df5f3289a0d", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(7, "pos57df5f32aafba", "{\"adConfig\":{\"du\":{\"level\":100,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
    }

    /**
     * Appends seven records: three WALL entries, then CHARGE, INTERSTITIAL, ICON and BANNER.
     */
    private static void initPaintLabLocalDB()
    {
        adConfigs.add(new ADData(1, "pos57bc361659c8f", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        // This line and the next carry identical JSON and differ only in posId. After
        // construction, each still ends up with its own posId and eventName keys, so the stored
        // strings differ.
        adConfigs.add(new ADData(1, "pos590c21aacbe09", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100},\"meta\":{}},\"api\":[]}"));
        adConfigs.add(new ADData(1, "pos58edccf7e2a76", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100},\"meta\":{}},\"api\":[]}"));
        adConfigs.add(new ADData(2, "pos57bc361703891", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(5, "pos57bc3616be110", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(6, "pos57c90c91da712", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(7, "pos57df5f331d82a", "{\"adConfig\":{\"du\":{\"level\":100,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
    }

    /**
     * Appends four records, of types 1, 1, 2 and 5 (WALL, WALL, CHARGE, INTERSTITIAL).
     */
    private static void initPhotoCollageLocalDB()
    {
        adConfigs.add(new ADData(1, "pos5742cb361b305", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(1, "pos593530293d04f", "{\"adConfig\":{\"admob\":{\"level\":100,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        // This CHARGE entry lists a mopub block in place of fb. The constructor adds posId and
        // eventName whatever network keys are present.
        adConfigs.add(new ADData(2, "pos57bc3511c701a", "{\"adConfig\":{\"mopub\":{\"level\":100,\"mid\":\"YOUR_MOPUB_AD_UNIT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":90,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(5, "pos57bc35110fe7b", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
    }

    /**
     * Appends seven records for types 1 through 6, with two WALL entries. No type 7 (BANNER)
     * record is added for this package.
     */
    private static void initCoolArtLocalDB()
    {
        adConfigs.add(new ADData(1, "pos57c8fd11c6e2c", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(1, "pos5935302ab377f", "{\"adConfig\":{\"admob\":{\"level\":100,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(2, "pos57c8fd1332b81", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(3, "pos57c8fd12e68bd", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(4, "pos57bc3617d18d1", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(5, "pos57c8fd124ffbe", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(6, "pos57c8fd13148a4", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
    }

    /**
     * Appends nine records. Three WALL entries come first, then one each of types 2 through 7.
     */
    private static void initEnstyleLocalDB()
    {
        adConfigs.add(new ADData(1, "pos57d7b1223d4df", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        // This line and the next share the same JSON text. They are told apart only by posId,
        // which is also what ends up in each eventName.
        adConfigs.add(new ADData(1, "pos57d7b123c67de", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(1, "pos57d7b123e0d3b", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(2, "pos57d7b122a863b", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(3, "pos57d7b122c7db9", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(4, "pos57d7b122e0b6c", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(5, "pos57d7b123a8f5c", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(6, "pos57d7b1238cbfe", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(7, "pos57d7b12370621", "{\"adConfig\":{\"du\":{\"level\":100,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
    }

    /**
     * Appends ten records: four WALL entries, then one each of types 2 through 7.
     */
    private static void initSnapFiltersLocalDB()
    {
        adConfigs.add(new ADData(1, "pos57d7b1be7824c", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(1, "pos5935302c5baed", "{\"adConfig\":{\"admob\":{\"level\":100,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(1, "pos57d7b1c034378", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(1, "pos57d7b1c0511b9", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(2, "pos57d7b1bf601e9", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(3, "pos57d7b1bf8008f", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(4, "pos57d7b1bf9d6e6", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(5, "pos57d7b1c016294", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(6, "pos57d7b1bfd5b5f", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(7, "pos57d7b1bfbbe29", "{\"adConfig\":{\"du\":{\"level\":100,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
    }

    /**
     * Appends nine records: three WALL entries, then one each of types 2 through 7.
     */
    private static void initLiveEmojiLocalDB()
    {
        adConfigs.add(new ADData(1, "pos57d9164630a11", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(1, "pos57d91647714c7", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(1, "pos57d916478ff36", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(2, "pos57d91646a6f39", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(3, "pos57d91646c5cd3", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(4, "pos57d91646e43e6", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(5, "pos57d9164752d32", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(6, "pos57d9164732047", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(7, "pos57d916471223b", "{\"adConfig\":{\"du\":{\"level\":100,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
    }

    /**
     * Adds no records. When initLocalDB selects this branch the table stays empty, and
     * getAdConfigByPos returns null for every id.
     */
    private static void initLiveEmojiNewLocalDB()
    {
    }

    /**
     * Appends six records of types 1, 2, 3, 5, 6 and 7. No GIFT (type 4) record is added for this
     * package.
     */
    private static void initAuraCamLocalDB()
    {
        adConfigs.add(new ADData(1, "pos58256ed71ebce", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(2, "pos58256ed7ac8e0", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(3, "pos58256ed7d0241", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(5, "pos58256ed842b56", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(6, "pos58256ed823c2b", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(7, "pos58256ed7f39ea", "{\"adConfig\":{\"du\":{\"level\":100,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
    }

    /**
     * Appends three records, of types 1, 3 and 6 (WALL, FULL, ICON).
     */
    private static void initMirrorgramLocalDB()
    {
        adConfigs.add(new ADData(1, "pos586f6853ee5ba", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(3, "pos586f68545d060", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(6, "pos586f685476e1d", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"du\":{\"level\":0,\"mid\":\"YOUR_DU_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
    }

    /**
     * Appends four records, of types 1, 2, 5 and 6. Three carry both fb and admob blocks and the
     * ICON entry has fb only.
     */
    private static void initCartoonCamLocalDB()
    {
        adConfigs.add(new ADData(1, "pos58afd10821f54", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(2, "pos58afd108d2c18", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(5, "pos58afd10965232", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100},\"admob\":{\"level\":0,\"mid\":\"ca-app-pub\",\"rate\":100}},\"api\":[]}"));
        adConfigs.add(new ADData(6, "pos58afd10941f54", "{\"adConfig\":{\"fb\":{\"level\":100,\"mid\":\"YOUR_FB_PLACEMENT_ID\",\"rate\":100}},\"api\":[]}"));
    }

    /**
     * Scans in insertion order with equalsIgnoreCase, so "pos57348200272DD" finds the record
     * stored as pos57348200272dd. A null list (initLocalDB not yet run), an empty list, no match,
     * and a null argument all return null; equalsIgnoreCase(null) is false. The result is the
     * stored instance itself, so changes a caller makes to its public fields are seen by later
     * lookups.
     */
    public static ADData getAdConfigByPos(String posId)
    {
        // entry is also the value returned after the loop, so it must be null whenever the scan
        // ends without a match.
        ADData entry = null;
        try
        {
            // Together with the size check below, this skips the scan entirely when there is
            // nothing to search, leaving entry null.
            if(adConfigs != null)
            {
                if(adConfigs.size() > 0)
                {
                    int i = 0;
                    do
                    {
                        // entry is reset to null on every pass. Without this reset, a scan with
                        // no match would return the last entry it checked instead of null.
                        entry = null;
                        // The index is checked against the current size before each get, so it
                        // never reads past the last element.
                        if(i >= adConfigs.size())
                            break;
                        entry = adConfigs.get(i);
                        // A record whose own posId were null would throw here. The catch below
                        // turns that into a logged error and a null result.
                        if(entry.posId.equalsIgnoreCase(posId))
                            return entry;
                        i++;
                    } while(true);
                }
            }
        }
        catch(Throwable throwable)
        {
            // An exception during the scan gives null, never a partly scanned result, after the
            // error is printed and logged.
            throwable.printStackTrace();
            StaticFlurryEvent.logThrowable(throwable);
            return null;
        }
        // This point is reached only when no record matched, so entry is null here.
        return entry;
    }

    /**
     * Stays null until initLocalDB assigns a new list. getAdConfigByPos checks for null before
     * touching it.
     */
    private static ArrayList<ADData> adConfigs = null;

    public enum ADType_Inter
    {
        SAVE_INTER,
        ALBUM_INTER,
        MATERIAL_INTER
    }

    /**
     * The int constructors index ADType.values() with the numbers passed in the init methods, so
     * ordinal 0 is NONE through 7 is BANNER. Inserting or reordering constants would change the
     * type of every int-built record.
     */
    public enum ADType
    {
        NONE,
        WALL,
        CHARGE,
        FULL,
        GIFT,
        INTERSTITIAL,
        ICON,
        BANNER
    }

    /**
     * One placement record: the id used for lookup, its resolved ADType, and the enriched JSON
     * string, or null if the input could not be parsed.
     */
    public static class ADData
    {
        public String posId;
        public ADType adType;
        /**
         * Once construction succeeds this holds the rewritten JSON, not the text passed in. A
         * parse or put failure leaves it null while posId and adType stay set, so lookups still
         * find the record and callers receive a null config.
         */
        public String adConfig;

        /**
         * Unlike the two int-based constructors, this one builds eventName from the enum name. A
         * BANNER record therefore gets "local_BANNER", not a name based on posId.
         */
        public ADData(String posId,ADType adType,String adConfig)
        {
            this.posId = posId;
            this.adType = adType;
            this.adConfig = adConfig;
            try
            {
                // The input is parsed and written back with toString. Any "posId" or "eventName"
                // key already in the input is replaced by these values, because put overwrites
                // existing keys.
                JSONObject json = new JSONObject(adConfig);
                json.put("posId", this.posId);
                json.put("eventName", "local_"+this.adType.name());
                this.adConfig = json.toString();
            }
            catch (Throwable e)
            {
                // Nulling here discards the raw text assigned just above, so a string that failed
                // to parse is never exposed as if it had been enriched.
                this.adConfig = null;
                e.printStackTrace();
                StaticFlurryEvent.logThrowable(e);
            }
        }

        /**
         * Does the same work as the int-first constructor below, with posId and type in the
         * opposite argument order. Both name the event after posId.
         */
        public ADData(String posId,int adType,String adConfig)
        {
            this.posId = posId;
            // values() is in declaration order, so adType must be between 0 and 7. An index
            // outside that range throws ArrayIndexOutOfBoundsException here, before the try. It
            // therefore reaches the caller instead of being logged and nulled below.
            this.adType = ADType.values()[adType] ;
            this.adConfig = adConfig;
            try
            {
                JSONObject json = new JSONObject(adConfig);
                json.put("posId", this.posId);
                json.put("eventName", "local_"+this.posId);
                this.adConfig = json.toString();
            }
            catch (Throwable e)
            {
                this.adConfig = null;
                e.printStackTrace();
                StaticFlurryEvent.logThrowable(e);
            }
        }

        /**
         * This is the form every init method in this class uses. For example, ADData(7,
         * "pos577f8077493f9", ...) gives adType BANNER and eventName "local_pos577f8077493f9".
         */
        public ADData(int adType,String posId,String adConfig)
        {
            this.posId = posId;
            // As in the constructor above, a bad index escapes this constructor. Inside
            // initLocalDB it lands in that method's catch and stops the remaining adds for the
            // package.
            this.adType = ADType.values()[adType] ;
            this.adConfig = adConfig;
            try
            {
                // A null or malformed string makes this throw. The catch below then keeps the
                // record with a null adConfig rather than dropping it from the table.
                JSONObject json = new JSONObject(adConfig);
                json.put("posId", this.posId);
                json.put("eventName", "local_" + this.posId);
                this.adConfig = json.toString();
            }
            catch (Throwable e)
            {
                this.adConfig = null;
                e.printStackTrace();
                StaticFlurryEvent.logThrowable(e);
            }
        }
    }
}
