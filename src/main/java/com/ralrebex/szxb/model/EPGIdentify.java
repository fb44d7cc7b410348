/*
 * Parses an identification result made of optional TimeStamp, max_time, APIVersion, result-code
 * and confirm strings, an optional advertising block, and an optional epgs array of EPGTV entries.
 * A failing advertising block or TV entry is logged and left out instead of aborting the whole
 * parse. Absent keys simply leave fields null or the list empty.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import com.ralrebex.szxb.debug.Console;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPGIdentify extends BaseObject {

	private static final long serialVersionUID = 1L;

	public String timeStamp;
	public String max_time;
	public String APIVersion;
	public String resultCode;
	public String confirm;

	public Advertising adv;

	public List<EPGTV> list = new ArrayList<EPGTV>();

	public static EPGIdentify json2EPGIdentify(Activity activity, JSONObject jo)
			throws NumberFormatException, JSONException {
		if (jo == null) {
			return null;
		}

		EPGIdentify epgIdentify = new EPGIdentify();

		if (jo.has("TimeStamp")) {
			epgIdentify.timeStamp = jo.getString("TimeStamp");
		}
		
		if (jo.has("max_time")) {
			epgIdentify.max_time = jo.getString("max_time");
		}
		
		if (jo.has("APIVersion")) {
			epgIdentify.APIVersion = jo.getString("APIVersion");
		}
		
		if (jo.has("result-code")) {
			epgIdentify.resultCode = jo.getString("result-code");
		}
		
		if (jo.has("confirm")) {
			epgIdentify.confirm = jo.getString("confirm");
		}

		if (jo.has("adv")) {
			// getJSONObject sits outside the try, so an adv value that is not an object still
			// throws JSONException to the caller.
			JSONObject obj = jo.getJSONObject("adv");
			try {
				epgIdentify.adv = Advertising.json2Advertising(activity, obj);
			} catch (Exception e) {
				Console
						.printStackTrace(e);
			}
		}

		if (jo.has("epgs")) {
			JSONArray epgs = jo.getJSONArray("epgs");

			int p = epgs.length();

			for (int i = 0; i < p; i++) {
				EPGTV epgTV = null;
				try {
					// A failing entry is logged and skipped. For example, an epgs array of three
					// in which the second lacks its epg array yields a list of two.
					epgTV = EPGTV.json2EPGTV(activity, epgs.getJSONObject(i));
				} catch (Exception e) {
					Console
							.printStackTrace(e);
				}
					if (epgTV != null) {
						epgIdentify.list.add(epgTV);
					}
				}
		}

		return epgIdentify;
	}

	/**
	 * True only when an adv block was present and json2Advertising returned a non-null result
	 * without throwing.
	 */
	public boolean containAdvertising() {
		return adv != null;
	}

	@Override
	public String toString() {
		return "EPGIdentify [timeStamp=" + timeStamp + ", max_time=" + max_time
				+ ", APIVersion=" + APIVersion + ", resultCode=" + resultCode
				+ ", confirm=" + confirm + ", adv=" + adv + ", list=" + list
				+ "]";
	}

}
