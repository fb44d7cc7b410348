/*
 * Holds app-wide constants: intent extra keys and action strings, request and result codes,
 * handler message codes, response keys and code values, storage paths and timing values. Every
 * field of an interface is implicitly public, static and final, so entries written without
 * modifiers are constants just like those that spell them out. Values built only from literals are
 * compile-time constants that the compiler copies into each class that uses them, so changing one
 * needs every user recompiled.
 */
package com.ralrebex.szxb.util;

public interface Constants {

  /**
   * APP 版本（单电视和多电视)
   */
  public final static boolean IS_MULTIPLE = true;
  
  public static final String APP_VERSION = "1.1.0";

  /**
   * 注册调度
   */
  public final static String DISPATCH_CHANNEL = "498801";

  public final static int FLAG_ADV_MAIN = 1;

  public final static int FLAG_ADV_EPG = 2;

  /**
   * 周期性点播类型
   */
  public static final int GROUP_TYPE_PERIOD_VIDEO = -1;

  /**
   * 节目播放界面 倒计时
   */
  public static final long TIME_DEFAULT_LIVE_STREAM = 10 * 10 * 100;

  /**
   * application的service action
   */
  public static final String OPEN_ACTION_ACTIVITY = "intent.open.action.activity";

  /**
   * 直播频道id
   */
  public final static String TV_COLUMN_ID = "6594";

  /**
   * 直播的id
   */
  public final static String TV_ID = "50";

  /**
   * Response keys must match exactly as written: KEY_RESULTE_CODE's value is hyphenated
   * ("result-code"), while KEY_RTVC_LIST's value uses an underscore.
   */
  public static final String KEY_RESPONSE = "Response";

  public static final String KEY_RESULTE_CODE = "result-code";

  public static final String KEY_RTVC_LIST = "rtvc_list";

  /**************************** intent action ******************************************************/
  public static final int RESULT_CODE_OUT_OF_TIME = 1;

  /**
   * The success and Weibo auth failure codes are Strings ("0" and "1"), so they must be compared
   * with equals against text, not with == and not against an int.
   */
  public static final String VALUE_RESULT_CODE_SUCCESS = "0";

  public static final String VALUE_RESULT_CODE_WEIBO_AUTH_FAILURE = "1";

  /**
   * The two Weibo tags are lowercase strings, so any choice made by tag has to match this exact
   * text.
   */
  public final static String TAG_WEIBO_SINA = "sina";

  public final static String TAG_WEIBO_QQ = "qq";

  /**********************************publish status******************************************/
  public static final int STATUS_COLUMN_UNPLAY = 0;

  /**
   * The three column statuses take 0, 1 and 2, in the order not played, playing, played.
   */
  public static final int STATUS_COLUMN_PLAYING = 1;

  public static final int STATUS_COLUMN_PLAYED = 2;

  /********************************** radio type constants ******************************************/
  public static final int PLAY_DATA_TYPE_NORMAL = 1;

  /**
   * PLAY_DATA_TYPE_PERIOD_VIDEO is 2 while GROUP_TYPE_PERIOD_VIDEO is -1, so a check against one
   * will not match a value set from the other.
   */
  public static final int PLAY_DATA_TYPE_PERIOD_VIDEO = 2;

  public static final String REDIRECT_URL = "http://api.example/tv_api/loginSina";

  public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";

  /**
   * This auth timeout code is an int, unlike the String result codes above, so it is compared
   * numerically.
   */
  public static final int VALUE_RESULT_CODE_WEIBO_AUTH_TIMEOUT = 9999;

  /**
   * The name is a relative folder, and the two paths below extend it to "showbar/.cache" and
   * "showbar/save".
   */
  public static final String RALREBEX_TV_SDCARD_PATH = "showbar";

  /**
   * By the Unix naming convention, the leading dot makes .cache a hidden directory.
   */
  public static final String RALREBEX_TV_CACHE_PATH = RALREBEX_TV_SDCARD_PATH + "/.cache";

  public static final String RALREBEX_TV_SAVE_PATH = RALREBEX_TV_SDCARD_PATH + "/save";

  /**
   * 100 * 1024 * 1024 = 104,857,600. The factors are ints, so the product is computed as an int
   * before it widens to long. Using 2048 or more in place of 100 would overflow unless one factor
   * carries an L suffix.
   */
  public final static long NUM_UPLINE_CACHE = 100 * 1024 * 1024;

  /**
   * 7 * 24 * 60 * 60 * 1000 = 604,800,000, which is seven days in milliseconds. As an int this can
   * hold at most about 24.8 days, so a longer span needs the type changed to long.
   */
  public static final int NUM_DAY_NOT_DELETE = 7 * 24 * 60 * 60 * 1000;

