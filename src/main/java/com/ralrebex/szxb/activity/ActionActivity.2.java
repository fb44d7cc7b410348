/*
 * Screen that shows one interactive action, chosen by an id from the launching intent. It points
 * ActionService and PreloadService at the intent's host URL, then takes the Action from
 * ActionModel or fetches it on a background thread, and builds an option view sized to the option
 * count. A comment on the current link scrolls through a ViewFlipper in lines fitted to the width,
 * and then the link title returns. An option click posts the choice from a worker thread with up
 * to three attempts, then starts a new LoaderThread. Sound, vibration and animation flags follow
 * the foreground state, and stopping or pressing Back finishes with result 3012.
 */
package com.ralrebex.szxb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Action;
import com.ralrebex.szxb.model.ActionModel;
import com.ralrebex.szxb.model.ActionNeededData;
import com.ralrebex.szxb.model.ActionPreloadData;
import com.ralrebex.szxb.model.PreloadData;
import com.ralrebex.szxb.runnable.GetActionRunnable;
import com.ralrebex.szxb.service.ActionService;
import com.ralrebex.szxb.service.PreloadService;
import com.ralrebex.szxb.util.ContextUtil;
import com.ralrebex.szxb.util.PreferenceUtil;
import com.ralrebex.szxb.util.TextSizeUtil;
import com.ralrebex.szxb.widget.ActionViewListener;
import com.ralrebex.szxb.widget.RalrebexToast;
import com.ralrebex.szxb.widget.Rotate3dAnimation;
import java.util.ArrayList;
import org.json.JSONObject;

public class ActionActivity extends Activity implements View.OnClickListener {

    private TextView actionName;
    private ImageButton back;
    private RelativeLayout contentLayout;
    private ImageView imageViewIcon;
    /**
     * Set only in onDestroy; a running handleClick worker checks it after each request and returns
     * without restarting the loader.
     */
    private boolean isStopAll;
    private TextView linkName;
    private Action mAction;
    private View mActionErrorInfo;
    /**
     * String values for the current action, read by handleComment, initUI and handleClick;
     * mOptionNum is copied from the action's option_num.
     */
    private ActionState mActionState;
    private View mActionWaiting;
    String mActiveId;
    private CheckBox mAdvanceCheckBox;
    private TextView mAdvanceTips;
    private ViewFlipper mCommentFlipper;
    private CountTimer mCountTimer;
    PreloadData mData;
    private MediaPlayer mMediaPlayer;
    private String mShareText;
    private TextSizeUtil mTextUtil;
    /**
     * Interrupted and dropped in handleClick, replaced once the click request ends, and stopped
     * with setStop plus interrupt in onDestroy.
     */
    private LoaderThread mThread;
    private ActionViewListener mViewListener;
    private RelativeLayout mainLayout;
    private LinearLayout mainLinearLayout;
    /**
     * Counts finished in-animations of the comment flipper; when it reaches the flipper's child
     * count, the title line comes back.
     */
    private int nCountFlipper;
    private RelativeLayout optionLayout;
    String outputDirectory;
    private ImageButton rank;
    private RelativeLayout rankLayout;
    private ImageButton realdata;
    private ImageButton rule;
    private ScrollView ruleScrollView;
    private TextView ruleText;
    private ImageButton share;
    private int textDoubleWidth;
    private TextView textShare;
    private int textWidth;
    private RalrebexToast toast;
    private View view;
    /**
     * Kept by setNoticeTime in the range 2 to 30, with 2 used for anything outside it.
     */
    private int mDelayTime = 2;
    /**
     * onResume sets it true again each time, so onStop finishes the screen unless it is cleared
     * between resume and stop.
     */
    private boolean isNeedFinish = true;
    /**
     * These three are set in onResume and cleared in onPause, so the effects run only while the
     * screen is in the foreground; applyRotation checks the animation flag.
     */
    private boolean isSoundEnable = true;
    private boolean isVibrateEnable = true;
    private boolean isAnimationEnable = true;

