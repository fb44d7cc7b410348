/*
 * Binds a Comments list to list rows. Each row shows a weibo's author avatar, text, optional
 * picture, date and source, plus a quoted reply block when a comment has both a tweet and a
 * retweet. getView picks which Weibo to show, fills a cached CommentHolder, and passes the row
 * index to ImageUtil for avatar and picture loading. When isWeibo is true, each row also gets
 * repost and comment buttons. Their clicks either send a binding message to the caller's Handler
 * or open a WeiboOptDialog that starts a runnable on a new thread. The dialog, its positive
 * listener and hasBinded are adapter fields shared by every row, so each click overwrites what the
 * previous click set.
 */
package com.ralrebex.szxb.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.R;
import com.ralrebex.szxb.activity.BaseActivity;
import com.ralrebex.szxb.model.Comment;
import com.ralrebex.szxb.model.Comments;
import com.ralrebex.szxb.model.Weibo;
import com.ralrebex.szxb.runnable.UserCommentWeiboRunnable;
import com.ralrebex.szxb.runnable.UserTransferWeiBoRunnable;
import com.ralrebex.szxb.util.Dates;
import com.ralrebex.szxb.util.ImageUtil;
import com.ralrebex.szxb.util.InputMethodUtils;
import com.ralrebex.szxb.widget.WeiboOptDialog;

public class CommentAdapter extends BaseAdapter {

	private Comments comments;
	private BaseActivity activity;
	private LayoutInflater mInflater;
	private Handler mHandler;
	/**
	 * When true, rows expose the repost and share buttons and wire their click handlers; the
	 * three-argument constructor passes true.
	 */
	private boolean mIsWeibo = false;
	/**
	 * Holds the most recently opened dialog; mNbClickListener and each positive listener act on
	 * whatever this field holds when they run, not on a dialog captured per row.
	 */
	protected WeiboOptDialog weiboOptDialog;
	private Weibo weibo;

	public CommentAdapter(BaseActivity activity, Handler handler, Comments comments) {
		this(activity, handler, comments, true);
	}

	public CommentAdapter(BaseActivity activity, Handler handler, Comments data, boolean isWeibo) {
		this.activity = activity;
		mHandler = handler;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		comments = data;
		mIsWeibo = isWeibo;
	}

	@Override
	public int getCount() {
		// Zero rows when no Comments object was given; after clear() the count is 1, for the
		// placeholder Comment.
		return comments == null ? 0 : comments.commentList.size();
	}

