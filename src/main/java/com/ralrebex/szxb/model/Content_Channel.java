/*
 * Describes one feed item in a channel list and converts it from JSON. json2Channel reads the
 * item's required string fields with getString and tags the item with the channel id it was
 * fetched for. It then collects each feed_images entry's image_id into Images objects. Items of
 * feed type 1 or 2 come back as null so that callers such as ContentChannels can drop them, and
 * the FROM_ fields are public static string codes "0" to "5".
 */
package com.ralrebex.szxb.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Content_Channel implements Serializable {

	private static final String TAG = "Content_Channel";
	private static final long serialVersionUID = 1L;
	public static String FROM_TOPSTORY = "0";
	public static String FROM_CHANNLE =  "1";
	public static String FROM_COLLECTION = "2";
	public static String FROM_DONGTAI = "3";
	public static String FROM_MINE = "4";
	public static String FROM_NOTIFY = "5";
							  
	public int id;
	public String channel_id;
	public String from_channel;// 从哪个频道来的
	public String source_name;// 新闻来源名字
	public String source_id;// 来源id
	public String feed_id;// 新闻id
	public String feed_type;// 新闻类型
	public String title;// 新闻标题
	public String source_image_id;// 来源头像
	public String time;// 时间
	public String like_number;// 赞的数量
	public String comment_number;// 评论的数量
	public String relative_count;// 相关的图文数量
	public List<Images> feed_images;// 图片url的内容
	public String content;// 新闻内容
	public String source_url;// 新闻链接
	/**
	 * Starts false, and json2Channel never sets it.
	 */
	public boolean isClick = false;// 是否点击过
	 public String authorName;//作者名字
	 public String cover;//封面图片
	 public String channelType;//频道类型

	/**
	 * 频道数据转化为此对象
	 * @param object 数据源
	 * @param from_channel 频道id
	 * @return
	 * @throws JSONException
	 */
	public static Content_Channel json2Channel(JSONObject object,String from_channel) throws JSONException {
	     Content_Channel channel = new Content_Channel();
         
		// feed_id is read before the type check, so a missing feed_id throws even for items that
		// would be skipped.
		channel.feed_id = object.getString("feed_id");
		
		String feed_type = object.getString("feed_type");
		if(feed_type==null){
			return null;
		}
		
		// feed types 1 and 2 are skipped
		int feed_type_int = Integer.valueOf(feed_type);
		// A non-numeric feed_type makes Integer.valueOf throw NumberFormatException, which
		// propagates to the caller. For example, "3" continues past these checks, while "2"
		// returns null.
		if(feed_type_int==2){
			return null;
		}
		if(feed_type_int==1){
			return null;
		}
		channel.feed_type = feed_type;;
		channel.title = object.getString("title");
		channel.time = object.getString("time");
		channel.source_image_id = object.getString("source_image_id");
		channel.source_id = object.getString("source_id");
		// The method's from_channel argument goes into channel_id, and the from_channel field
		// itself is left unset.
		channel.channel_id = from_channel;
		channel.source_name = object.getString("source_name");
		channel.like_number = object.getString("like_number");
		channel.comment_number = object.getString("comment_number");
		channel.content = object.getString("content");
		channel.source_url = object.getString("source_url");
		channel.authorName = object.getString("author_name");
		channel.cover = object.getString("cover");
		
		
		// feed_images is required, and an empty array gives an empty, non-null feed_images list.
		JSONArray image_object = object.getJSONArray("feed_images");
		List<Images> list = new ArrayList<Images>();
		if (image_object != null) {
			for (int j = 0; j < image_object.length(); j++) {
				JSONObject image = (JSONObject) image_object.opt(j);
				Images images = new Images();
				// Each image entry must carry image_id, otherwise getString throws and the whole
				// item fails.
				images.setImage_id(image.getString("image_id"));
				list.add(images);
			}
		}
		channel.feed_images = list;
		
		return channel;
	}
}
