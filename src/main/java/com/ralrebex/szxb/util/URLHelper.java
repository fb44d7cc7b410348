/*
 * Builds signed query strings for the app's HTTP API and holds the request settings it shares
 * across the process. getParamsString takes the caller's parameter list, appends device and client
 * fields through appendBaseParameter, sorts the whole list by name, hashes the joined pairs plus a
 * fixed suffix into a Sign entry, and serializes everything through encode. The public static
 * fields are mutable state read on every call, so values such as USER_ID and IMEI_MAC must be set
 * before requests are built. Lists passed in are changed in place.
 */
package com.ralrebex.szxb.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Parameter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class URLHelper {
  public static final String TAG = "URLHelper";

  public static final String ENCODING = "UTF-8";
  public static String LONGITUDE = "";
  public static String LATITUDE = "";
  public static String ClIENT_AGENT = "";
  public static String RTIME = "12345678";
  public static String KEY_COPYRIGHT_ID = "copyRightId";
  public static String COPYRIGHT_ID = "16";
  public static String IMEI_MAC = "";
  public static String USER_ID = "";
  /**
   * Holds no state, so this one instance serves every sign computation.
   */
  private static final DicComparator comp = new DicComparator();
  /**
   * 版本号
   */
  public static String API_VERSION = "2.0.0";
  public static String CLIENT_TYPE = "3";
  // EPG api
  public static String HOST_CHANNEL;
  public static String HOST_TV_API;
  public static String HOST_ADMIN;
  public static String HOST_USER;
  public static String HOST_COLUMN;
  public static String HOST_NOTICE;
  public static String HOST_EPG;
  public static String HOST_EPG_IDENTIFY;
  public static String HOST_EPG_IDENTIFY_RESULT;
  public static String HOST_ACTIVITY;
  public static String HOST_PAGE_FORMAT;
  public static String HOST_USER_SETTING;
  public static String HOST_USER_WEIBO;
  public static String HOST_CHAT;
  public static String HOST_RANK2;
  public static String HOST_RANk2_WEB;
  /**
   * Read only by the static initializer when the class loads, so it decides once which of the two
   * host sets the HOST_ fields receive.
   */
  private static boolean TEST_SERVER_URL = false;

  static  {
    if (TEST_SERVER_URL) {
      HOST_CHANNEL = "http://test.service.example/kapi/api/channel";
      HOST_TV_API = "http://tvtest.service.example/tv_api/";
      HOST_ADMIN = "http://tvtest.service.example/tv_api/api/admin/";
      HOST_USER = "http://tvtest.service.example/tv_api/api/user/";
      HOST_COLUMN = "http://tvtest.service.example/tv_api/api/column/";
      HOST_NOTICE = "http://tvtest.service.example/tv_api/api/notice/";
      HOST_EPG = "http://tvtest.service.example/tv_api/api/epg/";
      HOST_ACTIVITY = "http://tvtest.service.example/tv_api/api/activity/";
      HOST_EPG_IDENTIFY = "http://audio.tv.service.example/tv_audio/audioIdentify";
      HOST_EPG_IDENTIFY_RESULT = "http://203.0.113.10:8080/tv_audio/identifyResult";
      HOST_PAGE_FORMAT = "http://tvtest.service.example/tv_api/api/";
      HOST_USER_SETTING = "http://tvtest.service.example/tv_api/api/user/";
      HOST_USER_WEIBO = "http://tvtest.service.example/tv_api/api/column/";
      HOST_CHAT = "http://tvtest.service.example/tv_api/api/activity/";
      HOST_RANK2 = "http://tvtest.service.example/tv_api/api/";
      HOST_RANk2_WEB = "http://tvapi.service.example/tv_api/rank/top_16.htm";
    } else {
      HOST_CHANNEL = "http://api.service.example/kapi/api/channel/";
      HOST_TV_API = "http://tvapi.service.example/tv_api/";
      HOST_ADMIN = "http://tvapi.service.example/tv_api/api/admin/";
      HOST_USER = "http://tvapi.service.example/tv_api/api/user/";
      HOST_COLUMN = "http://tvapi.service.example/tv_api/api/column/";
      HOST_NOTICE = "http://tvapi.service.example/tv_api/api/notice/";
      HOST_EPG = "http://tvapi.service.example/tv_api/api/epg/";
      HOST_ACTIVITY = "http://tvapi.service.example/tv_api/api/activity/";
      HOST_PAGE_FORMAT = "http://tvapi.service.example/tv_api/api/";
      HOST_USER_SETTING = "http://tvapi.service.example/tv_api/api/user/";
      HOST_USER_WEIBO = "http://tvapi.service.example/tv_api/api/column/";
      HOST_EPG_IDENTIFY = "http://audio.tv.service.example/tv_audio/audioIdentify";
      HOST_EPG_IDENTIFY_RESULT = "http://audio.tv.service.example/tv_audio/identifyResult";
      HOST_CHAT = "http://tvapi.service.example/tv_api/api/activity/";
      HOST_RANK2 = "http://tvapi.service.example/tv_api/api/";
      HOST_RANk2_WEB = "http://tvapi.service.example/tv_api/rank/top_16.htm";
    }
  }

  public static final String CLIP_IMAGE_URL = "http://img1.images.example/imgp/imgp?u=";

  /**
   * Orders Parameter objects by name ignoring case, so "APIVersion" sorts before "Client-Agent"
   * and "imei" equals "IMEI". Elements must be Parameter instances with non-null names, or the
   * cast or toLowerCase throws.
   */
  static class DicComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
      Parameter p1 = (Parameter)o1;
      Parameter p2 = (Parameter)o2;
      String s1 = p1.getName();
      String s2 = p2.getName();
      return s1.toLowerCase().compareTo(s2.toLowerCase());// 忽略大小写
    }
  }

  /**
   * The order of the steps matters: base fields must be in the list before the sign is computed so
   * the sign covers them, and Sign is appended after sorting so it always comes last. Example: a
   * caller list holding only id=5 gains the base fields, is sorted by name, and ends with Sign set
   * to the hash.
   */
  public static String getParamsString(Context context, List<Parameter> arrayList, boolean isLogin) {
    appendBaseParameter(context, arrayList, isLogin);
    appendSignParameter(arrayList);
    String ret = parameters2String(arrayList);
    return ret;
  }

  private static void appendSignParameter(List<Parameter> parList) {
    Parameter signPar = new Parameter();
    signPar.setName("Sign");
    signPar.setValue(generateSign(parList));
    parList.add(signPar);
  }

  private static String generateSign(List<Parameter> parList) {
    StringBuilder urlBuilder = new StringBuilder();
    // Sorts the caller's list in place; Collections.sort is stable, so entries with the same name
    // keep their relative order in both the hashed text and the final query string.
    Collections.sort(parList, comp);
    Iterator<Parameter> it = parList.iterator();
    while(it.hasNext()) {
      Parameter param = it.next();
      String name = encode(param.getName());
      String value = encode(param.getValue());
      urlBuilder.append(name).append("=").append(value).append("&");

    }
    // Drops the trailing '&' and appends the fixed suffix before hashing; for example, pairs b=2
    // and A=1 become "A=1&b=2" plus the suffix. An empty list would make the delete start at -1
    // and throw, which cannot occur after appendBaseParameter has added its fields.
    urlBuilder.delete(urlBuilder.length() - 1, urlBuilder.length()).append("SIGN_SALT_PLACEHOLDER");
    String sign = urlBuilder.toString();
    try {
      SHA1 sha1 = new SHA1();

      sign = sha1.mydigest(sign);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return sign;
  }

  private static void appendBaseParameter(Context context, List<Parameter> parList, boolean isLogin) {
    if (isLogin) {
      Parameter userid = new Parameter();
      userid.setName("user_id");
      // With no user id the entry is still added, with a null value, which encode writes as
      // "user_id=".
      if (USER_ID != null && !"".equals(USER_ID)) {
        userid.setValue(USER_ID);
      }
      parList.add(userid);
    }

    Parameter imeiPar = new Parameter();
    imeiPar.setName("IMEI");
    imeiPar.setValue(IMEI_MAC);
    parList.add(imeiPar);

    Parameter api = new Parameter();
    api.setName("APIVersion");
    api.setValue(API_VERSION);
    parList.add(api);

    Parameter clientAgent = new Parameter();
    clientAgent.setName("Client-Agent");
    clientAgent.setValue(ClIENT_AGENT);
    parList.add(clientAgent);
    Parameter userAgent = new Parameter();

    // The same agent string is sent under both names.
    userAgent.setName("User-Agent");
    userAgent.setValue(ClIENT_AGENT);
    parList.add(userAgent);

    Parameter ct = new Parameter();
    ct.setName("Client-Type");
    ct.setValue(CLIENT_TYPE);
    parList.add(ct);

    Parameter clientVersionType_Par = new Parameter();
    clientVersionType_Par.setName("Client-Version-Type");
    clientVersionType_Par.setValue("aphone");
    parList.add(clientVersionType_Par);

    Parameter copyRightIDPar = new Parameter();
    copyRightIDPar.setName(KEY_COPYRIGHT_ID);
    copyRightIDPar.setValue(COPYRIGHT_ID);
    parList.add(copyRightIDPar);

    // Rtime
    Parameter rtimePar = new Parameter();
    rtimePar.setName("Rtime");
    SecureRandom r = new SecureRandom();
    // A fresh value from 0 to 87364251 inclusive on every call, so the signed text differs between
    // requests.
    rtimePar.setValue(String.valueOf(r.nextInt(87364252)));
    parList.add(rtimePar);

    // Longitude经度
    Parameter longitudePar = new Parameter();
    longitudePar.setName("Longitude");
    longitudePar.setValue("");// 暂时为空
    parList.add(longitudePar);

    // latitude纬度Latitude
    Parameter latitudePar = new Parameter();
    latitudePar.setName("Latitude");
    latitudePar.setValue("");// 暂时为空
    parList.add(latitudePar);

    Parameter netStatePar = new Parameter();
    // NetState:网络状态
    // 0：未联网
    // 1：WiFi已连接
    // 2：其他网络
    String netState = "0";
    // Gives "0" when no active network is available, "1" when Wi-Fi is available and connected,
    // and "2" for any other available active network.
    if (networkIsEnable(context)) {
      if (checkNetworkConnection(context)) {
        netState = "1";
      } else {
        netState = "2";
      }
    }
    netStatePar.setName("NetState");
    netStatePar.setValue(netState);
    parList.add(netStatePar);

    // 点播日志
    LogRecord lr = LogRecord.getInstance(context);
    // A non-empty pending log is sent as "signflag", and the record is then asked to clear it;
    // through getParamsString this entry is covered by the sign like any other.
    if (lr != null) {
      String logStr = lr.getLogString();
      if (logStr != null && !"".equals(logStr)) {
        Console.d("LogRecord", logStr);
        Parameter lPar = new Parameter();
        lPar.setName("signflag");
        lPar.setValue(logStr);
        parList.add(lPar);

        lr.clearLog(context);
      }
    }
  }

  /**
   * Returns "" when no user id is set or hashing throws; otherwise a string beginning with '?'
   * whose Sign hashes only the user id plus the fixed suffix. The user id is inserted without
   * encoding.
   */
  public static String getUrlParameter() {
    String para = "";
    if (USER_ID != null && !USER_ID.equals("")) {
      try {
        SHA1 sha1 = new SHA1();

        String user_sign = sha1.mydigest(USER_ID + "SIGN_SALT_PLACEHOLDER");
        para = "?user_id=" + USER_ID + "&Sign=" + user_sign;
      } catch (Exception e) {
      }
    }

    return para;
  }

  /**
   * Adds the logged-in base fields, then a Sign computed from the user id alone; the list is not
   * sorted and the result has no leading '?'. With no user id, or if hashing throws, it returns ""
   * although parList has already gained the base fields.
   */
  public static String getUrlParameter(Context context, List<Parameter> parList) {
    appendBaseParameter(context, parList, true);

    String para = "";
    if (USER_ID != null && !USER_ID.equals("")) {
      try {
        SHA1 sha1 = new SHA1();
        String user_sign = sha1.mydigest(USER_ID + "SIGN_SALT_PLACEHOLDER");

        Parameter s = new Parameter();
        s.setName("Sign");
        s.setValue(user_sign);
        parList.add(s);

        para = parameters2String(parList);
      } catch (Exception e) {
      }
    }

    return para;

  }

  /**
   * Joins encoded name=value pairs with '&' in list order. The list must not be empty, because
   * with no pairs deleteCharAt(-1) throws StringIndexOutOfBoundsException.
   */
  public static String parameters2String(List<Parameter> parameters) {

    StringBuilder urlBuilder = new StringBuilder();

    for (Parameter param : parameters) {
      String name = encode(param.getName());
      String value = encode(param.getValue());

      urlBuilder.append(name).append("=").append(value).append("&");

    }
    urlBuilder.deleteCharAt(urlBuilder.length() - 1);

    return urlBuilder.toString();

  }

  /**
   * Null becomes "", so a missing value serializes as "name=". Otherwise the text is form-encoded
   * as UTF-8 and then adjusted: "a b~" comes back from URLEncoder as "a+b%7E" and leaves as
   * "a%20b~".
   */
  private static String encode(String s) {

    if (s == null) {
      return "";
    }

    String ret;

    try {

      ret = URLEncoder.encode(s, ENCODING);

    } catch (UnsupportedEncodingException e) {

      // Every Java platform supports UTF-8, so this branch only converts the checked exception
      // into an unchecked one.
      throw new RuntimeException(e.getMessage(), e);

    }

    /*
     * OAuth-style encoding: the plus sign becomes '%20' and an encoded tilde ('%7E') is turned
     * back into '~'.
     */
    StringBuilder sBuilder = new StringBuilder();
    char c;
    for (int i = 0; i < ret.length(); i++) {
      c = ret.charAt(i);
      if (c == '+') {
        sBuilder.append("%20");
      } else if (c == '%' && (i + 1) < ret.length() && (i + 2) < ret.length()
          && ret.charAt(i + 1) == '7' && ret.charAt(i + 2) == 'E') {
        // Also skips the '7' and 'E' so they are not copied; only the uppercase form that
        // URLEncoder emits is matched.
        sBuilder.append("~");
        i += 2;
      } else {
        sBuilder.append(c);
      }
    }

    return sBuilder.toString();

  }

  public static boolean networkIsEnable(Context c) {
    ConnectivityManager connMgr = (ConnectivityManager)c
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkinfo = connMgr.getActiveNetworkInfo();
    // True only when an active network exists and reports itself available.
    return networkinfo == null || !networkinfo.isAvailable() ? false : true;
  }

  public static boolean checkNetworkConnection(Context c) {
    ConnectivityManager connMgr = (ConnectivityManager)c
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // Looks at the Wi-Fi network whichever network is active; getNetworkInfo returns null when the
    // device has no such network type, hence the null check.
    NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    return wifi != null && wifi.isAvailable() && wifi.isConnected();
  }
}
