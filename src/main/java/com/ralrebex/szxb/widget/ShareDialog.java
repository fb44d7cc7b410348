/*
 * A sharing dialog where the user writes up to 140 characters and picks targets among Sina Weibo,
 * Tencent Weibo and QQ Zone, with a separate WeChat path. Each target's chosen state lives in the
 * tag on its check-mark ImageView ("1" chosen, "0" not). refreshIcon and needAuth derive that
 * state from the shared Account flags, and sortShareActionView orders the tiles from it. The share
 * button gathers the chosen ids and runs ShareRunnable on a new thread, and mHandler turns its
 * messages into toasts or a re-authorization prompt. Unauthorized targets go through schemeAuth,
 * and the host activity must pass its onActivityResult to authResult. The dialog must be created
 * (onCreate) before refreshDialog, because that method uses the bound views.
 */
package com.ralrebex.szxb.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.R;
import com.ralrebex.szxb.activity.BindWeiboActivity;
import com.ralrebex.szxb.activity.WebViewLoginActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Account;
import com.ralrebex.szxb.runnable.ShareRunnable;
import com.ralrebex.szxb.service.UserService;
import com.ralrebex.szxb.util.Constants;
import com.ralrebex.szxb.util.LogRecord;
import com.ralrebex.szxb.util.PreferenceUtil;
import com.ralrebex.szxb.util.URLHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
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

/**
 * Serves as the click listener for every tile and button, and as its own cancel listener, whose
 * callback does nothing.
 */
