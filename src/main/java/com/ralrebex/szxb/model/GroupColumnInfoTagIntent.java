/*
 * Carries the same group data as GroupColumnInfoTag, without view references, plus a column id.
 */
package com.ralrebex.szxb.model;

import java.util.ArrayList;
import java.util.List;

public class GroupColumnInfoTagIntent extends BaseObject {

	private static final long serialVersionUID = 4448066451247424288L;

	public boolean isRight;
	public String coverId;
	public String columnId;

	public int top;
	public int bottom;

	public List<TVColumnInfoTag> items = new ArrayList<TVColumnInfoTag>();
}
