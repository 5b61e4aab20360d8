/*
 * Composes and submits a shop message whose mode comes from the launching intent's "type" extra: 1
 * gives the announcement layout, 2 a message to one shop, 3 a mass message. The title is typed in
 * place, while the body is written in RichEditActivity and comes back as HTML through onNewIntent.
 * Attachments, goods and a category are chosen in other activities and come back through
 * onActivityResult. selectedItems backs the media list adapter and is rebuilt from mediaBundleMap,
 * the map handed to each picker. submitMessage posts everything to a preview or release endpoint
 * and keeps the returned message id for later submits.
 */
package com.syrilio.android.client.ui.message;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.media.MediaAddAdapter;
import com.syrilio.android.client.model.MediaExtra;
import com.syrilio.android.client.model.MediaItem;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.RichEditActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.media.MediaAddGoodActivity;
import com.syrilio.android.client.ui.media.MediaAddInsetActivity;
import com.syrilio.android.client.ui.media.MediaAddTypeActivity;
import com.syrilio.android.client.ui.media.MediaListUtil;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.PostBuilder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

/**
 * 编辑页面
 *
 */
public class CreateMessageActivity extends BaseActivity implements OnClickListener, OnMediaActionListener {

    private TextView titleText;//标题
    private EditText titleEdit;//标题输入
    /**
     * Declared as a TextView and never typed into: tapping it opens the rich editor, and it only
     * shows the tag-stripped text of content.
     */
    private TextView contentEdit;//编辑文本框
    private TextView receiveEdit;//指定收件人
    private LinearLayout typeListLayout;//类别列表布局
    private LinearLayout tipsLayout;//提示布局
    private ListView mediaList;//图片视频列表
    private TextView mediaTopText;//媒体列表标题
    private TextView typeNameText;//类别名称
    private TextView typeContentText;//类别内容
    private TextView contentLabel;//内容标签
    private TextView titleLabel;//标题标签
    private TextView tipsFirstText;//提示文字
    private TextView tipsSecondText;
    private ImageView backButton;//返回按钮
    private ImageView typeDeleteIcon;//类别删除图标
    private Button typeAddButton;//关联类别
    private Button goodAddButton;//关联商品
    private Button mediaAddButton;//添加图片
    private Button previewButton;//预览
    private Button publishButton;//发布

    private LinearLayout receiveLayout;//指定收件人条目
    private MediaAddAdapter mediaAdapter;//媒体文件适配器
    private ScrollView scrollView;

    private int messageType;//消息类型
    private String source;//消息来源
    /**
     * Holds the raw HTML returned by the rich editor; contentEdit shows only its plain text, so
     * the two can differ.
     */
    private String content;//消息内容
    private String shopId;//消息接受者
    /**
     * Empty until a submit succeeds, then filled from the response's "shopMessageId" and sent with
     * every later preview or publish from this screen.
     */
    private String shopMessageId;//消息ID
    /**
     * Filled from the response and used as the page a preview opens in WebViewActivity.
     */
    private String detailUrl;//消息链接
    /**
     * Set when the category picker returns and cleared by the delete icon; when non-null, its id
     * is posted as shopMerchandiseCategoryId.
     */
    private SortInfo merchandiseCategory;//商品类别
    /**
     * True from the start of a request until either callback runs, so repeat taps on preview or
     * publish send nothing while a request is pending.
     */
    private boolean submitting;//防止连续点击

