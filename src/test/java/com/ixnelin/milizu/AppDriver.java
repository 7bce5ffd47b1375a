package com.ixnelin.milizu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixnelin.entity.ItemBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobGeoPoint;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

/** What the tests share: starting screens as the app does, driving them, and the backend's operator. */
final class AppDriver {

    private AppDriver() {
    }

    /** Runs what is due on the main thread (backend answers, posted work). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Starts the screen that the activity asked for last, with the Intent it sent. */
    static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Clicks the view that shows this text, or the clickable row that holds it (views without an id). */
    static void clickText(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row showing this text in the list (by id) of the popup window shown last. */
    static void choose(int listId, String label) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(listId);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (label.equals(((TextView) row).getText().toString())) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** The texts in view textId of the rows a shown list holds (none while it is hidden). */
    static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int p = 0; list.isShown() && p < list.getAdapter().getCount(); p++) {
            TextView text = (TextView) list.getAdapter().getView(p, null, list).findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    static ListView list(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** Taps the row whose R.id.title shows this title, as a finger picks it out. */
    static void tap(ListView list, String title) {
        int p = rows(list, R.id.title).indexOf(title) + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getItemIdAtPosition(p));
        idle();
    }

    /** Drags the list up with a finger until its last row shows, then lifts the finger slowly (no fling). */
    static void scrollToEnd(ListView list) {
        dragToEnd(list);
        idle();
    }

    /** The drag of scrollToEnd, with nothing that is due run after it. */
    static void dragToEnd(ListView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 1;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            y -= list.getHeight() / 3f;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200000, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Drags the list back by a third of its height and forward again, then lifts the finger; nothing due runs. */
    static void nudge(ListView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y + list.getHeight() / 3f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200000, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Runs what the main thread has due within a second, one task at a time, and fails if the list
     * was not told of a change to its rows (which makes a ListView throw at its next layout).
     */
    static void idleWatching(ListView list) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + 1000;
        while (true) {
            if (list.getAdapter() != null && list.getCount() != list.getAdapter().getCount()) {
                throw new AssertionError("the list holds " + list.getAdapter().getCount() + " rows, told of " + list.getCount());
            }
            long next = looper.getNextScheduledTaskTime().toMillis();
            if (next == 0 || next > end) {
                return;
            }
            looper.runOneTask();
        }
    }

    /** Presses and releases the back key on the screen. */
    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Grants what the manifest requests, as Android does at install for its target SDK 22. */
    static void grantInstallPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Grants the install permissions and gives the device a GPS fix in Shanghai (31.23, 121.47). */
    static void giveTheDeviceAFix() {
        Application app = RuntimeEnvironment.getApplication();
        grantInstallPermissions();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static void online() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The last SMS code that the gateway stand-in sent to this number. */
    static String smsCode(String phone) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BmobSMS")) {
            if (item.msg.contains(phone)) {
                code = item.msg.replaceAll(".*(\\d{6})\\D*$", "$1");
            }
        }
        return code;
    }

    /** Registers a user through the register screen and leaves them logged in, no started screen behind. */
    static void register(String phone, String password) {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.editPhoneNumber, phone);
        click(register, R.id.btn_sendSMS);
        type(register, R.id.editSMSCode, smsCode(phone));
        type(register, R.id.editPassword, password);
        click(register, R.id.btnRegister);
        if (BmobUser.getCurrentUser() == null) {
            throw new AssertionError("registration failed: " + toast());
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** A listing as the backend's operator would put it in; the test sets what it cares about. */
    static ItemBean listing(String title, int rentalType) {
        ItemBean item = new ItemBean();
        item.title = title;
        item.rentalType = rentalType;
        item.city = "上海市";
        item.district = "浦东";
        item.region = "浦东 张江";
        item.village = "张江小区";
        item.houseType = rentalType == 1 ? "主卧" : "2室1厅1卫";
        item.houseCode = 2;
        item.floor = "5";
        item.unit = "元/月";
        item.content = 3000;
        item.decoration = 0;
        item.area = 60;
        item.origin = 0;
        item.facilities = "";
        item.imageUrl = "";
        item.description = "近地铁";
        item.linkman = "王先生";
        item.phone = "13800000000";
        item.issuer = "13800000000";
        item.qiuzuType = 0;
        item.qiuzuHouseType = 1;
        item.checkInDate = 0;
        item.isPass = true;
        item.isTop = false;
        item.isRecommend = false;
        item.isCertification = false;
        item.latlng = new BmobGeoPoint(121.47, 31.23);
        return item;
    }

    /** Saves objects through the Bmob API and returns their objectIds. */
    static String seed(cn.bmob.v3.BmobObject object) {
        final String[] id = new String[1];
        object.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                id[0] = objectId;
            }
        });
        idle();
        return id[0];
    }

    static void seedAll(List<? extends cn.bmob.v3.BmobObject> objects) {
        for (cn.bmob.v3.BmobObject object : objects) {
            seed(object);
        }
    }
}
