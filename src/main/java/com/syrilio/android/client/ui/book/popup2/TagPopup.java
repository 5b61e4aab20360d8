/*
 * Shows a full-screen popup where the user sees a book's tags, each with its use count, and
 * toggles them as their own or types a new one. On construction it inflates the layout, wires the
 * views and fetches the book's allTag and myTag lists with a GET. That fills allTags, which the
 * adapter draws, and selectedTags, which holds the user's tag names. A tap on a tag or on the add
 * button goes through saveTag, which posts the whole resulting comma-separated selection;
 * updateTagState changes the local lists and redraws only after the server replies with statusCode
 * 0. The three show*State methods choose which one of the tag layout and the error, empty and
 * no-network views is visible.
 */
package com.syrilio.android.client.ui.book.popup2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 标签的pop
 */
public class TagPopup extends PopupWindow implements View.OnClickListener, TagFlowLayout.OnTagClickListener {
    //当前TAG的日志标记
    private final String logTag = getClass().getSimpleName();
    //页面依附
    private BaseActivity activity = null;
    /**
     * Root of the inflated popup layout; every child view used below is looked up from it in
     * initViews.
     */
    private View contentView;
    //共用的状态视图(仅限于当前的页面)
    private View commonErrorView;   //当前视图或数据异常
    private View commonMessageView; //数据为空
    private View commonNetworkView; //无网络时候显示
    //标签的容器
    private TagFlowLayout flowLayout;
    //标签的适配器
    private TagAdapter<Category> tagAdapter;
    //输入框
    private EditText tagInput;
    //添加按钮
    private Button addTagButton;
    //书本的数据
    private Book book;
    //所有标签的数据
    private ArrayList<Category> allTags;
    //自己所有标签的数据
    private ArrayList<String> selectedTags;

