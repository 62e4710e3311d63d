// Stand-in for the native beauty engine (libfotobeautyengine): finds faces by skin colour, softens skin with a blur, lays makeup colour on the face, in plain Java.
package unnamed;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One engine holds one loaded picture (init) and the effects set on it: soften, tone and skin
 * (setParams / setBeautyParams * setLevel), makeup layers on the selected face (applyLayers,
 * applyItem), and a cross-dress tint. Every render starts again from the loaded picture and writes
 * the result into the bitmap it is given, so renders never stack.
 */
public class BeautyEngine {

    private int[] source;
    private int width;
    private int height;

    private List<Rect> faces;
    private Rect manualFace;
    private int faceIndex = 0;
    private boolean fastMode = false;
    private boolean enabled = true;

    private float soften = 0f;
    private float tone = 0f;
    private float skin = 0f;
    private float level = 1f;
    private int filter = EngineConstants.DEFAULT_FILTER;

    private final ArrayList<Layer> layers = new ArrayList<Layer>();
    private boolean featherEdges = true;
    private int crossDressId = -1;

    private static class Layer {
        final MakeUpItem item;
        final float alpha;

        Layer(MakeUpItem item, float alpha) {
            this.item = item;
            this.alpha = alpha;
        }
    }

    public BeautyEngine() {
    }

    // ---- loading ----

    /** Loads the picture the engine works on; faces are found again for it. */
    public synchronized void init(AssetManager assets, Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        source = new int[width * height];
        bitmap.getPixels(source, 0, width, 0, 0, width, height);
        faces = null;
        faceIndex = 0;
    }

    public void prepare(AssetManager assets, Bitmap bitmap) {
        init(assets, bitmap);
    }

    public void loadBitmap(AssetManager assets, Bitmap bitmap) {
        init(assets, bitmap);
    }

    public synchronized void release() {
        source = null;
        faces = null;
        layers.clear();
    }

    public synchronized void setFastMode(boolean fast) {
        fastMode = fast;
    }

    public void setFastPhone(boolean fast) {
        setFastMode(fast);
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // ---- faces ----

    public synchronized int countFaces() {
        return findFaces().size();
    }

    public int getFaceCount() {
        return countFaces();
    }

    public int getItemCount() {
        return countFaces();
    }

    public synchronized void selectFace(int index) {
        faceIndex = index;
    }

    public void setFaceIndex(int index) {
        selectFace(index);
    }

    /** The face the user marked by hand, by two opposite corners in picture pixels; it replaces the faces found. */
    public synchronized void setFacePoints(FacePoint start, FacePoint end) {
        manualFace = new Rect((int) Math.min(start.getX(), end.getX()), (int) Math.min(start.getY(), end.getY()),
                (int) Math.max(start.getX(), end.getX()), (int) Math.max(start.getY(), end.getY()));
        faces = null;
    }

    /** Fills the result with one rectangle per face found, in selectFace order. */
    public synchronized void detectFaces(FaceDetectResult result) {
        result.clear();
        for (Rect r : findFaces()) {
            result.addFace(new FaceRect(r.left, r.top, r.width(), r.height()));
        }
    }

    /**
     * DEFAULT_MODE and FACE_ANALYSIS find the faces and return how many; BENCHMARK renders the
     * loaded picture once and returns the milliseconds it took.
     */
    public synchronized int process(int mode, Object arg) {
        if (source == null) {
            return 0;
        }
        if (mode == EngineConstants.BENCHMARK) {
            long start = System.currentTimeMillis();
            renderPixels();
            return (int) (System.currentTimeMillis() - start);
        }
        faces = null;
        return findFaces().size();
    }

    // ---- soften, tone, skin ----

    public synchronized void setFilter(int filter, Object arg) {
        this.filter = filter;
    }

    /** Soften, tone (rosy) and skin (light) strengths, each 0 to 1. */
    public synchronized void setParams(float soften, float tone, float skin) {
        this.soften = clamp(soften);
        this.tone = clamp(tone);
        this.skin = clamp(skin);
    }

    public synchronized void getParams(SoftenParams params) {
        params.set(soften, tone, skin);
    }

    /**
     * Beauty switch and strengths: soften, skin, tone; the last two (face shape, eyes) would move
     * geometry, which this stand-in does not do. Off leaves soften, tone and skin at zero.
     */
    public synchronized void setBeautyParams(boolean on, float soften, float skin, float tone, float shape, float eyes) {
        if (on) {
            setParams(soften, tone, skin);
        } else {
            setParams(0f, 0f, 0f);
        }
    }

    /** Scales soften, tone and skin together at render time. */
    public synchronized void setLevel(float level) {
        this.level = clamp(level);
    }

    /** The engine's default light beauty. */
    public synchronized void applyPreset(int preset, Object arg) {
        setParams(0.3f, 0.1f, 0.3f);
    }

    // ---- makeup ----

    /** Lays one part at the given level; a part of the same type set before is replaced. */
    public synchronized void applyItem(MakeUpItem item, float level, boolean feather, float baseStrength) {
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (layers.get(i).item.type == item.type) {
                layers.remove(i);
            }
        }
        layers.add(new Layer(item, clamp(level) * (isBase(item.type) ? baseStrength : 1f)));
        featherEdges = feather;
    }

