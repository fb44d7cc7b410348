/*
 * Drives recognition sessions for the UI. startIndentify launches an IdentifyThread on the shared
 * recorder. Its messages reach a Handler bound to the Looper of the thread that built this object.
 * That Handler stops recording, calls the listener's success, no-content or network method, and
 * sends a result log. forceStop cancels the session, stops recording and logs result 2. open turns
 * a successful result into an Activity: an ad page, a multi-channel list or the interactive main
 * screen. Logs go out on an AsyncTask with one retry.
 */
package com.ralrebex.szxb.record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.activity.AdWebActivity;
import com.ralrebex.szxb.activity.EPGResultsActivity;
import com.ralrebex.szxb.activity.MainActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.EPGIdentify;
import com.ralrebex.szxb.model.Parameter;
import com.ralrebex.szxb.net.HttpClient;
import com.ralrebex.szxb.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class TVIdentify {
	public static final String TAG = "TVIdentify";

	//录音执行类
	private AudioRecordManager recordManager;

	private IdentifyEventListener identifyEventListener;
	//录音线程执行对象
	private IdentifyThread identifyThread;
	private Context context;

	public boolean isRunning() {
        // Running means a thread exists and its run has not yet returned.
        return identifyThread == null ? false : identifyThread.isAlive();
    }

	public boolean isInitialized(){
		return recordManager.isInitialized();
	}

	public void setVolumeCallback(AudioRecordManager.VolumeCallback volumeCallback){
		recordManager.setVolumeCallback(volumeCallback);
	}

	public void setIdentifyEventListener(IdentifyEventListener identifyEventListener) {
		this.identifyEventListener = identifyEventListener;
	}

	public void setCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}

	//识别任务是否停止(false没停止，true停止)
	private boolean isCanceled = false;

	public TVIdentify(Context context){
		this.context = context;
		recordManager = AudioRecordManager.getInstance();
	}

	/**
	 * 开始节目识别
	 */
	public void startIndentify(){

		// An old thread that is still running is cancelled and interrupted before the new one
		// starts. Its late message is ignored, since only the current thread's results are handled.
		if (identifyThread != null && identifyThread.isAlive()){
			identifyThread.setCanceled(true);
			//InterruptedException
			identifyThread.interrupt();

		}
		isCanceled = false;
		// A one-slot array lets the anonymous Handler refer to the thread it belongs to, which
		// exists only after construction.
		final IdentifyThread[] owner = new IdentifyThread[1];
		identifyThread = new IdentifyThread(recordManager, new Handler(handler.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				// 只处理当前识别线程的结果
				if (owner[0] == identifyThread){
					handler.handleMessage(msg);
				}
			}
		});
		// Must be set before start, so that any message the thread posts is matched against it.
		owner[0] = identifyThread;
		identifyThread.start();
	}

	public void forceStop() {
		isCanceled = true;
		if (identifyThread != null){
			identifyThread.setCanceled(true);
			identifyThread.interrupt();
			// The forced-stop log is sent even if the thread has already finished; its count and
			// start time feed the parameters.
			sendLog(createLogParameters());
		}
		if (recordManager != null){
			recordManager.stop();
		}
	}

	/**
	 * 释放资源
	 */
	public void release(){
		recordManager.release();
	}

	/**
	 * 电视节目识别事件Handler对象
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			Console.i(TAG, "识别结束");
			// Recording is stopped for every message, including cancelled ones, before the cancel
			// check.
			recordManager.stop();
			//手动停止录制事件直接返回
			if (isCanceled){
				Console.e("xyz TVIdentify :","isCanceled");
				return;
			}

			int result = 0;
			int count = identifyThread.getIdentifyCount();
			// Elapsed time is in whole seconds by integer division; for example, a session started
			// 12500 ms ago gives 12.
			int elapseTime = (int)((System.currentTimeMillis() - identifyThread.getStartTime()) / 1000);

			Console.e("xyz TVIdentify :",String.valueOf(identifyEventListener));

			// result stays 0 for 202 and 203 and becomes 1 for 201. Any other what value calls no
			// listener but is still logged.
			switch (msg.what){
				case 201: //识别成功
					result = 1;
					EPGIdentify epgIdentify = (EPGIdentify)msg.obj;
					if (identifyEventListener != null){
						identifyEventListener.identifySuccess(epgIdentify);
					}
					break;

				case 202: //未识别出节目
					if (identifyEventListener != null){
						identifyEventListener.identifyFailureContent();
					}
					break;
				case 203: //网络错误
					if (identifyEventListener != null){
						identifyEventListener.identifyFailureNetwork();
					}
					break;
			}

			//发送日志
			String logParams = createIdentifyLog(Integer.toString(result), Integer.toString(count), Integer.toString(elapseTime));
			sendLog(logParams);
		}
	};

	/**
	 * 识别日志参数
	 * @return 日志请求参数字符串
	 */
	private String createIdentifyLog(String result, String count, String times){
		List<Parameter> params = new ArrayList<Parameter>();
		params.add(new Parameter("result", result));
		params.add(new Parameter("count", count));
		params.add(new Parameter("times", times));
		String queryString = URLHelper.getParamsString(context, params, true);

		return queryString;
	}

	private String createLogParameters(){
		int count = identifyThread.getIdentifyCount();
		long startTime = identifyThread.getStartTime();
		// startTime is still 0 if the stop came during the thread's one-second warm-up, so elapsed
		// time is reported as 0 rather than seconds since the epoch.
		int elapseTime = startTime == 0 ? 0 : (int)((System.currentTimeMillis() - startTime) / 1000);
		String result = "2"; // 强制停止录音 2
		String log = createIdentifyLog(result, Integer.toString(count), Integer.toString(elapseTime));
		return log;
	}

	private void sendLog(String params){
		// 执行异步任务，发送识别日志
		Console.i(TAG, "识别日志参数：" +params);
		// args[0] is the log URL and args[1] the query string, matching params[0] and params[1] in
		// upload.
		String[] args = {URLHelper.HOST_EPG_IDENTIFY_RESULT, params};
		LogTask log = new LogTask();
		log.execute(args);
	}

	//用于发送日志
	static class LogTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			// At most two attempts. The second result, success or null, is what onPostExecute
			// prints.
			String response = upload(params);
			if (null == response){ //上传失败，则尝试再次上传
				response = upload(params);
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			Console.print("result = " + result);
		}

		/**
		 * 对服务器进行识别内部统计
		 * @param params 请求地址和参数
		 * @return 上传成功时的响应，否则为null
		 */
		private String upload(String... params){
			HttpClient httpClient = new HttpClient();
			try {
				String response = httpClient.httpGet(params[0], params[1]);

				JSONObject jsonResponse = new JSONObject(response).getJSONObject("Response");
				// Success requires a Response object carrying result_code "0". Parse errors, a
				// missing key or any exception return null, which triggers the retry.
				if (null != jsonResponse && jsonResponse.has("result_code")
						&& jsonResponse.getString("result_code").equals("0")){
					return response;
				}

			} catch (Exception e){
				Console.printStackTrace(e);
			}
			return null;
		}
	}

	/**
	 * 根据识别结果打开对应页面
	 * @param epgIdentify
	 */
	public void open(EPGIdentify epgIdentify){
		// 是否广告
		if (epgIdentify.containAdvertising()){
			Console.e(TAG, "识别结果为广告");
			Intent intent = new Intent(context, AdWebActivity.class);
			intent.putExtra("intent_name_identify", epgIdentify);
			context.startActivity(intent);
		}else if (epgIdentify.list.size() > 1){
			Console.e(TAG, "识别结果为多台");
			Intent intent = new Intent(context, EPGResultsActivity.class);
			intent.putExtra("intent_name_identify", epgIdentify);
			intent.putExtra("intent_name_system_time", epgIdentify.timeStamp);
			context.startActivity(intent);
		}else if (epgIdentify.list.get(0).columns.columns.get(0).active_id.length() > 0){
			Console.e(TAG, "识别结果为互动");
			Intent intent = new Intent(context, MainActivity.class);
			String columnId = epgIdentify.list.get(0).columns.columns.get(0).id;
			String activeId = epgIdentify.list.get(0).columns.columns.get(0).active_id;
			String activeDomain = epgIdentify.list.get(0).columns.columns.get(0).active_domain;
			String activeType = epgIdentify.list.get(0).columns.columns.get(0).active_type;
			intent.putExtra("columnId", columnId);
			intent.putExtra("active_id", activeId);
			intent.putExtra("active_domain", activeDomain);
			intent.putExtra("activity_type", activeType);
			intent.putExtra("is_auto_active", true);
			context.startActivity(intent);
		}
		//判断context是否为activity
		if (context instanceof Activity){
			((Activity) context).overridePendingTransition(R.anim.zoom_in, 0);
		}
	}

	/**
	 * 电视识别监听器接口
	 */
	public interface IdentifyEventListener {
		void identifySuccess(EPGIdentify epgIdentify);
		void identifyFailureContent();
		void identifyFailureNetwork();
	}
}
