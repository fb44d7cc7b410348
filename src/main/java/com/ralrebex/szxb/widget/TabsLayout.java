/*
 * A RadioGroup that builds tab buttons from a list of names, an array of names, or an array of
 * background drawable ids. Each initView keeps at most four entries, hides the group when there
 * are one or fewer, and gives each button a transparent mark, centred 14-size text, one fifth of
 * the display width and the full height. The name-based versions use the position as the button id
 * and choose a first, middle or last background. The drawable version uses each drawable id as the
 * button id. Buttons are appended without clearing existing children, so a second call adds to
 * earlier ones.
 */
package com.ralrebex.szxb.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.util.ContextUtil;

import java.util.ArrayList;

public class TabsLayout extends RadioGroup
{
    /**
     * 容器
     */
    private Activity mContext;
    /**
     * 每个item的宽度
     */
    private int mItemWidth;
    /**
     * 最大item 个数
     */
    public static final int MAX_ITEM_COUNT = 4;
    
    public TabsLayout(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        // The constructor needs an Activity context; any other context makes this cast throw
        // ClassCastException.
        mContext = (Activity) context;
        float pad = mContext.getResources().getDisplayMetrics().density;
        // Dividing by five gives each tab a fifth of the screen: on a 1080 px display each tab is
        // 216 px, so four tabs take 864 px.
        mItemWidth = ContextUtil.getDisplayWidth(mContext)/(MAX_ITEM_COUNT+1);
        Console.e("itemwidth",mItemWidth+"==="+pad);
    }
    
    public TabsLayout(Context context) 
    {
        super(context);
        mContext = (Activity) context;
        float pad = mContext.getResources().getDisplayMetrics().density;
        mItemWidth = ContextUtil.getDisplayWidth(mContext)/(MAX_ITEM_COUNT+1);
        Console.e("itemwidth",mItemWidth+"==="+pad);
    }
    
    
    public void setCheckedByIndex(int index)
    {
        Console.e("tabs", "index:"+index);
        // check() takes a view id. After the name-based initView the ids are 0 to n-1, so index
        // matches; after initView(int[]) the ids are drawable ids, so an index selects nothing.
        check(index);
    }
    
    /**
     * 初始化RadioButton的属性
     * @param rb
     * @return
     */
    private RadioButton normalizedChild(RadioButton rb)
    {
    	rb.setGravity(Gravity.CENTER);
        rb.setTextSize(14);
        rb.setButtonDrawable(android.R.color.transparent);
        return rb;
    }

    public void initView(ArrayList<String> tabNames)
    {
    	//如果超过限定，则只显示限定个数
    	int tabsLength = tabNames.size();
    	// Six names give four tabs, and the extra names are dropped.
    	if (tabsLength >= MAX_ITEM_COUNT)
    	{
    		tabsLength = MAX_ITEM_COUNT;
    	}
    	
    	// Zero or one entry hides the group, but a single entry still gets its button. Nothing
    	// here sets the group visible again.
    	if (tabsLength <= 1)
    	{
    		setVisibility(GONE);
    	}
    	
		for (int i = 0; i < tabsLength; i++)
		{
			RadioButton rb = new RadioButton(mContext);
			rb.setButtonDrawable(android.R.color.transparent);
	     	rb = normalizedChild(rb);
    		rb.setText(tabNames.get(i));
    		// The id equals the position, which lets setCheckedByIndex select the tab.
    		rb.setId(i);
    		
    		// With two tabs, index 1 is the last one and gets the end background; only tabs
    		// between the first and last get the middle one.
    		if (i == 0)
    		{
    			rb.setBackgroundResource(R.drawable.bg_tag_begin);
    		}
    		else if (i == tabsLength - 1)
    		{
    			rb.setBackgroundResource(R.drawable.bg_tag_end);
    		}
    		else
    		{
    			rb.setBackgroundResource(R.drawable.bg_tag_mid);
    		}
    		
			RadioGroup.LayoutParams rlp = new RadioGroup.LayoutParams(mItemWidth,LayoutParams.MATCH_PARENT);
			addView(rb,rlp);
		}
    }
    
    public void initView(String[] tabNames)
    {
    	//如果超过限定，则只显示限定个数
    	int tabsLength = tabNames.length;
    	if (tabsLength >= MAX_ITEM_COUNT)
    	{
    		tabsLength = MAX_ITEM_COUNT;
    	}
    	
    	if (tabsLength <= 1)
    	{
    		setVisibility(GONE);
    	}
    	
		for (int i = 0; i < tabsLength; i++)
		{
			RadioButton rb = new RadioButton(mContext);
	     	rb = normalizedChild(rb);
    		rb.setText(tabNames[i]);
    		rb.setId(i);
    		
    		if (i == 0)
    		{
    			rb.setBackgroundResource(R.drawable.attention_selector);
    		}
    		else if (i == tabsLength - 1)
    		{
    			rb.setBackgroundResource(R.drawable.order_selector);
    		}
    		else
    		{
    			rb.setBackgroundResource(R.drawable.middle_selector);
    		}
    		
			RadioGroup.LayoutParams rlp = new RadioGroup.LayoutParams(mItemWidth,LayoutParams.MATCH_PARENT);
			addView(rb,rlp);
		}
    }
    
    /**
     * initialize the tabs with background drawables; each drawable id is
     * also used as the id of its tab.
     * @param drawables background drawable ids of the tabs
     */
    public void initView(int[] drawables)
    {
    	//如果超过限定，则只显示限定个数
    	int tabsLength = drawables.length;
    	if (tabsLength >= MAX_ITEM_COUNT)
    	{
    		tabsLength = MAX_ITEM_COUNT;
    	}
    	
    	if (tabsLength <= 1)
    	{
    		setVisibility(GONE);
    	}
    	
		for (int i = 0; i < tabsLength; i++)
		{
			RadioButton rb = new RadioButton(mContext);
	     	rb = normalizedChild(rb);
	     	
	     	// A drawable id doubles as the button id, so a checked-change callback can tell which
	     	// image was chosen.
	     	rb.setId(drawables[i]);//将drawableId设置为ID
    		rb.setBackgroundResource(drawables[i]);
    		
			RadioGroup.LayoutParams rlp = new RadioGroup.LayoutParams(mItemWidth,LayoutParams.MATCH_PARENT);
			addView(rb,rlp);
		}
    }
}
