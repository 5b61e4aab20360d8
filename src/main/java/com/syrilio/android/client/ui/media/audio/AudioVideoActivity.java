/*
 * Hub screen for audio and video. A header with audio and video tabs, type-filter radios and add,
 * type-manager and batch actions sits above a ViewPager holding a single AudioVideoFragment that
 * does the listing. onCreate binds the views, wires the listeners and starts two category requests
 * whose callbacks fill the static audioList and videoList used by the batch-move picker. Clicks
 * update mode and typeFilter and pass them to the fragment through setMediaType and setSortType.
 * Batch selection, move and delete are carried out by the fragment's setEditable, setAllSelected,
 * batchUpdateCategory and batchDelete.
 */
package com.syrilio.android.client.ui.media.audio;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.NavViewAdapter;
import com.syrilio.android.client.adapter.SortListAdapter;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.view.CheckButton;

import java.util.ArrayList;
import java.util.List;
import com.alibaba.fastjson.JSON;
import com.syrilio.android.client.ui.media.DismissDialogListener;
import com.syrilio.android.client.ui.media.MediaRequestCallback;
import com.syrilio.android.client.ui.media.materiallibrary.MaterialLibraryActivity;
import com.syrilio.android.client.utils.JsonUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the click listener for every header control, so every tap is routed through the
 * single switch in onClick.
 */
