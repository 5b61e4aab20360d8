/*
 * Manages the agent categories: it reloads them on every resume, lets the user create, rename,
 * delete and reorder them, and opens the agents of a tapped category. onResume resets the
 * categories list, sends a GET whose result goes to CategoryListCallback, and attaches a new
 * CategoryAdapter over that list. The adapter reports delete and edit taps through onDelete and
 * onEdit, which open dialogs whose button listeners are given this activity, the dialog and the
 * row position. The edit and complete buttons switch the adapter in and out of edit mode, and
 * completing posts the adapter's current order as a list of ids. Each request is preceded by a
 * network check, and the error and network views take turns with the data layout.
 */
package com.syrilio.android.client.ui.agent;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.CategoryAdapter;
import com.syrilio.android.client.model.Category2;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.RequestBuilder2;
import com.syrilio.android.client.okhttp.param.FormParam;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.GroupDragListView;

import java.util.ArrayList;

/**
 * Implements the click, item-click, delete and edit callbacks itself, so the views and the adapter
 * all route their events back into this one instance.
 */
public class AgentGroupActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CategoryAdapter.OnDeleteListener, CategoryAdapter.OnEditListener {
    private TextView titleText;    // 标题
    private ImageView backImage;    // 返回

    /**
     * Shown in place of errorView or networkView; showErrorView and showNetworkView always give it
     * the opposite visibility of the view they toggle.
     */
    LinearLayout dataLayout;          // 数据
    private View errorView, networkView;    // 错误、网络
    View messageView;
    private TextView noMessageTip;    // 无信息提示

    private LinearLayout editLayout, newlyBuildLayout;    // 编辑\新建
    /**
     * Visible only while the adapter is in edit mode; the edit button shows it and the complete
     * button hides it again.
     */
    private View completeLayout;    // 完成
    private Button completeButton;

    /**
     * Replaced by a new instance on every onResume, so editing state set on an earlier adapter
     * does not carry over.
     */
    CategoryAdapter adapter;
    private GroupDragListView listView;    // 分组列表
    /**
     * Null until the first onResume, then kept and cleared when it has items; dialogs, deletes and
     * item clicks all index into it by adapter position, so those positions must stay in range.
     */
    ArrayList<Category2> categories;
    Handler handler = new GroupHandler(this);
    /**
     * Points at the input field of the most recently shown category dialog; saveCategory reads the
     * name from here, so it works only after showCategoryDialog has run.
     */
    private EditText inputEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        // The layout must be inflated before the lookups below, since every findViewById here
        // depends on it.
        setContentView(R.layout.activity_group_on_manager);

        titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
        backImage = (ImageView) findViewById(R.id.titlebar_tonglif_back);

        listView = (GroupDragListView) findViewById(R.id.listview);

        dataLayout = (LinearLayout) findViewById(R.id.data_linear);
        editLayout = (LinearLayout) findViewById(R.id.edit_linear);
        newlyBuildLayout = (LinearLayout) findViewById(R.id.newly_build_linear);
        completeLayout = findViewById(R.id.complete_linear);
        completeButton = (Button) findViewById(R.id.complete_button);

        errorView = findViewById(R.id.common_error);
        messageView = findViewById(R.id.common_message);
        networkView = findViewById(R.id.common_network);
        noMessageTip = (TextView) findViewById(R.id.common_no_message_tip);

