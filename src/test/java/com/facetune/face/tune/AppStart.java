package com.facetune.face.tune;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.LocalServer;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a user would: the Application, then the manifest's
 * launcher activity, or the activity named by -Dstart.activity with string extras
 * -Dstart.extras=key=value,key=value, or through a screen's static launcher
 * -Dstart.launcher=CLASS#method (called with a host activity and a request code). -Dstart.clicks=id,id#N,text:Label,item:listId:N,wait,next presses views by id name (#N: the
 * N+1th such view), by text, or a list's item, in turn ("wait" waits two seconds more); "next" goes on in the activity that the last step started.
 * The stand-in servers (stubs/server) serve on 127.0.0.1 while it runs. It saves target/screen.png and prints the visible views (id, class, text).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        LocalServer server = LocalServer.start(LocalServer.defaultRoot(), 0).pointApp();
        try {
            run();
        } finally {
            server.stop();
        }
    }

    private void run() throws Exception {
        pointCamera();
        Intent intent = new Intent();
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launcher, PackageManager.MATCH_ALL);
            name = found.isEmpty() ? "com.brinedor.caller.NewCallerSettingDetailActivity" : found.get(0).activityInfo.name;
        }
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        String launcherMethod = System.getProperty("start.launcher", "");
        if (!launcherMethod.isEmpty()) {
            // A screen's own static launcher, called from a host activity as other screens call it.
            String[] classAndMethod = launcherMethod.split("#");
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            Class.forName(classAndMethod[0]).getMethod(classAndMethod[1], Activity.class, int.class).invoke(null, host, 1);
            intent = shadowOf(host).getNextStartedActivity();
            name = intent.getComponent().getClassName();
            System.out.println("launcher " + launcherMethod + ": " + intent);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        Activity activity = controller.get();
        settle();
        Intent started = drainStarted(activity);
        for (String click : System.getProperty("start.clicks", "").split(",")) {
            if (click.isEmpty()) continue;
            if (click.equals("wait")) {
                System.out.println("wait");
            } else if (click.equals("next")) {
                System.out.println("next: " + started);
                if (started != null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
                    activity = Robolectric.buildActivity(nextClass, started).setup().get();
                    name = nextClass.getName();
                }
            } else if (click.startsWith("item:")) {
                String[] parts = click.split(":");
                android.widget.AdapterView<?> list = activity.findViewById(activity.getResources().getIdentifier(parts[1], "id", activity.getPackageName()));
                int position = Integer.parseInt(parts[2]);
                System.out.println("item " + parts[1] + " " + position);
                View row = list.getChildAt(position - list.getFirstVisiblePosition());
                if (!list.performItemClick(row, position, list.getItemIdAtPosition(position))) row.performClick();
            } else {
                String[] idAndIndex = click.split("#");
                // In the screen's dialog on top first, then in the screen.
                android.app.Dialog top = ShadowDialog.getLatestDialog();
                View v = null;
                for (View root : new View[]{top != null && top.isShowing() && ownedBy(top.getContext(), activity) ? top.getWindow().getDecorView() : null, activity.getWindow().getDecorView()}) {
                    if (v == null && root != null) v = click.startsWith("text:") ? findByText(root, click.substring(5))
                            : findById(root, activity.getResources().getIdentifier(idAndIndex[0], "id", activity.getPackageName()),
                            new int[]{idAndIndex.length > 1 ? Integer.parseInt(idAndIndex[1]) : 0});
                }
                System.out.println("click " + click + (v == null ? " (not found)" : ""));
                if (v != null) v.performClick();
            }
            settle();
            Intent drained = drainStarted(activity);
            if (drained != null || !click.equals("wait")) started = drained;
            if (org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
                org.robolectric.shadows.ShadowToast.reset();
            }
        }
        View root = activity.getWindow().getDecorView();
        assertNotNull(root);
        int w = 720, h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        boolean dialogShown = dialog != null && dialog.isShowing() && ownedBy(dialog.getContext(), activity);
        if (dialogShown) {
            // The dialog's window is drawn over the screen, centred, as the system lays it out.
            View d = dialog.getWindow().getDecorView();
            d.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            d.layout(0, 0, d.getMeasuredWidth(), d.getMeasuredHeight());
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0x99000000);
            canvas.translate((w - d.getMeasuredWidth()) / 2f, (h - d.getMeasuredHeight()) / 2f);
            d.draw(canvas);
        }
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath() + " (" + name + ")");
        print(root, 0);
        if (dialogShown) {
            System.out.println("dialog on top: " + dialog.getClass().getSimpleName());
            print(dialog.getWindow().getDecorView(), 1);
        }
    }

    /**
     * The device the app meets: external storage mounted, the manifest's permissions granted (as
     * a user allowing them), and the camera seeing the picture -Dcamera.picture=PATH, or else a
     * plain picture drawn here.
     */
    private static void pointCamera() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissions != null) shadowOf(app).grantPermissions(permissions);
        String picture = System.getProperty("camera.picture", "");
        if (picture.isEmpty()) {
            File file = new File(app.getFilesDir(), "camera_scene.jpg");
            Bitmap scene = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(scene);
            canvas.drawColor(android.graphics.Color.rgb(90, 140, 200));
            android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
            paint.setColor(android.graphics.Color.rgb(230, 180, 150));
            canvas.drawOval(140, 160, 340, 440, paint);
            try (FileOutputStream out = new FileOutputStream(file)) {
                scene.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            picture = file.getAbsolutePath();
        }
        app.getSharedPreferences("camera_device", android.content.Context.MODE_PRIVATE).edit()
                .putString("picture", picture).commit();
        // The microphone: a tone, delivered in real time as a device's is.
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(java.nio.ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(Math.max(1, sizeInBytes * 1000L / 88200));
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < sizeInBytes; i++) buffer.put((byte) (i % 32 < 16 ? 40 : -40));
                return sizeInBytes;
            }
        });
    }

    private static boolean ownedBy(android.content.Context context, Activity activity) {
        while (context instanceof android.content.ContextWrapper && context != activity) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context == activity;
    }

    /** Prints the activities started since the last step; returns the last one. */
    private static Intent drainStarted(Activity activity) {
        Intent last = null;
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; last = i) {
            System.out.println("started: " + i);
        }
        return last;
    }

    /** Runs the main looper, and its clock, for about two seconds, so that background loads can report. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** The shown view with this id that comes after {@code skip[0]} others in the tree. */
    private static View findById(View v, int id, int[] skip) {
        if (v.getId() == id && v.isShown() && skip[0]-- == 0) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findById(g.getChildAt(i), id, skip);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findByText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findByText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void print(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() > 0) {
            try {
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                id = String.valueOf(v.getId());
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), depth + 1);
        }
    }
}
