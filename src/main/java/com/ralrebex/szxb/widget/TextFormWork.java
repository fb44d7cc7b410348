/*
 * Lays out a feed item's text and pictures on a canvas. A background thread walks the content
 * string one character at a time. It measures the text with the shared Paint and breaks it into
 * PublishLine rows of text segments. The tags <br/>, <b>, </b> and <img/> insert half-row spacers,
 * switch to a bold paint or reserve picture areas. Positions are kept in row units (lineNum) and
 * turned into pixels with baseY. When the walk ends, the total pixel height goes to the handler as
 * the message code. onDrawCanvas then draws only rows and pictures near the scroll window, adding
 * each picture's ImageView the first time it is seen.
 */
package com.ralrebex.szxb.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Content_Channel;
import com.ralrebex.szxb.util.ImageFitProcessor;
import com.ralrebex.szxb.util.ImageUtil;
import com.ralrebex.szxb.util.PublishUtils;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 画布上的资讯文本编辑
 */
public class TextFormWork {
	private static final String TAG = "TextFormWork";
	/**
	 * Finished rows in layout order, filled by the worker thread and read by onDrawCanvas.
	 */
	private Vector<PublishLine> vector = new Vector<PublishLine>();
	private Vector<PicPublishNor> vectorPic = new Vector<PicPublishNor>();
	/**
	 * Stack of open <b> tags. Only true is ever pushed, so any entry means bold is active, and
	 * each </b> pops one.
	 */
	private Vector<Boolean> isBoldVector = new Vector<Boolean>();
	private PublishLine publishLine;
	/**
	 * Text of the current segment that is not yet placed in publishLine.
	 */
	private StringBuffer sb;
	private String mString;
	private Paint mPaint;
	/**
	 * Current row position in row units. Spacers add 0.5, and full-width pictures jump it past
	 * their height.
	 */
	private float lineNum = 0;
	private float viewWidth;
	/**
	 * Pixel height of one row (font bottom minus top), used to convert row units to pixels and
	 * back.
	 */
	private float baseY;
	/**
	 * Top and bottom of the visible region in pixels, read by onDrawCanvas.
	 */
	private int[] mScrollY;
	private Context mContext;
	private int mainLeftOffset; // 主页距离屏幕左边框的距离
	private Content_Channel mContent;
	private ImageFitProcessor mProcessor;
	private Drawable drawable;
	private ImageFitProcessor mOnePicProcessor;
	private Thread thread = null; // 描述区域处理线程
	private CharDealRunable runable = null;
	/**
	 * Number of feed images. Exactly one gives a small picture at the right with text wrapped
	 * beside it; any other count gives each picture full-width rows.
	 */
	private int count;
	private RalrebexImgShowDialog dialog;
	private TypeSettingRelativeLayout.TypeSettingHandler mHandler;
	private int onePicWidth;

	private int onePicHeight;

	private int onePicOffset;

	private int morePicWidth;

	private int morePicHeight;

	public TextFormWork(float viewWidth, Context context, TypeSettingRelativeLayout.TypeSettingHandler handler) {
		super();
		int outOffset = context.getResources().getDimensionPixelSize(R.dimen.type_setting_outoffset_leftright);
		// Text width excludes the outer margin on both sides, while morePicWidth below keeps the
		// unreduced width.
		this.viewWidth = viewWidth - outOffset * 2;
		mContext = context;
		drawable = mContext.getResources().getDrawable(R.drawable.bg_system_message_icon);
		onePicWidth = context.getResources().getDimensionPixelSize(R.dimen.content_pic_one_width);
		onePicHeight = context.getResources().getDimensionPixelSize(R.dimen.content_pic_one_height);
		onePicOffset = context.getResources().getDimensionPixelSize(R.dimen.content_pic_one_offset);
		morePicWidth = (int) viewWidth;
		morePicHeight = mContext.getResources().getDimensionPixelSize(R.dimen.content_pic_height);
		mainLeftOffset = mContext.getResources().getDimensionPixelSize(R.dimen.type_setting_outoffset_leftright);
		mHandler = handler;
	}

	/**
	 * True while at least one <b> is open; measuring and new segments then use a bold paint.
	 */
	private boolean isBold() {
		int size = isBoldVector.size();
		boolean isBold = false;
		for (int i = 0; i < size; i++) {
			boolean b = isBoldVector.get(i);
			if (b) {
				isBold = true;
				break;
			}
		}
		return isBold;
	}

