/*
 * Declares an abstract drawScroll hook that subclass activities must implement.
 */
package com.ralrebex.szxb.activity;

public abstract class ScrollActivity extends BaseActivity {

    public abstract void drawScroll(int duration, int scroll, int total);

}
