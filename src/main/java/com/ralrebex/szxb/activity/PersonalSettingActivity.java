/*
 * Shows and edits the signed-in user's profile. onCreate shows a waiting view and starts a
 * background fetch for the application account's userId, while a 20-second watchdog thread swaps
 * in a tap-to-retry error view if the fetch does not finish in time. The handler runs on the UI
 * thread and moves the screen between states by message code; code 11 delivers the Account, which
 * init copies into the widgets. Dialogs and child activities write choices straight into mAccount,
 * and submit copies the text fields into it before a background thread sends the update. A
 * successful save makes both back paths return Constants.RESULT_CODE_ACCOUNT_INFO to the caller.
 */
package com.ralrebex.szxb.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Account;
import com.ralrebex.szxb.model.CityAddress;
import com.ralrebex.szxb.runnable.GetAccountRunnable;
import com.ralrebex.szxb.runnable.PersonalSettingUpdateRunnable;
import com.ralrebex.szxb.util.Constants;
import com.ralrebex.szxb.util.PreferenceUtil;
import com.ralrebex.szxb.widget.RalrebexToast;
import com.ralrebex.szxb.widget.RoundButton;

import java.util.Calendar;

public class PersonalSettingActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "PersonalSettingActivity";

	private ImageButton back;
	private Button submit;
	
	private RalrebexToast toast; 
	
	private RelativeLayout layoutLocal;
	private RoundButton layoutSex;
	private RoundButton layoutBirth;
	private RoundButton layoutAddress;
	private RoundButton layoutPhone;
	private RoundButton layoutCardType;
	
	private View viewErrorInfo;
	private View viewWaiting;

	private TextView txtLocal;
	private TextView txtSex;
	private TextView txtBirth;
	private TextView txtPhone;
	private TextView txtCardType;
	private TextView txtaddress;
	public static final String KEY_PHONE = "phone";
	public static final String KEY_ADDRESS = "address";
	public static final String KEY_EMAIL = "email";
	public static final int RESULT_ADDRESS = 0;
	public static final int RESULT_PHONE = 1;
	public static final int RESULT_EMAIL = 2;
	private TextView txtId;

	private EditText editTextNickname;
	private EditText editTextCardNum;
	private EditText editTextRealName;
	private EditText editTextPostalcode;
	private EditText editTextEmail;

	/**
	 * Set by handler code 16 and never cleared, so one successful save makes both back paths
	 * report the change, even after later failed saves.
	 */
	private boolean isSaveSuccessful = false;

	/**
	 * Order matters: init and the sex dialog map account sex 1 to index 0, -1 to index 1, and any
	 * other value to index 2.
	 */
	private String[] sexArray = { "男", "女", "未知" };
	/**
	 * Indexed directly by mAccount.card_type, so card_type must be 0 or 1 when init runs.
	 */
	private String[] cardTypeArray = { "身份证", "护照" };

	private Account mAccount;

	private Calendar calendar;

	private ProgressDialog progressDialog;

	private ArrayAdapter<String> adapter1;
	private ArrayAdapter<String> adapter2;
	/**
	 * Province and city indices into CityAddress. Both keep their values between openings of the
	 * city dialog, and 0 also means the account's province has not been resolved yet.
	 */
	private int provincePositon = 0;
	private int cityPositon = 0;

	private ScrollView scrollview;

	/**
	 * Codes 11, 15 and 16 are not sent anywhere in this class. Code 11 expects msg.obj to hold the
	 * loaded Account.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Code 1 shows the waiting view and arms the watchdog. A checker that is already
			// running is kept rather than restarted.
			case 1:
				viewErrorInfo.setVisibility(View.GONE);
				viewWaiting.setVisibility(View.VISIBLE);
				startLoadingChecker(20000);
				break;

			// Interrupting the watchdog makes its catch block send another code 2, which only
			// hides the already hidden waiting view again.
			case 2:
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				break;
			// Successful load: reveals the form and enables submit, which onCreate disabled so
			// nothing can be sent before mAccount exists. stopLoading then cancels the watchdog.
			case 11:
				viewErrorInfo.setVisibility(View.GONE);
				scrollview.setVisibility(View.VISIBLE);
				submit.setEnabled(true);
				mAccount = (Account) msg.obj;
				init();
				stopLoading();
				break;
			// Reached when the watchdog sleeps its full 20000 ms without being interrupted. The
			// error view doubles as the retry button.
			case 12:
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				viewErrorInfo.setVisibility(View.VISIBLE);
				break;
			case 15:
				progressDialog.dismiss();
				toast.showToast("信息保存失败");
				break;
			// Copies the nickname into the application account and the "key_nickname" preference
			// so other screens see the new value.
			case 16:
				isSaveSuccessful = true;
				((RalreBexApplication) getApplication()).account.nickName = mAccount.nickName;
				PreferenceUtil.getInstance(PersonalSettingActivity.this).putString("key_nickname", mAccount.nickName); 
				progressDialog.dismiss();
				toast.showToast("信息保存成功");
				break;
			}
		};
	};

	private Thread loadingCheckerThread;
	private Thread mGetAccountRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info);
		toast = new RalrebexToast(this);
		findView();
		setListener();
		progressDialog = new ProgressDialog(PersonalSettingActivity.this);
		progressDialog.setMessage("正在发送......");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		submit.setEnabled(false);
		startLoading();
		// The fetch is handed this activity and the application account's userId. Its result
		// arrives only through handler messages, so the screen stays in the waiting state until
		// then.
		mGetAccountRunnable = new Thread(new GetAccountRunnable(
				PersonalSettingActivity.this, ((RalreBexApplication) getApplication()).account.userId));

		mGetAccountRunnable.start();
	}

	@Override
	public void findView() {
		back = (ImageButton) findViewById(R.id.personal_info_back);
		submit = (Button) findViewById(R.id.personal_info_ok);

		txtLocal = (TextView) findViewById(R.id.txt_local);
		txtSex = (TextView) findViewById(R.id.txt_sex);
		txtBirth = (TextView) findViewById(R.id.txt_birth);
		txtPhone = (TextView) findViewById(R.id.txt_phone);
		txtCardType = (TextView) findViewById(R.id.txt_cardtype);
		txtaddress = (TextView) findViewById(R.id.txt_address);

		editTextNickname = (EditText) findViewById(R.id.edt_name);
		editTextCardNum = (EditText) findViewById(R.id.edt_cardnum);
		editTextRealName = (EditText) findViewById(R.id.edt_realname);
		editTextPostalcode = (EditText) findViewById(R.id.edt_postalcode);
		editTextEmail = (EditText) findViewById(R.id.edt_email);
		txtId = (TextView) findViewById(R.id.personal_info_userid);

		layoutBirth = (RoundButton) findViewById(R.id.personal_info_birth);
		layoutLocal = (RelativeLayout) findViewById(R.id.personal_info_local);
		layoutSex = (RoundButton) findViewById(R.id.personal_info_sex);
		layoutAddress = (RoundButton) findViewById(R.id.personal_info_address);
		layoutPhone = (RoundButton) findViewById(R.id.personal_info_phone);
		layoutCardType = (RoundButton) findViewById(R.id.personal_info_cardtype);
		
		viewWaiting = findViewById(R.id.view_personal_info_waiting);
		viewErrorInfo = findViewById(R.id.view_personal_info_error_info);
		
		scrollview = (ScrollView) findViewById(R.id.scrollview_personal_info);
	}

	@Override
	public void setListener() {
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		layoutBirth.setOnClickListener(this);
		layoutLocal.setOnClickListener(this);
		layoutSex.setOnClickListener(this);
		layoutAddress.setOnClickListener(this);
		layoutCardType.setOnClickListener(this);
		layoutPhone.setOnClickListener(this);
		viewErrorInfo.setOnClickListener(new ErrorInfoListener());
		
	}

	@Override
	public void init() {

		// Created here, so the birthday picker opens on the day the account loaded, not on the
		// stored birthday.
		calendar = Calendar.getInstance();
		txtId.setText(getResources().getString(R.string.account_userid)
				+ mAccount.userId);
		editTextNickname.setText(mAccount.nickName);
		txtPhone.setText(mAccount.mobile);
		editTextEmail.setText(mAccount.email);
		txtBirth.setText(mAccount.birthday);
		txtCardType.setText(cardTypeArray[mAccount.card_type]);
		txtaddress.setText(mAccount.address);

		editTextCardNum.setText(mAccount.card_number);
		editTextNickname.setText(mAccount.nickName);
		editTextPostalcode.setText(mAccount.postalcode);
		editTextRealName.setText(mAccount.real_name);
		editTextCardNum.setText(mAccount.card_number);

		// Stored sex -1 shows index 1 and 1 shows index 0. Every other value, 0 included, falls to
		// index 2.
		if (mAccount.sex == -1) {
			txtSex.setText(sexArray[1]);
		} else if (mAccount.sex == 1) {
			txtSex.setText(sexArray[0]);
		} else {
			txtSex.setText(sexArray[2]);
		}

		// Uses the same test as changeCityAdd: once the dialog has resolved a nonzero province
		// index, a reload leaves the chosen location text unchanged.
		if (!"".equals(mAccount.province) && provincePositon == 0) {
			txtLocal.setText(mAccount.province + " " + mAccount.city);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on resultCode rather than requestCode, so each child must finish with
		// RESULT_ADDRESS (0) or RESULT_PHONE (1) as its result code.
		if (data != null) {
			switch (resultCode) {
			case 0:
				// mAccount.address is updated even when empty, but the label only changes for a
				// non-empty address, so an empty result leaves the old text showing.
				mAccount.address = data.getExtras().getString("address");
				Console.e(TAG, mAccount.address);
				if (mAccount.address.length() > 0) {
					txtaddress.setText(mAccount.address);
				}
				break;
			case 1:
				mAccount.mobile = data.getExtras().getString("phone");
				txtPhone.setText(mAccount.mobile);
				break;
			default:
				break;
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.personal_info_ok:

			// The edit fields go into mAccount only here. Sex, birthday, location, phone, card
			// type and address were already written by their own dialogs and child activities.
			mAccount.card_number = editTextCardNum.getText().toString();
			mAccount.nickName = editTextNickname.getText().toString();
			mAccount.real_name = editTextRealName.getText().toString();
			mAccount.postalcode = editTextPostalcode.getText().toString();
			mAccount.email = editTextEmail.getText().toString();

			// Runs off the UI thread. The progress dialog shown next is dismissed only by handler
			// code 15 or 16.
			Thread mRunnable = new Thread(new PersonalSettingUpdateRunnable(
					this, mAccount));
			mRunnable.start();

			progressDialog.show();

			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			//隐藏键盘
			imm.hideSoftInputFromWindow(editTextCardNum.getWindowToken(), 0);
			// Each field's window token is used in turn because any of the five may hold focus
			// when submit is pressed.
			imm.hideSoftInputFromWindow(editTextNickname.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editTextRealName.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editTextPostalcode.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editTextEmail.getWindowToken(), 0);
			break;

		case R.id.personal_info_back:
			if (isSaveSuccessful) {
				setResult(Constants.RESULT_CODE_ACCOUNT_INFO);
			}
			finish();
			break;

		// 性别修改
		case R.id.personal_info_sex:
			new AlertDialog.Builder(this)
					.setItems(sexArray, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							txtSex.setText(sexArray[which]);
							// Provisional value, always overwritten by the switch below: index 0
							// stores 1, index 1 stores -1, index 2 stores 0, the reverse of the
							// mapping in init.
							mAccount.sex = which;
							switch (which) {
							case 0:
								mAccount.sex = 1;
								break;
							case 1:
								mAccount.sex = -1;
								break;
							case 2:
								mAccount.sex = 0;
								break;
							default:
								break;
							}
						}
					}).show();

			break;
		// 生日更改
		case R.id.personal_info_birth:
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based, hence +1. There is no zero padding: month index 0
					// and day 5 give "<year>-1-5".
					StringBuffer sb = new StringBuffer();
					sb.append(String.valueOf(year)).append("-")
							.append(String.valueOf(monthOfYear + 1))
							.append("-").append(String.valueOf(dayOfMonth));
					txtBirth.setText(sb.toString());
					mAccount.birthday = sb.toString();
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH)).show();
			break;
		// 城市更改
		case R.id.personal_info_local:
			changeCityAdd();
			break;
		// 手机号码修改（仅在未绑定号码时可用）
		case R.id.personal_info_phone:
			// Returns for any non-null, non-empty mobile, so the phone editor opens only when no
			// number is bound. The phone passed in the bundle is therefore always null or empty.
			if (!"".equals(mAccount.mobile) && mAccount.mobile != null) {
				return;
			}
			Intent it_phone = new Intent(PersonalSettingActivity.this,
					PersonSettingPhoneActivity.class);
			Bundle bundle_phone = new Bundle();
			bundle_phone.putString(KEY_PHONE, mAccount.mobile);
			it_phone.putExtras(bundle_phone);
			startActivityForResult(it_phone, RESULT_PHONE);
			break;
		// 证件类型更新
		case R.id.personal_info_cardtype:
			new AlertDialog.Builder(this).setItems(cardTypeArray,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							txtCardType.setText(cardTypeArray[which]);
							// card_type ends equal to which, since the switch stores the same
							// value for both items.
							mAccount.card_type = which;
							switch (which) {
							case 0:
								mAccount.card_type = 0;
								break;
							case 1:
								mAccount.card_type = 1;
								break;
							default:
								break;
							}
						}
					}).show();
			break;

		// 详细地址修改
		case R.id.personal_info_address:
			// The child receives the current address under KEY_ADDRESS, and its reply is read in
			// onActivityResult under "address".
			Intent it_address = new Intent(PersonalSettingActivity.this,
					PersonSettingAddressActivity.class);
			Bundle bundle_address = new Bundle();
			bundle_address.putString(KEY_ADDRESS, mAccount.address);
			it_address.putExtras(bundle_address);
			startActivityForResult(it_address, RESULT_ADDRESS);
			break;
		}
	}

	// 城市修改
	private void changeCityAdd() {

		LayoutInflater factory = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(R.layout.person_city, null);

		// Resolves the account's province and city names to indices only while provincePositon is
		// still 0. A province at index 0, or one not found, leaves it 0, so the lookup runs again
		// on the next opening.
		if (!"".equals(mAccount.province) && provincePositon == 0) {

			for (int i = 0; i < CityAddress.Province.length; i++) {
				if (mAccount.province.equals(CityAddress.Province[i])) {
					provincePositon = i;
					break;
				}
			}
			// City lookup needs a resolved province. If the city is null or not in that province's
			// list, cityPositon keeps its earlier value.
			if (provincePositon != 0) {
				for (int i = 0; i < CityAddress.city[provincePositon].length; i++) {
					if (mAccount.city != null && mAccount.city
							.equals(CityAddress.city[provincePositon][i])) {
						cityPositon = i;
						break;
					}
				}
			}
		}

		Spinner spinner1 = (Spinner) view.findViewById(R.id.spinner1);
		Spinner spinner2 = (Spinner) view.findViewById(R.id.spinner2);

		adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, CityAddress.Province);
		spinner1.setAdapter(adapter1);
		spinner1.setSelection(provincePositon);

		// The city list is built from the resolved province so the second spinner starts on the
		// account's own city.
		adapter2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				CityAddress.city[provincePositon]);
		spinner2.setAdapter(adapter2);
		spinner2.setSelection(cityPositon);

		// Changing province swaps in that province's city list. The old city index is kept if the
		// new list is long enough: with cityPositon 5 and a three-city province, it drops to 0.
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				provincePositon = arg2;
				adapter2 = new ArrayAdapter<String>(
						PersonalSettingActivity.this,
						android.R.layout.simple_spinner_item,
						CityAddress.city[provincePositon]);
				spinner2.setAdapter(adapter2);
				if (cityPositon > CityAddress.city[provincePositon].length - 1) {
					cityPositon = 0;
				}
				spinner2.setSelection(cityPositon);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Both listeners update the shared positions as the user scrolls, so cancelling
				// the dialog leaves the account unchanged but keeps the new indices for the next
				// opening.
				cityPositon = arg2;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		new AlertDialog.Builder(this)
				.setView(view)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only this confirm button writes province and city into mAccount
								// and the location label.
								txtLocal.setText(CityAddress.Province[provincePositon]
										+ " "
										+ CityAddress.city[provincePositon][cityPositon]);

								mAccount.province = CityAddress.Province[provincePositon];
								mAccount.city = CityAddress.city[provincePositon][cityPositon];
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the progress dialog from outliving its window when the activity
		// closes during a save.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	protected void showErrorInfo() {
		handler.sendEmptyMessage(40);
	}

	protected void hideErrorInfo() {
		handler.sendEmptyMessage(41);
	}

	protected void startLoading() {
		handler.sendEmptyMessage(1); // Show waiting...
	}

	protected void stopLoading() {
		handler.sendEmptyMessage(2); // Hide waiting bar
	}
	
	/**
	 * Keeps at most one checker alive. After time ms it sends code 2 and then code 12, hiding the
	 * waiting view and showing the error view. An interrupt instead sends only code 2.
	 */
	private void startLoadingChecker(final long time) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(time);
					stopLoading();
					Message msg = new Message();
					msg.what = 12;
					handler.sendMessage(msg);// show error info
					
				} catch (InterruptedException e) {
					stopLoading();
				}
			}
		};
		if (loadingCheckerThread == null || !loadingCheckerThread.isAlive()) {
			loadingCheckerThread = new Thread(runnable);
			loadingCheckerThread.start();
		}
	}
	
	/**
	 * Interrupting the sleep is what stops the checker from posting code 12 after a successful
	 * load.
	 */
	private void stopLoadingChecker() {
		if (loadingCheckerThread != null && loadingCheckerThread.isAlive()) {
			loadingCheckerThread.interrupt();
		}
	}
	
	/**
	 * Retry after a timeout: it repeats onCreate's fetch for the same userId and hides the error
	 * view. Code 1 re-arms the watchdog because the old checker has already finished.
	 */
	class ErrorInfoListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			startLoading();
			mGetAccountRunnable = new Thread(new GetAccountRunnable(PersonalSettingActivity.this,
					((RalreBexApplication) getApplication()).account.userId));
			mGetAccountRunnable.start();
			v.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Mirrors the back button in onClick, so the system back key reports a successful save the
	 * same way.
	 */
	@Override
	public void onBackPressed() {
		if (isSaveSuccessful) {
			setResult(Constants.RESULT_CODE_ACCOUNT_INFO);
		}
		super.onBackPressed();
	}
}
