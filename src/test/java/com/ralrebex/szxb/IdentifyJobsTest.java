/*
 * Drives the app's audio identification under Robolectric against the stub server. Each test sets
 * what the shadow microphone hears with hear, opens a screen (home tab, listening page, chat room
 * or history) and starts a listen by shaking or clicking. It then pumps the main looper with
 * Host.idleUntil while background threads record and query. Assertions read the intents the
 * screens start, their dialogs and views, and the server's recorded state, always under the
 * state's lock. Each test pairs a tone with the channel it expects, for example 700 Hz with
 * channel 101 and 1300 Hz with channel 103.
 */
package com.ralrebex.szxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.szxb.activity.AdWebActivity;
import com.ralrebex.szxb.activity.ChatsActivity;
import com.ralrebex.szxb.activity.EPGIdentifyActivity;
import com.ralrebex.szxb.activity.EPGResultsActivity;
import com.ralrebex.szxb.activity.IdentifyHistoriesActivity;
import com.ralrebex.szxb.activity.MainActivity;
import com.ralrebex.szxb.activity.TabActivity;
import com.ralrebex.szxb.model.AdvMessage;
import com.ralrebex.szxb.model.ChatRoom;
import com.ralrebex.szxb.record.AudioRecordManager;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import stubserver.StubServer;

/** J8 identify from Home, J9 pick a channel, J10 the listening page, J46 identify in a chat room, J51 the history. */
@RunWith(RobolectricTestRunner.class)
public class IdentifyJobsTest {

