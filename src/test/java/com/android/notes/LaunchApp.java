/*
 * Starts one activity inside Robolectric, prints its view tree and saves a picture of its window.
 * The activity is the manifest's launcher, or the one named by the activity property, with string
 * extras taken from the extras property. If the created activity finishes at once after starting
 * another, that one is built instead. It then runs the rest of the lifecycle, idles the looper,
 * prints the decor view recursively and draws it into a bitmap written as a PNG.
 */
package com.android.notes;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the launcher activity (or the one named by -Dactivity=, with -Dextras=k=v,k=v) in its
 * host, Robolectric; prints the view tree and saves a PNG of the window to target/launch.png.
 * Kept out of the normal test run: mvn test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent intent;
        // An empty default means the property was not given.
        String named = System.getProperty("activity", "");
        if (named.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
            // The query resolves against the manifest Robolectric loaded; if several activities
            // match, the first is used.
            List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
            }
            intent = main.setClassName(context, found.get(0).activityInfo.name);
        } else {
            // A name containing a dot is taken as a full class name; otherwise it is prefixed, so
            // "EditWidget" becomes "com.android.notes.EditWidget".
            intent = new Intent().setClassName(context, named.contains(".") ? named : "com.android.notes." + named);
        }
        // "-Dextras=come_type=other,id=5" gives two string extras. Only the first '=' splits, so
        // values may contain '='. Pairs with no '=' or with an empty key are skipped, which also
        // skips the single empty string an unset property splits into.
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // as installed, the app holds its own signature permission for full access to its notes provider
        shadowOf((android.app.Application) context).grantPermissions("com.provider.notes.full");
        // Only create runs here, so a hand-off made during onCreate can be seen before start and
        // resume.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        // Peek leaves the started intent queued instead of consuming it.
        Intent next = shadowOf(controller.get()).peekNextStartedActivity();
        if (controller.get().isFinishing() && next != null) {
            // A first run: the home hands over to the agreement screen before it is built.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextCls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            cls = nextCls;
            // The replacement is built from the intent the first activity started, so the -Dextras
            // values are not carried over.
            controller = Robolectric.buildActivity(cls, next).create();
        }
        // Finishes the lifecycle up to a visible, resumed window; idling then runs posted work
        // before printing.
        Activity activity = controller.start().postCreate(null).resume().visible().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + cls.getName());
        print(root, "");
        // An unmeasured decor view reports zero size, so 1080 by 1920 is used instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // With native graphics mode the drawing puts real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory, which is the project folder
        // under Maven.
        File out = new File("target/launch.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Saved " + out.getAbsolutePath());
    }

    /**
     * Depth-first print, two spaces deeper per level. The id is the resource entry name, or the
     * raw number when lookup throws. Any TextView subclass shows its text, and "(hidden)" marks
     * both INVISIBLE and GONE.
     */
    private static void print(View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getName() + id + text
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
