/*
 * Process-wide single-slot cache for one activity's PreloadData and four bitmaps, all keyed by the
 * activity id given to setData. setData must run first: each bitmap setter stores only when its id
 * equals the current one, and every getter returns null for a different or null id. Switching to a
 * new id recycles the cached bitmaps, so a Bitmap obtained earlier from a getter must not be drawn
 * after the switch. All methods are synchronized on the instance.
 */
package com.ralrebex.szxb.model;

import android.graphics.Bitmap;

public class ActionPreloadData {

    /**
     * Created eagerly with the class, so getInstance never returns null and needs no locking.
     */
    private static ActionPreloadData mInstance = new ActionPreloadData();

    private String                   mActivityId;

    private PreloadData              mData;

    private Bitmap                   mTile;
    private Bitmap                   mIcon;
    private Bitmap                   mCircle;
    private Bitmap                   mRectangle;

    private ActionPreloadData() {

    }

    public static ActionPreloadData getInstance() {

        return mInstance;
    }

    /**
     * A null id or null data is ignored entirely. Same id: only the data is replaced and the
     * bitmaps stay. New id: the id and data are replaced and each bitmap is recycled and dropped.
     * For example setData("a", d1), setTileBitmap("a", t), setData("b", d2) recycles t, and then
     * getTileBitmap("a") and getTileBitmap("b") both return null.
     */
    public synchronized void setData(String activityId, PreloadData data) {

        if (activityId != null && data != null) {

            if (mActivityId != null && mActivityId.equals(activityId)) {

                mData = data;
            } else {

                mActivityId = activityId;

                mData = data;

                // The isRecycled check avoids recycling a bitmap twice; nulling the field
                // afterwards keeps the getters from handing out a recycled bitmap.
                if (mTile != null && !mTile.isRecycled()) {

                    mTile.recycle();

                    mTile = null;
                }

                if (mIcon != null && !mIcon.isRecycled()) {

                    mIcon.recycle();

                    mIcon = null;
                }

                if (mCircle != null && !mCircle.isRecycled()) {

                    mCircle.recycle();

                    mCircle = null;
                }

                if (mRectangle != null && !mRectangle.isRecycled()) {

                    mRectangle.recycle();

                    mRectangle = null;
                }
            }
        }
    }

    public synchronized PreloadData getData(String activityId) {

        if (mActivityId != null && activityId != null) {

            if (mActivityId.equals(activityId)) {

                return mData;
            }
        }

        return null;
    }

    /**
     * Ignored for a null bitmap or for an id other than the one set by setData; the tile, icon,
     * circle and rectangle setters all share this rule.
     */
    public synchronized void setTileBitmap(String activityId, Bitmap bitmap) {

        if (activityId != null && bitmap != null) {

            if (mActivityId != null && mActivityId.equals(activityId)) {

                mTile = bitmap;
            }
        }
    }

    public synchronized Bitmap getTileBitmap(String activityId) {

        if (mActivityId != null && activityId != null) {

            if (mActivityId.equals(activityId)) {

                return mTile;
            }
        }

        return null;
    }

    public synchronized void setIconBitmap(String activityId, Bitmap bitmap) {

        if (activityId != null && bitmap != null) {

            if (mActivityId != null && mActivityId.equals(activityId)) {

                mIcon = bitmap;
            }
        }
    }

    public synchronized Bitmap getIconBitmap(String activityId) {

        if (mActivityId != null && activityId != null) {

            if (mActivityId.equals(activityId)) {

                return mIcon;
            }
        }

        return null;
    }

    public synchronized void setCircleBitmap(String activityId, Bitmap bitmap) {

        if (activityId != null && bitmap != null) {

            if (mActivityId != null && mActivityId.equals(activityId)) {

                mCircle = bitmap;
            }
        }
    }

    public synchronized Bitmap getCircleBitmap(String activityId) {

        if (mActivityId != null && activityId != null) {

            if (mActivityId.equals(activityId)) {

                return mCircle;
            }
        }

        return null;
    }

    public synchronized void setRectangleBitmap(String activityId, Bitmap bitmap) {

        if (activityId != null && bitmap != null) {

            if (mActivityId != null && mActivityId.equals(activityId)) {

                mRectangle = bitmap;
            }
        }
    }

    public synchronized Bitmap getRectangleBitmap(String activityId) {

        if (mActivityId != null && activityId != null) {

            if (mActivityId.equals(activityId)) {

                return mRectangle;
            }
        }

        return null;
    }
}
