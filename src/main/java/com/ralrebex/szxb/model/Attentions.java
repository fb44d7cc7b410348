/*
 * Builds an Attentions list from a response holding an attention_list array, parsing each element
 * with Attention.json2Attention in array order.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Attentions extends BaseObject {

    private static final long serialVersionUID = -8834058403646221681L;

    public List<Attention>     attentionList      = new ArrayList<Attention>();

    public static Attentions json2Attentions(Activity activity, JSONObject json) throws JSONException {

        Attentions attentions = null;

        if (json != null) {

            attentions = new Attentions();

            // init reads user_id from the top-level object before the list is parsed.
            init(activity, json);

            // Required: a missing attention_list, or any element that is not an object, throws
            // JSONException and discards the partial list.
            JSONArray array = json.getJSONArray("attention_list");

            int length = array.length();

            for (int i = 0; i < length; ++i) {

                Attention card = Attention.json2Attention(activity, array.getJSONObject(i));

                attentions.attentionList.add(card);
            }
        }

        return attentions;
    }
}
