/*
 * Robolectric tests that drive the app's media screens (player, episode list, picture viewer,
 * article, tag page, browser, advert page, group cards) against the stub server. Each test builds
 * one activity from an Intent carrying the extras another screen would hand on, taken from column
 * 2002 as loaded in setUp. It then checks views, toasts, started intents, result codes, the
 * LogRecord log and what the server recorded. setUp must run before item() and group() can find
 * anything, and tearDown closes what Host opened before it stops the server. Each test reads or
 * changes server.state inside a synchronized block on that object.
 */
package com.ralrebex.szxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralrebex.szxb.activity.AdWebActivity;
import com.ralrebex.szxb.activity.GroupActivity;
import com.ralrebex.szxb.activity.ImageShowActivity;
import com.ralrebex.szxb.activity.MainActivity;
import com.ralrebex.szxb.activity.PeriodVideosActivity;
import com.ralrebex.szxb.activity.TagContentActivity;
import com.ralrebex.szxb.activity.TagInfoActivity;
import com.ralrebex.szxb.activity.VideoViewActivity;
import com.ralrebex.szxb.activity.WebViewActivity;
import com.ralrebex.szxb.activity.WebViewLoginActivity;
import com.ralrebex.szxb.model.Advertising;
import com.ralrebex.szxb.model.GroupColumnInfoTagIntent;
import com.ralrebex.szxb.model.SysMessage;
import com.ralrebex.szxb.model.TVColumn;
import com.ralrebex.szxb.model.TVColumnInfoTag;
import com.ralrebex.szxb.service.TVColumnService;
import com.ralrebex.szxb.util.LogRecord;
import com.ralrebex.szxb.util.PreferenceUtil;
import com.ralrebex.szxb.util.URLHelper;
import com.ralrebex.szxb.widget.RalrebexImgShowDialog;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J28 video, J29 episodes, J30 picture, J31 article, J32 tag, J33 browser, J34 advert page, J65 group. */
@RunWith(RobolectricTestRunner.class)
// real font metrics: the article typesetter (TextFormWork) lays lines out by them
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobsTest {

    /**
     * Started fresh for each test by setUp; j30 stops it part way through, and tearDown then calls
     * stop again.
     */
    private StubServer server;
    /**
     * Column 2002 parsed from the server's main-column reply; item() searches its stream tags and
     * group() takes its first group.
     */
    private TVColumn column;

    @Before
    public void setUp() throws Exception {
        // The server has to be up first, because the service call below goes to it straight away.
        server = Host.server();
        // A plain, never-set-up Activity is used only as the Context for the service call and the
        // JSON parsing.
        Activity a = Robolectric.buildActivity(Activity.class).get();
        // The call runs on the test thread and returns the raw reply text; if it fails, setUp
        // throws and every test in the class fails.
        String ret = TVColumnService.getService().getTVColumnMain(a, "", "2002", "1", "-1", "0");
        // Only the "Response" object of the reply is parsed into the column.
        column = TVColumn.json2TVColumn(a, new JSONObject(ret).getJSONObject("Response"));
    }

    @After
    public void tearDown() {
        // Activities opened through Host are closed while the server is still up, and only then is
        // the server stopped.
        Host.closeAll();
        server.stop();
    }

    /** A stream item of column 2002 as the stream hands it on. */
    private TVColumnInfoTag item(String id) {
        // A linear search by id through the stream's tag list; the first match wins.
        for (TVColumnInfoTag t : column.infoItems.tags.infoList) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        // An unknown id gives null, which a test would then put into its Intent as a null extra.
        return null;
    }

    /** The group of i115 and i116 as InfomationStream.groupOnClick hands it on. */
    private Intent group() {
        // Fills the same fields a tap on a grouped stream row fills; only the first group of the
        // column is used.
        GroupColumnInfoTagIntent g = new GroupColumnInfoTagIntent();
        g.columnId = "2002";
        g.coverId = column.groups.get(0).coverId;
        g.items = column.groups.get(0).items;
        // PeriodVideosActivity and GroupActivity both read the group from this one extra.
        return new Intent().putExtra("intent_name_group_goods", g);
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // The given Intent is changed in place so that it names cls; setup() then runs the
        // activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(cls, intent.setClassName("com.ralrebex.szxb", cls.getName())).setup().get();
    }

    private static File[] saved() {
        // Only .jpg files directly inside "showbar" on external storage are counted; listFiles
        // gives null when the folder does not exist yet.
        File[] f = new File(Environment.getExternalStorageDirectory(), "showbar").listFiles((d, n) -> n.endsWith(".jpg"));
        // Turning null into an empty array lets callers treat "no folder" the same as "no saved
        // pictures".
        return f == null ? new File[0] : f;
    }

    @Test
    public void j28ClipNamesItsSourceUntilPlaying() {
        TVColumnInfoTag clip = item("i105");
        Activity player = start(VideoViewActivity.class, new Intent().putExtra("intent_name_url_video", clip.multipart)
                .putExtra("intent_name_copyright_video", clip.video_copy_right));
        TextView loading = player.findViewById(R.id.textview_videoview_loading);
        // Before playback starts, the loading line names the clip's source channel.
        assertEquals("正在加载体育频道视频...", loading.getText().toString());
        // Moves the main looper clock on by five seconds; by then the loading line must be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, loading.getVisibility());

        // A second player with an empty address does not play anything and shows the "cannot play"
        // toast instead.
        start(VideoViewActivity.class, new Intent().putExtra("intent_name_url_video", ""));
        assertEquals("抱歉无法播放该视频~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j29EpisodeOpensThePlayerWhichLogsTheStart() {
        // The episode list receives the i115/i116 group, as a tap on a grouped stream row would
        // deliver it.
        PeriodVideosActivity list = start(PeriodVideosActivity.class, group());
        String screen = Host.screen(list);
        assertTrue(screen, screen.contains("上期回顾（上）") && screen.contains("上期回顾（下）"));
        ListView lv = list.findViewById(R.id.listview_period_videos);
        // Child 1 is the second episode, so the Intent that gets started must carry i116's video
        // address.
        lv.getChildAt(1).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(item("i116").multipart, play.getStringExtra("intent_name_url_video"));
        // The log is emptied first, so the entry written by the player's start is the first one in
        // it.
        LogRecord.getInstance(list).clearLog(list);
        start(VideoViewActivity.class, play);
        // Only the start of the entry is fixed: code 21 and the column id 2002.
        assertTrue(LogRecord.getInstance(list).getLogString().startsWith("21|2002|"));

        // Without a group extra the list is never given an adapter.
        ListView empty = start(PeriodVideosActivity.class, new Intent()).findViewById(R.id.listview_period_videos);
        assertNull(empty.getAdapter());
    }

    @Test
    public void j30PictureIsFavouritedAndSaved() throws Exception {
        // Storage is marked as mounted so that the save path goes as far as writing a file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The fav-with-network flag is set, so the star is expected to go through the server; the
        // test checks this afterwards in the server's favourite list.
        Intent intent = new Intent().putExtra("intent_name_tag_info_item", item("i109"))
                .putExtra("intent_name_column_id", "2002").putExtra("intent_name_fav_with_network", true);
        ImageShowActivity show = start(ImageShowActivity.class, intent);
        ImageView picture = show.findViewById(R.id.image_show_image);
        // Waits up to ten seconds for the picture to arrive from the server and be shown as a
        // bitmap.
        assertTrue(Host.idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable, 10000));
        show.findViewById(R.id.image_show_favstate).performClick();
        assertTrue(Host.idleUntil(() -> "收藏成功".equals(Host.toast()), 10000));
        synchronized (server.state) {
            // The favourite is stored under the item's gift id, gi109.
            assertEquals("gi109", server.state.user(URLHelper.USER_ID).favs.get(0).getString("goods_gift_id"));
        }
        show.findViewById(R.id.image_show_download).performClick();
        assertTrue(Host.idleUntil(() -> "图片保存成功".equals(Host.toast()), 10000));
        // Exactly one .jpg file is expected, and it must not be empty.
        assertEquals(1, saved().length);
        assertTrue(saved()[0].length() > 0);
        show.finish();
        // Finishing reports result code 3010 and hands back the item, now marked as a favourite,
        // so the caller can update its own copy.
        assertEquals(3010, shadowOf(show).getResultCode());
        assertTrue(((TVColumnInfoTag) shadowOf(show).getResultIntent().getSerializableExtra("intent_name_tag_info_item")).isFav);

        // with the server gone, the save fails, says so and leaves no file
        for (File f : saved()) {
            // Earlier saved files are removed so that the count below starts from zero.
            f.delete();
        }
        // With the server stopped, the new viewer's download can only fail.
        server.stop();
        start(ImageShowActivity.class, intent).findViewById(R.id.image_show_download).performClick();
        assertTrue(Host.idleUntil(() -> "图片保存失败".equals(Host.toast()), 10000));
        // A failed save leaves no file behind.
        assertEquals(0, saved().length);

        // With storage marked as removed, the toast is checked at once without waiting, so the
        // refusal shows before any download starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        start(ImageShowActivity.class, intent).findViewById(R.id.image_show_download).performClick();
        assertEquals("没有SD卡", Host.toast());
    }

    @Test
    public void j31ArticleShowsAndSavesItsPictures() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TVColumnInfoTag news = item("i113");
        JSONObject feeds;
        synchronized (server.state) {
            // Channel 501's feed is taken off the server, so the article's first load fails and
            // shows the error view; it is put back before the retry.
            feeds = server.state.news.remove("501");
        }
        TagContentActivity article = start(TagContentActivity.class, new Intent().putExtra("intent_name_tag", news.name)
                .putExtra("intent_name_channel_id", "501").putExtra("intent_name_feed_id", "6001"));
        View error = article.findViewById(R.id.view_tag_content_error_info);
        assertTrue(Host.idleUntil(() -> error.getVisibility() == View.VISIBLE, 10000));
        synchronized (server.state) {
            server.state.news.put("501", feeds);
        }
        // A tap on the error view asks for the article again, and this time it loads.
        error.performClick();
        TextView title = article.findViewById(R.id.tag_content_title);
        assertTrue(Host.idleUntil(() -> "红队主帅赛前发布会：我们做好了准备".equals(title.getText().toString()), 10000));
        assertEquals("体育日报", ((TextView) article.findViewById(R.id.tag_content_source)).getText().toString());

        // The article body is the first child of the content layout; its child 0 is text, and the
        // picture views come after it.
        ViewGroup layout = (ViewGroup) ((ViewGroup) article.findViewById(R.id.tag_content_layout)).getChildAt(0);
        View decor = article.getWindow().getDecorView();
        // Each round moves the main looper on by 50 ms and draws the whole window into a throwaway
        // ARGB_8888 bitmap of the window's size. It stops once the body has more than one child,
        // that is, once a picture view exists.
        assertTrue(Host.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            return layout.getChildCount() > 1;
        }, 10000));
        // A tap on the first picture opens the picture dialog; its save button writes one .jpg
        // through the same path the picture viewer uses.
        layout.getChildAt(1).performClick();
        RalrebexImgShowDialog dialog = (RalrebexImgShowDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnsave).performClick();
        assertTrue(Host.idleUntil(() -> "图片保存成功".equals(Host.toast()), 10000));
        assertEquals(1, saved().length);
    }

    @Test
    public void j32TagShowsNewsEncyclopediaAndWeibo() throws Exception {
        synchronized (server.state) {
            JSONObject feeds = server.state.news.get("501");
            // Adds 28 copies of feed entry 1, with ids "700" to "7027" and titles "旧闻0" to "旧闻27",
            // so the first page is full and the list ends with a "more" row.
            for (int i = 0; i < 28; i++) {
                feeds.getJSONArray("feed_list").put(new JSONObject(feeds.getJSONArray("feed_list").getJSONObject(1).toString())
                        .put("feed_id", "70" + i).put("title", "旧闻" + i));
            }
        }
        Intent intent = new Intent().putExtra("intent_url", item("i101"));
        TagInfoActivity tag = start(TagInfoActivity.class, intent);
        ListView news = (ListView) ((ViewGroup) tag.findViewById(R.id.ll_tag_infos)).getChildAt(0);
        // 31 rows once the first page is in; index 30, the last one, is the "more" row tapped
        // below.
        assertTrue(Host.idleUntil(() -> news.getAdapter().getCount() == 31, 10000));
        String screen = Host.screen(tag);
        assertTrue(screen, screen.contains("红队10号 李锋") && screen.contains("资讯") && screen.contains("百科")
                && screen.contains("微博") && screen.contains("球员百科") && screen.contains("红队主帅赛前发布会"));
        // A tap on the first news row opens the article screen.
        news.performItemClick(news.getChildAt(0), 0, 0);
        assertEquals(TagContentActivity.class.getName(), shadowOf(tag).getNextStartedActivity().getComponent().getClassName());

        // the "more" row asks for the next page once, however often it is tapped
        news.performItemClick(null, 30, 30);
        news.performItemClick(null, 30, 30);
        // After the next page comes back, the list settles at 30 rows.
        assertTrue(Host.idleUntil(() -> news.getAdapter().getCount() == 30, 10000));
        synchronized (server.state) {
            // Only one page-2 resourcelist request may have reached the server, although the
            // "more" row was tapped twice.
            assertEquals(1, server.state.calls.stream().filter(c -> "resourcelist".equals(c.get("Action")) && "2".equals(c.get("page"))).count());
        }

        RadioGroup tabs = tag.findViewById(R.id.personal_center_radiogroup);
        // check() takes a view id, so the tabs are expected to have the ids 0, 1 and 2: 1 shows
        // the encyclopedia web page and 2 the Weibo posts.
        tabs.check(1);
        WebView baike = (WebView) ((ViewGroup) tag.findViewById(R.id.ll_tag_infos)).findViewById(R.id.webview);
        assertEquals("http://web.service.example/web/baike1.htm", shadowOf(baike).getLastLoadedUrl());
        tabs.check(2);
        assertTrue(Host.idleUntil(() -> Host.screen(tag).contains("准备好了！"), 10000));
    }

    @Test
    public void j33BrowserGoesBackAndLogsTheGoodsOnClose() {
        TVColumnInfoTag goods = item("i102");
        WebViewActivity web = start(WebViewActivity.class, new Intent().putExtra("intent_url", goods.advLink)
                .putExtra("url_from_type", 1).putExtra("url_from_type_id", goods.goodGiftId));
        WebView view = web.findViewById(R.id.webview_webview);
        View back = web.findViewById(R.id.imagebutton_webview_back);
        // The page named by the intent_url extra is loaded, and with no history yet, back and
        // forward are both disabled.
        assertEquals(goods.advLink, shadowOf(view).getLastLoadedUrl());
        assertFalse(back.isEnabled());
        assertFalse(web.findViewById(R.id.imagebutton_webview_next).isEnabled());

        // the page loads, its link is followed and loads as well
        String link = "http://web.service.example/web/shirt_size.htm";
        // The shadow WebView keeps no history by itself, so the test pushes each loaded page by
        // hand before it finishes a load.
        shadowOf(view).pushEntryToHistory(goods.advLink);
        // Following a link loads it in the same WebView instead of handing it elsewhere.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
        assertEquals(link, shadowOf(view).getLastLoadedUrl());
        shadowOf(view).pushEntryToHistory(link);
        // onPageFinished is the point where the back button's state is refreshed from the history.
        shadowOf(view).getWebViewClient().onPageFinished(view, link);
        assertTrue(back.isEnabled());
        back.performClick();
        // Back returns to the first page, the goods page.
        assertEquals(goods.advLink, view.getOriginalUrl());

        // Emptied first, so that closing the browser writes the only log entry.
        LogRecord.getInstance(web).clearLog(web);
        web.findViewById(R.id.imagebutton_webview_close).performClick();
        assertTrue(web.isFinishing());
        // The whole entry is fixed: code 4, then empty fields, the source type 2 and the gift id
        // gi102.
        assertEquals("4||||||2||gi102", LogRecord.getInstance(web).getLogString());

        // closing a points-mall page opened from a notice hands the notice to the programme page
        SysMessage notice = new SysMessage();
        // Source type 4 marks a page opened from a notice; the notice travels under the "key"
        // extra.
        WebViewActivity mall = start(WebViewActivity.class, new Intent().putExtra("intent_url", link)
                .putExtra("url_from_type", 4).putExtra("key", notice));
        mall.findViewById(R.id.imagebutton_webview_close).performClick();
        Intent home = shadowOf(mall).getNextStartedActivity();
        // The notice object is handed on, under the same key, to the page started on close.
        assertEquals(notice, home.getSerializableExtra("key"));
        // with no column in it, the programme page shows the recommended columns from page 0
        MainActivity main = Host.open(MainActivity.class, home);
        TextView name = main.findViewById(R.id.textview_main_column_name);
        // A notice without a column still brings up a column: 足球联赛直播 from the recommended list.
        // Neither the waiting view nor the error view is left showing.
        assertTrue(Host.idleUntil(() -> "足球联赛直播".contentEquals(name.getText()), 10000));
        assertFalse(main.findViewById(R.id.view_main_waiting).isShown());
        assertFalse(main.findViewById(R.id.view_main_error_info).isShown());
    }

    @Test
    public void j34AdvertPageLogsInThroughSinaAndGetsTheResult() {
        // The stream item is converted into the advert model that the advert page reads.
        Advertising adv = Advertising.changeTVColumnInfoTagToAdvertising(item("i103"));
        AdWebActivity page = start(AdWebActivity.class, new Intent().putExtra("intent_name_adv_flag", 1)
                .putExtra("intent_name_identify", adv));
        WebView view = page.findViewById(R.id.webview_ad);
        String url = shadowOf(view).getLastLoadedUrl();
        // The loaded address is the advert link plus a query that carries from=1, the gift id
        // gi103 and an empty weibo_binded value, since no Sina account is bound yet.
        assertTrue(url, url.startsWith(adv.adv_link + "?") && url.contains("&from=1&gift_id=gi103&") && url.contains("&weibo_binded=&"));

        // the page asks for a Sina login; the answer goes back to its back_url
        String auth = "ralrebex://openauth?x=1&type=1&back_url=" + adv.adv_link;
        // An openauth address hides the WebView while the login runs.
        shadowOf(view).getWebViewClient().onPageStarted(view, auth, null);
        assertEquals(View.INVISIBLE, view.getVisibility());
        // Finishing the openauth page starts the Sina login. Its result goes back to back_url with
        // type=1 and a result code, the account gets a nickname, a user-bound broadcast is sent,
        // and the server records a login_weibo command.
        shadowOf(view).getWebViewClient().onPageFinished(view, auth);
        assertTrue(Host.idleUntil(() -> shadowOf(view).getLastLoadedUrl().startsWith(adv.adv_link + "?type=1&resultcode="), 10000));
        assertTrue(page.application.account.nickName.length() > 0);
        assertTrue(shadowOf(page.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "action.user.binded".equals(i.getAction())));
        synchronized (server.state) {
            assertTrue(server.state.calls.stream().anyMatch(c -> "login_weibo".equals(c.get("cmd"))));
        }

        // logged in as another user, the same callback binds Sina to that user
        PreferenceUtil.getInstance(page).putString("key_uid", "100002");
        PreferenceUtil.getInstance(page).putString("key_nickname", "看台老李");
        PreferenceUtil.getInstance(page).putBoolean("key_is_sweibo_check", false);
        page.getApplication().onCreate();
        shadowOf(view).getWebViewClient().onPageFinished(view, auth);
        // The same callback, now made by a logged-in user, binds Sina to that user, both in the
        // app and on the server.
        assertTrue(Host.idleUntil(() -> page.application.account.isSweiboCheck, 10000));
        assertEquals("100002", page.application.account.userId);
        assertTrue(server.state.users.get("100002").sina);

        // logged out, a QQ callback opens the login page, and a login there answers success
        PreferenceUtil.getInstance(page).putString("key_nickname", "");
        page.getApplication().onCreate();
        shadowOf(view).getWebViewClient().onPageFinished(view, "ralrebex://openauth?x=1&type=2&back_url=" + adv.adv_link);
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewLoginActivity.class.getName(), login.getComponent().getClassName());
        PreferenceUtil.getInstance(page).putString("key_nickname", "看台老李");
        page.getApplication().onCreate();
        // Result 3001 from the login page, returned while logged in again, answers back_url with
        // type=2 and resultcode=0.
        shadowOf(page).receiveResult(login, 3001, null);
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(adv.adv_link + "?type=2&resultcode=0&"));

        // after a link inside the page, its back button returns to the advert
        shadowOf(view).pushEntryToHistory(url);
        shadowOf(view).pushEntryToHistory(adv.adv_link + "?page=2");
        View back = page.findViewById(R.id.imagebutton_webview_back);
        assertTrue(back.isShown());
        back.performClick();
        assertEquals(url, view.copyBackForwardList().getCurrentItem().getUrl());

        // a callback without a numeric type is ignored and the page comes back
        shadowOf(view).getWebViewClient().onPageFinished(view, "ralrebex://openauth?x=1&type=&back_url=" + adv.adv_link);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, view.getVisibility());
        assertNull(shadowOf(page).getNextStartedActivity());

        // The close address finishes the advert page.
        shadowOf(view).getWebViewClient().onPageFinished(view, "ralrebex://close");
        assertTrue(page.isFinishing());
    }

    @Test
    public void j65GroupCardsFavouriteAndReturnTheGroup() throws Exception {
        GroupActivity group = start(GroupActivity.class, group());
        String screen = Host.screen(group);
        assertTrue(screen, screen.contains("上期回顾（上）") && screen.contains("上期回顾（下）"));
        // The first card in the left column holds i115 or i116; a tap on its image frame marks it
        // as a favourite on the server.
        View card = ((ViewGroup) group.findViewById(R.id.linearlayout_list_group_goods_left)).getChildAt(0);
        card.findViewById(R.id.relativelayout_column_live_image).performClick();
        // The favourite icon carries the card's item as its tag, which shows which gift id the
        // server should have stored.
        String gid = ((TVColumnInfoTag) card.findViewById(R.id.imageview_column_live_image_favorite).getTag()).goodGiftId;
        assertTrue(Host.idleUntil(() -> {
            synchronized (server.state) {
                return server.state.user(URLHelper.USER_ID).favs.size() == 1;
            }
        }, 10000));
        synchronized (server.state) {
            assertEquals(gid, server.state.user(URLHelper.USER_ID).favs.get(0).getString("goods_gift_id"));
        }
        // A tap on the image itself opens the player.
        card.findViewById(R.id.imageview_column_live_image).performClick();
        assertEquals(VideoViewActivity.class.getName(), shadowOf(group).getNextStartedActivity().getComponent().getClassName());
        group.finish();
        // Closing the group page returns result code 3013, so the caller can pick up the changed
        // group.
        assertEquals(3013, shadowOf(group).getResultCode());

        // Without a group extra no cards are built, and closing returns RESULT_CANCELED.
        GroupActivity none = start(GroupActivity.class, new Intent());
        none.finish();
        assertNull(none.findViewById(R.id.textview_column_live_image_name));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
    }
}
