/*
 * Robolectric tests for MainActivity opened as the programme page with tvId "101" and a column id,
 * run against the stub server. row() looks only at the stream list's laid-out children, so it
 * finds a row only if the tall screen has laid it out. Tests change server.state while the page is
 * open (new items, notices, removed data) and wait with until() for the screen to follow. tapRow()
 * and target() read what a tap started, calls() counts server requests by Action, and me() returns
 * the current user's record on the server. tearDown closes the pages through Host before it stops
 * the server.
 */
package com.ralrebex.szxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrebex.szxb.activity.AdWebActivity;
import com.ralrebex.szxb.activity.ColumnInfoActivity;
import com.ralrebex.szxb.activity.ImageShowActivity;
import com.ralrebex.szxb.activity.MainActivity;
import com.ralrebex.szxb.activity.PeriodVideosActivity;
import com.ralrebex.szxb.activity.TagContentActivity;
import com.ralrebex.szxb.activity.VideoViewActivity;
import com.ralrebex.szxb.activity.WebViewActivity;
import com.ralrebex.szxb.activity.WeiboCharactorInfoActivity;
import com.ralrebex.szxb.model.GroupColumnInfoTagIntent;
import com.ralrebex.szxb.model.TVColumn;
import com.ralrebex.szxb.util.URLHelper;
import com.ralrebex.szxb.widget.ShareDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State.User;
import stubserver.StubServer;

