/*
 * Test harness that runs LoadingActivity under Robolectric with native graphics, prints its view
 * tree and renders its content view to a PNG. The start method builds the activity, drives it
 * through setup and the main looper, and then hands the window's decor view to print, which walks
 * the tree recursively. After that the content view is measured, laid out and drawn into a bitmap
 * that is written to disk.
 */
package cn.pelderix.meetoftuhao.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.pelderix.meetoftuhao.module.base.activity.LoadingActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: Robolectric plays the device. It creates the real MyApplication (from the manifest),
 * launches LoadingActivity, prints what is on screen and saves it as target/start.png.
 * Run with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The app compares the storage state with a hidden string, which decodes to "" here:
        // the host reports its mounted storage in that form.
        ShadowEnvironment.setExternalStorageState("");
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class);
        // The activity is taken before setup so that it is still available for printing and
        // drawing if setup throws.
        LoadingActivity activity = controller.get();
        try {
            controller.setup();
            // Runs the messages the activity posted during setup, so the printed and drawn screen
            // shows their effects.
            ShadowLooper.idleMainLooper();
        } catch (RuntimeException stopped) {
            // where the hidden strings end the app's own path, say so and show what it drew
            System.out.println("LoadingActivity stopped: " + stopped);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("On screen: " + activity.getClass().getSimpleName());
        print(root, "  ");
        View content = activity.findViewById(android.R.id.content);
        // Measured and laid out at exactly 720 by 1280 px, so the view fills the bitmap it is
        // drawn into.
        content.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws FileNotFoundException.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * Prints one line per view with its class, resource entry name, TextView text and a hidden
     * mark, then recurses into the children with two more spaces of indent.
     */
    private static void print(View view, String indent) {
        String name = "";
        if (view.getId() != View.NO_ID) {
            try {
                // An id with no resource entry, such as one generated at runtime, throws
                // Resources.NotFoundException, and the view is then printed without a name.
                name = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException unnamed) {
                name = "";
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Both INVISIBLE and GONE count as hidden.
        String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + view.getClass().getSimpleName() + name + text + shown);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