    /**
     * 视频图片列表
     */
    private ArrayList<MediaItem> selectedItems = new ArrayList<>();
    /**
     * 已选择附件
     */
    private HashMap<Object, Object> mediaBundleMap = new HashMap<>(); // 待发表媒体列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since every findViewById below reads from it.
        setContentView(R.layout.activity_message_create);
        initViews();
        // initData runs after initViews because it writes labels, hints and listeners into the
        // views found there.
        initData();
    }

    @Override
    protected void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        titleText = (TextView) findViewById(R.id.title_name);
        backButton = (ImageView) findViewById(R.id.title_back);
        titleLabel = (TextView) findViewById(R.id.message_title_text);
        titleEdit = (EditText) findViewById(R.id.message_title_edit);
        contentLabel = (TextView) findViewById(R.id.message_content_text);
        contentEdit = (TextView) findViewById(R.id.message_content_edit);
        receiveLayout = (LinearLayout) findViewById(R.id.message_receive);
        receiveEdit = (TextView) findViewById(R.id.message_receive_edit);
        tipsLayout = (LinearLayout) findViewById(R.id.message_tips);
        tipsFirstText = (TextView) findViewById(R.id.message_tips1);
        tipsSecondText = (TextView) findViewById(R.id.message_tips2);
        typeAddButton = (Button) findViewById(R.id.type_add);
        goodAddButton = (Button) findViewById(R.id.good_add);
        mediaAddButton = (Button) findViewById(R.id.media_add);
        mediaTopText = (TextView) findViewById(R.id.media_top);
        mediaList = (ListView) findViewById(R.id.media_list);
        typeListLayout = (LinearLayout) findViewById(R.id.type_list);
        typeNameText = (TextView) findViewById(R.id.type_name);
        typeContentText = (TextView) findViewById(R.id.type_content);
        typeDeleteIcon = (ImageView) findViewById(R.id.type_delete);
        previewButton = (Button) findViewById(R.id.message_preview);
        publishButton = (Button) findViewById(R.id.message_publish);
    }

    @Override
    protected void initData() {
        content = "";//默认为空
        Intent intent = getIntent();//获取启动Intent来设置数据。
        // With no "type" extra the screen falls back to 1, the announcement layout with source
        // fixed to "supplier".
        messageType = intent.getIntExtra("type", 1);
        switch (messageType) {
            case 2: //站内界面
                String name = intent.getStringExtra("shop_name");
                shopId = intent.getStringExtra("shop_id");
                // Only this case takes source from the intent; submitMessage maps "agent",
                // "friend" and "supplier" to a numeric "from" value.
                source = intent.getStringExtra("from");
                titleText.setText(getString(R.string.please_new_station_letter));
                titleLabel.setText(getString(R.string.please_message_title));
                contentLabel.setText(getString(R.string.please_message_content));
                contentEdit.setHint(getString(R.string.please_fill_in_message_content));
                // The recipient row only displays the shop name; shopId is what actually gets
                // posted as toShopId.
                receiveEdit.setText(name);
                receiveLayout.setVisibility(View.VISIBLE);
                tipsLayout.setVisibility(View.GONE);
                break;
            case 1://公告界面。
                source = "supplier";
                titleText.setText(getString(R.string.please_new_announcement));
                titleLabel.setText(getString(R.string.message_notice_title));
                contentLabel.setText(getString(R.string.message_notice_content));
                contentEdit.setHint(getString(R.string.message_notice_content_hint));
                tipsFirstText.setText(getString(R.string.message_notice_tips));
                tipsSecondText.setText(getString(R.string.message_notice_tips2));
                receiveLayout.setVisibility(View.GONE);
                tipsLayout.setVisibility(View.VISIBLE);
                break;
            case 3://群发界面
                source = "friend";
                titleText.setText(getString(R.string.please_mass_information));
                titleLabel.setText(getString(R.string.please_message_title));
                contentLabel.setText(getString(R.string.please_message_content));
                contentEdit.setHint(getString(R.string.please_fill_in_message_content));
                tipsFirstText.setText(getString(R.string.please_receiving_object));
                tipsSecondText.setText(getString(R.string.please_mass_information_one_day_only_one));
                receiveLayout.setVisibility(View.GONE);
                tipsLayout.setVisibility(View.VISIBLE);
                break;
        }

        backButton.setOnClickListener(this);//绑定监听器
        contentEdit.setOnClickListener(this);
        typeAddButton.setOnClickListener(this);
        goodAddButton.setOnClickListener(this);
        mediaAddButton.setOnClickListener(this);
        typeDeleteIcon.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        titleEdit.addTextChangedListener(new EmptyTextWatcher());

        // The adapter is built over the same selectedItems instance, so later changes to that list
        // show up after notifyDataSetChanged.
        mediaAdapter = new MediaAddAdapter(this, selectedItems, false);//实例化媒体列表适配器
        mediaAdapter.setListener(this);//绑定监听器
        mediaList.setAdapter(mediaAdapter);
    }

    @Override
    public void onClick(View v) {
        // These flags are computed before the switch, so they reflect the state at the moment of
        // the tap. Emptiness of the body is judged on the HTML in content, not on the text shown
        // in contentEdit.
        boolean isTitle = StringUtils.isEmpty(titleEdit.getText().toString());
        boolean isContent = StringUtils.isEmpty(content);
        switch (v.getId()) {
            case R.id.title_back: /** 返回按钮 **/
                confirmExit();
                break;
            case R.id.message_content_edit: /** 添加内容 **/
                Intent intent = new Intent();
                intent.setClass(CreateMessageActivity.this, RichEditActivity.class);
                // The current HTML is passed as "bundle", so the editor is given the existing body
                // each time it opens.
                intent.putExtra("from", 110);
                intent.putExtra("type", messageType);
                intent.putExtra("bundle", content);
                startActivity(intent);
                break;
            case R.id.good_add: /** 添加商品 **/
                // The limit counts all entries, goods and media together. With 50 entries in the
                // list, the toast shows and no picker opens; with 49, the picker still opens.
                if (selectedItems.size() >= 50) {
                    showToast("添加数量超过限制");
                    return;
                }
                Intent addGoodIntent = new Intent(this, MediaAddGoodActivity.class);
                MediaExtra mediaExtra = new MediaExtra();
                // The picker receives the whole current attachment map wrapped in a MediaExtra.
                // Its result replaces the map rather than adding to it.
                mediaExtra.setExtras(mediaBundleMap);
                addGoodIntent.putExtra("bundle", mediaExtra);
                startActivityForResult(addGoodIntent, 10002);
                break;
            case R.id.type_add: /** 添加类别 **/
                Intent addTypeIntent = new Intent(this, MediaAddTypeActivity.class);
                // All three pickers share request code 10002, so onActivityResult tells their
                // results apart by result code alone.
                startActivityForResult(addTypeIntent, 10002);
                break;
            case R.id.media_add: /** 添加图片 **/
                if (selectedItems.size() >= 50) {
                    showToast("添加数量超过限制");
                    return;
                }
                Intent addMediaIntent = new Intent(this, MediaAddInsetActivity.class);
                MediaExtra mediaExtra1 = new MediaExtra();
                mediaExtra1.setExtras(mediaBundleMap);
                addMediaIntent.putExtra("bundle", mediaExtra1);
                startActivityForResult(addMediaIntent, 10002);
                break;
            case R.id.type_delete: /** 删除类别 **/
                // Dropping the field and hiding the row is enough to remove the category, because
                // submitMessage only sends it when the field is non-null.
                merchandiseCategory = null;
                typeListLayout.setVisibility(View.GONE);
                break;
            case R.id.message_preview: /** 消息预览页面 **/
                if (isTitle) {
                    showToastById(R.string.please_fill_in_title);
                } else if (isContent) {
                    showToastById(R.string.please_fill_in_content);
                } else {
                    // 101 selects the preview path in submitMessage; 102 below selects publishing.
                    submitMessage(101);
                }
                break;
            case R.id.message_publish:
                if (isTitle) {
                    showToastById(R.string.please_fill_in_title);
                } else if (isContent) {
                    showToastById(R.string.please_fill_in_content);
                } else {
                    submitMessage(102);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both 1007 and 1010 carry a MediaExtra and are handled the same way; 1008 carries a
        // SortInfo.
        switch (resultCode) {
            case 1007:
                // 添加附件返回
                handleMediaResult(data);
                break;
            case 1010:
                // 添加附件返回
                handleMediaResult(data);
                break;
            case 1008:
                //添加类别返回
                if (data != null && data.getSerializableExtra("bundle") != null) {
                    merchandiseCategory = (SortInfo) data.getSerializableExtra("bundle");
                    typeListLayout.setVisibility(View.VISIBLE);
                    typeNameText.setText(merchandiseCategory.getName());
                    // For a category with a count of 12, this sets the text to "共12件商品".
                    String count = "共" + merchandiseCategory.getCount() + "件商品";
                    typeContentText.setText(count);
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents whose "from" is "rich_text" replace the body; any other new intent leaves
        // content as it is.
        if (intent.getStringExtra("from") != null && intent.getStringExtra("from").equals("rich_text")) {
            content = intent.getStringExtra("bundle");
            // Whitelist.none removes every tag, and the leftover &nbsp; entities are removed next.
            // For example, "<p>Hi&nbsp;</p>" ends up as "Hi" in the view, while content keeps the
            // full HTML.
            String text = Jsoup.clean(content, Whitelist.none());
            String result = text.replaceAll("&nbsp;", "");
            contentEdit.setText(StringUtils.isEmpty(result) ? "" : result);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // The hardware back key goes through the same discard check as the title bar's back icon,
        // instead of closing the screen at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onMediaSelected(int position) {

    }

    @Override
    public void onMediaDeleted(int position) {
        // The media id has to be read before the list entry is removed, because removing first
        // would shift the index to a different item.
        if (mediaBundleMap.containsKey(selectedItems.get(position).getMediaId())) {
            mediaBundleMap.remove(selectedItems.get(position).getMediaId());
        }

        selectedItems.remove(position);
        // The list height is re-measured after every removal; the header hides only once the last
        // item is gone.
        ViewUtils.setListViewHeight(mediaList);
        if (selectedItems.size() == 0) {
            mediaTopText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMediaMoved(int position) {

    }

    /**
     * 处理携带结果的信息, 来自其他页面操作
     */
    private void handleMediaResult(Intent data) {
        // The old list and map are emptied first, so the result fully replaces the previous
        // selection instead of merging with it.
        selectedItems.clear();
        mediaBundleMap.clear();

        mediaBundleMap = ((MediaExtra) data.getSerializableExtra("bundle")).getExtras();
        // The list is rebuilt from the returned map through MediaListUtil, so the display order
        // follows that conversion.
        selectedItems.addAll(MediaListUtil.toMediaList(mediaBundleMap));

        mediaAdapter.notifyDataSetChanged();
        if (selectedItems.size() > 0) {
            mediaTopText.setVisibility(View.VISIBLE);
        } else {
            mediaTopText.setVisibility(View.GONE);
        }
        ViewUtils.setListViewHeight(mediaList);
        LogUtils.logIntError(tag, "mMediaList", selectedItems.size());
        // The scroll is posted to run after the current pass, so it can reach the bottom with the
        // list at its new height.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    //提交消息
    private void submitMessage(int action) {

        // The preview endpoint is the default; only action 102 switches to the release endpoint.
        String url = "http://api.mall.example/shop/message/preview";
        switch (action) {
            case 102:
                url = "http://api.mall.example/shop/message/release";
                break;
        }
        // Declared final so the success callback can pass the title that was sent to the preview
        // page.
        final String title = titleEdit.getText().toString();
        // This repeats the onClick checks. An empty title moves focus to the title field, and an
        // empty body opens the editor: performClick goes through onClick's message_content_edit
        // case.
        if (StringUtils.isEmpty(title)) {
            showToastById(R.string.please_fill_in_title);
            titleEdit.requestFocus();
        } else if (StringUtils.isEmpty(content)) {
            showToastById(R.string.please_fill_in_content);
            contentEdit.performClick();//打开内容编辑
        } else if (!submitting) {
            // Set before the request is built and reset in onError and onSuccess, which is what
            // blocks duplicate posts.
            submitting = true;

            PostBuilder postBuilder = OkHttpClientManager.post();
            postBuilder.url(url);
            postBuilder.addParam("title", title);
            postBuilder.addParam("content", content);
            postBuilder.addParam("type", String.valueOf(messageType));
            // Only a type 2 message names a single receiving shop.
            if (messageType == 2) {
                postBuilder.addParam("toShopId", shopId);
                LogUtils.logError(tag, "toShopId", String.valueOf(shopId));
            }
            // "from" is posted as 1 for supplier, 2 for agent and 3 for friend; any other source
            // adds no "from" parameter.
            switch (source) {
                case "agent":
                    postBuilder.addParam("from", String.valueOf(2));
                    break;
                case "friend":
                    postBuilder.addParam("from", String.valueOf(3));
                    break;
                case "supplier":
                    postBuilder.addParam("from", String.valueOf(1));
                    break;
            }

            // After the first successful submit, this id goes with each later request from the
            // screen.
            if (!StringUtils.isEmpty(shopMessageId)) {
                postBuilder.addParam("shopMessageId", shopMessageId);
            }

            if (merchandiseCategory != null) {
                postBuilder.addParam("shopMerchandiseCategoryId", merchandiseCategory.getId());
            }

            // Each entry adds its own header under a repeated name. Goods and services go under
            // shopMerchandiseIdList, and everything else under mediaIdList. Two goods and one
            // image give two shopMerchandiseIdList headers and one mediaIdList header.
            if (selectedItems != null && selectedItems.size() > 0) {
                for (int i = 0; i < selectedItems.size(); i++) {
                    MediaItem item = selectedItems.get(i);
                    if (item.getMediaType().equals(MediaItem.MediaType.GOOD) || item.getMediaType().equals(MediaItem.MediaType.SERVICE)) {
                        postBuilder.addHeader(new Header("shopMerchandiseIdList", item.getMediaId()));
                    } else {
                        postBuilder.addHeader(new Header("mediaIdList", item.getMediaId()));
                    }
                }
            }

            postBuilder.build().enqueue(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    submitting = false;
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                    showToastById(R.string.fail_server);
                }

                @Override
                public void onSuccess(String response) {
                    LogUtils.logBooleanError(tag, response, true);
                    submitting = false;
                    // An unparsable response becomes an empty object. Its statusCode then reads as
                    // -1, so it falls to the default branch and shows the "msg" value, which is
                    // empty.
                    JSONObject result = JsonUtils.parseJSONObject(response, new JSONObject());
                    switch (JsonUtils.getInt(result, "statusCode", -1)) {
                        // Status 0 is the only success case. The id and page link are stored in
                        // either case, and action picks what happens next.
                        case 0:
                            JSONObject data = JsonUtils.getJSONObject(result, "data", new JSONObject());
                            shopMessageId = JsonUtils.getString(data, "shopMessageId", "");
                            detailUrl = JsonUtils.getString(data, "detailUrl", "");
                            // Preview opens the returned detail page with the title and keeps this
                            // screen open, so the user can still edit and publish.
                            if (action == 101) {
                                Intent intent = new Intent(CreateMessageActivity.this, WebViewActivity.class);
                                intent.putExtra("url", detailUrl);
                                intent.putExtra("data", title);
                                intent.putExtra("title", false);
                                startActivity(intent);
                            } else {
                                showToast(getString(R.string.success_publish));
                                // The attachment state is cleared before finish once publishing
                                // succeeds.
                                mediaBundleMap.clear();
                                selectedItems.clear();
                                finish();
                            }
                            break;
                        // Status 1 opens the login screen and leaves this screen on the stack.
                        case 1: // 失效
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(result, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }
    }

    private void confirmExit() {
        boolean isTitle = StringUtils.isEmpty(titleEdit.getText().toString());
        // Unlike onClick, this checks the displayed body text, not the HTML in content.
        boolean isContent = StringUtils.isEmpty(contentEdit.getText().toString());
        // With both title and body empty, the screen closes at once and the attachment state is
        // discarded, even when media items were selected.
        if (isTitle && isContent) {
            mediaBundleMap.clear();
            selectedItems.clear();
            finish();
        } else {
            final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
            View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
            Window window = dialog.getWindow();
            // A 50-pixel side padding on the decor view, together with MATCH_PARENT width, leaves
            // a margin on each side of the dialog.
            window.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            dialog.setContentView(view);
            // The text and button listeners are set after show; the dialog's view is already
            // inflated, so they apply right away.
            dialog.show();
            ((TextView) view.findViewById(R.id.tips)).setText("是否放弃发布已编辑的信息?");
            View cancelView = view.findViewById(R.id.cancel);
            view.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming discards the attachments and closes the screen; cancelling only
                    // dismisses the dialog and keeps all edits.
                    dialog.dismiss();
                    mediaBundleMap.clear();
                    selectedItems.clear();
                    finish();
                }
            });
            cancelView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    class EmptyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