  public static final boolean NOT_UPDATE = false;

  /*********************************
   * request and result code
   ******************************************/

  public static final int REQUEST_CODE_PREVIOUS_COLUMN_LIST = 1000;

  /**
   * Request codes run from 1000 to 1011 and the matching result codes from 3000 to 3014, so no
   * request code here equals one of those result codes.
   */
  public static final int REQUEST_CODE_LOGIN_WEIBO = 1001;

  public static final int REQUEST_CODE_SYS_MSG = 1002;

  public static final int REQUEST_CODE_ACCOUNT_SETTING = 1003;

  public static final int REQUEST_CODE_BIND_WEIBO = 1004;

  public static final int REQUEST_CODE_COLUMN_INFO_PREVIOUS_COLUMN_LIST = 1005;

  public static final int REQUEST_CODE_EPG = 1006;

  public static final int REQUEST_CODE_ACCOUNT_INFO = 1007;

  public static final int REQUEST_CODE_IMAGE_SHOW = 1008;

  public static final int REQUEST_CODE_PERSONAL_CENTER = 1009;

  public static final int REQUEST_CODE_START_ACTION_ACTIVITY = 1010;

    public static final int REQUEST_CODE_GROUP_GOODS_ACTIVITY = 1011;
  /*********************************************************************************************/
  public static final int RESULT_CODE_PREVIOUS_COLUMN_LIST = 3000;

  /**
   * Result codes from 3000 up stay clear of Android's RESULT_CANCELED (0) and RESULT_OK (-1).
   * RESULT_CODE_OUT_OF_TIME above is 1, which equals Activity.RESULT_FIRST_USER.
   */
  public static final int RESULT_CODE_LOGIN_WEIBO = 3001;

  public static final int RESULT_CODE_SYS_MSG_COLUMN = 3002;

  public static final int RESULT_CODE_SYS_MSG_ACTIVITY = 3003;

  public static final int RESULT_CODE_SYS_MSG_FAVOURIT = 3004;

  public static final int RESULT_CODE_SYS_ACCOUNT_LOGOUT = 3005;

  public static final int RESULT_CODE_SYS_BIND_WEIBO = 3006;

  public static final int RESULT_CODE_COLUMN_INFO_PREVIOUS_COLUMN_LIST = 3007;

  public static final int RESULT_CODE_EPG = 3008;

  public static final int RESULT_CODE_ACCOUNT_INFO = 3009;

  public static final int RESULT_CODE_IMAGE_SHOW = 3010;

  public static final int RESULT_CODE_SYS_MSG_TO_ACTION = 3011;

  public static final int RESULT_CODE_FINISH_ACTION_ACTIVITY = 3012; //打赏完，从结果返回finish详情界面

	public static final int RESULT_CODE_GROUP_GOODS_COVER_FAV_CHANGED = 3013;

	/**
	 * After this code the chat room codes mix types: "not exist" (3156) and "full" (3157) are
	 * ints, while "closed" is the String "3150", so each must be compared in its own form.
	 */
	public static final int RESULT_CODE_ADV = 3014; // 点击广告

	  /**
	   * 弹幕发送房间不存在
	   */
	  public static final int RESULT_CODE_CHATROOM_NOT_EXIST = 3156;
	  
	  /**
	   * 弹幕房间已关闭
	   */
	  public static final String VALUE_RESULT_CODE_CHATROOM_CLOSED = "3150";
	  
	  /**
	   * 弹幕房间已满
	   */
	  public static final int RESULT_CODE_CHATROOM_FULL = 3157;

  /**
   * Action strings use two styles: ACTION_USER_BINDED is dotted, while the others use underscores,
   * so any copy of these values must keep the exact text.
   */
  String ACTION_TIME_HOUR_HALF = "action_time_hour_half";

  /** 用户绑定成功 */
  String ACTION_USER_BINDED = "action.user.binded";

  String ACTION_DELETE_BATCH_FAV = "action_delete_batch_fav";

  String BUNDLE_LOADING_CONTENT = "bundle_loading_content";

  String BUNDLE_LOADING_TITLE = "bundle_loading_tile";

  /**************************************** intent name ******************************************************/

  String INTENT_NAME_SYSTEM_MSG_COUNT = "intent_name_sys_msg_count";

  /**
   * Sender and receiver must use the same constant, because an extra is found only by exact key
   * text.
   */
  String INTENT_NAME_COLUMN = "intent_name_column";

  String INTENT_NAME_COMMENT_COLUMN = "intent_name_comment_column";

