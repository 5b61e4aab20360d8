/*
 * Runs a management screen with two tabs, articles and images, which share one
 * ArticleManageFragment hosted in a ViewPager. onCreate calls initViews, which binds every view
 * and then calls initData to wire listeners, labels and the fragment, so initData must not run
 * before the views are bound. Every tap goes through the one onClick switch. The tab buttons set
 * currentTab and push the media type to the fragment, the type radios set the fragment's sort and
 * reload, and the four action tiles open other screens or toggle batch edit mode. Batch edit state
 * lives in static fields (editMode, bottomLinear, selectAllCheckBox, selectAllText), which can be
 * read without an instance of this class, and each path that leaves edit mode resets them
 * together.
 */
package com.syrilio.android.client.ui.media.article;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.NavViewAdapter;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.view.CheckButton;

import java.util.ArrayList;
import java.util.List;
import com.syrilio.android.client.ui.media.materiallibrary.MaterialLibraryActivity;

public class ArticleManageActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView backImage;
	private RadioButton typeAllRadio;
	private RadioButton typeQuoteRadio;
	private RadioButton typeReprintRadio;
	private RadioButton typeSelfRadio;

	private ImageView oneImage;
	private TextView oneText;
	private ImageView twoImage;
	private TextView twoText;
	private ImageView threeImage;
	private TextView threeText;
	private ImageView fourImage;
	private TextView fourText;
	/**
	 * Static and public like editMode; initViews sets it, and onDestroy nulls it only while it
	 * still belongs to the instance being destroyed.
	 */
	public static CheckBox selectAllCheckBox;
	private Button groupButton, deleteButton;
	public static TextView selectAllText;
	private ScrollView outerScroll;
	View header;
	ViewPager pager;
	private CheckButton leftCheckButton,rightCheckButton;
	private View articleLine,imageLine,typeQuoteLine,typeReprintLine;
	private List<Fragment> fragments = new ArrayList<>();
	private ArticleManageFragment articleFragment;
	/**
	 * 0 for the article tab and 1 for the image tab; it is passed to the fragment as the media
	 * type and also picks which search screen, type screen and selection mode apply.
	 */
	private int currentTab;
	private PopupWindow leftPopupWindow,rightPopupWindow;
	Intent editImageIntent;
	private LinearLayout  oneLinear, twoLinear, threeLinear, fourLinear;
	private LinearLayout searchLinear;
	private TextView searchTitle;

	/**
	 * Static, so the flag outlives this activity instance; onCreate resets it so a new instance
	 * starts out of edit mode. Every launcher below resets it before leaving.
	 */
	public static boolean editMode = false;
	/**
	 * Shown when batch edit mode is entered and hidden each time it is left, in onClick.
	 */
	public static LinearLayout bottomLinear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		editMode = false;
		// initViews inflates the layout and then calls initData, so this single call does all the
		// setup.
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static view references only if they still point into this activity's layout.
		// If a newer instance has already run initViews, bottomLinear holds that instance's view
		// while findViewById here returns this one's, so the check fails and the newer instance
		// keeps its references.
		if (bottomLinear != null && bottomLinear == findViewById(R.id.bottom_linear)) {
			bottomLinear = null;
			selectAllCheckBox = null;
			selectAllText = null;
		}
	}

	@Override
	protected void initViews() {
		// Must come first, because every findViewById below searches this layout and would find
		// nothing before it is set.
		setContentView(R.layout.activity_article_manager);
		backImage = (ImageView) findViewById(R.id.back_image);
		searchLinear = (LinearLayout) findViewById(R.id.search_linear);
		searchTitle = (TextView) findViewById(R.id.search_title);
		outerScroll = (ScrollView) findViewById(R.id.outer);
		header = findViewById(R.id.header);
		pager = (ViewPager) findViewById(R.id.pager);
		oneLinear = (LinearLayout) findViewById(R.id.one_linear);
		oneImage = (ImageView) findViewById(R.id.one_image);
		oneText = (TextView) findViewById(R.id.one_text);
		twoLinear = (LinearLayout) findViewById(R.id.two_linear);
		twoImage = (ImageView) findViewById(R.id.two_image);
		twoText = (TextView) findViewById(R.id.two_text);
		threeLinear = (LinearLayout) findViewById(R.id.three_linear);
		threeImage = (ImageView) findViewById(R.id.three_image);
		threeText = (TextView) findViewById(R.id.three_text);
		fourLinear = (LinearLayout) findViewById(R.id.four_linear);
		fourImage = (ImageView) findViewById(R.id.four_image);
		fourText = (TextView) findViewById(R.id.four_text);
		// These three are static fields, so this overwrites any values left by another instance.
		bottomLinear = (LinearLayout) findViewById(R.id.bottom_linear);
		selectAllCheckBox = (CheckBox) findViewById(R.id.select_all_cb);
		selectAllText = (TextView) findViewById(R.id.select_all_text);
		groupButton = (Button) findViewById(R.id.group_btn);
		deleteButton = (Button) findViewById(R.id.delete_btn);
		leftCheckButton = (CheckButton) findViewById(R.id.left_checkBtn);
		rightCheckButton = (CheckButton) findViewById(R.id.right_checkBtn);
		articleLine = findViewById(R.id.article_line);
		imageLine = findViewById(R.id.image_line);
		typeAllRadio = (RadioButton) findViewById(R.id.type_all);
		typeQuoteLine = findViewById(R.id.type_quote_line);
		typeQuoteRadio = (RadioButton) findViewById(R.id.type_quote);
		typeReprintLine = findViewById(R.id.type_reprint_line);
		typeReprintRadio = (RadioButton) findViewById(R.id.type_reprint);
		typeSelfRadio = (RadioButton) findViewById(R.id.type_self);

		// Called last because initData dereferences the fields bound above.
		initData();
	}

	@Override
	protected void initData() {
		backImage.setOnClickListener(this);
		searchLinear.setOnClickListener(this);
		searchTitle.setText("标题/作者");
		oneImage.setBackgroundResource(R.drawable.publish_article);
		oneText.setText("发布文章");
		twoImage.setBackgroundResource(R.drawable.upload_image);
		twoText.setText("上传图片");
		threeImage.setBackgroundResource(R.drawable.good_type_manager_icon);
		threeText.setText(getString(R.string.classification_manage));
		fourImage.setBackgroundResource(R.drawable.good_batch_manager_icon);
		fourText.setText("批量管理");

		// The upload-image tile belongs only to the image tab; the screen starts on the article
		// tab, so the tile stays hidden until right_checkBtn shows it.
		twoLinear.setVisibility(View.GONE);
		oneLinear.setOnClickListener(this);
		twoLinear.setOnClickListener(this);
		threeLinear.setOnClickListener(this);
		fourLinear.setOnClickListener(this);
		groupButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		leftCheckButton.setOnClickListener(this);
		rightCheckButton.setOnClickListener(this);
		
		typeAllRadio.setOnClickListener(this);
		typeQuoteRadio.setOnClickListener(this);
		typeReprintRadio.setOnClickListener(this);
		typeSelfRadio.setOnClickListener(this);

		selectAllCheckBox.setOnClickListener(this);
		
		// Marks the article tab as selected to match currentTab = 0, which is set at the end of
		// this method.
		leftCheckButton.setChecked(true);
		
		
		// A direct call here would run before the views have been measured.
		outerScroll.post(new ScrollToTopTask(this));
		
		articleFragment = new ArticleManageFragment();
		articleFragment.scrollView=outerScroll;
		fragments.add(articleFragment);
		// The pager holds only this one fragment; the tabs switch its media type rather than
		// paging.
		pager.setAdapter(new NavViewAdapter(getSupportFragmentManager(), fragments));
		currentTab = 0;
	}
	
	// Shows the dialog for choosing how to publish an article (quote, own, reprint)
	private void showAddArticleDialog(){
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_article_add, null);
		Window window = dialog.getWindow();
		// 50 pixels of side padding on the decor view, combined with the FILL_PARENT width below,
		// gives the dialog the full width minus a margin on each side.
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.FILL_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.setContentView(view);
		// The child views are looked up after show; this works because they are found in the
		// already inflated view, not through the dialog.
		dialog.show();
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView tvFromLib = (TextView) view.findViewById(R.id.from_lib);
		TextView tvFromISBN = (TextView) view.findViewById(R.id.from_isbn);
		TextView tvFromNew = (TextView) view.findViewById(R.id.from_new);
		Button btnCancel = (Button) view.findViewById(R.id.cancel);

		title.setText("发布文章");
		tvFromLib.setText("引用文章");
		tvFromISBN.setText("自创新文章");
		tvFromNew.setText("转载外部文章");
		// The ids don't match the labels: from_lib carries the quote choice, from_isbn the
		// own-article choice and from_new the reprint choice, and the listener attached to each
		// decides the screen that opens.
		tvFromLib.setOnClickListener(new ReferenceArticleClickListener(this, dialog));
		tvFromISBN.setOnClickListener(new OwnArticleClickListener(this, dialog));
		tvFromNew.setOnClickListener(new ReprintArticleClickListener(this, dialog));
		btnCancel.setOnClickListener(new CancelDialogClickListener(this, dialog));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.search_linear:
			if (currentTab == 0) {
				openActivity(SearchArticleActivity.class);
			}
			else {
				openActivity(SearchImageActivity.class);
			}
			break;
		case R.id.one_linear:
			// Leaves batch edit mode first, switching off the current tab's selection mode and
			// hiding the bar, so the screen is not left in edit mode behind the dialog.
			if (editMode) {
				editMode = false;
				selectAllCheckBox.setChecked(false);
				selectAllText.setText("全选");
				if (currentTab == 0) {
					articleFragment.setArticleSelectionMode(false);
				}
				else {
					articleFragment.setImageSelectionMode(false);
				}
				bottomLinear.setVisibility(View.GONE);
			}
			showAddArticleDialog();
			break;
		case R.id.two_linear:
			if (editMode) {
				editMode = false;
				selectAllCheckBox.setChecked(false);
				selectAllText.setText("全选");
				if (currentTab == 0) {
					articleFragment.setArticleSelectionMode(false);
				}
				else {
					articleFragment.setImageSelectionMode(false);
				}
				bottomLinear.setVisibility(View.GONE);
			}
			editImageIntent = new Intent(this,ImageEditActivity.class);
			// The same from=1 extra that the article launchers in the dialog pass.
			editImageIntent.putExtra("from", 1);
			startActivity(editImageIntent);
			break;
		case R.id.three_linear:
			if (editMode) {
				editMode = false;
				selectAllCheckBox.setChecked(false);
				selectAllText.setText("全选");
				if (currentTab == 0) {
					articleFragment.setArticleSelectionMode(false);
				}
				else {
					articleFragment.setImageSelectionMode(false);
				}
				bottomLinear.setVisibility(View.GONE);
			}
			if (currentTab == 0) {
				openActivity(ArticleTypeActivity.class);
			}
			else {
				openActivity(ImageTypeActivity.class);
			}
			break;
			
		case R.id.four_linear:
			// Toggles batch edit mode: the selection mode of the current tab follows editMode, and
			// the bar is shown or hidden to match.
			if (editMode) {
				editMode = false;
				if (currentTab == 0) {
					articleFragment.setArticleSelectionMode(false);
				}
				else {
					articleFragment.setImageSelectionMode(false);
				}
				bottomLinear.setVisibility(View.GONE);
			}
			else {
				editMode = true;
				if (currentTab == 0) {
					articleFragment.setArticleSelectionMode(true);
				}
				else {
					articleFragment.setImageSelectionMode(true);
				}
				bottomLinear.setVisibility(View.VISIBLE);
			}
			// Runs on both branches, so entering or leaving edit mode always starts with the
			// select-all box unchecked and labelled to select all.
			selectAllCheckBox.setChecked(false);
			selectAllText.setText("全选");
			break;
		case R.id.select_all_cb:
			// A CheckBox has already flipped its state when its click listener runs, so isChecked
			// is the new state. Checked selects everything and relabels the box to cancel;
			// unchecked clears the selection.
			if (selectAllCheckBox.isChecked()) {
				articleFragment.selectAll();
				selectAllText.setText("取消全选");
			}
			else {
				articleFragment.clearSelection();
				selectAllText.setText("全选");
			}
			break;
		case R.id.group_btn:
			articleFragment.showBatchSortDialog();
			break;
		case R.id.delete_btn:
			articleFragment.confirmBatchDelete();
			break;
		case R.id.left_checkBtn:
			// Shows the quote and reprint filters, which only the article tab offers, and swaps
			// the image-upload tile for the publish tile.
			articleLine.setVisibility(View.VISIBLE);
			imageLine.setVisibility(View.INVISIBLE);
			typeQuoteLine.setVisibility(View.VISIBLE);
			typeQuoteRadio.setVisibility(View.VISIBLE);
			typeReprintLine.setVisibility(View.VISIBLE);
			typeReprintRadio.setVisibility(View.VISIBLE);
			oneLinear.setVisibility(View.VISIBLE);
			twoLinear.setVisibility(View.GONE);
			// Runs before currentTab changes, so it switches off the selection mode of the tab
			// being left.
			if (editMode) {
				editMode = false;
				selectAllCheckBox.setChecked(false);
				selectAllText.setText("全选");
				if (currentTab == 0) {
					articleFragment.setArticleSelectionMode(false);
				}
				else {
					articleFragment.setImageSelectionMode(false);
				}
				bottomLinear.setVisibility(View.GONE);
			}
			if (rightPopupWindow != null) {
				rightPopupWindow = null;
			}
			currentTab = 0;
			articleFragment.setMediaType(currentTab);
			// Simulates a tap on the all filter, which checks that radio and reaches the type_all
			// case below. Each tab switch therefore resets the filter to 0 and reloads the
			// fragment.
			typeAllRadio.performClick();
			break;
		case R.id.right_checkBtn:
			articleLine.setVisibility(View.INVISIBLE);
			imageLine.setVisibility(View.VISIBLE);
			// On the image tab only the all and self filters stay visible.
			typeQuoteLine.setVisibility(View.GONE);
			typeQuoteRadio.setVisibility(View.GONE);
			typeReprintLine.setVisibility(View.GONE);
			typeReprintRadio.setVisibility(View.GONE);
			oneLinear.setVisibility(View.GONE);
			twoLinear.setVisibility(View.VISIBLE);
			// As on the left tab, this runs while currentTab still names the tab being left.
			if (editMode) {
				editMode = false;
				selectAllCheckBox.setChecked(false);
				selectAllText.setText("全选");
				if (currentTab == 0) {
					articleFragment.setArticleSelectionMode(false);
				}
				else {
					articleFragment.setImageSelectionMode(false);
				}
				bottomLinear.setVisibility(View.GONE);
			}
			if (leftPopupWindow != null) {
				leftPopupWindow = null;
			}
			currentTab = 1;
			articleFragment.setMediaType(currentTab);
			typeAllRadio.performClick();
			break;
		case R.id.type_all:
			// Sort codes passed to the fragment: 0 for all, 1 for self, 2 for reprint and 3 for
			// quote.
			articleFragment.setSortAndReload(0);
			break;
		case R.id.type_self:
			articleFragment.setSortAndReload(1);
			break;
		case R.id.type_reprint:
			articleFragment.setSortAndReload(2);
			break;
		case R.id.type_quote:
			articleFragment.setSortAndReload(3);
			break;
		default:
			break;
		}
	}


    /** Brings the outer scroll view back to its top once the first layout has run. */
    static class ScrollToTopTask implements Runnable {
        private final ArticleManageActivity activity;

        ScrollToTopTask(ArticleManageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // FOCUS_UP scrolls to the top of the content.
            activity.outerScroll.fullScroll(ScrollView.FOCUS_UP);
        }
    }

    /** A choice of the add-article dialog: closes the dialog and opens the screen it names. */
    static class AddArticleClickListener implements View.OnClickListener {
        /**
         * Package-private so the subclasses can use it as the context of the intents they build.
         */
        final ArticleManageActivity activity;
        private final Dialog dialog;

        AddArticleClickListener(ArticleManageActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Guarded so that only a dialog still on screen is dismissed.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            Intent intent = target();
            // A null target, as for cancel, just closes the dialog.
            if (intent != null) {
                activity.startActivity(intent);
            }
        }

        /** The screen to open; none for the cancel button. */
        Intent target() {
            return null;
        }
    }

    /** Quote an article of the material library. */
    static class ReferenceArticleClickListener extends AddArticleClickListener {
        ReferenceArticleClickListener(ArticleManageActivity activity, Dialog dialog) {
            super(activity, dialog);
        }

        @Override
        Intent target() {
            Intent intent = new Intent(activity, MaterialLibraryActivity.class);
            intent.putExtra("from", 1);
            // The type extra is this activity's name as a literal string, not a class reference;
            // from is 1 as in the other launchers.
            intent.putExtra("type", "ArticleManageActivity");
            return intent;
        }
    }

    /** Write an article of one's own. */
    static class OwnArticleClickListener extends AddArticleClickListener {
        OwnArticleClickListener(ArticleManageActivity activity, Dialog dialog) {
            super(activity, dialog);
        }

        @Override
        Intent target() {
            return new Intent(activity, ArticleEditActivity.class).putExtra("from", 1);
        }
    }

    /** Reprint an article from outside. */
    static class ReprintArticleClickListener extends AddArticleClickListener {
        ReprintArticleClickListener(ArticleManageActivity activity, Dialog dialog) {
            super(activity, dialog);
        }

        @Override
        Intent target() {
            return new Intent(activity, ArticleReprintActivity.class).putExtra("from", 1);
        }
    }

    /**
     * Keeps the base target() of null, so tapping cancel only dismisses the dialog.
     */
    static class CancelDialogClickListener extends AddArticleClickListener {
        CancelDialogClickListener(ArticleManageActivity activity, Dialog dialog) {
            super(activity, dialog);
        }
    }
}
