/*
 * Tests the order lists and order details for the shop, clerk and driver accounts. The tests work
 * through synthesized touches, list scrolling and direct posts to the backend. pull turns a
 * down/up touch pair into a pull-to-refresh gesture: a larger from than to is a pull up that loads
 * the next page, and the reverse is a pull down that reloads page 1. detail logs in, opens the
 * newest order on Home and waits for the given layout to appear, so clerks and shops get orderd_
 * views while drivers get orderp_ views. receive changes the backend's orders in the middle of a
 * test. Each test starts from a fresh backend set up in AppCase.
 */
package com.eldero.bianli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.eldero.bianli.activities.MainActivity;
import com.eldero.bianli.activities.OrderDianActivity;
import com.eldero.bianli.activities.ShowClickImage;
import com.eldero.bianli.utils.PopupUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.net.URLConnection;

public class OrdersTest extends AppCase {

    static void pull(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // Both events carry the same timestamps at x = 50. Only the y values differ, and equal
        // values make the pair a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, to, 0));
        // The condition is already true, so this runs the main looper once and lets handlers
        // posted by the gesture execute.
        waitFor(() -> true);
    }

    static void scroll(ListView l, int dir) {
        // dir 1 moves toward the end of the list and -1 toward the top. Each 300 px step is
        // followed by a looper run so canScrollList sees the updated layout.
        while (l.canScrollList(dir)) {
            l.scrollListBy(dir * 300);
            waitFor(() -> true);
        }
    }

    /** At the list's end, a pull up that fails for the network, then one that reaches the backend. */
    static void pullUpAfterFailedOne(View p, ListView l) {
        scroll(l, 1);
        // offline clears the proxy host, waits for the connection-failure toast and then restores
        // the host. So this pull reaches no server.
        offline(() -> pull(p, 200, 100));
        // Scrolls to the end again before the second pull, so it also starts at the list's end.
        scroll(l, 1);
        pull(p, 200, 100);
    }

    static Activity detail(String user, int shown) throws Exception {
        login(user);
        MainActivity main = show(MainActivity.class);
        ListView l = list(main, R.id.main_list);
        // More than 3 rows means at least one order has arrived on top of the three fixed rows.
        waitFor(() -> l.getCount() > 3);
        // Position 2 is the newest order, as the Home rows in currentOrdersPageByPull show.
        l.performItemClick(null, 2, 0);
        Activity d = next(main);
        // Waits for the given view of the detail layout, which shows once the detail data has
        // loaded.
        waitFor(() -> d.findViewById(shown).getVisibility() == View.VISIBLE);
        return d;
    }

