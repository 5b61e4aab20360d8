/*
 * Hosts the user's audio list as a single MyAudioFragment inside a ViewPager, under a header with
 * search, add, category and batch actions and four type radio buttons. Clicks become calls on that
 * fragment (setMediaType, setAllSelected, selectAll, batchClassify, batchDelete), and the batch
 * bar selectLayout is shown when the fragment's all-selected flag is switched on and hidden
 * whenever the activity clears it. Categories are fetched on every onResume into the static
 * categories list, which the sort dialog reads later. initViews must run before initData, because
 * initData wires listeners and text onto the views it found.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.NavViewAdapter;
import com.syrilio.android.client.adapter.SortSingleAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpUtils;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.media.materiallibrary.MaterialLibraryActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the single onClick below handles every view registered with this
 * in initData.
 */
public class MyAudioActivity extends BaseActivity implements OnClickListener {

	private LayoutInflater inflater;
	private ImageView backButton;
	private LinearLayout searchLayout;
	private TextView searchTitle;
	private ScrollView outerScroll;
	private View header;
	private ViewPager pager;
	private LinearLayout selectLayout;
	private CheckBox selectAllBox;
	private Button selectOption1Button;
	private Button selectOption2Button;

	private LinearLayout oneLayout;
	private ImageView oneImage;
	private TextView oneText;

	private LinearLayout twoLayout;
	private ImageView twoImage;
	private TextView twoText;

	private LinearLayout threeLayout;
	private ImageView threeImage;
	private TextView threeText;

	private RadioButton typeAllRadio;
	private RadioButton typeSelfRadio;
	private RadioButton typeQuoteRadio;
	private RadioButton typeReprintRadio;

	/**
	 * Type code last chosen by a radio button (10, 13, 11 or 12), starting at 10; it is re-sent to
	 * the fragment after a 1010 result so the reload keeps the chosen filter.
	 */
	private int currentType;

	private MyAudioFragment audioFragment;
	/**
	 * Holds only audioFragment, so the pager has exactly one page.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * 分类
	 */
	public static ArrayList<SortInfo> categories = new ArrayList<SortInfo>();

