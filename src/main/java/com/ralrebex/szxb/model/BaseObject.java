/*
 * Base for the serializable model classes, carrying a userId field and the static init that
 * several parsers call to pick up a user id from a response. init never throws: JSON and number
 * errors are caught, and the id is then simply not recorded.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.util.PreferenceUtil;
import com.ralrebex.szxb.util.URLHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseObject implements Serializable {

    private static final String TAG              = "BaseObject";

    private static final long   serialVersionUID = 2493182756165094221L;

    public String               userId;

    public static void init(Activity activity, JSONObject json) {

        try {

            if (json != null) {

                if (json.has("user_id")) {

                    String userId = json.getString("user_id");

                    try {

                        // Only ids numerically above 100000 count: "123456" is stored, "99999" is
                        // ignored, "" is skipped before parsing, and "abc" throws
                        // NumberFormatException, which is caught below.
                        if (!"".equals(userId) && Long.valueOf(userId) > 100000) {
                            Console.d("BaseObjectjxj:", "获取uid "+userId);
                            // Without an Activity only the static URLHelper.USER_ID is set; with
                            // one, the id is also written to the application's account and
                            // persisted under "key_uid".
                            if (activity == null) {

                                URLHelper.USER_ID = userId;
                            } else {

                                URLHelper.USER_ID = userId;

                                RalreBexApplication application = (RalreBexApplication) activity.getApplication();

                                application.account.userId = userId;

                                PreferenceUtil.getInstance(activity).putString("key_uid", userId);
                            }
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }
        } catch (JSONException e) {
        }
    }
}