    /**
     * A fresh server for each test, started in setUp and stopped in tearDown; the helpers below
     * read its state.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Host.server sets the szxb.server property, so this must run before any activity is
        // built.
        server = Host.server();
        // Every media source the app prepares reports a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Registers an accelerometer, so getDefaultSensor in shake() finds one and the app's shake
        // listeners can attach to it.
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    @After
    public void tearDown() {
        // Stopping the server ends its threads before the next test starts another on a new port.
        server.stop();
        // The recorder is one per process; a new test is a new process for the app.
        AudioRecordManager.getInstance().release();
    }

    /** The microphone hears these tones (Hz; none: silence), 16-bit mono at 8000 Hz, four times faster than real time. */
    private static void hear(double... tones) {
        // The sample counter is kept in an array so the anonymous source can advance it, which
        // makes the sine phase carry on across reads instead of restarting at zero.
        long[] at = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                // Two bytes make one sample; if size is odd, the last byte is not written.
                for (int i = 0; i + 1 < size; i += 2, at[0]++) {
                    double v = 0;
                    // Each tone adds an amplitude of 6000, so two tones stay within ±12000, inside
                    // the 16-bit range; with no tones v stays 0, which is silence.
                    for (double f : tones) v += 6000 * Math.sin(2 * Math.PI * f * at[0] / 8000);
                    // Little-endian: the low byte comes first. For example, v = 6000 (0x1770) is
                    // written as 0x70, then 0x17.
                    b[off + i] = (byte) (int) v;
                    b[off + i + 1] = (byte) ((int) v >> 8);
                }
                try {
                    // size bytes hold size/2 samples, which take size/16 ms at 8000 Hz; sleeping
                    // size/64 ms is a quarter of that. For example, 1024 bytes is 64 ms of sound,
                    // delivered in 16 ms.
                    Thread.sleep(size / 64);
                } catch (InterruptedException e) {
                    // An interrupted read reports zero bytes.
                    return 0;
                }
                return size;
            }
        });
    }

    private static void shake() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Sends a single reading, 20 on x with gravity on z, to every registered listener.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {20, 0, 9.8f}).build());
    }

    /** The programme on air now on the channel (the first column an identification gives). */
    private String live(String tv) {
        // b and e are millisecond timestamps. The match is the half-open range [b, e), so a
        // programme ending exactly now is not live. The result depends on the clock, so each test
        // computes its expected column at run time; it is null when nothing airs.
        long now = System.currentTimeMillis();
        for (JSONObject p : server.state.progs.values())
            if (p.optString("tv_id").equals(tv) && p.optLong("b") <= now && now < p.optLong("e")) return p.optString("id");
        return null;
    }

    private String adColumn(Intent main) {
        // Reads the column of the AdvMessage extra that the identified channel's intent carries.
        return ((AdvMessage) main.getSerializableExtra("intent_name_adv")).columnId;
    }

    private long logs(String result) {
        // The server threads append to these lists while the test reads them, so the count is
        // taken under the same lock.
        synchronized (server.state) {
            return server.state.identifyLogs.stream().filter(l -> result.equals(l.optString("result"))).count();
        }
    }

    private long newQueries() {
        synchronized (server.state) {
            // Counts only audioIdentify calls whose new_query is "1".
            return server.state.calls.stream().filter(c -> c.get("_path").endsWith("/audioIdentify") && "1".equals(c.get("new_query"))).count();
        }
    }

    @Test
    public void j8ShakeOnHomeShowsTheChannelAndOpensIt() {
        hear(1300);
        Activity home = Host.currentTab(Robolectric.buildActivity(TabActivity.class).setup().get());
        shake();
        // newQueries below asserts exactly one query, which proves that the second shake started
        // nothing.
        shake(); // ignored while the first runs
        TextView marquee = home.findViewById(R.id.home_recognizer_marquee_text);
        assertTrue(Host.idleUntil(() -> {
            // idleFor moves the looper clock ahead 100 ms on each pass, so delayed posts such as
            // the marquee text update run; idle() alone runs only tasks that are already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "新闻频道".equals(marquee.getText().toString());
        }, 20000));
        assertEquals(1, newQueries());
        marquee.performClick();
        assertEquals(live("103"), adColumn(shadowOf(home).getNextStartedActivity()));
        // The identification log with result "1" is written after the click, so the test waits for
        // it.
        assertTrue(Host.idleUntil(() -> logs("1") == 1, 5000));
    }

    @Test
    public void j8IconOnHomeOpensTheLiveInteraction() {
        hear(1000);
        Activity home = Host.currentTab(Robolectric.buildActivity(TabActivity.class).setup().get());
        home.findViewById(R.id.home_recognizer_icon).performClick();
        Intent main = Host.nextStarted(home, 20000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(live("102"), main.getStringExtra("columnId"));
        // The home icon opens the live interaction with auto-activation, here interaction 9002.
        assertEquals("9002", main.getStringExtra("active_id"));
        assertTrue(main.getBooleanExtra("is_auto_active", false));
    }

    @Test
    public void j8SilenceOnHomeShowsTheFailure() {
        // With no tones the recorder returns silence, which ends in the failure text on the
        // marquee.
        hear();
        Activity home = Host.currentTab(Robolectric.buildActivity(TabActivity.class).setup().get());
        home.findViewById(R.id.home_recognizer_icon).performClick();
        TextView marquee = home.findViewById(R.id.home_recognizer_marquee_text);
        assertTrue(Host.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return home.getString(R.string.identify_failure_content).equals(marquee.getText().toString());
        }, 20000));
    }

    @Test
    public void j9SeveralChannelsArePickedFromAList() {
        // Two tones together identify two channels, so the listening page starts the results list,
        // not a channel.
        hear(700, 1300);
        Activity listening = Robolectric.buildActivity(EPGIdentifyActivity.class).setup().get();
        Intent results = Host.nextStarted(listening, 20000);
        assertEquals(EPGResultsActivity.class.getName(), results.getComponent().getClassName());
        results.removeExtra("intent_name_system_time");
        Activity list = Robolectric.buildActivity(EPGResultsActivity.class, results).setup().get();
        ListView lv = list.findViewById(R.id.lv_epg_results);
        assertEquals(2, lv.getAdapter().getCount());
        String screen = Host.screen(list);
        assertTrue(screen, screen.contains(server.state.progs.get(live("103")).optString("name")));
        // Row 1 is channel 103's programme, so the list puts 103 second.
        shadowOf(lv).performItemClick(1);
        Intent main = shadowOf(list).getNextStartedActivity();
        assertEquals(live("103"), adColumn(main));
    }

    @Test
    public void j10ListeningPageOpensTheChannelEachTime() {
        hear(700);
        ActivityController<EPGIdentifyActivity> page = Robolectric.buildActivity(EPGIdentifyActivity.class).setup();
        Intent main = Host.nextStarted(page.get(), 20000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(live("101"), adColumn(main));
        // The listening page finishes once it starts the channel, so the second listen below uses
        // a new page.
        assertTrue(page.get().isFinishing());
        page.destroy();
        hear(1300);
        assertEquals(live("103"), adColumn(Host.nextStarted(Robolectric.buildActivity(EPGIdentifyActivity.class).setup().get(), 20000)));
        // One log with result "1" for each of the two identifications.
        assertTrue(Host.idleUntil(() -> logs("1") == 2, 5000));
    }

    @Test
    public void j10BackOnTheFailureViewListensAgain() {
        hear();
        Activity listening = Robolectric.buildActivity(EPGIdentifyActivity.class).setup().get();
        View failure = listening.findViewById(R.id.layout_identify_failure);
        assertTrue(Host.idleUntil(() -> failure.getVisibility() == View.VISIBLE, 20000));
        assertEquals(listening.getString(R.string.identify_failure_content),
                ((TextView) listening.findViewById(R.id.tv_failure_reason)).getText().toString());
        // The tone is switched before pressing back, so that the new listen hears channel 104.
        hear(1600);
        listening.onBackPressed();
        // Back on the failure view returns to the listening layout and listens again instead of
        // closing the page.
        assertEquals(View.VISIBLE, listening.findViewById(R.id.layout_identifying).getVisibility());
        Intent main = Host.nextStarted(listening, 20000);
        assertEquals(live("104"), adColumn(main));
    }

    private Activity chatRoom() {
        ChatRoom room = new ChatRoom();
        room.chatID = "8001";
        room.name = "自由聊天室";
        room.type = "0";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatsActivity.class)
                .putExtra("intent_name_chatroom", room).putExtra("intent_name_column_id", "2002").putExtra("active_id", "");
        return Robolectric.buildActivity(ChatsActivity.class, i).setup().get();
    }

    private Dialog resultDialog() {
        Dialog[] d = new Dialog[1];
        // Waits for the result dialog, which has tv_message; the dialog that appears right after
        // the shake is filtered out by that check. Returns null if none appears in 20 s.
        Host.idleUntil(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
                && d[0].findViewById(R.id.tv_message) != null, 20000);
        return d[0];
    }

    @Test
    public void j46ShakeInAChatRoomLeavesForTheIdentifiedProgramme() {
        hear(1000);
        Activity chats = chatRoom();
        shake();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Dialog result = resultDialog();
        assertEquals(chats.getString(R.string.you_need_to_exit_the_current_chat_room_to_enter_a_new_program),
                ((TextView) result.findViewById(R.id.tv_message)).getText().toString());
        // Confirming opens the identified channel, and the app then sends the chat leave command
        // that the loop below waits for.
        result.findViewById(R.id.button_ok).performClick();
        Intent main = shadowOf(chats).getNextStartedActivity();
        assertEquals(live("102"), adColumn(main));
        assertTrue(Host.idleUntil(() -> {
            synchronized (server.state) {
                return server.state.calls.stream().anyMatch(c -> "chat".equals(c.get("Action")) && "leave".equals(c.get("cmd")));
            }
        }, 5000));
    }

    @Test
    public void j46SameProgrammeOffersOnlyOk() {
        hear(700);
        Activity chats = chatRoom();
        shake();
        Dialog result = resultDialog();
        assertEquals(chats.getString(R.string.you_are_watching_the_current_program),
                ((TextView) result.findViewById(R.id.tv_message)).getText().toString());
        // When the identified programme is the current one, only OK is offered, and it closes the
        // dialog.
        assertEquals(View.GONE, result.findViewById(R.id.button_cancel).getVisibility());
        result.findViewById(R.id.button_ok).performClick();
        assertFalse(result.isShowing());
    }

    @Test
    public void j51HistoryShowsTheIdentifiedAdvert() {
        // This tone identifies an advert, so the listening page starts the advert web page and the
        // identification is saved to the history.
        hear(2500);
        Activity listening = Robolectric.buildActivity(EPGIdentifyActivity.class).setup().get();
        assertEquals(AdWebActivity.class.getName(), Host.nextStarted(listening, 20000).getComponent().getClassName());
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        // Tab 2 holds the page with the identify_history entry.
        tab.getTabHost().setCurrentTab(2);
        Activity me = Host.currentTab(tab);
        me.findViewById(R.id.identify_history).performClick();
        Intent hi = shadowOf(me).getNextStartedActivity();
        Activity history = Robolectric.buildActivity(IdentifyHistoriesActivity.class, hi).setup().get();
        // The history loads from the server in the background, so the test waits for the advert's
        // name to appear on screen.
        assertTrue(Host.idleUntil(() -> Host.screen(history).contains("新款球鞋限时特惠"), 20000));
        history.findViewById(R.id.imageview_column_live_image).performClick();
        assertEquals(AdWebActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j51EmptyHistorySaysSo() {
        // A new test has no identifications yet, so the history shows its no-data view.
        Activity history = Robolectric.buildActivity(IdentifyHistoriesActivity.class).setup().get();
        View noData = history.findViewById(R.id.relatviewlayout_my_fav_no_data);
        assertTrue(Host.idleUntil(() -> noData.getVisibility() == View.VISIBLE, 20000));
        assertTrue(Host.screen(history).contains(history.getString(R.string.info_no_data_identify_info)));
    }
}
