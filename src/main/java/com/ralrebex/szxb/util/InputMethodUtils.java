package com.ralrebex.szxb.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtils {

	/** Shows the soft keyboard for the view's window. */
	public static void showImm(View view) {
		getImm(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** Hides the soft keyboard opened for the view's window. */
	public static void hideImm(View view) {
		getImm(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private static InputMethodManager getImm(View view) {
		return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
