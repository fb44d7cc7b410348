/*
 * Shows a non-cancelable progress dialog while a TVIdentify run works, then acts on its outcome
 * from inside the chat room. showDialog clears the cancel flag and starts the run. The listener
 * set in the constructor closes the progress dialog and, unless cancel ran first, passes a success
 * to openEPG or shows the shared failure dialog. openEPG sends advertising results to
 * AdWebActivity; other non-empty results get a window that either confirms the user is already in
 * the matching column, or leaves the chat room and opens the result list or MainActivity. Each
 * result window replaces the single dialog field, so dismiss and isShowing act on whichever dialog
 * is newest.
 */
package com.ralrebex.szxb.widget;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.activity.AdWebActivity;
import com.ralrebex.szxb.activity.ChatsActivity;
import com.ralrebex.szxb.activity.EPGResultsActivity;
import com.ralrebex.szxb.activity.MainActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.AdvMessage;
import com.ralrebex.szxb.model.EPGColumn;
import com.ralrebex.szxb.model.EPGIdentify;
import com.ralrebex.szxb.model.EPGTV;
import com.ralrebex.szxb.record.TVIdentify;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 聊天室识别对话框  点击识别进行业务流程跳转
 */
public class ChatRoomIdentifyDialog 
{
	public static final String TAG = "ChatRoomIdentifyDialog";

	/**
	 * Holds the progress dialog first, then is reassigned to each success or failure window, so a
	 * later showDialog reuses whichever Dialog object was stored last.
	 */
	private Dialog dialog;
	private ChatsActivity activity;
	/**
	 * Created once per instance and reused across runs; showDialog stops a running identification
	 * before starting a new one.
	 */
	private TVIdentify identify;

	/** 是否手动取消识别 */
	private Boolean isCanceled;
	
	/** 当前所收看节目栏目id */
	private String currentColumnId;

	/**
	 * Only wires up the identification callbacks; nothing is shown or started until showDialog is
	 * called.
	 */
	public ChatRoomIdentifyDialog(ChatsActivity activity, String currentColumnId) {
		Console.d(TAG, "currentColumnId = " + currentColumnId);
		this.activity = activity;
		this.currentColumnId = currentColumnId;
		identify = new TVIdentify(activity);

		identify.setIdentifyEventListener(new TVIdentify.IdentifyEventListener() {
			@Override
			public void identifySuccess(EPGIdentify epgIdentify) {
				Console.d(TAG, "identifySuccess");
				// The progress dialog is closed on every outcome, even a cancelled one; only the
				// follow-up step is skipped when isCanceled is true.
				dismiss();
				synchronized (isCanceled) {
					if (!isCanceled) {
						openEPG(epgIdentify);
					}
				}
			}

			@Override
			public void identifyFailureNetwork() {
				Console.d(TAG, "identifyFailureNetwork");
				dismiss();
				synchronized (isCanceled) {
					if (!isCanceled) {
						showIdentifyFailureDialog();
					}
				}
			}

			@Override
			public void identifyFailureContent() {
				Console.d(TAG, "identifyFailureContent");
				dismiss();
				synchronized (isCanceled) {
					if (!isCanceled) {
						showIdentifyFailureDialog();
					}
				}
			}
		});
	}

	/**
	 * The flag is set before forceStop so that a result arriving during or after the stop is
	 * ignored by the callbacks instead of opening a window.
	 */
	public void cancel() {
		synchronized (isCanceled) {
			isCanceled = true;
		}
		identify.forceStop();
		dismiss();
	}

