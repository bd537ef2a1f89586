/*
 * Robolectric tests of the account screens against a local BackendServer. They cover login and its
 * refusals, password change, feedback, logout, the clerk list and one clerk's settings, messages,
 * about, and the web view modes. AppCase provides the login, show, next, type, click, waitToast
 * and waitFor helpers and the server field. The local helpers open My-screen entries, join list
 * row texts, and read HTML from WebViews.
 */
package com.eldero.bianli;

import static org.junit.Assert.*;
import static com.eldero.bianli.R.id.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.eldero.bianli.activities.*;

import backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWebView;

public class AccountTest extends AppCase {

    /**
     * "config" is SharedpreUtil's file; "jpush" is checked here for alias, tags and the stopped
     * flag.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /**
     * Logs in as user, opens MainActivity, switches to My via main_myll, clicks item and returns
     * the activity next reports, cast to the caller's type.
     */
    private static <T extends Activity> T my(String user, int item) throws Exception {
        login(user);
        MainActivity m = show(MainActivity.class);
        m.findViewById(main_myll).performClick();
        m.findViewById(item).performClick();
        return next(m);
    }

    /**
     * Joins the given column texts of every row except the first and last adapter positions, which
     * hold the pull indicators; two clerks with name and type give "李店员 正常 王店员 已禁用".
     */
    private static String rows(ListView lv, int... ids) {
        String s = "";
        for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
            for (int id : ids) {
                s += row(lv, i, id) + " ";
            }
        }
        return s.trim();
    }

    private static String html(Activity a, int id) {
        ShadowWebView s = shadowOf((WebView) a.findViewById(id));
        // Waits because the HTML arrives only after the server answers.
        waitFor(() -> s.getLastLoadDataWithBaseURL() != null);
        return s.getLastLoadDataWithBaseURL().data;
    }

    /**
     * msgid and title are fixed; only mode and URL vary between the webModes cases.
     */
    private static WebviewActivity web(int mode, String url) {
        return show(WebviewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("webview", mode).putExtra("msgid", "2").putExtra("webviewtitle", "新品")
                .putExtra("webviewurl", url));
    }

    /** My opens login (3003); it saves the user, sets push; Home loads orders and My. */
    @Test
    public void logsIn() throws Exception {
        // A controller is kept so MainActivity can be paused and resumed around the login screen,
        // as a real switch would.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = c.get();
        click(m, main_myll);
        IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(3003, r.requestCode);
        // Paused while LoginActivity runs in its place.
        c.pause();
        LoginActivity l = show(LoginActivity.class, r.intent);
        type(l, login_username, "shop");
        type(l, login_password, "123456");
        click(l, login_login);
        waitToast("登录成功");
        assertTrue(l.isFinishing());
        assertTrue(prefs("config").getBoolean("loginstate", false));
        SharedPreferences p = prefs("jpush");
        assertEquals("1", p.getString("alias", ""));
        // The tags must contain 1 as a whole comma-separated entry, e.g. "1" or "a,1,b", but not
        // "11".
        assertTrue(p.getString("tags", "").matches("(.*,)?1(,.*)?"));
        assertFalse(p.getBoolean("stopped", true));
        // Even a cancelled result must, after resume, use the saved login and load 10 orders.
        shadowOf(m).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        c.resume();
        waitFor(() -> m.list.size() == 10);
        click(m, main_myll);
        assertEquals("张店长", text(m, main_name));
        assertEquals("13800000001", text(m, main_phone));
        assertEquals("便利店人民路店", text(m, main_store));
    }

    /** Login refusals: empty fields, wrong password, disabled clerk, network failure. */
    @Test
    public void loginRefused() {
        logIn("", "");
        waitToast("请输入用户名");
        logIn("shop", "");
        waitToast("请输入密码");
        logIn("shop", "654321");
        waitToast("密码错误");
        logIn("clerk2", "123456");
        waitToast("该账号已被禁用");
        // With the server stopped, the request fails, so the screen must stay open and no login
        // state may be saved.
        server.stop();
        LoginActivity l = logIn("shop", "123456");
        waitToast("网络连接失败");
        assertFalse(l.isFinishing());
        assertFalse(prefs("config").getBoolean("loginstate", false));
    }

    /** My > 修改密码; then the new password logs in, the old one not. */
    @Test
    public void changePassword() throws Exception {
        ChangeActivity a = my("shop", main_changepass);
        type(a, change_old, "123456");
        type(a, change_new, "654321");
        type(a, change_new2, "654321");
        click(a, change_change);
        waitToast("密码修改成功");
        assertTrue(a.isFinishing());
        // The old password is refused; then the same screen logs in with the new one.
        LoginActivity l = logIn("shop", "123456");
        waitToast("密码错误");
        type(l, login_password, "654321");
        click(l, login_login);
        waitFor(l::isFinishing);
    }

    /** Change password refusals: empty fields, mismatch, wrong old password. */
    @Test
    public void changePasswordRefused() {
        login("shop");
        ChangeActivity a = show(ChangeActivity.class);
        // Each click fills one more field, so the toasts follow the screen's check order: old,
        // new, confirm, match, then the server's verdict.
        click(a, change_change);
        waitToast("请输入原密码");
        type(a, change_old, "111111");
        click(a, change_change);
        waitToast("请输入新密码");
        type(a, change_new, "654321");
        click(a, change_change);
        waitToast("请确认新密码");
        type(a, change_new2, "654320");
        click(a, change_change);
        waitToast("新密码输入不一致");
        type(a, change_new2, "654321");
        // All local checks now pass; 111111 is not shop's password, so the server refuses.
        click(a, change_change);
        waitToast("原密码错误");
        assertFalse(a.isFinishing());
    }

    /** My > 意见反馈: empty and short texts refused, a valid one sent. */
    @Test
    public void feedback() throws Exception {
        YiJianActivity a = my("shop", main_yijian);
        click(a, yijian_submit);
        waitToast("请输入您的反馈意见");
        type(a, yijian_content, "配送很及时");
        click(a, yijian_submit);
        // "配送很及时" is 5 characters, under the 10-character minimum; the next text has 13.
        waitToast("请输入至少10个字");
        assertFalse(a.isFinishing());
        type(a, yijian_content, "配送很及时，包装完好无损。");
        click(a, yijian_submit);
        waitToast("提交成功，感谢您的反馈");
        assertTrue(a.isFinishing());
    }

    /** My > 退出登录 clears the user, stops push, opens login; Home shows the login bar again. */
    @Test
    public void logOut() throws Exception {
        login("shop");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = c.get();
        click(m, main_myll);
        click(m, main_logout);
        assertFalse(prefs("config").getBoolean("loginstate", true));
        // An empty string, not the null default, proves logout wrote an empty token rather than
        // leaving the key absent.
        assertEquals("", prefs("config").getString("token", null));
        assertTrue(prefs("jpush").getBoolean("stopped", false));
        assertTrue(next(m) instanceof LoginActivity);
        // Pause and resume make MainActivity check the login state again and show its login bar.
        c.pause().resume();
        waitFor(() -> m.findViewById(main_login).getVisibility() == View.VISIBLE);
    }

    /** My > 我的店员 lists the clerks; + adds one, listed on return. */
    @Test
    public void clerks() throws Exception {
        MyPeopleActivity p = my("shop", main_mydown);
        ListView lv = list(p, people_list);
        // 4 adapter rows: header, two clerks, footer.
        waitFor(() -> lv.getAdapter().getCount() == 4);
        assertEquals("李店员 正常 王店员 已禁用", rows(lv, people_name, people_type));
        click(p, titlebar_right);
        AddActivity a = next(p);
        type(a, add_name, "周店员");
        type(a, add_login, "clerk3");
        type(a, add_pass, "123456");
        click(a, add_add);
        waitToast("添加成功");
        assertTrue(a.isFinishing());
        // Calls onResume directly, as returning from AddActivity would, so the list reloads to 5
        // rows.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(p);
        waitFor(() -> lv.getAdapter().getCount() == 5);
        assertEquals("李店员 正常 王店员 已禁用 周店员 正常", rows(lv, people_name, people_type));
    }

    /** Add clerk refusals: the three required fields, an existing login. */
    @Test
    public void addClerkRefused() {
        login("shop");
        AddActivity a = show(AddActivity.class);
        click(a, add_add);
        waitToast("请输入店员姓名");
        type(a, add_name, "周店员");
        click(a, add_add);
        waitToast("请输入店员账号");
        // "clerk" already exists on the server, so the last click is refused there.
        type(a, add_login, "clerk");
        click(a, add_add);
        waitToast("请输入登录密码");
        type(a, add_pass, "123456");
        click(a, add_add);
        waitToast("该账号已存在");
        assertFalse(a.isFinishing());
    }

    /** A clerk's screen sets the password, disables (login refused) and enables; a refused switch keeps its state. */
    @Test
    public void clerkAccount() throws Exception {
        login("shop");
        MyPeopleActivity p = show(MyPeopleActivity.class);
        ListView lv = list(p, people_list);
        waitFor(() -> lv.getAdapter().getCount() == 4);
        // Position 1 is the first clerk, 李店员, since position 0 is the header.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
        PeopleActivity a = next(p);
        // The button names the available action, so an enabled clerk shows 禁用.
        assertEquals("禁用", text(a, people_onoff));
        type(a, peolpe_pass, "654321");
        click(a, people_change);
        waitToast("密码设置成功");
        click(a, people_onoff);
        waitToast("已禁用该店员");
        assertEquals("启用", text(a, people_onoff));
        // A second login screen is tried as the disabled clerk with the new password; after
        // re-enabling, the same screen succeeds.
        LoginActivity l = logIn("clerk", "654321");
        waitToast("该账号已被禁用");
        click(a, people_onoff);
        waitToast("启用成功");
        assertEquals("禁用", text(a, people_onoff));
        click(l, login_login);
        waitFor(l::isFinishing);
        server.stop();
        // A backend started on a new, empty folder no longer accepts the stored token, so the
        // switch is refused and stays at 禁用.
        server = BackendServer.start(tmp.newFolder("restarted"));
        click(a, people_onoff);
        waitToast("登录已失效，请重新登录");
        assertEquals("禁用", text(a, people_onoff));
    }

    /** My > 消息 lists titles newest first; a tap shows the message's title and HTML. */
    @Test
    public void messages() throws Exception {
        MsgActivity a = my("shop", main_xiaoxi);
        ListView lv = list(a, people_list);
        waitFor(() -> a.list.size() == 3);
        assertEquals("签收规范提醒 端午节配送安排 系统升级通知", rows(lv, msg_text));
        // Position 2 is the second message, 端午节配送安排, because of the header row.
        lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 0);
        WebviewActivity w = next(a);
        assertEquals("<p>端午节期间配送时间调整为<b>9:00-17:00</b>。</p>", html(w, web_webview));
        assertEquals("端午节配送安排", text(w, web_title));
    }

    /** My > 关于我们 shows the title and HTML. */
    @Test
    public void about() throws Exception {
        AboutActivity a = my("shop", main_guanyu);
        assertEquals("<p>便利店配送为门店与配送员提供订单、签收与物流跟踪服务。</p>", html(a, about_text));
        assertEquals("便利店配送", text(a, about_name));
    }

    /** WebviewActivity modes 1 (detail by id), 2 (URL), 3 (HTML), 4 (the URL's "result"). */
    @Test
    public void webModes() {
        // Mode 1 fetches the detail for msgid 2 and shows the title extra in web_title.
        WebviewActivity w = web(1, null);
        assertEquals("<h3>新品</h3><p>夏季饮料新品上架。</p>", html(w, web_webview));
        assertEquals("新品", text(w, web_title));
        String url = "http://www.app-server.example/App/Index/guangDetail?id=2";
        // Mode 2 loads the URL itself and puts the title in the title bar instead.
        w = web(2, url);
        assertEquals(url, shadowOf((WebView) w.findViewById(web_webview)).getLastLoadedUrl());
        assertEquals("新品", text(w, titlebar_text));
        // Mode 3 loads the extra itself as HTML.
        w = web(3, "<p>x</p>");
        assertEquals("<p>x</p>", html(w, web_webview));
        // Mode 4 fetches the URL and loads the reply's result, here the banner array with three
        // slide titles.
        w = web(4, "http://www.app-server.example/App/Index/slide");
        assertTrue(html(w, web_webview).matches("\\[.*新店开业.*夏季新品.*会员活动.*]"));
    }
}
