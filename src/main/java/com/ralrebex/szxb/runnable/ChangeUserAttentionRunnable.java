/*
 * Sends a follow-state change for one item to the server and reports the result to a Handler. Each
 * message is tagged so a shared list adapter can tell follow replies from other kinds. loadServer
 * calls UserService.changeUserAttention with the given cmd and id. Every message carries obj = id
 * and arg1 = MainAdapter.TYPE_FOLLOW. Success is what=11 and also carries the list position; each
 * failure is what=12 without a position.
 */
package com.ralrebex.szxb.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.szxb.adapter.MainAdapter;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.service.UserService;

import org.json.JSONObject;

/**
 * 用户关注功能
 *
 */
public class ChangeUserAttentionRunnable implements BaseRunnable {

    private Handler handler;
    private String cmd;
    private String id;
    private Context mContext;
    
    /**
     * List index echoed back as arg2, on the success message only. It stays 0 unless setPosition
     * is called.
     */
    private int position;
    
    public ChangeUserAttentionRunnable(Context context, Handler handler, String cmd, String id) {
        this.handler = handler;
        this.cmd = cmd;
        this.id = id;
        this.mContext = context;
    }
    
    /**
     * Call this before the runnable is started, so the success message carries the right row.
     */
    public void setPosition(int p) {
        this.position = p;
    }
    
    @Override
    public void run() {
        this.loadServer();
    }

    @Override
    public void loadLocal() {

    }

    @Override
    public void loadServer() {
        UserService userService = UserService.getService();
        try {
            String ret = userService.changeUserAttention(mContext, cmd, id);
            
            Console.print("attention ret:" + ret);
            if (ret != null) {
                JSONObject jr = new JSONObject(ret).getJSONObject("Response");
                if (jr != null) {
                    String returnCode = jr.getString("result-code");
                    // Only a zero result-code counts as success; any other code sends 12.
                    if ("0".equals(returnCode)) {
                        Message msg = new Message();
                        msg.what = 11;
                        msg.obj = id;
                        msg.arg1 = MainAdapter.TYPE_FOLLOW;
                        msg.arg2 = position;
                        handler.sendMessage(msg);
                    }else{
                        Message msg = new Message();
                        msg.what = 12;
                        msg.obj = id;
                        msg.arg1 = MainAdapter.TYPE_FOLLOW;
                        // arg2 is not set on failure, so a handler must not rely on it to find the
                        // row. It should match the item by the id in obj.
                        handler.sendMessage(msg);
                    }
                } else { // 返回的json为空
                    Message msg = new Message();
                    msg.what = 12;
                    msg.obj = id;
                    msg.arg1 = MainAdapter.TYPE_FOLLOW;
                    handler.sendMessage(msg);
                }
            } else { // 连接服务器失败

                Message msg = new Message();
                msg.what = 12;
                msg.obj = id;
                msg.arg1 = MainAdapter.TYPE_FOLLOW;
                handler.sendMessage(msg);
            }
        } catch (Exception e) { // 访问服务器时出现异常
            // The broad catch also takes the JSONException from a missing "Response" or
            // "result-code". The caller therefore still gets a 12 tagged with the id.
            Message msg = new Message();
            msg.what = 12;
            msg.obj = id;
            msg.arg1 = MainAdapter.TYPE_FOLLOW;
            handler.sendMessage(msg);
        }

    }

    @Override
    public void save() {

    }

}