  String INTENT_NAME_COLUMN_NAME = "intent_name_column_name";

  String INTENT_NAME_TAG_INFO_ITEM = "intent_name_tag_info_item";

  String INTENT_NAME_EPG = "intent_name_epg";

  String INTENT_NAME_DATA = "intent_name_data";

  // 从首页进入页面统计
  String INTENT_NAME_FROM_HOME = "intent_name_from_home";

  String INTENT_NAME_URL_VIDEO = "intent_name_url_video";

  String INTENT_NAME_COLUMN_INFO_COLUMN = "intent_name_column_info_column";

  String INTENT_NAME_COLUMN_INFO_WEIBO_TYPE = "intent_name_column_info_weibo_type";

  String INTENT_NAME_COLUMN_INFO_WEIBO_ID = "intent_name_column_info_weibo_id";

  String INTENT_NAME_USER_VOTE = "intent_name_user_vote";

  String INTENT_NAME_USER_VOTE_STR = "intent_name_user_vote_str";

  String INTENT_NAME_DOWNLOAD_FILE = "intent_name_download_file";

  String INTENT_RANK_ITEM = "intent_name_rank_item";

  String INTENT_RANK_ITEM_ID = "intent_name_rank_item_id";

  String INTENT_NAME_COMMENT_COLUMN_ID = "intent_name_comment_column_id";

  String INTENT_NAME_FEED_ID = "intent_name_feed_id";

  String INTENT_NAME_COLUMN_ID = "intent_name_column_id";

  String INTENT_NAME_IDENTIFY = "intent_name_identify";

  String INTENT_NAME_CHATROOM = "intent_name_chatroom";

  String INTENT_NAME_CURRENT_TIME = "intent_name_current_time";

  String INTENT_NAME_FAV_WITH_NETWORK = "intent_name_fav_with_network";

  String INTENT_NAME_COPYTRIGHT_VIDEO = "intent_name_copyright_video";

  String INTENT_NAME_SYSTEM_TIME = "intent_name_system_time";

  String INTENT_NAME_ADV_FLAG = "intent_name_adv_flag";

  String INTENT_NAME_ADV = "intent_name_adv";

  String INTENT_NAME_FROM = "intent_name_from";
  
  /**
   * 从h5消息推送进来
   */
  String INTENT_NAME_TAG = "intent_name_tag";

  /**
   * The three INTENT_FROM_RANK2 keys have values that begin "intent_rank2_", not "intent_from_",
   * so a text search for them must use the values as written.
   */
  String INTENT_FROM_EPG = "intent_from_epg";

  String INTENT_FROM_RANK2_TITLE = "intent_rank2_title";

  String INTENT_FROM_RANK2_TYPE = "intent_rank2_rank_type";

  String INTENT_FROM_RANK2_URL = "intent_rank2_url";

  String INTENT_NAME_GROUP_GOODS = "intent_name_group_goods";

  String INTENT_NAME_CHANNEL_ID = "intent_name_channel_id";

  String INTENT_NAME_URL = "intent_url";

  String INTENT_NAME_URL_TYPE = "intent_name_url_type";

  /**
   * The value "url_from_type_id" begins with INTENT_URL_FROM_TYPE's value, so a prefix match on
   * "url_from_type" catches both keys.
   */
  String INTENT_URL_FROM_TYPE = "url_from_type";

  String INTENT_URL_FROM_ID = "url_from_type_id";

  /** 预约提示IDS */
  String INTENT_ACTIVE_ID = "intent_active_id";

  String INTENT_NAME_URL_WEIBO_BIND = "intent_url_weibo_bind";

  /*********************************************************************************************/
  int MSG_HANDLER_SUCCESS_COLUMN_RECOMMEND = 0;

  /**
   * These handler message codes are plain ints. In the run up to 60, no MSG_HANDLER constant here
   * takes 17, 19, 20, 26, 53, 57, 58 or 59.
   */
  int MSG_HANDLER_LOADING_BLOCK_START = 1;

  int MSG_HANDLER_LOADING_BLOCK_STOP = 2;

  int MSG_HANDLER_FAILED_COLUMN_RECOMMEND = 3;

  int MSG_HANDLER_DOWNLOAD_IMAGE_FAILED = 4;

  int MSG_HANDLER_CACHE_CLEAR_IMAGE_PROGRESS_DATA = 5;

  int MSG_HANDLER_CACHE_CLEAR_IMAGE_MEMOERY_TOTOAL = 6;

  int MSG_HANDLER_GET_LARGER_IMAGE_SUEEESS = 7;

  int MSG_HANDLER_GIF_LOADING_PROGRESS = 8;

