/*
 * Parses a user profile from a response whose fields sit under an "info" object, copying them into
 * a serializable Account. Every key read here is required: a missing one throws JSONException out
 * of json2Account, and no partial Account is returned.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class Account extends BaseObject {

    private static final long serialVersionUID = 1207580731562622608L;

    public String   nickName;
    /**
     * Starts as an empty string rather than null; json2Account never sets it.
     */
    public String   noticeId   = "";
    public String   userId;
    public String   email;
    public String   mobile;

    public int      sex;
    public String   birthday;
    public String   province;
    public String   city;

    public String   company;
    public String   school;
    public String   remark;
    public String   autograph;

    public int      card_type;
    public String   card_number;
    public String   address;
    public String   postalcode;

    public String   real_name;
    public boolean  isSweiboCheck;
    public boolean  isQweibocheck;
    public boolean  isQZonecheck;

    /**
     * True when any of the three flags is set; json2Account assigns none of them, so a freshly
     * parsed Account reports false.
     */
    public boolean isWeiboBind() {

        return isSweiboCheck || isQweibocheck || isQZonecheck;
    }

    public static Account json2Account(Activity activity, JSONObject json) throws JSONException {

        Account account = null;

        if (json != null) {

            // From here json is the nested "info" object, so init below looks for user_id inside
            // it, not at the top level.
            json = json.getJSONObject("info");

            account = new Account();

            init(activity, json);

            account.userId = json.getString("target_user_id");
            account.nickName = json.getString("nick_name");
            account.email = json.getString("email");

            account.mobile = json.getString("mobile");
            // The value is read as a string and then parsed, so both "1" and a JSON number 1 give
            // 1; a non-numeric value throws NumberFormatException, which is unchecked and not
            // covered by the throws clause.
            account.sex = Integer.valueOf(json.getString("sex"));

            account.birthday = json.getString("birthday");

            account.province = json.getString("province");
            account.city = json.getString("city");

            account.card_number = json.getString("card_number");
            account.card_type = Integer.valueOf(json.getString("card_type"));

            account.postalcode = json.getString("postalcode");

            account.address = json.getString("address");
            account.real_name = json.getString("real_name");
        }

        return account;
    }
}