public class AudioVideoActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout audioLayout;
	private LinearLayout videoLayout;
	private CheckButton audioCheck;
	private CheckButton videoCheck;
	private View audioLine;
	private View videoLine;

	private ImageView backImage;
	private LinearLayout searchLayout;
	private TextView searchTitle;
	View headerView;

	private RadioButton typeAllRadio;
	private RadioButton typeQuoteRadio;
	private RadioButton typeReprintRadio;
	private RadioButton typeSelfRadio;
	private View typeSelfLine;

	ViewPager contentPager;

	LinearLayout selectLayout;
	CheckBox selectAllCheck;
	private Button option1Button;
	private Button option2Button;

	/**
	 * Static, so the lists are shared by every instance and outlive the activity. Each category
	 * callback clears and refills its own list, and showSortDialog reads them.
	 */
	public static ArrayList<Category> audioList = new ArrayList<Category>();
	public static ArrayList<Category> videoList = new ArrayList<Category>();

	private LinearLayout audioAddLayout;
	private LinearLayout videoAddLayout;
	private LinearLayout audioTypeLayout;
	private LinearLayout audioBatchLayout;

	// 0 = audio, 1 = video
	private int mode;

	// 10 = all, 11 = quote, 12 = reprint, 13 = self
	private int typeFilter;

	/**
	 * Holds just the one AudioVideoFragment given to the pager adapter.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private LayoutInflater inflater;
	/**
	 * Also handed to the fragment in initData and scrolled to the top once the layout is ready.
	 */
	ScrollView outerScroll;

	/**
	 * The only page of the pager; every filter, mode and batch action is forwarded to this
	 * instance.
	 */
	AudioVideoFragment audioVideoFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_video);
		// initData needs the fields bound by initViews, so the order matters; the category
		// requests go out last.
		initViews();
		initData();
		loadCategories();
	}

	@Override
	protected void initViews() {
		// Kept for inflating the two add dialogs.
		inflater = LayoutInflater.from(this);
		backImage = (ImageView) findViewById(R.id.back_image);
		searchLayout = (LinearLayout) findViewById(R.id.search_linear);
		searchTitle = (TextView) findViewById(R.id.search_title);
		outerScroll = (ScrollView) findViewById(R.id.outer);
		headerView = findViewById(R.id.header);
		contentPager = (ViewPager) findViewById(R.id.pager);
		selectLayout = (LinearLayout) findViewById(R.id.select_linear);
		selectAllCheck = (CheckBox) findViewById(R.id.select_all);
		option1Button = (Button) findViewById(R.id.select_option1);
		option2Button = (Button) findViewById(R.id.select_option2);
		audioAddLayout = (LinearLayout) findViewById(R.id.audio_add);
		videoAddLayout = (LinearLayout) findViewById(R.id.video_add);
		audioTypeLayout = (LinearLayout) findViewById(R.id.audio_type_manager);
		audioBatchLayout = (LinearLayout) findViewById(R.id.audio_batch_manager);
		audioLayout = (LinearLayout) findViewById(R.id.audio_linear);
		audioCheck = (CheckButton) findViewById(R.id.audio_linear_check);
		videoLayout = (LinearLayout) findViewById(R.id.video_linear);
		videoCheck = (CheckButton) findViewById(R.id.video_linear_check);
		audioLine = findViewById(R.id.audio_line);
		videoLine = findViewById(R.id.video_line);
		typeAllRadio = (RadioButton) findViewById(R.id.type_all);
		typeQuoteRadio = (RadioButton) findViewById(R.id.type_quote);
		typeReprintRadio = (RadioButton) findViewById(R.id.type_reprint);
		typeSelfLine = findViewById(R.id.type_self_line);
		typeSelfRadio = (RadioButton) findViewById(R.id.type_self);
	}

	@Override
	protected void initData() {
		searchTitle.setText("标题/作者");
		backImage.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		selectAllCheck.setOnClickListener(this);
		option1Button.setOnClickListener(this);
		option2Button.setOnClickListener(this);
		audioAddLayout.setOnClickListener(this);
		videoAddLayout.setOnClickListener(this);
		audioTypeLayout.setOnClickListener(this);
		audioBatchLayout.setOnClickListener(this);
		audioLayout.setOnClickListener(this);
		videoLayout.setOnClickListener(this);
		audioCheck.setOnClickListener(this);
		videoCheck.setOnClickListener(this);
		typeAllRadio.setOnClickListener(this);
		typeQuoteRadio.setOnClickListener(this);
		typeReprintRadio.setOnClickListener(this);
		typeSelfRadio.setOnClickListener(this);

		mode = 0;
		typeFilter = 10;

		// The screen starts in audio mode, so only the audio add button shows until switchMode(1).
		videoAddLayout.setVisibility(View.GONE);

		// Posted so the scroll runs on a later pass of the UI thread, after the views have been
		// laid out.
		outerScroll.post(new Runnable() {

			@Override
			public void run() {
				outerScroll.fullScroll(ScrollView.FOCUS_UP);
			}
		});

		audioVideoFragment = new AudioVideoFragment();
		// The fragment receives the outer ScrollView before it is attached to the pager.
		audioVideoFragment.scrollView = outerScroll;

		fragments.add(audioVideoFragment);

		contentPager.setAdapter(new NavViewAdapter(getSupportFragmentManager(),
				fragments));
	}

	/**
	 * Two independent requests with no progress dialog, answered in any order: the audio callback
	 * fills audioList and the video callback fills videoList. Until a reply succeeds, its list
	 * keeps whatever it held before, and showSortDialog refuses with a toast while that list is
	 * empty.
	 */
	private void loadCategories() {
		HttpClient
				.get()
				.url("http://api.shop.example/wemedia/list-category")
				.addParams("wemediaType", "3").build().execute(new AudioCategoryListCallback(this));

		HttpClient
				.get()
				.url("http://api.shop.example/wemedia/list-category")
				.addParams("wemediaType", "4").build().execute(new VideoCategoryListCallback(this));
	}

	/**
	 * Three choices and a cancel; each choice closes the dialog and opens the screen named by its
	 * listener.
	 */
	private void showAddAudioDialog() {
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = inflater.inflate(R.layout.layout_dialog_audio_add, null);
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.setContentView(view);
		dialog.show();

		TextView fromLibText = (TextView) view.findViewById(R.id.from_lib);
		TextView fromOtherText = (TextView) view.findViewById(R.id.from_other);
		TextView fromNewText = (TextView) view.findViewById(R.id.from_new);
		View cancelButton = view.findViewById(R.id.cancel);

		fromLibText.setOnClickListener(new AudioAddFromLibListener(this, dialog));
		fromOtherText.setOnClickListener(new AudioAddFromOtherListener(this, dialog));
		fromNewText.setOnClickListener(new AudioAddFromNewListener(this, dialog));
		cancelButton.setOnClickListener(new AudioAddCancelListener(this, dialog));
	}

	/**
	 * Reuses only the library and new rows of the video layout and relabels both; unlike the audio
	 * dialog it has no third choice.
	 */
	private void showAddVideoDialog() {
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = inflater.inflate(R.layout.layout_dialog_video_add, null);
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.setContentView(view);
		dialog.show();

		TextView fromLibText = (TextView) view.findViewById(R.id.from_lib);
		TextView fromNewText = (TextView) view.findViewById(R.id.from_new);
		fromLibText.setText("引用视频");
		fromNewText.setText("转载视频");
		View cancelButton = view.findViewById(R.id.cancel);

		fromLibText.setOnClickListener(new VideoAddFromLibListener(this, dialog));
		fromNewText.setOnClickListener(new VideoAddFromNewListener(this, dialog));
		cancelButton.setOnClickListener(new VideoAddCancelListener(this, dialog));
	}

	/**
	 * the dialog to request user's confirm when deleting the selected media
	 */
	private void showDeleteDialog() {
		// Ok dismisses the dialog and asks the fragment to batchDelete; the dialog opens whether
		// or not anything is checked.
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.setContentView(view);
		dialog.show();

		((TextView) view.findViewById(R.id.tips)).setText("确定删除选中的媒体吗?");
		Button cancelButton = (Button) view.findViewById(R.id.cancel);
		View okButton = view.findViewById(R.id.ok);
		
		okButton.setOnClickListener(new MediaDeleteConfirmListener(this, dialog));
		cancelButton.setOnClickListener(new MediaDeleteCancelListener(this, dialog));
	}

	/**
	 * select the category when doing batch update
	 */
	private void showSortDialog() {
		// The two branches differ only in the list and the listener class; both end in the
		// fragment's batchUpdateCategory. Any other mode value shows nothing.
		if (mode == 0) {
			// An empty list means the category request has not succeeded yet, so a toast is shown
			// instead of an empty picker.
			if (audioList == null || audioList.size() <= 0) {
				showToast(R.string.fail_get_type_info);
				return;
			}

			final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
			View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);
			Window window = dialog.getWindow();
			window.getDecorView().setPadding(50, 0, 50, 0);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			dialog.setContentView(view);
			dialog.show();
			SortListAdapter sortListAdapter = new SortListAdapter(audioList,
					this, false);
			sortListAdapter.setListener(new AudioCategorySelectListener(this, dialog));
			ListView sortList = (ListView) view.findViewById(R.id.sort_list);
			sortList.setAdapter(sortListAdapter);

			TextView title = (TextView) view.findViewById(R.id.list_title);
			View okButton = view.findViewById(R.id.ok);
			View cancelButton = view.findViewById(R.id.cancel);

			title.setText(getString(R.string.classification_choose_please));
			okButton.setVisibility(View.GONE);

			cancelButton.setOnClickListener(new AudioCategoryCancelListener(this, dialog));
		} else if (mode == 1) {
			if (videoList == null || videoList.size() <= 0) {
				showToast(R.string.fail_get_type_info);
				return;
			}

			final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
			View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);
			Window window = dialog.getWindow();
			window.getDecorView().setPadding(50, 0, 50, 0);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			dialog.setContentView(view);
			dialog.show();
			SortListAdapter sortListAdapter = new SortListAdapter(videoList,
					this, false);
			sortListAdapter.setListener(new VideoCategorySelectListener(this, dialog));
			ListView sortList = (ListView) view.findViewById(R.id.sort_list);
			sortList.setAdapter(sortListAdapter);

			TextView title = (TextView) view.findViewById(R.id.list_title);
			View okButton = view.findViewById(R.id.ok);
			View cancelButton = view.findViewById(R.id.cancel);

			title.setText(getString(R.string.classification_choose_please));
			okButton.setVisibility(View.GONE);

			cancelButton.setOnClickListener(new VideoCategoryCancelListener(this, dialog));
		}
	}

	/**
	 * Hides the selection bar, then swaps the underline, the add button and the self-type radio,
	 * stores the mode and tells the fragment. Clicking the all radio afterwards runs its onClick
	 * case, which sets typeFilter back to 10 and passes it on. In video mode the self radio is
	 * hidden. A value other than 0 or 1 only hides the bar.
	 */
	private void switchMode(int newMode) {
		selectLayout.setVisibility(View.GONE);

		switch (newMode) {
		case 0:
			audioLine.setVisibility(View.VISIBLE);
			videoLine.setVisibility(View.INVISIBLE);
			audioAddLayout.setVisibility(View.VISIBLE);
			videoAddLayout.setVisibility(View.GONE);
			typeSelfRadio.setVisibility(View.VISIBLE);
			typeSelfLine.setVisibility(View.VISIBLE);

			mode = 0;
			audioVideoFragment.setMediaType(mode);
			typeAllRadio.performClick();
			break;
		case 1:
			audioLine.setVisibility(View.INVISIBLE);
			videoLine.setVisibility(View.VISIBLE);
			videoAddLayout.setVisibility(View.VISIBLE);
			audioAddLayout.setVisibility(View.GONE);
			typeSelfRadio.setVisibility(View.GONE);
			typeSelfLine.setVisibility(View.GONE);

			mode = 1;
			audioVideoFragment.setMediaType(mode);
			typeAllRadio.performClick();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		// Search opens the video or audio search screen according to the current mode.
		case R.id.search_linear:
			if (mode == 1) {
				openActivity(SearchVideoActivity.class);
			} else {
				openActivity(SearchAudioActivity.class);
			}
			break;
		// Each type radio stores its filter value and passes it to the fragment with setSortType.
		case R.id.type_all:
			typeFilter = 10;
			audioVideoFragment.setSortType(typeFilter);
			break;
		case R.id.type_quote:
			typeFilter = 11;
			audioVideoFragment.setSortType(typeFilter);
			break;
		case R.id.type_reprint:
			typeFilter = 12;
			audioVideoFragment.setSortType(typeFilter);
			break;
		case R.id.type_self:
			typeFilter = 13;
			audioVideoFragment.setSortType(typeFilter);
			break;
		// Tapping a tab's row forwards to its CheckButton, so the row and the button both reach
		// switchMode through the same case.
		case R.id.audio_linear:
			audioCheck.performClick();
			break;
		case R.id.audio_linear_check:
			switchMode(0);
			break;
		case R.id.video_linear:
			videoCheck.performClick();
			break;
		case R.id.video_linear_check:
			switchMode(1);
			break;
		case R.id.select_all:
			// Passes the checkbox's new state, so the same click both selects all and clears the
			// selection.
			audioVideoFragment.setAllSelected(selectAllCheck.isChecked());
			break;
		case R.id.audio_add:
			showAddAudioDialog();
			break;
		case R.id.video_add:
			showAddVideoDialog();
			break;
		case R.id.audio_type_manager:
			// Type management opens the video or audio category screen according to the mode.
			if (mode == 1) {
				openActivity(VideoTypeActivity.class);
			} else {
				openActivity(AudioTypeActivity.class);
			}
			break;
		case R.id.audio_batch_manager:
			// Unchecks select-all, then calls setEditable with the inverse of isAllSelected, and
			// shows the selection bar if isAllSelected then returns true. Example: if
			// isAllSelected returns false, the fragment gets setEditable(true), and the bar
			// appears if the call turned the result to true.
			selectAllCheck.setChecked(false);
			audioVideoFragment.setEditable(!audioVideoFragment.isAllSelected());
			selectLayout.setVisibility(audioVideoFragment.isAllSelected() ? View.VISIBLE : View.GONE);
			break;
		case R.id.select_option1:
			showSortDialog();
			break;
		case R.id.select_option2:
			showDeleteDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whatever the request code, a result code of 1010 re-sends the current typeFilter to the
		// fragment; any other result is only logged.
		LogUtils.log(TAG, "onActivityResult", resultCode + "");
		if (resultCode == 1010) {
			audioVideoFragment.setSortType(typeFilter);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While isAllSelected reports true, back switches editing off, hides the bar, unchecks
			// select-all and consumes the key instead of closing the screen.
			if (audioVideoFragment.isAllSelected()) {
				audioVideoFragment.setEditable(false);
				selectLayout.setVisibility(View.GONE);
				selectAllCheck.setChecked(false);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

    /** A category list, {"data": [category, …]}, put into one of the shared lists. */
    static class CategoriesCallback extends MediaRequestCallback {
        /**
         * The static list this callback refills, chosen by the subclass.
         */
        private final ArrayList<Category> into;

        CategoriesCallback(AudioVideoActivity activity, ArrayList<Category> into) {
            super(activity);
            this.into = into;
        }

        @Override
        protected void onData(JSONObject json) {
            // A reply without a data array empties the list rather than leaving the old entries.
            JSONArray data = JsonUtils.getJSONArray(json, "data", new JSONArray());
            into.clear();
            into.addAll(JSON.parseArray(data.toString(), Category.class));
        }

        @Override
        protected int failureMessage() {
            return R.string.fail_get_type_info;
        }
    }

    static class AudioCategoryListCallback extends CategoriesCallback {
        AudioCategoryListCallback(AudioVideoActivity activity) {
            // The static audioList can be passed from this static nested class without an activity
            // reference.
            super(activity, audioList);
        }
    }

    static class VideoCategoryListCallback extends CategoriesCallback {
        VideoCategoryListCallback(AudioVideoActivity activity) {
            super(activity, videoList);
        }
    }

    /** A choice of an add dialog: closes the dialog and opens the screen it names. */
    static class AddChoiceListener implements View.OnClickListener {
        /**
         * Package-visible so the subclasses can build their intents with the activity as context.
         */
        final AudioVideoActivity activity;
        private final Dialog dialog;

        AddChoiceListener(AudioVideoActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Dismisses only a dialog that is still showing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The cancel listeners keep the default target of null, so they only close the dialog.
            Intent intent = target();
            if (intent != null) {
                activity.startActivity(intent);
            }
        }

        /** The screen to open; none for the cancel button. */
        Intent target() {
            return null;
        }
    }

    /** Quote audio of the material library. */
    static class AudioAddFromLibListener extends AddChoiceListener {
        AudioAddFromLibListener(AudioVideoActivity activity, Dialog dialog) {
            super(activity, dialog);
        }

        @Override
        Intent target() {
            // The from extra is 2 here and 3 in VideoAddFromLibListener; it is the only difference
            // between the two library intents.
            return new Intent(activity, MaterialLibraryActivity.class).putExtra("from", 2);
        }
    }

    /** Reprint audio from outside. */
    static class AudioAddFromOtherListener extends AddChoiceListener {
        AudioAddFromOtherListener(AudioVideoActivity activity, Dialog dialog) {
            super(activity, dialog);
        }

        @Override
        Intent target() {
            return new Intent(activity, AudioReprintActivity.class);
        }
    }

    /** Upload new audio. */
    static class AudioAddFromNewListener extends AddChoiceListener {
        AudioAddFromNewListener(AudioVideoActivity activity, Dialog dialog) {
            super(activity, dialog);
        }

        @Override
        Intent target() {
            return new Intent(activity, AudioEditActivity.class);
        }
    }

    static class AudioAddCancelListener extends AddChoiceListener {
        AudioAddCancelListener(AudioVideoActivity activity, Dialog dialog) {
            super(activity, dialog);
        }
    }

    /** Quote a video of the material library. */
    static class VideoAddFromLibListener extends AddChoiceListener {
        VideoAddFromLibListener(AudioVideoActivity activity, Dialog dialog) {
            super(activity, dialog);
        }

        @Override
        Intent target() {
            return new Intent(activity, MaterialLibraryActivity.class).putExtra("from", 3);
        }
    }

    /** Reprint a video from outside. */
    static class VideoAddFromNewListener extends AddChoiceListener {
        VideoAddFromNewListener(AudioVideoActivity activity, Dialog dialog) {
            super(activity, dialog);
        }

        @Override
        Intent target() {
            return new Intent(activity, VideoReprintActivity.class);
        }
    }

    static class VideoAddCancelListener extends AddChoiceListener {
        VideoAddCancelListener(AudioVideoActivity activity, Dialog dialog) {
            super(activity, dialog);
        }
    }

    /** The ok button of the delete dialog: the checked media are deleted. */
    static class MediaDeleteConfirmListener implements View.OnClickListener {
        private final AudioVideoActivity activity;
        private final Dialog dialog;

        MediaDeleteConfirmListener(AudioVideoActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Closes the confirmation before the fragment starts deleting.
            dialog.dismiss();
            activity.audioVideoFragment.batchDelete();
        }
    }

    /** A category chosen for the checked media. */
    static class CategorySelectListener implements SortListAdapter.SortListAdapterListener {
        private final AudioVideoActivity activity;
        private final Dialog dialog;

        CategorySelectListener(AudioVideoActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onSortItemClick(int position, Category item) {
            // Closes the picker, then has the fragment move the checked media to the chosen
            // category's id.
            dialog.dismiss();
            activity.audioVideoFragment.batchUpdateCategory(item.getId());
        }
    }

    /**
     * Both subclasses behave exactly like CategorySelectListener; only the class name differs.
     */
    static class AudioCategorySelectListener extends CategorySelectListener {
        AudioCategorySelectListener(AudioVideoActivity activity, Dialog dialog) {
            super(activity, dialog);
        }
    }

    static class VideoCategorySelectListener extends CategorySelectListener {
        VideoCategorySelectListener(AudioVideoActivity activity, Dialog dialog) {
            super(activity, dialog);
        }
    }

    /**
     * The activity argument of these cancel listeners is not stored; only the dialog is dismissed.
     */
    static class MediaDeleteCancelListener extends DismissDialogListener {
        MediaDeleteCancelListener(AudioVideoActivity activity, Dialog dialog) {
            super(dialog);
        }
    }

    static class AudioCategoryCancelListener extends DismissDialogListener {
        AudioCategoryCancelListener(AudioVideoActivity activity, Dialog dialog) {
            super(dialog);
        }
    }

    static class VideoCategoryCancelListener extends DismissDialogListener {
        VideoCategoryCancelListener(AudioVideoActivity activity, Dialog dialog) {
            super(dialog);
        }
    }
}
