/*
 * Parses one info tag: common fields for every type, plus tag id, up to four baike entries, image
 * URLs, weibo and web links only when the type is TYPE_TAG. Group membership goes into a
 * caller-supplied map keyed by is_group: the first tag seen for a group creates the group and
 * becomes its cover, and later tags with the same id are appended to it. isOnlyImg then judges
 * from those TYPE_TAG fields whether the tag carries only an image.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;
import android.text.TextUtils;

import com.ralrebex.szxb.debug.Console;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVColumnInfoTag extends BaseObject {

	public static final String TAG = "TVColumnInfoTag";

	private static final long serialVersionUID = -4103749311333114394L;
	public String id;
	public String name;
	/**
	 * Compared against the TYPE_ constants; only TYPE_TAG triggers extra parsing, and the goods
	 * and gift branches do nothing.
	 */
	public int type;

	public static final int TYPE_TAG = 1;
	public static final int TYPE_GOODS = 2;
	public static final int TYPE_GIFT = 3;
	public static final int TYPE_VIDEO_CLIENT = 4;
	public static final int TYPE_VIDEO_WEB = 5;
	public static final int TYPE_AUDIO_CLIENT = 6;
	public static final int TYPE_AUDIO_WEB = 7;
	public static final int TYPE_IMG = 8;
	public static final int TYPE_IMG_WEB = 9;
	public static final int TYPE_TIEBA = 10;
	public static final int TYPE_TYPE_WEIBO = 11;
	public static final int TYPE_NEWS_RALREBEX = 12;
	public static final int TYPE_NEWS_WEB = 13;

	public static final String MULTIPART_SEPARATION = "#####";
	public static final int MULTIPART_TYPE_PIC = 1;
	public static final int MULTIPART_TYPE_VIDEO = 2;
	public static final int MULTIPART_TYPE_AUDIO = 3;
	public static final int MULTIPART_TYPE_WEB = 4;

	public static final int GOODS_TYPE_DEFAULT = 1;
	public static final int GOODS_TYPE_ADV = 2;
	public static final int GROUP_NO = 0;

	public String img;
	/**
	 * Stays 0 when multipart_type is an empty string.
	 */
	public int multipartTtype;
	public String multipart;
	public String tagName;
	public boolean isFav;

	public String price;
	public String advLink;
	public String tag;
	public String tagId;
	public List<Baike> baikeList = new ArrayList<Baike>();
	public List<ImageUrl> imgUrlList = new ArrayList<ImageUrl>();
	public String playTime;
	public String goodGiftId;
	/**
	 * 0, equal to GROUP_NO, means no group; any other value is used as the group id in the group
	 * map.
	 */
	public int is_group;
	public String video_copy_right;
	/**
	 * Stays GOODS_TYPE_DEFAULT when the response has no goods_type.
	 */
	public int goods_type = GOODS_TYPE_DEFAULT;
	public String weiboType;
	public String weiboName;
	public String webName;
	public String webUrl;

	/**
	 * Set to true by isOnlyImg() and never reset afterwards.
	 */
	private boolean isOnlyImg = false;

	/**
	 * groupMap must be non-null whenever is_group is present and nonzero. The keys id, name, type,
	 * img, multipart_type, multipart, is_fav, price and adv_link are required, so a missing one
	 * throws JSONException.
	 */
	public static TVColumnInfoTag json2TVColumnInfoTag(Activity activity, Map<Integer, GroupColumnInfoTag> groupMap,
			JSONObject jo) throws JSONException {
		TVColumnInfoTag tagInfo = null;
		if (jo == null)
			return null;
		else {
			tagInfo = new TVColumnInfoTag();

			tagInfo.id = jo.getString("id");
			tagInfo.name = jo.getString("name");
			// type must be an integer string; otherwise Integer.valueOf throws
			// NumberFormatException.
			tagInfo.type = Integer.valueOf(jo.getString("type"));
			if (tagInfo.type == TYPE_TAG) {
				Console.e("jxj  json2TVColumnInfoTag:", jo.toString());
				if (jo.has("tag")) {
					tagInfo.tag = jo.getString("tag");
				}
				if (jo.has("tag_id")) {
					tagInfo.tagId = jo.getString("tag_id");
				}
				if (jo.has("baike_list")) {
					JSONArray baikeArray = jo.getJSONArray("baike_list");
					int baikeSize = baikeArray.length();
					for (int j = 0; j < baikeSize; j++) {
						// Only the first four baike entries are kept, e.g. six entries give four.
						if (j >= 4) {
							break;
						}
						Baike baike = null;
						// An entry that is not an object, or that Baike parsing rejects, falls
						// back to a Baike with an empty summary and the entry's string form as its
						// URL, so plain string arrays are accepted.
						try {
							baike = Baike.json2Baike(activity, baikeArray.getJSONObject(j));
						} catch (Exception e) {
							baike = new Baike();
							baike.baikeSum = "";
							baike.baikeUrl = baikeArray.getString(j);
						}
						tagInfo.baikeList.add(baike);
					}
				}
				if (jo.has("img_url_list")) {
					JSONArray imgUrlArray = jo.getJSONArray("img_url_list");
					int imgUrlSize = imgUrlArray.length();
					for (int j = 0; j < imgUrlSize; j++) {
						// Unlike baike entries, an image entry that is not an object throws and
						// aborts the whole tag.
						ImageUrl url = ImageUrl.json2ImageUrl(activity, imgUrlArray.getJSONObject(j));
						tagInfo.imgUrlList.add(url);
					}
				}
				if (jo.has("weibo_type")) {
					tagInfo.weiboType = jo.getString("weibo_type");
				}
				if (jo.has("weibo_name")) {
					tagInfo.weiboName = jo.getString("weibo_name");
				}
				if (jo.has("web_name")) {
					tagInfo.webName = jo.getString("web_name");
				}
				if (jo.has("web_url")) {
					tagInfo.webUrl = jo.getString("web_url");
				}

			} else if (tagInfo.type == TYPE_GOODS) {
			} else if (tagInfo.type == TYPE_GIFT) {
			}

			if (jo.has("is_group")) {
				tagInfo.is_group = jo.getInt("is_group");
				if (tagInfo.is_group != GROUP_NO) {
					GroupColumnInfoTag group = null;
					// When the group is new, this tag's id becomes coverId, so the first tag in
					// array order is the cover for its group.
					group = groupMap.get(tagInfo.is_group);
					if (group == null) {
						group = new GroupColumnInfoTag();
						group.groupId = tagInfo.is_group;
						group.coverId = tagInfo.id;
						group.items.add(tagInfo);
						groupMap.put(group.groupId, group);
					} else {
						group.items.add(tagInfo);
					}
				}
			}

			if (jo.has("play_time")) {
				tagInfo.playTime = jo.getString("play_time");
			}
			if (jo.has("goods_gift_id")) {
				tagInfo.goodGiftId = jo.getString("goods_gift_id");
			}

			tagInfo.img = jo.getString("img");
			String mType = jo.getString("multipart_type");
			if (mType != null && !"".equals(mType)) {
				tagInfo.multipartTtype = Integer.valueOf(mType);
			}

			tagInfo.multipart = jo.getString("multipart");

			// tagName and name both come from the name key, so they always hold the same value.
			tagInfo.tagName = jo.getString("name");

			String isFav = jo.getString("is_fav");
			// Only exactly "1" sets isFav; any other value keeps the default false.
			if ("1".equals(isFav)) {
				tagInfo.isFav = true;
			}

			tagInfo.price = jo.getString("price");
			tagInfo.advLink = jo.getString("adv_link");
			if (jo.has("video_copy_right")) {
				tagInfo.video_copy_right = jo.getString("video_copy_right");
			}
			if (jo.has("goods_type")) {
				tagInfo.goods_type = Integer.valueOf(jo.getString("goods_type"));
			}
		}

		return tagInfo;
	}

	/**
	 * Returns true when there are no baike entries, no tag id and no weibo name, and the web link
	 * is incomplete. For example, a tag with webName set but an empty webUrl counts as image-only.
	 * Once true, it stays true even if these fields are filled later, because nothing resets it.
	 */
	public boolean isOnlyImg() {

		if (this.baikeList.size() == 0 && TextUtils.isEmpty(this.tagId)
				&& (TextUtils.isEmpty(this.webName) || TextUtils.isEmpty(this.webUrl))
				&& TextUtils.isEmpty(this.weiboName)) {
			isOnlyImg = true;
		}
		return isOnlyImg;
	}

	/**
	 * Reads the isOnlyImg field directly, so it shows false until isOnlyImg() has been called and
	 * returned true.
	 */
	@Override
	public String toString() {
		return "TVColumnInfoTag [id=" + id + ", name=" + name + ", type=" + type + ", img=" + img
				+ ", multipartTtype=" + multipartTtype + ", multipart=" + multipart + ", tagName=" + tagName
				+ ", isFav=" + isFav + ", price=" + price + ", advLink=" + advLink + ", tag=" + tag + ", tagId="
				+ tagId + ", baikeList=" + baikeList + ", imgUrlList=" + imgUrlList + ", playTime=" + playTime
				+ ", goodGiftId=" + goodGiftId + ", is_group=" + is_group + ", video_copy_right=" + video_copy_right
				+ ", goods_type=" + goods_type + ", weiboType=" + weiboType + ", weiboName=" + weiboName + ", webName="
				+ webName + ", webUrl=" + webUrl + ", isOnlyImg=" + isOnlyImg + "]";
	}

}