    /**
     * Replaces the makeup with these parts: colour parts at strength, foundation and concealer at
     * baseStrength, each times its own level.
     */
    public synchronized void applyLayers(ArrayList<MakeUpItem> items, float strength, boolean feather, float baseStrength) {
        layers.clear();
        if (items != null) {
            for (MakeUpItem item : items) {
                float itemLevel = itemLevel(item);
                layers.add(new Layer(item, clamp(itemLevel * (isBase(item.type) ? baseStrength : strength))));
            }
        }
        featherEdges = feather;
    }

    public void applyMakeup(ArrayList<MakeUpItem> items, float strength, boolean feather, float baseStrength) {
        applyLayers(items, strength, feather, baseStrength);
    }

    public void updateLayers(ArrayList<MakeUpItem> items, float strength, boolean feather, float baseStrength) {
        applyLayers(items, strength, feather, baseStrength);
    }

    public void updateMakeup(ArrayList<MakeUpItem> items, float strength, boolean feather, float baseStrength) {
        applyLayers(items, strength, feather, baseStrength);
    }

    /** The cross-dress look laid over the selected face at the next render. */
    public synchronized void applyCrossDress(CrossDressParams params) {
        crossDressId = params.getCrossDressId();
    }

    // ---- render ----

    /**
     * Writes the loaded picture with every effect set into target (mutable, same size). With no
     * picture loaded, or one of another size, target's own pixels are loaded first.
     */
    public synchronized void renderTo(Bitmap target) {
        if (source == null || target.getWidth() != width || target.getHeight() != height) {
            init(null, target);
        }
        int[] out = renderPixels();
        target.setPixels(out, 0, width, 0, 0, width, height);
    }

    public void render(Bitmap target) {
        renderTo(target);
    }

    public void process(Bitmap target) {
        renderTo(target);
    }

    public void setImage(Bitmap target) {
        renderTo(target);
    }

    public void setSourceBitmap(Bitmap target) {
        renderTo(target);
    }

    private int[] renderPixels() {
        int[] out = source.clone();
        if (!enabled) {
            return out;
        }
        float s = soften * level;
        float t = tone * level;
        float k = skin * level;
        if (s > 0f || t > 0f || k > 0f) {
            boolean[] skinMask = new boolean[out.length];
            for (int i = 0; i < out.length; i++) {
                skinMask[i] = isSkin(out[i]);
            }
            int[] blurred = s > 0f ? blur(out, width, height, Math.max(1, Math.min(width, height) / (fastMode ? 80 : 50)), fastMode ? 1 : 2) : null;
            for (int i = 0; i < out.length; i++) {
                if (!skinMask[i]) {
                    continue;
                }
                int c = out[i];
                float r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                if (blurred != null) {
                    int bc = blurred[i];
                    r += (Color.red(bc) - r) * s;
                    g += (Color.green(bc) - g) * s;
                    b += (Color.blue(bc) - b) * s;
                }
                // skin: towards white; tone: towards rose
                r += (255 - r) * k * 0.3f;
                g += (255 - g) * k * 0.3f;
                b += (255 - b) * k * 0.3f;
                r += (255 - r) * t * 0.2f;
                g -= g * t * 0.06f;
                out[i] = Color.argb(Color.alpha(c), (int) r, (int) g, (int) b);
            }
        }
        List<Rect> found = findFaces();
        if (!found.isEmpty()) {
            Rect face = found.get(Math.max(0, Math.min(faceIndex, found.size() - 1)));
            for (Layer layer : layers) {
                for (float[] e : regions(layer.item.type)) {
                    paintEllipse(out, face, e, layer.item.color, layer.alpha * Color.alpha(layer.item.color) / 255f);
                }
            }
            if (crossDressId >= 0) {
                int tint = Color.HSVToColor(new float[]{(crossDressId * 47) % 360, 0.7f, 0.9f});
                paintEllipse(out, face, new float[]{0.5f, 0.5f, 0.5f, 0.5f}, tint, 0.45f);
            }
        }
        return out;
    }