	public void dismiss() {
		if (isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Reports false before the first showDialog, when no Dialog exists yet.
	 */
	public boolean isShowing() {
		return dialog == null ? false : dialog.isShowing();
	}

	/**
	 * Must be called to start each identification; calling it again restarts the run from scratch.
	 */
	public void showDialog() {
		// Reset first, so results of the run started below are not suppressed by a cancel from an
		// earlier run.
		isCanceled = false;

		if (identify.isRunning()) {
			identify.forceStop();
		}

		View view = LayoutInflater.from(activity).inflate(R.layout.popup_identify, null);
		if (dialog == null) {
			dialog = new Dialog(activity, R.style.identify_dialog);
			// Not cancelable, so the only way out while identifying is the Cancel button, which
			// stops the run through cancel.
			dialog.setCancelable(false);
		}
		dialog.setContentView(view);

		Button buttonCancel = (Button) view.findViewById(R.id.button_cancel);
		buttonCancel.setText(activity.getString(R.string.cancel));
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Console.d(TAG, "buttonCancel clicked");
				cancel();
			}
		});
		dialog.show();
		// Started after show, so the dialog is already visible when any callback fires and
		// dismisses it.
		identify.startIndentify();
	}

	/**
	 * 判断是否包含当前栏目id
	 */
	private boolean containsCurrentColumnId(EPGIdentify epgIdentify, String currentColumnId) {
		// Returns true as soon as any column of any identified channel has the same id. Example:
		// currentColumnId "5" with channels whose columns are ["1"] and ["3","5"] matches at the
		// second channel's second column; a null id or an empty list gives false.
		if (epgIdentify == null || currentColumnId == null) {
			return false;
		}

		List<EPGTV> list = epgIdentify.list;
		if (list == null || list.isEmpty()) {
			return false;
		}

		for (EPGTV tv : list) {
			List<EPGColumn> columnList = tv.columns.columns;
			for (EPGColumn c : columnList) {
				Console.d(TAG, "EPGColumn.id = " + c.id);
				if (currentColumnId.equals(c.id)) {
					return true;
				}
			}
		}

		return false;
	}
	/**
	 * Builds a fresh Dialog instead of reusing the progress one, because the layout and buttons
	 * differ; the dismiss calls inside its listeners then close this new dialog through the field.
	 */
	private void showIdentifySuccessWindow(final EPGIdentify epgIdentify) 
	{
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		
		View view = LayoutInflater.from(activity).inflate(R.layout.chat_room_popup_window, null);
		dialog = new Dialog(activity, R.style.identify_dialog);
		dialog.setCancelable(false);
		dialog.setContentView(view);

		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText(activity.getString(R.string.identify_success));

		TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);

		Button buttonCancel = (Button) view.findViewById(R.id.button_cancel);
		buttonCancel.setText(R.string.cancel);

		Button buttonOk = (Button) view.findViewById(R.id.button_ok);
		buttonOk.setText(R.string.ok);

		boolean contain = containsCurrentColumnId(epgIdentify, currentColumnId);
		if (contain) {
			tvMessage.setText(activity.getString(R.string.you_are_watching_the_current_program));
			// When the user already watches a matching column there is nothing to switch to, so
			// only OK is offered and it merely closes the window.
			buttonCancel.setVisibility(View.GONE);
			buttonOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Console.d(TAG, "buttonOk clicked");
					dismiss();
				}
			});
		} else {
			tvMessage.setText(activity.getString(R.string.you_need_to_exit_the_current_chat_room_to_enter_a_new_program));

			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Console.d(TAG, "buttonCancel clicked");
					dismiss();
				}
			});

			buttonOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Console.d(TAG, "buttonOk clicked");
					dismiss();
					// The chat room is left before any navigation, so both branches below start
					// from outside it. With 3 channels the result list opens; with 1 the first
					// column of that channel opens in MainActivity; with 0 nothing is started.
					activity.leaveChatRoom();
					//跳转回主页
					if (epgIdentify.list.size() > 1) {
						Console.i(TAG,"识别结果为多台");
						Intent intent = new Intent(activity, EPGResultsActivity.class);
						intent.putExtra("intent_name_identify", epgIdentify);
						intent.putExtra("intent_name_system_time", epgIdentify.timeStamp);
						activity.startActivity(intent);
					} else if (epgIdentify.list.size() == 1) {
						Console.i(TAG,"识别结果为单台");
						List<EPGTV> list = epgIdentify.list;
						EPGTV epgTV = list.get(0);

						// Only the first column of the single channel is used as the target.
						EPGColumn epgColumn = epgTV.columns.columns.get(0);

						Intent intent = new Intent();
						intent.setClass(activity, MainActivity.class);
						// Type 0 with the column id is what MainActivity receives as its
						// advertising message; active_id is passed empty.
						AdvMessage am = new AdvMessage();
						am.type = 0;
						am.columnId = epgColumn.id;
						intent.putExtra("intent_name_adv", am);
						intent.putExtra("active_id", "");
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.in, R.anim.out);
					}
				}
			});
		}

		dialog.show();
	}

	/**
	 * 显示识别失败对话框
	 */
	private void showIdentifyFailureDialog() {
		// Shared by network and content failures, so both show the same title and advice text.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}

		View view = LayoutInflater.from(activity).inflate(
				R.layout.chat_room_popup_window, null);
		dialog = new Dialog(activity, R.style.identify_dialog);
		dialog.setCancelable(false);
		dialog.setContentView(view);

		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText(activity.getString(R.string.identify_failure));

		TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
		tvMessage.setText(activity.getString(R.string.please_try_to_use_in_a_quiet_environment));
		Button buttonCancel = (Button) view.findViewById(R.id.button_cancel);
		// Only OK is shown, and it just closes the window; no retry is offered here.
		buttonCancel.setVisibility(View.GONE);
		Button buttonOk = (Button) view.findViewById(R.id.button_ok);
		buttonOk.setText(activity.getString(R.string.ok));
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Console.d(TAG, "buttonOk clicked");
				dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Parses a fixed JSON text embedded in the method, takes its Response object and converts it
	 * with EPGIdentify.json2EPGIdentify; on a JSONException the error is logged and null is
	 * returned.
	 */
	public EPGIdentify getEPGIdentify() {
		String epg = 
				"{\"Response\":{\"TimeStamp\":\"2013-07-09 15:27:07\",\"max_time\":20000,\"APIVersion\":\"1.3.0\",\"result-code\":\"0\",\"confirm\":\"0\",\"epgs\":["
						+ "{\"id\":\"223\",\"epg\":[{\"active_status\":\"0\",\"id\":\"3104414\",\"name\":\"2013年全国超级卡车大赛-湖南新田站\",\"img\":\"http://img.example/media/material/0/137.jpg\",\"type\":\",1,\",\"end\":\"2013-07-09 15:59:00\",\"begin\":\"2013-07-09 14:30:00\"},{\"active_status\":\"0\",\"id\":\"3052930\",\"name\":\"实况录像-“梅西和他的朋友们”-慈善足球赛\",\"img\":\"http://img.example/media/material/0/137.jpg\",\"type\":\",11,\",\"end\":\"2013-07-09 16:59:00\",\"begin\":\"2013-07-09 16:00:00\"},{\"active_status\":\"0\",\"id\":\"3104447\",\"name\":\"实况录像-2013年世界沙滩排球锦标赛精选1\",\"img\":\"http://img.example/media/material/0/137.jpg\",\"type\":\",11,\",\"end\":\"2013-07-09 17:59:00\",\"begin\":\"2013-07-09 17:00:00\"}],\"name\":\"CCTV-5\",\"img\":\"http://img.example/media/material/0/106.png\"}, "
						+ "{\"id\":\"223\",\"epg\":[{\"active_status\":\"0\",\"id\":\"3104414\",\"name\":\"2013年全国超级卡车大赛-湖南新田站\",\"img\":\"http://img.example/media/material/0/137.jpg\",\"type\":\",1,\",\"end\":\"2013-07-09 15:59:00\",\"begin\":\"2013-07-09 14:30:00\"},{\"active_status\":\"0\",\"id\":\"3052930\",\"name\":\"实况录像-“梅西和他的朋友们”-慈善足球赛\",\"img\":\"http://img.example/media/material/0/137.jpg\",\"type\":\",11,\",\"end\":\"2013-07-09 16:59:00\",\"begin\":\"2013-07-09 16:00:00\"},{\"active_status\":\"0\",\"id\":\"3104447\",\"name\":\"实况录像-2013年世界沙滩排球锦标赛精选1\",\"img\":\"http://img.example/media/material/0/137.jpg\",\"type\":\",11,\",\"end\":\"2013-07-09 17:59:00\",\"begin\":\"2013-07-09 17:00:00\"}],\"name\":\"CCTV-5\",\"img\":\"http://img.example/media/material/0/106.png\"}, "
						+ "{\"id\":\"223\",\"epg\":[{\"active_status\":\"0\",\"id\":\"3104414\",\"name\":\"2013年全国超级卡车大赛-湖南新田站\",\"img\":\"http://img.example/media/material/0/137.jpg\",\"type\":\",1,\",\"end\":\"2013-07-09 15:59:00\",\"begin\":\"2013-07-09 14:30:00\"},{\"active_status\":\"0\",\"id\":\"3052930\",\"name\":\"实况录像-“梅西和他的朋友们”-慈善足球赛\",\"img\":\"http://img.example/media/material/0/137.jpg\",\"type\":\",11,\",\"end\":\"2013-07-09 16:59:00\",\"begin\":\"2013-07-09 16:00:00\"},{\"active_status\":\"0\",\"id\":\"3104447\",\"name\":\"实况录像-2013年世界沙滩排球锦标赛精选1\",\"img\":\"http://img.example/media/material/0/137.jpg\",\"type\":\",11,\",\"end\":\"2013-07-09 17:59:00\",\"begin\":\"2013-07-09 17:00:00\"}],\"name\":\"CCTV-5\",\"img\":\"http://img.example/media/material/0/106.png\"}]}}";
		Console.d(TAG, "epg = " + epg);
		EPGIdentify epgIdentify = null;
		try {
			JSONObject jsonObject = new JSONObject(epg);
			jsonObject = jsonObject.getJSONObject("Response");
			epgIdentify = EPGIdentify.json2EPGIdentify(activity, jsonObject);
		} catch (JSONException e) {
			Console.e(TAG, e.getMessage());
		}

		return epgIdentify;
	}

	private void openEPG(final EPGIdentify epgIdentify) 
	{
		Console.d(TAG, "list size = " + epgIdentify.list.size());
		// Advertising is checked first, so a result containing advertising goes to AdWebActivity
		// even when it also lists channels.
		if (epgIdentify.containAdvertising()) 
		{
			Console.e(TAG, "识别结果为广告");
			Intent intent = new Intent(activity, AdWebActivity.class);
			intent.putExtra("intent_name_identify",
					epgIdentify);
			activity.startActivity(intent);
		} 
		else 
		{
			// An empty channel list opens nothing, but the transition below is still requested.
			if (epgIdentify.list.size() > 0) 
			{
				showIdentifySuccessWindow(epgIdentify);
			}
		}

		// The zoom transition is applied after either branch, even when nothing was started.
		if (activity != null) {
			activity.overridePendingTransition(R.anim.zoom_in, 0);
		}
	}

	/**
	 * 播放声音提醒
	 */
	public void playSound()
	{
		// Preparing and starting playback runs on a separate thread so loading the asset does not
		// block the caller.
		Thread thread = new Thread()
		{
			@Override
			public void run() {
			
				try {
					AssetFileDescriptor assetFileDescriptor = activity.getResources().getAssets().openFd("shake.mp3");
					MediaPlayer mp = new MediaPlayer();
					mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							// The player is released on error as well as on completion, so each
							// call's MediaPlayer is freed when playback ends.
							mp.release();
							return false;
						}
					});
					
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					mp.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(),assetFileDescriptor.getLength());
					// The asset descriptor is closed once its range is handed to the player,
					// before prepare.
					assetFileDescriptor.close();
					mp.prepare();
					mp.start();
				} catch (IllegalArgumentException e) {
					Console.printStackTrace(e);
				} catch (IllegalStateException e) {
					Console.printStackTrace(e);
				} catch (IOException e) {
					Console.printStackTrace(e);
				}
			}
		};
		
		thread.start();
	}

}
