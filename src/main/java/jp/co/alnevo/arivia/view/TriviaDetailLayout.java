/*
 * Lays out HTML-formatted text as a vertical stack of single-line TriviaDetailTextView rows. The
 * number of characters per row is the layout's measured width divided by the width of one
 * reference character. The text is parsed with Html.fromHtml, split at each line separator, and
 * each piece is cut into rows of at most that many characters. Outside a Japanese default locale,
 * a cut is moved back to just after the last space. The width is read with getMeasuredWidth, so
 * this only produces rows once the layout has been measured.
 */
package jp.co.alnevo.arivia.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Locale;

import jp.co.alnevo.arivia.DemoActivity;
import jp.co.alnevo.debug.DebugLogger;
import jp.co.alnevo.util.UtilityTool;

/**
* Trivia詳細画面で表示文字列をレイアウトするためのViewです。
*/
public class TriviaDetailLayout extends LinearLayout {

	/** デバッグ出力用TAG */
	private static final String TAG = DemoActivity.class.getSimpleName();

	/** 改行コード */
	private static final String CRLF = System.getProperty("line.separator");

	public TriviaDetailLayout(Context context) {
		super(context);
		init(context);
	}

	public TriviaDetailLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	* 初期化を行います
	*
	* @param context コンテキスト
	*/
	private void init(Context context) {
		// Vertical orientation stacks each added row view below the previous one.
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	* Trivia詳細文字列を引数のHTMLタグを解釈して画面をレイアウトします。
	*
	* @param triviaDetail Trivia詳細文字列
	*/
	public void drawTriviaDetail(String triviaDetail) {
		// Existing rows are removed first, so a repeated call replaces the text instead of
		// appending to it.
		removeAllViewsInLayout();

		// 表示文字列がない場合は処理しません。
		if (triviaDetail.length() == 0) {
			return;
		}

		// 表示可能な文字数の算出
		int width = getMeasuredWidth();
		// This view is never added; it is created only to read the text size its init sets, so the
		// measured character width matches the rows that display the text.
		TriviaDetailTextView test = new TriviaDetailTextView(getContext());
		int wordWidth = test.getOneWordWidth();
		// Integer division rounds down, e.g. width 480 and character width 32 give 15 characters
		// per row. Before measurement the width is 0, which gives 0 and draws nothing.
		int lineWordCount = width / wordWidth;

		// １行に表示できない場合は処理しません。
		if (lineWordCount == 0) {
			return;
		}

		// html文字列を解釈します
		Spanned allSpanned = Html.fromHtml(triviaDetail);
		// The plain string is used only to find separator positions; the slices are taken from
		// allSpanned so the HTML styling spans stay on each row.
		String allString = allSpanned.toString();

		// \nがある場合は表示行が複数あるので順次Line単位に表示していきます。
		int crlfCount = UtilityTool.countMatches(allString, CRLF);
		if (crlfCount != 0) {
			int startIndex = 0;
			int endIndex = 0;

			// Each pass consumes exactly one separator; whatever follows the last separator is
			// drawn after the loop.
			for (int i = 0; i < crlfCount; i++) {
				// \n毎にCharSequenceをLine単位で区切ります
				endIndex = allString.indexOf(CRLF, startIndex);
				CharSequence lineCharSequence = allSpanned.subSequence(startIndex, endIndex);

				// Line単位に分割して表示します
				drawLine(lineCharSequence, lineWordCount);
				// The next segment starts one character past the separator.
				startIndex = endIndex + 1;
			}

			// 残りの文字列を表示します
			CharSequence lastLineCharSequence = allSpanned.subSequence(startIndex, allSpanned.length());
			// If the text ends with a separator, this segment is empty and drawLine still adds one
			// empty row.
			drawLine(lastLineCharSequence, lineWordCount);
		} else {
			// １行表示のみのときは表示行が１なのでそのまま表示
			drawLine(allSpanned, lineWordCount);
		}
	}


	/**
	* 引数で受け取ったCharSequenceを画面に描画するViewを作成して描画します。
	* 描画するときは SpanとSpanの間で必ず区切ってSpanの最終文字が単語の半分になるようにならないようにします。
	*
	* @param lineCharSequence 一行の文字列を表示します。
	* @param lineWordCount 一行の文字数
	*/
	private void drawLine(CharSequence lineCharSequence, int lineWordCount) {

		// 文字数が１行で描画する文字数を超えている場合
		if (lineCharSequence.length() > lineWordCount) {
			int lineStartIndex = 0;
			int lineNextIndex = 0;

			// With a length of 40 and lineWordCount 15, and no space adjustment, the rows are
			// [0,15), [15,30) and [30,40).
			while(lineStartIndex < lineCharSequence.length()) {
				TriviaDetailTextView lineView = new TriviaDetailTextView(getContext());

				// 描画する文字列の範囲が文字列の長さを超えないように調整
				lineNextIndex = lineStartIndex + lineWordCount;
				if (lineNextIndex > lineCharSequence.length()) {
					lineNextIndex = lineCharSequence.length();
				}

				// 日本語以外の場合にSpan区切りが単語と単語の間にあるか調べて切り取る範囲を調整します。
				if (!Locale.JAPAN.equals(Locale.getDefault())) {
					// The final chunk needs no word-boundary check, and this test also keeps
					// lineNextIndex + 1 inside the sequence.
					if (lineNextIndex != lineCharSequence.length()) {
						String lastWord = lineCharSequence.subSequence(lineNextIndex - 1, lineNextIndex).toString();
						String lastNextWord = lineCharSequence.subSequence(lineNextIndex, lineNextIndex + 1).toString();
						DebugLogger.i(TAG, "lastWord=" + lastWord + ", lastNextWord=" + lastNextWord);
						if (!TextUtils.isEmpty(lastWord) && !TextUtils.isEmpty(lastNextWord)) {
							// lastIndexOf searches backwards from lineNextIndex inclusive. For
							// "hello world foo" with 8 characters per row, the cut at 8 finds the
							// space at 5, and the row becomes "hello ".
							int blankIndex = lineCharSequence.toString().lastIndexOf(" ", lineNextIndex);
							DebugLogger.i(TAG, "blankIndex=" + blankIndex);
							// The space is accepted only if it lies inside the current row. With
							// no space (-1) or a word longer than a row, the hard cut stays, and
							// the row always advances.
							if ((blankIndex + 1) > lineStartIndex) {
								lineNextIndex = blankIndex + 1;
							}
						}
					}
				}

				lineView.setText(lineCharSequence.subSequence(lineStartIndex, lineNextIndex));
				addView(lineView);
				// The next row starts exactly where this one ended, so no characters are skipped
				// or repeated.
				lineStartIndex = lineNextIndex;
			}
		} else {
			// １行で描画可能な場合
			TriviaDetailTextView lineView = new TriviaDetailTextView(getContext());
			lineView.setText(lineCharSequence);
			addView(lineView);
		}
	}
}
