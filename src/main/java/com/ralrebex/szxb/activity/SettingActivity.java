/*
 * Settings screen that keeps the notify, sound and order switches in local preferences and sends
 * the notify and order choices to the server on background threads. A change writes the preference
 * first. For notify and order it then builds a string of act and state joined by an underscore,
 * such as "1_1" for notify on or "2_0" for order off, and passes it to
 * UpdateNotificationAndOrderRunnable. Replies come back through the shared handler: message 16
 * copies the server's status for each act into the switches and preferences, and message 15 shows
 * a failure toast. userStateChanged refetches the settings for type 1 and resets the switches for
 * any other type.
 */
package com.ralrebex.szxb.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.UserSettingItem;
import com.ralrebex.szxb.model.UserSettings;
import com.ralrebex.szxb.runnable.GetNotificationAndOrderRunnable;
import com.ralrebex.szxb.runnable.SendFeedRunnable;
import com.ralrebex.szxb.runnable.UpdateNotificationAndOrderRunnable;
import com.ralrebex.szxb.util.InputMethodUtils;
import com.ralrebex.szxb.util.LogRecord;
import com.ralrebex.szxb.util.PreferenceUtil;
import com.ralrebex.szxb.widget.RalrebexToast;
import com.ralrebex.szxb.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
        AccountSettingActivity.UserStateListener, TabActivity.OnTabActivityResultListener {

    /** 消息提醒 */
    private CheckBox checkBoxNotify;

    /** 声音提示 */
    private CheckBox checkBoxSound;

    /**
     * Order switch, stored under key_order_check and sent with act "2"; init does not restore it
     * from preferences, so it only changes from a server reply, a click or a logout.
     */
    private CheckBox mCheckBoxOrder;

    /** 关于 */
    private TextView mTxtAbout;

    /** 分享 */
    private Button btnShare;

    /** 意见反馈 */
    private Button btnFeedback;

    /** 隐私协议 */
    private TextView mTxtPrivacy;

    /**
     * Feedback dialog last built by creatDialog and replaced on each feedback click; the handler
     * cancels it on message 48 or 49 if it is still showing.
     */
    private Dialog dialog;

    /**
     * Built on the UI thread with no Looper argument, so messages posted by the worker runnables
     * that receive it run on the main thread, where the switches can be changed.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 48:

                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                    break;

                case 49:

                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                    break;
                case 16:
                    // Message 16 carries the server's settings; each item pairs an act with a
                    // status, where status "1" means checked. Example: act "2" with status "0"
                    // unchecks the order switch and stores false under key_order_check.
                    UserSettings obj = (UserSettings) msg.obj;

                    if ((obj != null) && (obj.historyList != null)) {
                        int size = obj.historyList.size();
                        for (int i = 0; i < size; i++) {
                            UserSettingItem usItem = obj.historyList.get(i);
                            // Items that are null or have an empty status leave both switches as
                            // they are.
                            if (usItem != null && !TextUtils.isEmpty(usItem.status)) {
                                boolean isChecked = usItem.status.equals("1");
                                // An item with a status but no act matches neither switch and is
                                // skipped.
                                if ("1".equals(usItem.act)) {
                                    checkBoxNotify.setChecked(isChecked);
                                    // The preference is read back from the box, so the stored
                                    // value always matches what is shown.
                                    PreferenceUtil.getInstance(SettingActivity.this).putBoolean("key_notify_check",
                                            checkBoxNotify.isChecked());
                                } else if ("2".equals(usItem.act)) {
                                    mCheckBoxOrder.setChecked(isChecked);
                                    PreferenceUtil.getInstance(SettingActivity.this).putBoolean("key_order_check",
                                            mCheckBoxOrder.isChecked());
                                }
                            }
                        }
                    }
                    break;
                case 15:
                    new RalrebexToast(SettingActivity.this).showToast(getString(R.string.setting_failed_tip));
                    break;
                default:
                    break;
            }
        }
    };
    private ShareDialog mShareDialog;
    private String mContent;

    /**
     * Returns the list itself rather than a copy, so a caller that changes it changes which
     * listeners are registered.
     */
    public List<AccountSettingActivity.UserStateListener> getUserStateListener() {
        return mUserStateListener;
    }

    private List<AccountSettingActivity.UserStateListener> mUserStateListener = new ArrayList<AccountSettingActivity.UserStateListener>();

    /**
     * The list does not check for duplicates, so a listener added twice is stored twice.
     */
    public void addUserStateLister(AccountSettingActivity.UserStateListener userStateListener) {
        mUserStateListener.add(userStateListener);
    }

    private void notifyUserStateChanged(int type) {
        if (mUserStateListener != null) {
            int size = mUserStateListener.size();
            for (int i = 0; i < size; i++) {
                mUserStateListener.get(i).userStateChanged(type);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        // findView must run first, because init and setListener dereference the view fields it
        // fills.
        findView();
        init();
        setListener();
    }

    @Override
    public void findView() {
        checkBoxNotify = (CheckBox) findViewById(R.id.checkbox_setting_notify);
        checkBoxSound = (CheckBox) findViewById(R.id.checkbox_setting_sound);
        mCheckBoxOrder = (CheckBox) findViewById(R.id.checkbox_setting_order);
        mTxtAbout = (TextView) findViewById(R.id.setting_about);
        btnShare = (Button) findViewById(R.id.setting_share);
        btnFeedback = (Button) findViewById(R.id.setting_feedback);
        mTxtPrivacy = (TextView) findViewById(R.id.setting_privacy);
    }

    @Override
    public void setListener() {

        checkBoxNotify.setOnClickListener(this);
        checkBoxSound.setOnClickListener(this);
        mCheckBoxOrder.setOnClickListener(this);
        mTxtAbout.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnFeedback.setOnClickListener(this);
        mTxtPrivacy.setOnClickListener(this);
    }

    @Override
    public void init() {
        // Defaults to true when nothing has been stored yet.
        checkBoxNotify.setChecked(PreferenceUtil.getInstance(this).getBoolean("key_notify_check", true));

        // The stored notify state is sent on every creation, e.g. "1_1" when enabled, and then the
        // fetch below starts; the two run on separate threads, so their replies can arrive in
        // either order.
        mContent = "1" + "_" + (checkBoxNotify.isChecked() ? "1" : "0");
        (new Thread(new UpdateNotificationAndOrderRunnable(getApplicationContext(), handler, mContent))).start();
        // The sound setting is only kept locally and is never sent to the server.
        checkBoxSound.setChecked(PreferenceUtil.getInstance(this).getBoolean("key_sound_check", true));
        (new Thread(new GetNotificationAndOrderRunnable(getApplicationContext(), handler))).start();// 从服务器获取用户通知设置.
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.setting_back:
                finish();
                break;

            case R.id.checkbox_setting_notify:
                // A CheckBox toggles itself before its click listener runs, so isChecked already
                // returns the new value here.
                PreferenceUtil.getInstance(this).putBoolean("key_notify_check", ((CheckBox) v).isChecked());
                LogRecord.getInstance(this).setLogData(this, "44", "", "", "", "", "", "", "",
                        ((CheckBox) v).isChecked() ? "1" : "0");
                mContent = "1" + "_" + (checkBoxNotify.isChecked() ? "1" : "0");
                (new Thread(new UpdateNotificationAndOrderRunnable(getApplicationContext(), handler, mContent))).start();
                break;

            case R.id.checkbox_setting_sound:
                PreferenceUtil.getInstance(this).putBoolean("key_sound_check", ((CheckBox) v).isChecked());
                LogRecord.getInstance(this).setLogData(this, "45", "", "", "", "", "", "", "",
                        ((CheckBox) v).isChecked() ? "1" : "0");
                break;

            case R.id.checkbox_setting_order:
                PreferenceUtil.getInstance(this).putBoolean("key_order_check", ((CheckBox) v).isChecked());
                // Same flow as notify but with act "2", and nothing is written to the log.
                mContent = "2" + "_" + (mCheckBoxOrder.isChecked() ? "1" : "0");
                (new Thread(new UpdateNotificationAndOrderRunnable(getApplicationContext(), handler, mContent))).start();
                break;

            case R.id.setting_about:
                LogRecord.getInstance(this).setLogData(this, "47", "", "", "", "", "", "", "", "");
                Intent intent = new Intent(this, SettingAboutActivity.class);
                startActivity(intent);
                break;

            case R.id.setting_share:
                LogRecord.getInstance(this).setLogData(this, "51", "", "", "", "", "", "", "", "");
                if (mShareDialog == null) {
                    // Built lazily on the parent activity and reused on later clicks;
                    // onActivityResult forwards auth results to it while it is showing.
                    mShareDialog = new ShareDialog(getParent());
                }
                mShareDialog.show();
                // The share text is refreshed after show on every click, so a reused dialog always
                // gets the current string.
                mShareDialog.refreshDialog(getString(R.string.share_content));
                break;

            case R.id.setting_feedback:
                LogRecord.getInstance(this).setLogData(this, "56", "", "", "", "", "", "", "", "");
                // A new dialog is built on every click, and showInputMethod schedules the keyboard
                // to appear after it.
                creatDialog().show();
                showInputMethod();
                break;

            case R.id.setting_privacy:
                LogRecord.getInstance(this).setLogData(this, "57", "", "", "", "", "", "", "", "");
                Intent in = new Intent(this, SettingPrivacyagreementActivity.class);
                startActivity(in);
                break;

            default:
                break;
        }
    }

    /**
     * Wraps an ACTION_SEND intent carrying the subject and body in a system chooser whose title
     * comes from resources; the given context has to be able to start activities.
     */
    public static void sendOther(Context context, String body, String type, String title) {
        Intent other = new Intent(Intent.ACTION_SEND);
        other.setType(type);
        other.putExtra(Intent.EXTRA_SUBJECT, title);
        other.putExtra(Intent.EXTRA_TEXT, body);
        other.setType(type);
        context.startActivity(Intent.createChooser(other, context.getText(R.string.ralrebex_share_title)));
    }

    /**
     * 意见反馈dialog
     */
    private Dialog creatDialog() {
        dialog = new Dialog(this, R.style.comment_send_dialog);
        dialog.setContentView(R.layout.dialog_feedback);
        Button btnCannel = (Button) dialog.findViewById(R.id.feedback_btnleft);
        Button btnOk = (Button) dialog.findViewById(R.id.feedback_btnright);
        EditText editText = (EditText) dialog.findViewById(R.id.feedback_edittext);
        FeeedbackSubmitDialogOnClickListener fListener = new FeeedbackSubmitDialogOnClickListener(dialog, editText);
        btnCannel.setOnClickListener(fListener);
        btnOk.setOnClickListener(fListener);
        // The hint is indented by four spaces.
        editText.setHint("    " + getText(R.string.ralrebex_setting_dialog_hint));
        return dialog;
    }

    /** 延迟弹出键盘 */
    private void showInputMethod() {
        // Waits 500 ms so the dialog is on screen first; toggleSoftInput flips the keyboard's
        // current state rather than forcing it open.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            }
        }, 500);
    }

    /**
     * One instance handles both dialog buttons and tells them apart by view id.
     */
    class FeeedbackSubmitDialogOnClickListener implements View.OnClickListener {

        Dialog dialog;

        EditText edittext;

        public FeeedbackSubmitDialogOnClickListener(Dialog dialog, EditText edittext) {
            this.dialog = dialog;
            this.edittext = edittext;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.feedback_btnleft:
                    dialog.cancel();
                    break;

                case R.id.feedback_btnright:
                    String content = edittext.getText().toString();
                    RalrebexToast toast = new RalrebexToast(getActivity());

                    // Input made only of whitespace counts as empty, and the dialog stays open so
                    // the user can type.
                    if ("".equals(content.trim())) {
                        toast.showToast(getText(R.string.ralrebex_input_none).toString());
                        InputMethodUtils.showImm(toast);
                        break;
                    }

                    // The success toast appears before the send; SendFeedRunnable runs on its own
                    // thread and its result is not awaited here.
                    toast.showToast("发送成功！");
                    Thread mThread = new Thread(new SendFeedRunnable(SettingActivity.this, content));
                    mThread.start();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed on only while the share dialog is showing; otherwise only the base
        // class sees them.
        if (mShareDialog != null && mShareDialog.isShowing()) {
            mShareDialog.authResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void userStateChanged(int type) {
        // 1:登入
        // 0:登出
        Console.e("jxj:", "刷新设置");
        // Any type other than 1 takes the reset branch.
        if (type == 1) {
            (new Thread(new GetNotificationAndOrderRunnable(getApplicationContext(), handler))).start();// 从服务器获取用户通知设置.
        } else {
            // Notify is forced on, stored and sent as "1_1"; the order switch below is only
            // unchecked on screen, with no preference write and no server update.
            checkBoxNotify.setChecked(true);
            PreferenceUtil.getInstance(this).putBoolean("key_notify_check", checkBoxNotify.isChecked());
            mContent = "1" + "_" + (checkBoxNotify.isChecked() ? "1" : "0");
            (new Thread(new UpdateNotificationAndOrderRunnable(getApplicationContext(), handler, mContent))).start();
            // 注销时，设置默认状态为false
            mCheckBoxOrder.setChecked(false);
        }
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
        Console.e("jxj:", "onActivityResult");
        // Handles the result, then refetches the settings as if the user had logged in, whatever
        // the result code is.
        onActivityResult(requestCode, resultCode, data);
        userStateChanged(1);
    }

}
