/*
 * Runs the account tab: profile, score, system-message and history entries, plus the login and
 * bind state of the Sina, Tencent and QQ Zone accounts and a logout button. The application-wide
 * account object holds the state. Login, bind, logout, the bind broadcast and tab results each
 * change or reread its three flags, then call setWeiboState to repaint the labels; most of these
 * paths also notify the registered UserStateListeners. Sina goes through the SDK's SSO handler,
 * and its token feeds LoginWeiboTask or BindWeiboTask. Tencent and QQ Zone open web activities
 * from the parent, which is cast to TabActivity, so the parent must be one.
 */
package com.ralrebex.szxb.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Account;
import com.ralrebex.szxb.model.Parameter;
import com.ralrebex.szxb.service.UserService;
import com.ralrebex.szxb.util.Constants;
import com.ralrebex.szxb.util.LogRecord;
import com.ralrebex.szxb.util.PreferenceUtil;
import com.ralrebex.szxb.util.URLHelper;
import com.ralrebex.szxb.widget.RalrebexToast;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettingActivity extends BaseActivity implements View.OnClickListener,
        TabActivity.OnTabActivityResultListener, TabActivity.UnReadMessageCountListener {

    private static final String TAG = "AccountSettingActivity";

    private UserBindReceiver mUserBindReceiver;

    private IntentFilter mIntentFilter;

    private RalrebexToast toast;

    /**
     * Unread counts above this show as "99+". For example, "150" becomes "99+", while "99" is
     * shown as is.
     */
    private static final int MAX_COUNT = 99;

    /**
     * Static, so it is shared by every instance of this activity. It holds the last Sina token
     * that AuthDialogListener.onComplete received.
     */
    public static Oauth2AccessToken accessToken;

    /**
     * Listener type codes: logout notifies 0, the same value as this constant, while a completed
     * login and the bind broadcast notify TYPE_UPDATE, which is 1.
     */
    public static final int TYPE_DEFAULT = 0;

    public static final int TYPE_UPDATE = TYPE_DEFAULT + 1;

    /**
     * Holds the parsed reply of LoginWeiboTask. The task can return a partly filled instance,
     * which is why onPostExecute checks userId as well as the object itself.
     */
    class LoginResponse {
        public String userId;

        public String nickName;

        public boolean isSweiboCheck;

        public boolean isQweibocheck;

        public boolean isQZonecheck;
    }

    // 个人信息
    private TextView mTxtAccountInfo;

    private TextView mTxtMyFavorite;

    // 系统消息
    private TextView mTxtSysMsg;

    // 识别历史
    private TextView mTxtIdentifyHistory;

    // 登录
    private TextView txtSina;

    private TextView txtTencen;

    private TextView textQQZone;

    private Button btnSina;

    private Button btnTencent;

    private Button btnQQZone;

    private Button btnLogout;

    /**
     * These three labels also act as state. Click handlers and AuthDialogListener compare a
     * label's current text with loginString or unbindString to choose between logging in and
     * binding.
     */
    private String loginString;

    private String unbindString;

    private String bindedString;

    private TextView mTxtSysMsgCount;

    // 积分
    private TextView mTxtScore;

    private TextView mTxtScoreNew;

    /**
     * Set only when a tab result reports RESULT_CODE_ACCOUNT_INFO. onBackPressed then forwards
     * that result code to the caller.
     */
    private boolean isSaveSuccessful;

    /**
     * Starts at 0, so tab results go to the result-code switch until the Sina button sets it.
     */
    private int snsType;

    /**
     * A new handler is created on each Sina click. It is kept in a field so that
     * onTabActivityResult can hand the authorization result back to it.
     */
    SsoHandler mSsoHandler;

    /** 微博 Web 授权类，提供登陆等功能 */
    private Weibo mWeibo;

    /**
     * Listeners are only ever added, never removed here, and they are called in the order they
     * were added.
     */
    private List<UserStateListener> mUserStateListener = new ArrayList<UserStateListener>();

    /**
     * Returns the live list, so a caller can change who gets notified.
     */
    public List<UserStateListener> getUserStateListener() {
        return mUserStateListener;
    }

    public void addUserStateLister(UserStateListener lister) {
        mUserStateListener.add(lister);
    }

    /**
     * The size is read once before the loop. A listener added while the loop runs is not called
     * until the next notification.
     */
    private void notifyUserStateChanged(int type) {
        if (mUserStateListener != null) {
            int count = mUserStateListener.size();
            for (int i = 0; i < count; i++) {
                mUserStateListener.get(i).userStateChanged(type);
            }
        }
    }

    public interface UserStateListener {
        public void userStateChanged(int type);
    }

    /**
     * Order matters: setListener and init both use the views that findView looks up, and init also
     * creates the toast used by the tasks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_setting);

        findView();
        setListener();

        init();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call at the end of init.
        unregisterReceiver(mUserBindReceiver);
        super.onDestroy();
    }

    /**
     * Besides looking up the views, caches the three status strings that later act as state
     * markers.
     */
    @Override
    public void findView() {
        mTxtAccountInfo = (TextView)findViewById(R.id.account_info);
        mTxtScore = (TextView)findViewById(R.id.textview_menu_item_score);
        mTxtScoreNew = (TextView)findViewById(R.id.textview_menu_sys_score_new);
        mTxtSysMsg = (TextView)findViewById(R.id.txt_sys_msg);
        mTxtSysMsgCount = (TextView)findViewById(R.id.txt_sys_msg_count);
        mTxtMyFavorite = (TextView)findViewById(R.id.my_favorite);
        mTxtIdentifyHistory = (TextView)findViewById(R.id.identify_history);

        btnSina = (Button)findViewById(R.id.account_setting_sina_btn);
        btnTencent = (Button)findViewById(R.id.account_setting_tencent_btn);
        btnQQZone = (Button)findViewById(R.id.account_setting_qz_btn);

        txtSina = (TextView)findViewById(R.id.account_setting_sina_txt);
        txtTencen = (TextView)findViewById(R.id.account_setting_tencent_txt);
        textQQZone = (TextView)findViewById(R.id.account_setting_qz_txt);

        btnLogout = (Button)findViewById(R.id.account_logout);
        loginString = getString(R.string.account_not_login);
        unbindString = getString(R.string.account_notbind);
        bindedString = getString(R.string.account_alreadybind);
    }

    @Override
    public void setListener() {

        mTxtAccountInfo.setOnClickListener(this);
        mTxtScore.setOnClickListener(this);
        mTxtSysMsg.setOnClickListener(this);
        mTxtMyFavorite.setOnClickListener(this);
        mTxtIdentifyHistory.setOnClickListener(this);
        btnSina.setOnClickListener(this);
        btnTencent.setOnClickListener(this);
        btnQQZone.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
    }

    /**
     * With no flag set, all three labels read loginString and the logout button is hidden.
     * Otherwise each label shows bindedString in white with no arrow, or unbindString with an
     * arrow, and logout is shown. For example, (true, false, false) shows Sina as bound and the
     * other two as not bound.
     */
    private void setWeiboState(boolean isSBind, boolean isQBind, boolean isQZBind) {
        Console.e("dev setWeiboState", isSBind + "--" + isQBind + "--" + isQZBind);
        if (!isSBind && !isQBind && !isQZBind) {
            if (isQBind || isQZBind || isSBind) {
                return;
            }
            txtSina.setText(loginString);
            txtSina.setTextColor(getResources().getColor(R.color.text_time_color));
            txtSina.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.jiantou, 0);
            txtTencen.setText(loginString);
            txtTencen.setTextColor(getResources().getColor(R.color.text_time_color));
            txtTencen.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.jiantou, 0);
            textQQZone.setText(loginString);
            textQQZone.setTextColor(getResources().getColor(R.color.text_time_color));
            textQQZone.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.jiantou, 0);
            btnLogout.setVisibility(View.GONE);
        } else {
            if (isSBind) {
                txtSina.setText(bindedString);
                // -1 as an ARGB int is 0xFFFFFFFF, which is opaque white.
                txtSina.setTextColor(-1);
                txtSina.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bg_null_for_jiantou, 0);
            } else {
                txtSina.setText(unbindString);
                txtSina.setTextColor(getResources().getColor(R.color.text_time_color));
                txtSina.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.jiantou, 0);
            }
            if (isQBind) {
                txtTencen.setText(bindedString);
                txtTencen.setTextColor(-1);
                txtTencen.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bg_null_for_jiantou, 0);
            } else {
                txtTencen.setText(unbindString);
                txtTencen.setTextColor(getResources().getColor(R.color.text_time_color));
                txtTencen.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.jiantou, 0);
            }
            if (isQZBind) {
                textQQZone.setText(bindedString);
                textQQZone.setTextColor(-1);
                textQQZone.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bg_null_for_jiantou, 0);
            } else {
                textQQZone.setText(unbindString);
                textQQZone.setTextColor(getResources().getColor(R.color.text_time_color));
                textQQZone.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.jiantou, 0);
            }
            btnLogout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void init() {
        toast = new RalrebexToast(this);
        // The unread count arrives as a string extra. If it is absent or "-1", the badge keeps its
        // layout state. A non-numeric value would make parseInt throw NumberFormatException. For
        // example, "120" becomes "99+".
        String sysMsgCount = getIntent().getStringExtra("intent_name_sys_msg_count");

        if (sysMsgCount != null && (!sysMsgCount.equals("-1"))) {
            if (Integer.parseInt(sysMsgCount) > MAX_COUNT) {
                sysMsgCount = "99+";
            }
            mTxtSysMsgCount.setText(sysMsgCount);
            mTxtSysMsgCount.setVisibility(View.VISIBLE);
        }

        // 获取 Weibo 对象
        mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://tvapi.example/tv_api/loginSina");

        // The initial label state comes from the flags already on the application's account.
        boolean isSBind = ((RalreBexApplication)getApplication()).account.isSweiboCheck;
        boolean isQBind = ((RalreBexApplication)getApplication()).account.isQweibocheck;
        boolean isQZBind = ((RalreBexApplication)getApplication()).account.isQZonecheck;

        setWeiboState(isSBind, isQBind, isQZBind);

        // The receiver repaints the labels whenever "action.user.binded" is broadcast. onDestroy
        // unregisters it.
        mUserBindReceiver = new UserBindReceiver();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("action.user.binded");
        registerReceiver(mUserBindReceiver, mIntentFilter);
    }

    @Override
    public void onClick(View v) {
        // Each branch logs its own event code through LogRecord before acting.
        Intent intent = null;
        switch (v.getId()) {
        case R.id.account_info:
            LogRecord.getInstance(this).setLogData(this, "61", "", "", "", "", "", "", "", "");

            intent = new Intent(this, PersonalSettingActivity.class);
            startActivityForResult(intent, Constants.REQUEST_CODE_ACCOUNT_INFO);
            break;
        case R.id.textview_menu_item_score:
            // 清除新积分消息提示
            LogRecord.getInstance(this).setLogData(this, "28", "", "", "", "", "", "", "", "");
            // If no score path is stored, no page opens, but the new-score marker is still hidden
            // below. The query string is built by URLHelper from an empty parameter list and
            // appended after "?".
            String scorePath = PreferenceUtil.getInstance(this).getString("user_score_path", "");
            if (null != scorePath && scorePath.length() > 0) {
                List<Parameter> parameters = new ArrayList<Parameter>();
                String paramsString = URLHelper.getUrlParameter(this, parameters);
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("intent_url", scorePath + "?" + paramsString);
                Console.e("dev scorePath", scorePath + "?" + paramsString);
                startActivity(intent);
            }
            mTxtScoreNew.setVisibility(View.INVISIBLE);
            break;
        case R.id.txt_sys_msg:
            startActivityForResult(new Intent(this, SystemMessageActivity.class), Constants.REQUEST_CODE_SYS_MSG);
            // The badge is cleared here and on the parent tab only if it is currently showing.
            if (mTxtSysMsgCount.isShown()) {
                mTxtSysMsgCount.setText("");
                mTxtSysMsgCount.setVisibility(View.INVISIBLE);
                ((TabActivity)getParent()).hideSysMsgCount();
            }
            break;
        case R.id.my_favorite:
            startActivity(new Intent(this, MyFavoriteActivity.class));
            break;
        case R.id.identify_history:
            startActivity(new Intent(this, IdentifyHistoriesActivity.class));
            break;
        case R.id.account_setting_sina_btn:
            // Acts only while Sina is unbound, so a click on an already bound Sina row does
            // nothing.
            boolean isSBind = ((RalreBexApplication)getApplication()).account.isSweiboCheck;
            if (!isSBind) {
                LogRecord.getInstance(this).setLogData(this, "58", "", "", "", "", "", "", "", "");

                // snsType 1 sends later tab results to the Sina SSO handler in onTabActivityResult
                // rather than to the result-code switch. The Tencent and QQ Zone buttons reset it
                // so that their results reach the switch.
                snsType = 1;

                // The handler is built on the parent activity. onTabActivityResult later passes
                // the result on to it while snsType is 1.
                mSsoHandler = new SsoHandler(getParent(), mWeibo);
                // The label text is captured now. In onComplete, loginString leads to a login and
                // unbindString leads to a bind.
                mSsoHandler.authorize(new AuthDialogListener(txtSina.getText().toString()));
            }
            break;

        case R.id.account_setting_tencent_btn:
            boolean isQBind = ((RalreBexApplication)getApplication()).account.isQweibocheck;
            if (!isQBind) {
                snsType = 0;
                if (txtTencen.getText().toString().equals(loginString)) {
                    LogRecord.getInstance(this).setLogData(this, "59", "", "", "", "", "", "", "", "");
                    // 登录腾讯微博
                    Intent bindWeiboIntent = new Intent(getActivity(), WebViewLoginActivity.class);

                    bindWeiboIntent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginQ?"
                            + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
                    getParent().startActivityForResult(bindWeiboIntent, 3001);
                } else {
                    LogRecord.getInstance(this).setLogData(this, "63", "", "", "", "", "", "", "", "");
                    // 绑定腾讯微博
                    Intent bindWeiboIntent = new Intent(getActivity(), BindWeiboActivity.class);
                    bindWeiboIntent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginQ?"
                            + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
                    getParent().startActivityForResult(bindWeiboIntent, Constants.REQUEST_CODE_BIND_WEIBO);
                }
            }
            break;
        case R.id.account_setting_qz_btn:
            boolean isQZBind = ((RalreBexApplication)getApplication()).account.isQZonecheck;
            // Same as the Tencent branch, but uses the loginQQ path.
            if (!isQZBind) {
                snsType = 0;
                if (textQQZone.getText().toString().equals(loginString)) {
                    LogRecord.getInstance(this).setLogData(this, "60", "", "", "", "", "", "", "", "");
                    // 登录QQ空间
                    Intent bindWeiboIntent = new Intent(getActivity(), WebViewLoginActivity.class);

                    bindWeiboIntent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginQQ?"
                            + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
                    getParent().startActivityForResult(bindWeiboIntent, 3001);
                } else {
                    LogRecord.getInstance(this).setLogData(this, "64", "", "", "", "", "", "", "", "");
                    // 绑定QQ空间
                    Intent bindWeiboIntent = new Intent(getActivity(), BindWeiboActivity.class);
                    bindWeiboIntent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginQQ?"
                            + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
                    getParent().startActivityForResult(bindWeiboIntent, Constants.REQUEST_CODE_BIND_WEIBO);
                }
            }
            break;
        case R.id.account_logout:
            LogRecord.getInstance(this).setLogData(this, "65", "", "", "", "", "", "", "", "");
            // clearAccount runs only on the positive button. The negative button just closes the
            // dialog.
            new AlertDialog.Builder(AccountSettingActivity.this)
                    .setMessage(R.string.ralrebex_setting_logout_message)
                    .setTitle(R.string.ralrebex_title)
                    .setPositiveButton(R.string.ralrebex_setting_account_zhuxiao,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LogRecord.getInstance(AccountSettingActivity.this).setLogData(
                                            AccountSettingActivity.this, "66", "", "", "", "", "", "", "", "");

                                    clearAccount();
                                }
                            })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            break;
        }
    }

    /**
     * Resets the screen to the logged-out state, wipes the shared account, and saves the empty
     * values. Listeners receive 0, so they can tell a logout from an update.
     */
    private void clearAccount() {
        if (mTxtSysMsgCount.isShown()) {
            mTxtSysMsgCount.setText("");
            mTxtSysMsgCount.setVisibility(View.INVISIBLE);
        }
        ((TabActivity)getParent()).hideSysMsgCount();

        txtSina.setText(loginString);
        txtSina.setTextColor(getResources().getColor(R.color.text_time_color));
        txtSina.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.jiantou, 0);
        txtTencen.setText(loginString);
        txtTencen.setTextColor(getResources().getColor(R.color.text_time_color));
        txtTencen.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.jiantou, 0);
        textQQZone.setText(loginString);
        textQQZone.setTextColor(getResources().getColor(R.color.text_time_color));
        textQQZone.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.jiantou, 0);
        btnLogout.setVisibility(View.GONE);

        Account account = application.account;
        account.userId = "";
        account.nickName = "";
        account.isSweiboCheck = false;
        account.isQweibocheck = false;
        account.isQZonecheck = false;

        // URLHelper.USER_ID is static, so later requests built by URLHelper carry the emptied user
        // id.
        URLHelper.USER_ID = account.userId;
        PreferenceUtil.getInstance(getActivity()).putString("key_uid", account.userId);
        PreferenceUtil.getInstance(getActivity()).putString("key_nickname", account.nickName);
        PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_sweibo_check",
                account.isSweiboCheck);
        PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qweibo_check",
                account.isQweibocheck);
        PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qzweibo_check",
                account.isQZonecheck);
        // Logout also turns the stored "is_advance_check" preference off.
        PreferenceUtil.getInstance(getActivity()).putBoolean("is_advance_check", false);
        // 用户状态发生变化
        notifyUserStateChanged(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed() {
        // Without a reported save, the default result is left unchanged.
        if (isSaveSuccessful) {
            setResult(Constants.RESULT_CODE_ACCOUNT_INFO);
        }
        super.onBackPressed();
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
        Console.e("dev:", "onActivityResult");
        // In Sina mode the raw result goes to the SSO handler, which may still be null if the Sina
        // button has not been pressed. Otherwise, the two login and bind codes repaint the labels
        // from the account flags, RESULT_CODE_ACCOUNT_INFO marks a save, and any other code is
        // ignored.
        if (snsType == 1) {
            if (mSsoHandler != null) {
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        } else {
            switch (resultCode) {
            case Constants.RESULT_CODE_LOGIN_WEIBO:
            case Constants.RESULT_CODE_SYS_BIND_WEIBO:
                Account account = ((RalreBexApplication)getApplication()).account;
                setWeiboState(account.isSweiboCheck, account.isQweibocheck, account.isQZonecheck);
                break;
            case Constants.RESULT_CODE_ACCOUNT_INFO:
                isSaveSuccessful = true;
                break;
            }
        }
        // Calls the base class's onActivityResult, not this class's empty override.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds the Sina account with the given token and returns 1 on success or -1 on any failure: a
     * null reply, a missing Response, a result-code other than "0", or a JSON error. On success
     * Sina is marked bound and the account flags are saved.
     */
    class BindWeiboTask extends AsyncTask<String, Void, Integer> {
        /**
         * Starts at -1 and becomes 1 from the type string before the request. Every failure path
         * resets it to -1.
         */
        int typeInt = -1;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(String... params) {
            String token = params[0];
            String type = "1";
            typeInt = Integer.valueOf(type);
            // Sends bind type "1" with the token. The last two arguments are passed as null.
            String ret = UserService.getService().bindWeibo(AccountSettingActivity.this, type, token, null, null);
            if (null != ret) {
                Console.d("dev:", "bind weibo ret" + ret);
                JSONObject receive;
                try {
                    receive = new JSONObject(ret).getJSONObject("Response");
                    if (null != receive) {
                        String returnCode = receive.getString("result-code");
                        // The empty branch is the success case and keeps typeInt at 1.
                        if (null != returnCode && "0".equals(returnCode)) {
                        } else {
                            typeInt = -1;
                        }
                    } else {
                        typeInt = -1;
                    }
                } catch (JSONException e) {
                    typeInt = -1;
                }
            } else {
                typeInt = -1;
            }
            return typeInt;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Console.d("AccountSettingActivity  dev :", "绑定 result " + result);
            if (result == -1) {
                toast.showToast("绑定失败");
            } else {
                Account account = ((RalreBexApplication)getApplication()).account;
                account.isSweiboCheck = true;
                PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_sweibo_check",
                        account.isSweiboCheck);
                PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qweibo_check",
                        account.isQweibocheck);
                PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qzweibo_check",
                        account.isQZonecheck);
                setWeiboState(account.isSweiboCheck, account.isQweibocheck, account.isQZonecheck);
            }
        }
    }

    /**
     * Logs in with a Sina token and returns null when the reply is null, has a non-"0"
     * result-code, or has no Response object.
     */
    class LoginWeiboTask extends AsyncTask<String, Void, LoginResponse> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected LoginResponse doInBackground(String... params) {
            String token = params[0];
            LoginResponse lr = null;
            Console.d(TAG, "response token=" + token);
            String ret = UserService.getService().loginWeibo(AccountSettingActivity.this, "1", token, null, null);
            if (null != ret) {
                Console.d(TAG, "login weibo ret" + ret);
                JSONObject receive;
                try {
                    receive = new JSONObject(ret).getJSONObject("Response");
                    if (null != receive) {
                        String returnCode = receive.getString("result-code");
                        if (null != returnCode && "0".equals(returnCode)) {
                            // The object is created before its fields are read, so a later missing
                            // key returns it partly filled. A missing nick_name leaves userId
                            // null, which onPostExecute treats as failure. A missing check flag
                            // after user_id leaves that flag and the later ones false.
                            lr = new LoginResponse();
                            lr.nickName = receive.getString("nick_name");
                            lr.userId = receive.getString("user_id");

                            String sw = receive.getString("is_sweibo_check");
                            String qw = receive.getString("is_qweibo_check");
                            String qz = receive.getString("is_qzweibo_check");

                            // Any value other than "0", such as "1" or "2", counts as bound.
                            if ("0".equals(sw)) {
                                lr.isSweiboCheck = false;
                            } else {
                                lr.isSweiboCheck = true;
                            }
                            if ("0".equals(qw)) {
                                lr.isQweibocheck = false;
                            } else {
                                lr.isQweibocheck = true;
                            }
                            if ("0".equals(qz)) {
                                lr.isQZonecheck = false;
                            } else {
                                lr.isQZonecheck = true;
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }
            return lr;
        }

        @Override
        protected void onPostExecute(LoginResponse result) {
            // A null reply, or one without a user id, only shows a toast and leaves the account
            // unchanged.
            if (result == null || result.userId == null) {
                toast.showToast("登录失败");
                return;
            }
            Console.d("AccountSettingActivity dev :", "user id " + result.userId);
            // Copies the reply into the shared account, URLHelper and preferences, then repaints
            // and notifies listeners with TYPE_UPDATE.
            Account account = ((RalreBexApplication)getApplication()).account;
            account.userId = result.userId;
            account.nickName = result.nickName;
            account.isSweiboCheck = result.isSweiboCheck;
            account.isQweibocheck = result.isQweibocheck;
            account.isQZonecheck = result.isQZonecheck;

            URLHelper.USER_ID = account.userId;
            PreferenceUtil.getInstance(getActivity()).putString("key_uid", account.userId);
            PreferenceUtil.getInstance(getActivity())
                    .putString("key_nickname", account.nickName);
            PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_sweibo_check",
                    account.isSweiboCheck);
            PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qweibo_check",
                    account.isQweibocheck);
            PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qzweibo_check",
                    account.isQZonecheck);
            setWeiboState(account.isSweiboCheck, account.isQweibocheck, account.isQZonecheck);
            // 用户状态发生变化
            notifyUserStateChanged(TYPE_UPDATE);
        }
    }

    @Override
    public void unReadMsgCountUpdate() {
        String sysMsgCount = getIntent().getStringExtra("intent_name_sys_msg_count");
        if (sysMsgCount != null && (!sysMsgCount.equals("-1"))) {
            if (Integer.parseInt(sysMsgCount) > MAX_COUNT) {
                sysMsgCount = "99+";
            }
            mTxtSysMsgCount.setText(sysMsgCount);
            mTxtSysMsgCount.setVisibility(View.VISIBLE);
        }
    }

    class AuthDialogListener implements WeiboAuthListener {
        /**
         * The label text at click time, which decides whether a valid token leads to a login or a
         * bind.
         */
        private String mState;

        public AuthDialogListener(String state) {
            mState = state;
        }

        @Override
        public void onComplete(Bundle values) {
            // Both values come from the SDK's result bundle and are wrapped into the shared static
            // token.
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            accessToken = new Oauth2AccessToken(token, expires_in);

            // Only a valid session goes on. A label matching neither string starts no task.
            if (accessToken.isSessionValid()) {
                if (null != mState && mState.equals(loginString)) {
                    LoginWeiboTask task = new LoginWeiboTask();
                    task.execute(token);
                } else if (null != mState && mState.equals(unbindString)) {
                    BindWeiboTask task = new BindWeiboTask();
                    task.execute(token);
                }
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                String date = format.format(new Date(accessToken.getExpiresTime()));
                // Checks whether the SDK's WeiboAPI class can be loaded and only logs when it
                // cannot.
                try {
                    Class.forName("com.weibo.sdk.android.api.WeiboAPI");
                } catch (ClassNotFoundException e) {
                    Console.i(TAG, "com.weibo.sdk.android.api.WeiboAPI not found");
                }
            }
        }

        @Override
        public void onError(WeiboDialogError e) {
            Console.e("dev: loginweibo ", e.getMessage());
        }

        @Override
        public void onCancel() {
            Console.e("dev: loginweibo cancel", "");
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Console.e("dev: loginweibo ", e.getMessage());
        }
    }

    /**
     * An inner class, so it can read the application account and call setWeiboState and
     * notifyUserStateChanged on this activity.
     */
    public class UserBindReceiver extends BroadcastReceiver {
        private static final String TAG = "UserBindReceiver";

        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            Console.d("dev UserBindReceiver ", "action ----------- " + action);
            // Any other action is ignored. On a match, the labels are repainted from the current
            // flags and listeners receive TYPE_UPDATE.
            if (null != action && "action.user.binded".equals(action)) {
                // 设置绑定认证状态
                boolean isSBind = ((RalreBexApplication)getApplication()).account.isSweiboCheck;
                boolean isQBind = ((RalreBexApplication)getApplication()).account.isQweibocheck;
                boolean isQZBind = ((RalreBexApplication)getApplication()).account.isQZonecheck;
                setWeiboState(isSBind, isQBind, isQZBind);
                notifyUserStateChanged(TYPE_UPDATE);
            }
        }
    }
}
