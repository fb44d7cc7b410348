/*
 * Binds a phone number in two steps: a verification request for the typed number, then a submit
 * request that sends the number and the code together. Each request runs on a new thread while a
 * spinner is shown. handler, on the main thread, takes message 11, whose obj is a result code
 * string, and message 12, which reports failure. flag records which request was sent last, so the
 * same code 0 can mean either "code sent" or "number bound". Both a successful bind and the back
 * button return the bound number, empty if none, with result code 1.
 */
package com.ralrebex.szxb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.runnable.BindPhoneRunnable;
import com.ralrebex.szxb.runnable.VerificationRunnable;
import com.ralrebex.szxb.widget.RalrebexToast;

import java.util.regex.Pattern;

public class PersonSettingPhoneActivity extends Activity implements
		View.OnClickListener {
	private Button btnOk, btnYanzheng;
	private EditText txtPhone, txtYanzheng;
	private ProgressDialog progressDialog;
	private RalrebexToast toast;
	private String bindedPhone;
	private Thread verifyThread, bindThread;
	private ImageButton btnBack;
	/**
	 * True after a bind request and false after a verification request; paserResultCode reads it
	 * to tell the two successes apart.
	 */
	private Boolean flag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_phone);
		init();
		toast = new RalrebexToast(this);
		// Stays empty until a bind succeeds, so pressing back before that returns an empty "phone"
		// extra.
		bindedPhone = "";
	}

	private void init() {
		btnOk = (Button) findViewById(R.id.phone_submit);
		btnYanzheng = (Button) findViewById(R.id.phone_btn_verification);
		txtPhone = (EditText) findViewById(R.id.phone_edt_phone);
		txtYanzheng = (EditText) findViewById(R.id.phone_edt_verification);
		btnBack = (ImageButton) findViewById(R.id.phone_back);

		btnOk.setOnClickListener(this);
		btnYanzheng.setOnClickListener(this);
		btnBack.setOnClickListener(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在发送......");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_back:
			Intent intent = new Intent();
			intent.putExtra("phone", bindedPhone);
			this.setResult(1, intent);
			finish();
			break;

		case R.id.phone_submit:
			String phone = txtPhone.getText().toString();
			String vCode = txtYanzheng.getText().toString();
			// The number is checked before the code, so a bad number is reported even when the
			// code is also empty.
			if (!isPhone(phone)) {
				toast.showToast(getResources().getText(R.string.phone_error)
						.toString());
				break;
			} else if ("".equals(vCode)) {
				toast.showToast(getResources()
						.getText(R.string.yanzheng_error).toString());
				break;
			} else {
				bindThread = new Thread(new BindPhoneRunnable(
						PersonSettingPhoneActivity.this, phone, vCode));
				bindThread.start();
				progressDialog.show();
				// Marks the pending request as a bind, so a later code 0 finishes the screen.
				flag = true;
				break;
			}

		case R.id.phone_btn_verification:
			String stringPhone = txtPhone.getText().toString();
			if (!isPhone(stringPhone)) {
				toast.showToast(getResources().getText(R.string.phone_error)
						.toString());
				break;
			} else {
				verifyThread = new Thread(new VerificationRunnable(
						PersonSettingPhoneActivity.this, stringPhone));
				verifyThread.start();
				progressDialog.show();
				// Marks the pending request as a verification, so a later code 0 only reports that
				// the code was sent.
				flag = false;
				break;
			}
		}

	}

	/**
	 * Accepts exactly 11 characters that are all digits. For example, "12345678901" passes, while
	 * "1234567890" (10 characters) and "1234567890a" fail.
	 */
	public static boolean isPhone(String strEmail) {
		if (strEmail.length() ==11 && isNumeric(strEmail)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isNumeric(String str) {
		// The pattern "[0-9]*" also matches an empty string; isPhone rules that out with its
		// length check.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11:
				progressDialog.dismiss();
				String result = (String) msg.obj;
				paserResultCode(result);
				break;

			case 12:
				progressDialog.dismiss();
				toast.showToast("获取验证码失败");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Parses obj as an integer, so a non-numeric string throws NumberFormatException here on the
	 * main thread. Codes that have no case of their own fall through to the same message as 2026.
	 */
	private void paserResultCode(String str) {
		switch (Integer.parseInt(str)) {
		case 0:
			if (flag) {
				toast.showToast("手机号码绑定成功");
				bindedPhone = txtPhone.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("phone", bindedPhone);
				this.setResult(1, intent);
				finish();
			}else{
				toast.showToast("验证码已发送，请查收");
			}
			break;

		case 2026:
			toast.showToast("验证码错误或者验证码已过期");
			break;

		case 2035:
			toast.showToast("手机号码格式不正确");
			break;

		case 2036:
			toast.showToast("手机号已绑定");
			break;

		case 2010:
			toast.showToast("无效的手机号码");
			break;
		case 3119:
			toast.showToast("该手机号已绑定或注册酷云账户");
			break;
			
		default:
			toast.showToast("验证码错误或者验证码已过期");
			break;
		}
	}
}
