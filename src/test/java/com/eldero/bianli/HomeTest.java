/*
 * Tests the startup permission flow, the home screen, cache clearing, push broadcasts and
 * back-press exit. Each test either launches the launcher activity or shows MainActivity directly,
 * then follows the intents it starts through the shadow API. Popups are checked through the static
 * PopupUtil.popupWindow, which holds whichever popup was shown last, so each check reads it right
 * after the action that should show or dismiss it.
 */
package com.eldero.bianli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldero.bianli.activities.LogoActivity;
import com.eldero.bianli.activities.MainActivity;
import com.eldero.bianli.activities.OrderDianActivity;
import com.eldero.bianli.activities.WebviewActivity;
import com.eldero.bianli.beans.HttpUrl;
import com.eldero.bianli.utils.PopupUtil;
import com.eldero.bianli.views.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class HomeTest extends AppCase {

    /**
     * launch answers the permission request with result, where 0 is
     * PackageManager.PERMISSION_GRANTED and -1 is PERMISSION_DENIED. This helper then checks that
     * the launcher is LogoActivity and that WRITE_EXTERNAL_STORAGE was the first permission asked.
     */
    private static Activity launchLogo(int result) throws Exception {
        Activity a = launch(result);
        assertEquals(LogoActivity.class, a.getClass());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        return a;
    }

    /** Launch, granted: Main opens after about 3 s. */
    @Test
    public void launchGranted() throws Exception {
        // Uses real elapsed time, since waitFor sleeps 10 ms between looper runs. The check below
        // passes only if Main starts at least 3 s of wall time after launch.
        long t = System.nanoTime();
        Activity logo = launchLogo(0);
        waitFor(() -> shadowOf(logo).peekNextStartedActivity() != null);
        assertTrue(System.nanoTime() - t >= 3_000_000_000L);
        MainActivity main = next(logo);
        // After starting Main, the logo screen finishes itself.
        waitFor(logo::isFinishing);
    }

    /** Launch, denied: the popup; yes opens the app's settings, no closes; granted there, Main opens on return. */
    @Test
    public void launchDenied() throws Exception {
        Activity logo = launchLogo(-1);
        // The permission denial shows the shared popup. Its content view is kept so its buttons
        // can be clicked.
        View v = PopupUtil.popupWindow.getContentView();
        assertTrue(PopupUtil.popupWindow.isShowing());
        assertEquals("权限被拒绝，需要手动授权，是否授权？", "" + ((TextView) v.findViewById(R.id.update_des)).getText());
        v.findViewById(R.id.update_yes).performClick();
        Intent s = shadowOf(logo).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, s.getAction());
        assertEquals("package:com.eldero.bianli", s.getDataString());
        assertFalse(PopupUtil.popupWindow.isShowing());
        // The content view is still reachable after dismissal, so the no button can be clicked on
        // it, and that finishes the activity.
        v.findViewById(R.id.update_no).performClick();
        assertTrue(logo.isFinishing());
        Activity again = launchLogo(-1);
        // Read again so the clicks reach the popup shown for the second launch.
        v = PopupUtil.popupWindow.getContentView();
        v.findViewById(R.id.update_yes).performClick();
        s = shadowOf(again).getNextStartedActivity();
        shadowOf(again.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Returning from settings with RESULT_CANCELED still leads to Main here, because the
        // permission was granted just before.
        shadowOf(again).receiveResult(s, Activity.RESULT_CANCELED, null);
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** Home: the 3 slides as banner pages; channels open WebviewActivity mode 2 on their page. */
    @Test
    public void home() {
        MainActivity m = show(MainActivity.class);
        // Three banner children stand for the three slides the backend returns.
        waitFor(() -> m.findViewById(R.id.home_guang).isShown()
                && ((ViewGroup) m.findViewById(R.id.home_banner)).getChildCount() == 3);
        // Expected titles for channel buttons 1 to 5, in order.
        String[] titles = "公告 新品 促销 配送 帮助".split(" ");
        int[] ids = {R.id.home_b1, R.id.home_b2, R.id.home_b3, R.id.home_b4, R.id.home_b5};
        for (int i = 0; i < 5; i++) {
            m.findViewById(ids[i]).performClick();
            Intent w = shadowOf(m).getNextStartedActivity();
            assertEquals(WebviewActivity.class.getName(), w.getComponent().getClassName());
            assertEquals(2, w.getIntExtra("webview", 0));
            // The page index is 1-based and passed as a string, so button i = 0 expects
            // HttpUrl.getGuangD("1").
            assertEquals(HttpUrl.getGuangD("" + (i + 1)), w.getStringExtra("webviewurl"));
            assertEquals(titles[i], w.getStringExtra("webviewtitle"));
        }
    }

    /** Clear cache: the loading popup, then "清理完毕". */
    @Test
    public void clearCache() {
        login("shop");
        MainActivity m = show(MainActivity.class);
        // The clear button is reached through the My tab, logged in as shop.
        m.findViewById(R.id.main_myll).performClick();
        m.findViewById(R.id.main_clear).performClick();
        assertTrue(PopupUtil.popupWindow.isShowing());
        // Right after the click, before any looper run, the popup is already showing a bare
        // ProgressBar.
        assertTrue(PopupUtil.popupWindow.getContentView() instanceof ProgressBar);
        waitToast("清理完毕");
        // The loading popup is dismissed by the time the toast appears.
        assertFalse(PopupUtil.popupWindow.isShowing());
    }

    /** Push: a message reloads Home's orders; an opened notification opens the order or message. */
    @Test
    public void push() throws Exception {
        var app = RuntimeEnvironment.getApplication();
        var l = shadowOf(Looper.getMainLooper());
        login("shop");
        PullToRefreshListView p = show(MainActivity.class).findViewById(R.id.main_list);
        ListView lv = p.getRefreshableView();
        // 13 rows means ten orders plus the three rows that are also there when logged out.
        waitFor(() -> lv.getCount() == 13);
        // Moves near the end of the list, then drags from y = 200 up to y = 100. That pull up
        // loads page 2 and brings the count to 15.
        lv.setSelection(11);
        l.idle();
        p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100, 0));
        waitFor(() -> lv.getCount() == 15);
        // A push message makes Home reload from page 1, so the count drops back to 13.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED"));
        waitFor(() -> lv.getCount() == 13);
        Intent o = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
        String e = "cn.jpush.android.EXTRA";
        // An opened notification carrying an order_id starts MainActivity from the application
        // context. Shown with that intent, Main goes on to the order detail.
        app.sendBroadcast(o.putExtra(e, "{\"order_id\":\"5\"}"));
        l.idle();
        Intent pm = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), pm.getComponent().getClassName());
        OrderDianActivity d = next(show(MainActivity.class, pm));
        waitFor(() -> "PS20240605".equals(text(d, R.id.orderd_num)));
        // The same intent is sent again with the extra overwritten. An id key leads to the message
        // web page instead of an order.
        app.sendBroadcast(o.putExtra(e, "{\"id\":\"2\"}"));
        l.idle();
        WebviewActivity w = next(show(MainActivity.class, shadowOf(app).getNextStartedActivity()));
        // The default of 1 makes a missing extra fail the check. Mode 0 is expected for a message.
        assertEquals(0, w.getIntent().getIntExtra("webview", 1));
        assertEquals("2", w.getIntent().getStringExtra("msgid"));
    }

    /** Back: a press toasts "再按一次退出", again after 1 s too; one within 1 s finishes. */
    @Test
    public void back() {
        var l = shadowOf(Looper.getMainLooper());
        MainActivity m = show(MainActivity.class);
        for (int i = 0; i < 2; i++) {
            // Moves the looper clock 1100 ms forward before each press, so every press comes more
            // than 1 s after the one before. Each one toasts again and none finishes.
            l.idleFor(Duration.ofMillis(1100));
            m.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            waitToast("再按一次退出");
            // Cleared so the next waitToast cannot pass on the previous toast.
            ShadowToast.reset();
            assertFalse(m.isFinishing());
        }
        // Only 900 ms after the last press, so this press lands inside the 1 s window and finishes
        // the activity.
        l.idleFor(Duration.ofMillis(900));
        m.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(m.isFinishing());
    }
}
