/*
 * Plain stand-in for the Vitamio widget io.vov.vitamio.widget.VideoView, written from this app's
 * calls. It decodes and draws nothing. It keeps what it is given (URI, quality, listeners,
 * controller, subtitle and layout settings) and, like a player that finished preparing, posts the
 * OnPreparedListener callback on the main looper after setVideoURI. With no decoding, completion
 * and error callbacks are never made.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final MediaPlayer mPlayer = new MediaPlayer();
    private Uri mUri;
    private int mVideoQuality;
    private boolean mSubShown;
    private int mVideoLayout;
    private float mAspectRatio;
    private MediaController mMediaController;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Stores the URI and posts "prepared" to the listener set by the time the post runs. */
    public void setVideoURI(Uri uri) {
        mUri = uri;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mPlayer);
                }
            }
        });
    }

    public void setVideoQuality(int quality) {
        mVideoQuality = quality;
    }

    public void setSubShown(boolean shown) {
        mSubShown = shown;
    }

    public void setVideoLayout(int layout, float aspectRatio) {
        mVideoLayout = layout;
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    public void setMediaController(MediaController controller) {
        mMediaController = controller;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }
}