        // Runs after all lookups because it attaches listeners and text to the views found above.
        setListeners();
    }

    @Override
    protected void setListeners() {
        titleText.setText(getString(R.string.classification_manage));
        backImage.setOnClickListener(this);

        editLayout.setOnClickListener(this);
        newlyBuildLayout.setOnClickListener(this);
        completeButton.setOnClickListener(this);

        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);

        noMessageTip.setText(getString(R.string.classification_no_group));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty list is reused and emptied; a null or empty one is replaced with a new list.
        if (!ListUtils.isEmpty(categories)) {
            categories.clear();
        } else {
            categories = new ArrayList<>();
        }
        // The request goes out first, then a fresh adapter is bound over the same categories
        // instance that was just reset.
        loadCategories();
        adapter = new CategoryAdapter(this, categories);
        adapter.setOnDeleteListener(this);
        adapter.setOnEditListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    // 获取分组列表
    final void loadCategories() {
        // Offline, only a toast is shown; the network view is not raised, so the screen keeps
        // whatever it showed before.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showErrorView(false);
            showLoading();

            HttpClient.get()
                    .url("http://api.store.example/agent/manager/agent-category")
                    .build()
                    .execute(new CategoryListCallback(this));
        }
    }

    /**
     * 分类编辑、新建弹框
     *
     * @param position 编辑时position >= 0
     * @param action   action 1：新建 2: 修改
     */
    private void showCategoryDialog(final int position, final int action) {
        // When action is not 1, position must be a valid index into categories; for a new category
        // (action 1) position is not read, and onClick passes 0.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_add_category, null);
        Window mWindow = dialog.getWindow();
        // With 50 px of padding on each side and a MATCH_PARENT width, the dialog spans the screen
        // minus 100 px and is as tall as its content.
        mWindow.getDecorView().setPadding(50, 0, 50, 0);
        // 设置window宽高
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindow.setAttributes(lp);

        dialog.setContentView(view);
        dialog.show();

        TextView title = (TextView) view.findViewById(R.id.title);
        inputEdit = (EditText) view.findViewById(R.id.inputcontent);
        Button complete = (Button) view.findViewById(R.id.dialog_ok);
        Button cancel = (Button) view.findViewById(R.id.dialog_cancle);

        if (action == 1) {
            title.setText(getString(R.string.classification_newly_build));
        } else {
            title.setText(getString(R.string.classification_edit));
            // In rename mode the field starts with the current name, and the cursor is placed
            // after its last character.
            inputEdit.setText(categories.get(position).getName());
            inputEdit.setSelection(categories.get(position).getName().length()); // 将光标移到文字的末尾
        }

        // The OK listener receives the action and position, so the same dialog layout serves both
        // creating and renaming.
        complete.setOnClickListener(new CategoryDialogOkListener(this, dialog, action, position));
        cancel.setOnClickListener(new CategoryDialogCancelListener(this, dialog));
    }

    // 保存新建\修改的分组：位置
    final void saveCategory(int position, int action) {
        // The name is trimmed first, so a name made only of spaces is rejected before any network
        // check or request.
        String name = inputEdit.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showToastRes(R.string.classification_name_null);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }

        // A new category keeps id empty and still sends it as agentCategoryId; action 2 sends the
        // id of categories[position] to the update endpoint, so both requests have the same two
        // fields.
        String url = "";
        String id = "";
        if (action == 2) {    // 修改
            id = categories.get(position).getId();
            url = "http://api.store.example/agent/manager/update-agent-category";
        } else {    // 新建
            url = "http://api.store.example/agent/manager/add-agent-category";
        }

        HttpClient.post()
                .addParams("name", name)
                .addParams("agentCategoryId", id)
                .url(url)
                .build()
                .execute(new SaveCategoryCallback(this));
    }

    // 对分组排序
    private void updateSort(ArrayList<String> list) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            // An empty id list sends nothing and shows no loading indicator.
            if (!ListUtils.isEmpty(list)) {
                showLoading();
                RequestBuilder2 newBuilder = HttpClient.post();
                newBuilder.url("http://api.store.example/agent/manager/update-agent-category-sort");

                // Adds one agentCategoryIdList form field per id in list order, so the order
                // travels as repeated fields; ids ["7", "3", "9"] become three fields in that
                // order.
                for (int i = 0; i < list.size(); i++) {
                    String id = list.get(i);
                    newBuilder.addParam(new FormParam("agentCategoryIdList", id));
                }

                newBuilder.build().execute(new UpdateSortCallback(this));
            }

        }
    }

    // 删除分组提示弹框
    private void showDeleteDialog(final int position) {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
        Window mWindow = dialog.getWindow();
        mWindow.getDecorView().setPadding(50, 0, 50, 0);
        // 设置window宽高
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindow.setAttributes(lp);

        dialog.setContentView(view);
        dialog.show();

        TextView tips = (TextView) view.findViewById(R.id.tips);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        Button ok = (Button) view.findViewById(R.id.ok);

        tips.setText(getString(R.string.classification_delete_sure));

        // The confirm listener gets the row position; the cancel listener gets only the dialog.
        ok.setOnClickListener(new DeleteConfirmListener(this, dialog, position));
        cancel.setOnClickListener(new DeleteCancelListener(this, dialog));
    }

    // 删除分组
    private void deleteCategory(int position) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            // The id is read when the request is sent, so position must still match the row that
            // was tapped.
            String id = categories.get(position).getId();
            HttpClient.post()
                    .addParams("agentCategoryId", id)
                    .url("http://api.store.example/agent/manager/delete-agent-category")
                    .build()
                    .execute(new DeleteCategoryCallback(this));

        }
    }

    // 收集数据列表中的各个分组ID
    private ArrayList<String> collectIds(ArrayList<Category2> list) {
        ArrayList<String> idList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            String id = list.get(i).getId();
            idList.add(id);
        }

        // List.remove(Object) removes only the first entry equal to "-1"; ["4", "-1", "2"] becomes
        // ["4", "2"], and the rest keep their order for updateSort.
        idList.remove("-1"); // 去掉ID为-1的项

        return idList;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.edit_linear:        // 编辑
                completeLayout.setVisibility(View.VISIBLE);    // 显示完成按钮
                adapter.setEditing(true);
                adapter.notifyDataSetChanged();
                break;
            case R.id.newly_build_linear:    // 新建
                showCategoryDialog(0, 1);
                break;
            case R.id.complete_button:        // 完成
                // getList gives the adapter's rows in their current, possibly dragged, order.
                ArrayList<Category2> list = adapter.getList();
                updateSort(collectIds(list));

                // Edit mode is left straight away, without waiting for the sort request to finish.
                completeLayout.setVisibility(View.GONE);    // 隐藏完成按钮
                adapter.setEditing(false);
                adapter.notifyDataSetChanged();
                break;
            case R.id.common_error:
                // Retrying hides the error view and loads again; loadCategories makes its own
                // network check.
                showErrorView(false);
                loadCategories();
                break;
            case R.id.common_network:
                // Checks the connection first, so the network view stays visible while the device
                // is still offline.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                    return;
                }
                showNetworkView(false);
                loadCategories();
                break;
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void showErrorView(boolean flag) {
        // true shows the error view in place of the data; false restores the data layout.
        if (flag) {
            errorView.setVisibility(View.VISIBLE);
            dataLayout.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void showNetworkView(boolean flag) {
        if (flag) {
            networkView.setVisibility(View.VISIBLE);
            dataLayout.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);
        }
    }

    // 实现接口 点击删除按钮
    @Override
    public void onDelete(int position) {
        showDeleteDialog(position);
    }

    // 实现接口：点击编辑按钮
    @Override
    public void onEdit(int position) {
        showCategoryDialog(position, 2);
    }

    // 进入分组代理商列表
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the list size are ignored. A category whose agent count is 0 only
        // shows a toast; otherwise its name goes as "data" and its id as "type", the extras
        // AgentListActivity reads for its title and its filter. parseInt throws if the count is
        // not an integer string.
        if (position < categories.size()) {
            if (Integer.parseInt(categories.get(position).getAgentCount()) == 0) {
                showToastRes(R.string.classification_no_agent);
            } else {
                String agentCategoryName = categories.get(position).getName();
                String agentCategoryId = categories.get(position).getId();

                Intent intent = new Intent(this, AgentListActivity.class);
                intent.putExtra("data", agentCategoryName);
                intent.putExtra("type", agentCategoryId);
                startActivity(intent);
            }
        }
    }

}