	@Override
	public Object getItem(int index) {
		return comments == null ? null : comments.commentList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {

		final Comment mComment = (Comment) getItem(index);
		// A Comment with neither tweet nor retweet, such as the one clear() inserts, renders as an
		// empty hidden view.
		if (mComment.tweet == null && mComment.retweet == null) {
			// The placeholder is a bare View with no CommentHolder tag. The else branch below
			// inflates a fresh row when a recycled view carries no holder.
			view = new View(activity);
			view.setVisibility(View.GONE);
		} else {
			CommentHolder mCommentHolder;
			if (view == null || view.getTag() == null) {

				view = mInflater.inflate(R.layout.comment_item, null);
				mCommentHolder = new CommentHolder();
				// The buttons are looked up only in weibo mode, so ivRepost and ivShare stay null
				// in holders built by a non-weibo adapter; their shared parent is made visible
				// here.
				if (mIsWeibo) {
					mCommentHolder.ivRepost = (ImageView) view.findViewById(R.id.iv_repost);
					mCommentHolder.ivShare = (ImageView) view.findViewById(R.id.iv_share);
					((View) mCommentHolder.ivRepost.getParent()).setVisibility(View.VISIBLE);
				}
				mCommentHolder.imageviewCommentHead = (ImageView) view.findViewById(R.id.imageview_comment_item_head);
				mCommentHolder.textviewCommentContent = (TextView) view.findViewById(R.id.textview_comment_item_content);
				mCommentHolder.linearlayoutReply = (LinearLayout) view.findViewById(R.id.linearlayout_comment_item_reply);
				mCommentHolder.linearlayoutContent = (LinearLayout) view.findViewById(R.id.linearlayout_comment_item_content);
				mCommentHolder.textviewPeplyContent = (TextView) view.findViewById(R.id.textview_comment_item_reply_content);
				mCommentHolder.textviewCommentDataAndSource = (TextView) view.findViewById(R.id.textview_comment_item_date_and_source);
				mCommentHolder.imageviewComment = (ImageView) view.findViewById(R.id.imageView_comment_item_img);
				mCommentHolder.imageviewCommentReply = (ImageView) view.findViewById(R.id.imageView_comment_item_reply_img);
				view.setTag(mCommentHolder);
			} else {
				mCommentHolder = (CommentHolder) view.getTag();
			}
			if (mIsWeibo) {
				Comment mComment1 = (Comment) comments.commentList.get(index);
				// Prefers the tweet and falls back to the retweet; this is the post that repost
				// and comment act on, captured per row by the listeners below.
				final Weibo weibo = (mComment1.tweet == null ? mComment1.retweet : mComment1.tweet);
				mCommentHolder.ivRepost.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isSBind = ((RalreBexApplication) activity.getApplication()).account.isSweiboCheck;
						boolean isQBind = ((RalreBexApplication) activity.getApplication()).account.isQweibocheck;
						boolean isQZBind = ((RalreBexApplication) activity.getApplication()).account.isQZonecheck;
						// The binding flags are read at click time, not when the row is drawn, so
						// a later bind or unbind takes effect without redrawing.
						hasBinded = isQBind || isQZBind || isSBind;
						// Type 1 needs the S flag and type 2 the Q flag. msg.what is 1001 when no
						// account at all is bound and 1004 when some other one is. Example: type 2
						// with only QZone bound gives isQBind false, hasBinded true, so what 1004
						// with obj 2. Any other type, or a bound matching flag, opens the dialog
						// instead.
						if (!isSBind && weibo.weiboType == 1) {
							Message msg = mHandler.obtainMessage();
							msg.obj = weibo.weiboType;
							if (!hasBinded) {
								msg.what = 1001;
							} else {
								msg.what = 1004;
							}
							mHandler.sendMessage(msg);
						} else if (!isQBind && weibo.weiboType == 2) {
							Message msg = mHandler.obtainMessage();
							msg.obj = weibo.weiboType;
							if (!hasBinded) {
								msg.what = 1001;
							} else {
								msg.what = 1004;
							}
							mHandler.sendMessage(msg);
						} else {
							weiboOptDialog = new WeiboOptDialog(activity, R.style.comment_send_dialog);
							weiboOptDialog.showDialog();
							// Replaces the shared positive listener; it reads weibo from this
							// row's closure, so the runnable gets this row's id and type.
							mPbClickListener = new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									InputMethodUtils.hideImm(weiboOptDialog.mTxtInput);
									weiboOptDialog.dismiss();
									// After hiding the keyboard and dismissing, the repost starts
									// on a separate thread with the typed text, the weibo id and
									// type, and mHandler.
									new Thread(new UserTransferWeiBoRunnable(activity, mHandler, weiboOptDialog.getContent(), weibo.weiboId, weibo.weiboType))
											.start();
								}
							};
							weiboOptDialog.setPositiveButton(R.string.btn_repost, mPbClickListener);
							weiboOptDialog.setNegativeButton(mNbClickListener);
						}
					}

				});

				// Same binding checks and messages as repost. Here the positive button is labelled
				// comment and starts UserCommentWeiboRunnable, and it dismisses without hiding the
				// keyboard first.
				mCommentHolder.ivShare.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isSBind = ((RalreBexApplication) activity.getApplication()).account.isSweiboCheck;
						boolean isQBind = ((RalreBexApplication) activity.getApplication()).account.isQweibocheck;
						boolean isQZBind = ((RalreBexApplication) activity.getApplication()).account.isQZonecheck;
						hasBinded = isQBind || isQZBind || isSBind;
						if (!isSBind && weibo.weiboType == 1) {
							Message msg = mHandler.obtainMessage();
							msg.obj = weibo.weiboType;
							if (!hasBinded) {
								msg.what = 1001;
							} else {
								msg.what = 1004;
							}
							mHandler.sendMessage(msg);
						} else if (!isQBind && weibo.weiboType == 2) {
							Message msg = mHandler.obtainMessage();
							msg.obj = weibo.weiboType;
							if (!hasBinded) {
								msg.what = 1001;
							} else {
								msg.what = 1004;
							}
							mHandler.sendMessage(msg);
						} else {
							weiboOptDialog = new WeiboOptDialog(activity, R.style.comment_send_dialog);
							weiboOptDialog.showDialog();
							mPbClickListener = new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									weiboOptDialog.dismiss();
									new Thread(new UserCommentWeiboRunnable(activity, mHandler, weiboOptDialog.getContent(), weibo.weiboId, weibo.weiboType)).start();
								}
							};
							weiboOptDialog.setPositiveButton(R.string.btn_comment, mPbClickListener);
							weiboOptDialog.setNegativeButton(mNbClickListener);
						}
					}
				});
			}
			// Clearing the bitmap and setting the default head first stops a recycled row from
			// showing the previous row's avatar until setListAvatar supplies this one.
			mCommentHolder.imageviewCommentHead.setImageBitmap(null);
			mCommentHolder.imageviewCommentHead.setImageResource(R.drawable.bg_default_head);
			mCommentHolder.imageviewCommentHead.setTag(index);
			// This line, and the text and date below, read the tweet, or the retweet when a
			// Comment has only a retweet.
			Weibo shown = mComment.tweet != null ? mComment.tweet : mComment.retweet;
			ImageUtil.getInstance().setListAvatar(activity, activity.handler, mCommentHolder.imageviewCommentHead, shown.weiboImg, index);

			mCommentHolder.textviewCommentContent.setText(shown.weiboName + (": ") + shown.weiboText);
			// The picture is shown only for a non-empty image path; otherwise the view is hidden
			// so a recycled row drops an earlier picture.
			if (shown.img != null && shown.img.length() > 0) {
				mCommentHolder.imageviewComment.setVisibility(View.VISIBLE);
				mCommentHolder.imageviewComment.setImageBitmap(null);
				mCommentHolder.imageviewComment.setBackgroundResource(R.drawable.bg_default_picture);
				mCommentHolder.imageviewComment.setTag(index);
				ImageUtil.getInstance().setListImage(activity, activity.handler, mCommentHolder.imageviewComment, shown.img, activity.getResources()
						.getDimensionPixelSize(R.dimen.comment_item_picture_width),
						activity.getResources().getDimensionPixelSize(R.dimen.comment_item_picture_height), index);
			} else {
				mCommentHolder.imageviewComment.setVisibility(View.GONE);
			}
			// The reply block appears only when both exist: the tweet is the main line and the
			// retweet is quoted beneath it. With only a retweet, that retweet is already the main
			// line, so the block is hidden.
			if (mComment.tweet != null && mComment.retweet != null) {
				mCommentHolder.linearlayoutReply.setVisibility(View.VISIBLE);
				mCommentHolder.textviewPeplyContent.setVisibility(View.VISIBLE);
				mCommentHolder.textviewPeplyContent.setText(mComment.retweet.weiboName + (": ") + mComment.retweet.weiboText);
				if (mComment.retweet.img != null && mComment.retweet.img.length() > 0) {
					mCommentHolder.imageviewCommentReply.setVisibility(View.VISIBLE);
					mCommentHolder.imageviewCommentReply.setImageBitmap(null);
					mCommentHolder.imageviewCommentReply.setBackgroundResource(R.drawable.bg_default_picture);
					mCommentHolder.imageviewCommentReply.setTag(index);
					ImageUtil.getInstance().setListImage(activity, activity.handler, mCommentHolder.imageviewCommentReply, mComment.retweet.img, activity
							.getResources().getDimensionPixelSize(R.dimen.comment_item_picture_width),
							activity.getResources().getDimensionPixelSize(R.dimen.comment_item_picture_height), index);
				} else {
					mCommentHolder.imageviewCommentReply.setVisibility(View.GONE);
				}
			} else {
				mCommentHolder.linearlayoutReply.setVisibility(View.GONE);
				mCommentHolder.textviewPeplyContent.setVisibility(View.GONE);
			}
			Dates.setTimeType(mCommentHolder.textviewCommentDataAndSource, shown.weiboTime, shown.weiboSource);
		}
		return view;
	}

	// 清空列表
	public void clear() {
		// Leaves one blank Comment rather than an empty list, so getCount returns 1 and getView
		// draws a single hidden row; comments must be non-null here.
		comments.commentList.clear();
		comments.commentList.add(new Comment());
		notifyDataSetChanged();
	}

	/**
	 * Cached in each row's tag so recycled rows skip findViewById; ivRepost and ivShare are set
	 * only in weibo mode.
	 */
	public class CommentHolder {
		ImageView imageviewCommentHead;
		TextView textviewCommentContent;
		LinearLayout linearlayoutReply;
		LinearLayout linearlayoutContent;
		TextView textviewPeplyContent;
		TextView textviewCommentDataAndSource;
		ImageView ivRepost;
		ImageView ivShare;
		ImageView imageviewComment;
		ImageView imageviewCommentReply;
	}

	/**
	 * Recomputed on each button click: true when any of the three accounts is bound.
	 */
	private boolean hasBinded = false;
	protected OnClickListener mPbClickListener;

	/**
	 * Shared cancel handler for both dialogs: hides the keyboard and dismisses whichever dialog
	 * weiboOptDialog holds at that moment.
	 */
	protected OnClickListener mNbClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			InputMethodUtils.hideImm(weiboOptDialog.mTxtInput);
			weiboOptDialog.dismiss();
		}

	};
}
