/*
 * Casts a vote for mOptionId in mVoteId through UserService.joinVote and reports to a
 * ChatRoomsListActivity's handler. The constructor's context is used only for the request. Replies
 * go to mActivity, which only setContext assigns, so setContext must be called before run for any
 * message to be sent. A thrown request is printed and leaves ret null, which then reports 217 like
 * a null reply.
 */
package com.ralrebex.szxb.runnable;

import android.content.Context;
import android.os.Message;

import com.ralrebex.szxb.activity.ChatRoomsListActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins a vote; 210 with the option id means success, 217 means failure, and a non-"0" code is
 * passed along as obj.
 */
public class VoteRunnable implements BaseRunnable {

    private final static String TAG = "VoteRunnable";

    private Context mContext = null;
    /**
     * Stays null until setContext is called; while it is null, loadServer still sends the vote but
     * posts nothing.
     */
    private ChatRoomsListActivity mActivity = null;

    private String mVoteId = null;
    private String mOptionId = null;
    public VoteRunnable(Context context, String voteId, String optionId) {
        mContext = context;
        mVoteId = voteId;
        mOptionId = optionId;
    }
    
    public void setContext(Context context) {
        // The cast throws ClassCastException for any other kind of Context, so only a
        // ChatRoomsListActivity may be passed.
        mActivity = (ChatRoomsListActivity)context;
    }
    
    @Override
    public void run() {
        loadServer();
    }
    
    @Override
    public void loadLocal() {}
    
    @Override
    public void loadServer() {
        UserService service = UserService.getService();
        String ret = null;
        try {
            // The request runs before the mActivity check, so the vote goes out even when no
            // activity is set.
            ret = service.joinVote(mContext, mVoteId, mOptionId);
            Console.e("dev joinVote:", mVoteId + "/" + mOptionId + "-->" + ret);
        } catch(Exception e) {
            Console.printStackTrace(e);
        }
        
        if (null != mActivity) {
            if (ret != null) { // parse the result
                try {
                    JSONObject jo = new JSONObject(ret);
                    JSONObject response = jo.getJSONObject("Response");

                    if (response != null) {
                        String returnCode = response.getString("result-code");
                        if (returnCode != null && "0".equals(returnCode)) {
                            Message msg = new Message();
                            msg.what = 210;
                            msg.obj = mOptionId;
                            mActivity.handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 217;
                            msg.obj = returnCode;
                            mActivity.handler.sendMessage(msg);
                        }
                    } else {
                        // Unlike the non-zero code above, the 217 messages here and below carry no
                        // obj, so the handler sees null instead of a code.
                        Message msg = new Message();
                        msg.what = 217;
                        mActivity.handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    Message msg = new Message();
                    msg.what = 217;
                    mActivity.handler.sendMessage(msg);
                }
            } else {
                Message msg = new Message();
                msg.what = 217;
                mActivity.handler.sendMessage(msg);
            }
        }
    }
    
    @Override
    public void save() {}
}
