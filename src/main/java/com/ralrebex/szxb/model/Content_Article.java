/*
 * A Serializable bean that holds one article's display data: title, source details, time, like
 * state and count, link, body, first comment, comment count, and related feed items as
 * Content_Channel objects. Every value, counts and the liked flag included, is kept as a string
 * and moves only through the getters and setters, and nothing here parses or checks it.
 */
package com.ralrebex.szxb.model;

import java.io.Serializable;
import java.util.List;

public class Content_Article implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;// 新闻标题
	private String source_channel_id;// 来源频道id
	private String source_name;// 新闻来源名字
	private String source_image_id;// 来源头像
	private String time;// 时间
	/**
	 * This is a string rather than a boolean, so callers must agree on which string values mean
	 * liked.
	 */
	private String liked;// 是否被赞
	/**
	 * This count, like comment_count and relative_count, is a string, and any conversion to a
	 * number is left to the caller.
	 */
	private String like_number;// 赞的数量
	private String source_url;// 新闻链接
	private String content;// 新闻内容
	private String comment_content;// 第一条评论
	private String comment_count;// 评论数量
	private String relative_count;// 相关的图文的数量
	/**
	 * This class never creates the list, so it stays null until setRelative_feed is called.
	 */
	private List<Content_Channel> relative_feed;

	public String getLiked() {
		return liked;
	}

	public void setLiked(String liked) {
		this.liked = liked;
	}

	public String getComment_content() {
		return comment_content;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSource_channel_id() {
		return source_channel_id;
	}

	public void setSource_channel_id(String source_channel_id) {
		this.source_channel_id = source_channel_id;
	}

	public String getSource_name() {
		return source_name;
	}

	public void setSource_name(String source_name) {
		this.source_name = source_name;
	}

	public String getSource_image_id() {
		return source_image_id;
	}

	public void setSource_image_id(String source_image_id) {
		this.source_image_id = source_image_id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getLike_number() {
		return like_number;
	}

	public void setLike_number(String like_number) {
		this.like_number = like_number;
	}

	public String getSource_url() {
		return source_url;
	}

	public void setSource_url(String source_url) {
		this.source_url = source_url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public String getRelative_count() {
		return relative_count;
	}

	public void setRelative_count(String relative_count) {
		this.relative_count = relative_count;
	}

	public List<Content_Channel> getRelative_feed() {
		return relative_feed;
	}

	/**
	 * The reference is stored as given, so later changes the caller makes to the list show through
	 * getRelative_feed.
	 */
	public void setRelative_feed(List<Content_Channel> relative_feed) {
		this.relative_feed = relative_feed;
	}

}
