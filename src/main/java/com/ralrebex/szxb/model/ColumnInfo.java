/*
 * Parses a category page: image, title and info text plus three lists filled in order from
 * "data_list", "weibo_list" and "old_list" by the matching item parsers. Every key is read with
 * getString or getJSONArray, so any missing one throws JSONException and no partial object is
 * returned.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColumnInfo extends BaseObject {

	/**
	 * 分类信息对象，包含弹幕信息和评论信息
	 */

	private static final long serialVersionUID = -2893859149932595262L;
	/**
	 * 分类图
	 */
	public String img;
	/**
	 * 分类标题
	 */
	public String title;
	/**
	 * 分类信息
	 */
	public String info;
	/**
	 * 分类资源列表
	 */
	public List<ColumnInfoDetail> detailList = new ArrayList<ColumnInfoDetail>();
	public List<ColumnInfoWeibo> weiboList = new ArrayList<ColumnInfoWeibo>();
	public List<OldColumn> oldList = new ArrayList<OldColumn>();

	/**
	 * Returns null only for a null object; info is read after the detail and weibo lists, so an
	 * error in those lists throws before info is checked.
	 */
	public static ColumnInfo json2ColumnInfo(Activity activity, JSONObject jo) throws JSONException {
		if (jo == null) {
			return null;
		}
		ColumnInfo item = new ColumnInfo();
		init(activity, jo);
		item.img = jo.getString("img");
		item.title = jo.getString("data_title");
		JSONArray dmArray = jo.getJSONArray("data_list");
		int listLength = dmArray.length();
		for (int i = 0; i < listLength; i++) {
			item.detailList.add(ColumnInfoDetail.json2ColumnInfoDetail(activity,
					dmArray.getJSONObject(i)));
		}

		JSONArray weiboArray = jo.getJSONArray("weibo_list");
		listLength = weiboArray.length();
		for (int i = 0; i < listLength; i++) {
			item.weiboList.add(ColumnInfoWeibo.json2Weibo(activity,
					weiboArray.getJSONObject(i)));
		}
		item.info = jo.getString("info");
		JSONArray oldArray = jo.getJSONArray("old_list");
		listLength = oldArray.length();
		for (int i = 0; i < listLength; i++) {
			item.oldList.add(OldColumn.json2OldColumn(activity,
					oldArray.getJSONObject(i)));
		}
		return item;
	}

}
