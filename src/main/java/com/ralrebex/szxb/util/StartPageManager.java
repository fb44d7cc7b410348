package com.ralrebex.szxb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import com.ralrebex.szxb.model.StartPage;
import com.ralrebex.szxb.net.HttpClient;
import com.ralrebex.szxb.runnable.StartPageRunnable;
import com.ralrebex.szxb.service.PreloadService;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

/**
 * The splash (start page) image. The image is kept in files/start_page, its time window
 * (starttime/endtime, "yyyy-MM-dd HH:mm:ss") in the preferences.
 */
public class StartPageManager {

    private static final String FILE_NAME = "start_page";
    private static final String KEY_START = "start_page_starttime";
    private static final String KEY_END = "start_page_endtime";

    private Context mContext;
    private Bitmap mBitmap;

    public StartPageManager(Context context) {
        mContext = context;
    }

    /** The stored image while now is inside its time window, otherwise null. */
    public NinePatchDrawable getStartPage() {
        PreferenceUtil pu = PreferenceUtil.getInstance(mContext);
        Date start = DateUtil.parse(pu.getString(KEY_START, ""), DateUtil.PATTERN_YYYY_MM_DD_HH_MM_SS);
        Date end = DateUtil.parse(pu.getString(KEY_END, ""), DateUtil.PATTERN_YYYY_MM_DD_HH_MM_SS);
        Date now = new Date();
        if (start == null || end == null || now.before(start) || now.after(end)) {
            return null;
        }
        mBitmap = BitmapFactory.decodeFile(new File(mContext.getFilesDir(), FILE_NAME).getPath());
        if (mBitmap == null) {
            return null;
        }
        byte[] chunk = mBitmap.getNinePatchChunk();
        if (chunk == null) {
            chunk = stretchAllChunk(mBitmap.getWidth(), mBitmap.getHeight());
        }
        return new NinePatchDrawable(mContext.getResources(), mBitmap, chunk, new Rect(), null);
    }

    /** Fetches the current start page on a new thread; it comes back through savePageMessage. */
    public void getNewStartPageFromNet(StartPageManager manager) {
        new Thread(new StartPageRunnable(mContext, manager)).start();
    }

    /** Downloads the page's image, then stores its time window. */
    public void savePageMessage(StartPage page) throws Exception {
        HttpURLConnection conn = HttpClient.openConnection(page.url);
        InputStream in = conn.getInputStream();
        try {
            PreloadService.getService().write2FileFromInput(mContext.getFilesDir(), FILE_NAME, in);
        } finally {
            in.close();
            conn.disconnect();
        }
        PreferenceUtil pu = PreferenceUtil.getInstance(mContext);
        pu.putString(KEY_START, page.startTime);
        pu.putString(KEY_END, page.endTime);
    }

    public void recyleBg() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }

    /**
     * A nine-patch chunk for a plain picture: one stretchable area over the whole image (x and y
     * divs 0..size), no padding, nine regions without a solid colour.
     */
    private static byte[] stretchAllChunk(int width, int height) {
        ByteBuffer b = ByteBuffer.allocate(84).order(ByteOrder.nativeOrder());
        b.put((byte) 0).put((byte) 2).put((byte) 2).put((byte) 9);
        // div offsets, padding and colour offset; the offsets are filled in on load
        for (int i = 0; i < 7; i++) {
            b.putInt(0);
        }
        b.putInt(0).putInt(width).putInt(0).putInt(height);
        for (int i = 0; i < 9; i++) {
            b.putInt(1); // Res_png_9patch::NO_COLOR
        }
        return b.array();
    }
}
