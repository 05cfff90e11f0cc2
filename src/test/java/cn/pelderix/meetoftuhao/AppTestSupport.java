/*
 * Static helpers that set the app's global state the way a test needs it and that drive
 * Robolectric's main looper. signIn and applyConfigReply fill MyApplication's user and config,
 * while arrangeDeviceInfo and answerHiddenServiceName arrange what start-up and system-service
 * lookups would give. The reflection helpers read and write private fields. idleUntil and the pay
 * and answer helpers wait for work that runs on other threads. Shared statics persist across
 * tests, so every mutating test ends with resetAppState.
 */
package cn.pelderix.meetoftuhao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.ScreenInfo;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.bean.UserDataConfig;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.image.BitmapUtils;
import frame.util.CacheStore;
import frame.util.NetUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared test support. The app's strings are hidden and decode to "" here; each helper arranges what a device or
 * the app's skipped start-up would give, and says so. Static state of MyApplication and BaseActivity outlives a
 * test in the test JVM: every test that changes it calls {@link #resetAppState} in its @After.
 */
public final class AppTestSupport {

    /**
     * Upper bound on idleUntil's wait. The failure message spells it out as 20 s, so the two must
     * change together.
     */
    private static final long WAIT_MILLIS = 20_000;

    private AppTestSupport() {
    }

    /** The state a login leaves: LoginActivity sets MyApplication.currentUser, the config reply userDataConfig. */
    public static User signIn(long userId, int gender) {
        User user = new User();
        user.setUserId(userId);
        user.setGender(gender);
        // A paid count and coin balance of zero, which applyConfigReply later puts back unchanged.
        user.setNickname("Ann");
        user.setHeadImg("http://img/ann.png");
        user.setExperience(0);
        user.setLongitude(0d);
        MyApplication.currentUser = user;
        // A fresh UserDataConfig drops any config left by an earlier test.
        MyApplication.userDataConfig = new UserDataConfig();
        return user;
    }

    /**
     * Applies a config reply as the app does (ResponseParser.applyUserData). Every key is hidden (""), so the one
     * value fills every field of every block: a number gives the call price, billing seconds and step, the minimum
     * balance, the free-chat limit and quota; "true" gives the flags. It also lands in the user's own block: the
     * signed-in user's paid count and coin balance are put back, as a reply without that block leaves them.
     */
    public static void applyConfigReply(String value) {
        // Throws NullPointerException unless currentUser was set first, for example by signIn.
        User user = MyApplication.currentUser;
        Integer paid = user.getExperience();
        Double coins = user.getLongitude();
        try {
            // The value is wrapped in an inner object that sits inside an outer one. For value 5
            // the parsed text is {"":{"":5}}, and for "true" it is {"":{"":true}}.
            ResponseParser.applyUserData(new JSONObject("{\"\":{\"\":" + value + "}}"), false);
        } catch (JSONException e) {
            // A value that is not valid JSON, such as unquoted text, fails the test here.
            throw new AssertionError(e);
        }
        user.setExperience(paid);
        user.setLongitude(coins);
        // applyUserData ends in saveUserData, which caches under the hidden key "": the analytics queue reads its
        // own list under that key too, so the saved copy goes
        CacheStore.remove("");
    }

    /**
     * Puts back the statics that sign-in, the arranged device and the screens change. The screens a test opened
     * are closed as MyApplication closes them on exit (finishAllActivities), which also empties its activity stack.
     */
    public static void resetAppState() {
        // Every static that the helpers above write is reset here. userDataConfig gets a new empty
        // config, not null.
        MyApplication.currentUser = null;
        MyApplication.targetUser = null;
        MyApplication.returnPageClass = null;
        MyApplication.userDataConfig = new UserDataConfig();
        MyApplication.deviceInfo = null;
        MyApplication.regionCityMap = null;
        MyApplication.hometownCityMap = null;
        MyApplication.cityCodeMap = null;
        MyApplication.finishAllActivities();
        // Cleared last, so nothing that finishing the screens leaves in it carries into the next
        // test.
        BaseActivity.currentActivity = null;
    }

    /**
     * MyApplication.initDeviceInfo runs only in onCreate's main-process branch, which the hidden process-service
     * name skips here (and it asks for its window and telephony services by hidden names too): the test fills
     * deviceInfo as that method does, from the display and BitmapUtils.
     */
    public static ScreenInfo arrangeDeviceInfo() {
        DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        ScreenInfo info = new ScreenInfo();
        info.density = dm.density;
        // Width and height are taken as the shorter and longer sides, so the result is the same in
        // either orientation: 1920x1080 gives width 1080 and height 1920.
        info.screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        info.screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
        // contentHeight is the full screen height, with nothing subtracted for bars.
        info.contentHeight = info.screenHeight;
        info.maxBitmapSize = BitmapUtils.getBitmapInfo();
        MyApplication.deviceInfo = info;
        return info;
    }

    /**
     * The app asks for system services by hidden names, which decode to "": the host answers that name with the
     * service the step means (as StartApp makes the host report its storage state in the app's form).
     */
    public static void answerHiddenServiceName(Activity activity, String serviceName) {
        // A layout inflater is built from the activity with LayoutInflater.from. Any other name is
        // looked up on the activity as usual.
        Object service = Context.LAYOUT_INFLATER_SERVICE.equals(serviceName)
                ? LayoutInflater.from(activity) : activity.getSystemService(serviceName);
        ShadowContextImpl base = Shadow.extract(activity.getBaseContext());
        // Registering the service under "" on the activity's base context makes a lookup of that
        // name through the activity return it.
        base.setSystemService("", service);
    }

    /**
     * Every preference key the app names is hidden and decodes to "": the analytics session start (a long), the
     * stored location (a string) and the unread count (an int) all land on the one key "", and reading one as
     * another's type throws ClassCastException. On a device they are separate keys; a test clears the key where
     * one writer's value would meet another reader.
     */
    public static void clearSharedPreferenceKey() {
        NetUtil.remove("");
    }

    /** Sets a field no app code writes; target is the object, or the class for a static field. */
    public static void setField(Object target, String name, Object value) {
        try {
            // A static field ignores the object argument, so null is passed when target is a
            // Class.
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Reads a field the app keeps to itself (a screen's dialog, request or picked file). */
    public static Object getField(Object target, String name) {
        try {
            // A Class target is passed straight to get. That works for a static field, because get
            // then ignores its argument.
            return field(target, name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        // The search starts at the class itself for a Class target, or otherwise at the object's
        // runtime class, and walks up the superclasses. A private field declared in a base class
        // is therefore still found, and the most derived declaration wins.
        for (Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass(); type != null;
                type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException notHere) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the name. The callers turn it into an
        // AssertionError.
        throw new NoSuchFieldException(name);
    }

    /**
     * Runs the main looper until done holds, for work that ends on another thread (a request, a scan, a payment),
     * and fails after 20 s.
     */
    public static void idleUntil(String what, BooleanSupplier done) {
        // The deadline uses the wall clock. The looper is idled once before the first check, so
        // already posted work runs even when done is true at the start.
        long giveUp = System.currentTimeMillis() + WAIT_MILLIS;
        ShadowLooper.idleMainLooper();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > giveUp) {
                throw new AssertionError("waited 20 s for " + what);
            }
            try {
                // Short sleeps give the other thread time to post its result before the looper is
                // idled again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before failing, so the test runner can still see
                // the interrupt.
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Runs pay, which leads to AlipayHelper, and waits for AlipayHelper's result broadcast: PayTask answers on the
     * helper's own thread, and the helper then broadcasts the result with the hidden action "" and the result under
     * the hidden extra "". The broadcast is then delivered.
     */
    public static void payAndAwaitAlipayBroadcast(Runnable pay) {
        // The scan starts at this index, so broadcasts sent before pay ran cannot satisfy the
        // wait.
        final int before = broadcasts().size();
        pay.run();
        idleUntil("AlipayHelper's result broadcast", () -> {
            // The list is read again on every check because it grows as the helper's thread sends.
            List<Intent> sent = broadcasts();
            for (int i = before; i < sent.size(); i++) {
                if ("".equals(sent.get(i).getAction()) && sent.get(i).hasExtra("")) {
                    return true;
                }
            }
            return false;
        });
        // One more idle delivers the matched broadcast to its receivers on the main thread.
        ShadowLooper.idleMainLooper();
    }

    private static List<Intent> broadcasts() {
        // Robolectric records every broadcast the application sends, in order.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    /** The class name of the next screen the activity started, or null when it started none. */
    public static String startedClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each call reports a started
        // screen only once.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Hands the screen the reply a server gives its request (LoopbackServer.reply), as RequestTask does, and idles. */
    public static void answer(frame.http.ResultListener screen, frame.http2.Request request, String json, int code) {
        // The reply comes from a new loopback server and is handed to onSuccess on the test's
        // thread. The looper then runs whatever onSuccess posted.
        screen.onSuccess(LoopbackServer.reply(json, request), code);
        ShadowLooper.idleMainLooper();
    }

    /** How many times the screen started MyBackService (the pay screens' analytics upload). */
    public static int startedBackServices(Activity activity) {
        int n = 0;
        Intent started;
        // Drains the activity's queue of started services, so a second call counts only services
        // started after the first. Services of other classes are removed too but not counted.
        while ((started = shadowOf(activity).getNextStartedService()) != null) {
            if (frame.analytics.service.MyBackService.class.getName().equals(started.getComponent().getClassName())) {
                n++;
            }
        }
        return n;
    }
}