    /**
     * Plain holder of the action's state as strings; only mActivityName starts non-null, as an
     * empty string.
     */
    private class ActionState {
        String mActivityScore;
        String mActivityStatus;
        String mAvatar;
        String mComment;
        String mCount;
        String mDescription;
        String mDisplay;
        String mDuration;
        String mIsAnswer;
        String mItemScore;
        String mLimitNum;
        String mLinkId;
        String mNoticeTime;
        String mOptionNum;
        String mRate;
        String mRealTime;
        String mScore;
        String mShowDesc;
        String mStatus;
        String mStep;
        String mTitle;
        String mTotalScore;
        String mType;
        String mUserOptionContent;
        String mUserOptionId;
        String mUserOptionScore;
        String mUserOptionUrl;
        String mActivityName = "";

        public ActionState() {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The broadcast goes out before the extras are read or any view is built.
        Intent intent = new Intent("intent.open.action.activity");
        sendBroadcast(intent);
        
        // The intent must carry an ActionNeededData under "data_sent_by_intent"; without it data
        // is null and the next line throws.
        ActionNeededData data = (ActionNeededData) getIntent().getSerializableExtra("data_sent_by_intent");
        mActiveId = data.mActionId;
        // A null result means the action is not in the model yet, which selects the loading branch
        // below.
        mAction = ActionModel.getInstance().getAction(mActiveId);
        // Both services get the host URL before any request can start; onDestroy clears it again
        // through clearHostUrl.
        initHostUrl(data.mActionHostUrl);

        setContentView(R.layout.action_activity);
        
        findView();

        mShareText = getResources().getString(R.string.share_action);
        
        toast = new RalrebexToast(this);
        textWidth = getResources().getDimensionPixelSize(R.dimen.ol_width);
        textDoubleWidth = textWidth * 2;
        mTextUtil = new TextSizeUtil();
        mMediaPlayer = new MediaPlayer();
        
        mActionState = new ActionState();
        
        outputDirectory = "" + getFilesDir().getAbsolutePath();

        // With a cached action the UI is built at once. Otherwise the waiting view shows and the
        // rule button is hidden. GetActionRunnable then runs on a new thread with H, but only for
        // a non-empty id; with an empty id the waiting view just stays.
        if (mAction != null) {
            init();
        } else {
        	mActionWaiting.setVisibility(View.VISIBLE);
            rule.setVisibility(View.INVISIBLE);
            if (mActiveId != null && mActiveId.length() > 0) {
                Thread loadThread = new Thread(new GetActionRunnable(this, mActiveId, H));
                loadThread.start();
            }
        }

    }
    
    /**
     * ActionService and PreloadService each keep the URL statically, so both must be set together
     * to send requests to the same host.
     */
    private void initHostUrl(String mActionHostUrl){
    	Console.d("ActionActivity", "mActionHostUrl="+mActionHostUrl);
    	ActionService.setmActionHostUrl(mActionHostUrl);
    	PreloadService.setmActionHostUrl(mActionHostUrl);
    }

    private void clearHostUrl(){
    	ActionService.clearmActionHostUrl();
    	PreloadService.clearmActionHostUrl();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        isNeedFinish = true;
        isVibrateEnable = true;
        isSoundEnable = true;
        isAnimationEnable = true;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        isVibrateEnable = false;
        isSoundEnable = false;
        isAnimationEnable = false;
    }
    
    /**
     * Ends the screen with result 3012 whenever it stops while isNeedFinish is true, which is the
     * case after every onResume.
     */
    @Override
    public void onStop() {
    	super.onStop();
    	if (isNeedFinish) {
    	    setResult(3012);
    	    finish();
    	}
    }

