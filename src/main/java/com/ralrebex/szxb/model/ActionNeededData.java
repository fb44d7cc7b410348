/*
 * Serializable holder for three string ids, with no parsing or behavior of its own.
 */
package com.ralrebex.szxb.model;

public class ActionNeededData extends BaseObject {

    private static final long serialVersionUID = -6877708665113013029L;
    public String             mTVId;
    public String             mActionId;
    public String             mActionHostUrl;
}
