/*
 * Turns the home-page JSON response into a tree of plain objects: a top-level model with a result
 * code, an API version, a list of day-grouped schedule entries and a list of subjects.
 * json2HomeModel drives the parse. It hands each "epgs" element to SportEventsDataModel, which
 * hands each of its "epg" elements to SportEventDataModel, and it hands each "subject_list"
 * element to SubjectDataModel. The response's "TimeStamp" is kept in one static field that all of
 * these share. It must be stored before schedule entries are parsed, because each entry's state is
 * computed against it.
 */
package com.ralrebex.szxb.model;

import android.content.Context;

import com.ralrebex.szxb.util.DateUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页数据
 * 
 */
public class HomeDataModel extends BaseObject {
    private static final long serialVersionUID = 1L;
    /**
     * Created empty with every instance, so callers never see null lists; a response without the
     * matching array leaves them empty.
     */
    public ArrayList<SportEventsDataModel> epgs = new ArrayList<SportEventsDataModel>();
    public ArrayList<SubjectDataModel> subjectList = new ArrayList<SubjectDataModel>();
    /**
     * Filled from "result-code" and "APIVersion" as strings; each is null when its key is absent.
     */
    public String resultCode;
    public String apiVersion;
    /**
     * Static, so it holds the timestamp of the most recently parsed home response and is read by
     * SportEventDataModel.json2SportEventModel; each new parse overwrites it for every reader, and
     * a response without "TimeStamp" resets it to null.
     */
    public static String timeStamp;

    /**
     * 将json转换成首页数据对象实体类
     * 
     * @param context
     * @param jsonObject
     * @return
     */
    public static HomeDataModel json2HomeModel(Context context, JSONObject jsonObject) {
        // Returns null for null input. The context argument is not read, and null is passed on to
        // the nested parsers.
        HomeDataModel homeModel = null;
        if (jsonObject == null) {
            return null;
        } else {
            homeModel = new HomeDataModel();
            homeModel.resultCode = jsonObject.optString("result-code", null);
            homeModel.apiVersion = jsonObject.optString("APIVersion", null);
            // Assigned before the "epgs" loop below so that the schedule entries parsed there
            // compute their state against this response's timestamp rather than a previous one's.
            timeStamp = jsonObject.optString("TimeStamp", null);
            // epgs
            JSONArray epgsJsonArray = jsonObject.optJSONArray("epgs");
            if (epgsJsonArray != null && epgsJsonArray.length() > 0) {
                int epgsJsonArraySize = epgsJsonArray.length();
                for (int s = 0; s < epgsJsonArraySize; s++) {
                    // An array element that is not a JSON object makes this cast throw
                    // ClassCastException, which aborts the whole parse.
                    JSONObject sportEvents = (JSONObject) epgsJsonArray.opt(s);
                    SportEventsDataModel sportEventsDataModel = SportEventsDataModel
                            .json2SportEventsModel(null, sportEvents);
                    // Appended in array order, so epgs index i corresponds to JSON element i.
                    homeModel.epgs.add(sportEventsDataModel);
                }
            }

            // subject_list
            JSONArray subjectListJsonArray = jsonObject.optJSONArray("subject_list");
            if (subjectListJsonArray != null && subjectListJsonArray.length() > 0) {
                int subjectListJsonArraySize = subjectListJsonArray.length();
                for (int k = 0; k < subjectListJsonArraySize; k++) {
                    // The same cast rule as for "epgs" applies here: a non-object element throws
                    // ClassCastException.
                    JSONObject subjectListJsonObject = (JSONObject) subjectListJsonArray.opt(k);
                    SubjectDataModel subjectListModel = SubjectDataModel.json2SubjectListModel(null, subjectListJsonObject);
                    homeModel.subjectList.add(subjectListModel);
                }
            }
            return homeModel;
        }
    }

    /**
     * 赛事栏目活动
     * 
     */
    public static class SportEventDataModel extends BaseObject {
        private static final long serialVersionUID = 1L;
        // 频道ID
        public String tvId;
        // 频道名称
        public String tvName;
        // 频道图片
        public String tvImage;
        // 栏目ID
        public String columnId;
        // 栏目名称
        public String columnName;
        // 栏目类型
        public String columnType;
        // 栏目背景图片
        public String columnBackgroundImage;
        // 对阵左方图标
        public String p1Image;
        // 对阵右方图标
        public String p2Image;
        // 开始时间
        public String begin;
        // 截止时间
        public String end;
        // 活动状态
        public String activeStatus;
        // 栏目状态
        public int state = 0;

