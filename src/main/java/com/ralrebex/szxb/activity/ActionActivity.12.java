/*
 * Polls an action service in a background loop and hands each reply to procActionData, with timers
 * that pause the loop. LoaderThread picks the request arguments from mActionState.mStep: step "2"
 * sends "2", step "3" sends "4", and anything else sends empty arguments. RefreshTimerTask and
 * StatisticsTimerTask each pause the loader for four seconds, and the statistics task also sends a
 * "5" request when the step is "4". CountTimerTask posts message 10 to H, and SoundThread plays an
 * asset through the shared mMediaPlayer.
 */
package com.ralrebex.szxb.activity;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.service.ActionService;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ActionActivity  extends Activity implements View.OnClickListener
{
	String mActiveId;

	private final class DisplayNextView implements Animation.AnimationListener
	{
		private final int mPosition;

		private DisplayNextView(int position)
		{
			mPosition = position;
		}

		public void onAnimationStart(Animation animation)
		{

		}

		public void onAnimationEnd(Animation animation)
		{
			// Queues the swap on the view with the position captured when this listener was built.
			view.post(new SwapViews(mPosition));
		}

		public void onAnimationRepeat(Animation animation)
		{

		}
	}

	class RefreshTimerTask extends TimerTask
	{
		public void run()
		{
			if(mThread != null)
			{
				try
				{
					// Pausing also clears the loader's mValid flag, so a reply already in flight
					// is dropped. Any exception here, including interruption, is swallowed.
					mThread.setPause(true);
					Thread.sleep(4 * 1000);
					mThread.setPause(false);
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	class StatisticsTimerTask extends TimerTask {
		public void run() {
			if(mThread != null){
				try
				{
					mThread.setPause(true);
					Thread.sleep(4 * 1000);
					String ret = null;
					// Only step "4" sends a request. Otherwise ret stays null, and procActionData
					// still receives that null.
					if (mActionState.mStep.equals("4")) {
						ret = ActionService.getService().getActionStatus(ActionActivity.this, mActiveId, mActionState.mLinkId, "", "5", "");
					}
					if (ret != null) {
						Console.e("ActionActivity", ret);
					} else {
						Console.e("ActionActivity", "ret is null!!!");
					}
					procActionData(ret);
					// Waits one more second after handling the reply before polling resumes.
					Thread.sleep(1 * 1000);
				} catch (Exception e) {
				} finally {
					if (mThread != null) {
						mThread.setPause(false);
					}
				}
			}
		}
	}

	private ActionState mActionState;

	class CountTimerTask extends TimerTask
	{
		public void run()
		{
			// mTimeCount starts at -1, so nothing is sent until a count of zero or more has been
			// set.
			if(mTimeCount >= 0)
			{
				Message msg = new Message();
				msg.what = 10;
				H.sendMessage(msg);
			}
		}
	}

	// Schedules at most one pending StatisticsTimerTask until cleared
	class CountTimer extends Timer {
		private TimerTask timerTask = null;

		/**
		 * Does not cancel a pending task; it only lets the next schedule call create another one.
		 */
		protected void clear() {
			timerTask = null;
		}

		protected synchronized void schedule(long time) {
			// A repeat call is ignored until clear runs, and negative delays are refused. For
			// example, schedule(3000) followed by schedule(500) runs a single task after three
			// seconds.
			if (timerTask == null && time >= 0) {
				timerTask = new StatisticsTimerTask();
				schedule(timerTask, time);
			}
		}
	}

	private int mDelayTime = 2;

	private LoaderThread mThread;

	private int mTimeCount = -1;

	// Polls the action status every mDelayTime seconds until stopped
	private class LoaderThread extends Thread
	{
		volatile boolean mExit;
		private volatile boolean mPause;
		private volatile boolean mValid;

		LoaderThread()
		{
		}

		public void run()
		{
            while (!mExit)
            {
            	// Set at the start of each pass. If a pause or stop lands during the request, the
            	// reply is dropped at the check below, even if the pause has already been lifted.
            	mValid = true;
            	try
            	{
	            	if (!mPause)
					{
						String ret;

						if (mActionState.mStep != null && mActionState.mStep.equals("2"))
						{
							Console.e("ActionActivity", "act = 2");

							ret = ActionService.getService().getActionStatus(ActionActivity.this, mActiveId, mActionState.mLinkId, "", "2", "");
						}
						else if (mActionState.mStep != null && mActionState.mStep.equals("3"))
						{
							Console.e("ActionActivity", "act = 4");

							ret = ActionService.getService().getActionStatus(ActionActivity.this, mActiveId, mActionState.mLinkId, "", "4", "");
						}
						else
						{

							Console.e("ActionActivity", "act = ");

							ret = ActionService.getService().getActionStatus(ActionActivity.this, mActiveId, "", "", "", "");
						}

						if (ret != null) {
							Console.e("ActionActivity", ret);
						} else {
							Console.e("ActionActivity", "ret is null!!!");
						}
						// Skip results that arrived while paused in the meantime
						if(!(mPause || (!mValid)))
						{
							procActionData(ret);
						}
	            	}
	            	// Sleeps mDelayTime seconds (two by default) on every pass, including while
	            	// paused.
	            	Thread.sleep((mDelayTime) * 1000);
            	}
            	catch(InterruptedException e)
            	{
            		Console.e("ActionActivity", "InterruptedException");
            		// An interruption ends the loop. Other exceptions are only logged, and polling
            		// continues.
            		mExit = true;
            	}
            	catch(Exception e)
            	{
            		Console.e("ActionActivity", "Exception");
            	}
            }
		}

		public void setPause(boolean b)
		{
			if (b)
			{
				mPause = true;
				mValid = false;
			}
			else
			{
				// mValid stays false until the next loop pass sets it again.
				mPause = false;
			}
		}

		public void setStop()
		{
			// The loop ends after its current sleep, and clearing mValid also discards a reply
			// still in flight.
			mExit = true;
			mValid = false;
		}
	}

	private class SoundThread extends Thread
	{
		private AssetFileDescriptor mFd;

		SoundThread(AssetFileDescriptor fileName)
		{
			mFd = fileName;
		}

		@Override
		public void run()
		{
			try
			{
				// Returns the shared player to its idle state so it accepts a new data source.
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(mFd.getFileDescriptor(), mFd.getStartOffset(), mFd.getLength());
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			}
			catch(IllegalArgumentException e)
			{
			}
			catch(IllegalStateException e)
			{
			}
			catch(IOException e)
			{
			}
			finally
			{
				try
				{
					mFd.close();
				}
				catch(IOException e)
				{
				}
			}
		}
	}

	private MediaPlayer mMediaPlayer;

	private View view;
}
