/*
 * Runs the launch screen: it shows a start-page background, checks the network, then asks the
 * server in the background whether an update is needed before moving on to TabActivity.
 * UpgradeTask starts a one-minute watchdog thread and parses the server reply into a Response.
 * When it finishes, it either ends the watchdog, which forwards to TabActivity through handler
 * message 2, or shows an optional or forced update prompt. Accepting an update shows the
 * DIALOG_UPGRADE progress dialog, whose preparation starts a download thread; the handler deals
 * with download events under codes 36 to 39. The flags isBeginSetting and isBeginDownload tell
 * onResume whether the user is returning from system settings or from the download and install
 * step.
 */
package com.ralrebex.szxb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Account;
import com.ralrebex.szxb.service.ClientService;
import com.ralrebex.szxb.util.FileUtil;
import com.ralrebex.szxb.util.PreferenceUtil;
import com.ralrebex.szxb.util.StartPageManager;
import com.ralrebex.szxb.util.URLHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends BaseActivity
{
    public static final String TAG = "LoadingActivity";
    /**
     * Id passed to showDialog; onCreateDialog builds the progress dialog for it, and
     * onPrepareDialog starts a fresh download each time it is shown.
     */
    private static final int DIALOG_UPGRADE = 0;
    private ProgressDialog progressDialogUpgrade;
    /**
     * Current download worker; interrupted and cleared on failure or retry so that onPrepareDialog
     * can start a new one.
     */
    private Thread upgradeDownloadThread;
    private RelativeLayout mStartPageLayout;
    private StartPageManager mStartPageManager;
    /**
     * Set once the progress dialog has been created, so onResume knows the user may be coming back
     * from the download or install step.
     */
    private boolean isBeginDownload;
    /**
     * Set when the user opens system settings from the no-network prompt; onResume clears it and
     * repeats the network check.
     */
    private boolean isBeginSetting;
    /**
     * Watchdog thread from startLoadingChecker; a new one starts only if none is alive.
     */
    private Thread loadingCheckerThread;
    /**
     * True once loading has decided to leave for TabActivity, either by timeout or because no
     * update is needed; a server result that arrives after it is set is ignored.
     */
    private boolean isClosed;
    /**
     * Last accepted server reply; read by the update dialogs, the download worker and onResume for
     * the update URL and whether the update is forced.
     */
    private Response responseItem;
    /**
     * Runs on the main thread, so worker threads post here instead of touching views or starting
     * activities themselves; message 2 leaves for TabActivity and codes 36 to 39 drive the upgrade
     * progress dialog.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(final Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 2:
                    startActivity(new Intent(getActivity(), TabActivity.class));
                    finish();
                    break;
                case 36:// 更新下载进度
                    progressDialogUpgrade.setProgress(msg.arg1);
                    break;
                case 37:// 下载失败
                    // Download failed: close the progress dialog, stop any worker still running
                    // and offer a retry, but only when there is a reply holding the update URL.
                    if (progressDialogUpgrade != null && progressDialogUpgrade.isShowing())
                    {
                        LoadingActivity.this.dismissDialog(DIALOG_UPGRADE);
                    }
                    if (upgradeDownloadThread != null && upgradeDownloadThread.isAlive())
                    {
                        upgradeDownloadThread.interrupt();
                        upgradeDownloadThread = null;
                    }
                    if (responseItem != null)
                    {
                        showReDownloadDialog();
                    }
                    break;
                case 38:// 设置下载总大小
                    progressDialogUpgrade.setMax(msg.arg1);
                    break;

                case 39:// 下载完成安装
                    // The downloaded file arrives as a Serializable under this bundle key; its
                    // path is also kept in preferences under the same key before the file is
                    // handed to FileUtil.openFile.
                    Bundle bundle = msg.getData();
                    File file = (File)bundle.getSerializable("intent_name_download_file");
                    if (progressDialogUpgrade != null && progressDialogUpgrade.isShowing())
                    {
                        // The bar is filled to its maximum before closing so the dialog ends at
                        // full progress.
                        progressDialogUpgrade.setProgress(progressDialogUpgrade.getMax());
                        LoadingActivity.this.dismissDialog(DIALOG_UPGRADE);
                    }
                    PreferenceUtil.getInstance(getActivity()).putString("intent_name_download_file",
                                    file.getAbsolutePath());
                    FileUtil.openFile(file, getActivity());
                    break;
            }

        };
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        PreferenceUtil.getInstance(this).getBoolean("key_notify_check", true);
        // init uses mStartPageLayout, so findView must run before it.
        findView();
        setListener();
        init();
    }

    @Override
    public void findView()
    {
        mStartPageLayout = (RelativeLayout)findViewById(R.id.relativelayout_startpage);

    }

    public void setListener()
    {

    }

    @Override
    protected void onResume()
    {
        // Returning after a download began: if the progress dialog is no longer up, an optional
        // update continues to TabActivity, while a forced update or a missing reply finishes the
        // activity and stops the process with System.exit(0).
        if (isBeginDownload)
        {
            // While the progress dialog is still showing, the download is in progress, so nothing
            // is done.
            if (progressDialogUpgrade != null && progressDialogUpgrade.isShowing())
            {

            }
            else
            {
                if (responseItem != null && responseItem.mustUpdate == Response.TYPE_MUST_NO)
                {
                	
                    startActivity(new Intent(getActivity(), TabActivity.class));
                    finish();
                }
                else
                {

                    finish();
                    System.exit(0);
                }
            }
        }
        else if (isBeginSetting)
        {
            // Cleared before checking again so a later resume does not repeat the check; it is set
            // again only by another tap on Settings.
            isBeginSetting = false;
            if (!showSettings())
            {
                UpgradeTask task = new UpgradeTask();
                task.execute();
            }
        }
        super.onResume();
    }

    @Override
    protected Dialog onCreateDialog(final int id)
    {
        // Returned for any id other than DIALOG_UPGRADE.
        final Dialog dialog = null;
        if (id == DIALOG_UPGRADE)
        {
            // Marks the download as started for onResume; the dialog is not cancelable, so the
            // user cannot dismiss it during the download.
            isBeginDownload = true;
            progressDialogUpgrade = new ProgressDialog(this);
            progressDialogUpgrade.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialogUpgrade.setMessage("正在下载 请稍后...");
            progressDialogUpgrade.setCancelable(false);
            progressDialogUpgrade.show();
            return progressDialogUpgrade;
        }
        return dialog;
    }

    @Override
    public void onPrepareDialog(final int id, final Dialog dialog)
    {
        if (id == DIALOG_UPGRADE)
        {
            // onPrepareDialog runs on every showDialog call, including retries after a failure, so
            // every showing starts a new download thread.
            upgradeDownloadThread = new Thread(new UpgradeDownloadRunnable());
            upgradeDownloadThread.start();
        }
    }

    @Override
    public void init()
    {
        // 加载启动页
        mStartPageManager = new StartPageManager(this);
        NinePatchDrawable mNinePatchDrawable = mStartPageManager.getStartPage();
        // A null drawable leaves the layout's own background in place.
        if (mNinePatchDrawable != null)
        {
            mStartPageLayout.setBackgroundDrawable(mNinePatchDrawable);
        }
        // 获取新启动页
        mStartPageManager.getNewStartPageFromNet(mStartPageManager);
        // With no network the prompt is shown and the server check waits until the user comes back
        // from settings; otherwise the check starts at once.
        if (!showSettings())
        {
            UpgradeTask task = new UpgradeTask();
            task.execute();
        }
    }

    /**
     * Watchdog: after time milliseconds it sets isClosed and forwards to TabActivity. If it is
     * interrupted first, it forwards only when isClosed is already true, which onPostExecute sets
     * when no update is needed; when an update is offered isClosed stays false, and the interrupt
     * just ends the thread and leaves the decision to the dialogs. Example: with 60000 and no
     * server reply after one minute, isClosed becomes true and any later result is ignored.
     */
    private void startLoadingChecker(final long time)
    {
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(time);
                    isClosed = true;
                    stopLoading();
                }
                catch (final InterruptedException e)
                {
                    if (isClosed)
                    {
                        stopLoading();
                    }
                }
            }
        };
        // Starting only when no watchdog is alive keeps repeated calls from stacking timers.
        if (loadingCheckerThread == null || !loadingCheckerThread.isAlive())
        {
            loadingCheckerThread = new Thread(runnable);
            loadingCheckerThread.start();
        }
    }

    private void stopLoadingChecker()
    {
        // If the watchdog already timed out and ended, nothing is interrupted; navigation has then
        // already been requested.
        if (loadingCheckerThread != null && loadingCheckerThread.isAlive())
        {
            loadingCheckerThread.interrupt();
        }
    }

    private void stopLoading()
    {

        // Navigation is posted to handler because this runs on the watchdog thread, and it must
        // reach startActivity and finish through the main thread.
        Message msg = new Message();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    /**
     * Back is ignored, so the loading screen cannot be left while the check or an update prompt is
     * pending.
     */
    @Override
    public void onBackPressed()
    {

    }

    /**
     * Queries the server off the main thread and turns the reply into a Response, or null when the
     * call returns nothing, the JSON is bad or the result code is not accepted.
     */
    private class UpgradeTask extends AsyncTask<Void, Void, Response>
    {
        @Override
        protected void onPostExecute(final Response result)
        {
            // A null result, or one arriving after the watchdog has already closed loading, skips
            // the update prompts.
            if (null != result && !isClosed)
            {
                responseItem = result;
                // An update is offered only when newVersion equals "1"; mustUpdate 0 gives the
                // optional prompt and any other value the forced one.
                if (Response.UPDATE_YES.equals(responseItem.newVersion))
                {
                    if (responseItem.mustUpdate == Response.TYPE_MUST_NO)
                    {
						
                        showConfirmDialog();
                    }
                    else
                    {

                        showMustprogressDialogUpgrade();
                    }
                }
                else
                {
                    isClosed = true;
                }
            }
            else
            {
                isClosed = true;
            }
            // Must run after isClosed is decided, because the interrupted watchdog reads isClosed
            // to choose whether to forward to TabActivity.
            stopLoadingChecker();
        }

        @Override
        protected Response doInBackground(final Void... params)
        {
            Response item = null;
            final String ret = ClientService.getService().clientVerify(LoadingActivity.this);
            Console.e(TAG, "ret=" + ret);
            if (ret != null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(ret);
                    JSONObject response = jsonObject.getJSONObject("Response");
                    if (response != null)
                    {
                        final String returnCode = response.getString("result-code");
                        if (returnCode != null)
                        {
                            // Only result codes "0" and "3127" are accepted; any other code leaves
                            // item null, which closes loading without an update.
                            if ("0".equals(returnCode) || "3127".equals(returnCode))
                            {
                                item = Response.json2Response(response);
                                String uid = item.userId;
                                try
                                {
                                    Account account = application.account;
                                    // The user id is kept only when it parses as a number above
                                    // 100000: "100001" is stored, but "100000" or "abc" is not. A
                                    // missing user_id leaves uid null, so Long.valueOf throws
                                    // NumberFormatException, which is caught and the rest of the
                                    // reply is still used.
                                    if (!"".equals(uid) && Long.valueOf(uid) > 100000)
                                    {
                                        Console.d("LoadingActivityjxj:", "获取uid " + uid);
                                        account.userId = uid;
                                        URLHelper.USER_ID = uid;
                                        PreferenceUtil.getInstance(getActivity()).putString("key_uid", uid);
                                    }
                                }
                                catch (NumberFormatException e)
                                {

                                }
                                // Server time and score fields are stored even when the user id
                                // was rejected; the score values are empty strings when the reply
                                // lacks them.
                                application.systemTime = item.time;
                                Console.e(TAG, "item.scoreNew=" + item.scoreNew);
                                Console.e(TAG, "item.scorePath=" + item.scorePath);
                                PreferenceUtil.getInstance(getActivity()).putString("user_score_new",
                                                item.scoreNew);
                                PreferenceUtil.getInstance(getActivity()).putString("user_score_path",
                                                item.scorePath);
                            }
                        }
                    }
                }
                catch (final JSONException e)
                {
                }
            }
            // After a JSON error, including missing update fields in json2Response, item is still
            // null here.
            return item;
        }
        

        @Override
        protected void onPreExecute()
        {
            // The watchdog gives the server check 60000 ms, one minute, before moving on without
            // it.
            startLoadingChecker(60000L);
        }
    }

    /**
     * Worker started by onPrepareDialog; any exception from the download is reported to handler as
     * code 37, which offers a retry.
     */
    private class UpgradeDownloadRunnable implements Runnable
    {
        @Override
        public void run()
        {
            try
            {
                FileUtil.downloadInstall(responseItem.updateURL, handler);
            }
            catch (Exception e)
            {
                Message msg = new Message();
                msg.what = 37;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Optional update: OK starts the download dialog, while Cancel or the back key skip the update
     * and open TabActivity.
     */
    private void showConfirmDialog()
    {

        new AlertDialog.Builder(this).setTitle("升级提示").setMessage(responseItem.updateMessage)
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(final DialogInterface dialog, final int whichButton)
                            {
                                showDialog(DIALOG_UPGRADE);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(final DialogInterface dialog, final int whichButton)
                            {
                                dialog.dismiss();
                                startActivity(new Intent(getActivity(), TabActivity.class));
                                finish();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(final DialogInterface dialog)
                            {
                                dialog.dismiss();
                                startActivity(new Intent(getActivity(), TabActivity.class));
                                finish();
                            }
                        }).show();
    }

    /**
     * Forced update: OK starts the download dialog, while Cancel or the back key finish the
     * activity and end the process, so the app cannot go on without updating.
     */
    private void showMustprogressDialogUpgrade()
    {

        new AlertDialog.Builder(this).setTitle("升级提示").setMessage(responseItem.updateMessage)
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(final DialogInterface dialog, final int whichButton)
                            {
                                showDialog(DIALOG_UPGRADE);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(getResources().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(final DialogInterface dialog, final int whichButton)
                                            {
                                                dialog.dismiss();
                                                finish();
                                                System.exit(0);
                                            }
                                        }).setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(final DialogInterface dialog)
                            {
                                dialog.dismiss();
                                finish();
                                System.exit(0);
                            }
                        }).show();
    }

    /**
     * Shown after a download failure. Retry interrupts any stale worker and calls showDialog
     * again, which reuses the existing progress dialog and, through onPrepareDialog, starts a new
     * download; Cancel or back end the process.
     */
    private void showReDownloadDialog()
    {
        new AlertDialog.Builder(this).setTitle("升级失败").setMessage("请检查SD卡和网络设置").setPositiveButton("重试", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int whichButton)
            {
                if (upgradeDownloadThread != null && upgradeDownloadThread.isAlive())
                {
                    upgradeDownloadThread.interrupt();

                    upgradeDownloadThread = null;
                }
                showDialog(DIALOG_UPGRADE);
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int whichButton)
            {

                dialog.dismiss();
                finish();
                System.exit(0);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(final DialogInterface dialog)
            {
                dialog.dismiss();
                finish();
                System.exit(0);
            }
        }).show();
    }

    /**
     * Returns true when there is no network and the prompt was shown, so the caller skips the
     * server check. Settings sets isBeginSetting so that onResume repeats the check on return, and
     * Cancel ends the process; the prompt cannot be dismissed with back.
     */
    private boolean showSettings()
    {
        boolean isShow = false;
        if (!URLHelper.networkIsEnable(this))
        {
            new AlertDialog.Builder(this).setMessage("联上网络，尽享" + getString(R.string.app_name) + "无限精彩！")
                            .setPositiveButton("设置", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(final DialogInterface dialog, final int whichButton)
                                {
                                    isBeginSetting = true;
                                    // 跳转到系统设置
                                    final Intent mIntent = new Intent("android.settings.SETTINGS");
                                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                    startActivity(mIntent);
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(final DialogInterface dialog, final int whichButton)
                                {
                                    dialog.dismiss();
                                    System.exit(0);
                                }
                            }).setCancelable(false).show();
            isShow = true;
        }
        return isShow;
    }

    /**
     * Parsed server reply; mustUpdate stays TYPE_MUST_NO (0) when no update is offered, and userId
     * stays null when user_id is absent.
     */
    public static class Response
    {
        public static final int TYPE_MUST_NO = 0;
        public static final int TYPE_MUST_YES = 1;
        public static final String UPDATE_YES = "1";
        public String appstoreURL;
        public String newVersion;
        public String updateVersion;
        public String updateMessage;
        public String updateURL;
        public int mustUpdate;
        public String scoreNew;
        public String scorePath;
        public String time;
        public String userId;

        /**
         * Absent optional keys become empty strings. When newVersion is "1", the four update keys
         * are required, and getString throws JSONException if any is missing. TimeStamp uses
         * optString, which gives an empty string when the key is absent.
         */
        public static Response json2Response(final JSONObject jo) throws JSONException
        {
            Response item = new Response();
            if (jo.has("score_new"))
            {
                item.scoreNew = jo.getString("score_new");
            }
            else
            {
                item.scoreNew = "";
            }
            if (jo.has("score_path"))
            {
                item.scorePath = jo.getString("score_path");
            }
            else
            {
                item.scorePath = "";
            }
            if (jo.has("newVersion"))
            {
                item.newVersion = jo.getString("newVersion");
            }
            else
            {
                item.newVersion = "";
            }
            if (UPDATE_YES.equals(item.newVersion))
            {
                item.updateVersion = jo.getString("updateVersion");
                item.updateURL = jo.getString("updateURL");
                item.updateMessage = jo.getString("updateMessage");
                // mustUpdate arrives as a string and is converted here; for example "1" gives
                // TYPE_MUST_YES.
                item.mustUpdate = Integer.valueOf(jo.getString("mustUpdate"));
            }
            if (jo.has("appstoreURL"))
            {
                item.appstoreURL = jo.getString("appstoreURL");
            }
            else
            {
                item.appstoreURL = "";
            }
            if (jo.has("user_id"))
            {
                item.userId = jo.getString("user_id");
            }
            item.time = jo.optString("TimeStamp");

            return item;
        }
    }

    @Override
    protected void onDestroy()
    {
        // The manager exists only once init has run, so it is checked before recyleBg is called.
        if (mStartPageManager != null)
        {
            mStartPageManager.recyleBg();
        }
        super.onDestroy();
    }
}
