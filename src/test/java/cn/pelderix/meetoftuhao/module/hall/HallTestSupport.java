package cn.pelderix.meetoftuhao.module.hall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;

import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.bean.UserDataConfig;
import cn.pelderix.meetoftuhao.module.hall.activity.HallActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.TaskThread;
import frame.http.TaskRegistry;
import frame.task.RequestTask;
import frame.util.NetUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test support for the hall, message and mine screens. The app's strings are hidden and decode to ""
 * here; the helpers arrange what a device would give and say so.
 */
public final class HallTestSupport {

    private HallTestSupport() {
    }

    /** The state a login leaves (LoginActivity sets MyApplication.currentUser and userDataConfig). */
    public static User signIn(long userId, int gender) {
        User user = new User();
        user.setUserId(userId);
        user.setGender(gender);
        user.setNickname("Ann");
        user.setHeadImg("http://img/ann.png");
        user.setExperience(0);
        user.setLongitude(0d);
        MyApplication.currentUser = user;
        MyApplication.userDataConfig = new UserDataConfig();
        return user;
    }

    /** Puts back the static state a test's sign-in and screens changed (userDataConfig starts as an empty config). */
    public static void signOut() {
        MyApplication.currentUser = null;
        MyApplication.userDataConfig = new UserDataConfig();
        MyApplication.assetMapJ = null;
        MyApplication.assetMapK = null;
        BaseActivity.currentActivity = null;
    }

    /**
     * The app asks for system services by hidden names, which decode to "": the host answers that name
     * with the service the code means (as StartApp makes the host report its storage state in the app's form).
     */
    public static void answerHiddenServiceName(Activity activity, String serviceName) {
        Object service = Context.LAYOUT_INFLATER_SERVICE.equals(serviceName)
                ? LayoutInflater.from(activity) : activity.getSystemService(serviceName);
        ShadowContextImpl base = Shadow.extract(activity.getBaseContext());
        base.setSystemService("", service);
    }

    /**
     * Every preference key the app names is hidden and decodes to "": the analytics session start (a long),
     * the stored location and the day mark (strings) and the unread count (an int) all land on the one key "",
     * and reading one as another's type throws ClassCastException. On a device they are separate keys; a test
     * clears the key where one writer's value would meet another reader.
     */
    public static void clearSharedPreferenceKey() {
        NetUtil.remove("");
    }

    /**
     * Starts the hall as LoadingActivity.goToHall does once the location is ready (boolean extra, key hidden).
     * The start ends where the hidden keys meet: the first-page request reads the stored location under "",
     * where EventShortcuts.onEnterHall has just stored the analytics session start (a long). The helper
     * clears that key and lets the screen go on.
     */
    public static ActivityController<HallActivity> startHall() {
        ActivityController<HallActivity> controller = Robolectric.buildActivity(HallActivity.class,
                new Intent().putExtra("", true));
        answerHiddenServiceName(controller.get(), Context.CONNECTIVITY_SERVICE);
        try {
            controller.setup();
        } catch (ClassCastException sharedKey) {
            // the first-page request met the analytics long under the shared key "" (see above)
        }
        clearSharedPreferenceKey();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The result codes of the requests a screen has started, in order (TaskRegistry keeps every task it starts). */
    @SuppressWarnings("unchecked")
    public static List<Integer> sentCodes(Object screen) throws Exception {
        Field tasks = TaskRegistry.class.getDeclaredField("tasksByListener");
        tasks.setAccessible(true);
        Vector<TaskThread> started = ((Map<Object, Vector<TaskThread>>) tasks.get(null)).get(screen);
        Field resultCode = RequestTask.class.getDeclaredField("resultCode");
        resultCode.setAccessible(true);
        List<Integer> codes = new ArrayList<>();
        if (started != null) {
            for (TaskThread task : started) {
                codes.add((Integer) resultCode.get(task));
            }
        }
        return codes;
    }

    /**
     * Sets a field of the call/pay configuration. The server's configuration reply fills
     * MyApplication.userDataConfig, but no parser branch writes these fields (callEnabled, callPrice,
     * callDuration, payHidden, payDisabled), so the test sets them as that reply would.
     */
    public static void setConfig(String field, Object value) throws Exception {
        Field f = UserDataConfig.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(MyApplication.userDataConfig, value);
    }
}