    // ---- helpers ----

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    private static boolean isBase(MakeUpType type) {
        return type == MakeUpType.FOUNDATION || type == MakeUpType.CONCEALER;
    }

    /** Foundation and concealer use the fourth level when there is one, other parts the first. */
    private static float itemLevel(MakeUpItem item) {
        if (item.levels == null || item.levels.isEmpty()) {
            return 1f;
        }
        int index = isBase(item.type) && item.levels.size() > 3 ? 3 : 0;
        return item.levels.get(index);
    }

    /** Ellipses {centreX, centreY, radiusX, radiusY} as fractions of the face rectangle. */
    private static float[][] regions(MakeUpType type) {
        switch (type) {
            case LIPSTICK:
                return new float[][]{{0.5f, 0.78f, 0.17f, 0.07f}};
            case BLUSH:
                return new float[][]{{0.27f, 0.6f, 0.12f, 0.08f}, {0.73f, 0.6f, 0.12f, 0.08f}};
            case EYE_SHADOW:
                return new float[][]{{0.32f, 0.36f, 0.11f, 0.06f}, {0.68f, 0.36f, 0.11f, 0.06f}};
            case EYE_LINER:
            case EYELASH:
                return new float[][]{{0.32f, 0.40f, 0.11f, 0.025f}, {0.68f, 0.40f, 0.11f, 0.025f}};
            case EYEBROW:
                return new float[][]{{0.32f, 0.27f, 0.13f, 0.03f}, {0.68f, 0.27f, 0.13f, 0.03f}};
            default:
                return new float[][]{{0.5f, 0.5f, 0.5f, 0.5f}};
        }
    }

