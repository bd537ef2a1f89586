/*
 * Robolectric tests of the scan-and-sign flow and of the driver's positions, using the data served
 * to the users shop and driver. Each scan starts from Home's title-bar button: ask() answers the
 * camera request, then scan() writes a 200×200 greyscale PGM frame, which holds either a QR code
 * of the given text or a pattern with no code. scan() names that frame in
 * CameraManager.FRAME_PROPERTY, shows the SecondActivity that Home started for result, and hands
 * its result back to Home. fill() types the receipt counts, and rows() joins one text per adapter
 * row, so the assertions compare strings.
 */
package com.eldero.bianli;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.bianli.activities.*;
import com.eldero.bianli.utils.PopupUtil;
import com.eldero.bianli.views.MyStarView;
import com.eldero.bianli.views.pulltorefresh.PullToRefreshListView;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.uuzuche.lib_zxing.camera.CameraManager;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScanTest extends AppCase {

    static final String CAM = "android.permission.CAMERA";

    /** Scan order 5's QR, sign for it; it leaves Home, heads the history. */
    @Test
    public void scanAndConfirmReceipt() throws Exception {
        var main = home("shop");
        assertTrue(rows(main, R.id.main_list, R.id.order_num).contains("PS20240605"));
        ask(main, 0);
        Intent r = scan(main, "5");
        assertEquals("1 5", r.getIntExtra("result_type", 0) + " " + r.getStringExtra("result_string"));
        // The receipt screen does not start at once on the scan result, so this polls until Home
        // has started an activity for result.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        SureActivity sure = next(main);
        assertEquals("PS20240605赵师傅沪A10005",
                text(sure, R.id.sure_num) + text(sure, R.id.sure_name) + text(sure, R.id.sure_carnum));
        // -1 matches no field index, so all four counts get 2.
        fill(sure, -1);
        MyStarView stars = sure.findViewById(R.id.sure_stars);
        // Clicking the fourth star (child 3) sets the rating to 4.
        stars.getChildAt(3).performClick();
        assertEquals(4, stars.getProgress());
        click(sure, R.id.sure_add);
        waitToast("签收成功");
        assertTrue(sure.isFinishing());
        // Robolectric pairs a result with the request through the intent that Home started, which
        // is the receipt screen's own intent; -1 is RESULT_OK.
        shadowOf(main).receiveResult(sure.getIntent(), -1, null);
        // Home reloads its list on the result, and the signed order must be gone from it.
        waitFor(() -> main.list.size() == 10);
        assertFalse(rows(main, R.id.main_list, R.id.order_num).contains("PS20240605"));
        click(main, R.id.main_myll);
        click(main, R.id.main_hisorder);
        OrderHisActivity his = next(main);
        waitFor(() -> his.list.size() > 0);
        assertTrue(rows(his, R.id.people_list, R.id.order_num).startsWith("订单号：PS20240605\n"));
    }

    /** Scan, camera denied: the popup, whose yes opens the settings. */
    @Test
    public void cameraDenied() {
        var main = home("shop");
        // -1 is PERMISSION_DENIED, so no scanner starts and PopupUtil's static popup asks instead.
        ask(main, -1);
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        var p = PopupUtil.popupWindow.getContentView();
        assertEquals("权限被拒绝，需要手动授权，是否授权？", ((TextView) p.findViewById(R.id.update_des)).getText().toString());
        p.findViewById(R.id.update_yes).performClick();
        assertEquals("package:com.eldero.bianli#Intent;action=android.settings.APPLICATION_DETAILS_SETTINGS;end",
                shadowOf(main).getNextStartedActivity().toUri(0));
    }

    /** Receipt: each empty count's toast; a second receipt gets the backend's msg. */
    @Test
    public void receiptRules() {
        login("shop");
        var i = new Intent().putExtra("sure_num", "PS20240605");
        // There are two receipt screens for one order, so the second signing meets an order that
        // is already signed.
        var a = show(SureActivity.class, i);
        var b = show(SureActivity.class, i);
        String[] toasts = {"请输入收到的物流箱数", "请输入退还的物流箱数", "请输入收到的托盘数", "请输入退还的托盘数"};
        // Each pass refills all four fields and leaves only field k empty, so each toast is
        // checked alone, in the order x1, x2, t1, t2.
        for (int k = 0; k < 4; k++) {
            fill(a, k);
            click(a, R.id.sure_add);
            waitToast(toasts[k]);
        }
        fill(a, -1);
        fill(b, -1);
        click(a, R.id.sure_add);
        waitToast("签收成功");
        // b was filled before a signed, so its submission gets the refusal text and b stays open.
        click(b, R.id.sure_add);
        waitToast("该订单已签收，请勿重复操作");
        assertFalse(b.isFinishing());
    }

    /** Scan: a frame with no QR code; another store's order. */
    @Test
    public void scanErrors() throws Exception {
        var main = home("shop");
        // The permission is granted up front, so the click starts the scanner with no request to
        // answer.
        shadowOf(main.getApplication()).grantPermissions(CAM);
        click(main, R.id.titlebar_right);
        // A null text gives the patterned frame with no QR code; type 2 pairs with the
        // decode-failure toast.
        assertEquals(2, scan(main, null).getIntExtra("result_type", 0));
        waitToast("解析二维码失败");
        click(main, R.id.titlebar_right);
        // Order 16 decodes, but it belongs to another store, so no receipt screen follows.
        scan(main, "16");
        waitToast("订单不存在");
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
    }

    /** The driver's positions; empty refused; a new one listed first. */
    @Test
    public void positions() throws Exception {
        var main = home("driver");
        click(main, R.id.titlebar_right);
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(".activities.PosActivity", i.getComponent().getShortClassName());
        var c = Robolectric.buildActivity(PosActivity.class, i).setup();
        var pos = c.get();
        waitFor(() -> pos.list.size() == 3);
        assertEquals("人民路与西藏路路口\n延安高架东段\n闵行配送中心\n", rows(pos, R.id.addpos_type, R.id.pos_num));
        click(pos, R.id.addpos_add);
        AddPosActivity add = next(pos);
        click(add, R.id.yijian_submit);
        waitToast("请输入新位置");
        type(add, R.id.yijian_content, "南京东路口");
        click(add, R.id.yijian_submit);
        waitFor(add::isFinishing);
        // Pausing and resuming the controller stands for coming back from AddPosActivity; the list
        // must then reload, with the new entry first.
        c.pause().resume();
        waitFor(() -> pos.list.size() == 4);
        assertTrue(rows(pos, R.id.addpos_type, R.id.pos_num).startsWith("南京东路口\n人民路"));
    }

    private static MainActivity home(String user) {
        login(user);
        MainActivity main = show(MainActivity.class);
        waitFor(() -> main.list.size() > 0);
        return main;
    }

    private static void ask(MainActivity main, int answer) {
        click(main, R.id.titlebar_right);
        // The camera permission must be the only one requested; answer is the grant result given
        // back, 0 for granted and -1 for denied.
        assertEquals(CAM, String.join(",", answerPermissions(main, answer)));
    }

    private Intent scan(MainActivity main, String text) throws Exception {
        var r = shadowOf(main).getNextStartedActivityForResult();
        // The concatenation checks both the request code 3001 and the target SecondActivity.
        assertEquals("3001.activities.SecondActivity", r.requestCode + r.intent.getComponent().getShortClassName());
        var b = text == null ? null : CodeUtils.createImage(text, 200, 200, null);
        // The header "P5 200 200 255\n" takes 15 bytes, so 15 + 200×200 = 40015 bytes hold one
        // 8-bit grey pixel each.
        byte[] px = Arrays.copyOf("P5 200 200 255\n".getBytes(), 40015);
        for (int k = 0; k < 40000; k++) {
            // Pixel k sits at x = k % 200, y = k / 200, and takes the blue byte of the QR bitmap,
            // or else k % 7 × 40, a 0–240 ramp that repeats every 7 pixels.
            px[k + 15] = (byte) (b == null ? k % 7 * 40 : b.getPixel(k % 200, k / 200) & 255);
        }
        var f = tmp.newFile();
        Files.write(f.toPath(), px);
        // The frame is named before SecondActivity is shown, so the scanner decodes this frame.
        System.setProperty(CameraManager.FRAME_PROPERTY, f.getPath());
        SecondActivity s = show(SecondActivity.class, r.intent);
        waitFor(s::isFinishing);
        var res = shadowOf(s).getResultIntent();
        shadowOf(main).receiveResult(r.intent, shadowOf(s).getResultCode(), res);
        return res;
    }

    private static void fill(Activity a, int empty) {
        int[] ids = {R.id.sure_x1, R.id.sure_x2, R.id.sure_t1, R.id.sure_t2};
        for (int k = 0; k < 4; k++) {
            type(a, ids[k], k == empty ? "" : "2");
        }
    }

    private static String rows(Activity a, int list, int id) {
        View v = a.findViewById(list);
        ListView l = v instanceof ListView ? (ListView) v : ((PullToRefreshListView) v).getRefreshableView();
        String s = "";
        for (int k = 0; k < l.getAdapter().getCount(); k++) {
            // Each row is inflated fresh. Rows without the id add nothing, and the others add
            // their text plus a newline, so three positions give three lines, each ending in \n.
            TextView t = l.getAdapter().getView(k, null, l).findViewById(id);
            s += t == null ? "" : t.getText() + "\n";
        }
        return s;
    }
}
