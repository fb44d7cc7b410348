/*
 * Runs an audio identification screen. init takes the shared AudioRecordManager, makes its volume
 * callback resize the circle around the icon, and then either starts recognition or, if the
 * recorder failed to initialize, goes to MainActivity. startIndentify starts recording and a fresh
 * IdentifyThread, which answers through handler with code 201 (a match carrying an EPGIdentify),
 * 202 or 203. On an answer the handler stops recording, opens the next screen or shows a failure
 * view, and uploads a log of result, attempt count and elapsed seconds through LogTask. isCanceled
 * is shared by the handler, forceStop and onDestroy. The extra intent_from_epg decides whether
 * leaving finishes back to the previous screen or opens MainActivity.
 */
package com.ralrebex.szxb.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.AdvMessage;
import com.ralrebex.szxb.model.EPGIdentify;
import com.ralrebex.szxb.model.Parameter;
import com.ralrebex.szxb.net.HttpClient;
import com.ralrebex.szxb.record.AudioRecordManager;
import com.ralrebex.szxb.record.IdentifyThread;
import com.ralrebex.szxb.util.LogRecord;
import com.ralrebex.szxb.util.URLHelper;
import com.ralrebex.szxb.widget.CircleFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EPGIdentifyActivity extends BaseActivity {
    
    private TextView tvTitle;
    
    private CircleFrameLayout layoutState;
    
    private ImageView ivState;
    
    private LinearLayout layoutIdentitying;
    
    private Button buttonImmediatelyEnter;
    
    private LinearLayout layoutIdentityFailure;
    
    private TextView tvReason;
    
    private Button buttonTryAgain;
    
    private Button buttonDirectEnter;
    
    private boolean fromEPGList;
    
    private AudioRecordManager recordManager;
    
    private IdentifyThread identifyThread;
    
    /**
     * Created during field initialization on the main thread, so it is bound to the main looper
     * and may touch views directly.
     */
    private Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            
            Console.print("识别结束");
            // Recording stops for every message, even when isCanceled is set and the result is
            // otherwise ignored.
            recordManager.stop();
            if (!isCanceled) {
                // Logged result is 1 for a match and 0 for either failure; forceStop logs 2 for an
                // attempt the user abandoned.
                int result = 0;
                int count = identifyThread.getIdentifyCount();
                // Elapsed time is truncated to whole seconds, so 7500 ms since the thread's start
                // time is logged as 7.
                int times = (int)((System.currentTimeMillis() - identifyThread.getStartTime())/1000);
                
                // 202 shows the content failure with a TV icon, 203 the network failure; any other
                // code changes no view but is still logged with result 0.
                switch (msg.what) {
                    case 201:
                        result = 1;
                        EPGIdentify epgIdentify = (EPGIdentify)msg.obj;
                        open(epgIdentify);
                        break;
                    case 202:
                        showIdentifyFailureView(true);
                        break;
                    case 203:
                        showIdentifyFailureView(false);
                        break;
                }
                
                String parameters = createIdentifyLog(Integer.toString(result), Integer.toString(count), Integer.toString(times));
                sendLog(parameters);
            }
        }
    };
    
    /**
     * Set only by forceStop and onDestroy and never reset here, so once set, no later handler
     * message opens a screen or sends a log.
     */
    private boolean isCanceled = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epg_identify);
        findView();
        setListener();
        init();
    }
    
    @Override
    public void findView() {
        tvTitle = (TextView)findViewById(R.id.tv_title);
        layoutState = (CircleFrameLayout)findViewById(R.id.layout_state_parent);
        ivState = (ImageView)findViewById(R.id.iv_state);
        layoutIdentitying = (LinearLayout)findViewById(R.id.layout_identifying);
        buttonImmediatelyEnter = (Button)findViewById(R.id.button_immediately_enter);
        
        layoutIdentityFailure = (LinearLayout)findViewById(R.id.layout_identify_failure);
        tvReason = (TextView)findViewById(R.id.tv_failure_reason);
        buttonTryAgain = (Button)findViewById(R.id.button_try_again);
        buttonDirectEnter = (Button)findViewById(R.id.button_direct_enter);
        
    }
    
    @Override
    public void setListener() {
        buttonImmediatelyEnter.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Cancels the running thread and logs the abandoned attempt before leaving, so the
                // late result cannot open another screen.
                forceStop();
                // Each of the three buttons logs its own event code, with "1" in the last field
                // when the screen was opened from the EPG list and "0" otherwise.
                LogRecord.getInstance(EPGIdentifyActivity.this).setLogData(EPGIdentifyActivity.this,
                        "33",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        (fromEPGList)?"1":"0");
                if (fromEPGList) {
                    toEPGActivity();
                } else {
                    toMainActivity();
                }
            }
        });
        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                LogRecord.getInstance(EPGIdentifyActivity.this).setLogData(EPGIdentifyActivity.this,
                        "34",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        (fromEPGList)?"1":"0");
                // No forceStop here, since startIndentify itself cancels any thread still alive.
                startIndentify();
            }
        });
        buttonDirectEnter.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                LogRecord.getInstance(EPGIdentifyActivity.this).setLogData(EPGIdentifyActivity.this,
                        "35",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        (fromEPGList)?"1":"0");
                if (fromEPGList) {
                    toEPGActivity();
                } else {
                    toMainActivity();
                }
            }
        });
    }
    
    @Override
    public void init() {
        // Defaults to false, so without the extra every exit goes to MainActivity.
        fromEPGList = getIntent().getBooleanExtra("intent_from_epg", false);
        if (fromEPGList) {
            buttonImmediatelyEnter.setText(R.string.return_to_list);
            buttonDirectEnter.setText(R.string.return_to_list);
        }
        recordManager = AudioRecordManager.getInstance();
        recordManager.setVolumeCallback(new AudioRecordManager.VolumeCallback() {
            @Override
            public void volumeEvent(int volume) {
                // The circle radius follows the reported volume, e.g. volume 40 gives a radius of
                // 108; postInvalidate is used because it may be called from any thread.
                layoutState.setRadius(volume*2.7f);
                layoutState.postInvalidate();
            }
        });
        if (recordManager.isInitialized()) {
            startIndentify();
        } else {
            // The recorder is released before leaving, since no identification will run on this
            // screen.
            recordManager.release();
            toMainActivity();
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back while the failure view is showing retries instead of leaving; otherwise it cancels
        // the attempt and leaves.
        if (layoutIdentityFailure.getVisibility() == View.VISIBLE) {
            startIndentify();
        } else {
            forceStop();
            if (fromEPGList) {
                toEPGActivity();
            } else {
                toMainActivity();
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A result arriving after this screen is gone must neither touch the recorder nor open
        // another screen.
        isCanceled = true;
        // identifyThread is still null when init left without starting recognition.
        if (identifyThread != null) {
            identifyThread.setCanceled(true);
            identifyThread.interrupt();
        }
        // Drops any result already queued so it is never delivered to the destroyed screen.
        handler.removeCallbacksAndMessages(null);
        recordManager.release();
    }
    
    /**
     * Builds the log query from user_id, result, count and times, in that order, through
     * URLHelper.
     */
    private String createIdentifyLog(String result, String count, String times) {
        List<Parameter> list = new ArrayList<Parameter>();
        list.add(new Parameter("user_id", URLHelper.USER_ID));
        list.add(new Parameter("result", result));
        list.add(new Parameter("count", count));
        list.add(new Parameter("times", times));
        return URLHelper.parameters2String(list);
    }
    
    private void sendLog(String parameters) {
        Console.print("识别日志参数：" + parameters);
        // LogTask expects the URL first and the query string second.
        String[] params = { URLHelper.HOST_EPG_IDENTIFY_RESULT, parameters };
        LogTask log = new LogTask();
        log.execute(params);
    }
    
    private void forceStop() {
        isCanceled = true;
        identifyThread.setCanceled(true);
        identifyThread.interrupt();
        recordManager.stop();
        
        int count = identifyThread.getIdentifyCount();
        long startTime = identifyThread.getStartTime();
        // A start time of 0 means timing never began, so 0 seconds is logged instead of the time
        // since the epoch.
        int times = startTime == 0 ? 0 : (int)((System.currentTimeMillis() - startTime)/1000);
        
        String parameters = createIdentifyLog("2", Integer.toString(count), Integer.toString(times));
        sendLog(parameters);
    }
    
    /**
     * Order matters: the view switches first, recording starts, then any live thread is cancelled
     * so that only the new thread runs against the recorder.
     */
    private void startIndentify() {
        showIdentifyingView();
        recordManager.start();
        if (identifyThread != null && identifyThread.isAlive()) {
            identifyThread.setCanceled(true);
            identifyThread.interrupt();
        }
        identifyThread = new IdentifyThread(recordManager, handler);
        identifyThread.start();
    }
    
    private void open(EPGIdentify epgIdentify) {
        Intent intent;
        // Three routes: advertising goes to AdWebActivity, exactly one channel goes straight to
        // MainActivity with that channel's first column, and several channels go to
        // EPGResultsActivity with the whole result and its timestamp.
        if (epgIdentify.containAdvertising()) {
            intent = new Intent(this, AdWebActivity.class);
            intent.putExtra("intent_name_identify", epgIdentify);
        } else if (epgIdentify.list.size() == 1) {
            intent = new Intent(this, MainActivity.class);
            AdvMessage am = new AdvMessage();
            am.type = 0;
            am.columnId = epgIdentify.list.get(0).columns.columns.get(0).id;
            intent.putExtra("intent_name_adv", am);
        } else {
            intent = new Intent(this, EPGResultsActivity.class);
            intent.putExtra("intent_name_identify", epgIdentify);
            intent.putExtra("intent_name_system_time", epgIdentify.timeStamp);
        }
        startActivity(intent);
        finish();
        // Called after startActivity and finish so the zoom animation applies to this switch of
        // screens.
        overridePendingTransition(R.anim.zoom_in, 0);
    }
    private void toMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        
        finish();
        overridePendingTransition(R.anim.in, R.anim.out);
    }
    
    /**
     * Only finishes, returning to whatever screen is below this one on the back stack.
     */
    private void toEPGActivity() {
        finish();
        overridePendingTransition(R.anim.in, R.anim.out);
    }
    
    private void showIdentifyingView() {
        tvTitle.setText(R.string.identifying);
        layoutIdentityFailure.setVisibility(View.GONE);
        layoutIdentitying.setVisibility(View.VISIBLE);
        // Resets the circle to a fixed radius of 96 until the volume callback starts resizing it.
        layoutState.setRadius(96.0f);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.identify_rotate);
        animation.setInterpolator(new LinearInterpolator());
        ivState.setImageResource(R.drawable.identify_icon);
        ivState.startAnimation(animation);
        // Undoes the padding and background that the failure view sets, so the icon looks the same
        // on every retry.
        ivState.setPadding(0, 0, 0, 0);
        ivState.setBackgroundDrawable(null);
    }
    
    private void showIdentifyFailureView(boolean isIdentifyFailure) {
        tvTitle.setText(R.string.identify_failure);
        layoutIdentityFailure.setVisibility(View.VISIBLE);
        layoutIdentitying.setVisibility(View.GONE);
        layoutState.setRadius(0.0f);
        ivState.clearAnimation();
        if (isIdentifyFailure) {
            tvReason.setText(R.string.identify_failure_content);
            ivState.setImageResource(R.drawable.icon_tv);
        } else {
            tvReason.setText(R.string.identify_failure_network);
            ivState.setImageResource(R.drawable.icon_network);
        }
        ivState.setPadding(8, 8, 8, 8);
        ivState.setBackgroundResource(R.drawable.bg_failure);
    }
    
    /**
     * doInBackground tries the upload at most twice and returns null if both attempts fail; the
     * result is only printed.
     */
    private class LogTask extends AsyncTask<String, Integer, String> {
        
        @Override
        protected String doInBackground(String... params) {
            String result = upload(params);
            if (result == null) {
                result = upload(params);
            }
            return result;
        }
        
        @Override
        protected void onPostExecute(String result) {
            Console.print("result = " + result);
        }
        
        /**
         * Counts as success only when the reply's Response object has result_code "0"; any
         * network, parsing or missing-key exception is printed and yields null.
         */
        private String upload(String... params) {
            HttpClient client = new HttpClient();
            try {
                String result = client.httpGet(params[0], params[1]);
                JSONObject response = new JSONObject(result).getJSONObject("Response");
                if (response != null && response.has("result_code") && response.getString("result_code").equals("0")) {
                    return result;
                }
            } catch (Exception e) {
                Console.printStackTrace(e);
            }
            return null;
        }
    }
}
