/*
 * Builds and holds the views for a chat screen. Each message given to addMsg is turned into a
 * finished row at once by generateChatView. That view is stored in chatMsgsViews at the same index
 * as the message in chatMsgsList, and getView returns the stored view without using convertView. A
 * row's shape depends on the message type (helper notice, vote ranking or user chat), the room
 * type given to the constructor, and whether the sender is the current account. In vote rooms it
 * also depends on whether the message's option matches leftVoteId. addMsg, removeMsg and
 * removeLocalMsg keep the two public lists the same length and aligned, so code that changes one
 * list directly must change the other the same way.
 */
package com.ralrebex.szxb.adapter;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.activity.ChatsActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Account;
import com.ralrebex.szxb.model.ChatMsg;
import com.ralrebex.szxb.model.ChatRankInfo;
import com.ralrebex.szxb.util.DensityUtil;
import com.ralrebex.szxb.util.ImageUtil;
import com.ralrebex.szxb.widget.DashedLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面Adapter
 */
public class ChatsAdapter extends BaseAdapter {
    private static final String TAG = ChatsAdapter.class.getName();
    private LayoutInflater inflater;
    private ChatsActivity activity;
    /**
     * 消息存储集合
     */
    public List<ChatMsg> chatMsgsList = new ArrayList<ChatMsg>();
    /**
     * 消息view集合
     */
    public List<View> chatMsgsViews = new ArrayList<View>();
    /**
     * The pixel width, read once in init, caps chat bubble width in generateChatView. The dp value
     * is only logged.
     */
    private int screenWidthDP, screenWidthPX;
    private Account account;
    private String chatroomType;
    /**
     * Id of the vote option shown on the left. In vote rooms it must not be null, because equals
     * is called on it for every chat message.
     */
    private String leftVoteId;
    private int toolsMsgColor; //小助手消息文字色 
    /**
     * One shared params object is given to every sending and resend indicator: content width,
     * filling the row's height.
     */
    private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);

    public ChatsAdapter(ChatsActivity activity, String chatroomType, String leftVoteId, Account account) {
        this.activity = activity;
        this.account = account;
        this.chatroomType = chatroomType;
        this.leftVoteId = leftVoteId;
        init();
    }

    private void init() {
        inflater = LayoutInflater.from(activity);
        DisplayMetrics dm = new DisplayMetrics();
        // The display metrics are read once, so width limits are not recomputed for each message.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidthPX = dm.widthPixels;
        screenWidthDP = DensityUtil.px2dp(activity, screenWidthPX);
        Console.d(TAG, "width = " + screenWidthDP + ",px = " + screenWidthPX);

        //无需每次显示消息都去获取资源颜色值，节省资源
        toolsMsgColor = activity.getResources().getColor(R.color.tools_msg_color);
    }

    /**
     * Appends a view for msg. addMsg calls this before adding msg itself, so the view list and the
     * message list grow together.
     */
    public void addMsgView(ChatMsg msg, boolean isNew) { // 聊天消息显示
        LinearLayout container = generateChatView(msg, isNew);
        chatMsgsViews.add(container);
    }

    /**
     * Message types "0", "2" and "3" use the helper layout; "1" is a user chat message. Any other
     * type gets an empty LinearLayout, so getView shows a blank row for it.
     */
    private LinearLayout generateChatView(ChatMsg msg, boolean isNew) {
        LinearLayout container = null;
        // Dp reserved beside the text bubble. A newly sent message adds 44 more for its
        // indicators, and the total is taken off the screen width at the end of the chat branch.
        int offset = 100;
        if ("2".equals(msg.type) || "0".equals(msg.type) || "3".equals(msg.type)) { // 小助手
            container = (LinearLayout) inflater.inflate(R.layout.chat_msg_container_tools, null);
            TextView content = (TextView) container.findViewById(R.id.chat_content);
            content.setText(msg.content);
            // The ranking box is a dashed line, one row per ChatRankInfo, a second dashed line,
            // then the user's own rank aligned right. With an empty ranks list, only the two lines
            // and the own-rank text appear.
            if (msg.showType != null && "1".equals(msg.showType)) // 投票排行榜
            {
                LinearLayout noticeLinearView = (LinearLayout) container.findViewById(R.id.chat_linear);
                noticeLinearView.setBackgroundResource(R.drawable.chat_msg_vote_bg);
                noticeLinearView.setPadding(20, 10, 20, 10);
                LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                pa.setMargins(0, 10, 0, 10);
                noticeLinearView.setLayoutParams(pa);
                //--------------------------------------------- 虚线
                DashedLine line1 = new DashedLine(activity);
                line1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 15));
                noticeLinearView.addView(line1);
                List<ChatRankInfo> ranks = msg.ranks;
                for (int l = 0; l < ranks.size(); l++) {
                    ChatRankInfo rankInfo = ranks.get(l);
                    LinearLayout rl = new LinearLayout(activity);
                    rl.setOrientation(LinearLayout.HORIZONTAL);
                    TextView rankView = new TextView(activity);
                    // Rank 2 with score 15 shows "2. " next to the nickname, a colon and "15".
                    rankView.setText(rankInfo.rank + ". ");
                    rankView.setGravity(Gravity.LEFT);
                    rankView.setPadding(0, 0, 0, 0);
                    rankView.setTextColor(toolsMsgColor);
                    TextView rankView1 = new TextView(activity);
                    rankView1.setText(rankInfo.nickName + ":" + rankInfo.score);
                    rankView1.setGravity(Gravity.LEFT);
                    rankView1.setPadding(0, 0, 0, 0);
                    rankView1.setTextColor(toolsMsgColor);
                    rl.addView(rankView);
                    rl.addView(rankView1);
                    noticeLinearView.addView(rl, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                //----------------------------------------------虚线
                DashedLine line2 = new DashedLine(activity);
                line2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 15));
                noticeLinearView.addView(line2);
                TextView myselfView = new TextView(activity);
                myselfView.setText(activity.getString(R.string.self_rank) + msg.userRank);
                myselfView.setGravity(Gravity.RIGHT);
                myselfView.setTextColor(toolsMsgColor);
                noticeLinearView.addView(myselfView);
            } else {
                // A plain helper notice gets the same background as the ranking box, set on the
                // text itself.
                content.setBackgroundResource(R.drawable.chat_msg_vote_bg);
                content.setPadding(20, 10, 20, 10);
            }
        } else if ("1".equals(msg.type)) // 聊天消息
        {
            container = (LinearLayout) inflater.inflate(R.layout.chat_msg_container, null);
            TextView content = (TextView) container.findViewById(R.id.chat_content);
            // Other users' lines read nickname, the "say" string, then content. The sender's own
            // line is rewritten below with the "myself" string in place of the nickname.
            content.setText(msg.nickName + activity.getString(R.string.say) + msg.content);
            Console.d(TAG, "chatroomType = " + chatroomType + ",userId = " + account.userId + "," + msg.userId);
            if ("0".equals(chatroomType)) // 普通聊天室
            {
                LinearLayout portraitViewLayout = (LinearLayout) inflater.inflate(R.layout.chat_msg_portrait_s, null);
                ImageView portraitView = (ImageView) portraitViewLayout.findViewById(R.id.account_portrait);
                if (msg.avatar != null && !"".equals(msg.avatar.trim())) {
                    ImageUtil.getInstance().setAvatar(activity, activity.handler, portraitView, msg.avatar);
                }
                // The user's own portrait is appended after the text, on the right. Others'
                // portraits go in at index 0, on the left. The 25 px padding sits on the side that
                // faces the text.
                if (account.userId.equals(msg.userId)) {
                    content.setText(activity.getString(R.string.myself) + activity.getString(R.string.say) + msg.content);
                    portraitViewLayout.setPadding(25, 0, 0, 0);
                    container.addView(portraitViewLayout);
                    content.setBackgroundResource(R.drawable.chat_me_right); //自己
                } else {
                    portraitViewLayout.setPadding(0, 0, 25, 0);
                    container.addView(portraitViewLayout, 0);
                    content.setBackgroundResource(R.drawable.chat_yellow); //外来人
                }
                // Both indicators are inserted at index 0, so the resend view ends up first and
                // the sending view second, ahead of existing children. The resend view starts out
                // GONE.
                if (isNew) { // 新发送的消息
                    LinearLayout contentSendLayout = (LinearLayout) container.findViewById(R.id.chat_content_send_linear);
                    View sendingView = inflater.inflate(R.layout.chat_new_msg_sending, null);
                    LinearLayout sentFailedView = (LinearLayout) inflater.inflate(R.layout.chat_new_msg_resend, null);
                    sendingView.setLayoutParams(params);
                    sentFailedView.setLayoutParams(params);
                    contentSendLayout.addView(sendingView, 0);
                    contentSendLayout.addView(sentFailedView, 0);
                    sentFailedView.setVisibility(View.GONE);
                    offset += 44;
                }
                // Added last so the spacer lands at index 0, ahead of everything else, and pushes
                // the user's own messages to the right.
                if (account.userId.equals(msg.userId)) {
                    addTempSpaceView(container); //消息右对齐，较短消息左侧补空
                }
            } else if ("1".equals(chatroomType)) { // 投票聊天室
                LinearLayout portraitLinearView = (LinearLayout) inflater.inflate(R.layout.chat_msg_portrait, null);
                ImageView portraitView = (ImageView) portraitLinearView.findViewById(R.id.account_portrait);
                TextView accountVoteView = (TextView) portraitLinearView.findViewById(R.id.account_vote);
                accountVoteView.setText(msg.optionContent);

                if (msg.avatar != null && !"".equals(msg.avatar.trim())) {
                    ImageUtil.getInstance().setAvatar(activity, activity.handler, portraitView, msg.avatar);
                }
                // Vote rooms place each message by option, not by sender: the leftVoteId option
                // goes left with the portrait first, and other options go right. The sender only
                // changes the text and the bubble background.
                if (leftVoteId.equals(msg.optionId)) {
                    portraitLinearView.setPadding(0, 0, 25, 0);
                    container.addView(portraitLinearView, 0);
                    if (account.userId.equals(msg.userId)) { // 自己
                        content.setText(activity.getString(R.string.myself) + activity.getString(R.string.say) + msg.content);
                        content.setBackgroundResource(R.drawable.chat_me_left);
                    } else {
                        content.setBackgroundResource(R.drawable.chat_yellow);
                    }
                } else {
                    portraitLinearView.setPadding(25, 0, 0, 0);
                    container.addView(portraitLinearView);
                    if (account.userId.equals(msg.userId)) { // 自己
                        content.setText(activity.getString(R.string.myself) + activity.getString(R.string.say) + msg.content);
                        content.setBackgroundResource(R.drawable.chat_me_right);
                    } else {
                        content.setBackgroundResource(R.drawable.chat_grey);
                    }
                }
                if (isNew) { // 新发送的消息
                    LinearLayout contentSendLayout = (LinearLayout) container.findViewById(R.id.chat_content_send_linear);
                    View sendingView = inflater.inflate(R.layout.chat_new_msg_sending, null);
                    LinearLayout sentFailedView = (LinearLayout) inflater.inflate(R.layout.chat_new_msg_resend, null);
                    sendingView.setLayoutParams(params);
                    sentFailedView.setLayoutParams(params);
                    // Left-side messages get the indicators appended after the text, and the text
                    // is aligned right toward them. Right-side messages get them inserted before
                    // the text, as in normal rooms.
                    if (leftVoteId.equals(msg.optionId)) { // 左边的投票选项
                        contentSendLayout.addView(sendingView);
                        contentSendLayout.addView(sentFailedView);
                        content.setGravity(Gravity.RIGHT); // 右对齐
                    } else {
                        contentSendLayout.addView(sendingView, 0);
                        contentSendLayout.addView(sentFailedView, 0);
                    }
                    sentFailedView.setVisibility(View.GONE);
                    offset += 44;
                }
                // Right-side vote messages get the spacer, as the user's own messages do in normal
                // rooms.
                if (!leftVoteId.equals(msg.optionId)) {
                    addTempSpaceView(container);
                }
            }
            // With offset 144 dp for a new message, if dp2px turns that into 216 px on a 720 px
            // wide screen, the text is capped at 504 px.
            content.setMaxWidth(screenWidthPX - DensityUtil.dp2px(activity, offset));
        }
        if (container == null) {
            container = new LinearLayout(activity);
        }
        return container;
    }

    public void addMsgView(ChatMsg msg, boolean isNew, int position) {
        LinearLayout container = generateChatView(msg, isNew);
        // Inserts at position and shifts later views. Valid positions run from 0 to the current
        // size; any other value makes add throw IndexOutOfBoundsException.
        chatMsgsViews.add(position, container);
    }

    private void addTempSpaceView(LinearLayout container) { // 补充占位置的空View
        TextView tempSpaceView = new TextView(activity);
        // A zero-width child with weight 1 takes all spare width in the horizontal row. getHeight
        // is 0 on a view that has not been laid out, so the spacer gets no height of its own.
        tempSpaceView.setLayoutParams(new LinearLayout.LayoutParams(0, tempSpaceView.getHeight(), 1.0f));
        container.addView(tempSpaceView, 0);
    }

    @Override
    public int getCount() {
        // The count follows the message list, not the view list.
        return chatMsgsList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatMsgsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Covers getCount and chatMsgsViews disagreeing, such as after chatMsgsList is changed
        // directly, by returning a blank view instead of throwing.
        if (position >= chatMsgsViews.size()) {
            View view = new View(activity);
            return view;
        } else {
            return chatMsgsViews.get(position);
        }
    }

    /**
     * 新增一条聊天消息
     * 
     * @param msg
     */
    public int addMsg(ChatMsg msg, boolean isNew) {
        // The view is built before the message is added, so if generateChatView throws, neither
        // list changes. Returns the new message's index, which is 5 when 5 messages were already
        // there.
        addMsgView(msg, isNew);
        chatMsgsList.add(msg);
        return chatMsgsList.size() - 1;
    }

    public int addMsg(ChatMsg msg, boolean isNew, int position) {
        addMsgView(msg, isNew, position);
        chatMsgsList.add(position, msg);
        // Returns the index of the last message (size minus one) whatever position was used, so
        // inserting at 0 into 3 messages returns 3.
        return chatMsgsList.size() - 1;
    }

    public void removeMsg(int index) {
        // Removes from both lists at the same index so they stay aligned. An out-of-range index
        // throws from the view list first, which leaves the message list untouched.
        removeMsgView(index);
        chatMsgsList.remove(index);
    }

    private void removeMsgView(int index) {
        chatMsgsViews.remove(index);
    }

    public void removeLocalMsg() { // 删除View和List中本地待发送消息
        int size = chatMsgsList.size();
        // Walks from the end so a removal does not shift indexes still to be visited. Every
        // message whose index is not -1 is dropped from both lists.
        for (int j = size - 1; j >= 0; j--) {
            ChatMsg curMsg = chatMsgsList.get(j);
            if (curMsg.index != -1) // 本地发送消息
            {
                chatMsgsList.remove(j);
                chatMsgsViews.remove(j);
            }
        }
    }

}
