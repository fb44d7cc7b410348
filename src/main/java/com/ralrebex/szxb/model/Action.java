/*
 * Turns one JSON object into an Action in which every String field and all four lists are
 * non-null: missing keys become "" and missing arrays leave their list empty. Each nested array
 * element goes to its element type's own json2 method (Option, Score, Stat, Top) and is appended
 * in array order. The activity_status, activity_score, avatar, item_score, rate and top keys are
 * read with the same defaults ActionRank uses, so the same response shape can fill either type.
 */
package com.ralrebex.szxb.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Action extends BaseObject {

    private static final String TAG               = "Action";
    private static final long   serialVersionUID  = -5552815824577319823L;
    public String               step;
    public String               notice_time;
    public String               activity_name;
    public String               activity_status;
    public String               real_time;
    public String               description;
    public String               link_id;
    public String               title;
    public String               show_desc;
    /**
     * Counts, limits and scores stay strings; nothing in this class parses them, so a non-numeric
     * value cannot fail the parse here.
     */
    public String               count;
    public String               option_num;
    /**
     * The lists are created with the object, so callers can iterate them even when the JSON has no
     * matching array.
     */
    public List<Option>         option_list       = new ArrayList<Option>();
    public String               user_option_id;
    public String               user_option_content;
    public String               user_option_url;
    public String               user_option_score;
    public String               type;
    public String               duration;
    public String               limit_num;
    public String               comment;
    public String               status;
    public String               isAnswer;
    public List<Stat>           stat_list         = new ArrayList<Stat>();
    public String               score;
    public String               total_score;
    public String               display;
    public String               activity_score;
    public String               avatar;
    public List<Score>          score_list        = new ArrayList<Score>();
    public String               item_score;
    public String               rate;
    public List<Top>            top               = new ArrayList<Top>();

    /**
     * Returns null for null input and a new Action otherwise.
     */
    public static Action json2Action(JSONObject json) throws JSONException {

        Action action = null;

        if (json != null) {

            action = new Action();

            // Each scalar key follows the same pattern: has() guards getString(), and an absent
            // key becomes "", so callers test for an empty string instead of null. getString
            // coerces non-string values, so a JSON number 5 arrives as "5".
            if (json.has("step")) {

                action.step = json.getString("step");
            } else {

                action.step = "";
            }

            if (json.has("notice_time")) {

                action.notice_time = json.getString("notice_time");
            } else {

                action.notice_time = "";
            }

            if (json.has("activity_name")) {

                action.activity_name = json.getString("activity_name");
            } else {

                action.activity_name = "";
            }

            if (json.has("activity_status")) {

                action.activity_status = json.getString("activity_status");
            } else {

                action.activity_status = "";
            }

            if (json.has("real_time")) {

                action.real_time = json.getString("real_time");
            } else {

                action.real_time = "";
            }

            if (json.has("description")) {

                action.description = json.getString("description");
            } else {

                action.description = "";
            }

            if (json.has("link_id")) {

                action.link_id = json.getString("link_id");
            } else {

                action.link_id = "";
            }

            if (json.has("title")) {

                action.title = json.getString("title");
            } else {

                action.title = "";
            }

            if (json.has("show_desc")) {

                action.show_desc = json.getString("show_desc");
            } else {

                action.show_desc = "";
            }

            if (json.has("count")) {

                action.count = json.getString("count");
            } else {

                action.count = "";
            }

            if (json.has("option_num")) {

                action.option_num = json.getString("option_num");
            } else {

                action.option_num = "";
            }

            if (json.has("user_option_id")) {

                action.user_option_id = json.getString("user_option_id");
            } else {

                action.user_option_id = "";
            }

            if (json.has("user_option_content")) {

                action.user_option_content = json.getString("user_option_content");
            } else {

                action.user_option_content = "";
            }

            if (json.has("user_option_url")) {

                action.user_option_url = json.getString("user_option_url");
            } else {

                action.user_option_url = "";
            }

            if (json.has("user_option_score")) {

                action.user_option_score = json.getString("user_option_score");
            } else {

                action.user_option_score = "";
            }

            // type is kept as the raw string; no conversion to an int happens in this class.
            if (json.has("type")) {

                action.type = json.getString("type");
            } else {

                action.type = "";
            }

            if (json.has("duration")) {

                action.duration = json.getString("duration");
            } else {

                action.duration = "";
            }

            if (json.has("limit_num")) {

                action.limit_num = json.getString("limit_num");
            } else {

                action.limit_num = "";
            }

            if (json.has("comment")) {

                action.comment = json.getString("comment");
            } else {

                action.comment = "";
            }

            if (json.has("status")) {

                action.status = json.getString("status");
            } else {

                action.status = "";
            }

            // isAnswer is stored as the raw string, not a boolean; absent means "".
            if (json.has("isAnswer")) {

                action.isAnswer = json.getString("isAnswer");
            } else {

                action.isAnswer = "";
            }

            if (json.has("score")) {

                action.score = json.getString("score");
            } else {

                action.score = "";
            }

            if (json.has("total_score")) {

                action.total_score = json.getString("total_score");
            } else {

                action.total_score = "";
            }

            if (json.has("display")) {

                action.display = json.getString("display");
            } else {

                action.display = "";
            }

            if (json.has("activity_score")) {

                action.activity_score = json.getString("activity_score");
            } else {

                action.activity_score = "";
            }

            if (json.has("avatar")) {

                action.avatar = json.getString("avatar");
            } else {

                action.avatar = "";
            }

            if (json.has("item_score")) {

                action.item_score = json.getString("item_score");
            } else {

                action.item_score = "";
            }

            if (json.has("rate")) {

                action.rate = json.getString("rate");
            } else {

                action.rate = "";
            }

            // When present, option_list must be an array of objects: getJSONArray and
            // getJSONObject throw JSONException otherwise, and the whole parse fails instead of
            // skipping the bad entry.
            if (json.has("option_list")) {

                JSONArray optionArray = json.getJSONArray("option_list");

                int length = optionArray.length();

                for (int i = 0; i < length; ++i) {

                    // Option.json2Option builds each element, and whatever it returns is appended,
                    // so list order matches array order.
                    Option option = Option.json2Option(optionArray.getJSONObject(i));

                    action.option_list.add(option);
                }
            }

            // score_list is parsed the same way; an empty array leaves the list empty but still
            // non-null.
            if (json.has("score_list")) {

                JSONArray scoreArray = json.getJSONArray("score_list");

                int length = scoreArray.length();

                for (int i = 0; i < length; ++i) {

                    Score data = Score.json2Score(scoreArray.getJSONObject(i));

                    action.score_list.add(data);
                }
            }

            // stat_list follows the same rules, with each element built by Stat.json2Stat.
            if (json.has("stat_list")) {

                JSONArray statArray = json.getJSONArray("stat_list");

                int length = statArray.length();

                for (int i = 0; i < length; ++i) {

                    Stat stat = Stat.json2Stat(statArray.getJSONObject(i));

                    action.stat_list.add(stat);
                }
            }

            if (json.has("top")) {

                JSONArray topArray = json.getJSONArray("top");

                int length = topArray.length();

                for (int i = 0; i < length; ++i) {

                    // Each Top comes from Top.json2Top, one list entry per array element: three
                    // objects under "top" give top.size() == 3, in the same order.
                    Top data = Top.json2Top(topArray.getJSONObject(i));

                    action.top.add(data);
                }
            }
        }

        return action;
    }
}