	public void setContent(Content_Channel content) {
		Console.d(TAG, "测试 " + content.content);
		mContent = content;
		onChange();
	}

	public void onChange() {
		init();
	}

	public void setScrollY(int[] y) {
		mScrollY = y;
	}

	/**
	 * Keeps punctuation from opening a row. When the overflowing character is punctuation, the
	 * tail of sb from its last non-punctuation character is cut off and returned, to be carried to
	 * the next row. For example, sb "abc," with c "." returns "c," and leaves "ab". Returns ""
	 * when c is not punctuation or sb holds only punctuation.
	 */
	private String punctuationDealWith(char cu) {
		if (PublishUtils.isPunctuation(cu)) {
			StringBuffer word = new StringBuffer();
			int len = sb.length();
			for (int i = len - 1; i >= 0; i--) {
				char c = sb.charAt(i);
				if (!PublishUtils.isPunctuation(c)) {
					word.append(sb.substring(i));
					sb.delete(i, sb.length());
					break;
				}
			}
			return word.toString();
		}
		return "";
	}

	private float getBaseY() {
		Paint.FontMetrics metrics = mPaint.getFontMetrics();
		return metrics.bottom - metrics.top;
	}

	/**
	 * 获取默认的文字开始的时候相应要移动到的空白的位置
	 */
	private float getTextTopOffset() {
		Paint.FontMetrics metrics = mPaint.getFontMetrics();
		// Row height plus the negative ascent. The single-picture layout divides this by baseY to
		// get the picture's starting row.
		return baseY + metrics.ascent;
	}

	private void init() {
		// Stops and joins any earlier worker before resetting the shared vectors, so the old
		// thread does not write into the new layout.
		if (runable != null) {
			runable.setRunning(false);
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			runable = null;
			thread = null;
		}
		count = mContent.feed_images.size();
		mString = mContent.content;
		mPaint = getPaint();
		baseY = getBaseY();
		sb = new StringBuffer();
		vector.clear();
		vectorPic.clear();
		isBoldVector.clear();
		publishLine = new PublishLine(mPaint, 0);
		lineNum = 0;
		startThread();
	}

	private void startThread() {
		runable = new CharDealRunable();
		thread = new Thread(runable);
		thread.start();
	}

	private Paint getPaint() {
		return PublishUtils.getPaint(mContext);
	}

	/**
	 * 为了配合背景，如果有图片出现的地方将会有一定的缩进，请配合使用
	 */
	private float[] getRange(float heigh) {
		// Rows from 0 up to height/baseY lie beside the single picture. For example, 300 px at
		// baseY 50 gives rows 0 to 6, which the worker narrows.
		float a = 0;
		float[] array = new float[2];
		array[0] = a;
		array[1] = heigh / baseY;
		return array;
	}

	/**
	 * 获取字符串宽度
	 */
	private float getMeasureText(String string) {
		float w;
		// Inside <b>, a fresh bold copy of the paint measures the text.
		if (!isBold()) {
			w = mPaint.measureText(string);
		} else {
			w = getBoldPaint().measureText(string);
		}
		return w;
	}

