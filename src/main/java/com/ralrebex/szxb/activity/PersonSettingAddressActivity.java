/*
 * Lets the user edit a delivery address passed in by the caller under the "address" extra, and
 * hands the edited text back under the same key when the back button is pressed.
 */
package com.ralrebex.szxb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ralrebex.szxb.R;

public class PersonSettingAddressActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 返回按键
	 */
	private ImageButton back;
	
	/**
	 * 收货地址
	 */
	private EditText edtAddress;

	private String address;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_address);
		
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		back = (ImageButton) findViewById(R.id.person_address_back);
		edtAddress = (EditText) findViewById(R.id.person_address_edt);
	}

	@Override
	public void setListener() {
		back.setOnClickListener(this);
	}

	@Override
	public void init() {
		Intent it = getIntent();
		if (it != null) {
			Bundle bundle = it.getExtras();
			if (bundle != null) {
				// Focus is requested only when extras are present, whether or not an address came
				// with them.
				edtAddress.requestFocus();

				// 获取收货地址
				address = bundle.getString("address");
				if (address != null && address.length() > 0) {
					edtAddress.setText(address);
					// Puts the cursor after the last character so typing continues the existing
					// address.
					edtAddress.setSelection(address.length());
				}
			}
		}
	}

	@Override
	public 
	void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_address_back:
			address = edtAddress.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("address", address);
			// Result code 0 is the value of Activity.RESULT_CANCELED. The edited address travels
			// in the "address" extra either way, even if it is unchanged or empty.
			this.setResult(0, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
