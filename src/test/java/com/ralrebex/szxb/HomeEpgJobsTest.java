/*
 * Robolectric tests for the Home tab's event list and the TV schedule screens, run against a
 * StubServer. home() builds TabActivity and takes its current tab, and loadedHome waits until the
 * event list shows. Expected text is built by row() from server.state's programmes and channels,
 * so the assertions follow whatever the server holds. popup() and pick() drive the category and
 * type popups. Tests stop the server, change pageFormat or replace the programmes to reach the
 * failure, grid and empty-day cases.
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
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrebex.szxb.activity.EPGActivity;
import com.ralrebex.szxb.activity.EPGSingleActivity;
import com.ralrebex.szxb.activity.MainActivity;
import com.ralrebex.szxb.activity.TabActivity;
import com.ralrebex.szxb.adapter.SportEventsAdapter;
import com.ralrebex.szxb.model.HomeDataModel;
import com.ralrebex.szxb.util.Dates;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** J4 Home events, J5 category filter, J6 event to programme page, J7 TV schedule (and its single-channel variant). */
@RunWith(RobolectricTestRunner.class)
public class HomeEpgJobsTest {

    /**
     * Set in setUp and stopped in tearDown. j4LoadFailureShowsRetryThatReloads replaces it partway
     * through.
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

    /** The Home tab as a new user sees it first. */
    private Activity home() {
        // Host.currentTab returns the activity of the tab TabActivity shows first.
        return Host.currentTab(Robolectric.buildActivity(TabActivity.class).setup().get());
    }

