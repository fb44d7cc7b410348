/*
 * Strips the overscroll header and footer images from a ListView so that pulling past either end
 * shows no drawable. Each constructor finishes by calling makeTransparent, which finds and calls
 * the two setters by reflection and only runs on API level 9 or later.
 */
package com.ralrebex.szxb.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ListView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NoBackListView extends ListView {


	public NoBackListView(Context context) {
		super(context);
		makeTransparent();
	}

	public NoBackListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		makeTransparent();
	}

	public NoBackListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		makeTransparent();
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void makeTransparent() {
		// getMethod also finds public methods inherited from ListView. Passing a single null
		// Drawable removes each edge image, and any lookup or call failure is swallowed, which
		// leaves the platform defaults in place.
		if (Build.VERSION.SDK_INT >= 9) {
			try {
				Method overscrollFooterMethod = NoBackListView.class.getMethod(
						"setOverscrollFooter", new Class[] { Drawable.class });
				Method overscrollHeaderMethod = NoBackListView.class.getMethod(
						"setOverscrollHeader", new Class[] { Drawable.class });
				try {
					overscrollFooterMethod.invoke(this, new Object[] { null });
					overscrollHeaderMethod.invoke(this, new Object[] { null });
				} catch (IllegalArgumentException ex) {
					
				} catch (IllegalAccessException ex) {
					
				} catch (InvocationTargetException ex) {
					
				}
			} catch (SecurityException ex) {
				
			} catch (NoSuchMethodException ex) {
				
			}
		}
	}

}
