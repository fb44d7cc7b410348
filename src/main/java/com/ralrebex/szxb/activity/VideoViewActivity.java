/*
 * Plays a video whose address arrives in the launching intent, using Vitamio's VideoView and media
 * controller. Playback is set up only when the Vitamio libraries are ready and the address is
 * non-empty; otherwise onCreate returns early and mVideoView stays null. Five seconds after the
 * player is prepared, a handler message hides the loading text. Start and completion are logged
 * only for callers that mark their origin as 2.
 */
package com.ralrebex.szxb.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.GroupColumnInfoTagIntent;
import com.ralrebex.szxb.util.Dates;
import com.ralrebex.szxb.util.LogRecord;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

/**
 * 视频播放页
 */
public class VideoViewActivity extends Activity {

  private static final String TAG = "VideoViewActivity";
  private VideoView mVideoView;
  private String pathUri;
  private TextView textViewLoading;
  private Handler handler;
  
  private GroupColumnInfoTagIntent mGroupColumnInfoTagIntent;
  
  private int mFrom;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // If the decoders are not ready, nothing else in onCreate runs, so the handler and views stay
    // null.
    if (!LibsChecker.checkVitamioLibs(this, R.string.init_decoders, R.raw.libarm))
      return;

    setContentView(R.layout.videoview);
    // Only message 106 is acted on: it hides the loading text.
    handler = new Handler() {

    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 106:
    			textViewLoading.setVisibility(View.GONE);
    			break;
    		default:
    			break;
    		}
    	}
    };

    pathUri = getIntent().getStringExtra("intent_name_url_video");
    Console.d(TAG, "pathUri = " + pathUri);
    // For a null or empty address a toast is shown, and the page stays open without a player.
    if ((pathUri == null) || "".equals(pathUri)) {
      Toast.makeText(this, "抱歉无法播放该视频~",Toast.LENGTH_SHORT).show();
      return;
    }

    mVideoView = (VideoView) findViewById(R.id.surface_view);
    mVideoView.setVideoURI(Uri.parse(pathUri));
    mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
    mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

      @Override
      public void onPrepared(MediaPlayer mp) {
    	  recordLog(0);
        mVideoView.setSubShown(true);
  		//5秒后隐藏"正在加载..."
  		Message msg = new Message();
  		msg.what = 106;
  		// Delayed, so the loading text stays visible for five seconds after preparation.
  		handler.sendMessageDelayed(msg, 5000);
      }
    });

    mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			recordLog(1);
		}
	});
    
    mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

      @Override
      public boolean onError(MediaPlayer mp, int what, int extra) {
        Console.d(TAG, "播放错误...");
        return false;
      }
    });

    mVideoView.setMediaController(new MediaController(this));
    mVideoView.requestFocus();
    
    textViewLoading = (TextView) findViewById(R.id.textview_videoview_loading);
    String copytRightText = getIntent().getStringExtra("intent_name_copyright_video");
    if (copytRightText != null) {
      textViewLoading.setText("正在加载" + copytRightText + "视频...");
    }
  }

  /**
   * Layout mode passed to setVideoLayout on every configuration change; nothing reassigns it, so 0
   * is always used.
   */
  private int mLayout = 0;

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // The null check covers the early returns in onCreate.
    if (mVideoView != null)
      mVideoView.setVideoLayout(mLayout, 0);
    super.onConfigurationChanged(newConfig);
  }
  
  /**
   * 记录视频播放日志
   * @param mark 0，开始播放视频；1，视频播放完成
   */
  private void recordLog(int mark){
	  Intent intent = getIntent();
	  if(intent != null){
		  mFrom = intent.getIntExtra("intent_name_from", 0);
		  // Only origin 2 is logged; the column id comes from the GroupColumnInfoTagIntent in the
		  // "intent_name_data" extra.
		  if(mFrom == 2){
			  mGroupColumnInfoTagIntent = (GroupColumnInfoTagIntent)intent.getSerializableExtra("intent_name_data");
			  String action = "";
			  // Mark 0 maps to action "21" and 1 to "22"; any other mark would log an empty
			  // action.
			  switch (mark) {
			  case 0:
				  action = "21";
				  break;
				  
			  case 1:
				  action = "22";
				  break;
				  
			  default:
				  break;
			  }
			  // The entry pairs the action with the column id and the current time.
			  LogRecord.getInstance(this).setLogData(this, action, mGroupColumnInfoTagIntent.columnId, Dates.getTimeNow(), "", 
					  "", "", "", "", "");
		  }
	  }
  }
}
