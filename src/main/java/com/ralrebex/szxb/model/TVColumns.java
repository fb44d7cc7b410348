/*
 * Parses recommended columns from rtvc_list, marks each as recommended and joins their ids with
 * commas. TimeStamp and sleep_second are copied only when they are non-null.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVColumns extends BaseObject {

	private static final long serialVersionUID = -2653785524199536051L;
	public List<TVColumn> columns = new ArrayList<TVColumn>();
	public String columnsIds;
	public String timeStamp;
	public String sleepSecond;

	public static TVColumns json2TVColumns(Activity activity, JSONObject jo) throws JSONException {
		TVColumns columns = null;
		if (jo == null)
			return null;
		else { 
			columns = new TVColumns();
			
			init(activity, jo);
			if(!jo.isNull("TimeStamp")){
				columns.timeStamp = jo.getString("TimeStamp");
			}
			if (!jo.isNull("sleep_second")) {
				columns.sleepSecond = jo.getString("sleep_second");
			}
			JSONArray columnArray = jo.getJSONArray("rtvc_list");
			StringBuilder idSb = new StringBuilder();
			TVColumn column = null;
			JSONObject joColumn = null;
			List<TVColumn> columnList = new ArrayList<TVColumn>();
			int size = columnArray.length();
			for (int i = 0; i < size; i++) {
				joColumn = columnArray.getJSONObject(i);
				column = TVColumn.json2TVColumn(activity, joColumn);
				if (column != null) {
					idSb.append(column.id).append(",");
					column.isRecommend = true;
					columnList.add(column);

				}
			}
			// With no parsed columns the method returns null instead of an empty object, which
			// also drops any timestamp and sleep value already read.
			if (columnList.size() > 0) {
				columns.columns = columnList;
				String temp = idSb.toString();
				// Removes the trailing comma, e.g. ids 3 and 7 build "3,7," which becomes "3,7".
				columns.columnsIds = temp.substring(0, temp.length() - 1);
			} else {
				columns = null;
			}

		}

		return columns;

	}

}
