/*
 * Robolectric tests for the chat-room flow against a StubServer, built from helpers that chain
 * into each other. main() opens the programme page, and loggedIn() taps the chat-room button and
 * finishes a Sina login. rooms() taps the button again and builds the room list, and open, enter
 * and pk build the ChatsActivity the list starts. The tests then change server.state (rooms,
 * members, votes, scores, room status) to bring about refusals, failed sends and a closed room.
 * Each result is checked both on screen and in the server's state. The room field keeps the
 * controller of the last opened room, so a test can drive its lifecycle to the end.
 */
package com.ralrebex.szxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.szxb.activity.ChatRoomsListActivity;
import com.ralrebex.szxb.activity.ChatsActivity;
import com.ralrebex.szxb.activity.LoginActivity;
import com.ralrebex.szxb.activity.MainActivity;
import com.ralrebex.szxb.adapter.ChatsAdapter;
import com.ralrebex.szxb.model.Vote;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;
import stubserver.StubServer;

/** J21 enter the chat rooms, J41 join, J42 vote first, J43 chat, J44 props, J45 leave. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Set in setUp and stopped in tearDown after Host.closeAll.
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

    /**
     * Cast to reach the account field, which holds the user id and the Weibo binding.
     */
    private static RalreBexApplication app() {
        return (RalreBexApplication) RuntimeEnvironment.getApplication();
    }

    private MainActivity main() {
        // The extras name the channel (tvId 101) and the programme (columnId 2002) the page loads.
        // j21 later expects 2002 to be passed on to the room list.
        Intent intent = new Intent().putExtra("tvId", "101").putExtra("columnId", "2002");
        return Host.open(MainActivity.class, intent);
    }

    /** The programme page's chat-room button, once the page is loaded. */
    private View chatButton(MainActivity main) {
        // A one-element array lets the lambda keep the view it found, because a lambda can only
        // capture effectively final locals. The button is returned only once it is visible.
        View[] b = new View[1];
        Host.idleUntil(() -> (b[0] = main.findViewById(R.id.imageview_column_chatrooms)) != null
                && b[0].getVisibility() == View.VISIBLE, 20000);
        return b[0];
    }

    /** The chat-room button of an unbound client opens LoginActivity; a Sina login there binds the account. */
    private MainActivity loggedIn() {
        MainActivity main = main();
        chatButton(main).performClick();
        Intent login = Host.nextStarted(main, 5000);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // LoginActivity is built from the intent the page started, and its Sina button is tapped.
        // The wait that follows ends once the account reports a Weibo binding.
        Robolectric.buildActivity(LoginActivity.class, login).setup().get().findViewById(R.id.textview_login_sina).performClick();
        assertTrue(Host.idleUntil(() -> app().account.isWeiboBind(), 20000));
        return main;
    }

    /** The room list as the programme page opens it, once its rows are in. */
    private ChatRoomsListActivity rooms() {
        MainActivity main = loggedIn();
        // The second tap, now with a bound account, must start ChatRoomsListActivity instead of
        // the login.
        chatButton(main).performClick();
        ChatRoomsListActivity list = Robolectric.buildActivity(ChatRoomsListActivity.class, Host.nextStarted(main, 5000)).setup().get();
        // The wait for rows comes first, because clickFirstItemContainingText needs the rows to be
        // present.
        Host.idleUntil(() -> rows(list).getAdapter().getCount() > 0, 20000);
        list.onUserInteraction(); // a user's tap: the idle watcher keeps the polls at 5 s
        return list;
    }

    private static ListView rows(Activity list) {
        return list.findViewById(R.id.lv_chatroomslist_list);
    }

    /**
     * Replaced by every call to open. j45 uses it to pause, stop and destroy the room it left.
     */
    private ActivityController<ChatsActivity> room;

    /** The room the list starts next, once its messages are in. */
    private ChatsActivity open(ChatRoomsListActivity list) {
        // The intent comes from whatever the list started last, either after a row tap or after a
        // vote.
        room = Robolectric.buildActivity(ChatsActivity.class, Host.nextStarted(list, 20000)).setup();
        // "说：" appears in each rendered message, so this waits until at least one message is on
        // screen.
        Host.idleUntil(() -> Host.screen(room.get()).contains("说："), 20000);
        return room.get();
    }

    private ChatsActivity enter(ChatRoomsListActivity list, String name) {
        shadowOf(rows(list)).clickFirstItemContainingText(name);
        return open(list);
    }

    /** The PK room, entered on the blue side (J42). */
    private ChatsActivity pk(ChatRoomsListActivity list) {
        shadowOf(rows(list)).clickFirstItemContainingText("红蓝PK房");
        // btn2 is the blue side. Choosing it votes and then starts the room, which open picks up.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2_dialog_vote).performClick();
        return open(list);
    }

    @Test
    public void j21ChatRoomButtonAsksForALoginThenOpensTheRooms() {
        MainActivity main = loggedIn();
        // The notice count comes from the server's data for programme 2002.
        assertEquals("19", ((TextView) main.findViewById(R.id.textview_column_notice_count)).getText().toString());
        chatButton(main).performClick();
        Intent rooms = Host.nextStarted(main, 5000);
        assertEquals(ChatRoomsListActivity.class.getName(), rooms.getComponent().getClassName());
        assertEquals("2002", rooms.getStringExtra("intent_name_column_id"));
        // The list receives the programme's vote, whose id is 7001.
        assertEquals("7001", ((Vote) rooms.getSerializableExtra("intent_name_user_vote")).voteId);
    }

    @Test
    public void j41JoinAFreeRoomAndAFullOneIsRefused() {
        ChatRoomsListActivity list = rooms();
        String me = app().account.userId;
        shadowOf(rows(list)).clickFirstItemContainingText("VIP包厢");
        // The full room gives only a toast and starts no activity, so the next enter call opens
        // the free room.
        assertTrue(Host.idleUntil(() -> "聊天室人数已满".equals(Host.toast()), 20000));
        ChatsActivity chats = enter(list, "自由聊天室");
        // Joining adds the user id to the server's member set for room 8001.
        assertTrue(server.state.rooms.get("8001").members.contains(me));
        assertEquals("自由聊天室", ((TextView) chats.findViewById(R.id.room_name)).getText().toString());
    }

    @Test
    public void j42VoteBeforeThePkRoomAndARefusedVoteIsToldOf() {
        ChatRoomsListActivity list = rooms();
        // computeIfAbsent hands back the server's own list for vote 7001. Later checks therefore
        // see what the server wrote into it.
        List<String> mine = server.state.users.get(app().account.userId).votes.computeIfAbsent("7001", k -> new ArrayList<>());
        mine.add("70012"); // voted elsewhere meanwhile: the server refuses a second vote
        shadowOf(rows(list)).clickFirstItemContainingText("红蓝PK房");
        Dialog vote = ShadowDialog.getLatestDialog();
        assertEquals("红队", ((TextView) vote.findViewById(R.id.btn1_dialog_vote)).getText().toString());
        vote.findViewById(R.id.btn1_dialog_vote).performClick();
        assertTrue(Host.idleUntil(() -> "投票失败".equals(Host.toast()), 20000));
        // Clearing the earlier vote lets the second attempt succeed.
        mine.clear();
        shadowOf(rows(list)).clickFirstItemContainingText("红蓝PK房");
        vote.findViewById(R.id.btn1_dialog_vote).performClick();
        Intent next = Host.nextStarted(list, 20000);
        assertEquals("投票成功", Host.toast());
        // btn1, labelled 红队, stands for option 70011. That option reaches the room through
        // intent_name_user_vote_str and is recorded in the user's list.
        assertEquals("70011", next.getStringExtra("intent_name_user_vote_str"));
        assertEquals("[70011]", mine.toString());
        assertEquals(13, (int) server.state.voteCounts.get("70011"));
    }

    @Test
    public void j43ReadSendResendAndLoadOlder() throws Exception {
        List<JSONObject> msgs = server.state.rooms.get("8001").msgs;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        // Inserting at index i puts 40 older messages ahead of the existing ones, in order.
        // Message i is dated base - 3600000 + i*1000, so 旧消息0 is the oldest, an hour before base.
        for (int i = 0; i < 40; i++)
            msgs.add(i, new JSONObject().put("type", "1").put("user_id", "100002").put("nickname", "看台老李")
                    .put("content", "旧消息" + i).put("createtime", f.format(new Date(server.state.base - 3600000 + i * 1000))));
        ChatsActivity chats = enter(rooms(), "自由聊天室");
        assertTrue(Host.idleUntil(() -> Host.screen(chats).contains("红队铁粉说：刚才那个进球太漂亮了！"), 5000));
        EditText input = chats.findViewById(R.id.input_text);
        View send = chats.findViewById(R.id.send);
        // Input made only of spaces is refused with a toast and never sent.
        input.setText("   ");
        send.performClick();
        assertEquals("消息不能为空", Host.toast());
        input.setText("好球！");
        send.performClick();
        // The wait ends once the message shows as the user's own and the "#sending" marker is
        // gone. The server's last message must then be the text that was sent.
        assertTrue(Host.idleUntil(() -> Host.screen(chats).contains("我说：好球！") && !Host.screen(chats).contains("#sending"), 20000));
        assertEquals("好球！", msgs.get(msgs.size() - 1).getString("content"));

        // Without room 8001 the send fails. The room is put back before resend, so the second try
        // can succeed.
        State.Room kept = server.state.rooms.remove("8001"); // the send fails
        input.setText("再来一个");
        send.performClick();
        assertTrue(Host.idleUntil(() -> Host.screen(chats).contains("#resend"), 20000));
        server.state.rooms.put("8001", kept);
        chats.findViewById(R.id.resend).performClick();
        assertTrue(Host.idleUntil(() -> Host.screen(chats).contains("我说：再来一个") && !Host.screen(chats).contains("#sending"), 20000));

        get(server.url() + "/?Action=chat&cmd=chat&id=8001&user_id=100003&content=" + URLEncoder.encode("蓝队加油", "UTF-8"));
        // The request just before posts as user 100003 straight to the server, so this line
        // appears only once the room polls and shows other users' messages.
        assertTrue(Host.idleUntil(() -> Host.screen(chats).contains("红队铁粉说：蓝队加油"), 20000));

        ListView lv = chats.findViewById(R.id.chat_container);
        // The list is wrapped in a HeaderViewListAdapter because of the "load older" header, so it
        // is unwrapped to reach ChatsAdapter.
        ChatsAdapter adapter = (ChatsAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        // The first load starts at 旧消息13, leaving 旧消息0 to 12 for the header to fetch.
        assertEquals("旧消息13", adapter.chatMsgsList.get(0).content);
        // Scrolling to the top makes child 0 the header view.
        lv.setSelection(0);
        Host.idleUntil(() -> lv.getFirstVisiblePosition() == 0, 5000);
        lv.getChildAt(0).performClick(); // the "load older" header
        // After loading, the oldest message, 旧消息0, heads the list.
        assertTrue(Host.idleUntil(() -> "旧消息0".equals(adapter.chatMsgsList.get(0).content), 20000));
    }

    @Test
    public void j44ThrowATomatoAndTooFewPointsAreRefused() {
        ChatRoomsListActivity list = rooms();
        String me = app().account.userId;
        ChatsActivity chats = pk(list);
        chats.findViewById(R.id.tools).performClick();
        TextView score = chats.findViewById(R.id.user_score);
        // Opening the tools panel loads the score, and the server starts this user at 50.
        assertTrue(Host.idleUntil(() -> score.getText().toString().contains(" 50 "), 20000));
        chats.findViewById(R.id.tomato).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("使用该道具将消耗10积分", ((TextView) d.findViewById(R.id.tools_content)).getText().toString());
        d.findViewById(R.id.tool_confirm).performClick();
        assertTrue(Host.idleUntil(() -> Host.screen(chats).contains("用户" + me + " 向 红队 扔了一个番茄"), 20000));
        // The confirmed tomato costs 10 points, so 50 - 10 = 40 on the server.
        assertEquals(40, server.state.users.get(me).score);

        // 5 points is below the cost of 10, so the egg dialog refuses and hides its confirm
        // button.
        server.state.users.get(me).score = 5;
        chats.findViewById(R.id.tools).performClick();
        assertTrue(Host.idleUntil(() -> score.getText().toString().contains(" 5 "), 20000));
        chats.findViewById(R.id.egg).performClick();
        d = ShadowDialog.getLatestDialog();
        assertEquals("积分不足", ((TextView) d.findViewById(R.id.tools_content)).getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.tool_confirm).getVisibility());

        // After one refusal, enough points again: the same dialog offers the confirm button again.
        d.findViewById(R.id.tool_cancel).performClick();
        server.state.users.get(me).score = 50;
        chats.findViewById(R.id.tools).performClick(); // closes the panel
        chats.findViewById(R.id.tools).performClick();
        assertTrue(Host.idleUntil(() -> score.getText().toString().contains(" 50 "), 20000));
        chats.findViewById(R.id.tomato).performClick();
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.tool_confirm);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        // The second tomato again takes the score from 50 to 40.
        assertTrue(Host.idleUntil(() -> server.state.users.get(me).score == 40, 20000));
    }

    @Test
    public void j45LeaveKeepsTheDraftAndAClosedRoomSaysSo() {
        ChatRoomsListActivity list = rooms();
        String me = app().account.userId;
        ChatsActivity chats = pk(list);
        chats.findViewById(R.id.tools).performClick();
        chats.onBackPressed(); // first closes the tools panel
        assertEquals(View.GONE, chats.findViewById(R.id.tools_container).getVisibility());
        assertFalse(chats.isFinishing());
        chats.findViewById(R.id.tools).performClick(); // one tap opens it again
        assertEquals(View.VISIBLE, chats.findViewById(R.id.tools_container).getVisibility());
        ((EditText) chats.findViewById(R.id.input_text)).setText("待会再聊");
        chats.findViewById(R.id.leave).performClick();
        assertTrue(chats.isFinishing());
        // The controller finishes the destroy, and only then must the server show the user gone
        // from room 8002.
        room.pause().stop().destroy();
        assertTrue(Host.idleUntil(() -> !server.state.rooms.get("8002").members.contains(me), 20000));

        ChatsActivity again = enter(list, "红蓝PK房");
        // The text typed before leaving comes back when the same room is entered again.
        assertEquals("待会再聊", ((EditText) again.findViewById(R.id.input_text)).getText().toString());
        // Status "0" on the server marks room 8002 closed, and the open room must then show a
        // dialog whose exit button finishes it.
        server.state.rooms.get("8002").status = "0";
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000));
        ShadowDialog.getLatestDialog().findViewById(R.id.chatroom_exit).performClick();
        assertTrue(again.isFinishing());
    }

    /**
     * Reading the whole body makes sure the GET has completed before the test goes on.
     * try-with-resources closes the stream.
     */
    private static void get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            in.readAllBytes();
        }
    }
}
