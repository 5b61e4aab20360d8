/*
 * Lets a reader write a short note about a book passed in the launching Intent and post it, with a
 * region code and an address text, to a record endpoint. On start it fills the address label from
 * saved preferences and, when stored coordinates exist, asks an area lookup service for a region
 * code. The user can replace both the label and the code through a region picker dialog. A text
 * watcher caps the note at maxLength characters and keeps a counter up to date. A submit result of
 * status 0 closes the screen, 1 opens login, and any other status shows the server's message.
 */
package com.syrilio.android.client.ui.book.record;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.view.AddressPicker;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadRecordActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;
    private EditText contentEdit;
    private TextView contentCountView;
    private TextView addressView;
    private TextView changeAddressView;
    private TextView submitView;

    private Book book;

    /**
     * Character cap enforced by ContentWatcher and shown as the counter's denominator, e.g.
     * "37/200".
     */
    private int maxLength = 200;
    /**
     * Sent as the "area" parameter on submit; stays null until either the lbs lookup succeeds or
     * the picker supplies a code.
     */
    private String areaCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_record);

        initViews();
        // Must run after initViews, because it sets text and listeners on the views found there.
        initData();
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.title_name);
        contentEdit = (EditText) findViewById(R.id.read_content);
        contentCountView = (TextView) findViewById(R.id.read_content_num);
        addressView = (TextView) findViewById(R.id.read_address);
        changeAddressView = (TextView) findViewById(R.id.read_address_change);
        submitView = (TextView) findViewById(R.id.read_add);
    }

    @Override
    protected void initData() {
        // submitRecord reads the id from this object, so the Activity has to be started with a
        // serializable "book" extra.
        book = (Book) getIntent().getSerializableExtra("book");

        titleView.setText("添加笔记");

        backButton.setOnClickListener(this);
        changeAddressView.setOnClickListener(this);
        submitView.setOnClickListener(this);

        contentEdit.addTextChangedListener(new ContentWatcher());

        // An empty saved address leaves the label blank; the lookup runs only when both
        // coordinates are present.
        String addr = PreferenceUtils.getString(this, "address_detail");
        String longitude = PreferenceUtils.getString(this, "longitude");
        String latitude = PreferenceUtils.getString(this, "latitude");
        if (!StringUtils.isEmpty(addr)) {
            addressView.setText(addr);
        } else {
            addressView.setText("");
        }
        if (!StringUtils.isEmpty(longitude) && !StringUtils.isEmpty(latitude)) {
            // Double.parseDouble throws NumberFormatException for a stored value that is not
            // numeric, and nothing here catches it.
            loadLocation(Double.parseDouble(longitude), Double.parseDouble(latitude));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.read_add:
                /**
                 * 提交笔记
                 */
                submitRecord();
                break;
            case R.id.read_address_change:
                /**
                 * 更改地址
                 */
                showAddressPicker();
                break;
            default:
                break;
        }
    }

    private void submitRecord() {
        // The address is whatever the label shows at submit time (saved preference, picker result
        // or empty); only the note text is required.
        String comment = contentEdit.getText().toString();
        String address = addressView.getText().toString();
        if (StringUtils.isEmpty(comment)) {
            showToast("请填写阅读内容");
            contentEdit.requestFocus();
            return;
        }
        OkHttpClientManager.postBuilder()
                .url("https://api.reading.example/book/manager/record")
                .addParams("comment", comment)
                .addParams("area", areaCode)
                .addParams("address", address)
                .addParams("bookId", String.valueOf(book.getId()))
                .build().execute(new StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtils.logBooleanError(tag, "onError" + e.toString(), true);
                showToast("提交失败，请检查网络后重试");
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.logBooleanError(tag, "onSuccess" + response, true);
                // An unparseable response falls back to an empty object, so getInt yields -1 and
                // the default branch shows an empty msg.
                JSONObject jo = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(jo, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        showToast("发布成功");
                        finish();
                        break;
                    case 1:
                        // Status 1 opens the login screen but leaves this one open, so the typed
                        // note is still there on return.
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default:
                        String msg = JsonUtils.getString(jo, "msg", "");
                        showToast(msg);
                        break;
                }
            }
        });
    }

    /**
     * x carries the longitude and y the latitude, matching the argument order in initData; a
     * failed request is ignored and areaCode keeps its value.
     */
    private void loadLocation(double x, double y) {
        OkHttpClientManager.postBuilder()
                .url("https://api.reading.example/area/lbs")
                .addParams("x", String.valueOf(x))
                .addParams("y", String.valueOf(y))
                .build().execute(new StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.logBooleanError(tag, "onSuccess" + response, true);
                JSONObject jo = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(jo, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        try {
                            // getString throws JSONException when "data" is absent; it is caught,
                            // so areaCode stays unchanged. A response that arrives after the user
                            // picked a region replaces the picked code.
                            String data = jo.getString("data");
                            if (!StringUtils.isEmpty(data))
                                ReadRecordActivity.this.areaCode = data;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void showAddressPicker() {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View addressPickerView = inflater.inflate(R.layout.layout_dialog_address_picker, null);
        final AddressPicker picker = (AddressPicker) addressPickerView.findViewById(R.id.activity_shop_address_picker);
        picker.setIncludeAll(true, false);
        Window window = dialog.getWindow();
        // Horizontal padding of 50 px on the decor view, combined with the MATCH_PARENT width
        // below, leaves a margin on each side of the dialog.
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(addressPickerView);
        dialog.show();
        View okButton = addressPickerView.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the picker is read, so OK with no selection just closes
                // without changing anything.
                dialog.dismiss();

                if (StringUtils.isEmpty(picker.getCurrentString()))
                    return;
                if (!StringUtils.isEmpty(picker.getCurrentString())) {
                    String showAddr = picker.normalizeRegionName(picker.getCurrentString());
                    addressView.setText(showAddr);
                }
                if (!StringUtils.isEmpty(picker.getCurrentCode())) {
                    areaCode = picker.getCurrentCode();
                    // replaceAll removes every "0000" run in the code, e.g. "110000" becomes "11"
                    // while "110100" is sent unchanged.
                    areaCode = areaCode.replaceAll("0000", "");
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Inner class, so it reads the activity's contentEdit, contentCountView and maxLength
     * directly.
     */
    class ContentWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable edit) {
            String content = contentEdit.getText().toString().trim();
            // Returns before updating the counter when the trimmed text is reported empty, so
            // clearing the field leaves the last count shown.
            if (StringUtils.isEmpty(ReadRecordActivity.this, content))
                return;
            // The limit is checked against the untrimmed length, unlike the emptiness test above.
            if (contentEdit.length() > maxLength) {
                ToastUtils.showToast(ReadRecordActivity.this, getString(R.string.shop_out_nums));
                // Pasting to 230 characters cuts characters 200 to 230. The following setText
                // fires this watcher again with length 200, which takes the else branch and shows
                // "200/200".
                edit.replace(maxLength, contentEdit.length(), "");
                contentEdit.setText(edit);
                // setText moves the cursor to the start, so it is put back at the end of the
                // trimmed text.
                contentEdit.setSelection(contentEdit.length());
            } else {
                // The counter color is set again on each edit that is within the limit.
                contentCountView.setTextColor(getResources().getColor(R.color.common_text72));
                contentCountView.setText(String.valueOf(contentEdit.length() + "/" + maxLength));
            }
        }
    }
}
