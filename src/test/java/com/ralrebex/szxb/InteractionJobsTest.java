/*
 * Drives the interaction screens against the stub server: the quiz in ActionActivity, the web
 * interaction, rules, rank, the real-time page and sharing. Screens are opened with Host.open, so
 * tearDown's closeAll stops their pollers and timers. Tests change server.state under its lock
 * before opening a screen to set status, mode, option count or scores, and afterwards read back
 * the recorded progress, scores and calls. Quiz taps wait for betweenPolls, because a poll reply
 * still on its way resets the round to its question and would undo the tap.
 */
package com.ralrebex.szxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.szxb.activity.ActionActivity;
import com.ralrebex.szxb.activity.ActionRuleActivity;
import com.ralrebex.szxb.activity.BindWeiboActivity;
import com.ralrebex.szxb.activity.CurrentRankActivity;
import com.ralrebex.szxb.activity.InterActionActivity;
import com.ralrebex.szxb.activity.MainActivity;
import com.ralrebex.szxb.activity.WebViewActivity;
import com.ralrebex.szxb.activity.WebViewLoginActivity;
import com.ralrebex.szxb.model.ActionNeededData;
import com.ralrebex.szxb.model.InteractiveEntry;
import com.ralrebex.szxb.util.PreferenceUtil;
import com.ralrebex.szxb.util.URLHelper;
import com.ralrebex.szxb.widget.ShareDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

/** J13 join the live interaction, J35 quiz round and every option view, J36 rules, J37 rank, J38 web interaction, J39 real-time page, J40 share. */
@RunWith(RobolectricTestRunner.class)
public class InteractionJobsTest {

    /**
     * The eight option view ids, used to count how many plain option views an option layout
     * contains.
     */
    private static final int[] OPTIONS = {R.id.option_1, R.id.option_2, R.id.option_3, R.id.option_4,
            R.id.option_5, R.id.option_6, R.id.option_7, R.id.option_8};

    private StubServer server;