        /**
         * Labels mostly mirror the JSON keys read in json2SportEventModel, but
         * columnBackgroundImage is printed as bg_img although it is read from "img"; state is not
         * printed.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("SportEventModel").append(" [");
            sb.append("tv_id=").append(tvId).append(", ");
            sb.append("tv_name=").append(tvName).append(", ");
            sb.append("tv_img=").append(tvImage).append(", ");
            sb.append("id=").append(columnId).append(", ");
            sb.append("name=").append(columnName).append(", ");
            sb.append("type=").append(columnType).append(", ");
            sb.append("bg_img=").append(columnBackgroundImage).append(", ");
            sb.append("p1_img=").append(p1Image).append(", ");
            sb.append("p2_img=").append(p2Image).append(", ");
            sb.append("begin=").append(begin).append(", ");
            sb.append("end=").append(end).append(", ");
            sb.append("active_status=").append(activeStatus);
            sb.append("]");
            return sb.toString();
        }

        /**
         * 将json转换成赛事栏目对象实体类
         * 
         * @param context
         * @param jsonObject
         * @return
         */
        public static SportEventDataModel json2SportEventModel(Context context, JSONObject jsonObject) {
            // Returns null for null input. A string field is null when its key is absent, and
            // state stays 0 unless begin, end and the shared timeStamp are all present.
            SportEventDataModel sportEventDataModel = null;
            if (jsonObject == null) {
                return null;
            } else {
                sportEventDataModel = new SportEventDataModel();
                sportEventDataModel.tvId = jsonObject.optString("tv_id", null);
                sportEventDataModel.tvName = jsonObject.optString("tv_name", null);
                sportEventDataModel.tvImage = jsonObject.optString("tv_img", null);
                sportEventDataModel.columnId = jsonObject.optString("id", null);
                sportEventDataModel.columnName = jsonObject.optString("name", null);
                sportEventDataModel.columnType = jsonObject.optString("type", null);
                sportEventDataModel.columnBackgroundImage = jsonObject.optString("img", null);
                sportEventDataModel.p1Image = jsonObject.optString("p1_img", null);
                sportEventDataModel.p2Image = jsonObject.optString("p2_img", null);
                sportEventDataModel.begin = jsonObject.optString("begin", null);
                sportEventDataModel.end = jsonObject.optString("end", null);
                // DateUtil.getColumnStatus receives the three strings as they stand. Example: an
                // entry with begin and end, parsed while timeStamp is null (no home response read
                // yet, or one without "TimeStamp"), keeps state 0. A call made outside
                // json2HomeModel uses whatever timestamp was stored last.
                if (sportEventDataModel.begin != null && timeStamp != null && sportEventDataModel.end != null) {
                    sportEventDataModel.state = DateUtil.getColumnStatus(sportEventDataModel.begin,
                            sportEventDataModel.end, timeStamp);
                }
                // Copied verbatim from the server and independent of the computed state.
                sportEventDataModel.activeStatus = jsonObject.optString("active_status", null);
            }
            return sportEventDataModel;
        }
    }

    /**
     * EPG
     * 
     */
    public static class SportEventsDataModel extends BaseObject {
        private static final long serialVersionUID = 1L;
        /**
         * Copied from "day"; null when absent.
         */
        public String day;
        public ArrayList<SportEventDataModel> epgList = new ArrayList<SportEventDataModel>();

        /**
         * 将json转换成赛事EPG对象实体类
         * 
         * @param context
         * @param jsonObject
         * @return
         */
        public static SportEventsDataModel json2SportEventsModel(Context context, JSONObject jsonObject) {
            // Returns null for null input. A missing or empty "epg" array leaves epgList empty.
            // Each element goes through json2SportEventModel, so its state depends on the static
            // timeStamp at the moment of this call. A non-object element throws ClassCastException
            // at the cast.
            SportEventsDataModel sportEventsDataModel = null;
            if (jsonObject == null) {
                return null;
            } else {
                sportEventsDataModel = new SportEventsDataModel();
                sportEventsDataModel.day = jsonObject.optString("day", null);
                JSONArray epgJsonArray = jsonObject.optJSONArray("epg");
                if (epgJsonArray != null && epgJsonArray.length() > 0) {
                    int epgJsonArraySize = epgJsonArray.length();
                    for (int e = 0; e < epgJsonArraySize; e++) {
                        JSONObject epgJsonObject = (JSONObject) epgJsonArray.opt(e);
                        SportEventDataModel sportEventDataModel = SportEventDataModel.json2SportEventModel(null,
                                epgJsonObject);
                        sportEventsDataModel.epgList.add(sportEventDataModel);
                    }
                }
            }
            return sportEventsDataModel;
        }
    }

    /**
     * 推荐栏目列表
     * 
     */
    public static class SubjectDataModel extends BaseObject {
        private static final long serialVersionUID = 1L;
        public String id;
        public String name;

        /**
         * Prints only id and name, under the label SubjectListModel.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("SubjectListModel").append(" [");
            sb.append("id=").append(id).append(", ");
            sb.append("name=").append(name);
            sb.append("]");
            return sb.toString();
        }

        /**
         * 将json转换成推荐栏目列表对象实体类
         * 
         * @param context
         * @param jsonObject
         * @return
         */
        public static SubjectDataModel json2SubjectListModel(Context context, JSONObject jsonObject) {
            // Returns null for null input; id and name are null when their keys are absent.
            SubjectDataModel subjectListModel = null;
            if (jsonObject == null) {
                return null;
            } else {
                subjectListModel = new SubjectDataModel();
                subjectListModel.id = jsonObject.optString("id", null);
                subjectListModel.name = jsonObject.optString("name", null);
            }
            return subjectListModel;
        }
    }
}