  int MSG_HANDLER_FAILED_CREATE_RALREBEX_FOLDER = 9;

  int MSG_HANDLER_SUCCESS_COLUMN_LIVE_TAG = 10;

  int MSG_HANDLER_SUCCESS_GET_DATA = 11;

  int MSG_HANDLER_FAILED_GET_DATA = 12;

  int MSG_HANDLER_SUCCESS_COLUMN_SPECIFIC = 13;

  int MSG_HANDLER_FAILED_COLUMN_LIVE_TAG = 14;

  int MSG_HANDLER_FAILED_MSG = 15;

  int MSG_HANDLER_SUCCESS_MSG = 16;

  int MSG_HANDLER_FAILED_MSG_COUNT = 18;

  int MSG_HANDLER_SEND_COMMENT_SUCESS = 21;

  int MSG_HANDLER_INPUT_IN_SCOPE = 22;

  int MSG_HANDLER_INPUT_OUT_SCOPE = 23;

  int MSG_HANDLER_SUCCESS_GET_ATTENTION = 24;

  int MSG_HANDLER_SUCCESS_GET_ORDER = 25;

  int MSG_HANDLER_EXIT_NOT = 27;

  // 是否展示弹出提示
  int MSG_HANDLER_EPG_SHOW_TIPS = 28;

  int MSG_HANDLER_EPG_SHOW_NOW = 29;

  int MSG_HANDLER_SUCCESS_EPG = 30;

  int MSG_HANDLER_FAILED_EPG = 31;

  int MSG_HANDLER_EPG_SHOW_SEPCIAL = 32;

  int MSG_HANDLER_EPG_SHOW_PAGE_FIRST = 33;

  int MSG_HANDLER_SUCCESS_COLUMN_LIVE_TAG_MORE = 34;

  int MSG_HANDLER_FAILED_COLUMN_LIVE_TAG_MORE = 35;

  int MSG_HANDLER_DOWNLOAD_UPDATE = 36;

  int MSG_HANDLER_DOWNLOAD_FAILED = 37;

  int MSG_HANDLER_DOWNLOAD_TOTAL = 38;

  int MSG_HANDLER_DOWNLOAD_FINISH = 39;

  int MSG_HANDLER_SHOW_ERROR_INFO = 40;

  int MSG_HANDLER_HIDE_ERROR_INFO = 41;

  int MSG_HANDLER_FAILED_COLUMN_SPECIFY = 42;

  int MSG_HANDLER_SUCCESS_GET_DATA_NULL = 43;

  int MSG_HANDLER_UI_CHANGE = 44;

  int MSG_HANDLER_SEND_COMMENT_FAILED = 45;

  int MSG_HANDLER_NO_DATA_RECOMMEND = 46;

  int MSG_HANDLER_NO_DATA_MY_FAVOURITE = 47;

  int MSG_HANDLER_SUCCESS_FEEDBACK = 48;

  int MSG_HANDLER_FAILED_FEEDBACK = 49;

  int MSG_HANDLER_EPG_CLEAR_ADAPTER_DATA = 50;

  int MSG_HANDLER_SCREEN_DARK = 51;

  int MSG_HANDLER_SCREEN_LIGHT = 52;

  int MSG_HANDLER_EPG_SHOW_NOW_ANIM_LEFT = 54;

  int MSG_HANDLER_EPG_SHOW_NOW_ANIM_RIGHT = 55;

  int MSG_HANDLER_WEIBO_AUTH_FAILURE = 56;

  int MSG_HANDLER_AUTH_OUT_OF_TIME = 60;

  /**
   * Codes 100 to 106 form a separate block for action, share, answer-submit and video-ready
   * messages.
   */
  int MSG_HANDLER_SUCCESS_GET_ACTION = 100;

  int MSG_HANDLER_FAILED_GET_ACTION = 101;

  int MSG_HANDLER_SUCCESS_ACTION_SHARE = 102;

  int MSG_HANDLER_FAILED_ACTION_SHARE = 103; // 分享失败

  int MSG_HANDLER_FAILED_ACTION_SUBMIT_ANSWER = 104; // 问答提交失败

  int MSG_HANDLER_FAILED_AUTH_ACTION_SHARE = 105; // 授权失败

  int MSG_HANDLER_VIDEO_READY = 106; // 用于自动刷新视频

  int MSG_HANDLER_SUCCESS_RECOMMEND_LAYOUT = 300;  //h5推荐数据更新

  int MSG_HANDLER_REPOST_SUCCESS = 300;

  int MSG_HANDLER_REPOST_FAIL = 301;

  int MSG_HANDLER_GET_SHARE_CONTENT_SUCCESS = 305;

