/*
 * Fetches TV column data, recommendations and programme guides from HOST_COLUMN through a lazily
 * created singleton. Every method builds a list of name/value Parameters starting with an Action,
 * converts it with URLHelper.getParamsString and issues an HTTP GET, returning the raw reply text
 * for the caller to parse. getEPG and getTVColumnInfo catch request errors and return null, while
 * the other four methods propagate them. getTVColumnInfo and getColumnInfo send the same request
 * and differ only in that error handling.
 */
package com.ralrebex.szxb.service;

import android.content.Context;

import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Parameter;
import com.ralrebex.szxb.net.HttpClient;
import com.ralrebex.szxb.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

public class TVColumnService {

	public final static String TAG = "TVColumnService";

	private static TVColumnService instance = null;

	/**
	 * Synchronized so concurrent first calls still create one instance.
	 */
	public static synchronized TVColumnService getService() {
		if (instance == null) {
			instance = new TVColumnService();
		}
		return instance;
	}

	private TVColumnService() {
	}
	
	/**
	 * Needs only the action; no column or channel id is sent.
	 */
	public String getRecommend(Context ctx) throws Exception {
		List<Parameter> pList = new ArrayList<Parameter>();

		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("recommendTvColumns");
		pList.add(pAction);

		String sParam = URLHelper.getParamsString(ctx, pList, true);
		HttpClient hc = new HttpClient();
		String response = hc.httpGet(URLHelper.HOST_COLUMN, sParam);
		return response;
	}

	/**
	 * Request errors are swallowed, so the caller sees null instead of an exception.
	 */
	public String getEPG(Context ctx, String time, String tv_id) {
		List<Parameter> pList = new ArrayList<Parameter>();

		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("EPG");
		pList.add(pAction);

		Parameter pTime = new Parameter();
		pTime.setName("time");
		pTime.setValue(time);
		pList.add(pTime);

		// tv_id is optional, so null or "" leaves it out, while time is always sent.
		if (tv_id != null && !"".equals(tv_id)) {
			Parameter pTVID = new Parameter();
			pTVID.setName("tv_id");
			pTVID.setValue(tv_id);
			pList.add(pTVID);
		}

		String sParam = URLHelper.getParamsString(ctx, pList, true);

		HttpClient http = new HttpClient();
		String response = null;
		try {
			response = http.httpGet(URLHelper.HOST_COLUMN, sParam);
		} catch (Exception e) {
		}
		return response;
	}

	/**
	 * All five caller values are always added after the action, with no null or empty check, and
	 * request errors propagate.
	 */
	public String getTVColumnMain(Context ctx, String tvId, String columnId,
			String infoflowType, String lastInfoflowTime, String clientStatus)
			throws Exception {
		Console.d(TAG, "getTVColumnMain，　column id  " + columnId
				+ ", last id " + lastInfoflowTime);
		List<Parameter> pList = new ArrayList<Parameter>();

		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("tvColumnMain");
		pList.add(pAction);

		Parameter pColumnID = new Parameter();
		pColumnID.setName("tv_column_id");
		pColumnID.setValue(columnId);
		pList.add(pColumnID);

		Parameter pClientStatus = new Parameter();
		pClientStatus.setName("client_status");
		pClientStatus.setValue(clientStatus);
		pList.add(pClientStatus);

		Parameter pTVID = new Parameter();
		pTVID.setName("tv_id");
		pTVID.setValue(tvId);
		pList.add(pTVID);

		Parameter pInfoflowType = new Parameter();
		pInfoflowType.setName("infoflow_page_type");
		pInfoflowType.setValue(infoflowType);
		pList.add(pInfoflowType);

		Parameter pLastInfoFlowTime = new Parameter();
		pLastInfoFlowTime.setName("last_infoflow_time");
		pLastInfoFlowTime.setValue(lastInfoflowTime);
		pList.add(pLastInfoFlowTime);

		String sParam = URLHelper.getParamsString(ctx, pList, true);

		HttpClient http = new HttpClient();
		String response = http.httpGet(URLHelper.HOST_COLUMN, sParam);
		return response;
	}

	/**
	 * Same request as getColumnInfo, but a failed request returns null instead of throwing.
	 */
	public String getTVColumnInfo(Context ctx, String columnId) {
		List<Parameter> pList = new ArrayList<Parameter>();

		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("tvColumnInfo");
		pList.add(pAction);

		Parameter pColumnID = new Parameter();
		pColumnID.setName("tv_column_id");
		pColumnID.setValue(columnId);
		pList.add(pColumnID);

		String sParam = URLHelper.getParamsString(ctx, pList, true);

		HttpClient http = new HttpClient();
		String response = null;
		try {
			response = http.httpGet(URLHelper.HOST_COLUMN, sParam);
		} catch (Exception e) {
		}
		return response;
	}

	/**
	 * Takes no ids from the caller; tv_id and column_id are fixed literals, so every call asks for
	 * the same data, and the key here is column_id rather than the tv_column_id used elsewhere.
	 */
	public String getTVColumnEPG(Context ctx) throws Exception {
		List<Parameter> pList = new ArrayList<Parameter>();

		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("tvColumnEPG");
		pList.add(pAction);

		Parameter pTVId = new Parameter();
		pTVId.setName("tv_id");
		pTVId.setValue("50");
		pList.add(pTVId);

		Parameter pColumnId = new Parameter();
		pColumnId.setName("column_id");
		pColumnId.setValue("6594");
		pList.add(pColumnId);

		String sParam = URLHelper.getParamsString(ctx, pList, true);

		HttpClient http = new HttpClient();
		String response = http.httpGet(URLHelper.HOST_COLUMN, sParam);
		return response;
	}

	/**
	 * 该接口可以获取某栏目详情
	 * 
	 * @param ctx
	 * @param columnID
	 * @return
	 * @throws Exception
	 */
	public String getColumnInfo(Context ctx, String columnID) throws Exception {
		// Request errors propagate to the caller, unlike getTVColumnInfo, which builds the same
		// request but returns null.
		List<Parameter> pList = new ArrayList<Parameter>();

		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("tvColumnInfo");
		pList.add(pAction);

		Parameter pColumnID = new Parameter();
		pColumnID.setName("tv_column_id");
		pColumnID.setValue(columnID);
		pList.add(pColumnID);

		String sParam = URLHelper.getParamsString(ctx, pList, true);

		HttpClient http = new HttpClient();
		String response = http.httpGet(URLHelper.HOST_COLUMN, sParam);
		return response;
	}
}
