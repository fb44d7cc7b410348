/*
 * Shows an about screen with a version label, an upgrade check and two follow buttons. Tapping
 * update runs UpgradeTask, which fetches a version reply off the main thread, parses it into
 * Response and offers an optional or mandatory upgrade prompt; accepting shows a managed progress
 * dialog whose preparation starts the download thread. Worker threads reach the UI through handler
 * messages keyed by integer codes, which show or dismiss the loading spinner, move the download
 * bar, offer a retry on failure or open the downloaded file. A ten-second checker thread and the
 * shared isClosed flag decide whether a late check result is still used, and the destroyed flag
 * silences the handler after onDestroy.
 */
package com.ralrebex.szxb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.R;
import com.ralrebex.szxb.model.Account;
import com.ralrebex.szxb.runnable.FollowWeiboRunnable;
import com.ralrebex.szxb.service.ClientService;
import com.ralrebex.szxb.util.FileUtil;
import com.ralrebex.szxb.util.LogRecord;
import com.ralrebex.szxb.util.PreferenceUtil;
import com.ralrebex.szxb.util.URLHelper;
import com.ralrebex.szxb.widget.RalrebexToast;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingAboutActivity extends BaseActivity implements View.OnClickListener
{
    private final static String TAG = "RalrebexSettingAboutActivity";

    private TextView textViewVersion;

    /**
     * Set in onDestroy; the handler and onPostExecute return early once it is true, so worker
     * threads that outlive the screen cannot open dialogs on it.
     */
    private boolean destroyed;

    /**
     * Runs on the thread that created the activity and is how the checker and download threads
     * reach the UI; it is also passed to FileUtil.downloadInstall, along with any download codes
     * it receives.
     */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (destroyed)
            {
                return;
            }
            switch (msg.what)
            {
                // Code 1 comes from startLoading with the title and text in the bundle; it shows
                // the spinner, whitens its text and arms the checker with a 10000 ms deadline.
                case 1:
                    progressDialog = ProgressDialog.show(getActivity(), msg.getData().getString("bundle_loading_tile"), msg.getData().getString("bundle_loading_content"));
                    progressDialog.getWindow().setGravity(Gravity.CENTER);
                    setDialogText(progressDialog.getWindow().getDecorView());
                    startLoadingChecker(10000);
                    break;
                // Code 2 comes from stopLoading; the checker is interrupted before dismissal, and
                // the null reset lets onBackPressed work again.
                case 2:
                    stopLoadingChecker();

                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    break;
                // Code 36 moves the download bar to arg1; it is read without a null check, so it
                // assumes the upgrade dialog already exists.
                case 36:
                    progressDialogUpgrade.setProgress(msg.arg1);
                    break;
                // Code 37 is the failure path sent by UpgradeDownloadRunnable: the bar is closed,
                // the thread stopped, and a retry dialog is offered only when a check result is
                // held.
                case 37:
                    if (progressDialogUpgrade != null && progressDialogUpgrade.isShowing())
                    {
                        dismissDialog(DIALOG_UPGRADE);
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
                // Code 38 sets the bar's maximum from arg1, so later code 36 values are measured
                // against it.
                case 38:
                    progressDialogUpgrade.setMax(msg.arg1);
                    break;
                // Code 39 carries the downloaded File in the bundle; the bar is filled to its
                // maximum before closing, the path is saved under the same key in preferences, and
                // the file is handed to FileUtil.openFile.
                case 39:
                    File file = (File) msg.getData().getSerializable("intent_name_download_file");
                    if (progressDialogUpgrade != null && progressDialogUpgrade.isShowing())
                    {
                        progressDialogUpgrade.setProgress(progressDialogUpgrade.getMax());
                        dismissDialog(DIALOG_UPGRADE);
                    }
                    PreferenceUtil.getInstance(getActivity()).putString("intent_name_download_file", file.getAbsolutePath());

                    FileUtil.openFile(file, getActivity());
                    break;
                case 56:
                    if (msg.obj.equals("1"))
                    {
                        Intent intent = new Intent(getActivity(), WebViewLoginActivity.class);
                        intent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginSina?" + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
                        startActivity(intent);
                    }
                    else if (msg.obj.equals("2"))
                    {
                        Intent intent = new Intent(getActivity(), WebViewLoginActivity.class);
                        intent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginQ?" + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
                        startActivity(intent);
                    }
            }
        }

    };

    private ImageButton imgBack;
    private Button btnUpdate;
    private Button btnSina;
    private Button btnTencen;
    
    private RalrebexToast toast;

    /**
     * Timer thread from startLoadingChecker; a new one starts only when the previous is absent or
     * finished, so at most one runs.
     */
    private Thread loadingCheckerThread;

    /**
     * Holds the latest follow thread; it is never joined, so the toast shown with it does not
     * reflect its outcome.
     */
    private Thread mThread;

    /**
     * Last accepted check result; set in onPostExecute and read by the upgrade prompts, the
     * download runnable and the failure path.
     */
    private Response responseItem;

    private Thread upgradeDownloadThread;

    private ProgressDialog progressDialog;

    private ProgressDialog progressDialogUpgrade;

    private final static int DIALOG_UPGRADE = 0;

    /**
     * True once the loading step is over by timeout or by a no-update result; the checker's
     * interrupt handler and onPostExecute both read it to decide whether to close the spinner or
     * ignore a late result.
     */
    private boolean isClosed;

    /**
     * Set when the download dialog is first created and not cleared here; onResume uses it to drop
     * a lingering spinner.
     */
    private boolean isBeginDownload;
    private static final int TYPE_SINA = 0;
    private static final int TYPE_QQ = 1;
    private Account mAccount;
    public static final int RESULT_VERSION = -10;
    
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.setting_about);
        toast = new RalrebexToast(this);
        findView();
        init();
        setListener();
    }

    @Override
    protected void onResume()
    {
        // On returning to the screen, a started download with no visible bar means the spinner
        // from the check is stale, so code 2 is posted.
        if (isBeginDownload && (progressDialogUpgrade == null || !progressDialogUpgrade.isShowing()))
        {
            stopLoading();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        // The flag is raised before queued messages are cleared, so messages posted later by
        // still-running threads are dropped by handleMessage.
        destroyed = true;
        stopLoadingChecker();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void findView()
    {
        textViewVersion = (TextView) findViewById(R.id.setting_about_tips2);
        imgBack = (ImageButton) findViewById(R.id.setting_about_back);
        btnUpdate = (Button) findViewById(R.id.setting_about_update);
        btnSina = (Button) findViewById(R.id.setting_about_sina);
        btnTencen = (Button) findViewById(R.id.setting_about_ten);
        // Hidden from the start, so the setting_about_ten branch of onClick runs only if something
        // makes the button visible again.
        btnTencen.setVisibility(View.GONE);
    }

    @Override
    public void setListener()
    {
        imgBack.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        btnSina.setOnClickListener(this);
        btnTencen.setOnClickListener(this);
    }

    @Override
    public void init()
    {
        mAccount = ((RalreBexApplication) getApplication()).account;
        // The fixed version text matches the 1.1.0 written into the client agent in onClick.
        textViewVersion.setText("v1.1.0");
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Returns null for any id but DIALOG_UPGRADE. Android calls this only the first time an id
        // is shown, so the bar is built once and reused on retry.
        ProgressDialog pd = null;
        switch (id)
        {
            case DIALOG_UPGRADE:
                isBeginDownload = true;
                progressDialogUpgrade = new ProgressDialog(this);
                progressDialogUpgrade.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialogUpgrade.setMessage("正在下载 请稍后...");
                progressDialogUpgrade.setCancelable(false);
                progressDialogUpgrade.show();
                pd = progressDialogUpgrade;
                break;
        }
        return pd;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog)
    {
        switch (id)
        {
            case DIALOG_UPGRADE:
                // Runs on every showDialog call, including retries, so each showing starts a fresh
                // download thread.
                upgradeDownloadThread = new Thread(new UpgradeDownloadRunnable());
                upgradeDownloadThread.start();
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.setting_about_back:
                finish();
                break;
            case R.id.setting_about_update:
            	// Event 48 is logged before the check; the empty strings fill the remaining
            	// parameters.
            	LogRecord.getInstance(this).setLogData(this,"48","","","","","","","","");
            	// The agent string is model/Android/release/width*height/1.1.0/498801; on a
            	// 720-by-1280 screen running release 4.4 it ends in
            	// "/Android/4.4/720*1280/1.1.0/498801". It is stored in the static
            	// URLHelper.ClIENT_AGENT before the task starts.
            	Display dis = getWindowManager().getDefaultDisplay();
            	StringBuilder builder = new StringBuilder();
            	builder.append(Build.MODEL).append("/")
            		   .append("Android").append("/")
            		   .append(Build.VERSION.RELEASE).append("/")
            		   .append( dis.getWidth() + "*" + dis.getHeight()).append("/")
            		   .append("1.1.0").append("/")
            		   .append("498801");
            	URLHelper.ClIENT_AGENT = builder.toString();
                UpgradeTask task = new UpgradeTask();
                task.execute();
                break;
            case R.id.setting_about_sina:
            	LogRecord.getInstance(this).setLogData(this,"49","","","","","","","","");
            	// The success toast is shown as soon as the thread starts, without waiting for the
            	// follow request to finish.
            	if (isBind(TYPE_SINA)) {
            		mThread = new Thread(new FollowWeiboRunnable(this , mAccount.userId , "1"));
					mThread.start();
            		toast.showToast("关注成功");
            	} else {
            		toast.showToast("请先绑定新浪微博账户");
            	}
            	break;
            case R.id.setting_about_ten:
            	LogRecord.getInstance(this).setLogData(this,"50","","","","","","","","");
            	if (isBind(TYPE_QQ)) {
            		mThread = new Thread(new FollowWeiboRunnable(this , mAccount.userId , "2"));
					mThread.start();
            		toast.showToast("关注成功");
            	} else {
            		toast.showToast("请先绑定腾讯微博账户");
            	}
            	break;
        }
    }

    /**
     * Posts code 1 rather than showing the dialog directly, so it can be called from any thread;
     * the title and text travel in the bundle.
     */
    private void startLoading(String title, String content)
    {
        Message msg = new Message();
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putString("bundle_loading_tile", title);
        bundle.putString("bundle_loading_content", content);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Starts a thread that sleeps for time ms; waking normally marks the step closed and posts
     * code 2. When interrupted it posts code 2 only if isClosed is already true, so onPostExecute
     * can end the wait either keeping the spinner (update found) or closing it (no update). A call
     * while a checker is alive does nothing, so the older deadline stands.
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
                catch (InterruptedException e)
                {
                    if (isClosed)
                    {
                        stopLoading();
                    }
                }
            }
        };
        if (loadingCheckerThread == null || !loadingCheckerThread.isAlive())
        {
            loadingCheckerThread = new Thread(runnable);
            loadingCheckerThread.start();
        }
    }

    /**
     * Interrupting is the only way to end the checker early; its catch block decides whether that
     * also closes the spinner.
     */
    private void stopLoadingChecker()
    {
        if (loadingCheckerThread != null && loadingCheckerThread.isAlive())
        {
            loadingCheckerThread.interrupt();
        }
    }

    /**
     * Posts code 2 so the dismissal happens on the handler's thread whatever thread calls this.
     */
    private void stopLoading()
    {
        Message msg = new Message();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    @Override
    public void onBackPressed()
    {
        // Back is swallowed while the check spinner is showing, so the user waits for a result or
        // the ten-second timeout.
        if (progressDialog == null || (!progressDialog.isShowing()))
        {
            
            super.onBackPressed();
           
        }
    }

    /**
     * Optional upgrade: OK shows the managed download dialog, while cancel or back dismisses this
     * prompt and posts code 2 to close the spinner.
     */
    private void showConfirmDialog()
    {
        new AlertDialog.Builder(this).setTitle("升级提示").setMessage(responseItem.updateMessage)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        showDialog(DIALOG_UPGRADE);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        dialog.dismiss();
                        stopLoading();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        dialog.dismiss();
                        stopLoading();
                    }
                }).show();
    }

    /**
     * Used for every mustUpdate value other than TYPE_MUST_NO; it matches showConfirmDialog except
     * that cancel and back only post code 2 without calling dismiss themselves.
     */
    private void showMustprogressDialogUpgrade()
    {
        new AlertDialog.Builder(this).setTitle("升级提示").setMessage(responseItem.updateMessage)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        showDialog(DIALOG_UPGRADE);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        stopLoading();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        stopLoading();
                    }
                }).show();
    }

    /**
     * Retry stops any download thread still alive and calls showDialog again, which reuses the
     * cached bar and, through onPrepareDialog, starts a new download.
     */
    private void showReDownloadDialog()
    {
        new AlertDialog.Builder(this).setTitle("升级失败").setMessage("请检查SD卡和网络设置").setPositiveButton("重试", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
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
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
                stopLoading();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                stopLoading();
            }
        }).show();

    }

    /**
     * Walks the view tree depth first; every TextView leaf turns white and other views are left
     * alone. ViewGroup is tested first so containers recurse instead of being coloured.
     */
    private void setDialogText(View v)
    {
        if (v instanceof ViewGroup)
        {
            ViewGroup vg = (ViewGroup) v;
            int coount = vg.getChildCount();
            for (int i = 0; i < coount; i++)
            {
                View view = vg.getChildAt(i);
                setDialogText(view);
            }
        }
        else if (v instanceof TextView)
        {
            TextView tv = (TextView) v;
            tv.setTextColor(Color.WHITE);
        }
    }

    /**
     * Reads the bound flag from the application's account for the given type; any type other than
     * TYPE_SINA or TYPE_QQ returns true.
     */
    private boolean isBind(int i) {
    	RalreBexApplication app = (RalreBexApplication)getApplication();
    	boolean isTrue = true;
    	if (i == TYPE_SINA) {
    		 if(app.account.isSweiboCheck){//新浪微博是否绑定
			  isTrue=	true;
			 }else{
				 isTrue=	false;
			 }
    	}else if(i == TYPE_QQ) {
    		 if(app.account.isQweibocheck){//腾讯微博是否绑定
			  isTrue=	true;
			 }else{
				 isTrue=	false;
			 }
    	}
    	return isTrue;
    }

    /**
     * Runs FileUtil.downloadInstall off the UI thread with the shared handler; any exception it
     * throws becomes code 37 and thus the retry path.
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
     * onPreExecute and onPostExecute run on the UI thread around the background check, and results
     * reach the screen only through the outer fields and dialogs.
     */
    private class UpgradeTask extends AsyncTask<Void, Void, Response>
    {
        @Override
        protected void onPostExecute(Response result)
        {
            // Once destroyed, the result is discarded without touching dialogs or the checker.
            if (destroyed)
            {
                return;
            }
            // A result arriving after the checker set isClosed is treated as no update, e.g. a
            // reply at 12 s shows the no-update toast even if it offers an upgrade.
            if (result != null && !isClosed)
            {
                responseItem = result;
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
                    // isClosed is set before stopLoadingChecker below, so the interrupted checker
                    // sees it and posts code 2 to close the spinner; on the upgrade path it stays
                    // false and the spinner stays under the prompt.
                    isClosed = true;
                    RalrebexToast toast = new RalrebexToast(getActivity());
                    toast.showToast("暂无更新哦~");
                   
                }
            }
            else
            {
                isClosed = true;
                RalrebexToast toast = new RalrebexToast(getActivity());
                toast.showToast("暂无更新哦~");
                
            }
            stopLoadingChecker();
        }

        @Override
        protected Response doInBackground(Void... arg0)
        {
            // Yields null unless the reply parses, holds a Response object and its result-code is
            // exactly "0"; a malformed reply ends in the empty catch and also yields null.
            String ret = ClientService.getService().clientVerify(SettingAboutActivity.this);
            Response item = null;
            if (ret != null)
            {
                try
                {
                    JSONObject response = new JSONObject(ret).getJSONObject("Response");
                    if (response != null)
                    {
                        String returnCode = response.getString("result-code");
                        if (returnCode != null && "0".equals(returnCode))
                        {
                            item = Response.json2Response(response);
                        }
                    }
                }
                catch (JSONException e)
                {
                }
            }
            return item;
        }

        @Override
        protected void onPreExecute()
        {
            // Reset before each check so an earlier timeout does not make this result look late.
            isClosed = false;
            startLoading("", "努力加载数据中...");
        }

    }

    public static class Response
    {
        public static final String UPDATE_YES = "1";

        public static final int TYPE_MUST_NO = 0;

        public static final int TYPE_MUST_YES = 1;

        public String newVersion;

        public String updateVersion;

        public String updateMessage;

        public String updateURL;

        public int mustUpdate;

        public String appstoreURL;

        /**
         * newVersion and appstoreURL are always required; the four upgrade fields are read only
         * when newVersion is "1", so a "0" reply leaves them null and mustUpdate 0. A missing
         * required key throws JSONException, which doInBackground turns into null.
         */
        public static Response json2Response(JSONObject jo) throws JSONException
        {
            Response item = new Response();
            item.newVersion = jo.getString("newVersion");
            if (UPDATE_YES.equals(item.newVersion))
            {
                item.updateVersion = jo.getString("updateVersion");
                item.updateURL = jo.getString("updateURL");
                item.updateMessage = jo.getString("updateMessage");
                // mustUpdate arrives as a string, e.g. "1" becomes 1 and selects the mandatory
                // prompt in onPostExecute.
                item.mustUpdate = Integer.valueOf(jo.getString("mustUpdate"));
            }
            item.appstoreURL = jo.getString("appstoreURL");
            return item;
        }
    }
}
