/*
 * Keeps one inflated page View per TV column in viewList, at the same index as that column in
 * columns.columns, and serves the pages through the PagedAdapter getters. update(TVColumns)
 * rebinds, appends or trims pages, and updatePage fills each page from its TVColumn: header
 * poster, toolbar, vote block, status bubbles, progress, introduction, play-data tags, and either
 * an InfomationStreamAdapter or a CommentAdapter for its list. Incremental calls
 * (updateLiveStream, insertTag, updateMoreStreamTag, updateColumnProgress) act on the page at
 * pageSelected, which callers set through setPageSelected. Click listeners start background
 * runnables for follow, order, vote, share and loading more tags. processOperation,
 * changeAddingState and removeScrollView then apply an outcome to the page whose column id
 * matches.
 */
package com.ralrebex.szxb.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.R;
import com.ralrebex.szxb.activity.ChatRoomsListActivity;
import com.ralrebex.szxb.activity.ColumnInfoActivity;
import com.ralrebex.szxb.activity.CommentActivity;
import com.ralrebex.szxb.activity.LoginActivity;
import com.ralrebex.szxb.activity.MainActivity;
import com.ralrebex.szxb.activity.PeriodVideosActivity;
import com.ralrebex.szxb.activity.VideoViewActivity;
import com.ralrebex.szxb.activity.WebViewActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Comment;
import com.ralrebex.szxb.model.Comments;
import com.ralrebex.szxb.model.GroupColumnInfoTag;
import com.ralrebex.szxb.model.GroupColumnInfoTagIntent;
import com.ralrebex.szxb.model.InteractiveEntry;
import com.ralrebex.szxb.model.PlayData;
import com.ralrebex.szxb.model.TVColumn;
import com.ralrebex.szxb.model.TVColumnInfoItems;
import com.ralrebex.szxb.model.TVColumnInfoTag;
import com.ralrebex.szxb.model.TVColumns;
import com.ralrebex.szxb.model.Vote;
import com.ralrebex.szxb.model.VoteOption;
import com.ralrebex.szxb.model.Votes;
import com.ralrebex.szxb.runnable.ChangeUserAttentionRunnable;
import com.ralrebex.szxb.runnable.ChangeUserOrderRunnable;
import com.ralrebex.szxb.runnable.GetColumnShareRunnable;
import com.ralrebex.szxb.runnable.TagLiveStreamMoreRunnable;
import com.ralrebex.szxb.runnable.VoteRunnable;
import com.ralrebex.szxb.util.ContextUtil;
import com.ralrebex.szxb.util.DateUtil;
import com.ralrebex.szxb.util.Dates;
import com.ralrebex.szxb.util.ImageUtil;
import com.ralrebex.szxb.util.LogRecord;
import com.ralrebex.szxb.util.StringUtil;
import com.ralrebex.szxb.widget.DownAnimationLinearLayout;
import com.ralrebex.szxb.widget.GamePredictView;
import com.ralrebex.szxb.widget.RalrebexToast;
import com.ralrebex.szxb.widget.ShareDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Most methods use one page number to index both viewList and columns.columns, so the two lists
 * are read as parallel. createEmptyPage is the exception: it grows viewList alone.
 */
public class MainAdapter extends PagedAdapter {
  /**
   * Threshold for the "more" footer. initScrollview shows it once a column holds at least 50
   * stream tags. updateMoreStreamTag removes it when a fetched batch has fewer than 50, since that
   * batch is read as the last one.
   */
  private static final int MAX_NUM_ADDING_LIST = 50;
  private static final String TAG = "MainAdapter";

  /**
   * Values for the type argument of processOperation, which picks the follow, order or favourite
   * branch.
   */
  public static final int TYPE_FOLLOW = 1001;
  public static final int TYPE_ORDER = 1002;
  public static final int TYPE_FAV = 1003;

  /**
   * 0 and 1 match the positions of "add" and "del" in cmdArray and the 0/1 tags kept on the follow
   * and order views.
   */
  private static final int TYPE_ADD = 0;
  private static final int TYPE_DEL = 1;

  private MainActivity activity;
  private List<View> viewList = new ArrayList<View>();
  private TVColumns columns;
  /**
   * Indexed by the 0/1 tag of the follow or order view. A tag of 0 sends "add" and a tag of 1
   * sends "del".
   */
  private String[] cmdArray = { "add", "del" };

  /**
   * Kept so that a follow or order click is ignored while the thread of the previous request is
   * still alive.
   */
  private Thread attentionThread;
  private Thread orderThread;

  private ShareDialog mDialog;
  private RalrebexToast toast;

  /**
   * Index of the shown page, written only by setPageSelected. getPageSelected turns a negative
   * value into 0.
   */
  private int pageSelected;

  /**
   * Views found on page 0 and kept so later calls can hide them. loadingCheckerThread holds the
   * one timeout thread started by startLoadingChecker.
   */
  private View viewPageErrorInfo;
  private View viewPageWaiting;
  private Thread loadingCheckerThread;

  /**
   * columns is held by reference and changed in place by every update method, so the caller sees
   * those changes. viewList starts empty, so no page exists until update or createEmptyPage runs.
   */
  public MainAdapter(MainActivity activity, TVColumns columns) {
    super();
    this.activity = activity;
    toast = new RalrebexToast(activity);
    this.columns = columns;
  }

  /**
   * Returns -1 for null input, otherwise the page the caller should select. That value is a local,
   * and the pageSelected field is left alone.
   */
  public int update(TVColumns tmp) {
    if (tmp == null) {
      return -1;
    }
    int pageSelected = 0;

    // Only a non-empty server timestamp replaces the stored one. An empty reply keeps the previous
    // time that the status, progress and vote checks read.
    String timeStamp = tmp.timeStamp;
    if (timeStamp != null && !"".equals(timeStamp)) {
      columns.timeStamp = timeStamp;
    }
    int num = viewList.size();
    boolean bHasRecommend = false;
    // If pages already exist and the first column has isRecommend false, that column and its page
    // stay at index 0. The new columns then follow from index 1, and 1 is returned. Otherwise the
    // column list is replaced outright.
    if (num > 0) {
      Console.d(TAG, "viewList size " + viewList.size() + ", columns.columns size "
          + columns.columns.size());
      TVColumn column = columns.columns.get(0);
      if (column.isRecommend == false) {
        bHasRecommend = true;
        pageSelected = 1;
        columns.columns.clear();
        columns.columns.add(column);
        columns.columns.addAll(tmp.columns);
      } else {
        columns.columns.clear();
        columns.columns.addAll(tmp.columns);
      }
    } else {
      Console.d(TAG, "viewList size " + viewList.size() + ", columns.columns size "
          + columns.columns.size());
      columns.columns.clear();
      columns.columns.addAll(tmp.columns);
    }
    // From here num counts the incoming columns, not the pages.
    num = tmp.columns.size();
    if (bHasRecommend) {
      // Kept-first-page case: page i shows tmp.columns[i-1]. Example: 4 pages (the kept one plus
      // 3) and 5 incoming columns. Pages 1 to 3 are rebound to tmp 0 to 2, then two new pages are
      // inflated for tmp 3 and 4, giving 6 pages.
      if (num > viewList.size() - 1) {
        int i = 1;
        for (; i < num + 1 && i < viewList.size(); ++i) {
          View view = viewList.get(i);
          updatePage(tmp.columns.get(i - 1), view);
        }
        // Passing null makes updatePage inflate a new page with its header and footer. That page
        // is then appended.
        for (; i < num + 1; ++i) {
          viewList.add(updatePage(tmp.columns.get(i - 1), null));
        }
      } else if (num == viewList.size() - 1) {
        for (int i = 1; i < num + 1; ++i) {
          View view = viewList.get(i);
          updatePage(tmp.columns.get(i - 1), view);
        }
      } else {
        int i = 1;
        for (; i < num + 1; ++i) {
          View view = viewList.get(i);
          updatePage(tmp.columns.get(i - 1), view);
        }
        // i now equals num + 1, so the loop below removes tmpSize - (num + 1) pages from the end.
        // Example: 6 pages and 3 incoming columns rebind pages 1 to 3 and remove 2, leaving 4.
        int tmpSize = viewList.size();
        // drop surplus pages from the end
        for (; i < tmpSize; ++i) {
          viewList.remove(viewList.size() - 1);
        }
      }
    } else {
      // Same three cases without the kept page, so page i shows tmp.columns[i].
      if (num > viewList.size()) {
        int i = 0;
        for (; i < num && i < viewList.size(); ++i) {
          View view = viewList.get(i);
          updatePage(tmp.columns.get(i), view);
        }
        for (; i < num; ++i) {
          viewList.add(updatePage(tmp.columns.get(i), null));
        }
      } else if (num == viewList.size()) {
        for (int i = 0; i < num; ++i) {
          View view = viewList.get(i);
          updatePage(tmp.columns.get(i), view);
        }
      } else {
        int i = 0;
        for (; i < num; ++i) {
          View view = viewList.get(i);
          updatePage(tmp.columns.get(i), view);
        }
        int tmpSize = viewList.size();
        // drop surplus pages from the end
        for (; i < tmpSize; ++i) {
          viewList.remove(viewList.size() - 1);
        }
      }
    }
    Console.d(TAG, "viewList size " + viewList.size());
    // Makes the pager read getCount and the page list again after pages were added or removed.
    notifyDataSetChanged();

    return pageSelected;
  }

  /**
   * Copies favourite flags from a group fetched elsewhere into the matching group of the selected
   * column. The match is the first group with the same coverId. A null coverId returns at once.
   */
  public void updateGroupGoods(GroupColumnInfoTagIntent goodGiftList) {
    if (goodGiftList.coverId == null) {
      return;
    }

    int pageSelected = getPageSelected();
    TVColumn column = columns.columns.get(pageSelected);

    int groupSize = column.groups.size();

    for (int i = 0; i < groupSize; i++) {
      GroupColumnInfoTag infoItem = column.groups.get(i);
      Console.d("MainAdapter", "old infoItem id " + infoItem.coverId);
      if (goodGiftList == null || goodGiftList.coverId.equals(infoItem.coverId) == false) {
        continue;
      }
      // If the first item's favourite state changed, the footer icons on the selected page are
      // redrawn before the model is updated.
      TVColumnInfoTag item = goodGiftList.items.get(0);
      TVColumnInfoTag itemSelected = infoItem.items.get(0);
      if (itemSelected.isFav != item.isFav) {
        updateLiveStreamFavouriteState(pageSelected, item);
      }
      // The loop walks goodGiftList.items and indexes infoItem.items with the same j, so both
      // lists are read as having the same order and at least that length.
      int size = goodGiftList.items.size();
      for (int j = 0; j < size; j++) {
        Console.d("MainAdapter", "修改 infoItem " + infoItem.items.get(j));
        infoItem.items.get(j).isFav = goodGiftList.items.get(j).isFav;
      }
      break;
    }
  }

