/*
 * Shows a modal tutorial as a swipeable series of page images, together with each page's title, an
 * HTML note and an OK button that closes the dialog. The constructor inflates the layout and
 * stores the page list. onCreate then looks up the views, attaches the inner adapter and registers
 * the dialog as the page listener. The adapter builds one ImageView per page from the page's image
 * bytes and recycles that bitmap when the pager drops the page. onPageSelected keeps the texts and
 * the OK button in step with the current page, and the OK button stays disabled until the last
 * page has been reached once.
 */
package jp.co.alnevo.arivia;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.alnevo.arivia.data.TutorialPageData;
import jp.co.alnevo.debug.DebugLogger;
import jp.co.alnevo.util.UtilityTool;

public class DialogTutorial extends Dialog implements ViewPager.OnPageChangeListener {

	private static final String TAG = DialogTutorial.class.getSimpleName();
	
	private ArrayList<TutorialPageData> mPageList;
	private Context mContext;
	
	private ViewPager mViewPager;
	
	private TextView mTextTitle;
	private TextView mTextNote;
	private Button mButtonOk;
	
	/**
	 * Set to true when the last page is selected and never reset, so the OK button stays enabled
	 * after swiping back.
	 */
	private boolean mButtonOkFlag = false;
	
	public DialogTutorial(Context context, int tutorialNo, ArrayList<TutorialPageData> eventData) {
		super(context, R.style.Theme_CustomDialog);
		mContext = context;
		setContentView(R.layout.dialog_tutorial);
		// Touches outside the dialog do not close it, so the user is led through the pages to the
		// OK button.
		setCanceledOnTouchOutside(false);
		
		mPageList = eventData;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mTextTitle = (TextView) findViewById(R.id.dialog_tutorial_text_title);
		mTextNote = (TextView) findViewById(R.id.dialog_tutorial_text_note);
		mButtonOk = (Button) findViewById(R.id.dialog_tutorial_btn_ok);
		mButtonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.dialog_tutorial_viewpager);
		mViewPager.setOnPageChangeListener(this);
		
		// The adapter gets the same list object as mPageList, so both agree on page order and
		// count.
		TutorialPagerAdapter adapter = new TutorialPagerAdapter(getContext(), mPageList);
		mViewPager.setAdapter(adapter);
		
		// Selecting page 0 by hand fills the texts and button state for the first page; the list
		// must hold at least one page, or get(0) throws.
		onPageSelected(0);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;
		try {
			// Every touch is fed to the pager before normal dispatch, so swipes that start over
			// the title, note or button also turn pages; any exception is logged and the event is
			// reported as unhandled.
			mViewPager.onTouchEvent(ev);
			result = super.dispatchTouchEvent(ev);
			
		}catch(Exception e) {
			DebugLogger.e(TAG, e.getMessage());
		}
		
		return result;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		DebugLogger.d(TAG, "onPageSelected: position="+position);
		
		TutorialPageData page = mPageList.get(position);
		mTextTitle.setText(page.getTitle(mContext));
		mTextNote.setText(Html.fromHtml(page.getNote(mContext)));
		
		// the ok button will enable when swiped to the last image
		if(position == mPageList.size()-1) {
			mButtonOkFlag = true;
		}
		// Example with three pages: before position 2 is reached the button is disabled and grey;
		// selecting 2 sets the flag, and going back to 1 leaves it enabled and black.
		if(mButtonOkFlag) {
			mButtonOk.setEnabled(true);
			mButtonOk.setTextColor(Color.BLACK);
		}else {
			mButtonOk.setEnabled(false);
			mButtonOk.setTextColor(Color.GRAY);
		}
	}
	
	
	private class TutorialPagerAdapter extends PagerAdapter {
		private final String TAG = TutorialPagerAdapter.class.getSimpleName();
		
		private Context mContext;
		
		private ArrayList<TutorialPageData> mDataList;
		
		public TutorialPagerAdapter(Context context, ArrayList<TutorialPageData> pageList) {
			mContext = context;
			mDataList = pageList;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			DebugLogger.d(TAG, "instantiateItem: position="+position);
			
			// Reads the dialog's own page list, which is the same list held in mDataList.
			TutorialPageData page = mPageList.get(position);
			
			// create a new image view and add it to the view pager
			ImageView view = new ImageView(mContext);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// A fresh bitmap is decoded from the page's byte array each time the pager creates
			// this page, which is why destroyItem recycles it.
			view.setImageBitmap(UtilityTool.getBitmapFromByteArray(page.getImage()));
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			DebugLogger.d(TAG, "destroyItem: position="+position);
			ImageView child = (ImageView)object;
			
			// recycle the bitmap
			BitmapDrawable bd = (BitmapDrawable) child.getDrawable();
			if(bd!=null) {
				Bitmap bmp = bd.getBitmap();
				bmp.recycle();
			}
			// Clearing the drawable stops the view from holding the bitmap that was just recycled.
			child.setImageDrawable(null);

			container.removeView(child);
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by its ImageView itself, as returned from instantiateItem.
			return view == object;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return mDataList.get(position).getTitle(mContext);
		}
		
	}
}