    private void paintEllipse(int[] out, Rect face, float[] e, int color, float alpha) {
        if (alpha <= 0f) {
            return;
        }
        float cx = face.left + e[0] * face.width();
        float cy = face.top + e[1] * face.height();
        float rx = Math.max(1f, e[2] * face.width());
        float ry = Math.max(1f, e[3] * face.height());
        int x0 = Math.max(0, (int) (cx - rx)), x1 = Math.min(width - 1, (int) (cx + rx));
        int y0 = Math.max(0, (int) (cy - ry)), y1 = Math.min(height - 1, (int) (cy + ry));
        int cr = Color.red(color), cg = Color.green(color), cb = Color.blue(color);
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                float dx = (x - cx) / rx, dy = (y - cy) / ry;
                float d = dx * dx + dy * dy;
                if (d > 1f) {
                    continue;
                }
                float a = featherEdges ? alpha * Math.min(1f, (1f - d) * 3f) : alpha;
                int i = y * width + x;
                int c = out[i];
                out[i] = Color.argb(Color.alpha(c),
                        (int) (Color.red(c) + (cr - Color.red(c)) * a),
                        (int) (Color.green(c) + (cg - Color.green(c)) * a),
                        (int) (Color.blue(c) + (cb - Color.blue(c)) * a));
            }
        }
    }

    /** Skin by its YCbCr chroma, as face finders commonly test it. */
    private static boolean isSkin(int c) {
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        float y = 0.299f * r + 0.587f * g + 0.114f * b;
        float cb = 128 - 0.168736f * r - 0.331264f * g + 0.5f * b;
        float cr = 128 + 0.5f * r - 0.418688f * g - 0.081312f * b;
        return y > 40 && cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }

    /**
     * Faces: connected areas of skin colour on a coarse grid that are big enough, about as tall as
     * wide and mostly filled (an oval fills about 0.78 of its box); largest first.
     */
    private List<Rect> findFaces() {
        if (faces != null) {
            return faces;
        }
        faces = new ArrayList<Rect>();
        if (manualFace != null) {
            faces.add(new Rect(manualFace));
            return faces;
        }
        if (source == null) {
            return faces;
        }
        int step = Math.max(1, Math.max(width, height) / 96);
        int gw = (width + step - 1) / step, gh = (height + step - 1) / step;
        boolean[] skinCell = new boolean[gw * gh];
        for (int gy = 0; gy < gh; gy++) {
            for (int gx = 0; gx < gw; gx++) {
                int x = Math.min(width - 1, gx * step + step / 2), y = Math.min(height - 1, gy * step + step / 2);
                skinCell[gy * gw + gx] = isSkin(source[y * width + x]);
            }
        }
        boolean[] seen = new boolean[gw * gh];
        int[] queue = new int[gw * gh];
        int minCells = Math.max(12, gw * gh / 100);
        for (int start = 0; start < skinCell.length; start++) {
            if (!skinCell[start] || seen[start]) {
                continue;
            }
            int head = 0, tail = 0, count = 0;
            int minX = gw, minY = gh, maxX = 0, maxY = 0;
            queue[tail++] = start;
            seen[start] = true;
            while (head < tail) {
                int cell = queue[head++];
                int cx = cell % gw, cy = cell / gw;
                count++;
                minX = Math.min(minX, cx);
                maxX = Math.max(maxX, cx);
                minY = Math.min(minY, cy);
                maxY = Math.max(maxY, cy);
                int[] next = {cx > 0 ? cell - 1 : -1, cx < gw - 1 ? cell + 1 : -1, cy > 0 ? cell - gw : -1, cy < gh - 1 ? cell + gw : -1};
                for (int n : next) {
                    if (n >= 0 && skinCell[n] && !seen[n]) {
                        seen[n] = true;
                        queue[tail++] = n;
                    }
                }
            }
            int bw = maxX - minX + 1, bh = maxY - minY + 1;
            float aspect = bh / (float) bw;
            float fill = count / (float) (bw * bh);
            if (count >= minCells && aspect >= 0.6f && aspect <= 2.5f && fill >= 0.5f) {
                faces.add(new Rect(minX * step, minY * step, Math.min(width, (maxX + 1) * step), Math.min(height, (maxY + 1) * step)));
            }
        }
        Collections.sort(faces, new Comparator<Rect>() {
            @Override
            public int compare(Rect a, Rect b) {
                return b.width() * b.height() - a.width() * a.height();
            }
        });
        return faces;
    }

    /** Box blur of the given radius, horizontal then vertical, repeated passes times. */
    private static int[] blur(int[] in, int w, int h, int radius, int passes) {
        int[] a = in.clone();
        int[] b = new int[a.length];
        for (int p = 0; p < passes; p++) {
            boxPass(a, b, w, h, radius, true);
            boxPass(b, a, w, h, radius, false);
        }
        return a;
    }

    private static void boxPass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w, len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            int sr = 0, sg = 0, sb = 0, n = 0;
            for (int k = -r; k <= r; k++) {
                if (k >= 0 && k < len) {
                    int c = in[index(line, k, w, horizontal)];
                    sr += (c >> 16) & 0xff;
                    sg += (c >> 8) & 0xff;
                    sb += c & 0xff;
                    n++;
                }
            }
            for (int pos = 0; pos < len; pos++) {
                int i = index(line, pos, w, horizontal);
                out[i] = (in[i] & 0xff000000) | ((sr / n) << 16) | ((sg / n) << 8) | (sb / n);
                int leave = pos - r, enter = pos + r + 1;
                if (leave >= 0) {
                    int c = in[index(line, leave, w, horizontal)];
                    sr -= (c >> 16) & 0xff;
                    sg -= (c >> 8) & 0xff;
                    sb -= c & 0xff;
                    n--;
                }
                if (enter < len) {
                    int c = in[index(line, enter, w, horizontal)];
                    sr += (c >> 16) & 0xff;
                    sg += (c >> 8) & 0xff;
                    sb += c & 0xff;
                    n++;
                }
            }
        }
    }

    private static int index(int line, int pos, int w, boolean horizontal) {
        return horizontal ? line * w + pos : pos * w + line;
    }
}
