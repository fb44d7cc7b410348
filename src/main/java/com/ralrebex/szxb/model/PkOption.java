/*
 * Maps one PK-style option JSON object onto four strings, each "" when its key is absent.
 */
package com.ralrebex.szxb.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PkOption extends BaseObject {
    private static final long serialVersionUID = 7582819549310587317L;
    public String optionId;
    public String content;
    public String num;
    public String OptionUrl;

    /**
     * Returns null for null input. The keys differ from the field names: option_content fills
     * content, count fills num, and option_url fills OptionUrl.
     */
    public static PkOption json2PkOption(JSONObject jsonObject) throws JSONException {
        PkOption pkOption = null;
        if (jsonObject == null) {
            return null;
        } else {
            pkOption = new PkOption();
            pkOption.optionId = jsonObject.optString("option_id", "");
            pkOption.content = jsonObject.optString("option_content", "");
            pkOption.num = jsonObject.optString("count", "");
            pkOption.OptionUrl = jsonObject.optString("option_url", "");
        }
        return pkOption;
    }
}