  /**
   * Walks the children of the footer's left and right columns. Each child holds either a
   * live-image block or a group-goods block, and the favourite icon's tag holds the
   * TVColumnInfoTag bound to it. A child whose id matches item takes item.isFav. Every tagged
   * child has its icon redrawn from its own flag. A page index out of range does nothing.
   */
  public void updateLiveStreamFavouriteState(int pageSelected, TVColumnInfoTag item) {
    if (pageSelected < 0 || pageSelected >= viewList.size()) {
      return;
    }
    Console.d(TAG, "item id " + item.id);
    View view = viewList.get(pageSelected);
    DownAnimationLinearLayout layout = (DownAnimationLinearLayout) view
        .findViewById(R.id.relativelayout_comlumn_left);
    RelativeLayout relativeLayoutGoodGift;
    int size = layout.getChildCount();
    for (int i = 0; i < size; i++) {
      View relativeLayout = layout.getChildAt(i);
      relativeLayoutGoodGift = (RelativeLayout) relativeLayout
          .findViewById(R.id.relativelayout_column_live_image_main);
      // Without a live-image block the child is tried as a group-goods block. A child with neither
      // block, or with an untagged icon, is skipped.
      if (relativeLayoutGoodGift == null) {
        relativeLayoutGoodGift = (RelativeLayout) relativeLayout
            .findViewById(R.id.relativelayout_group_goods_main);
        if (relativeLayoutGoodGift == null) {
          continue;
        }
        ImageView imageViewFavorite = (ImageView) relativeLayoutGoodGift
            .findViewById(R.id.imageview_group_goods_favorite);
        TVColumnInfoTag infoItem = (TVColumnInfoTag) imageViewFavorite.getTag();
        if (infoItem == null) {
          continue;
        }
        Console.d(TAG, "<<< infoItem.id L >>> " + infoItem.id);
        if (item.id.equals(infoItem.id)) {
          infoItem.isFav = item.isFav;
        }
        if (infoItem.isFav) {
          imageViewFavorite.setImageResource(R.drawable.bt_column_fav_yes);
        } else {
          imageViewFavorite.setImageResource(R.drawable.bt_column_fav_no);
        }
      } else {
        ImageView imageViewFavorite = (ImageView) relativeLayoutGoodGift
            .findViewById(R.id.imageview_column_live_image_favorite);
        TVColumnInfoTag infoItem = (TVColumnInfoTag) imageViewFavorite.getTag();
        if (infoItem == null) {
          continue;
        }
        Console.d(TAG, "<<< infoItem.id L >>> " + infoItem.id);
        if (item.id.equals(infoItem.id)) {
          infoItem.isFav = item.isFav;
        }
        if (infoItem.isFav) {
          imageViewFavorite.setImageResource(R.drawable.bt_column_fav_yes);
        } else {
          imageViewFavorite.setImageResource(R.drawable.bt_column_fav_no);
        }
      }
    }
    // The right column is handled exactly like the left one.
    layout = (DownAnimationLinearLayout) view.findViewById(R.id.relativelayout_comlumn_right);
    size = layout.getChildCount();
    for (int i = 0; i < size; i++) {
      View relativeLayout = layout.getChildAt(i);
      relativeLayoutGoodGift = (RelativeLayout) relativeLayout
          .findViewById(R.id.relativelayout_column_live_image_main);
      if (relativeLayoutGoodGift == null) {
        relativeLayoutGoodGift = (RelativeLayout) relativeLayout
            .findViewById(R.id.relativelayout_group_goods_main);
        if (relativeLayoutGoodGift == null) {
          continue;
        }
        ImageView imageViewFavorite = (ImageView) relativeLayoutGoodGift
            .findViewById(R.id.imageview_group_goods_favorite);
        TVColumnInfoTag infoItem = (TVColumnInfoTag) imageViewFavorite.getTag();
        if (infoItem == null) {
          continue;
        }
        Console.d(TAG, "<<< infoItem.id R >>> " + infoItem.id);
        if (item.id.equals(infoItem.id)) {
          infoItem.isFav = item.isFav;
        }
        if (infoItem.isFav) {
          imageViewFavorite.setImageResource(R.drawable.bt_column_fav_yes);
        } else {
          imageViewFavorite.setImageResource(R.drawable.bt_column_fav_no);
        }
      } else {
        ImageView imageViewFavorite = (ImageView) relativeLayoutGoodGift
            .findViewById(R.id.imageview_column_live_image_favorite);
        TVColumnInfoTag infoItem = (TVColumnInfoTag) imageViewFavorite.getTag();
        if (infoItem == null) {
          continue;
        }
        Console.d(TAG, "<<< infoItem.id R >>> " + infoItem.id);
        if (item.id.equals(infoItem.id)) {
          infoItem.isFav = item.isFav;
        }
        if (infoItem.isFav) {
          imageViewFavorite.setImageResource(R.drawable.bt_column_fav_yes);
        } else {
          imageViewFavorite.setImageResource(R.drawable.bt_column_fav_no);
        }
      }
    }
  }

  /**
   * deletedIds is a comma list of goodGiftId values. Example: "12,34" splits into ["12","34"], and
   * any tagged item whose goodGiftId is "34" gets isFav false and the "no" icon. This runs over
   * every page and also clears the flag in the groups of columns.columns at the same index k.
   */
  public void updateLiveStreamFavouriteState(String deletedIds) {
    Console.d(TAG, "deletedIds " + deletedIds);
    String[] idArray = deletedIds.split(",");
    boolean bDeleted = false;
    int size;
    RelativeLayout relativeLayoutGoodGift;
    int tmp = viewList.size();
    for (int k = 0; k < tmp; k++) {
      View view = viewList.get(k);
      DownAnimationLinearLayout layout = (DownAnimationLinearLayout) view
          .findViewById(R.id.relativelayout_comlumn_left);
      size = layout.getChildCount();
      for (int i = 0; i < size; i++) {
        View relativeLayout = layout.getChildAt(i);
        relativeLayoutGoodGift = (RelativeLayout) relativeLayout
            .findViewById(R.id.relativelayout_column_live_image_main);
        if (relativeLayoutGoodGift == null) {
          relativeLayoutGoodGift = (RelativeLayout) relativeLayout
              .findViewById(R.id.relativelayout_group_goods_main);
          if (relativeLayoutGoodGift == null) {
            continue;
          }
          ImageView imageViewFavorite = (ImageView) relativeLayoutGoodGift
              .findViewById(R.id.imageview_group_goods_favorite);
          TVColumnInfoTag infoItem = (TVColumnInfoTag) imageViewFavorite.getTag();
          if (infoItem == null) {
            continue;
          }
          // Reset for each child, so an icon is redrawn only when this child matched. Icons of
          // unmatched children keep their current image.
          bDeleted = false;
          for (String id : idArray) {
            if (id.equals(infoItem.goodGiftId)) {
              infoItem.isFav = false;
              bDeleted = true;
              break;
            }
          }
          if (bDeleted) {
            imageViewFavorite.setImageResource(R.drawable.bt_column_fav_no);
          }
        } else {
          ImageView imageViewFavorite = (ImageView) relativeLayoutGoodGift
              .findViewById(R.id.imageview_column_live_image_favorite);
          TVColumnInfoTag infoItem = (TVColumnInfoTag) imageViewFavorite.getTag();
          if (infoItem == null) {
            continue;
          }
          bDeleted = false;
          for (String id : idArray) {
            if (id.equals(infoItem.goodGiftId)) {
              infoItem.isFav = false;
              bDeleted = true;
              break;
            }
          }
          if (bDeleted) {
            imageViewFavorite.setImageResource(R.drawable.bt_column_fav_no);
          }
        }
      }
      layout = (DownAnimationLinearLayout) view.findViewById(R.id.relativelayout_comlumn_right);
      size = layout.getChildCount();
      for (int i = 0; i < size; i++) {
        View relativeLayout = layout.getChildAt(i);
        relativeLayoutGoodGift = (RelativeLayout) relativeLayout
            .findViewById(R.id.relativelayout_column_live_image_main);
        if (relativeLayoutGoodGift == null) {
          relativeLayoutGoodGift = (RelativeLayout) relativeLayout
              .findViewById(R.id.relativelayout_group_goods_main);
          if (relativeLayoutGoodGift == null) {
            continue;
          }
          ImageView imageViewFavorite = (ImageView) relativeLayoutGoodGift
              .findViewById(R.id.imageview_group_goods_favorite);
          TVColumnInfoTag infoItem = (TVColumnInfoTag) imageViewFavorite.getTag();
          if (infoItem == null) {
            continue;
          }
          bDeleted = false;
          for (String id : idArray) {
            if (id.equals(infoItem.goodGiftId)) {
              infoItem.isFav = false;
              bDeleted = true;
              break;
            }
          }
          if (bDeleted) {
            imageViewFavorite.setImageResource(R.drawable.bt_column_fav_no);
          }
        } else {
          ImageView imageViewFavorite = (ImageView) relativeLayoutGoodGift
              .findViewById(R.id.imageview_column_live_image_favorite);
          TVColumnInfoTag infoItem = (TVColumnInfoTag) imageViewFavorite.getTag();
          if (infoItem == null) {
            continue;
          }
          bDeleted = false;
          for (String id : idArray) {
            if (id.equals(infoItem.goodGiftId)) {
              infoItem.isFav = false;
              bDeleted = true;
              break;
            }
          }
          if (bDeleted) {
            imageViewFavorite.setImageResource(R.drawable.bt_column_fav_no);
          }
        }
      }

      // The model is updated too, so a later rebind through updatePage shows the same state as the
      // icons. The loop reads columns.columns.get(k) for every page k.
      TVColumn column = columns.columns.get(k);
      int groupSize = column.groups.size();
      for (int j = 0; j < groupSize; j++) {
        GroupColumnInfoTag group = column.groups.get(j);
        int infosSize = group.items.size();
        for (int l = 0; l < infosSize; l++) {
          // Each item stops comparing at the first id that matches.
          for (String id : idArray) {
            TVColumnInfoTag item = group.items.get(l);
            if (id.equals(item.goodGiftId)) {
              item.isFav = false;
              break;
            }
          }
        }
      }
    }
  }

  /**
   * Replaces the column at index 0 and rebinds page 0 in place. Both lists must already hold a
   * first entry, because get(0) and remove(0) are called unconditionally.
   */
  public void update(TVColumn tmp) {
    if (tmp == null) {
      return;
    }

    String timeStamp = tmp.timeStamp;
    if (timeStamp != null && !"".equals(timeStamp)) {
      columns.timeStamp = timeStamp;
    }

    Console.d(TAG, "viewList size " + viewList.size() + ", columns.columns size "
        + columns.columns.size());

    View oldView = viewList.get(0);
    columns.columns.remove(0);
    // A column without a name is only logged. It is still stored and bound.
    if (tmp.name == null || "".equals(tmp.name)) {
      Console.e(TAG, "栏目id " + tmp.id + ", TVid " + tmp.tvId + ", TV名称 " + tmp.tvName);
    }
    columns.columns.add(0, tmp);

    updatePage(tmp, oldView);
    notifyDataSetChanged();
  }

