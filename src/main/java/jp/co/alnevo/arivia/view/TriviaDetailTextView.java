/*
 * A single-row text view with a fixed text size and padding that draws a translucent horizontal
 * rule along its bottom edge. It also measures text with a fresh Paint at the view's text size.
 * The layout uses getOneWordWidth from an unattached instance to decide how many characters fit on
 * a row.
 */
package jp.co.alnevo.arivia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.co.alnevo.arivia.R;

/**
* 一行の文字列を表示するTextViewです。
*/
public class TriviaDetailTextView extends TextView {

	/** Context */
	private Context mContext = null;

	/** 下線描画ペイント */
	private Paint mFooterPaint = null;

	public TriviaDetailTextView(Context context) {
		super(context);
		init(context);
	}

	public TriviaDetailTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TriviaDetailTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	* 初期化処理を行います。
	*
	* @param context コンテキスト
	*/
	private void init(Context context) {
		mContext = context;
		mFooterPaint = new Paint();
		mFooterPaint.setStyle(Paint.Style.FILL);
		mFooterPaint.setStrokeWidth(3.0f);
		// The leading 44 byte of this ARGB colour is the alpha, so the rule is drawn partly
		// transparent over the background.
		mFooterPaint.setColor(Color.parseColor("#44CC6600"));

		setTextSize(16);
		// The 10-pixel bottom padding leaves room under the text for the rule drawn in onDraw.
		setPadding(0, 5, 0, 10);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// Drawn after super.onDraw so it sits on top, 3 pixels above the bottom edge inside the
		// bottom padding.
		canvas.drawLine(0, (height - 3), width, (height - 3), mFooterPaint);
	}

	/**
	* テキスト横幅を取得します。
	*
	* @return テキストの横幅 int型
	*/
	public int getTextWidth() {
		String text = this.getText().toString();

		Paint paint = new Paint();
		// A new Paint takes only the size from the view, not its typeface, and the float width is
		// truncated to int.
		paint.setTextSize(getTextSize());

		return (int)paint.measureText(text);
	}

	/**
	* 表示領域で使用する一文字のサイズを取得します。
	*
	* @return 一文字分の横幅
	*/
	public int getOneWordWidth() {
		// The width of the one_word string resource serves as the per-character unit for row
		// sizing.
		String text = mContext.getString(R.string.one_word);

		Paint paint = new Paint();
		paint.setTextSize(getTextSize());

		return (int)paint.measureText(text);
	}
}
