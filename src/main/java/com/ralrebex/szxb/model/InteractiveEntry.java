/*
 * A plain holder pairing an image resource id with an activity's id, type and API domain; it
 * contains no parsing logic.
 */
package com.ralrebex.szxb.model;

public class InteractiveEntry extends BaseObject {
    private static final long serialVersionUID = -4838329377936274915L;
    public int resourceId;// 图片id
    public String activityId;// 活动id
    public String activityType;// 活动类型
    public String apiDomain;// 该活动下的接口域名
}