	/**
	 * 管理标签
	 */
	private void managerLable(String tag, int current) {
		// <br/> is matched after removing plain and ideographic spaces. It pushes the row if there
		// is pending text or placed text, then adds a half-row spacer unless the last row already
		// is one.
		if ("<br/>".equals(getNoSpace(tag))) {
			if (!"".equals(getNoSpace(sb.toString())) || !"".equals(publishLine.getText())) {
				TextPublishNor publishBase = getTextPublishNor();
				publishLine.setPublishBase(publishBase);
				vector.add(publishLine);
				lineNum += 1;
				publishLine = new PublishLine(mPaint, lineNum);
			}
			if (!isLinebreaks()) {
				vector.add(getOneEmptyPublishLine());
			}
			sb = new StringBuffer();
		} else if ("<img/>".equals(tag)) {
			int w = 0;
			int offset = 0;
			int h = 0;
			float line = 0;
			// A single picture sits at the right edge. For example, viewWidth 600, picture 200,
			// offset 20 and left margin 30 give x = 410.
			if (count == 1) {
				w = onePicWidth;
				offset = (int) (viewWidth - onePicWidth - onePicOffset + mainLeftOffset);
				h = onePicHeight;
				line = getTextTopOffset() / baseY;
			} else {
				if (!isLinebreaks()) {
					vector.add(getOneEmptyPublishLine());
				}
				w = morePicWidth;
				h = morePicHeight;
				line = lineNum;
			}
			// Picture end in row units. For example, start row 3, height 200 and baseY 40 give 8.
			float endLine = line + h / baseY;
			PicPublishNor base = new PicPublishNor(mPaint, line, offset, endLine);
			base.setWidthHeight(w, h);
			vectorPic.add(base);
			// Full-width pictures push the text below them: lineNum jumps to endLine, then a
			// spacer and a new row follow.
			if (count != 1) {
				lineNum = endLine;
				vector.add(getOneEmptyPublishLine());
				publishLine = new PublishLine(mPaint, lineNum);
			} else {
				// current equals the content length only when this tag is the last thing in the
				// content, so the remaining text is flushed here.
				if (current == mString.length()) {
					TextPublishNor publishBase = getTextPublishNor();
					publishBase.setString(sb.toString());
					publishLine.setPublishBase(publishBase);
					vector.add(publishLine);
					sb = new StringBuffer();
					lineNum += 1;
					vector.add(getOneEmptyPublishLine());
				}
			}
		} else if ("<b>".equals(tag)) {
			// Pending text before <b> becomes a segment that keeps the paint in effect before the
			// tag.
			if (!"".equals(getNoSpace(sb.toString()))) {
				TextPublishNor textPublishNor = getTextPublishNor();
				publishLine.setPublishBase(textPublishNor);
				sb = new StringBuffer();
			}
			isBoldVector.add(true);
		} else if ("</b>".equals(getNoSpace(tag))) {
			// Text that ends at </b> is built before the pop, so it is drawn bold.
			if (sb.length() != 0) {
				TextPublishNor textPublish = getTextPublishNor();
				publishLine.setPublishBase(textPublish);
				sb = new StringBuffer();
			}
			if (isBoldVector.size() != 0) {
				isBoldVector.remove(isBoldVector.size() - 1);
			}
			// When </b> ends the content, the row holding its segments is pushed here, because no
			// later character will push it.
			if (current == mString.length() && publishLine.getTextListSize() != 0) {
				vector.add(publishLine);
				lineNum += 1;
			}
		}
	}

	private PublishLine getOneEmptyPublishLine() {
		PublishLine empty = new PublishLine(mPaint, lineNum);
		empty.setEmpty(true);
		// Each spacer row advances layout by half a row.
		lineNum += 0.5;
		return empty;
	}

	private TextPublishNor getTextPublishNor() {
		// The segment starts at the summed width of the segments already on the row, so bold and
		// normal runs sit side by side.
		TextPublishNor publishBase = new TextPublishNor(mPaint, lineNum, publishLine.getEndIndex());
		if (isBold()) {
			publishBase.setPaint(getBoldPaint());
		}
		publishBase.setString(sb.toString());
		return publishBase;
	}

	/**
	 * True when there are no rows yet or the last row is a spacer. This marks a paragraph start
	 * and prevents doubled spacers.
	 */
	private boolean isLinebreaks() {
		int size = vector.size();
		boolean isEmpty;
		if (size > 0) {
			PublishLine publish = vector.elementAt(size - 1);
			isEmpty = publish.isEmpty;
		} else {
			isEmpty = true;
		}
		return isEmpty;
	}

	private String getNoSpace(String tag) {
		return tag.replaceAll("\u3000", "").replaceAll(" ", "");
	}

	public abstract class PublishBase {
		float lineNum;
		protected float start;
		Paint mPaint;

		public PublishBase(Paint paint, float lineNum, float Hstart) {
			super();
			this.lineNum = lineNum;
			this.start = Hstart;
			setPaint(paint);
		}

		public void setPaint(Paint paint) {
			mPaint = paint;
		}

		public abstract void onDraw(Canvas canvas, float baseY);
	}

	public class TextPublishNor extends PublishBase {
		protected String text;

		public TextPublishNor(Paint paint, float lineNum, float Hstart) {
			super(paint, lineNum, Hstart);
		}

		@Override
		public void onDraw(Canvas canvas, float baseY) {
			// The baseline sits at the bottom of the row. For example, lineNum 2 and baseY 40 give
			// y = 120.
			canvas.drawText(text, start, (lineNum + 1) * baseY, mPaint);
		}

		public void setString(String teString) {
			text = teString;
		}

		public int getLength() {
			return text.length();
		}

		public String getText() {
			return text;
		}

		public float getMeasureText() {
			return mPaint.measureText(text);
		}
	}

	public class PicPublishNor extends PublishBase {
		private ImageView img;
		private boolean isSubView = false;
		private boolean mPause = false;
		private int mPosition = -1;
		private int w, h;
		float endLineNum;
		private String url;

