/*
 * Parses the info_list array into tags, collecting their groups in a new map for each call, then
 * merges those groups into the caller's groupCache list.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import com.ralrebex.szxb.debug.Console;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVColumnInfoTags extends BaseObject {

	private static final long serialVersionUID = 7724737581840382246L;
	public List<TVColumnInfoTag> infoList = new ArrayList<TVColumnInfoTag>();

	public static TVColumnInfoTags json2TVColumnInfoTags(Activity activity, List<GroupColumnInfoTag> groupCache,
			JSONObject jo) throws JSONException {
		TVColumnInfoTags infos = null;
		if (jo == null)
			return null;
		else {
			infos = new TVColumnInfoTags();
			init(activity, jo);
			// info_list is required; a missing key throws JSONException.
			JSONArray infoArray = jo.getJSONArray("info_list");
			int infoLength = infoArray.length();
			Console.e("", "info list size: " + infoLength);
			Map<Integer, GroupColumnInfoTag> groupMap = new HashMap<Integer, GroupColumnInfoTag>();
			// Each tag goes into infoList whether or not it is grouped, so a grouped tag also
			// appears in its group's items.
			for (int i = 0; i < infoLength; i++) {
				TVColumnInfoTag item = TVColumnInfoTag.json2TVColumnInfoTag(activity, groupMap,
						infoArray.getJSONObject(i));
				infos.infoList.add(item);
			}

			// merge newly parsed groups into the cache, prepending their items to existing groups
			Iterator<Map.Entry<Integer, GroupColumnInfoTag>> it = groupMap.entrySet().iterator();
			// For a cached group with the same id, the new cover replaces the old one and the new
			// items go in front, e.g. cached [a, b] plus new [c] gives [c, a, b]. Otherwise the
			// new group is appended, in HashMap iteration order, which is unspecified.
			while (it.hasNext()) {
				Map.Entry<Integer, GroupColumnInfoTag> entry = it.next();
				boolean isCreate = true;
				for (GroupColumnInfoTag group : groupCache) {
					if (entry.getKey().intValue() == group.groupId) {
						isCreate = false;
						group.coverId = entry.getValue().coverId;
						group.items.addAll(0, entry.getValue().items);
						break;
					}
				}
				if (isCreate) {
					groupCache.add(entry.getValue());
				}

			}

		}

		return infos;
	}

}
