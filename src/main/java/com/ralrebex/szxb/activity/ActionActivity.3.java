/*
 * Drives one interactive activity screen. Server responses for the activity and for its preload
 * package arrive as JSON strings and are parsed into Action and PreloadData objects. The Action
 * fields are merged into mActionState, and then a message whose what is the step number is sent
 * with H.sendMessage. handleAction is the core: it compares the step and link id held in
 * mActionState with the incoming ones, copies only the fields that transition needs, and keeps
 * mAction as the last accepted response. Clicks start network work on new threads or open child
 * screens, and sound effects play from assets on background threads through the shared
 * mMediaPlayer.
 */
package com.ralrebex.szxb.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Action;
import com.ralrebex.szxb.model.ActionPreloadData;
import com.ralrebex.szxb.model.PreloadData;
import com.ralrebex.szxb.runnable.GetActionRunnable;
import com.ralrebex.szxb.runnable.GetActionShareRunnable;
import com.ralrebex.szxb.service.PreloadService;
import com.ralrebex.szxb.util.LogRecord;
import com.ralrebex.szxb.util.PreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionActivity extends Activity implements View.OnClickListener {

    private RelativeLayout contentLayout;
    private TextView actionName;
    private View mActionWaiting;
    private CheckBox mAdvanceCheckBox;
    private TextView mAdvanceTips;
    private TextView textShare;
    private ScrollView ruleScrollView;
    private TextView ruleText;
    String outputDirectory;
    /**
     * Starts true and is set to false in onClick just before the rule, real-time data or rank
     * screen is started; nothing shown here sets it back to true.
     */
    private boolean isNeedFinish = true;

    /**
     * Plays one asset clip per instance. playSound creates a new thread for every call, and all of
     * them reset and reuse the same mMediaPlayer, so a new clip stops whatever the player was
     * playing.
     */
    private class SoundThread extends Thread {
        private AssetFileDescriptor mFd;

        SoundThread(AssetFileDescriptor fd) {
            mFd = fd;
        }

        @Override
        public void run() {
            try {
                // reset returns the player to its idle state, because setDataSource throws
                // IllegalStateException on a player that already holds a clip.
                mMediaPlayer.reset();
                // The start offset and length select the clip's bytes, since an
                // AssetFileDescriptor can point into a larger packed file rather than a whole
                // file.
                mMediaPlayer.setDataSource(mFd.getFileDescriptor(),
                        mFd.getStartOffset(), mFd.getLength());
                // Closing the descriptor right after setDataSource is allowed because MediaPlayer
                // holds its own reference once that call returns. prepare runs synchronously on
                // this background thread, and every exception below is swallowed, so a failed clip
                // is silently skipped.
                mFd.close();
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (IllegalArgumentException e) {
            } catch (IllegalStateException e) {
            } catch (IOException e) {
            }
        }
    }

    /**
     * Does nothing unless the account reports a Weibo binding. With true it fades in the share
     * button and its text label, makes the button clickable and clears its image; 2800 ms later
     * the label is hidden and the action_share image is restored. With false both are hidden at
     * once and the image is restored. This is the only shown place that makes the button clickable
     * again after the share click disables it.
     */
    void showShareButton(boolean flag) {
        if (((RalreBexApplication) getApplication()).account.isWeiboBind()) {
            if (flag) {
                share.setVisibility(View.VISIBLE);
                share.setClickable(true);
                share.startAnimation(AnimationUtils.loadAnimation(ActionActivity.this, R.anim.alpha));
                share.setImageBitmap(null);
                textShare.setVisibility(View.VISIBLE);
                textShare.startAnimation(AnimationUtils.loadAnimation(ActionActivity.this, R.anim.alpha));
                textShare.postDelayed(new Runnable() {

                    public void run() {
                        textShare.setVisibility(View.INVISIBLE);
                        textShare.clearAnimation();
                        share.setImageResource(R.drawable.action_share);
                    }
                }, 2800);
            } else {
                share.setVisibility(View.INVISIBLE);
                share.clearAnimation();
                textShare.setVisibility(View.INVISIBLE);
                textShare.clearAnimation();
                share.setImageResource(R.drawable.action_share);
            }
        }
    }
    
    /**
     * Decodes the file at the given path into a Bitmap. Returns null when the file can't be opened
     * or read, because the IOException is swallowed, and also when BitmapFactory cannot decode the
     * bytes, so callers must check for null.
     */
    static Bitmap getImageFromFiles(String fileName) {
        Bitmap image = null;
        try {
            File f = new File(fileName);
            InputStream is = new FileInputStream(f);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
        }
        return image;
    }
    
    private RelativeLayout rankLayout;
    private ImageButton share;
    private boolean isSoundEnable = true;
    /**
     * Set to true by handleAction when it rebuilds the state from the stored action at steps 2 to
     * 5; nothing here clears it.
     */
    private boolean mIsContinue;
    String mActiveId;
    private ActionState mActionState;
    /**
     * Last package accepted by procPreloadData. It is passed as the "data" extra to the rule and
     * rank screens, so those screens receive null until a preload response has succeeded.
     */
    PreloadData mData;
    /**
     * Last Action accepted by handleAction. It is assigned only after all comparisons, so inside
     * handleAction it still holds the previous response, which the step 2 score check relies on.
     */
    private Action mAction;
    /**
     * Raised by handleAction when a repeated step 2 brings different leading scores (this flag) or
     * a non-empty comment (the next one); nothing here clears either flag.
     */
    private boolean mIsUpdateScore;
    private boolean mIsUpdateComment;
    /**
     * Holds only the most recently started sound thread; earlier threads are not stopped when it
     * is replaced.
     */
    private SoundThread mSoundThread;
    
	/**
	 * Dispatches on the clicked view id. Child screens receive the activity id and name as extras,
	 * plus the rule text and mData where needed. Network requests run on freshly started threads
	 * that are handed this activity and H.
	 */
	public void onClick(View v) {
	    int id = v.getId();
        switch (id) {
        case R.id.activity_ib_back:
            // Logs exit event "14" unless the id is the empty string or no action has been loaded
            // yet, since the log reads the link id and activity status from mAction.
            if (!(("").equals(mActiveId)) && (mAction != null)) {
                LogRecord.getInstance(this).setLogData(this, "14", "", "",
                        mActiveId, mAction.link_id, mAction.activity_status, "",
                        "", "");
            }

            // The calling activity receives result code 3012 from this exit path before the screen
            // finishes.
            setResult(3012);
            finish();
            break;
        case R.id.activity_ib_rule:
            // The rule screen opens only when an activity id is known; otherwise the click does
            // nothing, and isNeedFinish stays unchanged.
            if ((mActiveId == null) || (mActiveId.length() == 0)) {
                break;
            }
            isNeedFinish = false;
            Intent intent1 = new Intent(ActionActivity.this, ActionRuleActivity.class);
            intent1.putExtra("id", mActiveId);
            intent1.putExtra("name", mActionState.mActivityName);
            intent1.putExtra("rule", mActionState.mDescription);
            intent1.putExtra("data", mData);
            startActivity(intent1);
            break;
        case R.id.activity_ib_realdata:
            // Opens the real-time page only when the loaded action carries a non-empty real_time
            // URL. The URL is also copied into mActionState before WebViewActivity is started with
            // it.
            if ((mAction.real_time != null) && (mAction.real_time.length() > 0)) {
                isNeedFinish = false;
                mActionState.mRealTime = mAction.real_time;
                Intent i = new Intent(ActionActivity.this, WebViewActivity.class);
                i.putExtra("intent_url", mActionState.mRealTime);
                startActivity(i);
            }
            break;
        case R.id.activity_ib_rank:
            // Event "91" is logged even when no id is known and the rank screen therefore does not
            // open.
            LogRecord.getInstance(this).setLogData(this, "91", "", "", "", "",
                    "", "", "", "");
            if ((mActiveId == null) || (mActiveId.length() == 0)) {
                break;
            }
            isNeedFinish = false;
            Intent intent2 = new Intent(ActionActivity.this, CurrentRankActivity.class);
            intent2.putExtra("id", mActiveId);
            intent2.putExtra("name", mActionState.mActivityName);
            intent2.putExtra("data", mData);
            startActivity(intent2);
            break;
        case R.id.activity_ib_share:
            LogRecord.getInstance(this).setLogData(this, "90", "", "", "", "",
                    "", "", "", "");
            // The button stays unclickable until showShareButton(true) runs again, which blocks a
            // second share request while one is under way. The request is made for the link id of
            // the current round.
            share.setClickable(false);
            Console.e(
                    "jxj GetActionShareRunnable Id:",
                    mActiveId + "--"
                            + mActionState.mLinkId);
            Thread loadShareThread = new Thread(new GetActionShareRunnable(
                    ActionActivity.this, H, mActionState.mLinkId));
            loadShareThread.start();
            break;
        case R.id.tv_advance_tips:
        	mAdvanceTips.setVisibility(View.GONE);
        	break;
        case R.id.cb_advance:
        	// Checking the box shows the tips and queues message 307 for 5000 ms later; unchecking
        	// hides them at once. Either way the new checked state is saved under
        	// "is_advance_check".
        	if(mAdvanceCheckBox.isChecked()) {
        		mAdvanceTips.setVisibility(View.VISIBLE);
        		Message msg = Message.obtain();
        		// hides the advance tips again after the delay
        		msg.what = 307;
        		H.sendMessageDelayed(msg, 5000);
        	}
        	else {
        		mAdvanceTips.setVisibility(View.GONE);
        	}
            PreferenceUtil.getInstance(ActionActivity.this).putBoolean("is_advance_check", mAdvanceCheckBox.isChecked());
        	break;
        case R.id.view_action_error_info:
            // Retry after a load error: the action is requested again only when an id is known.
            // The waiting view is shown and the clicked error view hidden in both cases, so with
            // no id the waiting view appears with no request behind it.
            if ((mActiveId != null) && (mActiveId.length() > 0)) {
                Thread loadThread = new Thread(new GetActionRunnable(
                        ActionActivity.this, mActiveId, H));
                loadThread.start();
            }

            mActionWaiting.setVisibility(View.VISIBLE);
            v.setVisibility(View.GONE);
            break;
        default:
            break;
        }
	}

    /**
     * Accepts a response only if it parses as JSON with a "Response" object whose "result-code" is
     * "0". The Action built from it has its notice time applied before handleAction merges it. A
     * null string, malformed JSON or a missing key makes getJSONObject or getString throw a
     * JSONException, which is swallowed, so state stays unchanged. For example,
     * {"Response":{"result-code":"1"}} is dropped silently.
     */
    private void procActionData(String ret) {
        if (ret != null) {
            try {
                JSONObject json = new JSONObject(ret);
                if (json != null) {
                    JSONObject jsonResponse = json
                            .getJSONObject("Response");
                    if (jsonResponse != null) {
                        String resultCode = jsonResponse
                                .getString("result-code");
                        if ((resultCode != null) && ("0".equals(resultCode))) {
                            Action a = Action.json2Action(jsonResponse);
                            if (a != null) {
                                setNoticeTime(a.notice_time);
                                handleAction(a);
                            }
                        }
                    }
                }
            } catch (JSONException e1) {
            }
        }
    }

    /**
     * Uses the same acceptance rule as procActionData. An accepted package replaces mData and is
     * also stored in the ActionPreloadData singleton under the current mActiveId, so it is filed
     * under whatever id is set at the moment of the call.
     */
    private void procPreloadData(String ret) {
        if (ret != null) {
            try {
                JSONObject json = new JSONObject(ret);
                if (json != null) {
                    JSONObject jsonResponse = json
                            .getJSONObject("Response");
                    if (jsonResponse != null) {
                        String resultCode = jsonResponse
                                .getString("result-code");
                        if ((resultCode != null) && ("0".equals(resultCode))) {
                            PreloadData data = PreloadData
                                    .json2PreloadData(jsonResponse);
                            if (data != null) {
                                mData = data;
                                ActionPreloadData.getInstance().setData(
                                        mActiveId, data);
                                handlePreloadData(data);
                            }
                        }
                    }
                }
            } catch (JSONException e1) {
            }
        }
    }

    /**
     * Merges an Action into mActionState, then sends a message whose what is the step. Passing
     * null rebuilds the state from the stored mAction, copying the fields that belong to its step.
     * Passing a response merges only what the move from the current step to the new one needs. The
     * method is synchronized, so responses for this instance are merged one at a time. A step that
     * is not an integer makes it return with no message sent.
     */
    synchronized void handleAction(Action a) {
        // This branch requires mAction to be set. It takes activity status and link id from
        // mAction unconditionally, and the merge branch later compares against those values.
        if (a == null) {
            a = mAction;
            mActionState.mActivityName = a.activity_name;
            mActionState.mActivityStatus = a.activity_status;
            mActionState.mLinkId = a.link_id;
            mActionState.mTitle = a.title;
            mActionState.mType = a.type;
            mActionState.mComment = a.comment;
            // The shared fields above are already written if a bad step makes it return here; in
            // that case no message is sent and mStep keeps its old value.
            int step = 0;
            try {
            	step = Integer.parseInt(a.step);
            }
            catch(Exception e) {
            	return;
            }
            Console.e("ActionActivity", "step=" + step);
            // Each step copies a different subset. Step 0 copies the rule description and step 1
            // show_desc. Steps 2 and 3 copy count, timing and limits, with step 3 adding the
            // user's chosen option and answer flag. Steps 4 and 5 copy the option and score
            // fields, and step 6 item score, rate and display. Steps 2 to 5 also raise
            // mIsContinue. A step outside 0 to 6 copies nothing extra but is still stored and
            // sent.
            switch (step) {
            case 0:
                mActionState.mDescription = a.description;
                break;
            case 1:
                mActionState.mShowDesc = a.show_desc;
                break;
            case 2:
                mIsContinue = true;
                mActionState.mCount = a.count;
                mActionState.mOptionNum = a.option_num;
                mActionState.mDuration = a.duration;
                mActionState.mLimitNum = a.limit_num;
                mActionState.mStatus = a.status;
                break;
            case 3:
                mIsContinue = true;
                mActionState.mCount = a.count;
                mActionState.mOptionNum = a.option_num;
                mActionState.mUserOptionId = a.user_option_id;
                mActionState.mUserOptionContent = a.user_option_content;
                mActionState.mUserOptionUrl = a.user_option_url;
                mActionState.mUserOptionScore = a.user_option_score;
                Console.e("case 3","mUserOptionScore="+mActionState.mUserOptionScore);
                mActionState.mDuration = a.duration;
                mActionState.mLimitNum = a.limit_num;
                mActionState.mStatus = a.status;
                mActionState.mIsAnswer = a.isAnswer;
                break;
            case 4:
                mIsContinue = true;
                mActionState.mOptionNum = a.option_num;
                mActionState.mUserOptionId = a.user_option_id;
                mActionState.mUserOptionContent = a.user_option_content;
                mActionState.mUserOptionUrl = a.user_option_url;
                mActionState.mUserOptionScore = a.user_option_score;
                mActionState.mIsAnswer = a.isAnswer;
                mActionState.mScore = a.score;
                mActionState.mTotalScore = a.total_score;
                mActionState.mDisplay = a.display;
                break;
            case 5:
                mIsContinue = true;
                mActionState.mOptionNum = a.option_num;
                mActionState.mUserOptionId = a.user_option_id;
                mActionState.mUserOptionContent = a.user_option_content;
                mActionState.mUserOptionUrl = a.user_option_url;
                mActionState.mUserOptionScore = a.user_option_score;
                mActionState.mScore = a.score;
                mActionState.mTotalScore = a.total_score;
                mActionState.mDisplay = a.display;
                break;
            case 6:
                mActionState.mItemScore = a.item_score;
                mActionState.mRate = a.rate;
                mActionState.mDisplay = a.display;
                break;
            default:
                break;
            }
            mActionState.mStep = a.step;
            Message update = new Message();
            update.what = step;
            H.sendMessage(update);
        }
        else {
            // In the merge branch, name, title and comment are always taken from the new response,
            // before any of the early returns below.
            mActionState.mActivityName = a.activity_name;

            mActionState.mTitle = a.title;

            mActionState.mComment = a.comment;

            int stepNow = 0;
            int stepNew = 0;
            // Both the stored step and the new one must parse as integers. On failure it logs and
            // returns, leaving only name, title and comment changed.
            try {
                stepNow = Integer.parseInt(mActionState.mStep);
                stepNew = Integer.parseInt(a.step);
            }
            catch(Exception e){
                Console.e("ActionActivity","Step value is invalid!!!");
                return;
            }

            // For activity status "0", "1" or "3" only a change of step matters. The same step
            // again is ignored; otherwise the new activity status is taken and fields are copied
            // according to the old step. In the other branch below, the stored activity status is
            // never updated.
            if (mActionState.mActivityStatus.equals("0")
                    || mActionState.mActivityStatus.equals("1")
                    || mActionState.mActivityStatus.equals("3")) {
                if (stepNow == stepNew) {
                    return;
                }
                mActionState.mActivityStatus = a.activity_status;
                switch (stepNow) {
                case 0:
                    // Leaving step 0 copies the round's fields only when the new step is 1, 2 or
                    // 6. Any other new step copies nothing here but is still stored and sent at
                    // the end.
                    if ((stepNew == 1) || (stepNew == 2) || (stepNew == 6)) {
                        mActionState.mShowDesc = a.show_desc;
                        mActionState.mCount = a.count;
                        mActionState.mOptionNum = a.option_num;
                        mActionState.mDuration = a.duration;
                        mActionState.mLimitNum = a.limit_num;
                        mActionState.mStatus = a.status;
                        mActionState.mDisplay = a.display;
                    }
                    break;
                case 6:
                    // From step 6, a response with the same link id also copies the answer and
                    // score fields. A new link id copies only the round settings and records that
                    // link id.
                    if (mActionState.mLinkId.equals(a.link_id)) {
                        // 同一次活动
                        mActionState.mCount = a.count;
                        mActionState.mOptionNum = a.option_num;
                        mActionState.mDuration = a.duration;
                        mActionState.mLimitNum = a.limit_num;
                        mActionState.mStatus = a.status;
                        mActionState.mDisplay = a.display;
                        mActionState.mIsAnswer = a.isAnswer;
                        mActionState.mScore = a.score;
                        mActionState.mTotalScore = a.total_score;
                    } else {
                        // 不同的次活动
                        mActionState.mCount = a.count;
                        mActionState.mOptionNum = a.option_num;
                        mActionState.mDuration = a.duration;
                        mActionState.mLimitNum = a.limit_num;
                        mActionState.mStatus = a.status;
                        mActionState.mLinkId = a.link_id;
                    }
                    break;
                default:
                    mActionState.mCount = a.count;
                    mActionState.mOptionNum = a.option_num;
                    mActionState.mDuration = a.duration;
                    mActionState.mLimitNum = a.limit_num;
                    mActionState.mStatus = a.status;
                    mActionState.mDisplay = a.display;
                    mActionState.mIsAnswer = a.isAnswer;
                    mActionState.mScore = a.score;
                    mActionState.mTotalScore = a.total_score;
                    break;
                }
            } else {
                // Outside those statuses, a repeat of the same step and link id is ignored, except
                // at step 2, where repeats pass so score and comment changes can be detected.
                // Example: stored step 3 with link "a" and a response of step 3 with link "a"
                // return at once; the same values at step 2 continue.
                if (stepNow != 2 && stepNow == stepNew
                        && mActionState.mLinkId.equals(a.link_id)) {
                    return;
                }
                // Every old step follows one pattern. A response with a different link id starts a
                // new round: it resets the round fields and records the new link id. A response
                // with the same link id copies only what the specific new step needs. Combinations
                // not listed change nothing beyond the shared fields, but still store the step and
                // send a message.
                switch (stepNow) {
                case 0:
                    if (mActionState.mLinkId.equals(a.link_id)) {
                        // 同一次活动
                        if ((stepNew == 1) || (stepNew == 2)) {
                            mActionState.mShowDesc = a.show_desc;
                            mActionState.mCount = a.count;
                            mActionState.mDuration = a.duration;
                            mActionState.mLimitNum = a.limit_num;
                            mActionState.mStatus = a.status;
                        }
                    } else {
                        // 不同的次活动
                        mActionState.mShowDesc = a.show_desc;
                        mActionState.mCount = a.count;
                        mActionState.mDuration = a.duration;
                        mActionState.mLimitNum = a.limit_num;
                        mActionState.mStatus = a.status;
                        mActionState.mLinkId = a.link_id;
                    }
                    break;
                case 1:
                    if (mActionState.mLinkId.equals(a.link_id)) {
                        // 同一次活动
                        if (stepNew == 2) {
                            mActionState.mCount = a.count;
                            mActionState.mDuration = a.duration;
                            mActionState.mLimitNum = a.limit_num;
                            mActionState.mStatus = a.status;
                        }
                    } else {
                        // 不同的次活动
                        mActionState.mCount = a.count;
                        mActionState.mDuration = a.duration;
                        mActionState.mLimitNum = a.limit_num;
                        mActionState.mStatus = a.status;
                        mActionState.mLinkId = a.link_id;
                        mActionState.mShowDesc = a.show_desc;
                    }
                    break;
                case 2:
                    if (mActionState.mLinkId.equals(a.link_id)) {
                        // 同一次活动
                        if (stepNew == 1) {
                            mActionState.mShowDesc = a.show_desc;
                            mActionState.mStatus = a.status;
                        } else if (stepNew == 2) {
                            // A new score list with fewer than two entries counts as unchanged.
                            // Otherwise the first two scores must equal those in the previous
                            // mAction, which has not been replaced yet. Example: previous "3","1"
                            // and new "3","2" give false, so mIsUpdateScore is raised.
                            boolean isSameScore = false;
                            if (a.score_list == null || a.score_list.size() < 2) {
                                isSameScore = true;
                            } else if (mAction.score_list != null
                                    && mAction.score_list.size() >= 2
                                    && mAction.score_list.get(0).score != null
                                    && mAction.score_list.get(0).score
                                            .equals(a.score_list.get(0).score)
                                    && mAction.score_list.get(1).score != null
                                    && mAction.score_list.get(1).score
                                            .equals(a.score_list.get(1).score)) {
                                isSameScore = true;
                            }

                            // mComment was already overwritten with the incoming comment above, so
                            // any non-empty incoming comment counts as a change, even one equal to
                            // the previous comment.
                            boolean isSameComment = false;
                            if (mActionState.mComment == null
                                    || mActionState.mComment.length() == 0) {
                                isSameComment = true;
                            }

                            // When neither scores nor comment changed, it returns before mAction,
                            // mStep and mType are replaced and before any message is sent.
                            if (isSameScore && isSameComment) {
                                return;
                            }

                            if (!isSameScore) {
                                mIsUpdateScore = true;
                            }

                            if (!isSameComment) {
                                mIsUpdateComment = true;
                            }
                            mActionState.mStatus = a.status;
                        } else if (stepNew == 3) {
                            mActionState.mCount = a.count;
                            mActionState.mOptionNum = a.option_num;
                            mActionState.mDuration = a.duration;
                            mActionState.mLimitNum = a.limit_num;
                            mActionState.mStatus = a.status;
                            mActionState.mIsAnswer = a.isAnswer;
                        }
                    } else {
                        // 不同的次活动
                        mActionState.mCount = a.count;
                        mActionState.mOptionNum = a.option_num;
                        mActionState.mDuration = a.duration;
                        mActionState.mLimitNum = a.limit_num;
                        mActionState.mStatus = a.status;
                        mActionState.mLinkId = a.link_id;
                        mActionState.mShowDesc = a.show_desc;
                    }
                    break;
                case 3:
                    if (mActionState.mLinkId.equals(a.link_id)) {
                        // 同一次活动
                        if (stepNew == 1) {
                            mActionState.mShowDesc = a.show_desc;
                            mActionState.mStatus = a.status;
                        } else if (stepNew == 4) {
                            mActionState.mStatus = a.status;
                            mActionState.mIsAnswer = a.isAnswer;
                            mActionState.mScore = a.score;
                            mActionState.mTotalScore = a.total_score;
                            mActionState.mDisplay = a.display;
                        }
                    } else {
                        // 不同的次活动
                        mActionState.mCount = a.count;
                        mActionState.mOptionNum = a.option_num;
                        mActionState.mDuration = a.duration;
                        mActionState.mLimitNum = a.limit_num;
                        mActionState.mStatus = a.status;
                        mActionState.mLinkId = a.link_id;
                        mActionState.mShowDesc = a.show_desc;
                    }
                    break;
                case 4:
                    // At step 4 the path depends on the stored type, which is replaced only at the
                    // end. Type "0" ignores link ids and copies fields only for new step 1 or 5;
                    // any other type compares link ids as the other steps do.
                    if (mActionState.mType.equals("0")) {
                        if (stepNew == 1) {
                            mActionState.mShowDesc = a.show_desc;
                            mActionState.mStatus = a.status;
                        } else if (stepNew == 5) {
                            mActionState.mStatus = a.status;
                            mActionState.mScore = a.score;
                            mActionState.mTotalScore = a.total_score;
                            mActionState.mDisplay = a.display;
                        }
                    } else {
                        if (mActionState.mLinkId.equals(a.link_id)) {
                            // 同一次活动
                            if (stepNew == 4) {
                                // 继续答题
                            } else {
                                mActionState.mShowDesc = a.show_desc;
                                mActionState.mStatus = a.status;
                                mActionState.mDisplay = a.display;
                                mActionState.mLimitNum = a.limit_num;
                            }
                        } else {
                            // 不同的次活动
                            mActionState.mCount = a.count;
                            mActionState.mOptionNum = a.option_num;
                            mActionState.mDuration = a.duration;
                            mActionState.mLimitNum = a.limit_num;
                            mActionState.mStatus = a.status;
                            mActionState.mLinkId = a.link_id;
                            mActionState.mShowDesc = a.show_desc;
                        }
                    }
                    break;
                case 5:
                    if (mActionState.mLinkId.equals(a.link_id)) {
                        // 同一次活动
                        if (stepNew == 5) {
                            // 继续答题
                        } else {
                            mActionState.mDisplay = a.display;
                            mActionState.mShowDesc = a.show_desc;
                        }
                    } else {
                        // 不同的次活动
                        mActionState.mCount = a.count;
                        mActionState.mOptionNum = a.option_num;
                        mActionState.mDuration = a.duration;
                        mActionState.mLimitNum = a.limit_num;
                        mActionState.mStatus = a.status;
                        mActionState.mLinkId = a.link_id;
                        mActionState.mShowDesc = a.show_desc;
                    }
                    break;
                case 6:
                    if (mActionState.mLinkId.equals(a.link_id)) {
                        // 同一次活动
                        mActionState.mDisplay = a.display;
                        mActionState.mShowDesc = a.show_desc;
                    } else {
                        // 不同的次活动
                        mActionState.mCount = a.count;
                        mActionState.mOptionNum = a.option_num;
                        mActionState.mDuration = a.duration;
                        mActionState.mLimitNum = a.limit_num;
                        mActionState.mStatus = a.status;
                        mActionState.mLinkId = a.link_id;
                        mActionState.mShowDesc = a.show_desc;
                    }
                    break;
                default:
                    break;
                }
            }
            // mAction, step and type are replaced only after the comparisons above, which read the
            // previous values. Every path that reaches here sends a message with the new step,
            // including paths that copied no fields.
            mAction = a;
            mActionState.mStep = a.step;
            mActionState.mType = a.type;
            Message update = new Message();
            update.what = stepNew;
            H.sendMessage(update);
        }
    }

    /**
     * Starts the zip download only when template id, file name and zip URL are all non-empty. The
     * download call runs on the calling thread, and only a true result sends message 20; a failed
     * download sends nothing.
     */
    private void handlePreloadData(PreloadData data) {
        Console.e("ActionActivity","data.file_name="+data.file_name);
        Console.e("ActionActivity","data.templet_id="+data.templet_id);
        Console.e("ActionActivity","data.zip_url="+data.zip_url);

        if ((data.templet_id.length() > 0) && (data.file_name.length() > 0)
                && (data.zip_url.length() > 0)) {
            boolean flag = PreloadService.getService().downloadZipFile(
                    outputDirectory, data.templet_id, data.file_name,
                    data.zip_url);
            if (flag) {
                Message msg = new Message();
                // zip download finished
                msg.what = 20;
                H.sendMessage(msg);
            }
        }
    }

    /**
     * Plays the named asset only when both the "key_sound_check" preference (default true) and
     * isSoundEnable allow it. Each call opens a new descriptor and starts a new SoundThread, which
     * closes the descriptor itself.
     */
    void playSound(String sound) {
        boolean isSoundCheck = PreferenceUtil.getInstance(ActionActivity.this)
                .getBoolean("key_sound_check", true);
        if (isSoundCheck && isSoundEnable) {
            AssetManager am = getResources().getAssets();
            AssetFileDescriptor fd;
            try {
                // If the asset can't be opened, the IOException is swallowed and no thread is
                // started, so mSoundThread keeps its previous value.
                fd = am.openFd(sound);
                mSoundThread = new SoundThread(fd);
                mSoundThread.start();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Switches the screen to the rule view. It shows the activity name, hides the advance checkbox
     * and the content and rank layouts, and shows the rule scroll view.
     */
    void showRuleView() {
        actionName.setText(mActionState.mActivityName);
        mAdvanceCheckBox.setVisibility(View.INVISIBLE);
        contentLayout.setVisibility(View.GONE);
        rankLayout.setVisibility(View.GONE);
        ruleScrollView.setVisibility(View.VISIBLE);
        if (mActionState.mDescription != null && mActionState.mDescription.length() != 0) {
            ruleText.setText(mActionState.mDescription);
        } else {
            // When the state has no description, it falls back to the loaded action's text and
            // caches it in mActionState, so the rule screen opened from onClick gets it too. If
            // both are empty, the text view keeps whatever it showed before.
            if (mAction.description != null && mAction.description.length() > 0) {
                mActionState.mDescription = mAction.description;
                ruleText.setText(mActionState.mDescription);
            }
        }
    }
}
