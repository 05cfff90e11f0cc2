/*
 * Exercises RegionDialog, HometownDialog and BirthdayDialog on a plain Activity. Each test reads
 * the wheels' values directly and drives the region wheel with real touch events. open() must
 * answer the inflater request before any dialog is built, and picked collects what a listener
 * reports. Each test sets its own city map on MyApplication, or its own start fields on the
 * dialog, and reset() clears that state afterwards.
 */
package cn.pelderix.meetoftuhao.module.user.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import cn.pelderix.meetoftuhao.AppTestSupport;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.view.wheel.WheelView;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The wheel pickers. They ask the host for the layout inflater by a hidden name (""): the host answers "" with
 * it, as StartApp makes the host report its storage state as "". Their region lists come from assets whose
 * names are hidden, so each test gives MyApplication the province-to-cities map the asset would have held;
 * province names are hidden too and all read "".
 */
@RunWith(RobolectricTestRunner.class)
public class WheelDialogsTest {

    private Activity activity;
    /**
     * picked[0] gets the province and picked[1] the city, both filled in by the listeners.
     */
    private final String[] picked = new String[2];

    @Before
    public void open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppTestSupport.answerHiddenServiceName(activity, Context.LAYOUT_INFLATER_SERVICE);
    }

    @After
    public void reset() {
        AppTestSupport.resetAppState();
    }

    /**
     * Builds a map with one province; a caller can add more provinces afterwards.
     */
    private static HashMap<String, String[]> cities(String province, String... names) {
        HashMap<String, String[]> map = new HashMap<String, String[]>();
        map.put(province, names);
        return map;
    }

    /** Drags the wheel up by one item and lets go, as a finger does. */
    private static void dragOneUp(WheelView wheel) {
        // A fifth of the wheel's height is taken as one row: a 500 px wheel gives 100 px, so the
        // drag below ends exactly one row above where it started.
        int itemHeight = wheel.getHeight() / 5;
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves of a quarter row each, 400 ms apart, with the release at 2000 ms, keep the
        // speed low, so the wheel settles on the next item instead of flinging past it.
        for (int i = 1; i <= 4; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 400, MotionEvent.ACTION_MOVE, x, y - itemHeight * i / 4f, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - itemHeight, 0));
        // Idling lets the wheel's settling scroll finish before its value is read.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void regionPickerScrollsAndReportsTheCity() {
        MyApplication.regionCityMap = cities("", "east", "west", "south");
        RegionDialog dialog = new RegionDialog(activity, R.style.Dialog);
        dialog.setListener(new RegionDialog.OnRegionSelectListener() {
            @Override
            public void onRegionSelected(String province, String city) {
                picked[0] = province;
                picked[1] = city;
            }
        });
        dialog.show();
        ShadowLooper.idleMainLooper();
        WheelView cityWheel = dialog.findViewById(R.id.citywheel);
        // The city wheel opens on the first city in the list.
        assertEquals("east", cityWheel.getCurrentItemValue());
        dragOneUp(cityWheel);
        assertEquals("west", cityWheel.getCurrentItemValue());
        // Confirming reports the wheel's current province and city to the listener.
        dialog.findViewById(R.id.personaldetail_hometowndialog_sure_btn).performClick();
        assertEquals("west", picked[1]);
    }

    @Test
    public void hometownPickerOpensOnTheGivenProvince() {
        HashMap<String, String[]> map = cities("", "east", "west");
        map.put("north", new String[] {"n1", "n2", "n3"});
        MyApplication.hometownCityMap = map;
        // "north" is the starting province, so the city wheel opens on its first city, n1.
        HometownDialog dialog = new HometownDialog(activity, R.style.Dialog, "north");
        dialog.setListener(new HometownDialog.OnHometownSelectListener() {
            @Override
            public void onHometownSelected(String province, String city) {
                picked[1] = city;
            }
        });
        // This dialog hides its cancel button.
        assertEquals(View.GONE, dialog.findViewById(R.id.personaldetail_hometowndialog_cancel_btn).getVisibility());
        dialog.findViewById(R.id.personaldetail_hometowndialog_sure_btn).performClick();
        assertEquals("n1", picked[1]);
    }

    /**
     * The latest birthday allowed is the day before the start date (request 121). The date pattern is hidden
     * (""), so every date reads as 0 and the years run from -99 to -18; the test sets the start day and month
     * a readable pattern would have given: 15 July.
     */
    @Test
    public void birthdayPickerKeepsDaysAndTheStartLimit() throws Exception {
        // The start fields are overwritten after construction: startMonth counts from 0, so 6
        // means July, and startDay 15 means the latest day allowed is the 14th.
        BirthdayDialog dialog = new BirthdayDialog(activity, R.style.Dialog, "2006-07-15", "1990-03-10");
        AppTestSupport.setField(dialog, "startMonth", 6);
        AppTestSupport.setField(dialog, "startDay", 15);
        WheelView years = dialog.findViewById(R.id.yearwheel);
        WheelView months = dialog.findViewById(R.id.monthwheel);
        WheelView days = dialog.findViewById(R.id.daywheel);

        // February has 29 days in a leap year (-96) and 28 otherwise (-97)
        years.setCurrentItem(3);
        months.setCurrentItem(1);
        assertEquals(29, days.getAdapter().getItemsCount());
        years.setCurrentItem(2);
        assertEquals(28, days.getAdapter().getItemsCount());

        // 31 December, then the start year: the latest allowed day, 14 July, is shown
        months.setCurrentItem(11);
        days.setCurrentItem(30);
        // Index 81 is -99 + 81 = -18, the start year: the months are cut to seven (January to
        // July), the days to 14, and the 31st is clamped to 14.
        years.setCurrentItem(81);
        assertEquals(7, months.getAdapter().getItemsCount());
        assertEquals("7", months.getCurrentItemValue());
        assertEquals(14, days.getAdapter().getItemsCount());
        assertEquals("14", days.getCurrentItemValue());
        // back into July from the 30th of June: again the 14th
        months.setCurrentItem(5);
        days.setCurrentItem(29);
        months.setCurrentItem(6);
        assertEquals("14", days.getCurrentItemValue());

        final StringBuffer[] chosen = new StringBuffer[1];
        dialog.setListener(new BirthdayDialog.OnBirthdaySelectListener() {
            @Override
            public void onBirthdaySelected(StringBuffer birthday) {
                chosen[0] = birthday;
            }
        });
        dialog.findViewById(R.id.personaldetail_birthdaydialog_true_btn).performClick();
        // The listener gets year, month and day joined together: -18, 7 and 14.
        assertEquals("-18" + "7" + "14", chosen[0].toString());
    }

    /**
     * A start date on the 1st (1 July) and a birthday in the start year: the picker opens on that year (the
     * test places the year wheel where a readable pattern would) and scrolling to July keeps its days.
     */
    @Test
    public void birthdayPickerKeepsTheStartMonthsDaysWhenTheStartIsTheFirst() throws Exception {
        BirthdayDialog dialog = new BirthdayDialog(activity, R.style.Dialog, "2006-07-01", "1988-03-10");
        AppTestSupport.setField(dialog, "startMonth", 6);
        AppTestSupport.setField(dialog, "startDay", 1);
        // The year index is written straight into the wheel's field, placing it on -18; month
        // index 6 is then July, and the assertion fixes that July still offers all 31 days here.
        AppTestSupport.setField(dialog.findViewById(R.id.yearwheel), "currentItem", 81);
        WheelView days = dialog.findViewById(R.id.daywheel);
        ((WheelView) dialog.findViewById(R.id.monthwheel)).setCurrentItem(6);
        assertEquals(31, days.getAdapter().getItemsCount());
    }
}