    /**
     * isStopAll is set first so that a click worker still running stops at its next check. The
     * loader is then stopped, the countdown cancelled, the shared ActionModel emptied and the
     * service host URLs cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Console.e("ActionActivity", "onDestroy");
        isStopAll = true;
        if (mThread != null) {
            mThread.setStop();
            mThread.interrupt();
            mThread = null;
        }
        if (mCountTimer != null) {
            mCountTimer.cancel();
            mCountTimer = null;
        }

        ActionModel.getInstance().clear();

        clearHostUrl();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is handled here with result 3012 and finish, yet the method still returns false;
        // every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(3012);
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    
    /**
     * Click listeners go to the error view, back, rank, share, realdata, the advance checkbox and
     * its tips, but not to rule. The rank and default views are added only after every lookup is
     * done.
     */
    private void findView() {
        mActionWaiting = findViewById(R.id.view_action_waiting);
        mActionErrorInfo = findViewById(R.id.view_action_error_info);
        mActionErrorInfo.setOnClickListener(this);
        mainLayout = (RelativeLayout) findViewById(R.id.activity_layout_main);
        contentLayout = (RelativeLayout) findViewById(R.id.activity_layout_content);
        actionName = (TextView) findViewById(R.id.action_tv_name);
        linkName = (TextView) findViewById(R.id.link_tv_name);
        mCommentFlipper = (ViewFlipper) findViewById(R.id.flipper_comment_tv_name);
        optionLayout = (RelativeLayout) findViewById(R.id.activity_layout_option);
        rankLayout = (RelativeLayout) findViewById(R.id.rank_layout);
        ruleText = (TextView) findViewById(R.id.rule_text);
        ruleScrollView = (ScrollView) findViewById(R.id.rule_scrollview);
        back = (ImageButton) findViewById(R.id.activity_ib_back);
        back.setOnClickListener(this);
        rule = (ImageButton) findViewById(R.id.activity_ib_rule);
        rank = (ImageButton) findViewById(R.id.activity_ib_rank);
        rank.setOnClickListener(this);
        share = (ImageButton) findViewById(R.id.activity_ib_share);
        share.setOnClickListener(this);
        textShare = (TextView) findViewById(R.id.activity_ib_share_text);
        realdata = (ImageButton) findViewById(R.id.activity_ib_realdata);
        realdata.setOnClickListener(this);
        imageViewIcon = (ImageView) findViewById(R.id.imageview_bg_icon);
        
        mainLinearLayout = (LinearLayout) findViewById(R.id.main_layout);

        mAdvanceCheckBox = (CheckBox) findViewById(R.id.cb_advance);
        mAdvanceCheckBox.setOnClickListener(this);
        mAdvanceTips = (TextView) findViewById(R.id.tv_advance_tips);
        mAdvanceTips.setOnClickListener(this);
        
        // add view
        initRankView();
        initDefaultView();
    }
    
    /**
     * Needs mAction to be non-null; it is called from onCreate only when the model already had the
     * action.
     */
    void init() {
        setNoticeTime(mAction.notice_time);

        // The checkbox state comes from the "is_advance_check" preference, default false. When it
        // is checked, the tips show and message 307 goes to H after 5000 ms.
        mAdvanceCheckBox.setChecked(PreferenceUtil.getInstance(this).getBoolean("is_advance_check", false));
        if (mAdvanceCheckBox.isChecked()) {
            mAdvanceTips.setVisibility(View.VISIBLE);
            Message msg = Message.obtain();
            msg.what = 307;
            H.sendMessageDelayed(msg, 5000L);
        } else {
            mAdvanceTips.setVisibility(View.INVISIBLE);
        }
        
        mActionState.mOptionNum = mAction.option_num;
        Console.e("init", "mUserOptionScore=" + mActionState.mUserOptionScore);
        handleAction(null);
        
        // Preload data already held by ActionPreloadData leads to message 20 at once. Otherwise it
        // is fetched on a background thread and passed to procPreloadData there.
        mData = ActionPreloadData.getInstance().getData(mActiveId);
        if (mData != null) {
            Message msg = new Message();
            msg.what = 20;
            H.sendMessage(msg);
        } else {
            Thread t = new Thread() {
                @Override
                public void run() {
                    String ret = PreloadService.getService().getPreload(ActionActivity.this, mActiveId);
                    procPreloadData(ret);
                }
            };
            t.start();
        }
        
        // The loader is created at once but started only after a one-second sleep of the calling
        // thread; an interrupt during the sleep is ignored and the start still happens.
        mThread = new LoaderThread();
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e1) {}
        mThread.start();
    }
    
    /**
     * A non-empty comment is shown only when it differs from the flipper's tag, so repeated state
     * with the same comment does not restart the scroll. With no comment, the title is restored
     * only if the flipper is not visible or has never shown a comment; a flipper still running
     * finishes and restores the title through its own listener.
     */
    private void handleComment() {
        String tag = (String) mCommentFlipper.getTag();
        if (mActionState.mComment != null && mActionState.mComment.length() > 0) {
            if (tag == null || !mActionState.mComment.equals(tag)) {
                Console.i("comment", "will display comment");
                displayComment();
            }
        } else {
            if (mCommentFlipper.getVisibility() != View.VISIBLE || tag == null) {
                mCommentFlipper.setVisibility(View.GONE);
                nCountFlipper = 0;
                linkName.setVisibility(View.VISIBLE);
                linkName.setText(mActionState.mTitle);
            }
        }
    }
    
