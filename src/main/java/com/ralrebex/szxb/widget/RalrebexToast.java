package com.ralrebex.szxb.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrebex.szxb.R;

/**
 * 自定义Toast
 */
public class RalrebexToast extends RelativeLayout {

	/**
	 * Shows a short message in a custom layout centred on the screen. Each showToast call inflates
	 * a fresh view and a new Toast and keeps only the latest in the toast field, so cancel can
	 * hide that last one only.
	 */
	private Context mContext;
	private Toast toast;

	public RalrebexToast(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * 显示Toast
	 * 
	 * @param str
	 *            toast文字
	 */
	public void showToast(String str) {

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ralrebex_toast, null);
		TextView contextTxt = (TextView) view.findViewById(R.id.toast_text);
		// toast文字
		contextTxt.setText(str);
		toast = new Toast(mContext);
		// 显示位置
		toast.setGravity(Gravity.CENTER, 0, 0);
		// Toast treats the duration as a length code rather than milliseconds, so 400 is simply
		// handed on as that code.
		toast.setDuration(400);
		toast.setView(view);

		toast.show();
	}

	/**
	 * toast消失
	 */
	public void cancel() {

		if (toast != null) {
			toast.cancel();
		}
	}
}
