/*
 * Builds a comment or repost input dialog limited to 140 characters, with a live count of the
 * characters left. The constructor ignores its theme argument and always uses the comment send
 * style. showDialog sets the content view, wires the counter and shows the dialog. The button
 * setters look views up by id, so they only find the buttons after showDialog has run. getContent
 * returns an empty string until the input view exists.
 */
package com.ralrebex.szxb.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrebex.szxb.R;

public class WeiboOptDialog extends Dialog {
	private TextView mTxtNum;
	public EditText mTxtInput;
	private Button mBtnLeft;
	private Button mBtnRight;
	private static final int MAX_INPUT =140;
	private String mTextMessage;
	
	public WeiboOptDialog(Context context, int theme) {
		super(context, R.style.comment_send_dialog);
		
	}
	
	public String getContent() {
		if(mTxtInput == null ||mTxtInput.getText() == null){
			return "";
		} else {
			return mTxtInput.getText().toString();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void showDialog() {
		setContentView(R.layout.dialog_weibo_opt);
		// The button references are cleared so that the setters look them up again in the new
		// content view.
		mBtnLeft = null;
		mBtnRight = null;
		
		mTxtNum = (TextView) findViewById(R.id.text_mark);
		mTxtInput = (EditText) findViewById(R.id.et_comment);

		mTextMessage = getContext().getResources().getString(R.string.share_text);
		mTxtInput.requestFocus();
		// The counter starts at the label followed by the full limit, 140.
		mTxtNum.setText(mTextMessage + MAX_INPUT);
		// The length filter stops input at 140 characters, so the count below never goes negative.
		mTxtInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_INPUT) });

		mTxtInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Example: after 30 characters the label shows 110 left.
				if (mTxtInput.getText().length() <= MAX_INPUT) {
					mTxtNum.setText( mTextMessage + (MAX_INPUT - mTxtInput.getText().length()));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		show();

	}
	
	public void setPositiveButton(int stringId ,View.OnClickListener pbClickListener){
		if (mBtnLeft == null) {
			mBtnLeft = (Button) findViewById(R.id.btn_weibo_opt);
		}
		// Only the comment and repost string ids set a background and listener; any other id
		// leaves the button unchanged.
		if(mBtnLeft!=null&&stringId == R.string.btn_comment){
			mBtnLeft.setBackgroundResource(R.drawable.btn_comment);
			mBtnLeft.setOnClickListener(pbClickListener);
		}
		else if(mBtnLeft!=null&&stringId == R.string.btn_repost){
			mBtnLeft.setBackgroundResource(R.drawable.btn_repost);
			mBtnLeft.setOnClickListener(pbClickListener);
		}
		
	}
	
	/**
	 * The close button gets whatever listener the caller passes; nothing here dismisses the
	 * dialog.
	 */
	public void setNegativeButton(View.OnClickListener pbClickListener){
		if (mBtnRight == null) {
			mBtnRight = (Button) findViewById(R.id.btn_close);
		}
		if(null!=mBtnRight){
			mBtnRight.setOnClickListener(pbClickListener);
		}		
	}

}