    /**
     * Splits the comment into lines by estimated pixel width. A char below 256 counts half the
     * font size (integer division) and any other char counts the full size. A line closes at the
     * char that brings the sum to maxWidth. Example: width 1000 gives maxWidth 600 and minWidth
     * 200, and font 30 with 25 wide chars gives chars 0 to 19 (600) and then 20 to 24 (150).
     */
    private void displayComment() {
        mCommentFlipper.stopFlipping();
        mCommentFlipper.removeAllViews();
        
        int width = ContextUtil.getDisplayWidth(this);
        int maxWidth = width * 3 / 5;  // pix
        int minWidth = width * 1 / 5;  // pix
        
        // split the comment into lines that fit the display width
        ArrayList<String> strList = new ArrayList<String>();
        String comment = mActionState.mComment;
        mCommentFlipper.setTag(comment);
        int len = comment.length();
        float length = 0;
        int begin = 0;
        float temLength = 0;
        int fontSize = getResources().getDimensionPixelSize(R.dimen.action_comment_textsize);  // pix
        // The last char always adds a line in one branch or the other, so a non-empty comment,
        // which is all handleComment passes, yields at least one line.
        for (int i = 0; i < len; i++) {
            if (comment.charAt(i) < 256) {
                length += (fontSize / 2);
            } else {
                length += fontSize;
            }
            if (length >= maxWidth) {
                String temStr;
                if (i == len - 1) {
                    temStr = comment.substring(begin);
                } else {
                    temStr = comment.substring(begin, i + 1);
                }
                strList.add(temStr);
                temLength = length;
                begin = i + 1;
                length = 0;
            } else {
                if (i == len - 1) {
                    String temStr = comment.substring(begin);
                    strList.add(temStr);
                    temLength = length;
                }
            }
        }
        
        // a short last line is joined to the one before it
        int listSize = strList.size();
        // Only the last line's width is checked. In the example its 150 is at most 200, so it is
        // appended to the line before and one 25-char line remains.
        if (listSize > 1 && temLength <= minWidth) {
            strList.set(listSize - 2, strList.get(listSize - 2) + strList.get(listSize - 1));
            strList.remove(listSize - 1);
        }
        listSize = strList.size();
        // The roughly 3000 ms cycle is shared by the lines, for example 1500 ms each for two
        // lines. The blank entry added afterward lets the last line scroll out before the flipper
        // hides.
        int flipInt = 3000 / listSize;
        strList.add("");
        listSize++;
        
        mCommentFlipper.setFlipInterval(flipInt);
        Animation animationIn = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        mCommentFlipper.setInAnimation(animationIn);
        mCommentFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
        
        nCountFlipper = 0;
        // Each finished in-animation counts one step. When the count reaches the child count (the
        // lines plus the blank), flipping stops, the count resets and the title line replaces the
        // flipper.
        animationIn.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation animation) {
                nCountFlipper++;
                if (nCountFlipper >= mCommentFlipper.getChildCount()) {
                    mCommentFlipper.stopFlipping();
                    nCountFlipper = 0;
                    mCommentFlipper.setVisibility(View.GONE);
                    linkName.setVisibility(View.VISIBLE);
                    linkName.setText(mActionState.mTitle);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        if (mCommentFlipper.getChildCount() > 0) {
            mCommentFlipper.removeAllViews();
        }
        for (int i = 0; i < listSize; i++) {
            Console.i("comment", strList.get(i));
            TextView textView = new TextView(this);
            textView.setText(strList.get(i));
            textView.setMaxLines(1);
            textView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.action_comment_toppadding), 0, 0);
            
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
            textView.setShadowLayer(1.0F, 0.0F, 1.0F, 16704126);
            textView.setTextColor(-16777216);
            textView.setSingleLine(true);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            mCommentFlipper.addView(textView);
        }
        
