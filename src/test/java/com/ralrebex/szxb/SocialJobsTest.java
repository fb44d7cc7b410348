/*
 * Drives the app's social screens under Robolectric against a StubServer, then checks both what
 * the screens show and what the server's state recorded: weiboOps for reposts and comments,
 * comments per column, shares, and the sina, qq and qzone flags of each user. setUp assigns the
 * server from Host.server() before each test, and tearDown calls Host.closeAll and then stops it.
 * A login is simulated by writing the account preferences and rerunning Application.onCreate. Web
 * login and bind pages are completed by fetching their result URL from the server and handing it
 * to the WebView's client by hand.
 */
package com.ralrebex.szxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.szxb.activity.AccountSettingActivity;
import com.ralrebex.szxb.activity.BindWeiboActivity;
import com.ralrebex.szxb.activity.CommentActivity;
import com.ralrebex.szxb.activity.LoginActivity;
import com.ralrebex.szxb.activity.MainActivity;
import com.ralrebex.szxb.activity.TabActivity;
import com.ralrebex.szxb.activity.WebViewLoginActivity;
import com.ralrebex.szxb.util.PreferenceUtil;
import com.ralrebex.szxb.widget.ShareDialog;
import com.ralrebex.szxb.widget.WeiboOptDialog;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State.User;
import stubserver.StubServer;