  /**
   * Refreshes the selected page from newly fetched stream items and votes. It updates the vote
   * block, status bubbles, progress, score and introduction, prepends new tags, shows or hides the
   * empty label, and refreshes the chat room button. A column without an id, such as a placeholder
   * page, returns before anything changes.
   */
  public void updateLiveStream(TVColumnInfoItems infoItems, Votes votes) {
    if (infoItems == null) {
      return;
    }
    int pageSelected = getPageSelected();
    TVColumn column = columns.columns.get(pageSelected);
    if (column.id == null || "".equals(column.id)) {
      return;
    }

    String timeStamp = infoItems.timeStamp;
    if (timeStamp != null && !"".equals(timeStamp)) {
      columns.timeStamp = timeStamp;
    }

    // getItem returns the stored page View for this index.
    View view = (View) getItem(pageSelected);
    // The progress bar is looked up from the root view rather than the page, so it may sit outside
    // the page. It is null-checked before use.
    ProgressBar progressBarColumnLive = (ProgressBar) view.getRootView().findViewById(
        R.id.progressbar_column_header);
    TextView textviewBubbleUnstart = (TextView) view
        .findViewById(R.id.textview_column_header_bubble_unstart);
    TextView textviewBubbleFinish = (TextView) view
        .findViewById(R.id.textview_column_header_bubble_finish);
    // 预测新拿回来的vote结果
    column.votes = votes;
    GamePredictView gamePredictView = (GamePredictView) view.findViewById(R.id.gamepredictview);
    gamePredictView.setVisibility(View.GONE);
    // With voteType set to 1, only the header vote path runs and hasVote stays false. The bubbles
    // below therefore follow the column status.
    int voteType = 1;
    boolean hasVote = false;
    if (voteType == 1) {
      // 投票
      gamePredictView.setVisibility(View.GONE);
      processVote(view, column.votes);
    } else if (voteType == 2) {
      gamePredictView.setVisibility(View.VISIBLE);
      hasVote = processVote(gamePredictView, column.votes);
    }
    // The branches below read 0 as not started, 2 as finished and 1 as live, as their own comments
    // say.
    int statusColumn = DateUtil.getColumnStatus(column.begin, column.end, columns.timeStamp);
    if (hasVote) {
      // 都有视图，都隐藏，被预测视图隐藏掉
      textviewBubbleUnstart.setVisibility(View.GONE);
      textviewBubbleFinish.setVisibility(View.GONE);
    } else {
      if (statusColumn == 0) {
        // 没有开始
        textviewBubbleUnstart.setVisibility(View.VISIBLE);
        textviewBubbleFinish.setVisibility(View.GONE);
      } else if (statusColumn == 2) {
        // 已经结束
        textviewBubbleUnstart.setVisibility(View.GONE);
        textviewBubbleFinish.setVisibility(View.VISIBLE);
      } else if (statusColumn == 1) {
        // 正在直播
        textviewBubbleUnstart.setVisibility(View.GONE);
        textviewBubbleFinish.setVisibility(View.GONE);
      }
    }
    int columnProgress = DateUtil.getColumnProgress(column.begin, column.end, columns.timeStamp);
    if (progressBarColumnLive != null) {
      progressBarColumnLive.setProgress(columnProgress);
    }
    // 体育比分
    TextView txt_score = (TextView) view.findViewById(R.id.txt_score);
    if (txt_score != null) {
      txt_score.setText(column.score);
    }
    LinearLayout linearLayoutcommentIntroduction = (LinearLayout) view
        .findViewById(R.id.linearlayout_column_header_introduction);
    // This method only ever hides the introduction. Showing it is done in updatePage.
    if (statusColumn != 0) {
      // 非直播前，不显示预告
      linearLayoutcommentIntroduction.setVisibility(View.GONE);
    }

    final ListView listviewComment = (ListView) view.findViewById(R.id.listview_column);
    if (infoItems.tags != null && infoItems.tags.infoList.size() > 0) {
      Console.d(TAG, "新添加TAG " + infoItems.tags.infoList.size());
      // New tags are placed at the front so the newest entry appears first.
      column.infoItems.tags.infoList.addAll(0, infoItems.tags.infoList);
      // The list was given a header and a footer in updatePage, so getAdapter returns a
      // HeaderViewListAdapter that wraps the real adapter.
      HeaderViewListAdapter adapter = (HeaderViewListAdapter) listviewComment.getAdapter();
      ListAdapter ad = adapter.getWrappedAdapter();
      // A page that had only comments still holds a CommentAdapter. Once tags exist it gets a new
      // InfomationStreamAdapter with its scroll and item-click handling. Otherwise the wrapped
      // adapter is cast to InfomationStreamAdapter and notified.
      if (ad != null && ad.getClass().equals(CommentAdapter.class)) {
        final InfomationStreamAdapter infoAdapter = new InfomationStreamAdapter(activity,
            activity.handler, column);
        listviewComment.setAdapter(infoAdapter);
        listviewComment.setOnScrollListener(infoAdapter);
        listviewComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

          @Override
          public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
            infoAdapter.onItemClick(position);
          }
        });
      } else {
        InfomationStreamAdapter infoAdapter = (InfomationStreamAdapter) ad;
        infoAdapter.notifyDataSetChanged();
      }
    }

    TextView tv = (TextView) view.findViewById(R.id.textview_column_no_data);
    // The emptiness check here treats a null infoItems.tags as empty, as the block above allows
    // infoItems.tags to be null.
    if (column.infoItems.tags.infoList.size() == 0 && column.comments.commentList.size() == 0
        && (infoItems.tags == null || infoItems.tags.infoList.size() == 0)) {
      listviewComment.setDivider(null);
      tv.setVisibility(View.VISIBLE);
    } else {
      // The divider is restored only when leaving the empty state, because that state set it to
      // null.
      if (tv.getVisibility() == View.VISIBLE) {
        listviewComment.setDivider(activity.getResources().getDrawable(
            R.drawable.bg_seperator_line));
      }
      tv.setVisibility(View.GONE);
    }

    // 聊天室
    ImageButton chatrooms = (ImageButton) view.findViewById(R.id.imageview_column_chatrooms);
    TextView noticeCount = (TextView) view.findViewById(R.id.textview_column_notice_count);
    RelativeLayout noticeCountLayout = (RelativeLayout) view
        .findViewById(R.id.relativelayout_column_notice_count);
    // The chat room button and its badge show only when chatNum is a non-empty string.
    if (column.chatNum != null && column.chatNum.length() > 0) {
      // 显示该有的内容
      noticeCountLayout.setVisibility(View.VISIBLE);
      chatrooms.setVisibility(View.VISIBLE);

      // A chatNum that does not parse is logged and counts as 0. Examples: "150" shows "99+", "7"
      // shows "7", and a non-numeric value shows "0".
      int count = 0;
      if (column.chatNum != null) {
        try {
          count = Integer.parseInt(column.chatNum);
        } catch (Exception e) {
          Console.printStackTrace(e);
        }
      }
      String text;
      if (count > 99) {
        text = "99+";
      } else {
        text = count + "";
      }
      noticeCount.setText(text);

      // 聊天室点击事件
      chatrooms.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
          Intent intent = null;
          RalreBexApplication application = (RalreBexApplication) activity.getApplication();
          if (application.account.isWeiboBind()) {
            intent = new Intent(activity, ChatRoomsListActivity.class);
            // The intent carries the column of the page this button belongs to.
            intent.putExtra("intent_name_column_id", column.id);
            intent.putExtra("intent_name_column_name", column.name);
            if (column.votes != null
                && column.votes.voteList.size() > 0) {
              intent.putExtra("intent_name_user_vote", column.votes.voteList
                  .get(0));
            }
			intent.putExtra("active_id", activity.getActivityId());
          } else {
            intent = new Intent(activity, LoginActivity.class);
          }
          activity.startActivity(intent);
        }
      });
    } else {
      // 隐藏
      noticeCountLayout.setVisibility(View.GONE);
      chatrooms.setVisibility(View.GONE);
    }
  }

  /**
   * Pushes one tag to the front of the selected column's stream and refreshes that page. A null
   * tag or a column without an id does nothing.
   */
  public void insertTag(TVColumnInfoTag tag) {
    if (tag == null) {
      return;
    }

    int pageSelected = getPageSelected();
    TVColumn column = columns.columns.get(pageSelected);
    if (column.id == null || "".equals(column.id)) {
      return;
    }
    View view = (View) getItem(pageSelected);
    final ListView listviewComment = (ListView) view.findViewById(R.id.listview_column);
    LinearLayout linearLayoutTag = (LinearLayout) view.findViewById(R.id.linearlayout_comlumn_tag);
    // The tag area in the footer is made visible whenever a tag arrives.
    linearLayoutTag.setVisibility(View.VISIBLE);

    // The new tag takes the playTime of the tag that was first before it. Into an empty stream it
    // keeps its own value.
    if (column.infoItems.tags.infoList.size() > 0) {
      tag.playTime = column.infoItems.tags.infoList.get(0).playTime;
    }

    column.infoItems.tags.infoList.add(0, tag);

    List<TVColumnInfoTag> tags = new ArrayList<TVColumnInfoTag>();
    tags.add(tag);

    final InfomationStreamAdapter infoAdapter;
    HeaderViewListAdapter adapter = (HeaderViewListAdapter) listviewComment.getAdapter();
    ListAdapter ad = adapter.getWrappedAdapter();
    // As in updateLiveStream, a page still showing comments switches to a stream adapter.
    // Otherwise the existing stream adapter is notified of the new first entry.
    if (ad != null && ad.getClass().equals(CommentAdapter.class)) {
      infoAdapter = new InfomationStreamAdapter(activity, activity.handler, column);
      listviewComment.setAdapter(infoAdapter);
      listviewComment.setOnScrollListener(infoAdapter);
      listviewComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
          infoAdapter.onItemClick(position);
        }
      });
    } else {
      infoAdapter = (InfomationStreamAdapter) ad;
      infoAdapter.notifyDataSetChanged();
    }
    // A page with at least one tag is never empty, so the empty label is hidden and the divider is
    // set again.
    TextView tv = (TextView) view.findViewById(R.id.textview_column_no_data);
    tv.setVisibility(View.GONE);
    listviewComment.setDivider(activity.getResources().getDrawable(R.drawable.bg_seperator_line));
  }

  /**
   * Binds a column to a page and returns the page. With view null it inflates the page, adds a
   * header and footer, and the caller appends it. With an existing view it reuses the header and
   * footer found by id. Every widget it touches is first reset, then set from the column, so a
   * page can be rebound to a different column.
   */
  private View updatePage(TVColumn column, View view) {
    View header;
    View footer;
    ListView listViewColumn;

    if (view == null) {
      // Inflated with a null parent, so it has no layout parameters until the pager attaches it.
      view = LayoutInflater.from(activity).inflate(R.layout.column, null);

      header = LayoutInflater.from(activity).inflate(R.layout.column_header, null);
      footer = LayoutInflater.from(activity).inflate(R.layout.column_footer, null);
      listViewColumn = (ListView) view.findViewById(R.id.listview_column);
      listViewColumn.addHeaderView(header);
      listViewColumn.setHeaderDividersEnabled(false);// 设置是否在Header的上方绘制一个分隔符
      listViewColumn.addFooterView(footer);
    } else {
      listViewColumn = (ListView) view.findViewById(R.id.listview_column);
      // Header and footer are added only once. A reused page finds them again by their root ids.
      if (listViewColumn.getHeaderViewsCount() == 0) {
        header = LayoutInflater.from(activity).inflate(R.layout.column_header, null);
        listViewColumn.addHeaderView(header);
      } else {
        header = listViewColumn.findViewById(R.id.relativelayout_column_header);
      }
      if (listViewColumn.getFooterViewsCount() == 0) {
        footer = LayoutInflater.from(activity).inflate(R.layout.column_footer, null);
        listViewColumn.addFooterView(footer);
      } else {
        footer = listViewColumn.findViewById(R.id.relativelayout_column_footer);
      }
    }
    listViewColumn.setVisibility(View.VISIBLE);
    // Any scroll listener left from an earlier stream adapter is replaced with a no-op. The stream
    // branch below installs its own again.
    listViewColumn.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {
      }
    });
    // 清空以前的数据
    // 互动入口
    ImageView interactiveEntry = (ImageView) view.findViewById(R.id.imageview_column_interactive);
    // The tag object on the interactive entry is reused across binds, and its resourceId is set
    // back to 0 each time.
    InteractiveEntry interData = (InteractiveEntry) interactiveEntry.getTag();
    if (interData == null) {
      interData = new InteractiveEntry();
    }
    interData.resourceId = 0;
    interactiveEntry.setTag(interData);

    String videoUrl;
    String videoCopyRight;
    // The play button shows only for a column with a video, so a page rebound to a column without
    // one hides it.
    if ((videoUrl = column.video_url) != null && !"".equals(videoUrl)) {
      // videoUrl and videoCopyRight are each assigned once in this branch, which lets the play
      // listener capture them.
      videoCopyRight = column.video_copy_right;
      ImageView imageViewPlay = (ImageView) header
          .findViewById(R.id.imageview_column_header_poster_play);
      imageViewPlay.setVisibility(View.VISIBLE);
      imageViewPlay.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          activity.cancelIdentify();
          Intent intent = new Intent(activity, VideoViewActivity.class);
          intent.putExtra("intent_name_url_video", videoUrl);
          intent.putExtra("intent_name_copyright_video", videoCopyRight);
          activity.startActivity(intent);
        }
      });
    } else {
      header.findViewById(R.id.imageview_column_header_poster_play).setVisibility(View.GONE);
    }
    RelativeLayout relativeLayoutToolbar = (RelativeLayout) header
        .findViewById(R.id.relativelayout_comlumn_tool_bar);
    relativeLayoutToolbar.setVisibility(View.VISIBLE);
    ImageButton imageViewComment = (ImageButton) header
        .findViewById(R.id.imagebutton_column_header_comment);
    ImageView imageViewPost = (ImageView) header.findViewById(R.id.imageview_column_header_poster);
    ImageButton imageViewInfo = (ImageButton) header
        .findViewById(R.id.imagebutton_column_header_info);
    ImageView imageViewOrder = (ImageView) header
        .findViewById(R.id.imageview_column_header_not_timer);
    TextView textViewAttention = (TextView) header
        .findViewById(R.id.textview_column_header_follow);
    // The follow tag is 1 while following and 0 otherwise. RecommentOnClickListener reads it to
    // pick "del" or "add", and processOperation flips it after a successful request. A column that
    // cannot be followed hides the button with tag 0.
    if (column.attentionable) {
      if (column.isAttention) {
        textViewAttention.setText(activity.getResources().getString(R.string.cancel_attention));
        textViewAttention.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        textViewAttention.setTag(1);
      } else {
        textViewAttention.setText(activity.getResources().getString(R.string.attention));
        textViewAttention.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt_follow, 0, 0, 0);
        textViewAttention.setTag(0);
      }
      textViewAttention.setVisibility(View.VISIBLE);
    } else {
      textViewAttention.setText(activity.getResources().getString(R.string.attention));
      textViewAttention.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt_follow, 0, 0, 0);
      textViewAttention.setVisibility(View.GONE);
      textViewAttention.setTag(0);
    }
    // The timer shows only before the start; its tag (0/1) picks "add" or "del" like the follow tag.
    imageViewOrder.setTag(column.isOrder ? 1 : 0);
    imageViewOrder.setImageResource(column.isOrder ? R.drawable.bt_timer_selected
        : R.drawable.bt_timer_unselected);
    imageViewOrder.setVisibility(isOrderable(column) ? View.VISIBLE : View.GONE);
    // The order banner is a single view on the activity. Each bind of an orderable column that is
    // not yet ordered shows it and overwrites its remaining-time text.
    if (isOrderable(column) && !column.isOrder) {
      showOrderView(activity.viewColumnOrder, column);
    }
    ImageButton imageViewShare = (ImageButton) view.findViewById(R.id.imageview_column_share);
    imageViewShare.setVisibility(View.VISIBLE);
    // 聊天室
    final ImageButton chatrooms = (ImageButton) view
        .findViewById(R.id.imageview_column_chatrooms);
    final TextView noticeCount = (TextView) view.findViewById(R.id.textview_column_notice_count);
    RelativeLayout noticeCountLayout = (RelativeLayout) view
        .findViewById(R.id.relativelayout_column_notice_count);
    // Same chat room badge and button as in updateLiveStream. This listener also logs the click
    // before choosing between the chat list and the login screen.
    if (column.chatNum != null && column.chatNum.length() > 0) {
      // 显示该有的内容
      noticeCountLayout.setVisibility(View.VISIBLE);
      chatrooms.setVisibility(View.VISIBLE);

      int count = 0;
      if (column.chatNum != null) {
        try {
          count = Integer.parseInt(column.chatNum);
        } catch (Exception e) {
          Console.printStackTrace(e);
        }
      }
      String text;
      if (count > 99) {
        text = "99+";
      } else {
        text = count + "";
      }
      noticeCount.setText(text);

      // 聊天室点击事件
      chatrooms.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
          LogRecord.getInstance(activity).setLogData(activity, "85", column.id,
              "", "", "", "", "","","");
          Intent intent = null;
          RalreBexApplication application = (RalreBexApplication) activity.getApplication();
          if (application.account.isWeiboBind()) {
            intent = new Intent(activity, ChatRoomsListActivity.class);
            intent.putExtra("intent_name_column_id", column.id);
            intent.putExtra("intent_name_column_name", column.name);
            // Like the listener in updateLiveStream, this one null-checks votes before reading
            // voteList.
            if (column.votes != null && column.votes.voteList.size() > 0) {
              intent.putExtra("intent_name_user_vote", column.votes.voteList
                  .get(0));
            }
			intent.putExtra("active_id", activity.getActivityId());
          } else {
            intent = new Intent(activity, LoginActivity.class);
          }
          activity.startActivity(intent);
        }
      });
    } else {
      // 隐藏
      noticeCountLayout.setVisibility(View.GONE);
      chatrooms.setVisibility(View.GONE);
    }
    ProgressBar progressBarColumnLive = (ProgressBar) view.getRootView().findViewById(
        R.id.progressbar_column_header);
    TextView textviewBubbleUnstart = (TextView) header
        .findViewById(R.id.textview_column_header_bubble_unstart);
    TextView textviewBubbleFinish = (TextView) header
        .findViewById(R.id.textview_column_header_bubble_finish);

    // Play data, the tag area and both footer columns are cleared on every bind, so entries from a
    // column bound earlier do not remain.
    LinearLayout linearLayoutPlayData = (LinearLayout) header
        .findViewById(R.id.linearlayout_column_header_play_data);
    linearLayoutPlayData.setVisibility(View.GONE);
    LinearLayout linearLayoutTag = (LinearLayout) footer
        .findViewById(R.id.linearlayout_comlumn_tag);
    linearLayoutTag.setVisibility(View.GONE);
    DownAnimationLinearLayout linearLayoutLeft = (DownAnimationLinearLayout) footer
        .findViewById(R.id.relativelayout_comlumn_left);
    linearLayoutLeft.removeAllViews();
    DownAnimationLinearLayout linearLayoutRight = (DownAnimationLinearLayout) footer
        .findViewById(R.id.relativelayout_comlumn_right);
    linearLayoutRight.removeAllViews();

    ListView listviewComment = (ListView) view.findViewById(R.id.listview_column);
    // One listener class serves the five toolbar buttons and dispatches on the clicked view's id.
    // Each instance holds the column being bound.
    imageViewComment.setOnClickListener(new RecommentOnClickListener(column));
    imageViewShare.setOnClickListener(new RecommentOnClickListener(column));
    imageViewInfo.setOnClickListener(new RecommentOnClickListener(column));
    imageViewOrder.setOnClickListener(new RecommentOnClickListener(column));
    textViewAttention.setOnClickListener(new RecommentOnClickListener(column));

    Console.print("screenw:" + activity.getWindowManager().getDefaultDisplay().getWidth());

    // 直播图片

    float height = 0.5625f;

    DisplayMetrics dm = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

    int widthScreen = dm.widthPixels;

    // The poster is as wide as the screen and 0.5625 of it tall. Example: 1080 px wide gives (int)
    // 607.5 = 607 px tall.
    int imageHeight = (int) (widthScreen * height);
    android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.FILL_PARENT, imageHeight);
    imageViewPost.setLayoutParams(lp);
    ImageUtil.getInstance().setImage(activity, activity.handler, imageViewPost, column.imageUrl);

    GamePredictView gamePredictView = (GamePredictView) header.findViewById(R.id.gamepredictview);
    gamePredictView.setVisibility(View.GONE);
    // As in updateLiveStream, voteType 1 runs only the header vote path and hasVote stays false.
    int voteType = 1;
    boolean hasVote = false;
    if (voteType == 1) {
      // 投票
      processVote(header, column.votes);
    } else if (voteType == 2) {
      gamePredictView.setVisibility(View.VISIBLE);
      hasVote = processVote(gamePredictView, column.votes);
    }
    int statusColumn = DateUtil.getColumnStatus(column.begin, column.end, columns.timeStamp);
    if (hasVote) {
      // 都有视图，都隐藏，被预测视图隐藏掉
      textviewBubbleUnstart.setVisibility(View.GONE);
      textviewBubbleFinish.setVisibility(View.GONE);
    } else {
      if (statusColumn == 0) {
        // 没有开始
        textviewBubbleUnstart.setVisibility(View.VISIBLE);
        textviewBubbleFinish.setVisibility(View.GONE);
      } else if (statusColumn == 2) {
        // 已经结束
        textviewBubbleUnstart.setVisibility(View.GONE);
        textviewBubbleFinish.setVisibility(View.VISIBLE);
      } else if (statusColumn == 1) {
        // 正在直播
        textviewBubbleUnstart.setVisibility(View.GONE);
        textviewBubbleFinish.setVisibility(View.GONE);
      }
    }

    int columnProgress = DateUtil
        .getColumnProgress(column.begin, column.end, columns.timeStamp);
    if (progressBarColumnLive != null) {
      progressBarColumnLive.setProgress(columnProgress);
    }
    LinearLayout linearLayoutcommentIntroduction = (LinearLayout) header
        .findViewById(R.id.linearlayout_column_header_introduction);

    // The introduction block is set up once per bound column. The tag holds that column, and
    // later rebinds to the same column skip this block.
    if (linearLayoutcommentIntroduction.getTag() != column) {
      linearLayoutcommentIntroduction.setTag(column);

      linearLayoutcommentIntroduction.setVisibility(View.GONE);

      TextView textviewIntroductionFold = (TextView) header
          .findViewById(R.id.textview_column_header_introduction_fold);

      TextView textviewIntroductionUnfold = (TextView) header
          .findViewById(R.id.textview_column_header_introduction_unfold);

      ImageView imageViewIntroductionLine = (ImageView) header
          .findViewById(R.id.imageview_seperator_line_for_introduction);

      textviewIntroductionUnfold.setVisibility(View.GONE);
      textviewIntroductionFold.setVisibility(View.GONE);
      imageViewIntroductionLine.setVisibility(View.GONE);
      Console.print("statusColumn:" + statusColumn);
      Console.print("predata:" + column.preData);
      if (statusColumn == 0) {// 还没开始播放
        // The introduction is folded to two lines. The separator icon shows only when the text
        // needs more than two lines at the screen width minus padding. Example: a text measured at
        // 4 lines sets needIcon, so a click also toggles the icon.
        int showLines = 2;
        textviewIntroductionUnfold.setVisibility(View.GONE);
        if (column.preData != null && column.preData.length() != 0) {
          Console.print("predata:" + column.preData);
          boolean needIcon = false;
          int width = (int) (ContextUtil.getDisplayWidth(activity) - textviewIntroductionFold
              .getPaddingLeft() - textviewIntroductionFold.getPaddingRight());
          int lineNum = ContextUtil.getTextLineNum(column.preData, width,
              textviewIntroductionFold);
          if (showLines < lineNum) {
            needIcon = true;
            imageViewIntroductionLine.setVisibility(View.VISIBLE);
          }
          linearLayoutcommentIntroduction.setVisibility(View.VISIBLE);
          textviewIntroductionFold.setVisibility(View.VISIBLE);
          textviewIntroductionFold.setText(column.preData);
          textviewIntroductionUnfold.setText(column.preData);
          // The folded and unfolded texts each get a listener that hides the clicked view and
          // shows the other, so clicks switch between them.
          textviewIntroductionFold
              .setOnClickListener(new TextViewIntroductionOnClickListener(
                  textviewIntroductionUnfold, imageViewIntroductionLine, needIcon, column));
          textviewIntroductionUnfold
              .setOnClickListener(new TextViewIntroductionOnClickListener(
                  textviewIntroductionFold, imageViewIntroductionLine, needIcon, column));
        } else {
          Console.print("predata is null");
          textviewIntroductionFold.setVisibility(View.GONE);
        }
      } else if (statusColumn != 0) {
        linearLayoutcommentIntroduction.setVisibility(View.GONE);
      }
    }
    // Play data is filled only when present. Otherwise the section stays hidden from the reset
    // above.
    if (column.playDataList.size() > 0) {
      linearLayoutPlayData.setVisibility(View.VISIBLE);
      initPlayData(linearLayoutPlayData, column);
    }
    TextView tv = (TextView) header.findViewById(R.id.textview_column_no_data);

    // This test is true when either the stream or the comments have entries. The branch below
    // checks infoItems again before reading its tags.
    if (column.infoItems != null && column.infoItems.tags.infoList.size() != 0
        || column.comments != null && column.comments.commentList.size() != 0) {
      tv.setVisibility(View.GONE);
      listviewComment.setDivider(activity.getResources().getDrawable(R.drawable.bg_seperator_line));

      CommentAdapter commentAdapter;
      // An empty Comments object stands in for null, so the comment adapter and the trimming below
      // always have a list.
      if (column.comments == null) {
        column.comments = new Comments();
      }
      // When both a stream and comments exist, the stream is shown.
      if (column.infoItems != null && column.infoItems.tags.infoList.size() > 0) {
        final InfomationStreamAdapter infoAdapter = new InfomationStreamAdapter(activity,
            activity.handler, column);
        listviewComment.setAdapter(infoAdapter);
        listviewComment.setOnScrollListener(infoAdapter);
        listviewComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

          @Override
          public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
            infoAdapter.onItemClick(position);
          }
        });
        Console.e("infoadapter", infoAdapter.getCount() + "");
      } else {
        // Trims the comment list in place to its first 30 entries, removing from the end so the
        // remaining indexes stay valid. Example: 45 comments lose indexes 44 down to 30, leaving
        // 30. An empty list gets one blank Comment, so the adapter has a row.
        int size = column.comments.commentList.size();
        for (int i = size - 1; i >= 30; i--) {
          column.comments.commentList.remove(i);
        }
        if (column.comments.commentList.size() == 0) {
          column.comments.commentList.add(new Comment());
        }
        commentAdapter = new CommentAdapter(activity, activity.handler, column.comments);
        listviewComment.setAdapter(commentAdapter);
      }
      initScrollview(column, footer);
    } else {
      // 没有内容时列表反馈
      listviewComment.setDivider(null);
      // With no content the list still gets an adapter over one blank Comment, with no divider and
      // the empty label shown.
      Comments camment = new Comments();
      camment.commentList.add(new Comment());
      CommentAdapter commentAdapter = new CommentAdapter(activity, activity.handler, camment);
      listviewComment.setAdapter(commentAdapter);
      tv.setVisibility(View.VISIBLE);
    }

    // 体育比分new
    TextView txt_score = (TextView) header.findViewById(R.id.txt_score);
    if (txt_score != null) {
      txt_score.setText(column.score);
    }
    return view;
  }

  /**
   * Only a visible vote block is reset. Its options are removed and the title is emptied, so a
   * hidden block is left as it is.
   */
  private void clearVote(View root) {
    LinearLayout linearLayoutVote = getVoteLinearLayout(root);
    if (linearLayoutVote.getVisibility() == View.VISIBLE) {
      linearLayoutVote.setVisibility(View.GONE);
      LinearLayout linearLayoutOption = getVoteOptionLinearLayout(root);
      linearLayoutOption.removeAllViews();
      linearLayoutOption.setVisibility(View.GONE);
      TextView textViewTitle = (TextView) root.findViewById(R.id.textView_vote_title);
      textViewTitle.setText("");
    }
  }

  /**
   * Shows the first vote of the list in the header only while the server time lies inside its time
   * window. Otherwise, and for a missing or empty list, the block is cleared.
   */
  private void processVote(View root, Votes votes) {
    if (root == null) {
      return;
    }
    if (votes != null && votes.voteList != null && votes.voteList.size() > 0) {
      Vote vote = votes.voteList.get(0);
      if (isNeedToShowVote(vote, columns.timeStamp)) {
        drawVote(root, vote);
      } else {
        clearVote(root);
      }
    } else {
      clearVote(root);
    }
  }

  /**
   * Same decision as above for the prediction view. Returns true only when it shows the vote,
   * which makes the caller hide the status bubbles.
   */
  private boolean processVote(GamePredictView gamePredictView, Votes votes) {
    boolean hasVote = false;
    if (gamePredictView == null) {
      return hasVote;
    }
    if (votes != null && votes.voteList != null && votes.voteList.size() > 0) {
      Vote vote = votes.voteList.get(0);
      if (isNeedToShowVote(vote, columns.timeStamp)) {
        gamePredictView.setVisibility(View.VISIBLE);
        gamePredictView.update(vote);
        gamePredictView.setVoteListener(mVoteClickListener);
        hasVote = true;
      } else {
        gamePredictView.setVisibility(View.GONE);
      }
    } else {
      gamePredictView.setVisibility(View.GONE);
    }
    return hasVote;
  }

  /**
   * Fills the vote title, rebuilds the option buttons, and keeps the options expanded or collapsed
   * as they were. A click on the block toggles them.
   */
  private void drawVote(final View root, final Vote vote) {
    if (root == null || vote == null) {
      return;
    }
    LinearLayout linearLayoutVote = getVoteLinearLayout(root);
    linearLayoutVote.setVisibility(View.VISIBLE);
    TextView textViewTitle = (TextView) root.findViewById(R.id.textView_vote_title);
    if (vote.title != null) {
      textViewTitle.setText(vote.title);
    } else {
      textViewTitle.setText("");
    }
    drawVoteOption(root, vote);
    boolean bNeedToShow = false;
    // The vote block was just made visible, so this only reports whether the option list was
    // already visible. An expanded list therefore stays expanded across refreshes.
    bNeedToShow = isVoteOptionShow(root);
    drawVoteOptionIfNeedToShow(root, bNeedToShow, vote);
    linearLayoutVote.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        activity.cancelIdentify();
        drawVoteOptionIfNeedToShow(root, !isVoteOptionShow(root), vote);
      }
    });
  }

  /**
   * Rebuilds one button row per option. An option is drawn as selected when its optionId is among
   * the user's earlier vote ids, split on commas. Example: userVoteIds "3,5" selects the options
   * with ids "3" and "5". A null id list selects none.
   */
  private void drawVoteOption(View root, Vote vote) {
    if (root == null || vote == null || vote.optionList == null || vote.optionList.size() <= 0) {
      return;
    }
    LinearLayout linearLayoutOption = getVoteOptionLinearLayout(root);
    linearLayoutOption.removeAllViews();
    boolean bSelected = false;
    int idSize = 0;
    VoteOption option;
    ArrayList<String> list = StringUtil.seperateText(vote.userVoteIds, ",");
    if (list != null) {
      idSize = list.size();
    }
    int size = vote.optionList.size();
    for (int i = 0; i < size; i++) {
      bSelected = false;
      option = vote.optionList.get(i);
      for (int j = 0; j < idSize; j++) {
        String userVoteId = list.get(j);
        if (option != null && option.optionId != null && option.optionId.equals(userVoteId)) {
          bSelected = true;
        }
      }
      View optionView = getOptionView(option, bSelected);
      linearLayoutOption.addView(optionView);
    }
  }

  /**
   * The button tag holds a Boolean for whether this option is selected. A click acts only on an
   * unselected button.
   */
  private View getOptionView(final VoteOption option, boolean bSelected) {
    View view = LayoutInflater.from(activity).inflate(R.layout.vote_option, null);
    Button button = (Button) view.findViewById(R.id.button_vote_option);
    button.setText(option.content);
    if (bSelected) {
      button.setBackgroundResource(R.drawable.bg_vote_option_button_selected);
      button.setShadowLayer(1.0f, 0, -1.0f,
          activity.getResources().getColor(R.color.vote_button_text_shadow_selected));
    } else {
      button.setBackgroundResource(R.drawable.bg_vote_option_button_unselected);
      button.setShadowLayer(1.0f, 0, -1.0f,
          activity.getResources().getColor(R.color.vote_button_text_shadow_unselected));
    }
    button.setTag(bSelected);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The vote is read at click time from the column of the selected page, not from the
        // option's own vote.
        Vote vote = columns.columns.get(getPageSelected()).votes.voteList.get(0);
        if (vote != null && v.getTag().equals(false)) {
          // Each vote uses one of voteLimitNum. The count is lowered locally and the success toast
          // is shown as soon as the thread starts, not after the request ends.
          if (vote.voteLimitNum > 0) {
            v.setBackgroundResource(R.drawable.bg_vote_option_button_selected);
            v.setTag(true);
            Thread voteThread = new Thread(new VoteRunnable(activity, vote.voteId, option.optionId));
            voteThread.start();
            vote.voteLimitNum--;
            toast.cancel();
            toast.showToast(activity.getResources().getString(R.string.vote_sucess));
            ((Button) v).setShadowLayer(1.0f, 0, -1.0f,
                activity.getResources().getColor(R.color.vote_button_text_shadow_selected));
          } else {
            toast.cancel();
            toast.showToast(activity.getResources().getString(R.string.vote_toast));
          }
        }
      }
    });
    // A rate that does not parse is logged and drawn as 0%.
    int rate;
    try {
      rate = Integer.parseInt(option.rate);
    } catch (Exception e) {
      Console.printStackTrace(e);
      rate = 0;
    }
    int barMargin = activity.getResources().getDimensionPixelSize(R.dimen.vote_bar_margin);
    int barWholeWidth = activity.getWindowManager().getDefaultDisplay().getWidth()
        - activity.getResources().getDimensionPixelSize(R.dimen.vote_button_rl_width)
        - barMargin * 2;
    int barHalfCircleWidth = activity.getResources().getDimensionPixelSize(
        R.dimen.vote_bar_half_circle_width);
    int rateWidth = activity.getResources().getDimensionPixelSize(R.dimen.vote_rate_width);
    // The filled bar spans the space between its two end caps scaled by the rate, plus both caps.
    // Example: whole width 600, cap 10, rate 40 gives (580 * 40) / 100 + 20 = 252. A rate of 0
    // still draws the two caps, 20.
    int barSelectedWidth = (barWholeWidth - barHalfCircleWidth * 2) * rate / 100
        + barHalfCircleWidth * 2;
    // Left offset of the percentage label. Example: with margin 20, bar 252, cap 10 and label
    // width 40, left = 20 + 252 - 10 - 20 = 242.
    int left = barMargin + barSelectedWidth - barHalfCircleWidth - rateWidth / 2;

    ImageView ivBarSelected = (ImageView) view.findViewById(R.id.imageView_vote_option_bar_selected);
    ivBarSelected.getLayoutParams().width = barSelectedWidth;

    TextView tvRate = (TextView) view.findViewById(R.id.textView_vote_option_rate);
    tvRate.setText(rate + "%");
    LinearLayout llRate = (LinearLayout) view.findViewById(R.id.linearLayout_vote_option_rate);
    llRate.setPadding(left, tvRate.getPaddingTop(), tvRate.getPaddingRight(),
        tvRate.getPaddingBottom());
    return view;
  }

  /**
   * The comparison is strict: at exactly the start or end time the vote is hidden. An unparsable
   * timestamp also hides the vote.
   */
  private boolean isNeedToShowVote(Vote vote, String nowTime) {
    // All three times use the same pattern. nowTime is the stored server timestamp, not the device
    // clock.
    Date start = DateUtil.parse(vote.startTime, "yyyy-MM-dd HH:mm:ss");
    Date end = DateUtil.parse(vote.endTime, "yyyy-MM-dd HH:mm:ss");
    Date now = DateUtil.parse(nowTime, "yyyy-MM-dd HH:mm:ss");
    Console.e("xyz isNeedToShowVote :", vote.startTime + "  " + vote.endTime + "  " + nowTime);
    if (start == null || end == null || now == null) {
      return false;
    }
    return (now.after(start) && now.before(end));
  }

  /**
   * The options count as shown only when the vote block and the option list are both visible.
   */
  private boolean isVoteOptionShow(View root) {
    LinearLayout linearLayoutVote = getVoteLinearLayout(root);
    LinearLayout linearLayoutOption = getVoteOptionLinearLayout(root);
    return linearLayoutVote.getVisibility() == View.VISIBLE
        && linearLayoutOption.getVisibility() == View.VISIBLE;
  }

  /**
   * The arrow points up while the options are expanded and down while they are collapsed.
   */
  private void drawVoteOptionIfNeedToShow(View root, boolean bNeedToShow, Vote vote) {
    LinearLayout linearLayoutOption = getVoteOptionLinearLayout(root);
    ImageView imageviewArrow = (ImageView) root.findViewById(R.id.imageView_vote_arrow);
    if (bNeedToShow) {
      imageviewArrow.setImageResource(R.drawable.bt_vote_arrow_up);
      linearLayoutOption.setVisibility(View.VISIBLE);
    } else {
      imageviewArrow.setImageResource(R.drawable.bt_vote_arrow_down);
      linearLayoutOption.setVisibility(View.GONE);
    }
  }

  private LinearLayout getVoteLinearLayout(View root) {
    return (LinearLayout) root.findViewById(R.id.linearLayout_column_header_vote);
  }

  private LinearLayout getVoteOptionLinearLayout(View root) {
    return (LinearLayout) root.findViewById(R.id.linearLayout_vote_add_option);
  }

  /**
   * The footer "more" area is shown once the column holds at least 50 stream tags. The listener is
   * always attached and stored as the area's tag, so removeScrollView and changeAddingState can
   * find the page by column id.
   */
  private void initScrollview(TVColumn column, View view) {
    LinearLayout viewTagMore = (LinearLayout) view
        .findViewById(R.id.linearlayout_column_footer_tag_more);
    if (column.infoItems != null && column.infoItems.tags.infoList.size() >= MAX_NUM_ADDING_LIST) {
      viewTagMore.setVisibility(View.VISIBLE);
      View more = LayoutInflater.from(activity).inflate(R.layout.list_more_click, null);
      viewTagMore.removeAllViews();
      viewTagMore.addView(more);
    } else {
      viewTagMore.setVisibility(View.GONE);
    }
    MoreViewOnClickListener listener = new MoreViewOnClickListener(column);
    viewTagMore.setOnClickListener(listener);
    viewTagMore.setTag(listener);
  }

  /**
   * Hides the "more" area of the page whose column id equals id, checking the selected page first
   * and then all pages. The search runs only when the selected page has a listener tag. With none,
   * nothing happens.
   */
  public void removeScrollView(String id) {
    LinearLayout viewTagMore = (LinearLayout) ((View) getItem(getPageSelected()))
        .findViewById(R.id.linearlayout_column_footer_tag_more);
    MoreViewOnClickListener l = (MoreViewOnClickListener) viewTagMore.getTag();
    if (l != null) {
      if (id.equals(l.getID())) {
        viewTagMore.setVisibility(View.GONE);
      } else {
        int size = getCount();
        for (int i = 0; i < size; i++) {
          LinearLayout v = (LinearLayout) ((View) getItem(i))
              .findViewById(R.id.linearlayout_column_footer_tag_more);
          MoreViewOnClickListener ll = (MoreViewOnClickListener) v.getTag();
          if (ll != null && id.equals(ll.getID())) {
            v.setVisibility(View.GONE);
            break;
          }
        }
      }
    }
  }

  /**
   * Ends a running load for the page whose column id equals id. Clearing bAdding lets the next
   * click load again, and the loading layout is replaced by the clickable one. It uses the same
   * search order as removeScrollView.
   */
  public void changeAddingState(String id) {
    LinearLayout viewTagMore = (LinearLayout) ((View) getItem(getPageSelected()))
        .findViewById(R.id.linearlayout_column_footer_tag_more);
    MoreViewOnClickListener l = (MoreViewOnClickListener) viewTagMore.getTag();
    if (l != null) {
      if (id.equals(l.getID())) {
        l.bAdding = false;
        View view = LayoutInflater.from(activity).inflate(R.layout.list_more_click, null);
        viewTagMore.removeAllViews();
        viewTagMore.addView(view);
      } else {
        int size = getCount();
        for (int i = 0; i < size; i++) {
          LinearLayout v = (LinearLayout) ((View) getItem(i))
              .findViewById(R.id.linearlayout_column_footer_tag_more);
          MoreViewOnClickListener ll = (MoreViewOnClickListener) v.getTag();
          if (ll != null && id.equals(ll.getID())) {
            ll.bAdding = false;
            View view = LayoutInflater.from(activity).inflate(R.layout.list_more_click, null);
            v.removeAllViews();
            v.addView(view);
            break;
          }
        }
      }
    }
  }

  /**
   * Returns a page to a blank state without removing it. Views are hidden, text and tags reset,
   * footer columns emptied, and the current list adapter is cleared rather than replaced. The
   * shared error view and the activity's order banner are hidden too.
   */
  public void clearPage(View view) {
    if (view == null) {
      return;
    }
    if (viewPageErrorInfo != null) {
      viewPageErrorInfo.setVisibility(View.GONE);
    }
    // ==================column_header
    ImageView imageViewPlay = (ImageView) view
        .findViewById(R.id.imageview_column_header_poster_play);
    imageViewPlay.setVisibility(View.GONE);
    ImageView imageViewPost = (ImageView) view.findViewById(R.id.imageview_column_header_poster);
    TextView textViewFollow = (TextView) view.findViewById(R.id.textview_column_header_follow);
    textViewFollow.setTag(0);
    textViewFollow.setText("关注");
    textViewFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt_follow, 0, 0, 0);
    ImageView imageViewOrder = (ImageView) view
        .findViewById(R.id.imageview_column_header_not_timer);
    imageViewOrder.setTag(0);
    imageViewOrder.setVisibility(View.GONE);
    imageViewPost.setBackgroundDrawable(null);
    imageViewPost.setImageBitmap(null);

    ProgressBar progressBarColumnLive = (ProgressBar) view.getRootView().findViewById(
        R.id.progressbar_column_header);
    TextView textviewBubbleUnstart = (TextView) view
        .findViewById(R.id.textview_column_header_bubble_unstart);
    TextView textviewBubbleFinish = (TextView) view
        .findViewById(R.id.textview_column_header_bubble_finish);

    if (progressBarColumnLive != null) {
      progressBarColumnLive.setProgress(0);
    }
    textviewBubbleUnstart.setVisibility(View.GONE);
    textviewBubbleFinish.setVisibility(View.GONE);

    RelativeLayout relativeLayoutToolbar = (RelativeLayout) view
        .findViewById(R.id.relativelayout_comlumn_tool_bar);
    relativeLayoutToolbar.setVisibility(View.GONE);

    LinearLayout linearLayoutPlayData = (LinearLayout) view
        .findViewById(R.id.linearlayout_column_header_play_data);
    linearLayoutPlayData.setVisibility(View.GONE);
    linearLayoutPlayData.removeAllViews();

    LinearLayout linearLayoutcommentIntroduction = (LinearLayout) view
        .findViewById(R.id.linearlayout_column_header_introduction);
    linearLayoutcommentIntroduction.setVisibility(View.GONE);

    TextView textviewIntroductionFold = (TextView) view
        .findViewById(R.id.textview_column_header_introduction_fold);
    TextView textviewIntroductionUnfold = (TextView) view
        .findViewById(R.id.textview_column_header_introduction_unfold);
    textviewIntroductionUnfold.setVisibility(View.GONE);
    textviewIntroductionFold.setVisibility(View.GONE);

    ImageView imageViewInteractive = (ImageView) view
        .findViewById(R.id.imageview_column_interactive);

    ImageView imageViewPlayDataLine = (ImageView) view
        .findViewById(R.id.imageview_seperator_line_for_play_data);
    imageViewPlayDataLine.setVisibility(View.GONE);

    // ====================column_header end
    // ====================column_footer
    // 体育比分new
    TextView txt_score = (TextView) view.findViewById(R.id.txt_score);
    if (txt_score != null) {
      txt_score.setText("");
    }
    GamePredictView gamePredictView = (GamePredictView) view.findViewById(R.id.gamepredictview);
    if (gamePredictView != null) {
      gamePredictView.setVisibility(View.GONE);
    }
    View viewOrder;
    // The activity is null-checked before its order banner is read. With no activity there is no
    // banner to hide.
    if (activity == null) {
      viewOrder = null;
    } else {
      viewOrder = activity.viewColumnOrder;
    }
    if (viewOrder != null) {
      viewOrder.setVisibility(View.GONE);
    }
    // 直播图片
    LinearLayout linearLayoutTag = (LinearLayout) view
        .findViewById(R.id.linearlayout_comlumn_tag);
    linearLayoutTag.setVisibility(View.GONE);
    DownAnimationLinearLayout linearLayoutLeft = (DownAnimationLinearLayout) view
        .findViewById(R.id.relativelayout_comlumn_left);
    linearLayoutLeft.removeAllViews();
    DownAnimationLinearLayout linearLayoutRight = (DownAnimationLinearLayout) view
        .findViewById(R.id.relativelayout_comlumn_right);
    linearLayoutRight.removeAllViews();

    ListView listviewComment = (ListView) view.findViewById(R.id.listview_column);
    listviewComment.setOnItemClickListener(null);

    listviewComment.setVisibility(View.GONE);
    listviewComment.setDivider(null);
    // getAdapter is null for a list that never had one set, so the clear step is skipped then.
    HeaderViewListAdapter adapter = (HeaderViewListAdapter) listviewComment.getAdapter();
    if (adapter != null) {
      ListAdapter ad = adapter.getWrappedAdapter();
      if (ad != null) {
        if (ad.getClass().equals(CommentAdapter.class)) {
          ((CommentAdapter) ad).clear();
        } else if (ad.getClass().equals(InfomationStreamAdapter.class)) {
          ((InfomationStreamAdapter) ad).clear();
        }
      }
    }
    TextView tv = (TextView) view.findViewById(R.id.textview_column_no_data);
    tv.setVisibility(View.GONE);

    LinearLayout viewTagMore = (LinearLayout) view
        .findViewById(R.id.linearlayout_column_footer_tag_more);
    viewTagMore.removeAllViews();
    // ====================column_footer end
  }
  
  /**
   * Inserts a blank page at index 0 with a new header and footer but no bound content.
   * columns.columns is not changed. A newly inflated list has no header or footer yet, so the
   * first branch of each check is the one taken.
   */
  public void createEmptyPage(){
	  View view;
	  View header;
	  View footer;
	  ListView listViewColumn;
	  
	  view = LayoutInflater.from(activity).inflate(R.layout.column, null);
      listViewColumn = (ListView) view.findViewById(R.id.listview_column);
      if (listViewColumn.getHeaderViewsCount() == 0) {
        header = LayoutInflater.from(activity).inflate(R.layout.column_header, null);
        listViewColumn.addHeaderView(header);
      } else {
        header = listViewColumn.findViewById(R.id.relativelayout_column_header);
      }
      if (listViewColumn.getFooterViewsCount() == 0) {
        footer = LayoutInflater.from(activity).inflate(R.layout.column_footer, null);
        listViewColumn.addFooterView(footer);
      } else {
        footer = listViewColumn.findViewById(R.id.relativelayout_column_footer);
      }
      viewList.add(0, view);
      notifyDataSetChanged();
  }

  /**
   * Moves the selected page's progress bar. Not started leaves it alone and finished sets 100.
   * Live sets elapsed over total, where the status comes from the stored timestamp and the elapsed
   * time from now. Example: lengths 60 and 15 give 100 * 15 / 60 = 25.
   */
  public void updateColumnProgress(String now) {
    Console.d(TAG, "updateColumnProgress");
    View view = (View) getItem(getPageSelected());
    ProgressBar progressBar = (ProgressBar) view.getRootView().findViewById(
        R.id.progressbar_column_header);
    if (progressBar == null) {
      return;
    }

    int statusColumn = getColumnSelectedStatus();
    if (statusColumn == 0) {
      // 未开始
      return;
    } else if (2 == statusColumn) {
      progressBar.setProgress(100);
      return;
    } else {
      TVColumn column = columns.columns.get(getPageSelected());
      long dt = DateUtil.getTimeLength(column.begin, column.end, "yyyy-MM-dd HH:mm:ss", 1);
      long playProgress = DateUtil.getTimeLength(column.begin, now, "yyyy-MM-dd HH:mm:ss", 1);
      // Multiplying by 100 before the long division keeps the integer percentage exact to the
      // lower whole number.
      int progress = Long.valueOf(100L * playProgress / dt).intValue();
      Console.d(TAG, "当前栏目进度 " + progress);

      progressBar.setProgress(progress);
    }
  }

  public static String percent(long p1, long p2) {
    // The ratio is computed in floating point before formatting. Example: percent(1, 3) formats
    // as "33.33%".
    double rate = (double) p1 / p2;
    String str;
    // The percent format multiplies by 100 and follows the default locale. It shows at least two
    // decimals.
    NumberFormat percentFormat = NumberFormat.getPercentInstance();
    percentFormat.setMinimumFractionDigits(2);
    str = percentFormat.format(rate);
    return str;
  }

  /**
   * type is the id of the column a batch of extra tags was fetched for. An empty or missing batch
   * removes that column's "more" area. A batch under 50 is read as the last and removes it too. A
   * full batch restores the clickable area for another load.
   */
  public void updateMoreStreamTag(TVColumnInfoItems infoItems, String type) {
    Console.print("a1");
    if (infoItems == null || infoItems.tags.infoList.size() <= 0) {
      // 去掉加载更多视图
      removeScrollView(type);
      Console.print("a2");
      return;
    }
    int pageSelected = getPageSelected();
    TVColumn column = columns.columns.get(pageSelected);
    if (column.id == null || "".equals(column.id)) {
      changeAddingState(type);
      Console.print("a3");
      return;
    }
    Console.print("a4");
    if (infoItems.tags.infoList.size() < MAX_NUM_ADDING_LIST) {
      removeScrollView(type);
    } else {
      changeAddingState(type);
    }
    // A batch for a column that is not shown is only appended to that column's model. Its page
    // list is not notified here.
    if (!type.equals(column.id)) {
      int size = columns.columns.size();
      for (int i = 0; i < size; i++) {
        if (columns.columns.get(i).id.equals(type)) {
          columns.columns.get(i).infoItems.tags.infoList.addAll(infoItems.tags.infoList);
          break;
        }
      }
      Console.print("a6");
      return;
    }

    column.infoItems.tags.infoList.addAll(infoItems.tags.infoList);
    Console.print("a5");
    Console.print("a7");

    View view = (View) getItem(pageSelected);
    ListView listviewComment = (ListView) view.findViewById(R.id.listview_column);
    HeaderViewListAdapter adapter = (HeaderViewListAdapter) listviewComment.getAdapter();
    if (adapter != null) {
      // The "more" area is visible only with 50 or more tags, and in that case updatePage
      // installed an InfomationStreamAdapter, which is the type this cast expects.
      InfomationStreamAdapter infoAdapter = (InfomationStreamAdapter) adapter.getWrappedAdapter();
      infoAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public int getCount() {
    if (viewList == null) {
      return 0;
    }
    return viewList.size();
  }

  @Override
  public Object getItem(int position) {
    if (viewList == null || viewList.size() == 0) {
      return null;
    }
    return viewList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * convertView is ignored, since every page is a long-lived view. A position out of range gets a
   * blank View.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (position < 0 || viewList == null || position >= viewList.size()) {
      return new View(activity);
    }
    return viewList.get(position);
  }

  /**
   * Parses the dates itself. A missing server time counts as not started. A time equal to begin or
   * end is neither before begin nor after end, so it counts as live (1).
   */
  private int getColumnStatus(int pageSelected) {
    TVColumn column = columns.columns.get(pageSelected);
    Date begin = DateUtil.parse(column.begin, "yyyy-MM-dd HH:mm:ss");
    Date end = DateUtil.parse(column.end, "yyyy-MM-dd HH:mm:ss");
    Date now = DateUtil.parse(columns.timeStamp, "yyyy-MM-dd HH:mm:ss");
    if (now == null || now.before(begin)) {
      return 0;// 未开始
    } else if (now.after(end)) {
      return 2;
    }
    return 1;
  }

  public int getColumnSelectedStatus() {
    return getColumnStatus(getPageSelected());
  }

  /**
   * Lays the play-data tags into at most three horizontal rows, wrapping by estimated width. Tags
   * that fit in no row are dropped. allLength starts at 20 for the 10 px padding on both sides of
   * a row, and each tag adds its width plus 10 for its 5 px margins.
   */
  public void initPlayData(LinearLayout linearlayoutPlayData, TVColumn column) {
    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    param.setMargins(5, 0, 5, 0);
    TextView tv;
    LinearLayout ls[] = new LinearLayout[3];
    linearlayoutPlayData.removeAllViews();
    linearlayoutPlayData.setGravity(Gravity.CENTER_VERTICAL);
    for (int i = 0; i < ls.length; i++) {
      ls[i] = new LinearLayout(activity);
      ls[i].setOrientation(LinearLayout.HORIZONTAL);
      linearlayoutPlayData.addView(ls[i]);
    }
    int linearLayoutLength = ContextUtil.getDisplayWidth(activity);

    Console.print("linearLayoutLength:" + linearLayoutLength);

    int index = 0;
    int allLength = 20;
    int len = column.playDataList.size();
    for (int i = 0; i < len; ++i) {
      tv = new TextView(activity);
      tv.setBackgroundResource(R.drawable.bt_column_tag);
      PlayData playData = column.playDataList.get(i);
      tv.setText(playData.getName());
      tv.setSingleLine();
      tv.setGravity(Gravity.CENTER);
      tv.setTextColor(Color.WHITE);

      GroupColumnInfoTag group = null;
      // The first group with groupId -1 is the one handed to every tag's listener, and it is null
      // when there is none.
      for (int j = 0; j < column.groups.size(); j++) {
        GroupColumnInfoTag candidate = column.groups.get(j);
        if (candidate.groupId == -1) {
          group = candidate;
          break;
        }
      }
      tv.setOnClickListener(new PlayDataOnClickListener(playData.getUrl(), playData.getType(),
          group));
      int textviewLength = getTextViewWidth(tv);
      // Example: screen 720, tags of estimated width 200. Row 0 reaches 230, 440 and 650. The
      // fourth tag would reach 860 > 720, so it starts row 1 with 230. Once index passes row 2,
      // later tags are skipped.
      if (index < ls.length && allLength + textviewLength + 10 <= linearLayoutLength) {
        ls[index].addView(tv, param);
        ls[index].setPadding(10, 16, 10, 0);
        allLength += textviewLength + 10;
      } else {
        index++;
        allLength = 20;
        if (index < ls.length) {
          ls[index].addView(tv, param);
          ls[index].setPadding(10, 16, 10, 0);
          allLength += textviewLength + 10;
        } else {
          continue;
        }
      }
    }
  }

  /**
   * Estimates the width as text size times character count plus the left and right padding, since
   * the view is not laid out yet. Example: size 30, 4 characters, padding 20 and 20 gives 160.
   */
  private int getTextViewWidth(TextView tv) {
    int w = (int) (tv.getTextSize() * tv.getText().length() + tv.getTotalPaddingLeft()
        + tv.getTotalPaddingRight());
    return w;
  }

  /**
   * A column can be ordered only before it starts, by the same status code updatePage uses.
   */
  public boolean isOrderable(TVColumn column) {
    return DateUtil.getColumnStatus(column.begin, column.end, columns.timeStamp) == 0;
  }

  public TVColumn getTVColumn(int index) {
    return columns.columns.get(index);
  }

  /**
   * Shows the activity's order banner with the time left until the column begins, followed by the
   * play string.
   */
  private void showOrderView(View viewColumnOrder, TVColumn column) {
    viewColumnOrder.setVisibility(View.VISIBLE);
    String begin = column.begin;
    String time = Dates.getRemainingTime(begin, columns.timeStamp);
    TextView tvTime = (TextView) viewColumnOrder.findViewById(R.id.tv_time);
    tvTime.setText(time + activity.getString(R.string.play));
  }

  /**
   * Runs the exit animation only when the banner was visible, so repeated calls do nothing.
   */
  private void hideOrderView(View v) {
    if (v.getVisibility() == View.VISIBLE) {
      v.setVisibility(View.GONE);
      Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.column_order_out);
      v.startAnimation(animation);
    }
  }

  /**
   * Shows the order prompt for 2000 ms when the page's order button is visible with tag 0, which
   * means not yet ordered. firstTime hides the prompt first. A null remaining time shows nothing.
   */
  public void showOrderView(int index, boolean firstTime) {
    if (firstTime) {
      activity.orderWidget.hide();
    }
    View view = viewList.get(index);
    if (view != null) {
      ImageView imageViewOrder = (ImageView) view
          .findViewById(R.id.imageview_column_header_not_timer);
      if (imageViewOrder != null) {
        Object tag = imageViewOrder.getTag();
        TVColumn column = columns.columns.get(index);
        if (tag != null && column != null) {
          if (imageViewOrder.getVisibility() == View.VISIBLE && (Integer) tag == 0) {
            String time = Dates.getRemainingTime(column.begin, columns.timeStamp);
            if (time != null) {
              activity.orderWidget.show(time + activity.getString(R.string.play), 2000);
            }
          }
        }
      }
    }
  }

  public void orderColumn() {
    // Reads the pageSelected field directly, not through getPageSelected. performClick goes
    // through the order branch of RecommentOnClickListener, including its busy-thread check.
    View view = viewList.get(pageSelected);
    ImageView imageViewOrder = (ImageView) view
        .findViewById(R.id.imageview_column_header_not_timer);
    imageViewOrder.performClick();
  }

  /**
   * Applies the outcome of a follow, order or favourite request to the page of columnID. The
   * selected page is used when it matches, otherwise the first page with that id. An unknown id or
   * missing page returns.
   */
  public void processOperation(int type, String columnID, boolean bSuccess,
      TVColumnInfoTag infoItem, ImageView imageViewFav) {
    int page = -1;
    if (getPageSelected() < 0 || getPageSelected() >= columns.columns.size()
        || !columnID.equals(columns.columns.get(getPageSelected()).id)) {
      for (int i = 0; i < columns.columns.size(); i++) {
        if (columnID.equals(columns.columns.get(i).id)) {
          page = i;
          break;
        }
      }
    } else {
      page = getPageSelected();
    }

    if (page < 0 || viewList == null || viewList.size() <= page) {
      return;
    }
    // 更新视图内容
    View view = viewList.get(page);
    TextView attentionView;
    ImageView orderView;
    switch (type) {
    case TYPE_FOLLOW:
      attentionView = (TextView) view.findViewById(R.id.textview_column_header_follow);
      // The tag read here is the state before the request. On success it is flipped and the text
      // changes. Only the view changes, while column.isAttention and column.isOrder keep their
      // values.
      int typetag = (Integer) attentionView.getTag();
      if (bSuccess) {// 操作成功
        if (typetag == 0) {// 关注
          toast.cancel();
          toast.showToast(activity.getResources().getString(R.string.info_attention));
          attentionView.setText(activity.getResources().getString(R.string.cancel_attention));
          attentionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
          attentionView.setTag(1);
        } else {// 取消关注
          toast.cancel();
          toast.showToast(activity.getResources().getString(R.string.info_attention_cancel));
          attentionView.setText(activity.getResources().getString(R.string.attention));
          attentionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt_follow, 0, 0, 0);
          attentionView.setTag(0);
        }
      } else {// 操作失败
        if (typetag == 0) {// 关注
          toast.cancel();
          toast.showToast(activity.getResources().getString(R.string.info_attention_failed));
        } else {
          toast.cancel();
          toast.showToast(activity.getResources().getString(R.string.info_attention_cancel_failed));
        }
      }
      break;
    case TYPE_ORDER:
      orderView = (ImageView) view.findViewById(R.id.imageview_column_header_not_timer);
      typetag = (Integer) orderView.getTag();
      if (bSuccess) {// 操作成功
        if (typetag == 0) {// 预约
          toast.cancel();
          toast.showToast(activity.getResources().getString(R.string.info_order));
          orderView.setImageResource(R.drawable.bt_timer_selected);
          orderView.setTag(1);
        } else {// 取消预约
          toast.cancel();
          toast.showToast(activity.getResources().getString(R.string.info_order_cancel));
          orderView.setImageResource(R.drawable.bt_timer_unselected);
          orderView.setTag(0);
        }
      } else {// 操作失败
        if (typetag == 0) {// 预约
          toast.cancel();
          toast.showToast(activity.getResources().getString(R.string.info_order_failed));
        } else {
          toast.cancel();
          toast.showToast(activity.getResources().getString(R.string.info_order_cancel_failed));
        }
      }
      break;
    case TYPE_FAV:
      if (bSuccess) {// 操作成功
        // For favourites the item's own flag is flipped on success and the stream list is redrawn.
        // On failure the flag is kept and only the toast differs.
        if (infoItem.isFav) {// 取消收藏
          toast.cancel();
          infoItem.isFav = false;
          toast.showToast(activity.getResources().getString(R.string.info_fav_cancel));
        } else {// 收藏
          toast.cancel();
          infoItem.isFav = true;
          toast.showToast(activity.getResources().getString(R.string.info_fav_sucess));
        }
        ListView listviewComment = (ListView) view.findViewById(R.id.listview_column);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) listviewComment.getAdapter();
        InfomationStreamAdapter infoAdapter = (InfomationStreamAdapter) adapter
            .getWrappedAdapter();
        infoAdapter.notifyDataSetChanged();
      } else {// 操作失败
        if (infoItem.isFav) {// 取消收藏
          toast.cancel();
          toast.showToast(activity.getResources().getString(R.string.info_fav_cancel_failed));
        } else {// 收藏
          toast.cancel();
          toast.showToast(activity.getResources().getString(R.string.info_fav_failed));
        }
      }
      break;
    default:
      break;
    }
  }

  public int getPageSelected() {
    // Negative values become 0 and are written back. There is no upper bound, so callers need the
    // value to stay below the page count.
    if (pageSelected < 0) {
      pageSelected = 0;
    }
    return pageSelected;
  }

  public void setPageSelected(int pageSelected) {
    this.pageSelected = pageSelected;
  }

  public void sendShare(Context context, String body, String type, String title) {
    // One share dialog is created and reused. It is shown first, then given the body, then given a
    // bitmap of the activity's main layout.
    LogRecord.getInstance(activity).setLogData(activity, "67", "", "", "", "", "", "","","");
    if (mDialog == null) {
      mDialog = new ShareDialog(activity);
    }
    mDialog.show();
    mDialog.refreshDialog(body);
    mDialog.convertViewToBitmap(activity.mainLayout);
  }

  public void authResult(int requestCode, int resultCode, Intent data) {
    // Results are passed on only while the share dialog is showing, and are otherwise dropped.
    if (mDialog != null && mDialog.isShowing()) {
      mDialog.authResult(requestCode, resultCode, data);
    }
  }

  /**
   * Shows the waiting view of page 0 and starts a 20-second timeout. This happens only when there
   * is a page and the first column has isRecommend false. An earlier waiting view is hidden first.
   */
  public void startPageLoadingInUI() {
    if (viewList == null || viewList.size() <= 0 || columns == null || columns.columns.size() <= 0
        || columns.columns.get(0).isRecommend) {
      return;
    }

    if (viewPageWaiting != null) {
      viewPageWaiting.setVisibility(View.GONE);
      viewPageWaiting = null;
    }
    if (viewPageErrorInfo != null) {
      viewPageErrorInfo.setVisibility(View.GONE);
    }

    viewPageWaiting = viewList.get(0).findViewById(R.id.view_column_waiting);
    viewPageWaiting.setVisibility(View.VISIBLE);
    startLoadingChecker(20000);
  }

  /**
   * The timeout thread is interrupted only when a waiting view is stored, and the stored view is
   * then cleared.
   */
  public void stopPageLoadingInUI() {
    if (viewPageWaiting != null) {
      viewPageWaiting.setVisibility(View.GONE);
      viewPageWaiting = null;
      stopLoadingChecker();
    }
  }

  /**
   * Shows the error view of page 0 with the activity's listener, under the same conditions as
   * startPageLoadingInUI. An earlier error view is hidden first.
   */
  public void showPageErrorInfoInUI() {
    if (viewList == null || viewList.size() <= 0 || columns == null || columns.columns.size() <= 0
        || columns.columns.get(0).isRecommend) {
      return;
    }

    if (viewPageErrorInfo != null) {
      viewPageErrorInfo.setVisibility(View.GONE);
      viewPageErrorInfo = null;
    }

    viewPageErrorInfo = viewList.get(0).findViewById(R.id.view_column_error_info);
    viewPageErrorInfo.setVisibility(View.VISIBLE);
    viewPageErrorInfo.setOnClickListener(activity.specifyErrorInfoListener);
  }

  public void hidePageErrorInfoInUI() {
    if (viewPageErrorInfo != null) {
      viewPageErrorInfo.setVisibility(View.GONE);
      viewPageErrorInfo = null;
    }
  }

  /**
   * Posts a message to the activity's handler, so the handling runs on that handler's thread. It
   * differs from startPageLoading only in its what value.
   */
  public void stopPageLoading() {
    Message msg = new Message();
    msg.what = 2;
    msg.arg1 = 1;
    activity.handler.sendMessage(msg);
  }

  public void startPageLoading() {
    Message msg = new Message();
    msg.what = 1;
    msg.arg1 = 1;
    activity.handler.sendMessage(msg);
  }

  /**
   * The thread sleeps for time ms. On timeout it posts the stop message and then a message with
   * what 40. An interrupt posts only the stop message. While a checker is alive a new call does
   * nothing, so the timer is not restarted.
   */
  private void startLoadingChecker(final long time) {
    Runnable runnable = new Runnable() {

      @Override
      public void run() {
        try {
          Thread.sleep(time);
          stopPageLoading();
          Message msg = new Message();
          msg.what = 40;
          msg.arg1 = 1;
          activity.handler.sendMessage(msg);
        } catch (InterruptedException e) {
          stopPageLoading();
        }
      }
    };
    if (loadingCheckerThread == null || !loadingCheckerThread.isAlive()) {
      loadingCheckerThread = new Thread(runnable);
      loadingCheckerThread.start();
    }
  }

  private void stopLoadingChecker() {
    if (loadingCheckerThread != null && loadingCheckerThread.isAlive()) {
      loadingCheckerThread.interrupt();
    }
  }

  /**
   * Redraws the follow button from the column's isAttention flag and resets its tag to match.
   */
  public void updateToolbar(int cureentPage) {
    View view = viewList.get(cureentPage);
    TVColumn column = columns.columns.get(cureentPage);
    ImageView imageViewOrder = (ImageView) view
        .findViewById(R.id.imageview_column_header_not_timer);
    TextView textViewAttention = (TextView) view.findViewById(R.id.textview_column_header_follow);
    if (column.isAttention) {
      textViewAttention.setText(activity.getResources().getString(R.string.cancel_attention));
      textViewAttention.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      textViewAttention.setTag(1);
    } else {
      textViewAttention.setText(activity.getResources().getString(R.string.attention));
      textViewAttention.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt_follow, 0, 0, 0);
      textViewAttention.setTag(0);
    }
  }

  /**
   * Handles clicks on the two support buttons of the prediction view. The option id is stored
   * under a tag keyed by the view id, and the plain tag is a Boolean for whether this button was
   * already used.
   */
  View.OnClickListener mVoteClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      String optionId = (String) v.getTag(v.getId());
      Vote vote = columns.columns.get(getPageSelected()).votes.voteList.get(0);
      if (vote != null && v.getTag().equals(false)) {
        if (vote.voteLimitNum > 0) {
          v.setTag(true);
          Thread voteThread = new Thread(new VoteRunnable(activity, vote.voteId, optionId));
          voteThread.start();
          vote.voteLimitNum--;
          toast.cancel();
          toast.showToast(activity.getResources().getString(R.string.vote_sucess));
          GamePredictView gamePredictView = (GamePredictView) ((GamePredictView) v.getParent());
          if (v.getId() == R.id.iv_p1_support) {
            ((ImageView) v).setImageResource(R.drawable.left_progress_selected);
            // The counts shown are raised by one locally, without waiting for the vote request.
            gamePredictView.update(gamePredictView.p1Support + 1, gamePredictView.p2Support);
          } else if (v.getId() == R.id.iv_p2_support) {
            ((ImageView) v).setImageResource(R.drawable.right_progress_selected);
            gamePredictView.update(gamePredictView.p1Support, gamePredictView.p2Support + 1);
          }
        } else {
          toast.cancel();
          toast.showToast(activity.getResources().getString(R.string.vote_toast));
        }
      }
    }
  };

  /**
   * Type 1 opens the url in a web view. Type 2 opens the period videos screen with the given
   * group's items, or with empty data when the group is null. Other types do nothing.
   */
  class PlayDataOnClickListener implements View.OnClickListener {

    String url;
    int type;
    GroupColumnInfoTag group;

    public PlayDataOnClickListener(String url, int type, GroupColumnInfoTag group) {
      super();
      this.url = url;
      this.type = type;
      this.group = group;
    }

    @Override
    public void onClick(View v) {
      activity.cancelIdentify();
      if (type == 1) {// webview
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("intent_url", url);
        activity.startActivity(intent);
      } else if (type == 2) {// demand
        Intent intent = new Intent(activity, PeriodVideosActivity.class);
        GroupColumnInfoTagIntent goodGiftList = new GroupColumnInfoTagIntent();
        if (group != null) {
          goodGiftList.items = group.items;
        }
        intent.putExtra("intent_name_group_goods", goodGiftList);
        activity.startActivity(intent);
      }
    }

  }

  /**
   * Clicking one introduction text hides it and shows the other. When the text is longer than two
   * lines, the separator icon toggles as well.
   */
  class TextViewIntroductionOnClickListener implements View.OnClickListener {

    TextView textviewNeedtoShow;
    View view;
    boolean needIcon;
    TVColumn column;

    public TextViewIntroductionOnClickListener(TextView textviewNeedtoShow, View view,
        boolean needIcon, TVColumn column) {
      super();
      this.textviewNeedtoShow = textviewNeedtoShow;
      this.view = view;
      this.needIcon = needIcon;
      this.column = column;
    }

    @Override
    public void onClick(View v) {
      activity.cancelIdentify();
      LogRecord.getInstance(activity).setLogData(activity, "27", column.id, "", "", "", "", "", "", "");
      v.setVisibility(View.GONE);
      textviewNeedtoShow.setVisibility(View.VISIBLE);
      if (needIcon) {
        if (view.getVisibility() == View.GONE) {
          view.setVisibility(View.VISIBLE);
        } else {
          view.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * Dispatches on the clicked view's id. Share, comment and info act at once. Follow and order are
   * ignored while their previous thread is alive, and their 0/1 tag picks "add" or "del".
   */
  class RecommentOnClickListener implements View.OnClickListener {
    TVColumn column;

    public RecommentOnClickListener(TVColumn column) {
      this.column = column;
    }

    @Override
    public void onClick(View v) {
      activity.cancelIdentify();
      int id = v.getId();
      switch (id) {
      case R.id.imageview_column_share:
        LogRecord.getInstance(activity).setLogData(activity, "83", column.id, "", "", "","","","","");
        new Thread(new GetColumnShareRunnable(activity, activity.handler, column.id)).start();
        break;
      case R.id.textview_column_header_follow:
        LogRecord.getInstance(activity).setLogData(activity, "80", column.id, "", "","","","", "", "");
        if (attentionThread != null && attentionThread.isAlive()) {
          return;
        }
        int type = (Integer) v.getTag();
        attentionThread = new Thread(new ChangeUserAttentionRunnable(activity, activity.handler,
            cmdArray[type], column.id));
        attentionThread.start();
        break;
      case R.id.imagebutton_column_header_comment:
        LogRecord.getInstance(activity).setLogData(activity, "26", column.id, "", "","", "", "", "", "");
        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtra("intent_name_comment_column_id", column.id);
        activity.startActivity(intent);
        break;
      case R.id.imagebutton_column_header_info:
        LogRecord.getInstance(activity).setLogData(activity, "82", column.id, "", "","", "", "", "", "");
        Intent intent1 = new Intent(activity, ColumnInfoActivity.class);
        intent1.putExtra("intent_name_comment_column_id", column.id);
        // Opened with request code 1000, so the activity gets the result.
        activity.startActivityForResult(intent1, 1000);
        break;
      case R.id.imageview_column_header_not_timer:
        if (orderThread != null && orderThread.isAlive()) {
          return;
        }
        hideOrderView(activity.viewColumnOrder);
        int type2 = (Integer) v.getTag();
        orderThread = new Thread(new ChangeUserOrderRunnable(activity, activity.handler,
            cmdArray[type2], column.id));
        orderThread.start();
        break;
      default:
        break;
      }
    }
  }

  /**
   * bAdding blocks more clicks until changeAddingState clears it. A click swaps the footer's
   * content for the loading layout and starts a runnable that is given the whole columns model.
   */
  class MoreViewOnClickListener implements View.OnClickListener {
    boolean bAdding = false;
    TVColumn column;

    public MoreViewOnClickListener(TVColumn column) {
      this.column = column;
    }

    public String getID() {
      return column.id;
    }

    @Override
    public void onClick(View v) {
      if (bAdding) {
        // 当前正在后台加载
        return;
      }
      activity.cancelIdentify();
      bAdding = true;
      View view = LayoutInflater.from(activity).inflate(R.layout.list_more, null);
      LinearLayout l = (LinearLayout) v;
      l.removeAllViews();
      l.addView(view);

      Thread tagLiveStreamMoreThread = new Thread(new TagLiveStreamMoreRunnable(activity,
          columns));
      tagLiveStreamMoreThread.start();
    }
  }

  public void removeAll() {
    // Removes all pages but leaves columns.columns as it is.
    viewList.clear();
    notifyDataSetChanged();
  }
}
