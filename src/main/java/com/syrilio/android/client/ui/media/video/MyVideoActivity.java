/*
 * Hosts the user's video list in a one-page ViewPager under a header. It routes header actions,
 * the type filter radios and the batch-selection bar to the single MyVideoFragment it creates.
 * initViews must run before initData, which wires each clickable view to onClick and builds the
 * pager. Each resume fetches video categories into the static categories list, which the
 * move-to-category dialog later reads. The back key, the batch-manage toggle and both batch
 * dialogs end batch mode the same way: they turn off the fragment's check mode, hide selectLayout
 * and uncheck selectAllBox.
 */
package com.syrilio.android.client.ui.media.video;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.NavViewAdapter;
import com.syrilio.android.client.adapter.SortSingleAdapter;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.media.materiallibrary.MaterialLibraryActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyVideoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backImage;
    private LinearLayout searchLayout;
    private TextView searchTitle;
    private ViewPager pager;
    private LinearLayout selectLayout;
    private ScrollView outerScroll;
    private View header;

    private CheckBox selectAllBox;
    private Button option1Button;
    private Button option2Button;

    private LinearLayout oneLayout;
    private ImageView oneImage;
    private TextView oneText;

    private LinearLayout twoLayout;
    private ImageView twoImage;
    private TextView twoText;

    private LinearLayout threeLayout;
    private ImageView threeImage;
    private TextView threeText;

    private RadioButton allTypeRadio;
    private RadioButton reprintTypeRadio;
    private RadioButton quoteTypeRadio;

    private LayoutInflater inflater;

    /**
     * Holds only videoFragment, and NavViewAdapter pages over this list, so the pager has exactly
     * one page.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private MyVideoFragment videoFragment;

    /**
     * Filter code last sent to the fragment: the all radio sets 10, quote sets 11 and reprint sets
     * 12. onActivityResult resends it so a reload keeps the user's current choice.
     */
    private int typeFilter;
    /**
     * Static, so one list is shared by every instance of this screen. loadCategories replaces the
     * reference on success rather than filling it. showSortDialog treats null or empty as not
     * loaded.
     */
    public static ArrayList<SortInfo> categories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video);
        // Views must be looked up first, because initData attaches listeners, texts and images to
        // them.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        // Kept in a field for inflating the add-video dialog layout.
        inflater = LayoutInflater.from(this);

        backImage = (ImageView) findViewById(R.id.title_back);
        searchLayout = (LinearLayout) findViewById(R.id.search_linear);
        searchTitle = (TextView) findViewById(R.id.search_title);

        outerScroll = (ScrollView) findViewById(R.id.outer);
        header = findViewById(R.id.header);

        pager = (ViewPager) findViewById(R.id.pager);

        selectLayout = (LinearLayout) findViewById(R.id.select_linear);
        selectAllBox = (CheckBox) findViewById(R.id.select_all);
        option1Button = (Button) findViewById(R.id.select_option1);
        option2Button = (Button) findViewById(R.id.select_option2);

        oneLayout = (LinearLayout) findViewById(R.id.one_linear);
        oneImage = (ImageView) findViewById(R.id.one_image);
        oneText = (TextView) findViewById(R.id.one_text);

        twoLayout = (LinearLayout) findViewById(R.id.two_linear);
        twoImage = (ImageView) findViewById(R.id.two_image);
        twoText = (TextView) findViewById(R.id.two_text);

        threeLayout = (LinearLayout) findViewById(R.id.three_linear);
        threeImage = (ImageView) findViewById(R.id.three_image);
        threeText = (TextView) findViewById(R.id.three_text);

        allTypeRadio = (RadioButton) findViewById(R.id.type_all);
        reprintTypeRadio = (RadioButton) findViewById(R.id.type_reprint);
        quoteTypeRadio = (RadioButton) findViewById(R.id.type_quote);
    }

    @Override
    protected void initData() {
        searchTitle.setText("标题/作者");
        backImage.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        selectAllBox.setOnClickListener(this);
        option1Button.setOnClickListener(this);
        option2Button.setOnClickListener(this);

        oneLayout.setOnClickListener(this);
        oneImage.setImageResource(R.drawable.media_video_add_icon);
        oneText.setText("添加视频");

        twoLayout.setOnClickListener(this);
        twoImage.setImageResource(R.drawable.good_type_manager_icon);
        twoText.setText("分类管理");

        threeLayout.setOnClickListener(this);
        threeImage.setImageResource(R.drawable.good_batch_manager_icon);
        threeText.setText("批量管理");

        allTypeRadio.setOnClickListener(this);
        quoteTypeRadio.setOnClickListener(this);
        reprintTypeRadio.setOnClickListener(this);

        // Starts on the same code the all radio sets, so the first reload without a radio click
        // uses the all filter.
        typeFilter = 10;

        // Posted so it runs after the first layout pass. Before that, both heights read 0 and the
        // pager would get a height of 0.
        outerScroll.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = pager.getLayoutParams();
                // The pager fills the scroll view below the header. For example, a 1800 px scroll
                // view with a 600 px header gives the pager 1200 px.
                params.height = outerScroll.getHeight() - header.getHeight();
                pager.setLayoutParams(params);
            }
        });

        videoFragment = new MyVideoFragment();
        // The fragment is handed the outer scroll view directly, before the adapter attaches it to
        // the pager.
        videoFragment.scrollView = outerScroll;

        fragments.add(videoFragment);
        pager.setAdapter(new NavViewAdapter(getSupportFragmentManager(), fragments));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only at creation, so categories edited on the type management
        // screen are picked up on return.
        loadCategories();
    }

    /**
     * 加载视频分类
     */
    private void loadCategories() {
        OkHttpClientManager.getBuilder().url("http://api.media-service.example/wemedia/list-category")
                .addParams("wemediaType", "4").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
            }

            @Override
            public void onResponse(String response) {
                dismissProgress();
                LogUtils.logError(tag, "onSuccess", response);
                JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                // A missing or unparsable status reads as -1. Only 0 (store categories) and 1
                // (session expired, go to login) are acted on. Any other code leaves categories
                // unchanged.
                switch (JsonUtils.getInt(object, "statusCode", -1)) {
                    case 1:
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;

                    case 0:
                        // A missing data field falls back to an empty JSONArray, so parsing goes
                        // ahead instead of failing on null.
                        categories = JsonParser2.parseSortedNames(JsonUtils.getJSONArray(object, "data", new JSONArray()));
                        break;
                }
            }
        });
    }

    private void showAddVideoDialog() {
        // Decor view padding of 50 px on each side, combined with MATCH_PARENT width, makes the
        // dialog span the window width less 100 px. The delete and sort dialogs repeat the same
        // setup.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View dialogView = inflater.inflate(R.layout.layout_dialog_video_add1, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);
        dialog.setContentView(dialogView);
        dialog.show();
        // Set after show, so touching outside this chooser dismisses it without picking either
        // option.
        dialog.setCanceledOnTouchOutside(true);

        LinearLayout reprint = (LinearLayout) dialogView.findViewById(R.id.linear_reprint);
        LinearLayout quote = (LinearLayout) dialogView.findViewById(R.id.linear_quote);

        // Both choices dismiss the dialog first and start their screen with request code 1001, so
        // either one can lead to the reload in onActivityResult. Only the quote path passes from =
        // 3, to the material library.
        quote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MyVideoActivity.this, MaterialLibraryActivity.class);
                intent.putExtra("from", 3);
                startActivityForResult(intent, 1001);
            }
        });
        reprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MyVideoActivity.this, MyVideoReprintActivity.class);
                startActivityForResult(intent, 1001);
            }
        });
    }

    private void showDeleteDialog() {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);
        dialog.setContentView(dialogView);
        dialog.show();

        TextView tips = (TextView) dialogView.findViewById(R.id.tips);
        tips.setText("确定删除选中的媒体吗?");

        View ok = dialogView.findViewById(R.id.ok);
        Button cancel = (Button) dialogView.findViewById(R.id.cancel);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Batch mode ends and the bar hides before batchDelete is called, the same order
                // the move flow in showSortDialog uses. Cancel only closes the dialog and leaves
                // the selection as it was.
                selectAllBox.setChecked(false);
                videoFragment.setCheckMode(false);
                selectLayout.setVisibility(View.GONE);

                videoFragment.batchDelete();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void showSortDialog() {
        // The list comes from the last successful loadCategories. If that has not produced any
        // entries, a toast is shown instead of an empty dialog.
        if (categories != null && categories.size() > 0) {
            final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(params);
            dialog.setContentView(dialogView);
            dialog.show();

            SortSingleAdapter sortAdapter = new SortSingleAdapter(categories, this, false);

            sortAdapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {
                @Override
                public void onItemChecked(int currentPosition) {
                    dialog.dismiss();

                    selectAllBox.setChecked(false);
                    videoFragment.setCheckMode(false);
                    selectLayout.setVisibility(View.GONE);

                    // Batch mode ends and the bar hides before the move is sent. The position
                    // indexes categories, the list the adapter was built from.
                    videoFragment.batchUpdateCategory(categories.get(currentPosition).getId());
                }
            });

            ListView sortList = (ListView) dialogView.findViewById(R.id.sort_list);
            sortList.setAdapter(sortAdapter);

            TextView listTitle = (TextView) dialogView.findViewById(R.id.list_title);
            View ok = dialogView.findViewById(R.id.ok);
            View cancel = dialogView.findViewById(R.id.cancel);

            listTitle.setText(getString(R.string.classification_choose_please));
            // The OK button is hidden because tapping a row in the list is itself the
            // confirmation.
            ok.setVisibility(View.GONE);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            showToastById(R.string.fail_get_type_info);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches every registered click by view id; an id not listed here is ignored.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;

            case R.id.search_linear:
                openActivity(SearchMyVideoActivity.class);
                break;

            case R.id.one_linear:
                showAddVideoDialog();
                break;

            case R.id.two_linear:
                openActivity(MyVideoTypeActivity.class);
                break;

            case R.id.three_linear:
                // The select-all box is reset on each toggle. Check mode is set to the negation of
                // isAllSelected, and the bar's visibility is then read from isAllSelected again
                // after that call, so the bar follows whatever the fragment reports afterwards.
                selectAllBox.setChecked(false);
                videoFragment.setCheckMode(!videoFragment.isAllSelected());
                selectLayout.setVisibility(videoFragment.isAllSelected() ? View.VISIBLE : View.GONE);
                break;

            case R.id.select_all:
                // A CheckBox flips its own checked state before its click listener runs, so
                // isChecked here is the new value the fragment receives.
                videoFragment.selectAll(selectAllBox.isChecked());
                break;

            case R.id.select_option1:
                // option1 opens the move-to-category dialog and option2 the delete confirmation.
                // Both act on the fragment's current selection and end batch mode only when
                // confirmed.
                showSortDialog();
                break;

            case R.id.select_option2:
                showDeleteDialog();
                break;

            case R.id.type_all:
                // Each radio stores its code before passing it on, so a later reload from
                // onActivityResult uses the same filter.
                typeFilter = 10;
                videoFragment.changeSortType(typeFilter);
                break;

            case R.id.type_quote:
                typeFilter = 11;
                videoFragment.changeSortType(typeFilter);
                break;

            case R.id.type_reprint:
                typeFilter = 12;
                videoFragment.changeSortType(typeFilter);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logError(tag, "onActivityResult", resultCode + "");
        // Only result code 1010 triggers a reload, whatever the request code. Any other result,
        // including a canceled return, leaves the list as it is.
        if (resultCode == 1010) {
            videoFragment.changeSortType(typeFilter);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While isAllSelected reports true, back leaves batch mode and returns true to consume
            // the key, so the activity stays open. Otherwise the default handling runs and the
            // screen closes as usual.
            if (videoFragment.isAllSelected()) {
                videoFragment.setCheckMode(false);
                selectLayout.setVisibility(View.GONE);
                selectAllBox.setChecked(false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