    @Before
    public void setUp() {
        server = Host.server();
        // Every media source reports a 100 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Finishes every screen (stopping the interaction's pollers and timers), then the server. */
    @After
    public void tearDown() {
        Host.closeAll();
        server.stop();
    }

    /** The interaction screen as MainActivity starts it (J13). */
    private <T extends Activity> T interaction(Class<T> cls, String id, String host) {
        // The quiz passes an empty host URL; web() passes the web interaction's host.
        ActionNeededData data = new ActionNeededData();
        data.mActionId = id;
        data.mActionHostUrl = host;
        return Host.open(cls, new Intent().putExtra("data_sent_by_intent", data));
    }

    /** The quiz screen, once it shows its question and its poller sleeps. */
    private Activity quiz() {
        Activity a = interaction(ActionActivity.class, "9001", "");
        // The question name is filled in by the first poll reply, so an empty name means the quiz
        // has not loaded yet.
        assertTrue(Host.idleUntil(() -> text(a, R.id.link_tv_name).length() > 0, 10000));
        betweenPolls();
        return a;
    }

    /** Lets the poller's next request be answered, so that a tap lands while it sleeps: a reply still on its way takes the round back to its question. */
    private void betweenPolls() {
        // Counts polls before waiting, so only a poll made after this point ends the wait.
        long n = polls();
        assertTrue(Host.idleUntil(() -> polls() > n, 5000));
        // A condition that is never true makes idleUntil pump the looper for about 300 ms, past
        // the reply, into the poller's sleep.
        Host.idleUntil(() -> false, 300);
    }

    private long polls() {
        synchronized (server.state) {
            // Counts the poller's getUState requests; those with act "5" are not counted.
            return server.state.calls.stream().filter(c -> "getUState".equals(c.get("cmd")) && !"5".equals(c.get("act"))).count();
        }
    }

    private Activity web(String id) {
        return interaction(InterActionActivity.class, id, "http://act.service.example/");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shows(Activity a, String text) {
        // dump puts each view's text in quotes, so this matches only a view whose whole text
        // equals text. For example, "53%" does not match "153%".
        return Host.screen(a).contains("\"" + text + "\"");
    }

    private State.Progress progress() {
        synchronized (server.state) {
            // The progress of the signed-out user (empty id) in quiz 9001.
            return server.state.user("").progress.get("9001");
        }
    }

    private Activity main(String column) {
        Activity m = Host.open(MainActivity.class, new Intent().putExtra("columnId", column).putExtra("tvId", "101"));
        // the icon takes its click listener with the first interaction state the notice poll brings
        assertTrue(Host.idleUntil(() -> shadowOf((View) m.findViewById(R.id.imageview_column_interactive)).getOnClickListener() != null, 20000));
        return m;
    }

    @Test
    public void j13InteractiveIconOpensTheRunningQuiz() {
        // Column 2002 is running quiz 9001, so the icon's tag and the intent it starts carry that
        // id.
        Activity m = main("2002");
        View icon = m.findViewById(R.id.imageview_column_interactive);
        assertEquals("9001", ((InteractiveEntry) icon.getTag()).activityId);
        icon.performClick();
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals(ActionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9001", ((ActionNeededData) next.getSerializableExtra("data_sent_by_intent")).mActionId);
    }

    @Test
    public void j13NoInteractionSaysSo() {
        // Column 2000 has no interaction, so the click only shows a toast.
        Activity m = main("2000");
        m.findViewById(R.id.imageview_column_interactive).performClick();
        assertTrue(ShadowToast.showedCustomToast("当前没有互动", R.id.toast_text));
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    @Test
    public void j35AdvanceAnswerScoresDoubleThenShowsResultAndStatistics() {
        Activity a = quiz();
        assertEquals("上半场谁先进球？", text(a, R.id.link_tv_name));
        assertTrue(shows(a, "红队") && shows(a, "蓝队") && shows(a, "无进球"));
        a.findViewById(R.id.cb_advance).performClick();
        // Ticking "advance" is stored as a preference, which doubles the score of a correct
        // answer.
        assertTrue(PreferenceUtil.getInstance(a).getBoolean("is_advance_check", false));
        a.findViewById(R.id.option_1).performClick();
        assertTrue(Host.idleUntil(() -> shows(a, "回答正确"), 10000));
        // The question is worth 10; with advance ticked the correct answer scores 20, and the
        // server records 20 too.
        assertEquals("20", text(a, R.id.score));
        assertEquals("总积分 20", text(a, R.id.total_score));
        synchronized (server.state) {
            assertEquals(20, (int) server.state.user("").activityScores.get("9001"));
        }
        // statistics: the seeded 40/25/10 answers plus mine
        assertTrue(Host.idleUntil(() -> shows(a, "53%") && shows(a, "32%") && shows(a, "13%"), 10000));
    }

    @Test
    public void j35RulesBeforeTheStartAndTheRankAfterTheEnd() throws Exception {
        synchronized (server.state) {
            // Status "1" is before the start, so the quiz shows its rules; status "3" below ends
            // it and shows the rank with zero scores.
            server.state.activities.get("9001").put("status", "1");
        }
        Activity a = interaction(ActionActivity.class, "9001", "");
        assertTrue(Host.idleUntil(() -> shows(a, "每轮答对即得分；勾选“进阶”后答对得双倍分，答错扣除本题分数。"), 10000));
        synchronized (server.state) {
            server.state.activities.get("9001").put("status", "3");
        }
        assertTrue(Host.idleUntil(() -> shows(a, "本场积分：0") && shows(a, "栏目总积分：0"), 10000));
    }

    @Test
    public void j35TimedModeWithItsScrollingComment() throws Exception {
        synchronized (server.state) {
            // Timed mode with an 8 s question and no pause between rounds, so the second question
            // follows without a wait.
            server.state.activities.get("9001").put("mode", "1").put("comment", "红队领先！").put("duration", "8");
            server.state.roundPause = 0;
        }
        Activity a = interaction(ActionActivity.class, "9001", "");
        assertTrue(Host.idleUntil(() -> shows(a, "红队领先！"), 10000));
        betweenPolls();
        long start = System.currentTimeMillis();
        a.findViewById(R.id.option_1).performClick();
        // After an answer in timed mode, the quiz shows how many chances are left before the
        // result.
        assertTrue(Host.idleUntil(() -> shows(a, "您还有1次机会"), 10000));
        // the result waits for the question's 8 s from the answer, then the quiz goes on to its second question by itself
        assertTrue(Host.idleUntil(() -> shows(a, "回答正确"), 15000));
        assertTrue(System.currentTimeMillis() - start >= 8000);
        assertTrue(Host.idleUntil(() -> shows(a, "0-1个") && shows(a, "2-3个"), 20000)); // 全场总进球数？
    }

    @Test
    public void j35EveryOptionViewTakesTheAnswer() {
        // The comment's count works like this: the answer adds one to the first option, so 41, 25
        // and 10 of 76 answers give 53.9%, 32.9% and 13.2%, shown cut down to whole numbers.
        for (int n : new int[] {1, 2, 4, 5, 6, 7, 8, 9}) { // three: the seeded question, see above
            synchronized (server.state) {
                server.state.options = n;
                // Clearing the progress lets each quiz answer the same question afresh.
                server.state.user("").progress.clear();
            }
            Activity a = quiz();
            View view = ((ViewGroup) a.findViewById(R.id.activity_layout_option)).getChildAt(0);
            int shown = 0;
            for (int id : OPTIONS) {
                if (view.findViewById(id) != null) {
                    shown++;
                }
            }
            // One option has its own option_layout and nine use a list; neither has any of the
            // eight option ids, so the expected count is 0 for them.
            if (n == 1) {
                view.findViewById(R.id.option_layout).performClick();
            } else if (n == 9) {
                ListView list = view.findViewById(R.id.options_list);
                assertEquals(9, list.getCount());
                list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            } else {
                view.findViewById(R.id.option_1).performClick();
            }
            assertEquals(n == 1 || n == 9 ? 0 : n, shown);
            // the answer is taken, and the next poll asks for its result
            assertTrue("options: " + n, Host.idleUntil(() -> progress().step == 4, 10000));
            assertEquals(0, progress().chosen);
            // Closes this round's quiz before the next option count opens another, so two pollers
            // never run together.
            Host.closeAll();
        }
    }

    @Test
    public void j35AnswerThatCannotBeSentIsReported() {
        Activity a = quiz();
        // With the server stopped, submitting the answer fails and the app reports it in a toast.
        server.stop();
        a.findViewById(R.id.option_1).performClick();
        assertTrue(Host.idleUntil(() -> ShadowToast.showedCustomToast("网络不给力，答案提交失败", R.id.toast_text), 10000));
        // the app starts its poller again a second after giving up; leaving in that second starts none
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // Collects exceptions from any thread during the 1.2 s after closing; the old handler is
        // put back in finally, even if closing throws.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        try {
            Host.closeAll();
            Host.idleUntil(() -> false, 1200);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(thrown.toString(), thrown.isEmpty());
    }

    @Test
    public void j36RulesOfTheWebInteractionLoadFromTheServer() {
        Activity w = web("9002");
        assertTrue(Host.idleUntil(() -> shows(w, "欢乐秀互动"), 10000));
        w.findViewById(R.id.activity_ib_rule).performClick();
        Intent next = shadowOf(w).getNextStartedActivity();
        // The rules page is given the interaction id and loads its text from the server.
        assertEquals("9002", next.getStringExtra("id"));
        Activity rules = Host.open(ActionRuleActivity.class, next);
        assertTrue(Host.idleUntil(() -> shows(rules, "跟着主持人一起答题，赢取积分。"), 10000));
        assertEquals("欢乐秀互动", text(rules, R.id.activity_tv_title));
    }

    @Test
    public void j36NoActivityIdOpensNoRules() {
        // With an empty id the rules button starts nothing.
        Activity w = web("");
        w.findViewById(R.id.activity_ib_rule).performClick();
        assertNull(shadowOf(w).getNextStartedActivity());
    }

    @Test
    public void j37RankShowsMyScoreAndTheTopList() {
        synchronized (server.state) {
            // The seeded score of 30 appears on the rank page as both the session and the column
            // total.
            server.state.user("").activityScores.put("9001", 30);
        }
        Activity a = quiz();
        a.findViewById(R.id.activity_ib_rank).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CurrentRankActivity.class.getName(), next.getComponent().getClassName());
        Activity rank = Host.open(CurrentRankActivity.class, next);
        assertTrue(Host.idleUntil(() -> shows(rank, "本场积分：30"), 10000));
        assertTrue(shows(rank, "栏目总积分：30") && shows(rank, "领先全国100%的用户"));
        assertTrue(shows(rank, "看台老李") && shows(rank, "红蓝德比竞猜"));
    }

    @Test
    public void j37NoActivityIdOpensNoRank() {
        // With an empty id the rank button starts nothing.
        Activity a = interaction(ActionActivity.class, "", "");
        a.findViewById(R.id.activity_ib_rank).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void j38WebInteractionLoadsItsPageAndFollowsItsCallbacks() {
        Activity w = web("9002");
        WebView page = w.findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page URL is built from the host given in the intent plus the interaction's path,
        // with id=9002 in its query.
        assertTrue(url, url.startsWith("http://act.service.example/tv_api/cntv/html/interaction.htm?") && url.contains("id=9002"));
        assertTrue(Host.idleUntil(() -> shows(w, "欢乐秀互动"), 10000));
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Finishing the interaction's own page makes the web view visible.
        client.onPageFinished(page, url);
        assertEquals(View.VISIBLE, page.getVisibility());
        client.onPageFinished(page, "ralrebex://openauth&type=2");
        Intent login = shadowOf(w).getNextStartedActivity();
        assertEquals(WebViewLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(URLHelper.HOST_TV_API + "loginQ?copyRightId=16", login.getStringExtra("intent_url_weibo_bind"));
        // the login page comes to the front and signs in: the page stays, loads again for that user and shows
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(w);
        assertFalse(w.isFinishing());
        // Both the static URL user id and the account are set, as a sign-in would do, before the
        // login result arrives.
        URLHelper.USER_ID = ((RalreBexApplication) RuntimeEnvironment.getApplication()).account.userId = "100002";
        // Result 3001 reloads the page with the signed-in user's id.
        shadowOf(w).receiveResult(login, 3001, null);
        String again = shadowOf(page).getLastLoadedUrl();
        assertTrue(again, again.contains("user_id=100002"));
        shadowOf(page).getWebViewClient().onPageFinished(page, again);
        assertEquals(View.VISIBLE, page.getVisibility());
        // The close callback finishes the screen with result 3012.
        client.onPageFinished(page, "ralrebex://close");
        assertTrue(w.isFinishing());
        assertEquals(3012, shadowOf(w).getResultCode());
    }

    @Test
    public void j38BadAuthTypeIsIgnored() {
        Activity w = web("9002");
        WebView page = w.findViewById(R.id.webview);
        // A type that is not a number starts nothing and leaves the screen open.
        shadowOf(page).getWebViewClient().onPageFinished(page, "ralrebex://openauth&type=x");
        assertNull(shadowOf(w).getNextStartedActivity());
        assertFalse(w.isFinishing());
    }

    @Test
    public void j39RealTimeButtonOpensTheLivePage() {
        Activity a = quiz();
        a.findViewById(R.id.activity_ib_realdata).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The quiz's seeded real-time page for 9001 opens in the plain web view screen.
        assertEquals("http://web.service.example/web/live9001.htm", next.getStringExtra("intent_url"));
    }

    @Test
    public void j39NoRealTimePageLeavesTheButtonDisabled() {
        Activity w = web("9002"); // seeded without a real-time page
        assertTrue(Host.idleUntil(() -> shows(w, "欢乐秀互动"), 10000));
        // With no real-time page, the button is left unclickable.
        assertFalse(w.findViewById(R.id.activity_ib_realdata).isClickable());
    }

    @Test
    public void j40ShareMyResult() {
        ((RalreBexApplication) RuntimeEnvironment.getApplication()).account.isSweiboCheck = true;
        Activity a = quiz();
        a.findViewById(R.id.option_1).performClick();
        View share = a.findViewById(R.id.activity_ib_share);
        // The share button appears only once the answer has a result.
        assertTrue(Host.idleUntil(() -> share.getVisibility() == View.VISIBLE, 10000));
        share.performClick();
        assertFalse(share.isClickable()); // a second tap is ignored while the request runs
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog, 10000));
        EditText input = ShadowDialog.getLatestDialog().findViewById(R.id.edit_input);
        // Answered without advance, the correct answer scores 10, and the share text quotes that
        // score.
        assertEquals("我在《红蓝德比竞猜》中已获得10分，快来一起玩！", input.getText().toString());
        // binding Tencent from the dialog: its tile opens the login page, which sets the account and returns 3001
        ViewGroup tiles = ShadowDialog.getLatestDialog().findViewById(R.id.linearlayout_share_mainlayout);
        View tencent = tiles.getChildAt(2); // Sina (chosen), WeChat (hidden), Tencent, QQ Zone
        View icon = tencent.findViewById(R.id.btn_action);
        // An unbound platform shows its dark icon; after result 3001 with the Tencent flag set,
        // the icon changes to the plain one.
        assertEquals(R.drawable.share_tencent_dark, shadowOf(icon.getBackground()).getCreatedFromResId());
        tencent.performClick();
        Intent page = Host.nextStarted(a, 5000);
        ((RalreBexApplication) RuntimeEnvironment.getApplication()).account.isQweibocheck = true;
        shadowOf(a).receiveResult(page, 3001, null);
        assertEquals(R.drawable.share_tencent, shadowOf(icon.getBackground()).getCreatedFromResId());
        // once signed in, QQ Zone's tile opens the bind page: the quiz and its dialog stay behind it and take its result
        ((RalreBexApplication) RuntimeEnvironment.getApplication()).account.nickName = "看台老李";
        View qzone = tiles.getChildAt(3);
        // QQ Zone's tile can be clicked only once an account is signed in, which is shown here by
        // setting the nickname.
        assertTrue(qzone.isShown() && qzone.isClickable());
        qzone.performClick();
        Intent bind = Host.nextStarted(a, 5000);
        assertEquals(BindWeiboActivity.class.getName(), bind.getComponent().getClassName());
        // Stopping the quiz mimics the bind page covering it; the quiz must not finish, so the
        // dialog can take the result.
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(a);
        assertFalse(a.isFinishing());
        ((RalreBexApplication) RuntimeEnvironment.getApplication()).account.isQZonecheck = true;
        // Result 3006 with the QQ Zone flag set changes that tile's icon to the bound one.
        shadowOf(a).receiveResult(bind, 3006, null);
        assertEquals(R.drawable.share_qqzone, shadowOf(qzone.findViewById(R.id.btn_action).getBackground()).getCreatedFromResId());
    }
}
