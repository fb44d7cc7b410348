/*
 * A plain holder for schedule-related values: time, display text, an EPGTVs value, type name and
 * code, and a timeline x position. It contains no parsing logic.
 */
package com.ralrebex.szxb.model;

public class IntentEPG extends BaseObject {
    private static final long serialVersionUID = 3039802189171269168L;
    public String time;
    public String timeText;
    public EPGTVs epgTVs;
    public String typeName;
    public int type;
    public int timelineX;

}