        linkName.setVisibility(View.GONE);
        mCommentFlipper.setVisibility(View.VISIBLE);
        mCommentFlipper.startFlipping();
    }

    /**
     * Picks the option view from the parsed option_num when it is positive, and otherwise from the
     * size of option_list. For example, a non-numeric option_num with three options gives
     * ThreeOptionsView, and option_num "10" gives the list view. Counts 0 and 1 both use the
     * one-option view.
     */
    private void initUI() {
        mAdvanceCheckBox.setVisibility(View.VISIBLE);
        handleComment();
        mActionState.mOptionNum = mAction.option_num;

        if (mAction != null) {
            int listLen = 0;
            if (mAction.option_list != null) {
                listLen = mAction.option_list.size();
            }
            int listSize = 0;
            try {
                listSize = Integer.parseInt(mActionState.mOptionNum);
            } catch (Exception e) {}
            if(listSize > 0){
                listLen = listSize;
            }
            Console.e("ActionActivity", "num=" + listLen);
            switch (listLen) {
                case 0:
                    optionLayout.removeAllViews();
                    initOne();
                    optionLayout.addView(view);
                    break;
                case 1:
                    optionLayout.removeAllViews();
                    initOne();
                    optionLayout.addView(view);
                    break;
                case 2:
                    optionLayout.removeAllViews();
                    initTwo();
                    optionLayout.addView(view);
                    break;
                case 3:
                    optionLayout.removeAllViews();
                    initThree();
                    optionLayout.addView(view);
                    break;
                case 4:
                    optionLayout.removeAllViews();
                    initFour();
                    optionLayout.addView(view);
                    break;
                case 5:
                    optionLayout.removeAllViews();
                    initFive();
                    optionLayout.addView(view);
                    break;
                case 6:
                    optionLayout.removeAllViews();
                    initSix();
                    optionLayout.addView(view);
                    break;
                case 7:
                    optionLayout.removeAllViews();
                    initSeven();
                    optionLayout.addView(view);
                    break;
                case 8:
                    optionLayout.removeAllViews();
                    initEight();
                    optionLayout.addView(view);
                    break;
                default:
                    optionLayout.removeAllViews();
                    initList();
                    optionLayout.addView(view);
            }
        }
    }
    
    
    /**
     * Each init method sets both mViewListener and view. initUI adds that view to optionLayout,
     * and applyRotation animates it, so the latest choice is the one rotated.
     */
    private void initOne() {
        Console.e("ActionActivity", "initOne");
        mViewListener = new OneOptionView(this);
        view = mViewListener.getView();
        mViewListener.setOriginalUI();
    }
    
    
    private void initTwo() {
        Console.e("ActionActivity", "initTwo");
        mViewListener = new TwoOptionsView(this);
        view = mViewListener.getView();
        mViewListener.setOriginalUI();
    }

    
    private void initThree() {
        Console.e("ActionActivity", "initThree");
        mViewListener = new ThreeOptionsView(this);
        view = mViewListener.getView();
        mViewListener.setOriginalUI();
    }
    
    private void initFour() {
        Console.e("ActionActivity", "initFour");
        mViewListener = new FourOptionsView(this);
        view = mViewListener.getView();
        mViewListener.setOriginalUI();
    }
    
    private void initFive() {
        Console.e("ActionActivity", "initFive");
    	mViewListener = new FiveOptionsView(this);
        view = mViewListener.getView();
        mViewListener.setOriginalUI();
    }

    private void initSix() {
        Console.e("ActionActivity", "initSix");
    	mViewListener = new SixOptionsView(this);
        view = mViewListener.getView();
        mViewListener.setOriginalUI();
    }
    
    private void initSeven() {
        Console.e("ActionActivity", "initSeven");
    	mViewListener = new SevenOptionsView(this);
        view = mViewListener.getView();
        mViewListener.setOriginalUI();
    }
    
    private void initEight() {
        Console.e("ActionActivity", "initEight");
    	mViewListener = new EightOptionsView(this);
        view = mViewListener.getView();
        mViewListener.setOriginalUI();
    }
    
    private void initList() {
        Console.e("ActionActivity", "initList");
    	mViewListener = new ListOptionsView(this);
        view = mViewListener.getView();
        mViewListener.setOriginalUI();
    }

    /**
     * Text that does not parse leaves 0, which falls back to 2. For example "10" gives 10 and "45"
     * gives 2.
     */
    private void setNoticeTime(String noticeTime) {
        int tem = 0;
        try {
            tem = Integer.parseInt(noticeTime);
            
        } catch (Exception e) {}
        
        if (tem <= 30 && tem >= 2) {
            mDelayTime = tem;
        } else {
            mDelayTime = 2;
        }
        Console.e("ActionActivity", "mDelayTime=" + mDelayTime);
    }
    
    /* 转动动画 */
    
    private final class DisplayNextView implements Animation.AnimationListener {

        /**
         * Position passed on to SwapViews when the rotation ends.
         */
        private final int mPosition;

        private DisplayNextView(int position) {
            mPosition = position;
        }

        public void onAnimationStart(Animation animation) {
        }

        /**
         * Posting to the view runs SwapViews on the view's message queue after the animation has
         * fully ended, not inside the callback.
         */
        public void onAnimationEnd(Animation animation) {
            view.post(new SwapViews(mPosition));
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Does nothing while paused. In that case no DisplayNextView is attached, so SwapViews is
     * never posted for that click. The 350 ms rotation keeps its end state and speeds up as it
     * goes.
     */
    private void applyRotation(int position, float start, float end) {
        if (isAnimationEnable) {
            final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, true, false);

            rotation.setDuration(350L);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new AccelerateInterpolator());
            rotation.setAnimationListener(new DisplayNextView(position));

            view.startAnimation(rotation);
        }
    }
    
    /**
     * Sent as the last argument of getActionStatus, as "1" when the advance box is checked and "0"
     * otherwise.
     */
    private String getRisk() {
        return mAdvanceCheckBox.isChecked() ? "1" : "0";
    }
    
    /**
     * The running loader is only interrupted here, not given setStop, before the request starts on
     * a worker thread.
     */
    public void handleClick(final int index) {
    	if (mThread != null) {
    		mThread.interrupt();
    		mThread = null;
    	}
        Thread t = new Thread() {
            public void run() {

                int k = 3;
                boolean isSuccess = false;
                // The test sees k as 3, 2 and 1, so there are at most three passes; setting k to 0
                // on success makes the next test fail.
                while (k-- > 0) {
                    try {
                        String ret = null;
                        // A request is sent only when mStep is "2"; any other step leaves ret
                        // null, so all three passes send nothing and message 104 follows. A null
                        // mStep throws inside the try and counts as a failed pass.
                        if (mActionState.mStep.equals("2")) {
                            ret = ActionService.getService().getActionStatus(ActionActivity.this, 
                                    mActiveId,
                                    mActionState.mLinkId, mAction.option_list.get(index).option_id, "7",
                                    getRisk());
                        }
                        if (isStopAll) {
                            return;
                        }
                        Console.e("handleClick", ret);
                        if (ret != null) {
                            // Success needs a "Response" object whose "result-code" is "0" and
                            // that json2Action turns into an Action. A JSON error or a bad option
                            // index is logged and only uses up one pass.
                            JSONObject j = new JSONObject(ret);
                            JSONObject resp = j.getJSONObject("Response");
                            
                            if(resp != null){
	                            String result = resp.getString("result-code");
	                            if(result != null && "0".equals(result)){
	                            	Action action = Action.json2Action(resp);
	                            	if(action != null){
	                            		isSuccess = true;
	                            		k = 0;
	                            		setNoticeTime(action.notice_time);
	                            		// handleAction runs here on the worker thread, after the
	                            		// notice delay has been updated from the new action.
	                            		handleAction(action);
	                            	}
	                                
	                            }
                            }
                        }
                    } catch (Exception e) {
                        Console.printStackTrace(e);
                    }
                }
                if (!isSuccess) {
                    H.sendEmptyMessage(104);
                }
                
                // A new loader always starts about one second after the attempts end, whether or
                // not they succeeded, unless isStopAll caused an early return.
                mThread = new LoaderThread();
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e1) {}
                mThread.start();
            }
        };
        t.start();
    }
    
    /**
     * Rank and realdata are shown or hidden together. With an empty or missing real_time, realdata
     * still shows but with the disabled image.
     */
    void showFuncButton(boolean enable) {
        if (enable) {
            rank.setVisibility(View.VISIBLE);
            realdata.setVisibility(View.VISIBLE);
            if (mAction.real_time == null || mAction.real_time.length() == 0) {
                realdata.setImageResource(R.drawable.bt_realdata_disable);
            }
        } else {
            rank.setVisibility(View.INVISIBLE);
            realdata.setVisibility(View.INVISIBLE);
        }
    }
}
