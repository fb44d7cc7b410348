/*
 * Posts a share request once for each weibo type in the list and sends one summary message to the
 * handler. getShare builds each POST from the text, image URL, has_img_file flag and an optional
 * JPEG of the bitmap, and sendRequest classifies its reply as 11 on success, 9999 when a non-zero
 * code comes with is_out "1", or 12 otherwise. loadServer then reports 9999 with the first such
 * type if any occurred, else the first failing code with its type, else 11 with -1.
 */
package com.ralrebex.szxb.runnable;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Parameter;
import com.ralrebex.szxb.net.HttpClient;
import com.ralrebex.szxb.util.URLHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareRunnable implements BaseRunnable {
	private Context activity;
	private Bitmap bitmap;
	private String content;
	private String url;
	private String has_img_file;
	private List<Integer> type;
	private Handler h;
	
	private static final String TAG = "ShareRunnable";
	
	public ShareRunnable(Context activity, String content, List<Integer> type,String url, Bitmap bitmap, String has_img_file, Handler h){
		this.activity = activity;
		this.content = content;
		this.type = type;
		this.url = url;
		this.bitmap = bitmap;
		this.has_img_file = has_img_file;
		this.h = h;
	}
	
	
	@Override
	public void run() {
		loadServer();
	}

	@Override
	public void loadLocal() {
		
	}

	@Override
	public void loadServer() {
		// Worked example: types [1,2,3] returning 11, 12 and 9999 set whatRequest 12 from type 2
		// and whichAuthOut 3, so the message is 9999 with obj 3; if every type returns 11 the
		// message is 11 with obj -1, and an empty list also posts 11 with -1.
		int size = type.size();
		int whatRequest = 11;
		int whichRequest = -1;
		int whatAuthOut = 9999;
		int whichAuthOut = -1;
		
		for(int i = 0; i < size; i++){
			int result = sendRequest(type.get(i));
			if(result!=11&&result!=9999){
				if(whichRequest==-1){
					whatRequest = result;
					whichRequest = type.get(i);
				}
			}
			if(result==9999){
				if(whichAuthOut==-1){
					whichAuthOut=type.get(i);
				}
			}
		}
		
		Message msg = Message.obtain();
		if(whichAuthOut!=-1){
			msg.what=whatAuthOut;
			msg.obj=whichAuthOut;
		}else{
			msg.what=whatRequest;
			msg.obj=whichRequest;
		}
		h.sendMessage(msg);
	}

	@Override
	public void save() {
		
	}
	
	/**
	 * Starts from 12 and only changes it to 11 or 9999 on a parsed reply, so a null reply, a
	 * thrown request or unparsable JSON all count as 12.
	 */
	private int sendRequest(int type){
		int what = 12;
		String ret = null;
		try {
			ret = getShare(type);
			if(ret==null){
				return what;
			}
		} catch (Exception e) {
			return what;
		}
		Console.d(TAG,ret);
		try {
			JSONObject msg = new JSONObject(ret);
			JSONObject response = msg.getJSONObject("Response");
			if (null != response) {
				String returnCode = response.getString("result-code");
				if (null != returnCode) {
					if ("0".equals(returnCode)) {
						what = 11;
					} else if(response.optString("is_out").equals("1")){
						what = 9999;
					}
				}
			}
		} catch (JSONException e) {
		}
		
		return what;
	}
	
	public String getShare(int type)throws Exception {
		String ret = null;
		List<Parameter> params = new ArrayList<Parameter>();
		Parameter actionParameter = new Parameter();
		actionParameter.setName("Action");
		actionParameter.setValue("weiboShare");
		params.add(actionParameter);
		
		Parameter typePar = new Parameter();
		typePar.setName("weibo_type");
		typePar.setValue(String.valueOf(type));
		params.add(typePar);
		
		Parameter contentPar = new Parameter();
		contentPar.setName("content");
		contentPar.setValue(content);
		params.add(contentPar);
		
		Parameter imgParameter = new Parameter();
		imgParameter.setName("img_url");
		imgParameter.setValue(url);
		params.add(imgParameter);
		
		Parameter hasParameter = new Parameter();
		hasParameter.setName("has_img_file");
		hasParameter.setValue(has_img_file);
		params.add(hasParameter);
		
		Parameter testParameter = new Parameter();
		testParameter.setName("test");
		testParameter.setValue("tenfen");
		params.add(testParameter);
		
		String paramsString = URLHelper.getParamsString(activity, params, true);
		Console.print(paramsString);
		
		HttpClient client = new HttpClient();
		
		// Without a bitmap an empty byte array is posted instead of null; with one, the image is
		// JPEG-compressed at quality 100.
		byte[] b = new byte[0];
		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			b = baos.toByteArray();
		}
		
		// replace the host's trailing character with "?" to start the query string
		String urlHost = URLHelper.HOST_USER;
		urlHost = urlHost.substring(0,urlHost.length()-1);
		urlHost = urlHost + "?";
		ret = client.requestPost(urlHost+paramsString, null, b, "img");
		
		return ret;
	}

}