    /** Home: ten orders a page newest first; a pull up adds page 2, also after a failed one; a pull down reloads page 1. */
    @Test
    public void currentOrdersPageByPull() {
        login("shop");
        MainActivity main = show(MainActivity.class);
        View p = main.findViewById(R.id.main_list);
        ListView l = list(main, R.id.main_list);
        waitFor(() -> l.getCount() == 13);
        // Rows 2 to 11 hold the ten orders of page 1, newest first. Row 2 is PS20240612 and row 11
        // is PS20240603.
        assertEquals("订单号：PS20240612", row(l, 2, R.id.order_num));
        assertEquals("2024-06-12 08:12:00", row(l, 2, R.id.order_date));
        assertEquals("订单号：PS20240603", row(l, 11, R.id.order_num));
        // Position 1 is not an order row, so tapping it starts no activity.
        l.performItemClick(null, 1, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        pullUpAfterFailedOne(p, l);
        // Page 2 adds two orders, giving 15 rows. The oldest order, PS20240601, lands at row 13.
        waitFor(() -> l.getCount() == 15);
        assertEquals("订单号：PS20240601", row(l, 13, R.id.order_num));
        scroll(l, -1);
        pull(p, 100, 200);
        // A pull down from the top drops page 2 and shows page 1 again.
        waitFor(() -> l.getCount() == 13);
        assertEquals("订单号：PS20240603", row(l, 11, R.id.order_num));
    }

    /** Home logged out: the login bar shows and pulls start no refresh. */
    @Test
    public void loggedOutListIsOff() {
        MainActivity main = show(MainActivity.class);
        View p = main.findViewById(R.id.main_list);
        ListView l = list(main, R.id.main_list);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_login).getVisibility());
        pull(p, 100, 200);
        pull(p, 200, 100);
        // Both pulls leave the count at the three fixed rows.
        assertEquals(3, l.getCount());
        // Rows 0 and 2 return GONE views while logged out.
        assertEquals(View.GONE, l.getAdapter().getView(0, null, l).getVisibility());
        assertEquals(View.GONE, l.getAdapter().getView(2, null, l).getVisibility());
    }

    /** A clerk's tap on the first order shows order 12; a picture opens big, a phone number dials. */
    @Test
    public void shopOrderDetail() throws Exception {
        Activity d = detail("clerk", R.id.orderd_scroll);
        assertEquals("PS20240612", text(d, R.id.orderd_num));
        assertEquals("赵师傅", text(d, R.id.orderd_name));
        assertEquals("沪A10012", text(d, R.id.orderd_carnum));
        assertEquals("13900000004,13900000005", text(d, R.id.orderd_phone));
        ListView pos = d.findViewById(R.id.orderd_type);
        // Two position updates and three pictures belong to this order.
        assertEquals(2, pos.getCount());
        assertEquals("已到达黄浦区配送站", row(pos, 0, R.id.pos_num));
        AdapterView<?> g = d.findViewById(R.id.orderd_images);
        assertEquals(3, g.getCount());
        // Tapping the third picture opens it full size, and its URL is passed in the url extra.
        g.getAdapter().getView(2, null, g).performClick();
        Intent big = shadowOf(d).getNextStartedActivity();
        assertEquals(ShowClickImage.class.getName(), big.getComponent().getClassName());
        assertEquals("http://www.app-server.example/Uploads/car12.png", big.getStringExtra("url"));
        // The phone field holds two comma-separated numbers. Tapping it shows them as a list in
        // the shared popup.
        d.findViewById(R.id.orderd_phone).performClick();
        assertTrue(PopupUtil.popupWindow.isShowing());
        ListView nums = (ListView) PopupUtil.popupWindow.getContentView();
        assertEquals("13900000005", row(nums, 1, android.R.id.text1));
        // Picking row 1 dials the second number and dismisses the popup.
        nums.performItemClick(null, 1, 0);
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000005", dial.getDataString());
        assertFalse(PopupUtil.popupWindow.isShowing());
    }

    /** The driver's detail shows store, address, contact, phones, positions, pictures and the id's QR code. */
    @Test
    public void driverOrderDetail() throws Exception {
        Activity d = detail("driver", R.id.orderp_scroll);
        assertEquals("便利店人民路店", text(d, R.id.orderp_store));
        assertEquals("上海市黄浦区人民路100号", text(d, R.id.orderp_add));
        assertEquals("张店长", text(d, R.id.orderp_name));
        assertEquals("021-63330001,13800000001", text(d, R.id.orderp_phone));
        assertEquals(2, ((ListView) d.findViewById(R.id.orderp_type)).getCount());
        assertEquals(3, ((AdapterView<?>) d.findViewById(R.id.orderp_images)).getCount());
        ImageView qr = d.findViewById(R.id.orderp_erwei);
        assertEquals(View.VISIBLE, qr.getVisibility());
        // Reads the QR image's ARGB pixels row by row into one array, which RGBLuminanceSource
        // takes as width × height values. ZXing then decodes it back to the order id.
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int w = b.getWidth();
        int h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        assertEquals("12", new QRCodeReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText());
    }

    /** My > 历史订单 lists received orders newest first; a tap shows one in history mode; a pull up adds page 2, also after a failed one. */
    @Test
    public void orderHistory() throws Exception {
        login("shop");
        MainActivity main = show(MainActivity.class);
        main.findViewById(R.id.main_myll).performClick();
        // The history entry is reached through the My tab.
        main.findViewById(R.id.main_hisorder).performClick();
        Activity h = next(main);
        ListView l = list(h, R.id.people_list);
        // Five rows: the three received orders at positions 1 to 3, newest first, plus two other
        // rows.
        waitFor(() -> l.getCount() == 5);
        assertEquals("订单号：PS20240615", row(l, 1, R.id.order_num));
        assertEquals("2024-05-03 11:15:00", row(l, 1, R.id.order_date));
        assertEquals("订单号：PS20240613", row(l, 3, R.id.order_num));
        l.performItemClick(null, 2, 0);
        Activity d = next(h);
        waitFor(() -> d.findViewById(R.id.orderd_scroll).getVisibility() == View.VISIBLE);
        // orderd_miss shows only in history mode, opened here for PS20240614 at position 2.
        assertEquals(View.VISIBLE, d.findViewById(R.id.orderd_miss).getVisibility());
        assertEquals("PS20240614", text(d, R.id.orderd_num));
        assertEquals("李店员", text(d, R.id.orderd_getname));
        assertEquals("送货及时，货物完好", text(d, R.id.orderd_des));
        // History mode for order id 12 ends in the not-found toast, since that order is not among
        // the received ones.
        show(OrderDianActivity.class, new Intent().putExtra("isHis", 1).putExtra("order_id", "12"));
        waitToast("订单不存在");
        for (int i = 1; i <= 8; i++) {
            // Signs for PS20240601 to PS20240608 at the backend, bringing the received orders to
            // eleven.
            receive("PS2024060" + i);
        }
        View p = h.findViewById(R.id.people_list);
        pull(p, 100, 200);
        // 12 rows are ten orders on page 1 plus the two other rows.
        waitFor(() -> l.getCount() == 12);
        pullUpAfterFailedOne(p, l);
        // Page 2 brings the eleventh order, so the count is 13 and that order sits at row 11.
        waitFor(() -> l.getCount() == 13);
        assertEquals("订单号：PS20240613", row(l, 11, R.id.order_num));
    }

    /** The shop signs for an order at the backend, as the receipt screen sends it. */
    static void receive(String code) throws Exception {
        // The token is the one the app saved in the "config" preferences at login. Mode 0 is
        // MODE_PRIVATE, and a missing token yields "".
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getString("token", "");
        // Uses the same proxy system properties as the app, so the request reaches the backend in
        // this test.
        URLConnection c = new URL("http://www.shop-server.example/App/Order/receiveGood").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("token=" + token + "&order_code=" + code
                + "&score=5&box_receive=1&box_return=0&plate_receive=1&plate_return=0").getBytes());
        // The reply is read as UTF-8 and must contain the sign-off success text.
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("签收成功"));
    }

    /** A detail's picture opens big; a tap on the picture closes it, and so does a tap beside it. */
    @Test
    public void bigPicture() throws Exception {
        Activity d = detail("shop", R.id.orderd_scroll);
        AdapterView<?> g = d.findViewById(R.id.orderd_images);
        for (int i = 0; i < 2; i++) {
            g.getAdapter().getView(0, null, g).performClick();
            ShowClickImage s = next(d);
            ImageView photo = s.findViewById(R.id.yulan_photo);
            waitFor(() -> photo.getDrawable() != null);
            // The first pass taps at the image view's mid-height and the second at y = 1. Equal
            // from and to make pull a tap rather than a drag.
            float y = i == 0 ? photo.getHeight() / 2f : 1;
            pull(photo, y, y);
            // Each tap must finish the big-picture screen before the loop opens it again.
            assertTrue(s.isFinishing());
        }
    }
}