    /**
     * 构造方法
     *
     * @param activity 页面的依附者
     * @param book     传递过来的数据
     */
    public TagPopup(BaseActivity activity, Book book) {
        super(activity);
        //基本数据
        this.activity = activity;
        this.book = book;
        //基本配置
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root drops the layout root's own params, so the MATCH_PARENT width
        // and height set on the popup next decide its size.
        contentView = inflater.inflate(R.layout.layout_pop_book_tag, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup receives key input, which the tag EditText needs for typing.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x0000000));
        // Must run last: initViews reads book for the title and starts the first load, so
        // activity, book and the content view have to be set first.
        initViews();
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        View popOther = contentView.findViewById(R.id.pop_other);
        TextView popTitle = (TextView) contentView.findViewById(R.id.pop_title);
        ImageView popClose = (ImageView) contentView.findViewById(R.id.pop_close);
        commonErrorView = contentView.findViewById(R.id.common_error);
        commonMessageView = contentView.findViewById(R.id.common_message);
        commonNetworkView = contentView.findViewById(R.id.common_network);
        TextView emptyTipView = (TextView) contentView.findViewById(R.id.common_no_message_tip);
        flowLayout = (TagFlowLayout) contentView.findViewById(R.id.flow_layout);
        tagInput = (EditText) contentView.findViewById(R.id.tag_input);
        addTagButton = (Button) contentView.findViewById(R.id.tag_add);
        //默认的数据内容
        emptyTipView.setText("暂无标签");
        // book must be non-null: its title is read here and its id goes into every request.
        popTitle.setText(book.getTitle());
        popOther.setOnClickListener(this);
        popClose.setOnClickListener(this);
        addTagButton.setOnClickListener(this);
        // Runs after every view is found, because the adapter inflates labels into flowLayout and
        // the first load may switch the state views.
        initFlowLayout();
    }

    /**
     * 初始化标签组
     */
    private void initFlowLayout() {
        // Both lists exist before the adapter is built, and the adapter keeps this exact allTags
        // object, so allTags is only ever filled in place and never replaced.
        selectedTags = new ArrayList<>();
        allTags = new ArrayList<>();
        //初始化Adapter
        tagAdapter = new TagAdapter<Category>(allTags) {
            // Builds one label per Category on each redraw, as name plus use count: a tag named
            // novel used 12 times reads "novel 12". The label is orange when its name is in
            // selectedTags and grey otherwise; matching is by name, so the selection survives
            // count changes.
            @Override
            public View getView(FlowLayout parent, int position, Category tag) {
                TextView tagTextView = (TextView) LayoutInflater.from(activity).inflate(R.layout.layout_book_set_flow_label,
                        flowLayout, false);
                tagTextView.setText(tag.getName() + " " + tag.getUseCount());
                //标签背景色的更新
                if (selectedTags != null && selectedTags.contains(tag.getName())) {
                    tagTextView.setTextColor(activity.getResources().getColor(R.color.common_orange));
                    tagTextView.setBackgroundResource(R.drawable.common_round_orange_linear_shape);
                } else {
                    tagTextView.setTextColor(activity.getResources().getColor(R.color.common_text89));
                    tagTextView.setBackgroundResource(R.drawable.common_round_gray_linear_shape);
                }
                return tagTextView;
            }
        };
        //设置Adapter和事件监听
        flowLayout.setAdapter(tagAdapter);
        // Tag taps go to onTagClick, which toggles the tapped tag through saveTag.
        flowLayout.setOnTagClickListener(this);
        //加载数据
        loadTags();
    }

    /**
     * 加载所有的标签
     */
    private void loadTags() {
        // Without a network the no-network view replaces the tags and no request is made; loadTags
        // runs only once, from initFlowLayout, so the popup stays in that state.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            showNetworkState(true);
            return;
        }
        // One request returns both every tag on the book and the current user's own tags.
        GetBuilder builder = OkHttpClientManager.getBuilder();
        builder.addParam("bookId", String.valueOf(book.getId()));
        builder.url("http://api.shelf.example/book/manager/tag").build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e) {
                        // Transport failures show the error view and are logged, and both lists
                        // stay empty.
                        showErrorState(true);
                        activity.dismissProgress();
                        LogUtils.logError(logTag, "onError", e.toString());
                    }

                    @Override
                    public void onSuccess(String response) {
                        activity.dismissProgress();
                        LogUtils.logError(logTag, "onSuccess", response);
                        JSONObject mObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        // A missing or unparseable statusCode reads as -1 and falls to the default
                        // branch, which toasts the server's msg or an empty string.
                        switch (JsonUtils.getInt(mObject, "statusCode", -1)) {
                            case 0:
                                //解析数据
                                JSONObject data = JsonUtils.getJSONObject(mObject, "data", new JSONObject());
                                //自己或其他人的标签数据(有使用的数量)
                                JSONArray m1Array = JsonUtils.getJSONArray(data, "allTag", new JSONArray());
                                // allTag carries every tag on the book with its use count; from
                                // myTag, the user's own tags, only the names are kept.
                                JSONArray m2Array = JsonUtils.getJSONArray(data, "myTag", new JSONArray());
                                ArrayList<Category> allTagArray = JsonParser2.parseCategoryUseCountList(m1Array);
                                ArrayList<Category> myTagArray = JsonParser2.parseCategoryUseCountList(m2Array);
                                // Appended rather than assigned because the adapter shares
                                // allTags; this runs once per popup, so entries do not pile up.
                                allTags.addAll(allTagArray);
                                for (int i = 0; i < myTagArray.size(); i++) {
                                    selectedTags.add(myTagArray.get(i).getName());
                                }
                                //根据数据量判断当前页面的状态
                                if (allTags.size() == 0) {
                                    // The empty state depends only on allTags: a book with no tags
                                    // at all shows the tip text set in initViews.
                                    showEmptyState(true);
                                } else {
                                    showEmptyState(false);
                                }
                                //刷新显示
                                tagAdapter.notifyDataChanged();
                                break;
                            // statusCode 1 means the session expired: the login screen opens and
                            // the popup stays open with no tags loaded.
                            case 1:
                                //登录过期, 跳转到登录
                                Intent intent1 = new Intent(activity, LoginActivity.class);
                                activity.startActivity(intent1);
                                activity.showToastById(R.string.request_overdue);
                                break;
                            default:
                                String msg1 = JsonUtils.getString(mObject, "msg", "");
                                activity.showToast(msg1);
                                break;
                        }
                    }
                });
    }

    /**
     * 保存标签(多个标签,多分多用用逗号隔开),并更新数据
     *
     * @param newTag 自己保存,需要额外保存的标签一个(现有的标签路线完备; 新增的是一个标签; 删除时不再发送它)
     * @param isNew  是否为新的标签(不存在当前用户就很有可能是第一次使用)
     * @param isAdd  是新增还是删除
     */
    private void saveTag(final String newTag, final boolean isNew, final boolean isAdd) {
        //最多可容纳3个
        int skip = (selectedTags.size() >= 3 && isAdd) ? 1 : 0;
        // When adding with three or more already selected, skip leaves the first, oldest name out
        // of the request so the result holds three. For example, selected a,b,c plus d sends
        // "b,c,d", while selected a plus b sends "a,b".
        StringBuilder tagSting = new StringBuilder();
        for (String tagName : selectedTags.subList(skip, selectedTags.size())) {
            // On removal the tag being removed is left out and the trailing comma stripped below.
            // Selected a,b minus b sends "a"; removing the only tag sends an empty string.
            if (isAdd || !tagName.equals(newTag)) {
                tagSting.append(tagName).append(",");
            }
        }
        // Both callbacks dismiss this progress.
        activity.showProgress();
        // The whole selection is posted each time, not just the changed tag. Local lists are
        // untouched until the reply, so a failure leaves the display as it was.
        OkHttpClientManager.postBuilder().url("http://api.shelf.example/book/manager/tag")
                .addParam("bookId", String.valueOf(book.getId()))
                .addParam("tagName", isAdd ? tagSting.toString() + newTag : tagSting.toString().replaceAll(",$", ""))
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e) {
                        activity.dismissProgress();
                        activity.showToast("操作失败,请稍候重试");
                        LogUtils.logError(logTag, "onError", e.toString());
                    }

                    @Override
                    public void onSuccess(String response) {
                        activity.dismissProgress();
                        LogUtils.logError(logTag, "onSuccess", response);
                        JSONObject mObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        switch (JsonUtils.getInt(mObject, "statusCode", -1)) {
                            case 0:
                                // Only this success branch changes local state, and it applies the
                                // same change that was just posted.
                                updateTagState(newTag, isNew, isAdd);
                                break;
                            case 1:
                                Intent intent = new Intent(activity, LoginActivity.class);
                                activity.startActivity(intent);
                                activity.showToastById(R.string.request_overdue);
                                break;
                            default:
                                String msg = JsonUtils.getString(mObject, "msg", "");
                                activity.showToast(msg);
                                break;
                        }
                    }
                });
    }

    /**
     * 更新标签的状态
     *
     * @param newTag 需要管用的标签
     * @param isNew  是否是新增的标签
     * @param isAdd  新增他,还是删除
     */
    private void updateTagState(String newTag, boolean isNew, boolean isAdd) {
        // After a successful change at least one tag exists, so the tag layout is shown even if
        // the popup was in the empty state.
        showEmptyState(false);
        // Clears the input after both typed and tapped changes.
        tagInput.setText("");
        if (isNew) {
            //新的标签
            Category category = new Category();
            // A brand-new tag is added to allTags with a use count of 1, for this user's use, and
            // is selected at once.
            category.setName(newTag);
            category.setUseCount(1);
            allTags.add(category);
            selectedTags.add(newTag);
            //点击的标签
            if (selectedTags.size() > 3 && isAdd) {
                // Same trim as skip in saveTag: the oldest selection at index 0 is dropped so the
                // local list matches the names that were posted.
                selectedTags.remove(0);
            }
        } else {
            //已经存在
            for (int i = 0; i < allTags.size(); i++) {
                // Existing tags are found by exact name; the loop does not stop at a match, so
                // every entry with this name is updated.
                if (allTags.get(i).getName().equals(newTag)) {
                    int count = allTags.get(i).getUseCount();
                    if (isAdd) {
                        //加入
                        selectedTags.add(newTag); //选中了
                        allTags.get(i).setUseCount(count + 1); //使用的数量加1
                        // Drops the oldest selection exactly as saveTag's skip did for the
                        // request.
                        if (selectedTags.size() > 3) {
                            selectedTags.remove(0);
                        }
                    } else {
                        //移除了
                        selectedTags.remove(newTag); //取消选中
                        // The decrement mirrors the increment above; the label shows the new count
                        // after the redraw.
                        allTags.get(i).setUseCount(count - 1);//使用的数量减一
                    }
                }
            }
        }
        //刷新显示
        tagAdapter.notifyDataChanged();
    }

    /**
     * 显示为空数据的状态
     *
     * @param isEmpty 是否为空
     */
    protected void showEmptyState(boolean isEmpty) {
        // Each show*State method makes exactly one of the four views visible. Passing false shows
        // the tag layout and hides all three status views.
        if (isEmpty) {
            //空视图可见
            commonMessageView.setVisibility(View.VISIBLE);
            commonErrorView.setVisibility(View.GONE);
            commonNetworkView.setVisibility(View.GONE);
            flowLayout.setVisibility(View.GONE);
        } else {
            //数据视图可见
            flowLayout.setVisibility(View.VISIBLE);
            commonErrorView.setVisibility(View.GONE);
            commonMessageView.setVisibility(View.GONE);
            commonNetworkView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示为异常状态
     *
     * @param isError 是否为网络异常(其他异常, 数据异常都显示为这个)
     */
    protected void showErrorState(boolean isError) {
        // Same four-view switch with the error view as the visible one; false behaves like
        // showEmptyState(false).
        if (isError) {
            commonErrorView.setVisibility(View.VISIBLE);
            commonMessageView.setVisibility(View.GONE);
            commonNetworkView.setVisibility(View.GONE);
            flowLayout.setVisibility(View.GONE);
        } else {
            flowLayout.setVisibility(View.VISIBLE);
            commonErrorView.setVisibility(View.GONE);
            commonMessageView.setVisibility(View.GONE);
            commonNetworkView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示为无网络状态
     *
     * @param isNetwork 是否无网
     */
    protected void showNetworkState(boolean isNetwork) {
        // Same switch for the no-network view, which only loadTags uses, when it finds no
        // connection.
        if (isNetwork) {
            commonNetworkView.setVisibility(View.VISIBLE);
            commonErrorView.setVisibility(View.GONE);
            commonMessageView.setVisibility(View.GONE);
            flowLayout.setVisibility(View.GONE);
        } else {
            commonNetworkView.setVisibility(View.GONE);
            commonErrorView.setVisibility(View.GONE);
            commonMessageView.setVisibility(View.GONE);
            flowLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the outside area, the close button and the add button; any other id does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pop_other: //点击页面外
                dismiss();
                break;
            case R.id.pop_close: //点击关闭
                dismiss();
                break;
            case R.id.tag_add:  //添加标签
                // Logged-out users go straight to login and no request is made; the popup stays
                // open behind it.
                if (!UserSession.isLoggedIn(activity)) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                    break;
                }
                //请求添加标签
                String tagName = tagInput.getText().toString().trim();
                // The name is already trimmed, so whitespace-only input counts as empty and shows
                // the fill-in toast.
                if (!StringUtils.isEmpty(tagName.trim())) {
                    //判断该标签是否已经存在
                    boolean isExist = false; //标记是否已经存在
                    // An exact, case-sensitive name match against the loaded tags decides between
                    // toggling an existing tag and creating a new one.
                    for (Category category : allTags) {
                        if (category.getName().equals(tagName)) {
                            isExist = true;
                        }
                    }
                    // Typed input behaves like a tap. Typing a selected tag such as novel
                    // deselects it, typing an unselected existing tag selects it, and any other
                    // name is created with isNew true.
                    if (isExist && selectedTags.contains(tagName)) {
                        //存在,但是已选中,需要进行取消
                        saveTag(tagName, false, false);
                    } else if (isExist) {
                        //存在, 但是没有选中, 需要进行选中
                        saveTag(tagName, false, true);
                    } else {
                        //不存在,需要保存
                        saveTag(tagName, true, true);
                    }
                } else {
                    activity.showToast("请填写标签");
                    tagInput.requestFocus();
                }
                break;
        }
    }

    /**
     * Tapping a tag toggles it: an unselected tag is sent for adding and a selected one for
     * removal, both with isNew false because it already sits in allTags. position indexes allTags
     * directly since the adapter was built on that list, and returning true marks the tap as
     * handled.
     */
    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {
        if (selectedTags == null) {
            selectedTags = new ArrayList<>();
        }
        //取点击的标签
        String tagName = allTags.get(position).getName();
        if (!selectedTags.contains(tagName)) {
            saveTag(tagName, false, true);
        } else {
            saveTag(tagName, false, false);
        }
        return true;
    }
}
