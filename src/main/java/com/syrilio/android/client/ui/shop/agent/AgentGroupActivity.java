/*
 * Manages agent categories: it lists, creates, renames, deletes and reorders them, and opens the
 * agent list for one. Each onResume resets the shared categories list, starts loadCategories and
 * binds a new CategoryAdapter to that same list. The response callback adds rows into the list in
 * place, and a Handler message then switches between the empty-message view, the data layout and
 * the error view. Create, rename, delete and reorder each post to the server and, on success,
 * clear and reload the list instead of changing it locally. The adapter reports delete and edit
 * taps back through its listener interfaces.
 */
package com.syrilio.android.client.ui.shop.agent;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.CategoryAdapter;
import com.syrilio.android.client.model.AgentCategory;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.GroupDragListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 代理分类
 */
public class AgentGroupActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CategoryAdapter.OnDeleteClickListener, CategoryAdapter.OnEditClickListener {
    private TextView titleText, noMessageTip;
    private GroupDragListView listView;
    private LinearLayout dataLayout, editLayout, addLayout;
    /**
     * The adapter reads this same instance, so rows added by the load callback reach the screen
     * only while both refer to one list object.
     */
    private ArrayList<AgentCategory> categories;
    private CategoryAdapter adapter;
    private ImageView backButton;
    private Button completeButton;
    /**
     * completeLayout is visible only in edit mode; errorView, messageView and networkErrorView are
     * overlays shown in place of dataLayout.
     */
    private View completeLayout, errorView, messageView, networkErrorView;
    /**
     * Points at the input of the most recently shown edit dialog; saveCategory reads the name from
     * it, so it must be set by showEditDialog first.
     */
    private EditText inputEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_group_on_manager);
        titleText = (TextView) findViewById(R.id.title_name);
        backButton = (ImageView) findViewById(R.id.title_back);
        listView = (GroupDragListView) findViewById(R.id.listview);
        dataLayout = (LinearLayout) findViewById(R.id.data_linear);
        editLayout = (LinearLayout) findViewById(R.id.edit_linear);
        addLayout = (LinearLayout) findViewById(R.id.newly_build_linear);
        completeLayout = findViewById(R.id.complete_linear);
        completeButton = (Button) findViewById(R.id.complete_button);
        errorView = findViewById(R.id.common_error);  // 错误界面
        messageView = findViewById(R.id.common_message); //消息界面
        networkErrorView = findViewById(R.id.common_network); //网络异常界面
        noMessageTip = (TextView) findViewById(R.id.common_no_message_tip); // 暂无消息提示句
        initData();

    }

    @Override
    protected void initData() {
        titleText.setText(getString(R.string.classification_manage));

        backButton.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        errorView.setOnClickListener(this); // 错误界面
        networkErrorView.setOnClickListener(this); //网络异常界面
        noMessageTip.setText(getString(R.string.classification_no_group));

    }

    /**
     * Runs on first display and on every return to this screen, so the categories are fetched
     * again each time. The list is cleared in place when it has items and replaced when null or
     * empty. The adapter is created after the request starts and wraps the same list, so it sees
     * what the callback adds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!ListUtils.isEmpty(categories)) {
            categories.clear();
        } else {
            categories = new ArrayList<>();
        }
        loadCategories();
        adapter = new CategoryAdapter(this, categories);
        adapter.setOnDeleteClickListener(this);
        adapter.setOnEditClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Without network it only shows a toast and leaves the views unchanged. Otherwise it hides the
     * error view so a retry starts from the data layout, then sends a GET. Code 0 appends the
     * parsed data array to categories and posts 1003; a transport error or any code other than 0
     * and 1 posts 1004; code 1 opens LoginActivity without changing the views. It never clears the
     * list itself, so callers clear it first to avoid duplicate rows.
     */
    private void loadCategories() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            //先清空错误页面
            setErrorState(false);
            showProgress();
            OkHttpClientManager.getBuilder().url("https://api.mall.example/agent/manager/agent-category").build()
                    .execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                    handler.sendEmptyMessage(1004);
                }

                @Override
                public void onSuccess(String response) {
                    dismissProgress();
                    LogUtils.logError(tag, "categoryList", response);
                    JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                    switch (statusCode) {
                        case 0:
                            JSONArray array = JsonUtils.getJSONArray(json, "data", new JSONArray());
                            ArrayList<AgentCategory> mList = JsonParser2.parseAgentShopCategories(array);
                            categories.addAll(mList);
                            LogUtils.logError(tag, "mList", categories.toString());
                            handler.sendEmptyMessage(1003);

                            break;
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(json, "msg", "");
                            showToast(msg);
                            handler.sendEmptyMessage(1004);
                            break;
                    }
                }
            });
        }

    }

    /**
     * Applies load results on the thread that built it, the main thread, since it is created as a
     * field of the activity. 1003 shows messageView when the list is empty and otherwise shows the
     * data layout and refreshes the adapter; 1004 shows the error view; other values are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:  //显示具体界面
                    // A null list falls through to the data branch.
                    if (categories != null && categories.size() == 0) {
                        messageView.setVisibility(View.VISIBLE);
                        dataLayout.setVisibility(View.GONE);
                    } else {
                        messageView.setVisibility(View.GONE);
                        dataLayout.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }

                    break;
                case 1004:  //显示错误界面
                    setErrorState(true);
                    break;
            }
        }

    };

    /**
     * Type 1 opens an empty create dialog. Any other type, such as 2 from onEditClick, opens an
     * edit dialog filled with the name at position, with the cursor after it. OK closes the dialog
     * and hands the type to saveCategory with position 0 for creation, where it is unused, or with
     * the edited position.
     */
    private void showEditDialog(final int position, final int type) {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_add_category, null);
        // 获取dialog的window对象
        Window window = dialog.getWindow();
        // 设置布局的内边距
        window.getDecorView().setPadding(50, 0, 50, 0);
        // 设置window的属性
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        dialog.setContentView(view);
        dialog.show();
        TextView titleView = (TextView) view.findViewById(R.id.title); //标题
        inputEdit = (EditText) view.findViewById(R.id.input_content);
        Button ok = (Button) view.findViewById(R.id.dialog_ok);
        Button cancel = (Button) view.findViewById(R.id.dialog_cancel);
        if (type == 1) {
            titleView.setText(getString(R.string.classification_newly_build));

        } else {
            titleView.setText(getString(R.string.classification_edit));
            inputEdit.setText(categories.get(position).getName());
            inputEdit.setSelection(categories.get(position).getName().length());// 将光标移至文字末尾
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                if (type == 1) { //新建
                    saveCategory(0, type);

                } else { //编辑
                    saveCategory(position, type);

                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * Reads and trims the name from inputEdit; an empty result only shows a toast. Type 2 posts to
     * the update endpoint with the row's server id; any other type posts to the add endpoint with
     * agentCategoryId as an empty string, so both requests carry the same two parameters. Example:
     * renaming index 3 posts the new name and categories.get(3)'s id. On code 0 the list is
     * cleared and reloaded; 1 redirects to login; other codes show msg.
     */
    private void saveCategory(final int position, int type) {
        String newName = inputEdit.getText().toString().trim();
        if (StringUtils.isEmpty(newName)) {
            showToastById(R.string.classification_name_null);
        } else {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showToast(getString(R.string.request_check_net));
            } else {
                String url;
                String categoryId = "";
                if (type == 2) { //编辑
                    categoryId = categories.get(position).getAgentShopCategoryId();
                    url = "https://api.mall.example/agent/manager/update-agent-category";
                } else {
                    url = "https://api.mall.example/agent/manager/add-agent-category";
                }
                OkHttpClientManager.postBuilder().
                        addParam("name", newName).
                        addParam("agentCategoryId", categoryId).
                        url(url).
                        build().
                        execute(new StringCallback() {

                    @Override
                    public void onError(Call arg0, Exception arg1) {
                        dismissProgress();
                        arg1.printStackTrace();
                        LogUtils.logError(tag, "onError", arg1.toString());
                        showToast(getString(R.string.request_fail));
                    }

                    @Override
                    public void onSuccess(String response) {
                        dismissProgress();
                        LogUtils.logError(tag, "onSuccess", response);
                        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                        int code = JsonUtils.getInt(json, "statusCode", -1);
                        switch (code) {
                            case 0:
                                if (categories != null) { //重新加载数据
                                    categories.clear();
                                } else {
                                    categories = new ArrayList<>();
                                }
                                loadCategories();//加载数据
                                showToast(getString(R.string.success_option));
                                break;
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(json, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }

                });
            }
        }
    }

    /**
     * Posts the order to the sort endpoint. An empty id list sends nothing and gives no feedback.
     * On code 0 the categories are cleared and reloaded from the server; 1 redirects to login;
     * other codes show msg.
     */
    private void sortCategories(ArrayList<String> categoryIds) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            if (!ListUtils.isEmpty(categoryIds)) {
                showProgress();
                PostBuilder builder = OkHttpClientManager.postBuilder();
                builder.url("https://api.mall.example/agent/manager/update-agent-category-sort");
                for (int i = 0; i < categoryIds.size(); i++) {
                    // One Header per id, all with the same name, added in list order.
                    builder.addHeader(new Header("agentCategoryIdList", categoryIds.get(i)));
                }
                builder.build().execute(new StringCallback() {

                    @Override
                    public void onError(Call arg0, Exception arg1) {
                        dismissProgress();
                        arg1.printStackTrace();
                        LogUtils.logError(tag, "onError", arg1.toString());
                        showToast(getString(R.string.request_fail));
                    }

                    @Override
                    public void onSuccess(String response) {
                        dismissProgress();
                        LogUtils.logError(tag, "onSuccess", response);
                        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                        int code = JsonUtils.getInt(json, "statusCode", -1);
                        switch (code) {
                            case 0:
                                if (!ListUtils.isEmpty(categories)) { //重新加载数据
                                    categories.clear();
                                } else {
                                    categories = new ArrayList<>();
                                }
                                loadCategories();//加载数据
                                showToast(getString(R.string.success_option));
                                break;
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(json, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });

            }

        }

    }

    /**
     * Asks for confirmation; only OK calls deleteCategory, with the position captured when the
     * dialog opened.
     */
    private void showDeleteDialog(final int position) {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
        // 获取dialog的window对象
        Window window = dialog.getWindow();
        // 设置布局的内边距
        window.getDecorView().setPadding(50, 0, 50, 0);
        // 设置window的属性
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        dialog.setContentView(view);
        dialog.show();
        TextView tips = (TextView) view.findViewById(R.id.tips); //删除提示语
        Button cancel = (Button) view.findViewById(R.id.cancel); //取消
        Button ok = (Button) view.findViewById(R.id.ok); //确定
        tips.setText(getString(R.string.classification_delete_sure));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                deleteCategory(position);

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * Posts the server id of the row at position; the index is read when the request is built, so
     * categories must still match the adapter rows then. A transport error is only logged, with no
     * toast. On code 0 the list is cleared and reloaded with a delete toast.
     */
    private void deleteCategory(int position) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            OkHttpClientManager.postBuilder().
                    addParam("agentCategoryId", categories.get(position).getAgentShopCategoryId()).
                    url("https://api.mall.example/agent/manager/delete-agent-category").build().
                    execute(new StringCallback() {

                @Override
                public void onError(Call arg0, Exception arg1) {
                    dismissProgress();
                    arg1.printStackTrace();
                    LogUtils.logError(tag, "onError", arg1.toString());
                }

                @Override
                public void onSuccess(String response) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                    int code = JsonUtils.getInt(json, "statusCode", -1);
                    switch (code) {
                        case 0:
                            if (!ListUtils.isEmpty(categories)) { //重新加载数据
                                categories.clear();
                            } else {
                                categories = new ArrayList<>();
                            }
                            loadCategories();//加载数据
                            showToast(getString(R.string.success_delete_sort));
                            break;
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(json, "msg", "");
                            showToast(msg);
                            break;
                    }
                }

            });
        }
    }

    /**
     * Collects server ids in the given list's order, then drops the id "-1".
     */
    private ArrayList<String> getCategoryIds(ArrayList<AgentCategory> categories) {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            result.add(categories.get(i).getAgentShopCategoryId());
        }
        //剔除id为-1的分类
        result.remove("-1");
        // List.remove(Object) drops only the first "-1": ids "8", "-1", "5" become "8", "5".
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_error://错误界面
                // Hides the error view and fetches again.
                setErrorState(false);
                loadCategories();
                break;
            case R.id.common_network: //网络异常刷新
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    // false hides the network-error view and shows the data layout.
                    setLoadingState(false);
                    loadCategories();
                }
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.edit_linear: //编辑
                // Shows the complete bar and redraws the rows with the adapter in edit mode.
                completeLayout.setVisibility(View.VISIBLE);
                adapter.setEditMode(true);
                adapter.notifyDataSetChanged();
                break;
            case R.id.newly_build_linear: //新建
                showEditDialog(0, 1);
                break;
            case R.id.complete_button: //完成
                // The order comes from the adapter's items, not from categories, and is sent even
                // if no row moved; edit mode ends at once without waiting for the response.
                sortCategories(getCategoryIds(adapter.getItems()));
                completeLayout.setVisibility(View.GONE);
                adapter.setEditMode(false);
                adapter.notifyDataSetChanged();
                break;

        }

    }

    /**
     * true shows the error view in place of the data layout; false restores the data layout. The
     * other overlays keep their visibility.
     */
    @Override
    protected void setErrorState(boolean isError) {
        if (isError) { //显示错误界面
            errorView.setVisibility(View.VISIBLE);
            dataLayout.setVisibility(View.GONE);
        } else { //显示数据
            errorView.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true shows the network-error view and hides the data layout; false does the reverse.
     */
    @Override
    protected void setLoadingState(boolean isLoading) {
        if (isLoading) { //显示网络异常
            networkErrorView.setVisibility(View.VISIBLE);
            dataLayout.setVisibility(View.GONE);
        } else { //显示数据
            networkErrorView.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the adapter for a row's delete control; position indexes categories.
     */
    @Override
    public void onDeleteClick(int position) {
        showDeleteDialog(position);
    }

    /**
     * Type 2 is the value that makes saveCategory use the update endpoint.
     */
    @Override
    public void onEditClick(int position) {
        showEditDialog(position, 2);
    }

    /**
     * Positions past the end of the list are ignored. Otherwise the tapped row's name and server
     * id are read from categories.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < categories.size()) {
            // Integer.parseInt throws NumberFormatException for null or non-numeric agentNumber. A
            // count of 0 only shows a toast; any other count starts AgentListActivity with the
            // name as extra data and the server id as extra type.
            if (Integer.parseInt(categories.get(position).getAgentNumber()) == 0) { //代理数量为0，无法点击
                showToastById(R.string.classification_no_agent);

            } else {
                String categoryName = categories.get(position).getName(); //标题 type 分组ID
                String type = categories.get(position).getAgentShopCategoryId();
                Intent intent = new Intent(this, AgentListActivity.class);
                intent.putExtra("data", categoryName);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        }
    }
}
