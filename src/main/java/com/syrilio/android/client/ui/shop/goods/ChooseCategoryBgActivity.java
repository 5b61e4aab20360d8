/*
 * Lets the user pick one background image for a category from a list supplied by the server and
 * submit it. Each onResume empties the shared imageUrls list, starts an asynchronous fetch and
 * binds a new adapter to that same list. The fetch callback appends URLs and posts a message to
 * the handler, which switches between the grid, the message view and the error view. Tapping a
 * cell records selectedImageUrl, and the use button posts it to one of two endpoints chosen by the
 * "from" extra that initData reads. For "from" 2, the session's SortInfo supplies the category id
 * and is updated in the session after a successful submit.
 */
package com.syrilio.android.client.ui.shop.goods;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.ImageLibraryAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 选择分类背景
 */
public class ChooseCategoryBgActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    private ImageView backIcon;
    private TextView titleText;
    private GridView gridView;
    private Button useBtn,cancelBtn;

    /**
     * URL of the tapped grid cell. It stays null until the user taps one, and the use button
     * checks for that before submitting.
     */
    private String selectedImageUrl;
    private View errorStateView,messageView,networkView;
    /**
     * Shared by onResume, the fetch callback and the adapter. The adapter holds this same list, so
     * URLs appended here appear once notifyDataSetChanged is called.
     */
    private ArrayList<String> imageUrls;
    private ImageLibraryAdapter adapter;
    /**
     * Loaded only when fromType is 2. Its id is sent as categoryId, and its image URL is replaced
     * after a successful submit.
     */
    private SortInfo shopInfo;//店铺分类信息
    /**
     * Value of the "from" intent extra, or -1 when it is absent. A value of 2 submits to the
     * per-category endpoint with a category id; 1 submits to the endpoint that takes no id.
     */
    private int fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_signs_list);
        backIcon = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);
        gridView = (GridView) findViewById(R.id.like_grid);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        useBtn = (Button) findViewById(R.id.use_btn);
        errorStateView = findViewById(R.id.common_error);
        messageView = findViewById(R.id.common_message);
        networkView = findViewById(R.id.common_network);
        // initData runs last so that every view it attaches a listener to has already been looked
        // up.
        initData();
    }

    @Override
    protected void initData() {
        backIcon.setOnClickListener(this);
        titleText.setText("请选择分类背景图");
        cancelBtn.setOnClickListener(this);
        useBtn.setOnClickListener(this);
        errorStateView.setOnClickListener(this);
        networkView.setOnClickListener(this);

        Intent intent = getIntent();
        if(intent != null) {
            fromType = intent.getIntExtra("from", -1);
            // Only the per-category case needs the stored SortInfo; every other value leaves
            // shopInfo null.
            if(fromType == 2) {
                shopInfo = UserSession.getSortInfo(this);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions at or beyond the number of loaded URLs. A valid position is passed to
        // the adapter so it can mark the chosen cell.
        if(position<imageUrls.size()) {
            adapter.setSelectedPosition(position);
            selectedImageUrl = imageUrls.get(position);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the list is fetched again each time. Clearing
        // the list keeps the same instance that the fetch callback appends to.
        if (!ListUtils.isEmpty(imageUrls)) {
            imageUrls.clear();
        } else {
            imageUrls = new ArrayList<>();
        }
        // The request is asynchronous, so the adapter created on the next lines is bound to the
        // list before any response arrives.
        loadCategories();
        adapter = new ImageLibraryAdapter(this, imageUrls);
        adapter.setPlaceholderType(2);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    /*
      获取平台的分类背景图列表数据
     */
    private void loadCategories() {
        // With no network the grid is hidden behind the network view, and clicking that view calls
        // loadCategories again.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            setLoadingState(true);
            showToast(getString(R.string.request_check_net));
        } else {
            setLoadingState(false);
            showProgress();
            // GET request with no parameters. The response's "data" array is parsed as a list of
            // image URL strings.
            OkHttpClientManager.getBuilder()
                    .url("https://api.shop.example/shop-category/manager/default/category-img").build()
                    .enqueue(new StringCallback() {
                @Override
                public void onFailure(Call call, Exception ex) {
                    dismissProgress();
                    ex.printStackTrace();
                    LogUtils.logError(tag, "onError", ex.toString());
                    handler.sendEmptyMessage(1004);
                }

                @Override
                public void onSuccess(String response) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    // A missing or unparseable statusCode becomes -1 and falls to the default
                    // branch. For example, a body of "{}" gives code -1, shows an empty msg toast
                    // and then the error view.
                    int code = JsonUtils.getInt(jsonObject, "statusCode", -1);
                    switch (code) {
                        case 0:
                            JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "data", new JSONArray());
                            ArrayList<String> signList = JsonParser2.parseStringList(jsonArray);
                            // Appends to the list the adapter already holds; the view update is
                            // left to the handler through message 1003.
                            imageUrls.addAll(signList);
                            LogUtils.logError(tag, "mList", imageUrls.toString());
                            handler.sendEmptyMessage(1003);
                            break;
                        // Status 1 opens the login screen with the session-expired message and
                        // leaves the grid unchanged.
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(jsonObject, "msg", "");
                            showToast(msg);
                            handler.sendEmptyMessage(1004);
                            break;
                    }
                }
            });
        }
    }

    //提交分类背景图片数据
    private void submitCategoryImage(final String url){
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else{
            showProgress();
            PostBuilder builder = OkHttpClientManager.postBuilder();
            builder.addParam("imgUrl",url);
            // Both the endpoint and the categoryId parameter depend on fromType. For fromType 2,
            // shopInfo must be non-null here, which initData arranges by loading it.
            if(fromType==2) {
                builder.addParam("categoryId",shopInfo.getId());
                builder.url("https://api.shop.example/shop-category/manager/update-category-img");
            } else if(fromType==1) {
                builder.url("https://api.shop.example/shop-category/manager/update-shop-category-img");
            }
            builder.build().enqueue(new StringCallback() {
                @Override
                public void onFailure(Call call, Exception ex) {
                    dismissProgress();
                    ex.printStackTrace();
                    LogUtils.logError(tag, "onError", ex.toString());
                    showToastById(R.string.fail_server);
                }

                @Override
                public void onSuccess(String response) {
                    dismissProgress();
                    JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    int code = JsonUtils.getInt(jsonObject, "statusCode", -1);
                    LogUtils.logError(tag, "response", jsonObject.toString());
                    switch (code) {
                        case 0:
                            // Writes the new image URL back into the session copy of SortInfo so
                            // the stored value matches what was submitted.
                            if(fromType==2) {
                                shopInfo.setImageUrl(url);
                                UserSession.setSortInfo(ChooseCategoryBgActivity.this,shopInfo);
                            }
                            showToast("应用成功");
                            // The screen closes only on success; any failure leaves the selection
                            // in place so the user can try again.
                            finish();
                            break;
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(jsonObject, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back://返回图标
            case R.id.cancel_btn://取消
                finish();
                break;
            // Hides the error view and fetches again; the new URLs are appended to the current
            // list.
            case R.id.common_error://错误状态
                setErrorState(false);
                loadCategories();
                break;
            case R.id.common_network://刷新
                loadCategories();
                break;
            case R.id.use_btn://应用
                // Submitting requires a tapped image; without one, a toast asks the user to
                // choose.
                if (selectedImageUrl == null) {
                    showToastById(R.string.shop_choose_image);
                    break;
                }
                submitCategoryImage(selectedImageUrl);
                break;
        }
    }

    @Override
    protected void setErrorState(boolean state) {
        // Each of the three state setters either shows its overlay and hides the grid, or does the
        // reverse. All three toggle the same grid, so whichever is called last decides whether the
        // grid is visible.
        if (state) {
            errorStateView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else {
            errorStateView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListState(boolean state) {
        if (state) {
            messageView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setLoadingState(boolean state) {
        if (state) {
            networkView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created together with the activity on the main thread, so messages posted from the network
     * callbacks are handled there. Message 1003 follows a successful load and 1004 a failed one.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // A successful load that returns no URLs shows the message view instead of an
                    // empty grid.
                    if (imageUrls != null && imageUrls.size() == 0) {
                        setListState(true);
                    } else {
                        setListState(false);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    setErrorState(true);
                    break;
            }
        }
    };

}
