/*
 * Runs one program-recognition session on its own thread. It starts recording, then repeatedly
 * takes the next 16384-byte slice of recorded audio, wraps it in a WAV header and posts it with
 * fixed query parameters to the recognition host. Each JSON reply decides whether to continue.
 * Most exits post one Handler message: 201 with the parsed result, 202 for no match or a stop, or
 * 203 for a network failure. An interrupt during a sleep returns with no message.
 */
package com.ralrebex.szxb.record;

import android.os.Handler;
import android.os.Message;

import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.EPGIdentify;
import com.ralrebex.szxb.net.HttpClient;
import com.ralrebex.szxb.util.URLHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 节目识别线程类，边录音边上传
 */
public class IdentifyThread extends Thread {
	public static final String TAG = "IdentifyThread";
	
	//录音核心类
	private AudioRecordManager recordManager;
	//事件监听器，接收节目识别结果事件
	private Handler eventHandler;
	//标识录音上传并识别成功的次数
	private Integer identifyCount = 0;
	//用于控制当前线程是否停止
	private boolean isCanceled;
	//上传开始时间
	private long startTime;
	
	public IdentifyThread(AudioRecordManager recordManager, Handler eventHandler){
		this.recordManager = recordManager;
		this.eventHandler = eventHandler;
	}
	
	/**
	 * 获取上传计数标识
	 */
	public synchronized int getIdentifyCount(){
		return identifyCount;
	}
	
	/**
	 * 获取上传开始时间
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * 设置当前线程是否停止
	 */
	public void setCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}

	@Override
	public void run() {
		setPriority(NORM_PRIORITY);
		recordManager.start();

		// Waits one second so the recorder has buffered audio before the first slice is requested.
		int sleep = (int)TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS);
		try {
			TimeUnit.MILLISECONDS.sleep(sleep);
		} catch (InterruptedException ie){
			return;
		}
		
		identifyCount = 0;
		int times = 0; //连续识别请求成功次数
		int maxTime = 0; //录音搜索最大时间，首次收到未确认结果时确定


		startTime = System.currentTimeMillis(); //标记开始时间 毫秒

		// At 8000 samples per second with 2-byte mono samples, 16384 bytes is about 1.02 s of
		// audio per upload.
		int size = 16384; //每次读取的数据块大小
		int total = 0; //已读取的录音数据大小，即偏移量
		int limit = 0; //等待数据的次数
		
		byte[] data;
		while (!isCanceled) {
			data = recordManager.getAudioByteArray(total, size);
			if (null == data){
				try {
					sleep = (int)TimeUnit.MILLISECONDS.convert(250, TimeUnit.MILLISECONDS);
					TimeUnit.MILLISECONDS.sleep(sleep);
				} catch (InterruptedException ie){
					return;
				}
				// Each miss waits 250 ms. Once more than 100 waits have passed in a row (about 25
				// s), the loop gives up and reports 202.
				if (limit > 100) {
					break;
				}
				limit++;
				Console.i(TAG, ":> 等待数据ing");
				continue;
			}
			Console.i(TAG, "times = " + times);
			// The offset advances only on a full slice, so no audio is skipped or sent twice.
			// Resetting limit makes the wait budget count only consecutive misses.
			total += data.length;
			limit = 0;
			//为音频数据块添加wav头，数据块必须添加wav头才能上传，否则服务器无法识别
			data = WAVEManager.addWAVEHead(data);
			if (null == data){
				break;
			}
			Console.i(TAG, "开始上传.");
			// new_query is "1" only while times is 0, that is, on the first upload or after a
			// failed request has reset the count.
			String response = uploadData(data, times == 0);
			Console.i(TAG, "result = " + response);
			Console.i(TAG, "上传结束.");
			if (null == response) {
				// A failed request before 3 successes restarts the query with the next slice.
				// After 3 or more successes, the same failure is reported as network error 203.
				if (times < 3){
					times = 0; //网络请求失败，重新开始查询
					continue;
				}else{
					//网络错误 203
					eventHandler.sendEmptyMessage(203);
					return;
				}
			}else{
				times++;
				//记录网络请求成功次数
				synchronized (identifyCount) {
					identifyCount ++;
				}
				
				//识别结果为JSON
				EPGIdentify epgIdentify;
				try {
					JSONObject jsonResponse = new JSONObject(response).getJSONObject("Response");
					epgIdentify = EPGIdentify.json2EPGIdentify(null, jsonResponse);
				} catch (JSONException e){
					Console.printStackTrace(e);
					break;
				}
				
				//确认是否可以停止录音
				if (epgIdentify.confirm.equals("1")){
					//是广告就要跳转  或者是单条节目信息
					if (epgIdentify.containAdvertising() || !epgIdentify.list.isEmpty()){
						Message msg = new Message();
						msg.obj = epgIdentify;
						//成功就是201
						msg.what = 201;
						eventHandler.sendMessage(msg);
						//成功了就不用循环累加了
						return;
					}
					break;
				}else{
					//未确认，超过最大时间则停止
					if (maxTime == 0) {
						// max_time is read once, from the first unconfirmed reply, as milliseconds
						// measured from startTime. A missing or non-numeric value falls back to
						// 20000 ms.
						maxTime = 20 * 1000;
						try {
							maxTime = Integer.parseInt(epgIdentify.max_time);
						} catch (Exception e){
							maxTime = 20 * 1000;
						}
					}
					if (System.currentTimeMillis() - startTime > maxTime){
						break;
					}
				}
			}
		}

		//未识别出节目 202
		eventHandler.sendEmptyMessage(202);
	}
	
	/**
	 * The parameters are the same on every upload except new_query.
	 */
	private Map<String, String> getParameters(boolean newQuery){
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", URLHelper.USER_ID);
		params.put("copyRightId", URLHelper.COPYRIGHT_ID);
		params.put("new_query", newQuery ? "1" : "0");
		params.put("record_type", "1");
		params.put("coding", "wav");
		return params;
	}
	
	/**
	 * 上传录音数据，并通过url请求节目识别
	 */
	private String uploadData(byte[] data, boolean resetQuery){
		Map<String, String> params = getParameters(resetQuery);
		// Uses a new client per upload. run treats a null response as a failed request.
		HttpClient httpClient = new HttpClient();
		String response = httpClient.requestPost(URLHelper.HOST_EPG_IDENTIFY, params, data);
		return response;	
	}
}
