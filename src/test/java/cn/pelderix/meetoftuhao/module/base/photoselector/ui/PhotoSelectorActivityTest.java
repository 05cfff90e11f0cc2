/*
 * Opens PhotoSelectorActivity over a media store provider installed by the test and checks its
 * single and multiple pick modes. open starts the screen and waits until the background scan fills
 * the grid; cell lays the grid out so that its child views exist. Single mode returns one path
 * after a folder is chosen. Multiple mode caps the picks at four and returns the chosen paths.
 */
package cn.pelderix.meetoftuhao.module.base.photoselector.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.AppTestSupport;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The photo picker over the device's media store, read by PhotoScanner through PhotoLoader. The media store
 * is a content provider the test installs. The scanner's column names are hidden (""), so every column it
 * asks for is the first one: each picture's row holds one value that serves as its size, its path and its
 * folder at once.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectorActivityTest {

    /** The device's pictures; only those of more than 10 KB are offered. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Each value is a picture's size, path and folder at once. 2048 is at most 10 KB and is
         * dropped, so five pictures are offered, each in its own folder.
         */
        static final String[] PICTURES = {"40960", "2048", "51200", "61440", "71680", "81920"};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are exactly those the scanner asked for, so any column name it
            // uses is found.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String picture : PICTURES) {
                // With no selection arguments every picture is returned. A folder query passes the
                // folder as its first argument, and only the picture with that value matches.
                if (args == null || args[0].equals(picture)) {
                    Object[] row = new Object[projection.length];
                    // Every column gets the same value, so whichever column the scanner reads, it
                    // sees the picture's one number.
                    java.util.Arrays.fill(row, picture);
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        /**
         * The picker only reads, so these write methods are never reached and return empty
         * answers.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void arrange() {
        // Registered under the "media" authority, so the scanner's media store queries reach this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        AppTestSupport.arrangeDeviceInfo();
    }

    @After
    public void reset() {
        AppTestSupport.resetAppState();
    }

    private static PhotoSelectorActivity open(boolean multiple) {
        Intent intent = new Intent(MyApplication.getInstance2(), PhotoSelectorActivity.class);
        // The boolean under the key "" selects multiple mode when true.
        intent.putExtra("", multiple);
        PhotoSelectorActivity activity = Robolectric.buildActivity(PhotoSelectorActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.photo_choice_girdview);
        // The scan runs off the main thread, so the test idles until the adapter has rows, not for
        // a fixed time.
        AppTestSupport.idleUntil("the scan of the pictures", () -> grid.getAdapter().getCount() > 0);
        return activity;
    }

    private static View cell(GridView grid, int position) {
        // A grid creates no children until it is measured and laid out; 720 by 1280 leaves room
        // for every cell.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        // Children are indexed from the first visible position, so position minus that gives the
        // child for the cell.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    @Test
    public void pickingOnePhotoReturnsItsPath() throws Exception {
        PhotoSelectorActivity activity = open(false);
        GridView grid = activity.findViewById(R.id.photo_choice_girdview);
        // Five of the six provider rows, since 2048 is too small.
        assertEquals(5, grid.getAdapter().getCount());

        // the folders: all pictures first, then one per folder
        ListView folders = activity.findViewById(R.id.photo_folder_listview);
        // Six entries: the all-pictures entry first, then one for each of the five folders.
        assertEquals(6, folders.getAdapter().getCount());
        activity.findViewById(R.id.top_default_center_ly).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photo_folder_float_rl).getVisibility());
        // Position 2 is the second folder. The folders follow the provider order of the kept
        // pictures (40960, then 51200), so it holds 51200.
        folders.performItemClick(null, 2, 2);
        AppTestSupport.idleUntil("the scan of the folder", () -> grid.getAdapter().getCount() == 1);

        cell(grid, 0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The single pick returns the picture's one value as its path: 51200.
        assertEquals("51200", shadowOf(activity).getResultIntent().getStringExtra(""));
    }

    @Test
    public void multiplePicksStopAtFour() throws Exception {
        PhotoSelectorActivity activity = open(true);
        GridView grid = activity.findViewById(R.id.photo_choice_girdview);
        TextView count = activity.findViewById(R.id.photo_choice_choice_num_tx);
        int toasts = ShadowToast.shownToastCount();
        // Five taps are made on cells 0 to 4. The first four are accepted, and the fifth is
        // refused.
        for (int i = 0; i < 5; i++) {
            cell(grid, i).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("4", count.getText().toString());
        // The refused fifth cell shows no check mark.
        assertEquals(View.GONE, markOf(cell(grid, 4)));
        assertEquals("the fifth pick is refused with a toast", toasts + 1, ShadowToast.shownToastCount());

        // a second tap on a chosen photo frees its place
        cell(grid, 0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("3", count.getText().toString());

        activity.findViewById(R.id.photo_choice_finish_ly).performClick();
        ArrayList<String> chosen = shadowOf(activity).getResultIntent().getStringArrayListExtra("");
        assertEquals(3, chosen.size());
        // 40960 was freed, and 51200 in cell 1 stays chosen.
        assertTrue(!chosen.contains("40960") && chosen.contains("51200"));
    }

    /** The check mark over a grid cell. */
    private static int markOf(View cell) {
        // The child at index 1 is the cell's check mark; index 0 is not checked here.
        return ((android.view.ViewGroup) cell).getChildAt(1).getVisibility();
    }
}
