/*
 * Holds a timestamp string and a message count; it has no parsing.
 */
package com.ralrebex.szxb.model;

public class SysMessageCount extends BaseObject{

	private static final long serialVersionUID = 8224857495522356518L;
	public String timeStamp;
	public int count;

}
