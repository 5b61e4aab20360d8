/*
 * Shows one Book passed in the intent as a scrolling detail page with three sections (info,
 * introduction, image guide) and a tab bar that jumps between them. onCreate binds the views, then
 * initData reads the Book, fills the text fields, hides empty introduction parts and builds the
 * keyword list. A tab tap recolors the tabs through selectTab and animates the ScrollView toward
 * an offset built from the measured heights of the blocks above that section. A touch listener
 * polls the scroll position after the finger lifts and, once the position stops changing, stores
 * it and logs whether the view sits at the top or the bottom.
 */
package com.syrilio.android.client.ui.book;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.book.GraphicAdapter;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BookInfoActivity extends BaseActivity implements View.OnClickListener {

	private ImageView titleBack;
	private TextView titleName;

	private LinearLayout tabLinear;
	private LinearLayout infoLinear;
	private TextView infoText;
	private View infoOrangeLine;
	private View infoTransparentLine;
	private LinearLayout introductionLinear;
	private TextView introductionText;
	private View introductionOrangeLine;
	private View introductionTransparentLine;
	private LinearLayout graphicLinear;
	private TextView graphicText;
	private View graphicOrangeLine;
	private View graphicTransparentLine;

	private ScrollView scrollView;
	private LinearLayout infoBlockLinear;
	private TextView authorText; // 作者
	private TextView isbnText; // ISBN
	private TextView pressText; // 出版社
	private TextView wordsNumberText; // 字数
	private TextView illustrationText; // 插图
	private TextView suitableAgeText; // 适用年龄
	private TextView impressionText; // 印次
	private TextView pagesNumberText; // 页数
	private TextView publicationDateText; // 出版日期
	private LinearLayout introductionBlockLinear;
	private TextView introductionTitleText; // 简介title
	private LinearLayout innerRecommend; // 编辑推荐title
	private TextView editorRecommendationText; // 编辑推荐内容
	private LinearLayout contentLayout; // 内容简介title
	private TextView contentText; // 内容简介内容
	private LinearLayout innerAuthor; // 作者简介title
	private TextView authorIntroText; // 作者简介内容
	private LinearLayout graphicBlockLinear;
	private TextView graphicTitleText; // 图书导览title
	private MyListView keywordListView; // 图书导览内容

	private View bottomView;
	private Button goTopButton;
	/**
	 * Scroll position captured by the touch listener once movement has settled after a touch.
	 */
	private int savedScrollY;
	/**
	 * First child of the ScrollView, looked up lazily in setupScrollListener; its measured height
	 * is the full content height used for the bottom check.
	 */
	private View scrollContent;

	/**
	 * Book received through the intent extra "data"; fillBookInfo dereferences it, so the
	 * launching code must supply it.
	 */
	private Book book;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_book_detail);
		// Views must be bound before initData, which reads and writes them.
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		titleBack = (ImageView) findViewById(R.id.title_back);
		titleName = (TextView) findViewById(R.id.title_name);

		tabLinear = (LinearLayout) findViewById(R.id.tab_linear);
		infoLinear = (LinearLayout) findViewById(R.id.info_linear);
		infoText = (TextView) findViewById(R.id.info_text);
		infoOrangeLine = (View) findViewById(R.id.info_orange_line);
		infoTransparentLine = (View) findViewById(R.id.info_transparent_line);
		introductionLinear = (LinearLayout) findViewById(R.id.introduction_linear);
		introductionText = (TextView) findViewById(R.id.introduction_text);
		introductionOrangeLine = (View) findViewById(R.id.introduction_orange_line);
		introductionTransparentLine = (View) findViewById(R.id.introduction_transparent_line);
		graphicLinear = (LinearLayout) findViewById(R.id.graphic_linear);
		graphicText = (TextView) findViewById(R.id.graphic_text);
		graphicOrangeLine = (View) findViewById(R.id.graphic_orange_line);
		graphicTransparentLine = (View) findViewById(R.id.graphic_transparent_line);

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		infoBlockLinear = (LinearLayout) findViewById(R.id.info_block_linear);
		authorText = (TextView) findViewById(R.id.author_text); // 作者
		isbnText = (TextView) findViewById(R.id.isbn_text); // ISBN
		pressText = (TextView) findViewById(R.id.press_text); // 出版社
		wordsNumberText = (TextView) findViewById(R.id.words_number_text); // 字数
		illustrationText = (TextView) findViewById(R.id.illustration_text); // 插图
		suitableAgeText = (TextView) findViewById(R.id.suitable_age_text); // 适用年龄
		impressionText = (TextView) findViewById(R.id.impression_text); // 印次
		pagesNumberText = (TextView) findViewById(R.id.pages_number_text); // 页数
		publicationDateText = (TextView) findViewById(R.id.publication_date_text); // 出版日期
		introductionBlockLinear = (LinearLayout) findViewById(R.id.introduction_block_linear);
		introductionTitleText = (TextView) findViewById(R.id.introduction_title_text); // 简介title
		innerRecommend = (LinearLayout) findViewById(R.id.inner_recommend); // 编辑推荐title
		contentLayout = (LinearLayout) findViewById(R.id.inner_inner); // 内容简介title
		innerAuthor = (LinearLayout) findViewById(R.id.inner_author); // 作者简介title
		editorRecommendationText = (TextView) findViewById(R.id.editor_recommendation_text); // 编辑推荐内容
		contentText = (TextView) findViewById(R.id.content_text); // 内容简介内容
		authorIntroText = (TextView) findViewById(R.id.author_intro_text); // 作者简介内容
		graphicBlockLinear = (LinearLayout) findViewById(R.id.graphic_block_linear);
		graphicTitleText = (TextView) findViewById(R.id.graphic_title_text); // 图书导览title
		keywordListView = (MyListView) findViewById(R.id.listView); // 图书导览内容
		bottomView = findViewById(R.id.view_bottom);
		goTopButton = (Button) findViewById(R.id.go_top_btn);
	}

	@Override
	protected void initData() {
		// The screen expects the launching code to put a serializable Book under this key.
		book = (Book) getIntent().getSerializableExtra("data");
		titleName.setText("详情");
		titleBack.setOnClickListener(this);

		infoLinear.setOnClickListener(this);
		introductionLinear.setOnClickListener(this);
		graphicLinear.setOnClickListener(this);

		fillBookInfo(book);
		setupScrollListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.info_linear:
			// Each tab animates in small steps: for i from 0 to target-1 the position becomes
			// startY + (target-startY)*(i+1)/target, so the last step lands exactly on target.
			// Example: startY 0 and target 80 gives 1, 2, ... 80. If target is zero or negative
			// the loop never runs and nothing scrolls.
			selectTab(1);
			Handler mHandler = new Handler();
			final int startY = scrollView.getScrollY();
			final int target = getInfoScrollOffset();
			// One Runnable is posted per pixel of target, each i milliseconds after the tap, so an
			// 80 px target takes about 80 ms.
			for (int i = 0; i < target; i++) {
				final int offset = startY + (target - startY) * (i + 1) / target;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						scrollView.scrollTo(0, offset);
					}
				}, i);
			}
			break;
		case R.id.introduction_linear:
			selectTab(2);
			Handler mHandler2 = new Handler();
			final int startY2 = scrollView.getScrollY();
			final int target2 = getIntroductionScrollOffset();
			// Same stepping, but the delay is i / 10 in integer arithmetic, so ten consecutive
			// steps share each millisecond; a 300 px target finishes in about 30 ms.
			for (int i = 0; i < target2; i++) {
				final int offset = startY2 + (target2 - startY2) * (i + 1) / target2;
				mHandler2.postDelayed(new Runnable() {
					@Override
					public void run() {
						scrollView.scrollTo(0, offset);
					}
				}, i / 10);
			}
			break;
		case R.id.graphic_linear:
			selectTab(3);
			Handler mHandler3 = new Handler();
			final int startY3 = scrollView.getScrollY();
			final int target3 = getGraphicScrollOffset();
			// Same as the introduction case, using the graphic offset, which is the largest of the
			// three because it adds both blocks above.
			for (int i = 0; i < target3; i++) {
				final int offset = startY3 + (target3 - startY3) * (i + 1) / target3;
				mHandler3.postDelayed(new Runnable() {
					@Override
					public void run() {
						scrollView.scrollTo(0, offset);
					}
				}, i / 10);
			}
			break;
		}
	}

	/**
	 * Detects when scrolling has come to rest after a touch ends, because a fling keeps moving
	 * after ACTION_UP and ScrollView offers no end-of-scroll callback.
	 */
	private void setupScrollListener() {

		if (scrollContent == null) {
			scrollContent = scrollView.getChildAt(0);
		}
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			// Position seen at the previous check; it starts at 0, so a view already resting at 0
			// at the first check counts as stopped immediately.
			private int lastScrollY = 0;
			// Marks this listener's check messages; handleMessage ignores any other what value.
			private int scrollCheckWhat = -9983761;
			Handler scrollHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					View scrollView = (View) msg.obj;
					if (msg.what == scrollCheckWhat) {
						// 若相同，则表示已经停止滑动
						if (lastScrollY == scrollView.getScrollY()) {
							// 滑动停止的时间检测
							handleStop(scrollView);
						} else {
							// Still moving: check again in 5 ms and remember the current position,
							// so polling continues until two checks 5 ms apart see the same value.
							scrollHandler.sendMessageDelayed(
									scrollHandler.obtainMessage(scrollCheckWhat, scrollView), 5);
							lastScrollY = scrollView.getScrollY();
						}
					}
				}
			};

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP) {
					// 手指离开屏幕之时，启动handler进行滑动状态检测
					scrollHandler.sendMessageDelayed(
							scrollHandler.obtainMessage(scrollCheckWhat, v), 5);
				}
				// Returning false leaves the event to the ScrollView, so normal scrolling and
				// flinging still happen.
				return false;
			}

			private void handleStop(Object v) {
				LogUtils.logError(tag, "handleStop", "handleStop");
				ScrollView scrollView = (ScrollView) v;
				// Records the settled position, then logs where it sits.
				savedScrollY = scrollView.getScrollY();

				logScrollState();
			}
		});
	}

	/**
	 * Only logs. It reports bottom when the content height fits within scrollY plus the viewport
	 * height, and top when scrollY is 0. It logs a third case once the view has scrolled past 30
	 * px, so positions from 1 to 30 log only the first line. Example: content 2000, viewport 800
	 * and scrollY 1200 give 2000 <= 2000, so bottom.
	 */
	private void logScrollState() {
		LogUtils.logError(tag, DisplayUtils2.getViewBottom(scrollView) + "  " + scrollView.getScrollY(), "" + DisplayUtils2.getScreenHeight(this));
		if (scrollContent != null && (scrollContent.getMeasuredHeight() <= scrollView.getScrollY() + scrollView.getHeight())) {
			LogUtils.logError(tag, "bottom", "bottom");
		} else if (scrollView.getScrollY() == 0) {
			LogUtils.logError(tag, "top", "top");
		} else if (scrollView.getScrollY() > 30) {
			LogUtils.logError(tag, "test", "test");
		}
	}

	/**
	 * Target for the info tab: the tab bar height minus the introduction title height, for example
	 * 120 - 40 = 80. It uses measured heights, which are 0 until the first layout pass.
	 */
	private int getInfoScrollOffset() {
		return tabLinear.getMeasuredHeight() - introductionTitleText.getMeasuredHeight();
	}

	/**
	 * Info offset plus the height of the info block above the introduction, for example 80 + 600 =
	 * 680.
	 */
	private int getIntroductionScrollOffset() {
		return infoBlockLinear.getMeasuredHeight() + getInfoScrollOffset();
	}

	/**
	 * Introduction offset plus the introduction block height, for example 680 + 900 = 1580.
	 */
	private int getGraphicScrollOffset() {
		return introductionBlockLinear.getMeasuredHeight() + getIntroductionScrollOffset();
	}

	/** 选中的tab 1信息 2简介 3图文导览 */
	public void selectTab(int tab) {
		// Only the selected tab gets orange text; the other two go back to the default text color.
		infoText.setTextColor(tab == 1 ? getResources().getColor(R.color.common_orange) : getResources().getColor(
				R.color.common_text33));
		introductionText.setTextColor(tab == 2 ? getResources().getColor(R.color.common_orange) : getResources()
				.getColor(R.color.common_text33));
		graphicText.setTextColor(tab == 3 ? getResources().getColor(R.color.common_orange) : getResources().getColor(
				R.color.common_text33));

		// Swaps the orange underline and the transparent placeholder for each tab. A value other
		// than 1 to 3 still resets all text colors but leaves the underlines as they were.
		switch (tab) {
		case 1:
			infoOrangeLine.setVisibility(View.VISIBLE);
			infoTransparentLine.setVisibility(View.GONE);
			introductionOrangeLine.setVisibility(View.GONE);
			introductionTransparentLine.setVisibility(View.VISIBLE);
			graphicOrangeLine.setVisibility(View.GONE);
			graphicTransparentLine.setVisibility(View.VISIBLE);
			break;
		case 2:
			infoOrangeLine.setVisibility(View.GONE);
			infoTransparentLine.setVisibility(View.VISIBLE);
			introductionOrangeLine.setVisibility(View.VISIBLE);
			introductionTransparentLine.setVisibility(View.GONE);
			graphicOrangeLine.setVisibility(View.GONE);
			graphicTransparentLine.setVisibility(View.VISIBLE);
			break;
		case 3:
			infoOrangeLine.setVisibility(View.GONE);
			infoTransparentLine.setVisibility(View.VISIBLE);
			introductionOrangeLine.setVisibility(View.GONE);
			introductionTransparentLine.setVisibility(View.VISIBLE);
			graphicOrangeLine.setVisibility(View.VISIBLE);
			graphicTransparentLine.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 填充图书信息
	 */
	private void fillBookInfo(Book book) {
		// Each field is set only when non-empty; an empty value keeps whatever text the layout
		// defines.
		if (!StringUtils.isEmpty(book.getAuthor())) {
			authorText.setText(book.getAuthor());
		}
		if (!StringUtils.isEmpty(book.getIsbn())) {
			isbnText.setText(book.getIsbn());
		}
		if (!StringUtils.isEmpty(book.getPress())) {
			pressText.setText(book.getPress());
		}
		if (!StringUtils.isEmpty(book.getWordsNumber())) {
			wordsNumberText.setText(book.getWordsNumber());
		}
		if (!StringUtils.isEmpty(book.getIllustration())) {
			illustrationText.setText(book.getIllustration());
		}
		if (!StringUtils.isEmpty(book.getSuitableAge())) {
			suitableAgeText.setText(book.getSuitableAge());
		}
		if (!StringUtils.isEmpty(book.getImpression())) {
			// Appends the unit character to the raw count, so 3 becomes "3次".
			impressionText.setText(book.getImpression() + "次");
		}
		if (!StringUtils.isEmpty(book.getPagesNumber())) {
			pagesNumberText.setText(book.getPagesNumber() + "页");
		}
		if (!StringUtils.isEmpty(book.getPublicationDate())) {
			// The publication date must be a numeric string, or Long.parseLong throws
			// NumberFormatException. The number is then formatted with DateUtils.DATE_FORMAT.
			String createTime = DateUtils.format(Long.parseLong(book.getPublicationDate()),
					DateUtils.DATE_FORMAT);
			publicationDateText.setText(createTime);
		}
		if (!StringUtils.isEmpty(book.getEditorRecommendation())) {
			// Strips paragraph and line-break tags before Html.fromHtml, so the paragraphs run
			// together as one block instead of being split by the breaks fromHtml would insert;
			// other tags are still rendered.
			String editorRecommendation = book.getEditorRecommendation().replaceAll("<p>", "")
					.replaceAll("</p>", "").replaceAll("<br/>", "");
			editorRecommendationText.setText(Html.fromHtml(editorRecommendation));
		} else {
			// Hides both the heading and the body, so an absent section leaves no empty title.
			innerRecommend.setVisibility(View.GONE);
			editorRecommendationText.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(book.getContent())) {
			String content = book.getContent().replaceAll("<p>", "").replaceAll("</p>", "")
					.replaceAll("<br/>", "");
			contentText.setText(Html.fromHtml(content));
		} else {
			contentLayout.setVisibility(View.GONE);
			contentText.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(book.getAuthorIntro())) {
			String authorIntro = book.getAuthorIntro().replaceAll("<p>", "").replaceAll("</p>", "")
					.replaceAll("<br/>", "");
			authorIntroText.setText(Html.fromHtml(authorIntro));
		} else {
			innerAuthor.setVisibility(View.GONE);
			authorIntroText.setVisibility(View.GONE);
		}
		// The shared introduction title disappears only when all three sections are empty.
		if (StringUtils.isEmpty(book.getEditorRecommendation())
				&& StringUtils.isEmpty(book.getContent())
				&& StringUtils.isEmpty(book.getAuthorIntro())) {
			introductionTitleText.setVisibility(View.GONE);
		}
		// With no keywords, the keyword list is left without an adapter.
		if (!StringUtils.isEmpty(book.getKeywords())) {
			showKeywords(book.getKeywords());
		}
	}

	/**
	 * 展示图书导览
	 */
	private void showKeywords(String str) {
		// split drops trailing empty strings, so a value like ",," yields an empty array, which
		// the isEmpty check below skips; "a,,b" still keeps the empty middle entry.
		String[] split = str.split(",");
		List<String> keywords = Arrays.asList(split);
		if (!ListUtils.isEmpty(keywords)) {
			// Copied into a resizable ArrayList because Arrays.asList returns a fixed-size view of
			// the array.
			ArrayList<String> mList = new ArrayList<String>();
			mList.addAll(keywords);
			GraphicAdapter adapter = new GraphicAdapter(this, mList);
			keywordListView.setAdapter(adapter);
		}
	}

}
