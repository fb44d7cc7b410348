/*
 * Process-wide single-slot cache holding the most recent Action together with the activity id it
 * was stored under; synchronized methods keep the id and Action consistent across threads.
 */
package com.ralrebex.szxb.model;

public class ActionModel {

    private static ActionModel mInstance = new ActionModel();

    private String             mActivityId;

    private Action             mAction;

    private ActionModel() {

    }

    public static ActionModel getInstance() {

        return mInstance;
    }

    public synchronized void setAction(String activityId, Action data) {

        mActivityId = activityId;

        mAction = data;
    }

    /**
     * Returns the Action only when both ids are non-null and equal; any other id, or a cleared
     * cache, yields null.
     */
    public synchronized Action getAction(String activityId) {

        if (mActivityId != null && activityId != null) {

            if (mActivityId.equals(activityId)) {

                return mAction;
            }
        }

        return null;
    }

    public synchronized void clear() {

        mActivityId = null;

        mAction = null;
    }
}