/** J11, J12, J14-J20, J22, J23: the programme page (MainActivity as Home opens it) and its details. A tall screen lays out every stream row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ProgrammePageJobsTest {

    /**
     * Replaced in j11UnreachableServer after a stop, so tearDown always stops the server that is
     * running at the end.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.server();
    }

    @After
    public void tearDown() {
        Host.closeAll(); // ends the page's polling threads
        server.stop();
    }

    /** MainActivity with the extras HomeActivity gives, once its column is on screen. */
    private MainActivity start(String columnId) {
        // The same two extras the home screen gives when it opens a column.
        Intent intent = new Intent().putExtra("tvId", "101").putExtra("columnId", columnId);
        return Host.open(MainActivity.class, intent);
    }

    private MainActivity main(String columnId) {
        MainActivity main = start(columnId);
        // The page counts as ready once the column name is no longer empty.
        assertTrue(Host.idleUntil(() -> text(main, R.id.textview_main_column_name).length() > 0, 10000));
        return main;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Looks up the id from the window's decor view, so the Activity and View overloads share one
     * lookup.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static boolean until(BooleanSupplier condition) {
        // One 15-second limit for every wait in this class.
        return Host.idleUntil(condition, 15000);
    }

    private User me() {
        synchronized (server.state) {
            // Read under the state lock; the returned User is then read by the caller outside the
            // lock.
            return server.state.user(URLHelper.USER_ID);
        }
    }

    private int calls(String action) {
        synchronized (server.state) {
            // Counts only requests that carry an "Action" parameter; requests keyed by "cmd" are
            // not counted here.
            return (int) server.state.calls.stream().filter(c -> action.equals(c.get("Action"))).count();
        }
    }

    /** The laid-out stream row with this title. */
    private static View row(MainActivity main, String title) {
        // Rows scrolled out of view or not yet laid out are not found, which is why the tests wait
        // until row() gives a non-null view.
        ListView list = main.findViewById(R.id.listview_column);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.textView_infoitem_title);
            if (t != null && title.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        // Null means no laid-out row carries this title.
        return null;
    }

    private static Intent tapRow(MainActivity main, String title) {
        ListView list = main.findViewById(R.id.listview_column);
        View row = row(main, title);
        // The adapter position is looked up from the view, because it need not match the child
        // index once the list has headers or has scrolled.
        int position = list.getPositionForView(row);
        // Sends the tap through the list's item-click listener, just as a real tap on the row
        // would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // The Intent of the activity the tap started, or null when nothing was started.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        // A null Intent gives null, so a tap that started nothing can be compared by assertNull or
        // assertEquals.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void j11LivePageShowsTheStreamAndItsNewItems() throws Exception {
        MainActivity main = main("2002");
        // The header line ends with the channel name, and the progress bar shows that the
        // programme has already begun.
        assertTrue(text(main, R.id.textview_main_column_tips).endsWith(" 体育频道"));
        assertTrue(((ProgressBar) main.findViewById(R.id.progressbar_column_header)).getProgress() > 0);
        assertEquals("1:0", text(main, R.id.txt_score));
        assertTrue(Host.screen(main).contains("红队主场球衣"));
        synchronized (server.state) {
            // A new type 5 item is added while the page is open; the page has to pick it up on its
            // own.
            server.state.addItem("2002", new JSONObject().put("id", "i120").put("name", "点球！红队2:0").put("type", "5")
                    .put("goods_gift_id", "").put("multipart_type", "4").put("multipart", "http://web.service.example/web/penalty.htm"));
        }
        assertTrue(until(() -> row(main, "点球！红队2:0") != null));
        // The new row arrives without pushing the older rows off the stream.
        assertTrue(row(main, "红队主场球衣") != null);
        // a second page of the same kind, also without a gift id, comes in above the first
        synchronized (server.state) {
            // The second item, of the same kind and also without a gift id, must not replace the
            // first.
            server.state.addItem("2002", new JSONObject().put("id", "i121").put("name", "角球！").put("type", "5")
                    .put("goods_gift_id", "").put("multipart_type", "4").put("multipart", "http://web.service.example/web/corner.htm"));
        }
        assertTrue(until(() -> row(main, "角球！") != null));
        assertTrue(row(main, "点球！红队2:0") != null);
    }

    /** A finger dragged from the right edge leftwards, then lifted. */
    private static void swipe(View pager) {
        // Five events 20 ms apart: down, three moves and up. Each step moves a quarter of the
        // width to the left from 10 px inside the right edge at y 200. With width 400, x runs 390,
        // 290, 190, 90, -10.
        long t = SystemClock.uptimeMillis();
        int w = pager.getWidth();
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, w - 10 - i * w / 4f, 200, 0));
        }
    }

    @Test
    public void j11SwipeShowsTheNextRecommendedColumn() {
        MainActivity main = main("2003"); // not on air: the first recommended column is 2002, on air on its channel
        View pager = main.findViewById(R.id.pageView_main);
        // Waits until the recommended columns have been added as pages beside the current one.
        assertTrue(until(() -> ((ViewGroup) pager).getChildCount() > 1));
        swipe(pager);
        // After the swipe the header names the next page's column, and that page already shows its
        // stream with no waiting view.
        assertEquals("足球联赛直播", text(main, R.id.textview_main_column_name));
        assertTrue(Host.dump(((ViewGroup) pager).getChildAt(1)).contains("红队主场球衣"));
        assertFalse(((ViewGroup) pager).getChildAt(1).findViewById(R.id.view_column_waiting).isShown());
    }

    /** A recommended list that lands after a switch fills the pages; the next one, as long, rebinds all of them. */
    @Test
    public void j11ALaterListRebindsTheLastRecommendedPage() throws Exception {
        MainActivity main;
        synchronized (server.state) { // the server holds every request until the page is up
            main = start("2002");
        }
        // Polls the server's log of requests, outside the lock, until the page's first column
        // request has been recorded.
        while (calls("tvColumnMain") == 0) {
            Thread.sleep(10);
        }
        ViewGroup pager = main.findViewById(R.id.pageView_main);
        synchronized (server.state) { // 2002 is shown and asks for the recommended list, which waits...
            assertTrue(until(() -> text(main, R.id.textview_main_column_name).length() > 0));
            View info = main.findViewById(R.id.imagebutton_column_header_info);
            assertTrue(info.isShown() && info.isClickable());
            // Tapping the details button starts the details screen for a result, which is answered
            // by hand in the next step.
            info.performClick(); // ...while an earlier episode is picked in the details
            TVColumn earlier = new TVColumn();
            earlier.id = "2000";
            // Result 3007 with column 2000 acts as if an earlier episode had been picked in the
            // details.
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 3007,
                    new Intent().putExtra("intent_name_column_info_column", earlier));
        }
        // Waits until the recommended-list request has reached the server.
        while (calls("recommendTvColumns") == 0) { // the first list is answered...
            Thread.sleep(10);
        }
        synchronized (server.state) { // ...and shown before the second, asked for with 2000, whose last column has a new row
            server.state.addItem("5002", new JSONObject().put("id", "i130").put("name", "家有儿女片花").put("type", "5")
                    .put("multipart_type", "4").put("multipart", "http://web.service.example/web/clip.htm"));
            // The first list has filled the pager with 5 pages, and page 1 shows a play button.
            assertTrue(until(() -> pager.getChildCount() == 5));
            assertTrue(pager.getChildAt(1).findViewById(R.id.imageview_column_header_poster_play).isShown());
            // Without video_url, the next answer for 2002 gives page 1 no video.
            server.state.columns.get("2002").remove("video_url"); // and whose first column has lost its video
        }
        // The second list has rebound the last page, which now shows the new 5002 row, and page 1
        // has lost its play button.
        assertTrue(until(() -> Host.dump(pager.getChildAt(4)).contains("家有儿女片花")));
        assertEquals(View.GONE, pager.getChildAt(1).findViewById(R.id.imageview_column_header_poster_play).getVisibility());
    }

    @Test
    public void j11UnreachableServerShowsTheErrorAndATapReloads() {
        // The server is down before the page opens, so the first load can only fail.
        server.stop();
        MainActivity main = start("2002");
        View error = main.findViewById(R.id.view_column_error_info);
        assertTrue(until(() -> error.getVisibility() == View.VISIBLE));
        // A new server takes the place of the stopped one, and a tap on the error view loads the
        // column from it.
        server = Host.server();
        error.performClick();
        assertTrue(until(() -> "足球联赛直播".equals(text(main, R.id.textview_main_column_name))));
    }

    @Test
    public void j12NoticeSlidesInAndItsTapSwitchesTheColumn() throws Exception {
        MainActivity main = main("2002");
        TextView count = main.findViewById(R.id.textview_main_notice_count);
        assertTrue(until(() -> count.getVisibility() == View.VISIBLE));
        // Three notices at start; the newest is about this column's own activity, so no banner
        // text is shown.
        assertEquals("3", count.getText().toString());
        // the newest notice is about the column's own running activity: no banner
        TextView banner = main.findViewById(R.id.textview_main_notice);
        assertEquals("", banner.getText().toString());
        synchronized (server.state) {
            // A notice for column 3002 raises the count to 4 and shows its text in the banner.
            server.state.notice(new JSONObject().put("content", "周末欢乐秀开播啦").put("type", "1").put("action", "3002")
                    .put("atype", "").put("action_content", "去看看"));
        }
        assertTrue(until(() -> "周末欢乐秀开播啦".contentEquals(banner.getText()) && banner.isShown()));
        assertEquals("4", count.getText().toString());
        View pager = main.findViewById(R.id.pageView_main);
        assertTrue(until(() -> ((ViewGroup) pager).getChildCount() > 1));
        // Tapping the banner switches to the notice's column, and the swipe that follows must not
        // take the page away from it.
        banner.performClick();
        swipe(pager); // before the recommended columns come back
        assertTrue(until(() -> "周末欢乐秀".equals(text(main, R.id.textview_main_column_name))));
    }

    private static View option(MainActivity main, int i) {
        ViewGroup options = main.findViewById(R.id.linearLayout_vote_add_option);
        return options.getChildAt(i);
    }

    @Test
    public void j14VoteCountsOnServerAndScreen() {
        MainActivity main = main("2002");
        // Before the vote the two options stand at 12 and 8, so the first shows 12 of 20, which is
        // 60%.
        assertEquals("60%", text(option(main, 0), R.id.textView_vote_option_rate));
        option(main, 0).findViewById(R.id.button_vote_option).performClick();
        assertEquals(main.getString(R.string.vote_sucess), Host.toast());
        assertTrue(until(() -> {
            synchronized (server.state) {
                // The vote has to reach the server, which raises option 70011 to 13.
                return server.state.voteCounts.get("70011") == 13;
            }
        }));
        // After the vote, 13 of 21 shows as 62% and 8 of 21 as 38%.
        assertTrue(until(() -> "62%".equals(text(option(main, 0), R.id.textView_vote_option_rate))));
        assertEquals("38%", text(option(main, 1), R.id.textView_vote_option_rate));
        // no votes left
        option(main, 1).findViewById(R.id.button_vote_option).performClick();
        // Only one vote is allowed, so the second one is refused with a toast and 70012 stays at
        // 8.
        assertEquals(main.getString(R.string.vote_toast), Host.toast());
        synchronized (server.state) {
            assertEquals(8, (int) server.state.voteCounts.get("70012"));
        }
    }

    @Test
    public void j15FollowAndUnfollow() {
        MainActivity main = main("2002");
        TextView follow = main.findViewById(R.id.textview_column_header_follow);
        follow.performClick();
        // Following changes the label to the cancel text and sends exactly one userAttention
        // request; a second tap undoes both.
        assertTrue(until(() -> main.getString(R.string.cancel_attention).contentEquals(follow.getText())));
        assertEquals(main.getString(R.string.info_attention), Host.toast());
        assertTrue(me().attentions.contains("2002"));
        assertEquals(1, calls("userAttention"));
        follow.performClick();
        assertTrue(until(() -> main.getString(R.string.attention).contentEquals(follow.getText())));
        assertEquals(main.getString(R.string.info_attention_cancel), Host.toast());
        assertTrue(me().attentions.isEmpty());
    }

    @Test
    public void j16BookAndCancelAReminder() {
        // Column 2003 is not on air, so its booking overlay is shown, with a time that ends in the
        // play text.
        MainActivity main = main("2003");
        View overlay = main.findViewById(R.id.layout_column_order);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(text(overlay, R.id.tv_time).endsWith(main.getString(R.string.play)));
        View timer = main.findViewById(R.id.imageview_column_header_not_timer);
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        // The timer icon's tag is 1 while a reminder is booked and 0 once it is cancelled; the
        // wait follows the server round trip.
        assertTrue(until(() -> Integer.valueOf(1).equals(timer.getTag())));
        assertEquals(main.getString(R.string.info_order), Host.toast());
        assertTrue(me().orders.contains("2003"));
        assertEquals(1, calls("userOrder"));
        timer.performClick();
        assertTrue(until(() -> Integer.valueOf(0).equals(timer.getTag())));
        assertEquals(main.getString(R.string.info_order_cancel), Host.toast());
        assertTrue(me().orders.isEmpty());
    }

    @Test
    public void j17ShareOpensTheDialogWithTheShareText() {
        MainActivity main = main("2002");
        main.findViewById(R.id.imageview_column_share).performClick();
        assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog));
        EditText input = ShadowDialog.getLatestDialog().findViewById(R.id.edit_input);
        // The share text names the channel and the column.
        assertEquals("我正在看体育频道《足球联赛直播》，一起来看吧！", input.getText().toString());
    }

    @Test
    public void j18PlayTheVideoAndOpenTheRelatedLinks() {
        MainActivity main = main("2002");
        ShadowActivity shadow = shadowOf(main);
        main.findViewById(R.id.imageview_column_header_poster_play).performClick();
        Intent play = shadow.getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), target(play));
        // The poster's play button opens the player with the column's video_url.
        assertEquals("http://media.service.example/video/2002.mp4", play.getStringExtra("intent_name_url_video"));
        // The first child of the play-data area holds the link chips: chip 0 opens a web page and
        // chip 1 opens the group of two episodes.
        ViewGroup chips = (ViewGroup) ((ViewGroup) main.findViewById(R.id.linearlayout_column_header_play_data)).getChildAt(0);
        chips.getChildAt(0).performClick();
        Intent web = shadow.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), target(web));
        assertEquals("http://web.service.example/web/pre2002.htm", web.getStringExtra("intent_url"));
        chips.getChildAt(1).performClick();
        Intent group = shadow.getNextStartedActivity();
        assertEquals(PeriodVideosActivity.class.getName(), target(group));
        assertEquals(2, ((GroupColumnInfoTagIntent) group.getSerializableExtra("intent_name_group_goods")).items.size());
    }

    @Test
    public void j18NoVideoNoPlayButton() {
        MainActivity main = main("3002");
        // Column 3002 has no video, so its play button is hidden.
        assertFalse(main.findViewById(R.id.imageview_column_header_poster_play).isShown());
    }

    @Test
    public void j19EachKindOfStreamItemOpensItsViewer() throws Exception {
        synchronized (server.state) {
            // A type 11 item whose link is only "sport_official" gives the Weibo row a link that
            // does not split.
            server.state.addItem("2002", new JSONObject().put("id", "i121").put("name", "坏链接").put("type", "11").put("multipart", "sport_official"));
        }
        MainActivity main = main("2002");
        // Each row holds a title, the activity its tap must start, and optionally an extra name
        // and the value expected under it.
        String[][] rows = {
            {"红队主场球衣", WebViewActivity.class.getName(), "intent_url", "http://web.service.example/web/shirt.htm"},
            {"球鞋限时特惠", AdWebActivity.class.getName(), null, null},
            {"观赛礼包", ImageShowActivity.class.getName(), "intent_name_column_id", "2002"},
            {"进球集锦", VideoViewActivity.class.getName(), "intent_name_url_video", "http://media.service.example/video/goal.mp4"},
            {"赛前采访", WebViewActivity.class.getName(), "intent_url", "http://web.service.example/web/interview.htm"},
            {"球队队歌", VideoViewActivity.class.getName(), "intent_name_url_video", "http://media.service.example/audio/song.mp3"},
            {"解说音频", WebViewActivity.class.getName(), "intent_url", "http://web.service.example/web/audio.htm"},
            {"开场合影", ImageShowActivity.class.getName(), "intent_name_column_id", "2002"},
            {"现场图集", WebViewActivity.class.getName(), "intent_url", "http://web.service.example/web/photos.htm"},
            {"红队贴吧", WebViewActivity.class.getName(), "intent_url", "http://web.service.example/web/tieba.htm"},
            {"体育频道官方微博", WeiboCharactorInfoActivity.class.getName(), "intent_name_column_info_weibo_id", "sport_official"},
            {"红队主帅赛前发布会", TagContentActivity.class.getName(), "intent_name_feed_id", "6001"},
            {"联赛积分榜", WebViewActivity.class.getName(), "intent_url", "http://web.service.example/web/table.htm"},
            {"上期回顾（上）", PeriodVideosActivity.class.getName(), null, null},
        };
        for (String[] r : rows) {
            Intent next = tapRow(main, r[0]);
            // The title is the assertion message, so a failure names the row that went wrong.
            assertEquals(r[0], r[1], target(next));
            if (r[2] != null) {
                assertEquals(r[0], r[3], next.getStringExtra(r[2]));
            }
        }
        // a Weibo link that does not split into two parts opens nothing
        assertNull(tapRow(main, "坏链接"));
    }

    private static TextView star(MainActivity main, String title) {
        // The star is looked up again on each call, because the row view can be rebound between
        // taps.
        return row(main, title).findViewById(R.id.textView_infoitem_fav);
    }

    @Test
    public void j20FavouriteAndUnfavouriteAStreamItem() {
        MainActivity main = main("2002");
        // The colour a starred item is drawn in; the star must turn to it after a favourite and
        // leave it after the cancel.
        int chosen = main.getResources().getColor(R.color.infostream_fav_choose);
        star(main, "红队主场球衣").performClick();
        assertTrue(until(() -> main.getString(R.string.info_fav_sucess).equals(Host.toast())));
        // The favourite is stored on the server under the item's gift id, gi102.
        assertTrue(me().favs.stream().anyMatch(f -> "gi102".equals(f.optString("goods_gift_id"))));
        assertTrue(until(() -> star(main, "红队主场球衣").getCurrentTextColor() == chosen));
        star(main, "红队主场球衣").performClick();
        assertTrue(until(() -> main.getString(R.string.info_fav_cancel).equals(Host.toast())));
        assertTrue(me().favs.isEmpty());
        assertTrue(until(() -> star(main, "红队主场球衣").getCurrentTextColor() != chosen));
        // the grouped row hides its star
        assertEquals(View.INVISIBLE, star(main, "上期回顾（上）").getVisibility());
    }

    @Test
    public void j22DetailsAndAnEarlierEpisode() throws Exception {
        MainActivity main = main("2002");
        main.findViewById(R.id.imagebutton_column_header_info).performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        // The details screen is started with request code 1000 and is then built from that Intent.
        assertEquals(1000, open.requestCode);
        ColumnInfoActivity info = Robolectric.buildActivity(ColumnInfoActivity.class, open.intent).setup().get();
        assertTrue(until(() -> "足球联赛直播".equals(text(info, R.id.textView_column_info_name))));
        assertEquals("解说：张明", text(info, R.id.textView_column_info_actor));
        assertEquals("联赛第28轮，红队主场迎战蓝队。", text(info, R.id.textView_column_info_introduce));
        assertTrue(Host.screen(info).contains("体育频道官方微博"));
        ViewGroup episodes = info.findViewById(R.id.noscrollerlist_column_info_list);
        // Waits for the one earlier episode; tapping it closes the details with result 3007.
        assertTrue(until(() -> episodes.getChildCount() == 1));
        episodes.getChildAt(0).performClick();
        assertTrue(info.isFinishing());
        assertEquals(3007, shadowOf(info).getResultCode());
        // The details screen's result is handed back to the programme page as Android would
        // deliver it.
        shadowOf(main).receiveResult(open.intent, 3007, shadowOf(info).getResultIntent());
        long begin;
        synchronized (server.state) {
            begin = server.state.progs.get("2000").getLong("b");
        }
        // The expected start time is programme 2000's begin time, formatted as HH:mm in the
        // default time zone.
        String time = new SimpleDateFormat("HH:mm").format(new Date(begin));
        assertTrue(until(() -> text(main, R.id.textview_main_column_tips).startsWith(time + "-")));
    }

    @Test
    public void j22MissingIdClosesTheDetails() {
        // Without extras the details screen finishes while it is being set up.
        assertTrue(Robolectric.buildActivity(ColumnInfoActivity.class).setup().get().isFinishing());
    }

    @Test
    public void j23WeiboPersonalityAndPosts() {
        Intent intent = new Intent().putExtra("intent_name_column_info_weibo_id", "sport_official")
                .putExtra("intent_name_column_info_weibo_type", "1");
        Activity weibo = Robolectric.buildActivity(WeiboCharactorInfoActivity.class, intent).setup().get();
        assertTrue(until(() -> "体育频道官方微博".equals(text(weibo, R.id.textView_weibo_charactor_info_name))));
        ListView list = weibo.findViewById(R.id.listview_weibo_charactor_info_list);
        // The list's first child is the profile header with the fan, follow and post counts.
        View header = list.getChildAt(0);
        // Fans are shown as 9999+ in this header, while the follow and post counts are shown as
        // plain numbers.
        assertEquals("9999+", text(header, R.id.textView_weibo_charactor_info_header_fan_num));
        assertEquals("350", text(header, R.id.textView_weibo_charactor_info_header_follow_num));
        assertEquals("8800", text(header, R.id.textView_weibo_charactor_info_header_weibo_num));
        assertTrue(until(() -> Host.screen(weibo).contains("今晚19:30 红蓝德比，不见不散！")));
        // Without extras the Weibo screen finishes while it is being set up.
        assertTrue(Robolectric.buildActivity(WeiboCharactorInfoActivity.class).setup().get().isFinishing());
    }
}