/** J24-J27 comments and Weibo, J47 log in, J48 bind, J56 share. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    /**
     * Reassigned by tests that stop the server and start another, so tearDown stops whichever one
     * is current.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.server();
    }

    @After
    public void tearDown() {
        Host.closeAll();
        server.stop();
    }

    /** Stores the server's account with these bindings as a login does; the application restores it as at a start. */
    private void login(String uid, boolean sina, boolean qq, boolean qzone) {
        // u is used at once, so uid must name a user the server state already holds; the tests use
        // 100001 and 100002.
        User u = server.state.users.get(uid);
        // The server-side flags and the local preference flags get the same values, so the app's
        // view of the bindings matches the server's.
        u.sina = sina;
        u.qq = qq;
        u.qzone = qzone;
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtil.getInstance(app).putString("key_uid", uid);
        PreferenceUtil.getInstance(app).putString("key_nickname", u.nick);
        PreferenceUtil.getInstance(app).putBoolean("key_is_sweibo_check", sina);
        PreferenceUtil.getInstance(app).putBoolean("key_is_qweibo_check", qq);
        PreferenceUtil.getInstance(app).putBoolean("key_is_qzweibo_check", qzone);
        // Runs after every put so the restored account sees all five values.
        app.onCreate();
    }

    private static boolean toastIs(String text) {
        // The toast follows a server round trip, so it is polled with a 20000 limit instead of
        // read once; the boolean is left to the caller's assertTrue.
        return Host.idleUntil(() -> text.equals(Host.toast()), 20000);
    }

    private static String text(Activity a, int id) {
        // The cast means id must name a TextView on that screen.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The comment screen as the programme page's comment button opens it, once loaded. */
    private CommentActivity comments(String column) {
        // Without this extra the screen finishes at once, as the last check of j24 shows.
        Intent intent = new Intent().putExtra("intent_name_comment_column_id", column);
        CommentActivity c = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        // An enabled add button marks a finished load; j27 shows it stays disabled while loading
        // fails.
        Host.idleUntil(() -> c.findViewById(R.id.imageview_comment_add).isEnabled(), 20000);
        return c;
    }

    private static View row(CommentActivity c, int index) {
        // getChildAt counts only rows currently laid out, starting from the first visible one, so
        // index 0 is the top shown post; an index past them gives null.
        return ((ListView) c.findViewById(R.id.listView_comment_content)).getChildAt(index);
    }

    /** The share dialog's platform tile whose icon is the given drawable. */
    private static View tile(ShareDialog d, int icon) {
        ViewGroup tiles = d.findViewById(R.id.linearlayout_share_mainlayout);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View t = tiles.getChildAt(i);
            // Each tile's icon is matched by the resource id its background drawable was created
            // from; hidden tiles are still found, which j56 relies on for the WeChat tile.
            if (shadowOf(t.findViewById(R.id.btn_action).getBackground()).getCreatedFromResId() == icon) {
                return t;
            }
        }
        // No matching tile fails the test.
        throw new AssertionError("no tile " + icon);
    }

    /** The result URL the login page that this URL names ends on, from the replacement server. */
    private String pageResult(String url) throws Exception {
        try (InputStream in = new URL(server.url() + new URL(url).getFile()).openStream()) {
            // The first href using the ralrebex scheme is the page's result; the group stops at
            // the closing quote, and no such link fails the assertion below.
            Matcher m = Pattern.compile("href=\"(ralrebex:[^\"]*)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(m.find());
            return m.group(1);
        }
    }

    /** Runs the bind page the intent names: the page ends on its result URL, which the page's WebViewClient sees. */
    private Activity bind(Intent intent) throws Exception {
        BindWeiboActivity b = Robolectric.buildActivity(BindWeiboActivity.class, intent).setup().get();
        WebView w = b.findViewById(R.id.webview_bind_weibo);
        // The result URL is passed to onPageFinished as if the page had navigated there; the
        // activity is expected to react by finishing, which the next line waits for.
        shadowOf(w).getWebViewClient().onPageFinished(w, pageResult(shadowOf(w).getLastLoadedUrl()));
        Host.idleUntil(b::isFinishing, 20000);
        // Returned so callers can read the result code it set.
        return b;
    }

    /** Runs the login page the intent names up to the given result URL (the page's own, if null). */
    private Activity webLogin(Intent intent, String result) throws Exception {
        WebViewLoginActivity a = Robolectric.buildActivity(WebViewLoginActivity.class, intent).setup().get();
        WebView w = a.findViewById(R.id.webview_bind_weibo);
        // A given result skips the fetch, which lets j47 replay a page after its server has
        // stopped.
        w.loadUrl(result == null ? pageResult(shadowOf(w).getLastLoadedUrl()) : result);
        // This activity is driven through its WebChromeClient reaching progress 100, not through
        // onPageFinished as in bind.
        shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
        Host.idleUntil(a::isFinishing, 20000);
        return a;
    }

    /** The Me tab of a new main screen. */
    private AccountSettingActivity meTab(TabActivity[] tab) {
        // The array carries the TabActivity back to the caller, since the return value is the
        // child; j48 needs it to see activities started for result.
        tab[0] = Robolectric.buildActivity(TabActivity.class).setup().get();
        // Index 2 is the tab whose child j3 shows to be AccountSettingActivity.
        tab[0].getTabHost().setCurrentTab(2);
        return (AccountSettingActivity) Host.currentTab(tab[0]);
    }

    @Test
    public void j24CommentsOfTheProgrammeAreListed() {
        CommentActivity c = comments("2002");
        // Host.screen gives the screen's text, so each comment is matched as nick, colon and
        // comment text.
        String screen = Host.screen(c);
        assertTrue(screen.contains("看台老李: 红队今天的状态很好，主场必胜！"));
        assertTrue(screen.contains("红队球星: 感谢球迷的支持！"));
        // A comment screen opened without a column id finishes straight away.
        assertTrue(Robolectric.buildActivity(CommentActivity.class, new Intent()).setup().get().isFinishing());
    }

    @Test
    public void j25RepostAndCommentOnAWeiboPost() {
        login("100001", true, false, false);
        CommentActivity c = comments("2002");
        // iv_repost records a repost op and iv_share a comment op, as the expected weiboOps list
        // below shows.
        row(c, 0).findViewById(R.id.iv_repost).performClick();
        WeiboOptDialog d = (WeiboOptDialog) ShadowDialog.getLatestDialog();
        // The dialog's input field is set directly before its send button is clicked.
        d.mTxtInput.setText("同感");
        d.findViewById(R.id.btn_weibo_opt).performClick();
        assertTrue(toastIs("转发成功"));
        row(c, 0).findViewById(R.id.iv_share).performClick();
        d = (WeiboOptDialog) ShadowDialog.getLatestDialog();
        d.mTxtInput.setText("加油");
        d.findViewById(R.id.btn_weibo_opt).performClick();
        assertTrue(toastIs("评论成功"));
        // Compared as text, so the order of the two ops and of the fields in each must match; the
        // first row is post c1 with weibo_type 1.
        assertEquals("[{\"op\":\"repost\",\"user_id\":\"100001\",\"weibo_id\":\"c1\",\"weibo_type\":\"1\",\"content\":\"同感\"}, "
                + "{\"op\":\"comment\",\"user_id\":\"100001\",\"weibo_id\":\"c1\",\"weibo_type\":\"1\",\"content\":\"加油\"}]",
                server.state.weiboOps.toString());
        // A Tencent post while only Sina is bound asks to bind Tencent first.
        row(c, 1).findViewById(R.id.iv_repost).performClick();
        assertTrue(toastIs("请先绑定微博账号"));
        // After the toast the screen opens the bind page itself; its URL extra names the Tencent
        // login page.
        Intent next = Host.nextStarted(c, 5000);
        assertEquals(BindWeiboActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("intent_url_weibo_bind").endsWith("loginQ?copyRightId=16"));
    }

    @Test
    public void j26CommentPostedAfterABindIsListed() throws Exception {
        login("100001", true, false, false);
        CommentActivity c = comments("2002");
        // Tapping the Tencent tile while only Sina is bound starts the bind page instead of
        // sending.
        c.findViewById(R.id.imageview_comment_add).performClick();
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        tile(share, R.drawable.share_tencent_dark).performClick();
        Intent page = Host.nextStarted(c, 5000);
        Activity b = bind(page);
        // The bind page sets 3006, and the server now marks user 100001 as qq-bound.
        assertEquals(3006, shadowOf(b).getResultCode());
        assertTrue(server.state.users.get("100001").qq);
        // The same intent is given back so the screen matches the result to the request it
        // started; the result then opens the comment dialog.
        shadowOf(c).receiveResult(page, 3006, null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        EditText edit = d.findViewById(R.id.editText_comment_send_content);
        // The dialog starts with the programme's topic already in the field.
        assertEquals("#红蓝德比#", edit.getText().toString());
        edit.setText("");
        d.findViewById(R.id.button_comment_send_submit).performClick();
        // Read without waiting: empty input is refused before any request.
        assertEquals("请输入评论信息", Host.toast());
        edit.setText("#红蓝德比# 好球！");
        d.findViewById(R.id.button_comment_send_submit).performClick();
        assertTrue(toastIs("评论成功"));
        // get(0) is the comment just stored for column 2002, and it was sent with to_weibo set to
        // 1.
        assertEquals("1", server.state.comments.get("2002").get(0).getString("to_weibo"));
        // A freshly loaded screen must list the new comment under the account's nick.
        assertTrue(Host.screen(comments("2002")).contains("球迷小王: #红蓝德比# 好球！"));
    }

    @Test
    public void j26BindAfterASinaSignOnStillOpensTheCommentDialog() throws Exception {
        CommentActivity c = comments("2002");
        row(c, 0).findViewById(R.id.iv_repost).performClick(); // no account yet: signs on through Sina
        // Waits for the Sina sign-on to set isSweiboCheck on the application's account before
        // binding Tencent.
        assertTrue(Host.idleUntil(() -> ((RalreBexApplication) c.getApplication()).account.isSweiboCheck, 20000));
        c.findViewById(R.id.imageview_comment_add).performClick();
        tile((ShareDialog) ShadowDialog.getLatestDialog(), R.drawable.share_tencent_dark).performClick();
        Intent page = Host.nextStarted(c, 5000);
        bind(page);
        // The bind's result code is not checked here; the result alone must still lead to the
        // comment dialog, the one holding the comment field.
        shadowOf(c).receiveResult(page, 3006, null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing() && d.findViewById(R.id.editText_comment_send_content) != null);
    }

    @Test
    public void j27AddButtonOpensTheShareDialogWithTheTopic() {
        // Stopping the server before the screen is built makes its first load fail.
        server.stop();
        Intent intent = new Intent().putExtra("intent_name_comment_column_id", "2002");
        CommentActivity c = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        View add = c.findViewById(R.id.imageview_comment_add), error = c.findViewById(R.id.view_comment_error_info);
        assertTrue(Host.idleUntil(error::isShown, 20000));
        assertFalse(add.isEnabled());
        // The new server is stored in the field so tearDown stops it.
        server = Host.server();
        // Tapping the error view retries the load.
        error.performClick();
        assertTrue(Host.idleUntil(add::isEnabled, 20000));
        add.performClick();
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertEquals("#红蓝德比#", ((TextView) share.findViewById(R.id.edit_input)).getText().toString());
        assertEquals("还可以输入134", ((TextView) share.findViewById(R.id.text_mark)).getText().toString());
    }

    @Test
    public void j47LoginWithQZoneShowsOnTheMeTab() throws Exception {
        TabActivity[] tab = new TabActivity[1];
        AccountSettingActivity me = meTab(tab);
        assertEquals("未登录", text(me, R.id.account_setting_qz_txt));
        // start is reused for every LoginActivity built in this test.
        Intent start = new Intent(me, LoginActivity.class).putExtra(LoginActivity.INTENT_WEIBO_LOGIN, 2);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        login.findViewById(R.id.textview_login_qq_zone).performClick();
        Intent page = Host.nextStarted(login, 5000);
        // The result is fetched once while the server runs and kept for the offline replay at the
        // end.
        String result = pageResult(page.getStringExtra("intent_url_weibo_bind"));
        Activity web = webLogin(page, result);
        assertEquals(3001, shadowOf(web).getResultCode());
        // The web page's result is handed back to LoginActivity, which finishes with the same
        // code.
        shadowOf(login).receiveResult(page, 3001, null);
        assertTrue(login.isFinishing());
        assertEquals(3001, shadowOf(login).getResultCode());
        // The uid the QZone login stored in preferences names a server user now bound to qzone.
        String uid = PreferenceUtil.getInstance(me).getString("key_uid", "");
        assertTrue(server.state.users.get(uid).qzone);
        assertTrue(Host.idleUntil(() -> "已绑定".equals(text(me, R.id.account_setting_qz_txt)), 5000));
        assertEquals("请先绑定微博账号", text(me, R.id.account_setting_sina_txt));
        assertEquals(View.VISIBLE, me.findViewById(R.id.account_logout).getVisibility());
        // Signing in with Sina again is the same user again.
        String[] ids = new String[2];
        // Each pass builds a new LoginActivity and signs on with Sina; the uid stored after each
        // pass is compared.
        for (int i = 0; i < 2; i++) {
            LoginActivity sina = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
            sina.findViewById(R.id.textview_login_sina).performClick();
            assertTrue(Host.idleUntil(sina::isFinishing, 20000));
            ids[i] = PreferenceUtil.getInstance(me).getString("key_uid", "");
        }
        assertEquals(ids[0], ids[1]);
        // The same page when the server cannot be reached.
        server.stop();
        // With the server stopped, the same result URL now ends in the failure toast.
        webLogin(page, result);
        assertEquals("登录失败", Host.toast());
    }

    @Test
    public void j48BindTwoMoreAccountsOnTheMeTab() throws Exception {
        login("100002", false, true, false);
        TabActivity[] tab = new TabActivity[1];
        AccountSettingActivity me = meTab(tab);
        // User 100002 has only qq bound, so the QZone row shows the same bind prompt text j47 sees
        // on the Sina row.
        assertEquals("请先绑定微博账号", text(me, R.id.account_setting_qz_txt));
        me.findViewById(R.id.account_setting_qz_btn).performClick();
        // The bind page is started for result by the TabActivity, not by the tab's child, so it is
        // read from tab[0].
        Intent page = shadowOf(tab[0]).getNextStartedActivityForResult().intent;
        Activity b = bind(page);
        // The tab host hands the result on to its current child.
        me.onTabActivityResult(1004, shadowOf(b).getResultCode(), null);
        // The row is checked as soon as onTabActivityResult returns, without waiting.
        assertEquals("已绑定", text(me, R.id.account_setting_qz_txt));
        // The Sina button binds without a page opening, so only the row text is awaited.
        me.findViewById(R.id.account_setting_sina_btn).performClick();
        assertTrue(Host.idleUntil(() -> "已绑定".equals(text(me, R.id.account_setting_sina_txt)), 20000));
        User u = server.state.users.get("100002");
        // All three flags are now set on the server.
        assertTrue(u.sina && u.qq && u.qzone);
        // A bind page with no URL extra finishes and toasts its error text.
        assertTrue(Robolectric.buildActivity(BindWeiboActivity.class, new Intent()).setup().get().isFinishing());
        assertEquals("授权链接错误, 授权失败", Host.toast());
    }

    @Test
    public void j48QZoneBoundAfterSinaIsShown() throws Exception {
        login("100002", false, true, false);
        TabActivity[] tab = new TabActivity[1];
        AccountSettingActivity me = meTab(tab);
        // The same bindings as the test above in reverse order: Sina first, then QZone.
        me.findViewById(R.id.account_setting_sina_btn).performClick();
        assertTrue(Host.idleUntil(() -> "已绑定".equals(text(me, R.id.account_setting_sina_txt)), 20000));
        me.findViewById(R.id.account_setting_qz_btn).performClick();
        Intent page = shadowOf(tab[0]).getNextStartedActivityForResult().intent;
        me.onTabActivityResult(1004, shadowOf(bind(page)).getResultCode(), null);
        // The QZone row must still turn bound after the Sina bind changed the account.
        assertEquals("已绑定", text(me, R.id.account_setting_qz_txt));
    }

    @Test
    public void j56ShareTextAndScreenshotToWeiboAndWeChat() throws Exception {
        login("100001", true, false, true);
        Intent intent = new Intent().putExtra("tvId", "101").putExtra("columnId", "2002");
        // tvId and columnId pick the programme whose page holds the share button.
        MainActivity main = Host.open(MainActivity.class, intent);
        View[] button = new View[1];
        // The button is looked up on each poll, as it may appear only after the page loads; the
        // array lets the lambda store it.
        Host.idleUntil(() -> (button[0] = main.findViewById(R.id.imageview_column_share)) != null && button[0].isShown(), 20000);
        button[0].performClick();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog, 20000);
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        EditText edit = share.findViewById(R.id.edit_input);
        String text = edit.getText().toString();
        // The text is passed as the failure message so a mismatch shows what the dialog held.
        assertTrue(text, text.contains("《"));
        // ShareDialog keeps its WeChat tile hidden (GONE); its listener is driven as a tap would.
        tile(share, R.drawable.share_weixin).performClick();
        // The last request sent through WXAPIFactory is the one this tap produced.
        SendMessageToWX.Req req = WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
        assertEquals(text, req.message.description);
        // A non-empty thumbnail shows the screenshot went along with the text.
        assertTrue(req.message.thumbData.length > 0);
        edit.setText("");
        share.findViewById(R.id.btn_share).performClick();
        // Read without waiting: the empty text is refused before any request.
        assertEquals("请输入内容", Host.toast());
        edit.setText(text);
        share.findViewById(R.id.btn_share).performClick();
        assertTrue(toastIs("分享成功"));
        // The login bound sina and qzone, and the server received two shares, told apart by the
        // weibo_type values checked below.
        assertEquals(2, server.state.shares.size());
        for (JSONObject s : server.state.shares) {
            assertEquals(text, s.getString("content"));
            // Each share carries the image: has_img_file is 1 and img_bytes is positive.
            assertEquals("1", s.getString("has_img_file"));
            assertTrue(s.getInt("img_bytes") > 0);
        }
        assertEquals("1", server.state.shares.get(0).getString("weibo_type"));
        assertEquals("5", server.state.shares.get(1).getString("weibo_type"));
    }
}
