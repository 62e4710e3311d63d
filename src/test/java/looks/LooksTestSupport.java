package looks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;

import com.brinedor.beautyui.secnewui.makeup.materialdownloadmodel.MaterialDownloadManager;
import com.instabeauty.application.InstaBeautyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import materials.MaterialsServer;
import server.LocalServer;
import unnamed.AppDirectory;
import unnamed.Category;
import unnamed.CategoryItem;

/** The looks catalogue and packs fetched from the local server as the catalogue does, and a face picture. */
final class LooksTestSupport {

    private LooksTestSupport() {
    }

    static String groupsUrl() {
        return "http://cdn.api.example/material/caizhuang/getMaterialList/?os=android&category=2";
    }

    /** Fetches GroupsInfo.json and, for each named look, its pack; returns the catalogue's groups. */
    static List<Category> fetchCatalogue(String... lookNames) throws Exception {
        LocalServer server = MaterialsServer.start();
        try {
            final List<Object> done = new ArrayList<Object>();
            MaterialDownloadManager.Callback cb = new MaterialDownloadManager.Callback() {
                public void onStart(Object o) {
                }

                public void onProgress(Object o, float p) {
                }

                public void onFailure(Object o, MaterialDownloadManager.ErrorCode c) {
                    done.add(c);
                }

                public void onSuccess(Object o) {
                    done.add("ok");
                }
            };
            MaterialDownloadManager.getInstance().downloadFile(InstaBeautyApplication.context, groupsUrl(),
                    AppDirectory.getInstance().getDownloadDir(), AppDirectory.GROUPS_FILE, cb);
            MaterialsServer.waitFor(() -> done.size() == 1);
            for (String name : lookNames) {
                CategoryItem item = find(name);
                MaterialDownloadManager.getInstance().download(InstaBeautyApplication.context, item.getLink(),
                        item.getCategoryId(), item.getNameCn(), cb);
                int want = done.size() + 1;
                MaterialsServer.waitFor(() -> done.size() == want);
            }
            for (Object o : done) {
                if (!"ok".equals(o)) throw new AssertionError("download failed: " + o);
            }
        } finally {
            server.stop();
        }
        AppDirectory.getInstance().clear();
        return AppDirectory.getInstance().getGroups();
    }

    /** A look of the catalogue by its English name. */
    static CategoryItem find(String nameEn) {
        for (Category group : AppDirectory.getInstance().getGroups()) {
            for (CategoryItem item : group.getItems()) {
                if (nameEn.equals(item.getNameEn())) return item;
            }
        }
        throw new AssertionError("no look " + nameEn);
    }

    /** A JPEG of a skin-coloured oval face on a blue ground; its file URI. */
    static Uri facePhoto(File dir) throws Exception {
        return photo(dir, true);
    }

    /**
     * The blue ground alone (no face) or with the face, its top-left corner marked green, as the
     * front camera's sensor (mounted at 270) hands it back: a quarter turn clockwise.
     */
    static Uri photo(File dir, boolean withFace) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.rgb(40, 70, 160));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(224, 172, 140));
        if (withFace) {
            canvas.drawOval(new RectF(60, 70, 180, 240), paint);
        }
        paint.setColor(Color.GREEN);
        canvas.drawRect(0, 0, 20, 20, paint);
        android.graphics.Matrix sensor = new android.graphics.Matrix();
        sensor.postRotate(90);
        bmp = Bitmap.createBitmap(bmp, 0, 0, 240, 320, sensor, true);
        File file = new File(dir, "face.jpg");
        FileOutputStream out = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return Uri.fromFile(file);
    }

    /** Upright and mirrored as a selfie: the mark at the top right. */
    static boolean selfie(Bitmap picture) {
        int corner = picture.getPixel(picture.getWidth() - 5, 5);
        return picture.getWidth() < picture.getHeight() && Color.green(corner) > 200 && Color.red(corner) < 100;
    }

    static boolean differ(Bitmap a, Bitmap b) {
        if (a.getWidth() != b.getWidth() || a.getHeight() != b.getHeight()) return true;
        for (int y = 0; y < a.getHeight(); y += 2) {
            for (int x = 0; x < a.getWidth(); x += 2) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) return true;
            }
        }
        return false;
    }
}
