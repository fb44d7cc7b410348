/*
 * Robolectric tests that drive the Me tab, ranking, settings and personal-centre screens against a
 * fake backend, StubServer, then check both the UI and the recorded server state. Each test gets a
 * fresh server and stops it afterwards. login writes a seeded user into the account object,
 * URLHelper and preferences before any screen opens. The screens load their data asynchronously,
 * so the tests poll with Host.idleUntil. They read server.state only while holding its monitor;
 * holding that same monitor is also how one test keeps the server's replies back on purpose.
 */
package com.ralrebex.szxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.szxb.activity.AccountSettingActivity;
import com.ralrebex.szxb.activity.MainActivity;
import com.ralrebex.szxb.activity.PersonSettingPhoneActivity;
import com.ralrebex.szxb.activity.PersonalCenterActivity;
import com.ralrebex.szxb.activity.PersonalSettingActivity;
import com.ralrebex.szxb.activity.RankSubActivity;
import com.ralrebex.szxb.activity.SettingAppOfferActivity;
import com.ralrebex.szxb.activity.SystemMessageActivity;
import com.ralrebex.szxb.activity.TabActivity;
import com.ralrebex.szxb.activity.WebViewActivity;
import com.ralrebex.szxb.model.Account;
import com.ralrebex.szxb.model.Rank;
import com.ralrebex.szxb.service.UserService;
import com.ralrebex.szxb.util.PreferenceUtil;
import com.ralrebex.szxb.util.URLHelper;
import com.ralrebex.szxb.widget.ShareDialog;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;
import stubserver.StubServer;