  int MSG_HANDLER_GET_SHARE_CONTENT_FAILED = 306;

  /**
   * Apart from MSG_HANDLER_SYSTEM_EXIT (1000000), 307 is the largest message code in this
   * interface.
   */
  int MSG_HANDLER_ADVANCETIPS_INVISABLE = 307;

  int MSG_HANDLER_FAILURE_RECOMMEND_LAYOUT = 301;  //h5推荐数据更新失败

  int MSG_HANDLER_SUCCESS_RECOMMEND_SPORT_EVENT = 302;  //体育赛事h5获取成功

  int MSG_HANDLER_FAILURE_RECOMMEND_SPORT_EVENT = 303;  //体育赛事h5获取失败

  /**
   * 切换频道时，根据频道获取到直播分组，从分组中得到cutVid，播放节目
   */
  int MSG_HANDLER_EPG_IDENTIFY_QUIT = 200;

  /**
   * 切换频道时，获取直播分组，无异常
   */
  int MSG_HANDLER_EPG_IDENTIFY_SUCCESS = 201;

  /**
   * 切换频道时，根据频道获取到直播分组，如果这个直播分组没有节目名称。播放节目
   */
  int MSG_HANDLER_EPG_IDENTIFY_FAILURE_CONTENT = 202;
  /**
   * 网络异常
   */
  int MSG_HANDLER_EPG_IDENTIFY_FAILURE_NETWORK = 203;

  /**
   * 定位更新超时
   */
  int MSG_LOCATION_UPDATE_TIMEOUT = 204;
  
  /**
   * 预加载完成，缓存到了可以播放的size
   */
  int MSG_PRELOAD_SUCCESS = 205;
  
  /**
   * 加入弹幕成功回调
   */
  int MSG_HANDLER_JOIN_CHATROOM_SUCCESS = 206;
  
  /**
   * 加入弹幕失败回调
   */
  int MSG_HANDLER_JOIN_CHATROOM_FAILED = 207;
  
  /**
   * 获取用户得分成功
   */
  int MSG_HANDLER_GET_USERSCORE_SUCCESS = 208;
  
  /**
   * 获取用户得分失败
   */
  int MSG_HANDLER_GET_USERSCORE_FAILED = 209;
  
  /**
   * 投票成功
   */
  int MSG_HANDLER_VOTE_SUCCESS = 210;
  
	/**
	 * 退出弹幕房间
	 */
	int MSG_HANDLER_LEAVE_CHATROOM_SUCCESS = 211;

	/**
	 * 退出弹幕房间失败
	 */
	int MSG_HANDLER_LEAVE_CHATROOM_FAILED = 212;

  /**
   * 投票得分不足
   */
  int MSG_HANDLER_SCORE_LACK_FAILED = 213;
  
  /**
   * MSG_HANDLER_SLEEP has no doc comment. It sits at 214 inside the 200 to 220 run of EPG,
   * location, preload, chat room, vote and score codes, which all have distinct values.
   */
  int MSG_HANDLER_SLEEP = 214;
  
  /**
   * 弹幕房间已关闭
   */
  int MSG_HANDLER_CHATROOM_CLOSED = 215;
  
  /**
   * 播放完毕，回调调用result方法
   */
  int MSG_HANDLER_WAIT_VOTE_RESULT = 216;
  
  /**
   * 投票失败消息
   */
  int MSG_HANDLER_VOTE_FAILED = 217;
  
  /**
   * 弹幕房间不存在
   */
  int MSG_HANDLER_NO_CHATROOM = 218;
  
  /**
   * 获取用户积分成功
   */
  int MSG_HANDLER_GET_SCORE_SUCCESS = 219;
  
  /**
   * 获取用户积分失败
   */
  int MSG_HANDLER_GET_SCORE_FAILED = 220;
  
  /**
   * 退出程序
   */
  int MSG_HANDLER_SYSTEM_EXIT = 1000000;
  /*************************************************** queue,timeout *******************************************************************/
  long TIMEOUT_EXIT = 2000;

  /**
   * Like TIMEOUT_EXIT above, these durations are longs, so arithmetic with them is done in long.
   * TIME_WAKEUP is ten times TIME_SCREEN_DARK.
   */
  long TIME_SCREEN_DARK = 60000;

  long TIME_WAKEUP = 600000;

  long TIME_DEFAULT_MSG = 5000;

  /********************************************** value *******************************************************/

  String VALUE_RESULT_CODE_APP_NO_APP_DATE = "3127";

  // 用户积分不足
  String VALUE_RESULT_CODE_SCORE_LACK = "4113";

}
