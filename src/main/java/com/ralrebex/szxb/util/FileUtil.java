package com.ralrebex.szxb.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.szxb.net.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Upgrade APK download and install.
 */
public class FileUtil {

    private static final String APK_NAME = "upgrade.apk";

    /**
     * Downloads the APK to showbar/upgrade.apk on external storage. Reports to the handler: 38 with
     * arg1 the total size, 36 with arg1 the bytes so far, 39 with the File under
     * "intent_name_download_file". Failures are thrown (the callers then post 37).
     */
    public static void downloadInstall(String url, Handler handler) throws Exception {
        HttpURLConnection conn = HttpClient.openConnection(url);
        InputStream in = conn.getInputStream();
        handler.sendMessage(handler.obtainMessage(38, conn.getContentLength(), 0));
        File dir = new File(Environment.getExternalStorageDirectory(), Constants.RALREBEX_TV_SDCARD_PATH);
        dir.mkdirs();
        File file = new File(dir, APK_NAME);
        OutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (Exception e) {
            try {
                in.close();
            } finally {
                conn.disconnect();
            }
            throw e;
        }
        try {
            byte[] buf = new byte[8192];
            int done = 0;
            for (int n; (n = in.read(buf)) != -1;) {
                out.write(buf, 0, n);
                done += n;
                handler.sendMessage(handler.obtainMessage(36, done, 0));
            }
        } finally {
            out.close();
            in.close();
            conn.disconnect();
        }
        Message msg = handler.obtainMessage(39);
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_name_download_file", file);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /** Opens the package installer on the APK. */
    public static void openFile(File file, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
}
