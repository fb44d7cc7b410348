/*
 * Converts ad or goods data between three shapes, a JSON object, TVColumnInfoTag and FavoriteItem,
 * with Advertising storing every value as a String. json2Advertising fills absent keys with
 * defaults that keep the later Integer.parseInt calls in changeAdvertisingToTVColumnInfoTag from
 * failing. The other converters turn ints and booleans back into the same string forms, "1" or "0"
 * for favorites. All three change methods set goods_type to 2 whatever the source holds.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class Advertising extends BaseObject {

    public static final long serialVersionUID = 1L;

    public String            goods_gift_id;
    public String            is_group;
    public String            adv_link;
    public String            is_fav;
    public String            multipart;
    public String            img;
    public String            type;
    public String            id;
    public String            video_copy_right;
    public String            price;
    public String            play_time;
    public String            name;
    public String            goods_type;
    public String            multipart_type;

    public static Advertising json2Advertising(Activity activity, JSONObject json) throws JSONException {

        Advertising data = null;

        if (json != null) {

            data = new Advertising();

            if (json.has("goods_gift_id")) {

                data.goods_gift_id = json.getString("goods_gift_id");
            } else {

                data.goods_gift_id = "";
            }

            // An absent is_group becomes "0", which Integer.parseInt accepts in
            // changeAdvertisingToTVColumnInfoTag; type ("2") and multipart_type ("0") get
            // parseable defaults for the same reason.
            if (json.has("is_group")) {

                data.is_group = json.getString("is_group");
            } else {

                data.is_group = "0";
            }

            if (json.has("adv_link")) {

                data.adv_link = json.getString("adv_link");
            } else {

                data.adv_link = "";
            }

            if (json.has("is_fav")) {

                data.is_fav = json.getString("is_fav");
            } else {

                // is_fav uses "1" for true; the default "0" reads as false after conversion.
                data.is_fav = "0";
            }

            if (json.has("multipart")) {

                data.multipart = json.getString("multipart");
            } else {

                data.multipart = "";
            }

            if (json.has("img")) {

                data.img = json.getString("img");
            } else {

                data.img = "";
            }

            if (json.has("type")) {

                data.type = json.getString("type");
            } else {

                data.type = "2";
            }

            if (json.has("id")) {

                data.id = json.getString("id");
            } else {

                data.id = "";
            }

            if (json.has("video_copy_right")) {

                data.video_copy_right = json.getString("video_copy_right");

            } else {

                data.video_copy_right = "";

            }

            if (json.has("price")) {

                data.price = json.getString("price");
            } else {

                data.price = "";
            }

            if (json.has("play_time")) {

                data.play_time = json.getString("play_time");
            } else {

                // An absent play_time becomes "-1" and is copied on as a string;
                // changeFavoriteItemToAdvertising uses the same value.
                data.play_time = "-1";
            }

            if (json.has("name")) {

                data.name = json.getString("name");
            } else {

                data.name = "";
            }

            if (json.has("goods_type")) {

                data.goods_type = json.getString("goods_type");
            } else {

                data.goods_type = "2";
            }

            if (json.has("multipart_type")) {

                data.multipart_type = json.getString("multipart_type");

                // An empty multipart_type is replaced too, because parseInt("") would throw
                // NumberFormatException: {"multipart_type":""} ends as "0" and later parses to 0.
                if (data.multipart_type == null || data.multipart_type.length() == 0) {

                    data.multipart_type = "0";
                }
            } else {

                data.multipart_type = "0";
            }
        }

        return data;
    }

    /**
     * Expects a non-null Advertising with non-null is_fav and numeric type, multipart_type and
     * is_group strings, as json2Advertising produces; a value such as "x" makes parseInt throw
     * NumberFormatException. For type "1", multipart_type "0", is_group "0" and is_fav "1", the
     * tag gets type 1, multipartTtype 0, is_group 0 and isFav true.
     */
    public static TVColumnInfoTag changeAdvertisingToTVColumnInfoTag(Advertising data) {

        TVColumnInfoTag goods = new TVColumnInfoTag();

        goods.name = data.name;
        goods.type = Integer.parseInt(data.type);

        goods.img = data.img;

        goods.multipartTtype = Integer.parseInt(data.multipart_type);
        goods.multipart = data.multipart;

        goods.isFav = data.is_fav.equals("1");
        goods.price = data.price;

        goods.advLink = data.adv_link;

        goods.playTime = data.play_time;
        goods.goodGiftId = data.goods_gift_id;

        goods.is_group = Integer.parseInt(data.is_group);

        goods.video_copy_right = data.video_copy_right;

        // goods_type is set to 2 regardless of data.goods_type.
        goods.goods_type = 2;

        return goods;
    }

    /**
     * Null in, null out. Ints become decimal strings by concatenation, so type 3 gives "3", and
     * isFav maps to "1" or "0", the same forms json2Advertising stores.
     */
    public static Advertising changeTVColumnInfoTagToAdvertising(TVColumnInfoTag goods) {

        if (goods == null) {

            return null;
        }

        Advertising data = new Advertising();

        data.name = goods.name;
        data.type = "" + goods.type;

        data.img = goods.img;

        data.multipart_type = goods.multipartTtype + "";
        data.multipart = goods.multipart;

        data.is_fav = goods.isFav ? "1" : "0";
        data.price = goods.price;

        data.adv_link = goods.advLink;

        data.play_time = goods.playTime;
        data.goods_gift_id = goods.goodGiftId;

        data.is_group = goods.is_group + "";

        data.video_copy_right = goods.video_copy_right;

        data.goods_type = "2";

        return data;
    }

    /**
     * Works like the tag conversion but starts from a FavoriteItem: multipart_type comes from
     * multipleType, play_time is fixed at "-1" and is_group at "0", the same values
     * json2Advertising uses for absent keys.
     */
    public static Advertising changeFavoriteItemToAdvertising(FavoriteItem goods) {

        if (goods == null) {

            return null;
        }

        Advertising data = new Advertising();

        data.name = goods.name;
        data.type = "" + goods.type;

        data.img = goods.img;

        data.multipart_type = goods.multipleType + "";
        data.multipart = goods.multipart;

        data.is_fav = goods.isFav ? "1" : "0";
        data.price = goods.price;

        data.adv_link = goods.advLink;

        data.play_time = "-1";
        data.goods_gift_id = goods.goodsGiftId;

        data.is_group = "0";

        data.video_copy_right = goods.video_copy_right;

        data.goods_type = "2";

        return data;
    }

}