public class ShareDialog extends Dialog implements android.view.View.OnClickListener,DialogInterface.OnCancelListener{
    //输入最大长度
    private static final int MAX_INPUT = 140;
    /**
     * Platform ids. The same numbers reach mHandler as msg.obj and are matched as the literals 1,
     * 2 and 5 in schemeAuth.
     */
    public static final int SHARE_SINA = 1;
    public static final int SHARE_TENCENT = 2;
    public static final int SHARE_QQZONE = 5;
    public static final int SHARE_WEIXIN = 10;
    /**
     * Tag values on the check-mark views. sortShareActionView and shareAction call toString on
     * these tags, so refreshIcon must have set every tag first.
     */
    public static final String VIEWTAG_CHOOSE_N = "0";
    public static final String VIEWTAG_CHOOSE_Y = "1";
    private static final String WEIXIN_APPID = "YOUR_WEIXIN_APP_ID";
    private Activity mActivity;
    private LinearLayout mMainShareLayout;
    private RelativeLayout mImgBtnSina;
    private RelativeLayout mImgBtnTencent;
    private RelativeLayout mImgBtnQQZone;
    private RelativeLayout mImgBtnWeixin;
    private Button mBtnShareAction;
    private Button mBtnClose;
    private EditText mTxtInput;
    private TextView mTxtNum;
    private ImageView mImageViewSinaCh;
    private ImageView mImageViewTencentCh;
    private ImageView mImageViewQQZoneCh;
    private ImageView mImageViewWeixinCh;
    private ImageView mImageViewSinaIcon;
    private ImageView mImageViewTencentIcon;
    private ImageView mImageViewQQZoneIcon;
    private ImageView mImageViewWeixinIcon;
    /**
     * Created in initViews. The handler and the login tasks show their messages through it.
     */
    private RalrebexToast mToast;
    private int mFrom = -1;
    private ImageView mImgBitmap;
    private Bitmap mBitmap =null;
    /**
     * An empty string means no image URL. Both refreshDialog and weixinShareAction test for it
     * with equals("").
     */
    private String mImgUrl = "";
    private String mTextMessage;
    /**
     * Blocks a second share while one is in flight. shareAction clears it, and it is set back when
     * the handler gets message 11, 12 or 9999, or when no target is chosen.
     */
    private boolean canSendRequest = true;
    private static final int THUMB_SIZE = 150;
    private SsoHandler mSsoHandler;
    private Weibo mWeibo;
    /**
     * Static, so it is shared by every instance. AuthDialogListener sets it from the SSO result
     * bundle.
     */
    public static Oauth2AccessToken accessToken;
    /**
     * The platform of the last schemeAuth call. authResult reads it to decide how to handle the
     * returned result.
     */
    private int snsType;
    /**
     * Created and registered lazily on the first WeChat share, then reused.
     */
    private IWXAPI api;
    
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * builds the dialog. The worker thread's messages are therefore handled on that thread.
     */
    private Handler mHandler = new Handler()
    {
         @Override
         public void handleMessage(Message msg) 
         {
             switch(msg.what)
             {
                 // Success. It re-enables sharing and shows the success toast.
                 case 11:
                 {
                     canSendRequest = true;
                     mToast.showToast(mActivity.getResources().getString(R.string.share_sucsess));
                     break;
                 }
                 // Failure. msg.obj carries the platform id, and its name string is placed before
                 // the error text. For example, obj 2 gives the Tencent name plus the error
                 // message.
                 case 12:
                 {
                     canSendRequest = true;
                     // Parsing through toString accepts msg.obj as either an Integer or a String.
                     int share = Integer.parseInt(msg.obj.toString());
                     int res = 0;
                     switch(share)
                     {
                         case SHARE_SINA:{
                             res = R.string.weibo_sina; 
                         }
                         	break;
                         case SHARE_TENCENT:{
                             res = R.string.weibo_tencent; 
                         }
                         	break;
                         case SHARE_QQZONE:{
                             res = R.string.qq_zone; 
                         }
                         break;
                         default:
                             break;
                     }
                     mToast.showToast(mActivity.getResources().getString(res)+mActivity.getResources().getString(R.string.share_error));
                     break;
                 }
                 // Authorization has expired. The dialog offers re-authorization, and its positive
                 // button runs schemeAuth for the same platform. The builder is shown only for ids
                 // 1, 2 and 5.
                 case 9999:
                 {
                     canSendRequest = true;
                     // Final because the anonymous click listener below captures it.
                     final int type = Integer.parseInt(msg.obj.toString());
                     AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                     builder.setTitle("授权过期");
                     builder.setNegativeButton("取消", null);
                     builder.setPositiveButton("授权", new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                           schemeAuth(type);
                            
                        }
                    });
                     switch(type)
                     {
                         case SHARE_SINA:
                         {
                             builder.setMessage(R.string.sinaweibo_timeout);
                             builder.show();
                         }
                          break;
                         case SHARE_TENCENT:
                         {
                             builder.setMessage(R.string.tencentweibo_timeout);
                             builder.show();
                         }
                         break;
                         case SHARE_QQZONE:
                         {
                             builder.setMessage(R.string.qqzoneweibo_timeout);
                             builder.show();
                         }
                          break;
                         default:
                             break;
                     }
                     break;
                 }
             }
         }
     };
    
    /**
     * Exchanges a Sina token for an app account on a background thread. It returns null unless the
     * server answers with result-code "0".
     */
    class LoginWeiboTask extends AsyncTask<String, Void, LoginResponse> {
        private final static String TAG = "LoginWeiboTask";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected LoginResponse doInBackground(String... params) {
            String token = params[0];

            LoginResponse lr = null;

            Console.d(TAG, "response token received");
            UserService service = UserService.getService();
            String ret = service.loginWeibo(mActivity, "1", token, null, null);
            if (ret != null) {
                Console.d(TAG, "login weibo ret" + ret);
                try {
                    JSONObject json = new JSONObject(ret);
                    JSONObject response = json.getJSONObject("Response");

                    if (response != null) {
                        // Any code other than "0" leaves lr null, so onPostExecute shows the
                        // login-failed toast.
                        String returnCode = response.getString("result-code");
                        if (returnCode != null && "0".equals(returnCode)) {
                            lr = new LoginResponse();

                            lr.nickName = response.getString("nick_name");
                            lr.userId = response.getString("user_id");
                            String sw = response.getString("is_sweibo_check");
                            String qw = response.getString("is_qweibo_check");
                            String qz = response.getString("is_qzweibo_check");
                            // Each flag is false only for "0". Any other value, for example "2",
                            // counts as checked.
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
            // Runs on the UI thread. It copies the result into the application's shared Account,
            // the static URLHelper.USER_ID and the preferences, then redraws all four tiles and
            // broadcasts the bind.
            if (result != null && result.userId != null) {
                Console.d(TAG, "user id " + result.userId);
                Account account = getApplication().account;
                account.userId = result.userId;
                account.nickName = result.nickName;
                account.isSweiboCheck = result.isSweiboCheck;
                account.isQweibocheck = result.isQweibocheck;
                account.isQZonecheck = result.isQZonecheck;

                URLHelper.USER_ID = account.userId;

                // 保存在本地
                PreferenceUtil.getInstance(mActivity).putString("key_uid", account.userId);
                PreferenceUtil.getInstance(mActivity).putString("key_nickname", account.nickName);
                PreferenceUtil.getInstance(mActivity).putBoolean("key_is_sweibo_check",
                        account.isSweiboCheck);
                PreferenceUtil.getInstance(mActivity).putBoolean("key_is_qweibo_check",
                        account.isQweibocheck);
                PreferenceUtil.getInstance(mActivity).putBoolean("key_is_qzweibo_check",
                        account.isQZonecheck);
                // The check flags may have changed, so each tile is redrawn from the new values.
                refreshIcon(SHARE_SINA);
                refreshIcon(SHARE_TENCENT);
                refreshIcon(SHARE_QQZONE);
                refreshIcon(SHARE_WEIXIN);
                sendUserBindBroadcast();
            } else {
                mToast.showToast("登录失败");
            }
        }
    }

    /**
     * Binds a Sina token to the account already logged in. It returns the server's result-code, or
     * "" when there is no response or the JSON cannot be parsed.
     */
    class BindWeiboTask extends AsyncTask<String, Void, String> {
        private final static String TAG = "BindWeiboTask";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String token = params[0];

            String lr = "";

            Console.d(TAG, "response token received");
            UserService service = UserService.getService();
            String ret = service.bindWeibo(mActivity, "1", token, null, null);
            if (ret != null) {
                Console.d(TAG, "bind weibo ret" + ret);
                Console.e(TAG, "bind weibo ret " + ret);
                try {
                    JSONObject json = new JSONObject(ret);
                    JSONObject response = json.getJSONObject("Response");

                    if (response != null) {
                        lr = response.getString("result-code");
                    }
                } catch (JSONException e) {

                }
            }
            return lr;
        }

        @Override
        protected void onPostExecute(String result) {
            // Success only marks Sina as checked. The Tencent and QQ Zone flags are left alone.
            if (result != null && "0".equals(result)) {
                Account account = getApplication().account;
                account.isSweiboCheck = true;
                PreferenceUtil.getInstance(mActivity).putBoolean("key_is_sweibo_check",
                        account.isSweiboCheck);
                refreshIcon(SHARE_SINA);
            } else {
                mToast.showToast("绑定新浪微博失败");
            }

        }
    }

    /**
     * Keeps the activity for its resources, its application and for starting auth activities. The
     * views are not bound until onCreate.
     */
    public ShareDialog(Activity context) {
         super(context, R.style.comment_send_dialog);
         this.mActivity = context;
         
     }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_dialog);
        // init must run before initViews. initViews does not depend on it, but the dialog needs
        // the Weibo instance and counter prefix before the user interacts.
        init();
        initViews();
        
    }

    private void init() {
    	
        // Weibo SDK instance configured with an app key and redirect URL. schemeAuth uses it for
        // Sina SSO.
        mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://tvapi.example/tv_api/loginSina");
        mTextMessage = mActivity.getResources().getString(R.string.share_text);
        // Registers this dialog as its own cancel listener. onCancel is empty, so cancelling only
        // dismisses the dialog.
        setOnCancelListener(this);
    }

    /**
     * Inflates four tiles from the same stub layout and stores each one's icon and check views.
     * The tiles are not added to mMainShareLayout here; sortShareActionView adds them. All four
     * share one LayoutParams object.
     */
    private void bindViews() {
        mMainShareLayout = (LinearLayout)findViewById(R.id.linearlayout_share_mainlayout);
        
        int width = mActivity.getResources().getDimensionPixelSize(R.dimen.share_sub_width);
        int height = mActivity.getResources().getDimensionPixelSize(R.dimen.share_sub_heigh);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        mImgBtnSina = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.share_stub, null);
        mImageViewSinaIcon = (ImageView)mImgBtnSina.findViewById(R.id.btn_action);
        mImageViewSinaCh = (ImageView)mImgBtnSina.findViewById(R.id.btn_ch);
        
        mImgBtnSina.setLayoutParams(params);
        
        mImgBtnTencent = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.share_stub, null);
        mImageViewTencentIcon = (ImageView)mImgBtnTencent.findViewById(R.id.btn_action);
        mImageViewTencentCh = (ImageView)mImgBtnTencent.findViewById(R.id.btn_ch);
        mImgBtnTencent.setLayoutParams(params);
        
        mImgBtnQQZone = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.share_stub, null);
        mImageViewQQZoneIcon =(ImageView)mImgBtnQQZone.findViewById(R.id.btn_action);
        mImageViewQQZoneCh = (ImageView)mImgBtnQQZone.findViewById(R.id.btn_ch);
        mImgBtnQQZone.setLayoutParams(params);
        
        mImgBtnWeixin = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.share_stub, null);
        mImageViewWeixinIcon = (ImageView)mImgBtnWeixin.findViewById(R.id.btn_action);
        mImageViewWeixinCh = (ImageView)mImgBtnWeixin.findViewById(R.id.btn_ch);
        mImgBtnWeixin.setLayoutParams(params);
        
        // The WeChat tile is GONE, so it takes no space even though sortShareActionView always
        // adds it.
        mImgBtnWeixin.setVisibility(View.GONE);
        mImageViewWeixinIcon.setVisibility(View.GONE);
        mImageViewWeixinCh.setVisibility(View.GONE);

        mTxtInput = (EditText)findViewById(R.id.edit_input);
        mBtnShareAction = (Button)findViewById(R.id.btn_share);
        mBtnClose = (Button)findViewById(R.id.btn_close);
        mTxtNum = (TextView)findViewById(R.id.text_mark);
       
        // 截图控件
        mImgBitmap = (ImageView) findViewById(R.id.imageview_bitmap);
    }

    /**
     * Binds views, wires the listeners and then runs refreshIcon for every platform. This gives
     * each check view a non-null tag before sortShareActionView or shareAction read it.
     */
    private void initViews() {
        bindViews();
        
        mImgBtnSina.setOnClickListener(this);
        mImgBtnTencent.setOnClickListener(this);
        mImgBtnQQZone.setOnClickListener(this);
        mImgBtnWeixin.setOnClickListener(this);

        
        mBtnShareAction.setOnClickListener(this);

        mBtnClose.setOnClickListener(this);

        // 创建对象
        mToast = new RalrebexToast(mActivity);
        refreshIcon(SHARE_SINA);
        refreshIcon(SHARE_TENCENT);
        refreshIcon(SHARE_QQZONE);
        refreshIcon(SHARE_WEIXIN);
    }

     /**
      * True when the account's check flag for Sina, Tencent or QQ Zone is false. Any other id,
      * WeChat included, returns false, so WeChat never asks for authorization.
      */
     private boolean needAuth(int type)
     {
    	 boolean result = false;
         switch(type)
         {
             case SHARE_SINA:
             {
                 if(!getApplication().account.isSweiboCheck)
                 {
                	 result = true;
                 }
                 break;
             }
             case SHARE_TENCENT:
             {
                 if(!getApplication().account.isQweibocheck)
                 {
                	 result = true;
                 }
                 break;
             }
             case SHARE_QQZONE:
             {
                 if(!getApplication().account.isQZonecheck)
                 {
                	 result = true;
                 }
                 break;
             }
             default:
                 break;
         }
    	 return result;
     }
    
    /**
     * 按平台标识刷新dialog
     * 
     * @param type(1.sina  2.tencent  5.qzone  10.weixin)
     */
    
    public void refreshIcon(int type)
    {
    	switch(type)
        {
            case SHARE_SINA:
            {
            	if(needAuth(SHARE_SINA))
                {
                	mImageViewSinaIcon.setBackgroundResource(R.drawable.share_sina_dark);
                	mImageViewSinaCh.setBackgroundResource(R.drawable.share_ch);
                    mImageViewSinaCh.setTag(VIEWTAG_CHOOSE_N);
                }else
                {
                    mImageViewSinaIcon.setBackgroundResource(R.drawable.share_sina);
                    if(mImageViewSinaCh.getTag() == null)
                    {
                    	mImageViewSinaCh.setBackgroundResource(R.drawable.share_ch_ok);
                    	mImageViewSinaCh.setTag(VIEWTAG_CHOOSE_Y);
                    }
                }
                break;
            }
            case SHARE_TENCENT:
            {
            	if(needAuth(SHARE_TENCENT))
                {
                	mImageViewTencentIcon.setBackgroundResource(R.drawable.share_tencent_dark);
                	mImageViewTencentCh.setBackgroundResource(R.drawable.share_ch);
                    mImageViewTencentCh.setTag(VIEWTAG_CHOOSE_N);
                }else
                {
                    mImageViewTencentIcon.setBackgroundResource(R.drawable.share_tencent);
                    if(mImageViewTencentCh.getTag() == null)
                    {
                    	mImageViewTencentCh.setBackgroundResource(R.drawable.share_ch_ok);
                    	mImageViewTencentCh.setTag(VIEWTAG_CHOOSE_Y);
                    }
                }
                break;
            }
            case SHARE_QQZONE:
            {
            	if(needAuth(SHARE_QQZONE))
                {
                	mImageViewQQZoneIcon.setBackgroundResource(R.drawable.share_qqzone_dark);
                	mImageViewQQZoneCh.setBackgroundResource(R.drawable.share_ch);
                    mImageViewQQZoneCh.setTag(VIEWTAG_CHOOSE_N);
                }else
                {
                    mImageViewQQZoneIcon.setBackgroundResource(R.drawable.share_qqzone);
                    if(mImageViewQQZoneCh.getTag() == null)
                    {
                            mImageViewQQZoneCh.setBackgroundResource(R.drawable.share_ch_ok);
                            mImageViewQQZoneCh.setTag(VIEWTAG_CHOOSE_Y);
                    }
                }
                break;
            }
            // WeChat's check mark is hidden. Its tag defaults to "0" only on the first call, and
            // weixinShareAction later sets it to "1".
            case SHARE_WEIXIN:
            {
                mImageViewWeixinIcon.setBackgroundResource(R.drawable.share_weixin);

                mImageViewWeixinCh.setVisibility(View.INVISIBLE);
                if (mImageViewWeixinCh.getTag() == null) {
                    mImageViewWeixinCh.setTag(VIEWTAG_CHOOSE_N);
                }
                break;
            }
            default:
                break;
        }
    }
    /**
     * 刷新Dialog
     * 
     * @param str
     */
    public void refreshDialog(String str) {
        
        mTxtInput.setText(str);
        mTxtInput.requestFocus();
        mTxtInput.setText(str);
        mTxtInput.setSelection(str.length());
        mTxtNum.setText(mTextMessage+(MAX_INPUT - str.length()));
        // The filter caps the text at MAX_INPUT, so typing cannot go past 140 characters.
        mTxtInput.setFilters(new InputFilter[]
                { new android.text.InputFilter.LengthFilter(MAX_INPUT) });
        // Updates the remaining-characters counter on every edit.
        mTxtInput.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                
                if (mTxtInput.getText().length() <= MAX_INPUT) {
                    mTxtNum.setText(mTextMessage + (MAX_INPUT - mTxtInput.getText().length()));
                }
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable editable) {
                
            }
        });
        
        // Redraws the icons from the current account flags before sorting, so the sort sees
        // up-to-date tags.
        refreshIcon(SHARE_SINA);
        refreshIcon(SHARE_TENCENT);
        refreshIcon(SHARE_QQZONE);
        refreshIcon(SHARE_WEIXIN);
        
        // The preview is shown when either a bitmap or an image URL has been set.
        if (mBitmap == null && mImgUrl.equals("")) {
            mImgBitmap.setVisibility(View.INVISIBLE);
        } else {
            mImgBitmap.setVisibility(View.VISIBLE);
        }
        
        sortShareActionView();
    }

    /**
     * 动态排序分享窗口
     */
    private void sortShareActionView()
    {
    	// The views must be removed first. Adding a view that still has a parent throws
    	// IllegalStateException.
    	mMainShareLayout.removeAllViews();
    	boolean sinaIsSub = false;
    	boolean tencentIsSub = false;
    	boolean qqZoneIsSub = false;
    	boolean weixinSub = false;
    	if(mImageViewSinaCh.getTag().toString().equals(VIEWTAG_CHOOSE_Y))
    	{
    		sinaIsSub = true;
    		mMainShareLayout.addView(mImgBtnSina);
    	}
    	if(mImageViewTencentCh.getTag().toString().equals(VIEWTAG_CHOOSE_Y))
    	{
    		tencentIsSub = true;
    		mMainShareLayout.addView(mImgBtnTencent);
    	}
    	if(mImageViewQQZoneCh.getTag().toString().equals(VIEWTAG_CHOOSE_Y))
    	{
    		qqZoneIsSub = true;
    		mMainShareLayout.addView(mImgBtnQQZone);
    	}
    	if(mImageViewWeixinCh.getTag().toString().equals(VIEWTAG_CHOOSE_Y))
    	{
    		weixinSub = true;
    		mMainShareLayout.addView(mImgBtnWeixin);
    		mImgBtnWeixin.setTag(VIEWTAG_CHOOSE_N);
    		
    	}
    	if(!sinaIsSub && !needAuth(SHARE_SINA))
    	{
    		sinaIsSub = true;
    		mMainShareLayout.addView(mImgBtnSina);
    	}
    	if(!tencentIsSub && !needAuth(SHARE_TENCENT))
    	{
    		tencentIsSub = true;
    		mMainShareLayout.addView(mImgBtnTencent);
    	}
    	if(!qqZoneIsSub && !needAuth(SHARE_QQZONE))
    	{
    		qqZoneIsSub = true;
    		mMainShareLayout.addView(mImgBtnQQZone);
    	}
    	if(!weixinSub)
    	{
    		mMainShareLayout.addView(mImgBtnWeixin);
    	}
    	if(!sinaIsSub)
    	{
    		mMainShareLayout.addView(mImgBtnSina);
    	}
    	if(!tencentIsSub)
    	{
    		mMainShareLayout.addView(mImgBtnTencent);
    	}
    	if(!qqZoneIsSub)
    	{
    		mMainShareLayout.addView(mImgBtnQQZone);
    	}
    }
    
    /**
     * 设置bitmap
     * @param bmp
     */
    public void setBitmap(Bitmap bmp) {
        // Set this before refreshDialog so the preview visibility is right. shareAction and
        // weixinShareAction also read it.
        mBitmap = bmp;
    }

    /**
     * 设置url
     * @param url
     */
    public void setUrl(String url) {
        mImgUrl = url;
    }
    
    /**
     * 授权
     * @param type
     */
    private void schemeAuth(int type)
    {
        snsType = type;
        Intent authActivity;
    	if(getApplication().account.nickName.equals(""))
        {
    		authActivity = new Intent(mActivity,WebViewLoginActivity.class);
        }
    	else
    	{
    			authActivity = new Intent(mActivity,BindWeiboActivity.class);
    	}
    	switch(type)
        {
    		case 1:{
    			
    			// The SSO result reaches AuthDialogListener once the host passes its activity
    			// result on through authResult.
    			mSsoHandler = new SsoHandler(mActivity, mWeibo);
    			mSsoHandler.authorize(new AuthDialogListener());
    		}
    			break;
    		case 2:{
    			
    			authActivity.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginQ" + "?"
                        + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
    			mActivity.startActivityForResult(authActivity,1004);
    		}
    			break;
    		case 5:{
    			authActivity.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginQQ" + "?"
                        + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
    			mActivity.startActivityForResult(authActivity,1004);
    		}
    			break;
           default:
        	   break;
        }
    }
    
    /**
     * An unauthorized platform starts authorization instead of being toggled. An authorized one
     * flips its check mark between "1" and "0". onClick calls this only with Sina, Tencent or QQ
     * Zone, and each of those sets imgChoose.
     */
    private void commonClick(int type)
    {
    	if(needAuth(type))
        {
	    	schemeAuth(type);
        }
        else 
        {
        	ImageView imgChoose = null;
		    switch(type)
	        {
	            case SHARE_SINA:
		            {
		            	imgChoose = mImageViewSinaCh;
		            }
		            break;
	            case SHARE_TENCENT:
		            {
		            	imgChoose = mImageViewTencentCh;
		            }
		            break;
	            case SHARE_QQZONE:
		            {
		            	imgChoose = mImageViewQQZoneCh;
		            }
		            break;
		           default:
		        	   break;
	        } 
		    if(imgChoose.getTag().equals(VIEWTAG_CHOOSE_Y))
		    {
		    	imgChoose.setBackgroundResource(R.drawable.share_ch);
		    	imgChoose.setTag(VIEWTAG_CHOOSE_N);
		    }
		    else
		    {
		    	imgChoose.setBackgroundResource(R.drawable.share_ch_ok);
		    	imgChoose.setTag(VIEWTAG_CHOOSE_Y);
		    }
        }
    }
    
    /**
     * Announces a completed login so other components listening for this action can update.
     */
    public void sendUserBindBroadcast(){
    	Intent intent = new Intent();
        intent.setAction("action.user.binded");
        mActivity.sendBroadcast(intent);
    } 

	/**
	 * Handles the Sina SSO result. A valid session logs in with the token when no nickname is
	 * present, and binds it otherwise. The error, cancel and exception callbacks are empty, so
	 * those outcomes show nothing.
	 */
	class AuthDialogListener implements WeiboAuthListener {
		private final static String TAG = "AuthDialogListener";

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new Oauth2AccessToken(token, expires_in);

			// Only a valid session starts a task. For an invalid token, nothing is shown and the
			// icons stay as they were.
			if (accessToken.isSessionValid()) {
			    if (getApplication().account.nickName.equals("")) {
	                LoginWeiboTask task = new LoginWeiboTask();
	                task.execute(token);
			    }else {
			        BindWeiboTask task = new BindWeiboTask();
	                task.execute(token);
			    }

				SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				String date = sf.format(new Date(accessToken.getExpiresTime()));

				// 检查微博SDK的API类是否存在
				try {
					// This lookup only logs when the class is absent. It does not change the flow.
					Class.forName("com.weibo.sdk.android.api.WeiboAPI");
				} catch (ClassNotFoundException e) {
					Console.i(TAG, "com.weibo.sdk.android.api.WeiboAPI not found");
				}
			}

		}

		@Override
		public void onError(WeiboDialogError e) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}

	}
	
	 /**
     * 传递反馈结果（授权结果）
     * 
     * @param resultCode
     */
    public void authResult(int requestCode,int resultCode,Intent data) {
        if (snsType == SHARE_SINA) {
            if (mSsoHandler != null) {
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }else {
            if (resultCode == Constants.RESULT_CODE_LOGIN_WEIBO) {
                refreshIcon(SHARE_SINA);
                refreshIcon(SHARE_TENCENT);
                refreshIcon(SHARE_QQZONE);
            }else if (resultCode == Constants.RESULT_CODE_SYS_BIND_WEIBO) {
                refreshIcon(snsType);
            }
        }
        
        
    }
    
    /**
     * Tiles are matched by reference because all four come from the same stub layout. After that,
     * the close and share buttons are matched by id.
     */
    @Override
    public void onClick(View v) {
        if(v == mImgBtnSina)
        {
            
            commonClick(SHARE_SINA);
        }
        else if(v == mImgBtnTencent)
        {
            commonClick(SHARE_TENCENT);
        }
        else if(v == mImgBtnQQZone)
        {
            commonClick(SHARE_QQZONE);
        }
        else if(v == mImgBtnWeixin) {
            // Records a log entry for the WeChat tap before sending.
            LogRecord.getInstance(getContext()).setLogData(getContext(), "52", "", "", "", "", "", "", "", "");
            weixinShareAction();
        }
        switch (v.getId()) {
            case R.id.btn_close:
                cancel();
                break;
            case R.id.btn_share:
                shareAction();            
                break;
            default:
                break;
        }

    }

    /**
     * 微信分享
     */
    private void weixinShareAction() {
        
        if (api == null)
        {
            api = WXAPIFactory.createWXAPI(mActivity, WEIXIN_APPID);
            api.registerApp(WEIXIN_APPID);
        }
        
        final String text = mTxtInput.getText().toString();
        // 发送文本
        if (mBitmap == null && mImgUrl.equals("")) {
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;
            
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = text;
            
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        } else if (mBitmap != null) {
            Bitmap bmp = mBitmap;
            
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = getContext().getResources().getString(R.string.share_webpage);
            WXMediaMessage msg = new WXMediaMessage(webpage);
            // Scales to 150x150 whatever the source shape, so a 600x300 bitmap is stretched to a
            // square.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
            msg.description = text;
            
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
            
        } else if (!mImgUrl.equals("")) {
        }
        
        // Marks WeChat as chosen after every tap, even when nothing was sent, so the next sort
        // lists the WeChat tile among the chosen ones.
        mImageViewWeixinCh.setTag(VIEWTAG_CHOOSE_Y);
    }

    /**
     * Empty text shows a toast and keeps the dialog open. If a share is already in flight, the
     * dialog just closes. Otherwise it gathers the chosen weibo targets (WeChat is never included)
     * and returns with the dialog open if there are none. hasImg is "1" only when a bitmap is set;
     * the URL is passed on separately. Results arrive later through mHandler.
     */
    private void shareAction() {
        String str = mTxtInput.getText().toString();
        if ("".equals(str)) {
            mToast.showToast(mActivity.getResources().getString(R.string.ralrebex_input_none));
            
        } else 
        {
        	if(canSendRequest)
        	{
        		canSendRequest = false;
        		List<Integer> shares = new ArrayList<Integer>();
          	    if(mImageViewSinaCh.getTag().toString().equals(VIEWTAG_CHOOSE_Y))
          	    {
          	    	shares.add(SHARE_SINA);
          	    }
          	    if(mImageViewTencentCh.getTag().toString().equals(VIEWTAG_CHOOSE_Y))
          	    {
          	    	shares.add(SHARE_TENCENT);
          	    }
          	    if(mImageViewQQZoneCh.getTag().toString().equals(VIEWTAG_CHOOSE_Y))
          	    {
          	    	shares.add(SHARE_QQZONE);
          	    }
          	    if(shares.size() == 0)
          	    {
          	    	mToast.showToast(getContext().getResources().getString(R.string.share_nochoice));
          	    	canSendRequest = true;
                    return;
          	    }
          	    String hasImg = "0";
        		if(mBitmap != null){
        			hasImg = "1";
        		}
        		// Runs on a plain thread. Its outcome comes back to mHandler as message 11, 12 or
        		// 9999, which restores canSendRequest.
        		new Thread(new ShareRunnable(mActivity,str,shares, mImgUrl, mBitmap , hasImg, mHandler)).start();
        	}
      	    
            // Closes the dialog whether or not a new share was started.
            cancel();
        }
    }

    /**
     * 把View转换为bitmap
     * @param view
     */
    public void convertViewToBitmap(View view) {
        if (view != null) {
            // view生成可显示的cache,并不是一定要将view显示在界面上才能生成cache,
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            mBitmap = view.getDrawingCache();
        }
    }
    
    /**
     * Casts the activity's application to the app class. Its account object is shared state read
     * by needAuth and written by the login and bind tasks.
     */
    private RalreBexApplication getApplication() {
        return (RalreBexApplication) mActivity.getApplication();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
    
    /**
     * Holds the parsed login reply. The flags default to false when parsing stops before they are
     * set.
     */
    class LoginResponse {
        public String nickName;
        public String userId;
        public boolean isSweiboCheck;
        public boolean isQweibocheck;
        public boolean isQZonecheck;
    }
}
