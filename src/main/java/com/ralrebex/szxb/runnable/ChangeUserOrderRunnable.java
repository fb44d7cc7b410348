/*
 * Sends a user-order change for one item to the server and reports the result to a Handler, in the
 * same message shape as the follow request but tagged MainAdapter.TYPE_ORDER in arg1. loadServer
 * calls UserService.changeUserOrder with cmd and id, and every message carries the id in obj.
 * Success is what=11 with the position set by setPosition in arg2. A null reply, a non-zero code,
 * a parse error or a thrown call each send what=12 without a position.
 */
package com.ralrebex.szxb.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.szxb.adapter.MainAdapter;
import com.ralrebex.szxb.service.UserService;

import org.json.JSONObject;

public class ChangeUserOrderRunnable implements BaseRunnable {

    private Handler handler;
    private String cmd;
    private String id;
    private Context mContext;
    
    /**
     * Row index returned in arg2 on success. It defaults to 0 when setPosition is not called.
     */
    private int position;
    
    public ChangeUserOrderRunnable(Context context, Handler handler, String cmd, String id) {
        this.handler = handler;
        this.cmd = cmd;
        this.id = id;
        this.mContext = context;
    }
    
    /**
     * Must be called before the thread starts for the position to reach the success message.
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
        UserService userServcie = UserService.getService();
        
        try {
            // Unlike the follow request, the reply is not logged here. All of its outcomes go to
            // the handler only.
            String ret = userServcie.changeUserOrder(mContext, cmd, id);
            if (ret != null) {
                JSONObject jr = new JSONObject(ret).getJSONObject("Response");
                if (jr != null) {
                    String returnCode = jr.getString("result-code");
                    // Only a zero result-code is treated as success.
                    if ("0".equals(returnCode)) {
                        Message msg = new Message();
                        msg.what = 11;
                        msg.obj = id;
                        msg.arg1 = MainAdapter.TYPE_ORDER;
                        msg.arg2 = position;
                        handler.sendMessage(msg);
                    }else{
                        // A failure keeps the id and type tag but leaves arg2 at 0. The handler
                        // should identify the item by obj.
                        Message msg = new Message();
                        msg.what = 12;
                        msg.obj = id;
                        msg.arg1 = MainAdapter.TYPE_ORDER;
                        handler.sendMessage(msg);
                    }
                }else{ //返回的json为空
                    Message msg = new Message();
                    msg.what = 12;
                    msg.obj = id;
                    msg.arg1 = MainAdapter.TYPE_ORDER;
                    handler.sendMessage(msg);
                }
                
            }else{ //连接服务器失败
                Message msg = new Message();
                msg.what = 12;
                msg.obj = id;
                msg.arg1 = MainAdapter.TYPE_ORDER;
                handler.sendMessage(msg);
            }
        } catch(Exception e) { //访问服务器时出现异常
            // Catches parse errors as well as service exceptions, so each failure still produces
            // one tagged 12.
            Message msg = new Message();
            msg.what = 12;
            msg.obj = id;
            msg.arg1 = MainAdapter.TYPE_ORDER;
            handler.sendMessage(msg);
        }

    }

    @Override
    public void save() {

    }

}
