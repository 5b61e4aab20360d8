/*
 * Lets a user list a second-hand copy of a book for sale, or edit an existing listing, depending
 * on whether the launching intent's "book" extra is a Book or a UsedBook. initData fills the
 * header (and, when editing, the form), wires the listeners and builds the photo grid. Photos
 * arrive from the camera through onActivityResult or from the folder picker through onNewIntent.
 * They are kept in picUrls ahead of a trailing empty placeholder and uploaded so that each local
 * path is swapped for its server URL. publish validates the form and posts it; areaCode is shared
 * state set by location lookup, the stored listing or the address dialog.
 */
package com.syrilio.android.client.ui.book.used;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.UsedBook;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.shop.goods.image.FolderListActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.utils.ArrayUtils;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MoneyUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.AddressPicker;
import com.syrilio.android.client.view.MyGridView;
import com.syrilio.android.client.view.popup.PhotoPopup;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BookUsedActivity extends BaseActivity implements View.OnClickListener {

    private ImageView titleBack;

    private TextView titleName;

    private MyGridView likeGrid;

    private ImageView bookImage;

    private TextView bookName;

    private TextView bookAuthor;

    private TextView bookPrice;

    private TextView bookPublisher;

    private EditText infoInput;

    private EditText abrasionInput;

    private EditText priceInput;

    private EditText quantityInput;

    private EditText freightInput;

    private CheckBox freeCheck;

    private ToggleButton freeToggle;

    private EditText phoneInput;

    private EditText qqInput;

    private EditText wechatInput;

    private TextView addressView;

    private TextView addressChangeView;

    private Button publishButton;

    /**
     * Created once in initData, then replaced by a fresh popup each time the handler receives
     * message 1001; the camera and gallery buttons dismiss whichever instance is current.
     */
    private PhotoPopup photoPopup;

    /**
     * Turns camera results into a file path in onActivityResult; captureFromCamera starts the
     * capture.
     */
    private ImagePicker photoPicker;

    private PicAdapter picAdapter;

    /**
     * Photo entries followed by one empty placeholder that the grid shows as the add tile, so the
     * list is never empty after initData and size() - 1 is the photo count. An entry is a local
     * path until its upload succeeds and replaces it with an http URL.
     */
    private ArrayList<String> picUrls = new ArrayList<>();

    /**
     * Area code sent with the listing. It starts null when publishing and is filled asynchronously
     * by locateArea or the address dialog; when editing it is copied from the stored listing.
     */
    private String areaCode;

    /**
     * Set only in edit mode, that is when the "book" extra is a UsedBook.
     */
    private UsedBook usedGoods;

    /**
     * Set only in publish mode, when the "book" extra is a Book.
     */
    private Book book;

    // 区分是发布还是编辑
    private boolean isSellingBook;

    /**
     * Posts from the add tile come through here, so the keyboard is hidden for any message before
     * the photo popup is shown.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DisplayUtils.hideKeyboard(getWindow().getDecorView());
            switch (msg.what) {
                case 1001:
                    View view = getWindow().getDecorView();
                    // A new popup is built on every request, with this activity as its click
                    // listener so that its buttons reach onClick.
                    photoPopup = new PhotoPopup(BookUsedActivity.this, BookUsedActivity.this);
                    photoPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_used);
        // Views must be bound before initData writes into them.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);
        likeGrid = (MyGridView) findViewById(R.id.like_grid);
        bookImage = (ImageView) findViewById(R.id.book_image);
        bookName = (TextView) findViewById(R.id.book_name);
        bookAuthor = (TextView) findViewById(R.id.book_author);
        bookPrice = (TextView) findViewById(R.id.book_price);
        bookPublisher = (TextView) findViewById(R.id.book_publisher);
        infoInput = (EditText) findViewById(R.id.used_info);
        abrasionInput = (EditText) findViewById(R.id.used_abrasion);
        priceInput = (EditText) findViewById(R.id.used_price);
        quantityInput = (EditText) findViewById(R.id.used_num);
        freightInput = (EditText) findViewById(R.id.used_freight);
        freeCheck = (CheckBox) findViewById(R.id.used_free);
        freeToggle = (ToggleButton) findViewById(R.id.used_free_toggle);
        phoneInput = (EditText) findViewById(R.id.used_phone);
        qqInput = (EditText) findViewById(R.id.used_qq);
        wechatInput = (EditText) findViewById(R.id.used_wechat);
        addressView = (TextView) findViewById(R.id.used_address);
        addressChangeView = (TextView) findViewById(R.id.used_address_change);
        publishButton = (Button) findViewById(R.id.used_publish);
    }

    @Override
    protected void initData() {
        // The extra is expected to be either a Book or a UsedBook; the edit branch below reads
        // usedGoods, so any other value leaves it null there.
        Serializable serializable = getIntent().getSerializableExtra("book");
        if (serializable instanceof Book) {
            book = (Book) serializable;
            isSellingBook = true;
        } else if (serializable instanceof UsedBook) {
            usedGoods = (UsedBook) serializable;
        }
        if (isSellingBook) {
            titleName.setText("发布二手书");
            // 书籍
            ImageLoader.getInstance().displayImage(book.getImage(), bookImage);
            bookName.setText(book.getName());
            bookAuthor.setText(book.getAuthor());

            // The price span starts at index 3 because the two-character prefix plus its space
            // take indices 0 to 2; for "定价 12.00" (length 8) indices 3 to 7 are coloured.
            String price = MoneyUtils.formatMoney(book.getPrice());
            SpannableString ss = new SpannableString("定价 " + price);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff8447")), 3, ss.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            bookPrice.setText(ss);
            bookPublisher.setText(book.getPublisher());

            // 发货地址默认取用户设置处
            String address = PreferenceUtils.getString(this, "address");
            String longitude = PreferenceUtils.getString(this, "longitude");
            String latitude = PreferenceUtils.getString(this, "latitude");
            // An empty stored address clears the text view rather than leaving any layout default.
            if (!StringUtils.isEmpty(address)) {
                addressView.setText(address);
            } else {
                addressView.setText("");
            }
            // Both coordinates must be present before parsing; the lookup then fills areaCode
            // later, and until it answers, publish still reports that no address is chosen.
            if (!StringUtils.isEmpty(longitude) && !StringUtils.isEmpty(latitude)) {
                locateArea(Double.parseDouble(longitude), Double.parseDouble(latitude));
            }
        } else {
            titleName.setText("编辑二手书");
            // The stored book image field may hold several comma-separated URLs; only the first is
            // shown.
            ImageLoader.getInstance().displayImage(usedGoods.getBookImage().split(",")[0], bookImage);
            bookName.setText(usedGoods.getBookName());
            bookAuthor.setText(usedGoods.getBookAuthor());
            String price = MoneyUtils.formatMoney(usedGoods.getBookPrice());
            SpannableString ss = new SpannableString("定价 " + price);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff8447")), 3, ss.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            bookPrice.setText(ss);
            bookPublisher.setText(usedGoods.getBookPublisher());

            infoInput.setText(usedGoods.getDescription());
            abrasionInput.setText(usedGoods.getStateLevel());
            // The stored price goes through MoneyUtils.formatMoney before display, as the book
            // price does, so the edit field receives the formatted value.
            priceInput.setText(MoneyUtils.formatMoney(usedGoods.getPrice()));
            quantityInput.setText(String.valueOf(usedGoods.getQuantity()));
            freeToggle.setChecked(usedGoods.isExpress());
            // Editing keeps the listing's area code, so publish need not require a new address
            // choice in this mode.
            areaCode = usedGoods.getAreaCode();

            AddressPicker addressPicker = new AddressPicker(this);
            addressView.setText(addressPicker.getAddressName(usedGoods.getAreaCode()));
            // Contact fields are not part of the UsedBook, so they are fetched from the seller's
            // business card and filled in when the reply arrives.
            loadBusinessCard();
        }

        titleBack.setOnClickListener(this);
        addressChangeView.setOnClickListener(this);
        publishButton.setOnClickListener(this);

        photoPicker = new ImagePicker(this);
        photoPopup = new PhotoPopup(this, this);

        // The empty placeholder must be added first; addAll at index 0 then puts existing image
        // URLs ahead of it, e.g. "a,b" gives [a, b, ""].
        picUrls.add("");
        if (!isSellingBook) {
            ArrayList<String> arrayList = ArrayUtils.toArrayList(usedGoods.getImgUrls().split(","));
            picUrls.addAll(0, arrayList);
        }
        picAdapter = new PicAdapter();
        likeGrid.setAdapter(picAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;

            case R.id.used_address_change:
                showAddressPicker();
                break;

            case R.id.used_publish:
                publish();
                break;
            // Camera capture returns through onActivityResult.
            case R.id.btn_take_photo:
                photoPopup.dismiss();
                photoPicker.captureFromCamera();
                break;

            case R.id.btn_pick_photo:
                photoPopup.dismiss();
                // picUrls.size() counts the placeholder, so with two photos (size 3) the picker
                // may return 4 more, keeping the total at six photos, the same ceiling the add
                // tile enforces with size 7.
                int imageSize = picUrls.size();
                // The folder picker is started without a result request; its selection comes back
                // through onNewIntent under the "files" extra.
                Intent intent = new Intent(BookUsedActivity.this, FolderListActivity.class);
                intent.putExtra("from", 6);
                intent.putExtra("size", 7 - imageSize);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getStringArrayListExtra("files") != null) {
            // Picked paths are inserted just before the placeholder so it stays last.
            picUrls.addAll(picUrls.size() - 1, intent.getStringArrayListExtra("files"));
            // Every entry that is still a local path is uploaded, not only the newly picked ones,
            // so earlier photos whose upload has not yet replaced them are sent again.
            for (int i = 0; i < picUrls.size(); i++) {
                String url = picUrls.get(i);
                if (!url.startsWith("http") && !StringUtils.isEmpty(url)) {
                    uploadImage(picUrls.get(i));
                }
            }
            picAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker decides from the request and result codes whether this is its capture; an
        // empty path means there is nothing to add.
        String path = photoPicker.getResultPath(requestCode, resultCode, data);
        if (!StringUtils.isEmpty(path)) {
            // Inserted before the placeholder and shown immediately from the local file, then
            // replaced by its URL when uploadImage succeeds.
            picUrls.add(picUrls.size() - 1, path);
            picAdapter.notifyDataSetChanged();
            uploadImage(path);
        }
    }

    private void publish() {
        String info = infoInput.getText().toString();
        String abrasion = abrasionInput.getText().toString();
        String price = priceInput.getText().toString();
        String quantity = quantityInput.getText().toString();
        String freight;

        // The toggle state is sent as the text "true" or "false" in the isExpress parameter.
        if(freeToggle.isChecked() == true) {
            freight = "true";
        } else {
            freight = "false";
        }

        String phone = phoneInput.getText().toString();
        String tencentQQ = qqInput.getText().toString();
        String tencentWeChat = wechatInput.getText().toString();

        // A size of 1 means only the placeholder is present, so no photo was added.
        if (picUrls.size() <= 1) {
            showToast("请至少上传一张图片");
        } else {
            // Only uploaded entries (http URLs) are joined; local paths still uploading and the
            // empty placeholder are left out, e.g. [url1, /sd/x.jpg, url2, ""] gives "url1,url2".
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < picUrls.size(); i++) {
                if (picUrls.get(i).startsWith("http")) {
                    sb.append(picUrls.get(i) + ",");
                }
            }
            // 图片可能尚未上传完成，此时没有可去掉的逗号
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            // Reaching here with an empty string means photos exist but none has finished
            // uploading.
            if (StringUtils.isEmpty(sb.toString())) {
                showToast("请至少上传一张图片");
            } else if (StringUtils.isEmpty(info)) {
                showToast("请填写图书描述");
                infoInput.requestFocus();
            } else if (StringUtils.isEmpty(abrasion)) {
                showToast("请填写图书成色");
                abrasionInput.requestFocus();
            } else if (StringUtils.isEmpty(price)) {
                showToast("请填写图书价格");
                priceInput.requestFocus();
            } else if (StringUtils.isEmpty(quantity)) {
                showToast("请填写图书数量");
                quantityInput.requestFocus();
            } else {
                // The book's list price, compared against the entered price times 100, so it is
                // treated as hundredths of the currency unit.
                long basePrice;
                if (isSellingBook) {
                    basePrice = book.getPrice();
                } else {
                    basePrice = usedGoods.getBookPrice();
                }

                // Example: a base price of 3000 and an entry of "35" gives 3500 > 3000, which is
                // rejected; "29.9" gives 2990 and passes. Text that parseDouble cannot read throws
                // NumberFormatException here.
                if (Double.parseDouble(price) * 100 > basePrice) {
                    showToast("售价应小于定价");
                    priceInput.requestFocus();
                } else if (Double.parseDouble(price) > 10000) {
                    showToast("售价应低于10000");
                    priceInput.requestFocus();
                } else if (Double.parseDouble(quantity) > 1000) {
                    showToast("数量应少于1000");
                    quantityInput.requestFocus();
                }
                else if (isSellingBook && StringUtils.isEmpty(areaCode)) {
                    showToast("请选择发货地址");
                }
                else if(StringUtils.isEmpty(phone + tencentQQ + tencentWeChat)) {
                    showToast("请至少填写一种联系方式");
                    phoneInput.requestFocus();
                }
                else {
                    // A new listing goes to the create endpoint with usedMerchandiseId 0; an edit
                    // switches to the update endpoint and sends the stored listing id and book id.
                    String URL = "https://api.bookstore.example/used/create/book";
                    int bookId;
                    long usedMerchandiseId = 0;
                    if (!isSellingBook) {
                        URL = "https://api.bookstore.example/used/update";
                        usedMerchandiseId = usedGoods.getId();
                        bookId = usedGoods.getBookId();
                    } else {
                        bookId = book.getId();
                    }
                    OkHttpClientManager.postBuilder()
                            .url(URL)
                            .addParams("description", info)
                            .addParams("stateLevel", abrasion)
                            .addParams("price", MoneyUtils.yuanToFen(price))
                            .addParams("areaCode", areaCode)
                            .addParams("isExpress", freight)
                            .addParams("quantity", quantity)
                            .addParams("phone", phone)
                            .addParams("tencentQQ", tencentQQ)
                            .addParams("tencentWeChat", tencentWeChat)
                            .addParams("bookId", String.valueOf(bookId))
                            .addParams("imgUrls", sb.toString())
                            .addParams("usedMerchandiseId", String.valueOf(usedMerchandiseId))
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e) {
                                    LogUtils.logBooleanError(tag, "onError" + e.toString(), true);
                                    showToastById(R.string.request_fail);
                                }

                                @Override
                                public void onResponse(String response) {
                                    LogUtils.logBooleanError(tag, "onSuccess" + response, true);
                                    JSONObject json = JsonUtils.parseJSONObject(response,
                                            new JSONObject());
                                    // A missing or unreadable statusCode becomes -1 and falls into
                                    // the default branch, which shows the server's msg or an empty
                                    // toast.
                                    int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                                    switch (statusCode) {
                                        case 0://	成功
                                            if (isSellingBook) {
                                                showToast("发布成功");
                                            } else {
                                                showToast("更新成功");
                                            }
                                            // The screen closes only on success; on every other
                                            // status the form stays filled so the user can retry.
                                            finish();
                                            break;
                                        case 1://	 请求已过期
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


    }

    /**
     * 获取名片信息
     */
    private void loadBusinessCard() {
        // The seller is identified by the listing's userId, so this only runs in edit mode.
        OkHttpClientManager.getBuilder()
                .url("https://api.bookstore.example/user/business-card/" + usedGoods.getUserId())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Failures are only logged; the contact fields simply stay as they are.
                        LogUtils.logBooleanError(tag, "onError" + e.toString(), true);
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.logBooleanError(tag, "onSuccess" + response, true);
                        // Each missing level (data, then items) falls back to an empty object, so
                        // absent keys yield empty strings.
                        JSONObject dataObj = JsonUtils.getJSONObjectFromString(response, "data",
                                new JSONObject());
                        JSONObject itemsObj = JsonUtils.getJSONObject(dataObj, "items",
                                new JSONObject());
                        String phone = JsonUtils.getString(itemsObj, "phone", "");
                        String tencentQQ = JsonUtils.getString(itemsObj, "tencentQQ", "");
                        String tencentWeChat = JsonUtils.getString(itemsObj, "tencentWeChat", "");
                        // Only non-empty values overwrite a field, so a partial card leaves the
                        // other inputs untouched.
                        if (!StringUtils.isEmpty(phone)) {
                            phoneInput.setText(phone);
                        }
                        if (!StringUtils.isEmpty(tencentQQ)) {
                            qqInput.setText(tencentQQ);
                        }
                        if (!StringUtils.isEmpty(tencentWeChat)) {
                            wechatInput.setText(tencentWeChat);
                        }
                    }
                });
    }

    /**
     * Asks the server for the area code of a point, sending longitude as x and latitude as y.
     */
    private void locateArea(double longitude, double latitude) {

        OkHttpClientManager.postBuilder()
                .url("https://api.bookstore.example/area/lbs")
                .addParams("x", String.valueOf(longitude))
                .addParams("y", String.valueOf(latitude))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        LogUtils.logBooleanError(tag, "onError" + e.toString(), true);
                        showToastById(R.string.request_fail);
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.logBooleanError(tag, "onSuccess" + response, true);
                        JSONObject json = JsonUtils.parseJSONObject(response,
                                new JSONObject());
                        int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                        // Only status 0 is handled; any other status leaves areaCode unchanged.
                        switch (statusCode) {
                            case 0://	成功
                                try {
                                    // A missing "data" key throws JSONException, which is printed
                                    // and leaves areaCode unchanged; an empty code is also
                                    // ignored.
                                    String code = json.getString("data");
                                    if (!StringUtils.isEmpty(code)) {
                                        areaCode = code;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * 上传图片
     *
     * @param path
     */
    private synchronized void uploadImage(String path) {
        // Each call shows the progress indicator and both callbacks dismiss it, so several uploads
        // can run at once; synchronized only serialises starting the requests.
        showProgress();
        File file = new File(path);
        OkHttpClientManager.postBuilder()
                .url("https://api.bookstore.example/wemedia-image/add-image-from-upload")
                .addFile("uploadImage", file.getName(), file)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                        showToastById(R.string.fail_server);
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        LogUtils.logError(tag, "onSuccess", response);
                        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                        switch (statusCode) {
                            case 0:// 成功
                                // The returned URL replaces the first entry equal to the local
                                // path; if that photo was deleted meanwhile no entry matches and
                                // nothing changes.
                                String filePath = JsonParser2.parseWemediaImage(json).getUrl();
                                for (int i = 0; i < picUrls.size(); i++) {
                                    if (path.equals(picUrls.get(i))) {
                                        picUrls.set(i, filePath);
                                        break;
                                    }
                                }
                                picAdapter.notifyDataSetChanged();
                                break;
                            // An expired login opens the login screen while this activity stays
                            // open.
                            case 1:// 登录状态过期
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

    /**
     * 地址选择dialog
     */
    private void showAddressPicker() {
        // Builds a full-width dialog with 50-pixel side padding around an AddressPicker.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View shopAddressView = LayoutInflater.from(BookUsedActivity.this).inflate(
                R.layout.layout_dialog_address_picker, null);
        final AddressPicker picker = (AddressPicker) shopAddressView
                .findViewById(R.id.activity_shop_address_picker);
        picker.setIncludeAll(true, false);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.setContentView(shopAddressView);
        dialog.show();
        shopAddressView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Nothing changes unless the picker has a current selection; the address text and
                // areaCode are then updated independently.
                if (!StringUtils.isEmpty(picker.getCurrentString())) {
                    if (!StringUtils.isEmpty(picker.getCurrentString())) {
                        String address = picker.normalizeRegionName(picker.getCurrentString());
                        addressView.setText(address);
                    }
                    if (!StringUtils.isEmpty(picker.getCurrentCode())) {
                        areaCode = picker.getCurrentCode();
                        // Removes every run of four zeros from the code, e.g. "440000" becomes
                        // "44", while "440300" is unchanged.
                        areaCode = areaCode.replaceAll("0000", "");
                    }
                }
            }
        });
    }

    /**
     * Lays out picUrls as a photo grid: every position except the last is a photo with a delete
     * button, and the last position is the add tile backed by the placeholder.
     */
    public class PicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count includes the placeholder, so the add tile is always shown.
            return picUrls == null ? 0 : picUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return picUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            // A new row is inflated on every call and convertView is not reused, so listeners
            // always match the current position.
            LayoutInflater inflater = LayoutInflater.from(BookUsedActivity.this);
            // Positions below size() - 1 are photos; the last index is the placeholder.
            if (position < picUrls.size() - 1) {
                view = inflater.inflate(R.layout.item_good_edit_pic, null);
                ImageView pic = (ImageView) view.findViewById(R.id.pic);
                String picUrl = picUrls.get(position);
                if (picUrl.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(picUrl, pic);
                } else {
                    // Local paths are given the file scheme so the image loader can read them from
                    // storage.
                    ImageLoader.getInstance().displayImage("file://" + picUrl, pic);
                }
                view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removal uses the position captured when the row was built;
                        // notifyDataSetChanged rebuilds the rows so later positions shift down by
                        // one.
                        picUrls.remove(position);
                        picAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                view = inflater.inflate(R.layout.item_good_edit_add, null);
                view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A size of 7 means six photos plus the placeholder, the ceiling also used
                        // for the folder picker.
                        if (picUrls.size() == 7) {
                            showToast("已达到最多数量");
                        } else {
                            // The popup is shown through the handler, which first hides the
                            // keyboard.
                            handler.sendEmptyMessage(1001);
                        }
                    }
                });
            }
            return view;
        }
    }
}