	/**
	 * 通用点击事件
	 */
	@Override
	public void onClick(View view) {
		// Dispatches on view id; ids not listed here fall through and nothing happens.
		switch (view.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.search_linear:
				openActivity(SearchAudioActivity.class);
				break;
			case R.id.one_linear:
				showAddDialog();
				break;
			case R.id.two_linear:
				openActivity(MyAudioTypeActivity.class);
				break;
			case R.id.three_linear:
				// Toggling batch mode first unticks the select-all box, then flips the fragment
				// flag and shows the bar only if the flag became true: a false flag becomes true
				// and the bar turns VISIBLE, a true flag becomes false and the bar goes GONE.
				selectAllBox.setChecked(false);
				audioFragment.setAllSelected(!audioFragment.isAllSelected());
				selectLayout.setVisibility(!audioFragment.isAllSelected() ?  View.GONE : View.VISIBLE);
				break;
			case R.id.select_all:
				// A CheckBox toggles itself before its click listener runs, so isChecked here is
				// the new state to apply to every item.
				audioFragment.selectAll(selectAllBox.isChecked());
				break;
			case R.id.select_option1:
				showSortDialog();
				break;
			case R.id.select_option2:
				showDeleteDialog();
				break;
			case R.id.type_all:
				// Each radio stores its code and asks the fragment to reload with it at once.
				currentType = 10;
				audioFragment.setMediaType(currentType);
				break;
			case R.id.type_self:
				currentType = 13;
				audioFragment.setMediaType(currentType);
				break;
			case R.id.type_quote:
				currentType = 11;
				audioFragment.setMediaType(currentType);
				break;
			case R.id.type_reprint:
				currentType = 12;
				audioFragment.setMediaType(currentType);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, or findViewById would find no views.
		setContentView(R.layout.activity_my_audio);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		// The inflater kept here is used by showAddDialog.
		inflater = LayoutInflater.from(this);
		backButton = (ImageView) findViewById(R.id.title_back);
		searchLayout = (LinearLayout) findViewById(R.id.search_linear);
		searchTitle = (TextView) findViewById(R.id.search_title);
		outerScroll = (ScrollView) findViewById(R.id.outer);
		header = findViewById(R.id.header);
		pager = (ViewPager) findViewById(R.id.pager);
		selectLayout = (LinearLayout) findViewById(R.id.select_linear);
		selectAllBox = (CheckBox) findViewById(R.id.select_all);
		selectOption1Button = (Button) findViewById(R.id.select_option1);
		selectOption2Button = (Button) findViewById(R.id.select_option2);
		oneLayout = (LinearLayout) findViewById(R.id.one_linear);
		oneImage = (ImageView) findViewById(R.id.one_image);
		oneText = (TextView) findViewById(R.id.one_text);
		twoLayout = (LinearLayout) findViewById(R.id.two_linear);
		twoImage = (ImageView) findViewById(R.id.two_image);
		twoText = (TextView) findViewById(R.id.two_text);
		threeLayout = (LinearLayout) findViewById(R.id.three_linear);
		threeImage = (ImageView) findViewById(R.id.three_image);
		threeText = (TextView) findViewById(R.id.three_text);
		typeAllRadio = (RadioButton) findViewById(R.id.type_all);
		typeSelfRadio = (RadioButton) findViewById(R.id.type_self);
		typeQuoteRadio = (RadioButton) findViewById(R.id.type_quote);
		typeReprintRadio = (RadioButton) findViewById(R.id.type_reprint);
	}

	@Override
	protected void initData() {
		// Search hint text; the search area itself only opens SearchAudioActivity.
		searchTitle.setText("标题/作者");

		backButton.setOnClickListener(this);
		searchLayout.setOnClickListener(this);

		selectAllBox.setOnClickListener(this);
		selectOption1Button.setOnClickListener(this);
		selectOption2Button.setOnClickListener(this);

		oneLayout.setOnClickListener(this);
		oneImage.setImageResource(R.drawable.audio_add_icon);
		oneText.setText("添加音频");

		twoLayout.setOnClickListener(this);
		twoImage.setImageResource(R.drawable.good_type_manager_icon);
		twoText.setText("分类管理");

		threeLayout.setOnClickListener(this);
		threeImage.setImageResource(R.drawable.good_batch_manager_icon);
		threeText.setText("批量管理");

		typeAllRadio.setOnClickListener(this);
		typeSelfRadio.setOnClickListener(this);
		typeQuoteRadio.setOnClickListener(this);
		typeReprintRadio.setOnClickListener(this);

		currentType = 10;
		// 动态设置ViewPager高度
		outerScroll.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams lp = pager.getLayoutParams();
				lp.height = outerScroll.getHeight() - header.getHeight();
				pager.setLayoutParams(lp);
			}
		});

		audioFragment = new MyAudioFragment();
		// The fragment receives the outer scroll view before it is handed to the adapter.
		audioFragment.scrollView = outerScroll;
		fragments.add(audioFragment);
		pager.setAdapter(new NavViewAdapter(getSupportFragmentManager(), fragments));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads categories each time the activity returns to the front, including on return from
		// any screen opened here.
		loadCategories();
	}

	/**
	 * 获取媒体分类
	 */
	private void loadCategories() {
		OkHttpUtils.getBuilder()
				.url("http://api.media-service.example/wemedia/list-category")
				.addParams("wemediaType", "3")
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						// Errors are only logged; categories keeps whatever it held before.
						e.printStackTrace();
						LogUtils.logError(tag, "onError", e.toString());
					}

					@Override
					public void onSuccess(String response) {
						dismissProgress();
						LogUtils.logError(tag, "onSuccess", response);
						JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
						int code = JsonUtils.getInt(jsonObject, "statusCode", -1);
						// Status 0 replaces the whole list with the parsed data array, 1 opens
						// LoginActivity and shows the request_overdue toast, and any other code
						// leaves the list unchanged.
						switch (code) {
							case 0:
								JSONArray datas = JsonUtils.getJSONArray(jsonObject, "data", new JSONArray());
								// Swaps the reference of the static list, so showSortDialog and
								// every instance of this activity see the new categories.
								categories = JsonParser2.parseSortedNames(datas);
								break;
							case 1:
								openActivity(LoginActivity.class);
								showToast(getString(R.string.request_overdue));
								break;
							default:
								break;
						}
					}
				});
	}

	/**
	 * 显示添加音频对话框
	 */
	private void showAddDialog() {
		final Dialog dialog = new Dialog(MyAudioActivity.this, R.style.ScreenDialog);
		View view = inflater.inflate(R.layout.layout_dialog_audio_add1, null);
		Window window = dialog.getWindow();
		// The dialog spans the full width less 50 pixels of padding on each side; the delete and
		// sort dialogs use the same sizing.
		window.getDecorView().setPadding(50, 0, 50, 0);
		LayoutParams lp = window.getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.setContentView(view);
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);

		LinearLayout newLayout = (LinearLayout) view.findViewById(R.id.linear_new);
		LinearLayout recordLayout = (LinearLayout) view.findViewById(R.id.linear_record);
		LinearLayout quoteLayout = (LinearLayout) view.findViewById(R.id.linear_quote);
		recordLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Recording is not offered; this option only closes the dialog and shows a toast.
				showToast("暂不支持录制");
			}
		});
		quoteLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MyAudioActivity.this, MaterialLibraryActivity.class);
				// Both the quote and new options use request code 1001, but onActivityResult only
				// looks at the result code.
				intent.putExtra("from", 2);
				startActivityForResult(intent, 1001);
			}
		});
		newLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MyAudioActivity.this, MyAudioEditActivity.class);
				startActivityForResult(intent, 1001);
			}
		});
	}

	/**
	 * 删除音频对话框
	 */
	private void showDeleteDialog() {
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(50, 0, 50, 0);
		LayoutParams lp = window.getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.setContentView(view);
		dialog.show();
		((TextView) view.findViewById(R.id.tips)).setText("确定删除选中的媒体吗?");
		Button cancelButton = (Button) view.findViewById(R.id.cancel);
		view.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Batch state is cleared and the bar hidden before batchDelete is called, so the
				// screen leaves batch mode as soon as the user confirms.
				dialog.dismiss();
				selectAllBox.setChecked(false);
				audioFragment.setAllSelected(false);
				selectLayout.setVisibility(View.GONE);
				audioFragment.batchDelete();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 分类列表
	 */
	private void showSortDialog() {
		// The dialog only opens once categories has loaded at least one entry; a null or empty
		// list shows a toast instead.
		if(categories != null && categories.size() > 0) {
			final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
			View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);
			Window window = dialog.getWindow();
			window.getDecorView().setPadding(50, 0, 50, 0);
			LayoutParams lp = window.getAttributes();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			dialog.setContentView(view);
			dialog.show();
			SortSingleAdapter adapter = new SortSingleAdapter(categories, this, false);
			adapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {
				@Override
				public void onItemChecked(int position) {
					dialog.dismiss();
					selectAllBox.setChecked(false);
					audioFragment.setAllSelected(false);
					selectLayout.setVisibility(View.GONE);
					// position indexes the same categories list that was passed to the adapter, so
					// the id sent is the one on the tapped row; batch mode is left before the
					// call, as in the delete dialog.
					audioFragment.batchClassify(categories.get(position).getId());
				}
			});
			((ListView) view.findViewById(R.id.sort_list)).setAdapter(adapter);
			TextView tv = (TextView) view.findViewById(R.id.list_title);
			View ok = view.findViewById(R.id.ok);
			View cancel = view.findViewById(R.id.cancel);
			tv.setText(getString(R.string.classification_choose_please));
			// The OK button is hidden because tapping a row applies the choice straight away.
			ok.setVisibility(View.GONE);
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
		} else {
			showToastById(R.string.fail_get_type_info);
		}
	}

	/**
	 * 返回结果后刷新列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.logError(tag, "onActivityResult", "" + resultCode);
		// Any child screen started for result that returns 1010 triggers a reload with the current
		// type, whatever the request code.
		if (resultCode == 1010) {
			audioFragment.setMediaType(currentType);
		}
	}

	/**
	 * 键盘监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isTrue;
		// Back while the all-selected flag is on leaves batch mode and returns true, consuming the
		// key so the activity stays open; any other key, or Back outside batch mode, gets the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && audioFragment.isAllSelected()) {
			audioFragment.setAllSelected(false);
			selectLayout.setVisibility(View.GONE);
			selectAllBox.setChecked(false);
			isTrue = true;
		} else {
			isTrue = super.onKeyDown(keyCode, event);
		}
		return isTrue;
	}

}
