/*
 * Requests more tagged live-stream items for the column on the page currently selected in
 * MainActivity and posts the result to its handler. loadServer picks the column and a playTime
 * cursor from the column's existing tag list. reqMoreTagLiveStream then calls TVColumnService with
 * that cursor and answers with 34, carrying a new TVColumn of parsed items, or with 35, carrying
 * the column id on any failure it checks. run always takes the server path, and if there is no
 * usable column, nothing is sent.
 */
package com.ralrebex.szxb.runnable;

import android.os.Message;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.activity.MainActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.TVColumn;
import com.ralrebex.szxb.model.TVColumnInfoItems;
import com.ralrebex.szxb.model.TVColumnInfoTag;
import com.ralrebex.szxb.model.TVColumns;
import com.ralrebex.szxb.service.TVColumnService;

import org.json.JSONException;
import org.json.JSONObject;

public class TagLiveStreamMoreRunnable implements BaseRunnable {
    private static final String TAG = "TagLiveStreamRunnable";

    private MainActivity activity;
    /**
     * The cast is taken from activity.getApplication(), and its screenMode is sent with each
     * request.
     */
    private RalreBexApplication application;
    private TVColumns columns;

    public TagLiveStreamMoreRunnable(MainActivity activity, TVColumns columns) {
        this.activity = activity;
        application = (RalreBexApplication) activity.getApplication();
        this.columns = columns;
    }

    @Override
    public void run() {
        loadServer();
    }

    @Override
    public void loadLocal() {
    }

    @Override
    public void loadServer() {
        // The adapter's selected page index is used directly as an index into columns.columns, so
        // the two lists must line up. A negative index means nothing is selected and the run
        // stops.
        int pageSelected = activity.mAdapter.getPageSelected();
        if (columns == null
                || columns.columns.size() <= 0
                || pageSelected < 0) {
            return;
        }

        Console.d(TAG, "columns size " + columns.columns.size());

        TVColumn column = columns.columns.get(pageSelected);
        if (column != null && column.infoItems != null
                && column.infoItems.tags != null) {
            // type stays "-1" on every path. time stays "-1" when the tag list is empty or every
            // tag has a negative is_group, so the request then carries "-1" as its playTime.
            String type = "-1", time = "-1";
            int size = column.infoItems.tags.infoList.size();
            if (size > 0) {
                // 取最后一条有效的正数tag，将其playTime，拉取更多Tag
                for (int i = size - 1; i >= 0; --i) {
                    TVColumnInfoTag infoTag = column.infoItems.tags.infoList
                            .get(i);
                    // Example: with is_group values 0, 2, -1 in list order, index 2 is skipped and
                    // the playTime of index 1 becomes the cursor.
                    if (infoTag.is_group < 0) {
                        continue;
                    }
                    time = infoTag.playTime;
                    break;
                }
            }

            this.reqMoreTagLiveStream(column, type, time);
        }
    }

    @Override
    public void save() {
    }

    private void reqMoreTagLiveStream(TVColumn column, String pageType,
            String playTime) {
        Console.d(TAG, "reqColumnLiveTag columnId " + column.id
                + ", playTime " + playTime);
        // get service result
        String ret = null;
        try {
            // A thrown exception sends 35 and returns at once, so the null check below only sees a
            // reply that came back normally.
            ret = TVColumnService.getService().getTVColumnMain(activity,
                    column.tvId, column.id, pageType, playTime,
                    application.screenMode);
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = 35;
            msg.obj = column.id;
            activity.handler.sendMessage(msg);
            return;
        }

        if (ret != null) { // parse the result
            try {
                Console.print("more:" + ret);
                JSONObject jo = new JSONObject(ret);
                JSONObject response = jo.getJSONObject("Response");
                if (response != null) {
                    String returnCode = response.getString("result-code");

                    if (returnCode != null && "0".equals(returnCode)) {
                        TVColumn newColumn = new TVColumn();
                        // The new items are parsed using the existing column's groups, and that
                        // column is not modified here. The handler receives a separate TVColumn
                        // that holds only id, tvId and infoItems.
                        newColumn.infoItems = TVColumnInfoItems
                                .json2TVColumnInfoItems(activity, column.groups,
                                        response);
                        // When the existing column already holds comments, the parsed comments are
                        // cleared, so the message then carries no comments.
                        if (column.comments != null && column.comments.commentList.size() > 0) {
                            newColumn.infoItems.comments = null;
                        }
                        newColumn.id = column.id;
                        newColumn.tvId = column.tvId;

                        Message msg = new Message();
                        msg.what = 34;
                        msg.obj = newColumn;
                        activity.handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 35;
                        msg.obj = column.id;
                        activity.handler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 35;
                    msg.obj = column.id;
                    activity.handler.sendMessage(msg);
                }
            } catch (JSONException e) {
                Message msg = new Message();
                msg.what = 35;
                msg.obj = column.id;
                activity.handler.sendMessage(msg);
            }
        } else {
            Message msg = new Message();
            msg.what = 35;
            msg.obj = column.id;
            activity.handler.sendMessage(msg);
        }
    }
}