		public PicPublishNor(Paint paint, float lineNum, float Hstart, float endLineNum) {
			super(paint, lineNum, Hstart);
			this.endLineNum = endLineNum;
		}

		public void setWidthHeight(int w, int h) {
			this.w = w;
			this.h = h;
		}

		/**
		 * position is this picture's index in vectorPic and is also used as the feed_images index.
		 * Past that list's end, the picture is marked as added without a view, so it is not tried
		 * again.
		 */
		public void onPicDraw(final Context mContext, RelativeLayout viewGroup, final int position) {
			mPosition = position;
			if (img == null) {
				if (mPosition >= mContent.feed_images.size()) {
					isSubView = true;
				} else {
					img = new ImageView(mContext);
					img.setBackgroundColor(Color.BLACK);
					img.setImageDrawable(drawable);
					img.setScaleType(ImageView.ScaleType.CENTER);
					RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(w, h);
					url = mContent.feed_images.get(position).getImage_id();
					lay.leftMargin = (int) start;
					// Converts the start row to a top margin using fresh font metrics.
					lay.topMargin = (int) (lineNum * getBaseY());
					Console.d(TAG, "资讯图片宽 " + w + ", 资讯图片高 " + h);
					ImageUtil.getInstance()
							.setImage((Activity) mContext, null, img, url, w, h);
					img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (dialog == null) {
								dialog = new RalrebexImgShowDialog(mContext);
							}
							dialog.show(mContent, position);
						}
					});
					viewGroup.addView(img, lay);
					// Set after adding the view, so onDrawCanvas adds each picture's view at most
					// once.
					isSubView = true;
				}
			}
		}

		@Override
		public void onDraw(Canvas canvas, float baseY) {
		}

		public boolean isSubView() {
			return isSubView;
		}

		public void setOnPause(boolean b) {
			mPause = b;
			// Only un-pausing reloads the image; pausing just stores the flag.
			if (img != null && !b) {
				Console.d(TAG, "资讯图片宽 " + w + ", 资讯图片高 " + h);
				ImageUtil.getInstance()
						.setImage((Activity) mContext, null, img, url, w, h);
			}
		}

		public void recyleBitmap() {
			// Swaps the loaded image for the placeholder; onDrawCanvas does this for pictures
			// outside the window.
			if (img != null) {
				img.setImageBitmap(null);
				img.setImageDrawable(drawable);
			}
		}
	}

	public class PublishLine {
		/**
		 * 存放字符的数据结构
		 */
		ArrayList<TextPublishNor> list = new ArrayList<TextPublishNor>();
		float lineNum = 0;
		Paint mPaint;
		boolean isEmpty;

		public PublishLine(Paint paint, float num) {
			mPaint = paint;
			lineNum = num;
		}

		public void onDraw(Canvas canvas, float baseY) {
			if (!isEmpty) {
				int size = list.size();
				for (int i = 0; i < size; i++) {
					TextPublishNor publish = list.get(i);
					publish.onDraw(canvas, baseY);
				}
			}
		}

		public void setEmpty(boolean b) {
			isEmpty = b;

		}

		public boolean isEmpty() {
			return isEmpty;
		}

		public void setPublishBase(TextPublishNor publish) {
			list.add(publish);
		}

		/**
		 * x position where the next segment starts, with each segment measured by its own paint.
		 */
		public float getEndIndex() {
			float length = 0;
			int size = list.size();
			for (int i = 0; i < size; i++) {
				TextPublishNor publishBase = list.get(i);
				length += publishBase.getMeasureText();
			}
			return length;
		}

		public String getText() {
			int size = list.size();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < size; i++) {
				TextPublishNor publishBase = list.get(i);
				sb.append(publishBase.getText());
			}
			return sb.toString();
		}

		public int getTextListSize() {
			return list.size();
		}
	}

	private class CharDealRunable implements Runnable {
		volatile boolean running = true;

		@Override
		public void run() {
			// Captured so the height is reported only if the content was not replaced while this
			// run walked it.
			String feedId = mContent.feed_id;
			char c = 0;
			int size = mString.length();
			int i = 0;
			while (running && i < size) {
				try {
					c = mString.charAt(i);
					int index = 0;
					if ('<' == c) {
						// i moves past the tag, so managerLable receives the index just after it.
						index = mString.indexOf('>', i);
						String sub = mString.substring(i, index + 1);
						i = index + 1;
						managerLable(sub, i);
					} else {
						// At a paragraph start, two ideographic spaces indent the first row.
						if (sb.length() == 0 && isLinebreaks() && "".equals(publishLine.getText())) {
							sb.append("\u3000");
							sb.append("\u3000");
						}

						// Candidate row width: the new character plus pending text plus text
						// already on the row.
						String s = c + sb.toString() + publishLine.getText();

						float w = getMeasureText(s);
						float drawWidth = viewWidth;
						if (count == 1) {
							float[] ps = getRange(onePicHeight);
							float nowLine = lineNum;

							// Rows beside the single picture get a narrower width.
							if (nowLine >= ps[0] && nowLine <= ps[1]) {
								drawWidth = viewWidth - onePicWidth - onePicOffset;
							}
						}

						// On overflow, the pending text is flushed as a segment and the row
						// pushed; a new row then starts with any carried punctuation word.
						if (w > drawWidth) {
							String string = punctuationDealWith(c);
							TextPublishNor publishBase = getTextPublishNor();
							publishLine.setPublishBase(publishBase);
							vector.add(publishLine);
							lineNum += 1;
							publishLine = new PublishLine(mPaint, lineNum);
							sb = new StringBuffer();

							if (!"".equals(string)) {
								sb.append(string);
							}
						}
						// 处理末尾
						sb.append(c);
						// The last character flushes the final row.
						if (i == mString.length() - 1) {
							TextPublishNor publishBase = getTextPublishNor();
							publishLine.setPublishBase(publishBase);
							vector.add(publishLine);
							lineNum += 1;
						}
						i++;
					}
				} catch (Exception e) {
					running = false;
				}
			}

			if (feedId.equals(mContent.feed_id)) {
				if (mHandler != null) {
					// Total pixel height with a small extra. For example, lineNum 10.5 and baseY
					// 40 give 424, sent as the message code.
					int wholeLineNum = (int) ((lineNum + 0.1f) * baseY);
					mHandler.sendEmptyMessage(wholeLineNum);
					Console.i(TAG, "wholeLineNum = " + wholeLineNum);
				}
			}
		}

		public void setRunning(boolean run) {
			running = run;
		}
	}

	public void onDrawCanvas(Canvas canvas, RelativeLayout layout) {
		synchronized (this) {
			if (mScrollY != null) {
				// The window is widened by one row on each side. For example, scroll 400 to 800 at
				// baseY 40 draws rows 9 to 21.
				float start = mScrollY[0] / baseY;
				start -= 1;
				float end = mScrollY[1] / baseY;
				end += 1;
				Console.e(TAG, "Start: " + start);
				Console.e(TAG, "End: " + end);
				int size = vector.size();
				for (int i = 0; i < size; i++) {
					PublishLine line = vector.get(i);
					if (line.lineNum >= start && line.lineNum <= end) {
						line.onDraw(canvas, baseY);
					}
				}
				int sizePic = vectorPic.size();
				for (int i = 0; i < sizePic; i++) {
					PicPublishNor pic = vectorPic.get(i);
					// A picture counts as visible when its first or last row falls in the window;
					// otherwise its bitmap goes back to the placeholder.
					if (!(pic.lineNum >= start && pic.lineNum <= end || (pic.endLineNum >= start && pic.endLineNum <= end))) {
						pic.recyleBitmap();
					} else {

						if (!pic.isSubView) {
							pic.onPicDraw(mContext, layout, i);
						}
					}
				}

			}
		}
	}

	/**
	 * 画布暂停时，暂停图片加载
	 */
	public void setOnPausePicLoad(boolean b) {
		int size = vectorPic.size();
		for (int i = 0; i < size; i++) {
			PicPublishNor pic = vectorPic.get(i);
			pic.setOnPause(b);
		}
	}

	/**
	 * Created on first request and cached afterwards.
	 */
	private ImageFitProcessor getProcessorMore() {
		if (mProcessor == null) {
			mProcessor = new ImageFitProcessor(morePicWidth, morePicHeight);
		}
		return mProcessor;
	}

	private ImageFitProcessor getProcessorOne() {
		if (mOnePicProcessor == null) {
			mOnePicProcessor = new ImageFitProcessor(onePicWidth, onePicHeight);
		}
		return mOnePicProcessor;
	}

	private Paint getBoldPaint() {
		// Returns a new bold copy on each call, so each bold segment holds its own paint.
		Paint paint = new Paint(mPaint);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setFakeBoldText(true);
		return paint;
	}
}
