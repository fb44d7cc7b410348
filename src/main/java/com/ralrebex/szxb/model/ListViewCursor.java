/*
 * Two mutable counters, both starting at 0, with no behaviour of their own.
 */
package com.ralrebex.szxb.model;

/**
 * Cursor
 */
public class ListViewCursor {
    public int lastItem = 0;
    public int totalItemCount = 0;
}