/** J49, J50, J52-J55, J57-J64, J68: the Me tab, settings and rankings. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsJobsTest {

    /**
     * Created fresh for every test. The "unreachable" tests stop it early, so tearDown then stops
     * a server that is already stopped.
     */
    private StubServer server;

    /**
     * The running Robolectric application; login writes into its shared account object.
     */
    private RalreBexApplication app;

    @Before
    public void setUp() {
        server = Host.server();
        app = (RalreBexApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // This runs even after a test has already stopped the server itself.
        server.stop();
    }

    /** Logs a seeded user in as LoginActivity does: the account, the user id and the preferences. */
    private State.User login(String uid) {
        // The user must already be seeded in server.state.users, because its nick and binding
        // flags are copied from there.
        State.User u = server.state.users.get(uid);
        Account a = app.account;
        a.userId = uid;
        a.nickName = u.nick;
        a.isSweiboCheck = u.sina;
        a.isQweibocheck = u.qq;
        a.isQZonecheck = u.qzone;
        // This static field is set together with the account so the two agree; j55 checks that
        // logout clears it to an empty string.
        URLHelper.USER_ID = uid;
        // These are the same preference keys the logout test reads back, with key_uid among them.
        PreferenceUtil p = PreferenceUtil.getInstance(app);
        p.putString("key_uid", uid);
        p.putString("key_nickname", u.nick);
        p.putBoolean("key_is_sweibo_check", u.sina);
        p.putBoolean("key_is_qweibo_check", u.qq);
        p.putBoolean("key_is_qzweibo_check", u.qzone);
        return u;
    }

    private Activity tab(int n) {
        // Builds the whole tab host and switches tab. The tests use index 1 for ranking, 2 for the
        // Me tab and 3 for settings.
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        tab.getTabHost().setCurrentTab(n);
        return Host.currentTab(tab);
    }

    private static Activity open(Intent intent) {
        // The activity class comes from the intent's component, and the activity is taken through
        // its full setup.
        return Robolectric.buildActivity(Host.classOf(intent), intent).setup().get();
    }

    private Activity next(Activity from) {
        // Waits up to 5000 for the activity that from starts next, then launches it for real.
        return open(Host.nextStarted(from, 5000));
    }

    private boolean state(BooleanSupplier condition) {
        // The condition is evaluated inside the state lock, so it never reads server.state without
        // holding its monitor.
        return Host.idleUntil(() -> {
            synchronized (server.state) {
                return condition.getAsBoolean();
            }
        }, 20000);
    }

    private long calls(String cmd) {
        synchronized (server.state) {
            // Counts requests by their "cmd" parameter. A call without that key gives
            // cmd.equals(null), which is false, so it is not counted.
            return server.state.calls.stream().filter(c -> cmd.equals(c.get("cmd"))).count();
        }
    }

    private boolean called(String action) {
        synchronized (server.state) {
            // Matches on the "Action" parameter, a different key from the one calls uses.
            return server.state.calls.stream().anyMatch(c -> action.equals(c.get("Action")));
        }
    }

    private static boolean toast(String text) {
        // Only the latest toast is compared, so a message that a later toast replaced no longer
        // matches.
        return Host.idleUntil(() -> text.equals(Host.toast()), 20000);
    }

    private static boolean shows(Activity a, String text) {
        return Host.idleUntil(() -> Host.screen(a).contains(text), 20000);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void j49SystemMessagesOpenTheirProgramme() {
        login("100001");
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        tab.getTabHost().setCurrentTab(2);
        // The badge sits on the Me tab's indicator, not in the activity, and it appears only once
        // the async count arrives.
        View badge = shadowOf(shadowOf(tab.getTabHost()).getCurrentTabSpec()).getIndicatorAsView()
                .findViewById(R.id.iv_system_msg_count);
        assertTrue(Host.idleUntil(() -> badge.getVisibility() == View.VISIBLE, 20000));
        Activity me = Host.currentTab(tab);
        // User 100001 is seeded with three notices.
        assertEquals("3", text(me, R.id.txt_sys_msg_count));
        click(me, R.id.txt_sys_msg);
        // Opening the messages hides the count before the list is shown.
        assertFalse(me.findViewById(R.id.txt_sys_msg_count).isShown());
        Activity msgs = next(me);
        ListView list = msgs.findViewById(R.id.listview_sys_message);
        assertTrue(Host.idleUntil(() -> list.getChildCount() == 3, 20000));
        assertTrue(Host.screen(msgs).contains("足球联赛直播：红队vs蓝队 正在直播"));
        // The second row (index 1) has the action button; it opens MainActivity on programme 2002.
        View open = list.getChildAt(1).findViewById(R.id.button_sys_action);
        assertTrue(open.isShown());
        open.performClick();
        Intent main = Host.nextStarted(msgs, 5000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("2002", main.getStringExtra("columnId"));
    }

    @Test
    public void j49NoMessagesShowsTheEmptyText() {
        // This runs before the activity opens, so the first load already comes back empty.
        server.state.notices.clear();
        Activity msgs = open(new Intent(app, SystemMessageActivity.class));
        assertTrue(shows(msgs, msgs.getString(R.string.info_no_data_sys_msg)));
    }

    @Test
    public void j50MarkedFavouritesAreDeletedOnLeaving() {
        State.User u = login("100001");
        // Two favourites are added through the service directly, before the page is ever opened.
        UserService.getService().favGoodsGift(app, "2002", 2, "gi102");
        UserService.getService().favGoodsGift(app, "2002", 2, "gi103");
        Activity me = tab(2);
        // On the first visit the page is left without changes, and on the second the first item is
        // unmarked. The deletion only happens on leaving.
        for (int visit = 0; visit < 2; visit++) {
            click(me, R.id.my_favorite);
            Activity fav = next(me);
            ViewGroup left = fav.findViewById(R.id.linearlayout_my_fav_left);
            assertTrue(Host.idleUntil(() -> left.getChildCount() > 0 && Host.screen(fav).contains("球鞋限时特惠"), 20000));
            if (visit == 1) {
                ((View) left.getChildAt(0).findViewById(R.id.imageview_column_live_image_favorite).getParent()).performClick();
                assertEquals(fav.getString(R.string.info_fav_cancel), Host.toast());
            }
            click(fav, R.id.imageview_my_fav_back);
        }
        // One favourite remains, and the single batch_del shows that the first visit, which marked
        // nothing, sent no delete.
        assertTrue(state(() -> u.favs.size() == 1));
        assertEquals(1, calls("batch_del"));
    }

    @Test
    public void j52PointsOpenTheScorePage() {
        login("100001");
        Activity me = tab(2);
        click(me, R.id.textview_menu_item_score);
        // With no user_score_path stored, the click starts nothing.
        assertNull(shadowOf(me).getNextStartedActivity());
        PreferenceUtil.getInstance(app).putString("user_score_path", "http://web.service.example/web/score.htm");
        click(me, R.id.textview_menu_item_score);
        Intent web = Host.nextStarted(me, 5000);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("intent_url");
        // The URL is the stored path plus a query that carries the user id.
        assertTrue(url, url.startsWith("http://web.service.example/web/score.htm?") && url.contains("user_id=100001"));
        WebView page = open(web).findViewById(R.id.webview_webview);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void j53ProfileEditsAreSaved() {
        State.User u = login("100001");
        // A bound mobile is seeded, and it makes the phone row inert (checked just below).
        u.info.put("mobile", "13900000000");
        Activity me = tab(2);
        click(me, R.id.account_info);
        Activity form = next(me);
        assertTrue(Host.idleUntil(() -> "球迷小王".equals(text(form, R.id.edt_name)), 20000));
        assertEquals("北京 北京", text(form, R.id.txt_local));
        click(form, R.id.personal_info_phone);
        assertNull(shadowOf(form).getNextStartedActivity());
        type(form, R.id.edt_name, "老王");
        click(form, R.id.personal_info_sex);
        // Item 1 is the second choice: it is shown as 女 and saved to the server as "-1".
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("女", text(form, R.id.txt_sex));
        click(form, R.id.personal_info_address);
        Intent toAddress = Host.nextStarted(form, 5000);
        Activity address = open(toAddress);
        type(address, R.id.person_address_edt, "朝阳路1号");
        click(address, R.id.person_address_back);
        // Robolectric does not deliver activity results by itself, so the address screen's result
        // is handed back to the form by hand.
        shadowOf(form).receiveResult(toAddress, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        assertEquals("朝阳路1号", text(form, R.id.txt_address));
        click(form, R.id.personal_info_ok);
        assertTrue(toast("信息保存成功"));
        synchronized (server.state) {
            assertEquals("老王", u.nick);
            assertEquals("朝阳路1号", u.info.get("address"));
            assertEquals("-1", u.info.get("sex"));
        }
    }

    @Test
    public void j54PhoneIsBoundWithTheSmsCode() {
        State.User u = login("100002");
        Activity form = open(new Intent(app, PersonalSettingActivity.class));
        assertTrue(Host.idleUntil(() -> text(form, R.id.personal_info_userid).endsWith("100002"), 20000));
        click(form, R.id.personal_info_phone);
        Intent toPhone = Host.nextStarted(form, 5000);
        Activity phone = open(toPhone);
        // Ten digits are rejected on the device with phone_error, before any request is sent.
        type(phone, R.id.phone_edt_phone, "1380013800");
        click(phone, R.id.phone_btn_verification);
        assertEquals(phone.getString(R.string.phone_error), Host.toast());
        type(phone, R.id.phone_edt_phone, "13800138000");
        click(phone, R.id.phone_btn_verification);
        assertTrue(toast("验证码已发送，请查收"));
        synchronized (server.state) {
            // The code is the one the stub server generated for this number, read under its lock.
            type(phone, R.id.phone_edt_verification, server.state.codes.get("13800138000"));
        }
        click(phone, R.id.phone_submit);
        assertTrue(toast("手机号码绑定成功"));
        assertTrue(phone.isFinishing());
        shadowOf(form).receiveResult(toPhone, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
        assertEquals("13800138000", text(form, R.id.txt_phone));
        synchronized (server.state) {
            assertEquals("13800138000", u.info.get("mobile"));
        }
    }

    @Test
    public void j54WithoutTheServerThePhoneFormStopsWaiting() {
        login("100002");
        Activity phone = open(new Intent(app, PersonSettingPhoneActivity.class));
        // The server stops after the form opens, so the next request fails.
        server.stop();
        type(phone, R.id.phone_edt_phone, "13800138000");
        click(phone, R.id.phone_btn_verification);
        assertTrue(toast("获取验证码失败"));
        // After the failure the progress dialog must be closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(phone, R.id.phone_edt_verification, "123456");
        click(phone, R.id.phone_submit);
        // Submitting shows a waiting dialog; it must close on failure while the screen stays open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000));
        assertFalse(phone.isFinishing());
    }

    @Test
    public void j55LogoutAfterConfirming() {
        login("100001");
        Activity me = tab(2);
        View logout = me.findViewById(R.id.account_logout);
        logout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // With a condition that is already true, this only gives queued work one pass before the
        // check.
        Host.idleUntil(() -> true, 0);
        assertEquals("100001", URLHelper.USER_ID);
        logout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(() -> logout.getVisibility() == View.GONE, 5000));
        assertEquals(me.getString(R.string.account_not_login), text(me, R.id.account_setting_sina_txt));
        // The uid is stored as an empty string rather than removed, or the null default would be
        // returned.
        assertEquals("", PreferenceUtil.getInstance(app).getString("key_uid", null));
        assertEquals("", URLHelper.USER_ID);
    }

    @Test
    public void j57RankingOpensOneProgramme() {
        login("100001");
        Activity rank = tab(1);
        ListView list = rank.findViewById(R.id.listView_rank_main);
        assertTrue(Host.idleUntil(() -> list.getChildCount() > 0, 20000));
        assertTrue(Host.screen(rank).contains("足球联赛直播"));
        assertTrue(Host.screen(rank).contains("总排名：2"));
        // Row 0 is programme 2002; its Rank travels to RankSubActivity as a serializable extra.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent sub = Host.nextStarted(rank, 5000);
        assertEquals(RankSubActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals("2002", ((Rank) sub.getSerializableExtra("intent_name_rank_item")).item_id);

        // another user logs in: the ranking becomes theirs, from its first page
        login("100003");
        ((AccountSettingActivity.UserStateListener) rank).userStateChanged(0);
        assertTrue(shows(rank, "总排名：3"));
        assertFalse(Host.screen(rank).contains("总排名：2"));
    }

    @Test
    public void j57UnreachableServerShowsTheErrorView() {
        server.stop();
        Activity rank = tab(1);
        View error = rank.findViewById(R.id.view_rank_main_error_info);
        assertTrue(Host.idleUntil(() -> error.getVisibility() == View.VISIBLE, 20000));
    }

    @Test
    public void j58ProgrammeRankingListsItsActivities() {
        login("100001");
        Activity empty = open(new Intent(app, RankSubActivity.class));
        // With no Rank extra, the error view is visible at once, with no wait.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.view_rank_main_error_info).getVisibility());
        Rank item = new Rank();
        item.item_id = "2002";
        item.columnName = "足球联赛直播";
        Activity sub = open(new Intent(app, RankSubActivity.class).putExtra("intent_name_rank_item", item));
        assertEquals("足球联赛直播", text(sub, R.id.textview_rank_main_title));
        assertTrue(shows(sub, "赛前预测"));
        assertTrue(Host.screen(sub).contains("本场排名：2"));
        // Exactly one rank request is made for the programme page.
        assertEquals(1, calls("userActivityRank"));
    }

    @Test
    public void j59SwitchesFollowTheServerAndAreStored() {
        State.User u = login("100001");
        // Setting "2" (order) is seeded on; notify is expected checked as well.
        u.settings.put("2", "1");
        Activity set = tab(3);
        CheckBox notify = set.findViewById(R.id.checkbox_setting_notify);
        CheckBox order = set.findViewById(R.id.checkbox_setting_order);
        assertTrue(Host.idleUntil(order::isChecked, 20000));
        assertTrue(notify.isChecked());
        notify.performClick();
        // Each toggle posts "0" under the setting's key, "1" for notify and "2" for order.
        assertTrue(state(() -> "0".equals(u.settings.get("1"))));
        order.performClick();
        assertTrue(state(() -> "0".equals(u.settings.get("2"))));
        click(set, R.id.checkbox_setting_sound);
        PreferenceUtil p = PreferenceUtil.getInstance(app);
        // The default is true, so a key that was never written also fails this check.
        assertFalse(p.getBoolean("key_sound_check", true) || p.getBoolean("key_notify_check", true) || p.getBoolean("key_order_check", true));
    }

    @Test
    public void j59UnreachableServerSaysSettingFailed() {
        server.stop();
        Activity set = tab(3);
        assertTrue(toast(set.getString(R.string.setting_failed_tip)));
    }

    @Test
    public void j60RecommendOpensTheShareDialog() {
        Activity set = tab(3);
        click(set, R.id.setting_share);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog && share.isShowing());
        assertTrue(Host.dump(share.getWindow().getDecorView()).contains(set.getString(R.string.share_content)));
    }

    @Test
    public void j61FeedbackIsSent() {
        login("100002");
        Activity set = tab(3);
        click(set, R.id.setting_feedback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.feedback_edittext);
        // A whitespace-only entry is refused with a toast, and the dialog stays open.
        input.setText("   ");
        dialog.findViewById(R.id.feedback_btnright).performClick();
        assertEquals(set.getString(R.string.ralrebex_input_none), Host.toast());
        assertTrue(dialog.isShowing());
        input.setText("希望增加回看");
        dialog.findViewById(R.id.feedback_btnright).performClick();
        assertEquals("发送成功！", Host.toast());
        assertTrue(state(() -> server.state.feedback.contains("希望增加回看")));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void j62AboutFollowsTheOfficialWeibo() {
        login("100002");
        Activity set = tab(3);
        click(set, R.id.setting_about);
        Activity about = next(set);
        assertEquals("v1.1.0", text(about, R.id.setting_about_tips2));
        click(about, R.id.setting_about_sina);
        // User 100002 has no sina binding, so following is refused with a toast.
        assertEquals("请先绑定新浪微博账户", Host.toast());
        // Logging in as 100001 while the about page is open must take effect on the next press,
        // without reopening the page.
        State.User u = login("100001");
        click(about, R.id.setting_about_sina);
        assertEquals("关注成功", Host.toast());
        assertTrue(state(() -> u.following.contains("1")));
    }

    @Test
    public void j2AboutOffersTheUpdateOnASecondPress() {
        Activity set = tab(3);
        click(set, R.id.setting_about);
        Activity about = next(set);
        click(about, R.id.setting_about_update);
        assertTrue(Host.idleUntil(() -> "暂无更新哦~".equals(Host.toast()), 20000));
        // Once a new version is set on the server, the second press offers the upgrade dialog.
        server.state.newVersion = "1";
        click(about, R.id.setting_about_update);
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "升级提示".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())), 20000));
    }

    @Test
    public void j63PrivacyAgreementOpensAndCloses() {
        Activity set = tab(3);
        click(set, R.id.setting_privacy);
        Activity privacy = next(set);
        assertTrue(Host.screen(privacy).contains("隐私协议"));
        assertEquals(privacy.getString(R.string.ralrebex_privacy_agreement),
                ((TextView) privacy.findViewById(R.id.agreetext)).getText().toString());
        click(privacy, R.id.ImageButton01);
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void j64FollowsAndRemindersAreListedAndCancelled() {
        State.User u = login("100001");
        // One followed programme and two reminders are seeded.
        u.attentions.add("2002");
        u.orders.add("2003");
        u.orders.add("2004");
        Activity center = open(new Intent(app, PersonalCenterActivity.class));
        assertTrue(shows(center, "足球联赛直播"));
        click(center, R.id.personal_order);
        assertTrue(shows(center, "足球之夜"));
        View v = center.findViewById(R.id.order_item_cancel);
        // The cancel button's ancestors are walked up to find the enclosing reminder list.
        while (!(v instanceof ListView)) {
            v = (View) v.getParent();
        }
        ListView orders = (ListView) v;
        orders.getChildAt(0).findViewById(R.id.order_item_cancel).performClick();
        assertTrue(toast(center.getString(R.string.info_order_cancel_in_list)));
        assertTrue(state(() -> u.orders.size() == 1));
        assertFalse(Host.screen(center).contains("足球之夜"));
        // After the cancel, row 0 is 2004. Clicking it finishes with result 3002 and that column
        // id.
        orders.performItemClick(orders.getChildAt(0), 0, 0);
        assertEquals(3002, shadowOf(center).getResultCode());
        assertEquals("2004", shadowOf(center).getResultIntent().getStringExtra("intent_name_column_id"));
    }

    @Test
    public void j64FollowsArrivingAfterASwitchLeaveTheRemindersLoading() throws Exception {
        login("100001");
        Activity center;
        // While this lock is held, the server holds the follows request unanswered.
        synchronized (server.state) { // the follows are asked for and held
            center = open(new Intent(app, PersonalCenterActivity.class));
        }
        // called takes the lock itself, so this loop runs outside the block above.
        while (!called("userAttention")) {
            Thread.sleep(10);
        }
        Thread.sleep(300); // the follows are answered; the page has not yet taken them
        View waiting = center.findViewById(R.id.view_personal_center_waiting);
        synchronized (server.state) { // the reminders are asked for and held
            click(center, R.id.personal_order);
            Host.idleUntil(() -> true, 0);
            Thread.sleep(300);
            Host.idleUntil(() -> true, 0);
            // The follows reply that arrived late must not hide the reminders' loading view.
            assertEquals(View.VISIBLE, waiting.getVisibility());
        }
        // Releasing the lock lets the reminders answer, and only then does the waiting view go.
        assertTrue(Host.idleUntil(() -> waiting.getVisibility() == View.GONE, 20000));
    }

    @Test
    public void j64AnEmptyFurtherPageKeepsTheFollowsListed() {
        State.User u = login("100001");
        // 50 follows of the same programme fill the first page.
        for (int i = 0; i < 50; i++) {
            u.attentions.add("2002");
        }
        Activity center = open(new Intent(app, PersonalCenterActivity.class));
        assertTrue(shows(center, "足球联赛直播"));
        View v = center.findViewById(R.id.personal_center_layout);
        while (!(v instanceof ListView)) {
            // Descends through each last child until the follows ListView is reached.
            v = ((ViewGroup) v).getChildAt(((ViewGroup) v).getChildCount() - 1);
        }
        ListView follows = (ListView) v;
        follows.setSelection(50);
        Host.idleUntil(() -> true, 0);
        // Position 50 is one past the 50 items and asks for a further page. The server has none,
        // so the 50 rows must stay and no empty text may appear.
        follows.performItemClick(follows.getChildAt(follows.getChildCount() - 1), 50, 50);
        assertTrue(Host.idleUntil(() -> follows.getAdapter().getCount() == 50, 20000));
        assertFalse(Host.screen(center).contains(center.getString(R.string.info_no_data_attention1)));
        assertTrue(Host.screen(center).contains("足球联赛直播"));
    }

    @Test
    public void j64UnreachableServerShowsTheErrorView() {
        server.stop();
        Activity center = open(new Intent(app, PersonalCenterActivity.class));
        View error = center.findViewById(R.id.view_personal_center_error_info);
        assertTrue(Host.idleUntil(() -> error.getVisibility() == View.VISIBLE, 20000));
    }

    @Test
    public void j68PartnerAppsOpenTheirStorePage() {
        Activity offers = open(new Intent(app, SettingAppOfferActivity.class));
        ListView list = offers.findViewById(R.id.setting_offer_list);
        // The stub server offers two partner apps.
        assertTrue(Host.idleUntil(() -> list.getChildCount() == 2, 20000));
        assertTrue(Host.screen(offers).contains("电视指南"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent web = Host.nextStarted(offers, 5000);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The store URL is the offer's page with its id and an APIVersion appended.
        assertTrue(web.getStringExtra("intent_url").startsWith("http://web.service.example/web/app1.htm?id=1&APIVersion="));
    }

    @Test
    public void j68UnreachableServerShowsTheErrorView() {
        server.stop();
        Activity offers = open(new Intent(app, SettingAppOfferActivity.class));
        View error = offers.findViewById(R.id.view_setting_offer_error_info);
        assertTrue(Host.idleUntil(() -> error.getVisibility() == View.VISIBLE, 20000));
    }
}