    private static boolean shown(Activity a, int id) {
        // findViewById returns null for an id that is not in the layout, and calling getVisibility
        // on that null throws.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private Activity loadedHome() {
        Activity home = home();
        assertTrue(Host.idleUntil(() -> shown(home, R.id.expandableListview_sport_events), 20000));
        return home;
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Picks the row showing text from a popup's list. */
    private static void pick(PopupWindow popup, String text) {
        // One popup uses a bare ListView as its content, and the other has listview_epg_category
        // inside a layout. Both shapes are handled here.
        ListView list = popup.getContentView() instanceof ListView ? (ListView) popup.getContentView()
                : (ListView) popup.getContentView().findViewById(R.id.listview_epg_category);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter rather than taken from on-screen children, so
            // rows outside the visible area are found too.
            View row = list.getAdapter().getView(i, null, list);
            // Wrapping the text in quotes matches a view whose whole text is that string, not any
            // text that merely contains it.
            if (Host.dump(row).contains("\"" + text + "\"")) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    private String row(String progId) throws Exception {
        JSONObject p = server.state.progs.get(progId);
        // The row text is the channel name, a tab, the start time from "b" as HH:mm, a tab, then
        // the programme name. For example, a programme on channel X starting at 19:30 gives
        // "X\t19:30\tname".
        return server.state.channels.get(p.getString("tv_id")).getString("name") + "\t"
                + new SimpleDateFormat("HH:mm").format(new Date(p.getLong("b"))) + "\t" + p.getString("name");
    }

    @Test
    public void j4HomeListsTodaysEventsByDay() throws Exception {
        Activity home = loadedHome();
        String screen = Host.screen(home);
        // The today_events header must appear as the whole text of some view.
        assertTrue(screen, screen.contains("\"" + home.getString(R.string.today_events) + "\""));
        assertTrue(screen, screen.contains(row("2002")));
        assertTrue(screen, screen.contains(row("4002")));
    }

    @Test
    public void j4LoadFailureShowsRetryThatReloads() throws Exception {
        // The server is stopped before Home is built, so the first load fails and the retry layout
        // appears.
        server.stop();
        Activity home = home();
        assertTrue(Host.idleUntil(() -> shown(home, R.id.layout_load_failed), 20000));
        assertFalse(shown(home, R.id.expandableListview_sport_events));
        // A new server is started before the retry tap, so the reload can succeed.
        server = Host.server();
        home.findViewById(R.id.layout_load_failed).performClick();
        assertTrue(Host.idleUntil(() -> shown(home, R.id.expandableListview_sport_events), 20000));
        assertTrue(Host.screen(home).contains(row("2002")));
    }

    @Test
    public void j4SecondFormatShowsEventsInColumns() throws Exception {
        // Format "2" shows each day's events in a grid. A cell reads name, tab, start time, with
        // no channel.
        server.state.pageFormat = "2";
        Activity home = loadedHome();
        JSONObject p = server.state.progs.get("2002");
        String cell = p.getString("name") + "\t" + new SimpleDateFormat("HH:mm").format(new Date(p.getLong("b")));
        assertTrue(Host.screen(home).contains("\"" + cell + "\""));
        // One grid a day, showing each of its events once.
        ExpandableListView list = home.findViewById(R.id.expandableListview_sport_events);
        HomeDataModel.SportEventsDataModel day = ((SportEventsAdapter) list.getExpandableListAdapter()).getGroup(0);
        // The child view at the flat position of group 0, child 0 is the day's grid.
        GridView grid = (GridView) list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(day.epgList.size(), grid.getChildCount());
        // A cell opens its event's programme page.
        int last = day.epgList.size() - 1;
        View tapped = grid.getChildAt(last);
        assertTrue(tapped.isShown());
        // Tapping the last cell checks that positions run through to the end of the day's list.
        grid.performItemClick(tapped, last, last);
        Intent open = Host.nextStarted(home, 5000);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(day.epgList.get(last).columnId, open.getStringExtra("columnId"));
    }

    @Test
    public void j5CategoryFilterShowsOnlyThatCategory() throws Exception {
        Activity home = loadedHome();
        TextView button = home.findViewById(R.id.tv_classification);
        assertTrue(button.isShown() && button.isClickable());
        button.performClick();
        assertTrue(popup().isShowing());
        pick(popup(), "新闻");
        assertEquals("新闻", button.getText().toString());
        String news = row("4002");
        // After picking 新闻, only the news programme 4002 should be listed, and 2002 disappears.
        assertTrue(Host.idleUntil(() -> Host.screen(home).contains(news), 5000));
        assertFalse(Host.screen(home).contains(row("2002")));
    }

    @Test
    public void j5TapBeforeTheFirstLoadDoesNothing() {
        Activity home;
        // The tap happens while the lock on server.state is held, so the first load cannot be
        // answered by code that synchronizes on the state. No popup may appear yet.
        synchronized (server.state) {
            home = home();
            home.findViewById(R.id.tv_classification).performClick();
            assertNull(popup());
        }
        // Once the lock is released, the first load must still complete.
        assertTrue(Host.idleUntil(() -> shown(home, R.id.expandableListview_sport_events), 20000));
    }

    @Test
    public void j6EventOpensItsProgrammePage() throws Exception {
        Activity home = loadedHome();
        ExpandableListView list = home.findViewById(R.id.expandableListview_sport_events);
        HomeDataModel.SportEventDataModel event = ((SportEventsAdapter) list.getExpandableListAdapter()).getChild(0, 0);
        int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        // performItemClick needs the visible child, so the flat position is made relative to the
        // first visible position.
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, 0);
        Intent open = Host.nextStarted(home, 5000);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(event.columnId, open.getStringExtra("columnId"));
        // The tvId passed on must be the tv_id the server stores for that programme.
        assertEquals(server.state.progs.get(event.columnId).getString("tv_id"), open.getStringExtra("tvId"));
        Activity page = Host.open(MainActivity.class, open);
        TextView name = page.findViewById(R.id.textview_main_column_name);
        assertTrue(Host.idleUntil(() -> event.columnName.equals(name.getText().toString()), 20000));
    }

    @Test
    public void j7ScheduleFiltersByTypeAndOpensAProgramme() throws Exception {
        Activity home = loadedHome();
        home.findViewById(R.id.iv_epg).performClick();
        Intent intent = Host.nextStarted(home, 5000);
        EPGActivity epg = Robolectric.buildActivity(EPGActivity.class, intent).setup().get();
        // Before any filtering, the news programme 午间新闻 is listed.
        assertTrue(Host.idleUntil(() -> Host.screen(epg).contains("\"午间新闻\""), 20000));
        TextView title = epg.findViewById(R.id.textview_epg_title);
        title.performClick();
        pick(popup(), "体育");
        assertEquals("体育", title.getText().toString());
        assertTrue(Host.idleUntil(() -> Host.screen(epg).contains("\"足球联赛直播\"")
                && !Host.screen(epg).contains("\"午间新闻\""), 20000));
        ListView page = epg.findViewById(R.id.listview_epg_item);
        // The first row left after choosing 体育 is programme 2002 on channel 101.
        page.performItemClick(page.getChildAt(0), 0, 0);
        Intent open = Host.nextStarted(epg, 5000);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2002", open.getStringExtra("columnId"));
        assertEquals("101", open.getStringExtra("tvId"));
    }

    @Test
    public void j7EmptyDayShowsNoData() throws Exception {
        String now = Dates.getStringCurrentDate();
        // The current date is parsed to its midnight, and 86400000 ms (24 hours) is added to get
        // tomorrow's start.
        long tomorrow = new SimpleDateFormat("yyyy-MM-dd").parse(now).getTime() + 86400000L;
        synchronized (server.state) {
            // Replacing every programme with one from tomorrow leaves today's schedule empty, so
            // the no-data view must show.
            server.state.progs.clear();
            // Tomorrow's programme is not on today's schedule.
            server.state.progs.put("9999", new JSONObject().put("id", "9999").put("name", "明日节目").put("type", "1")
                    .put("tv_id", "101").put("b", tomorrow).put("e", tomorrow + 3600000L));
        }
        // The date passed in as the system time picks which day the schedule loads.
        Intent intent = new Intent().putExtra("intent_name_system_time", now);
        Activity epg = Robolectric.buildActivity(EPGActivity.class, intent).setup().get();
        assertTrue(Host.idleUntil(() -> shown(epg, R.id.view_epg_info_no_data), 20000));
        assertEquals(epg.getString(R.string.info_no_data_epg),
                ((TextView) epg.findViewById(R.id.view_epg_info_no_data)).getText().toString());
    }

    @Test
    public void j7SingleChannelScheduleOpensAProgramme() {
        Intent intent = new Intent().putExtra("intent_name_system_time", Dates.getStringCurrentDate());
        Activity single = Robolectric.buildActivity(EPGSingleActivity.class, intent).setup().get();
        assertTrue(Host.idleUntil(() -> Host.screen(single).contains("\"足球联赛直播\""), 20000));
        ListView channels = single.findViewById(R.id.listview_epg_single);
        // The first page in the first channel row's pager holds that channel's first programme,
        // which is 2002 here.
        View first = ((ViewGroup) channels.getChildAt(0).findViewById(R.id.pageView_epg_single_item)).getChildAt(0);
        // Its quiz is running: only the interaction layout shows.
        assertEquals(View.VISIBLE, first.findViewById(R.id.relativelayout_pageview_item_interaction_yes).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.relativelayout_pageview_item_interaction_no).getVisibility());
        first.performClick();
        Intent open = Host.nextStarted(single, 5000);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2002", open.getStringExtra("columnId"));
        assertEquals("101", open.getStringExtra("tvId"));
    }
}
