/*
 * A BaseObject subclass with no fields of its own beyond its serialization version id.
 */
package com.ralrebex.szxb.model;

public class Setting extends BaseObject{
	private static final long serialVersionUID = 1185347543112333681L;
}
