/*
 * Shows a dialog for creating a shop category. When the arguments carry an existing SortInfo under
 * "bundle", the same dialog edits that category's name and description instead. OK checks the
 * name, then posts either an add or an update request through OkHttpClientManager with a progress
 * dialog shown. On any response the dialog closes, and the JSON statusCode picks the outcome: 0
 * reports a SortInfo to the optional listener, 1 opens the login screen, and anything else shows
 * the server's msg. The editMode flag set in onCreateDialog decides which request onClick sends.
 */
package com.syrilio.android.client.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;

import org.json.JSONObject;

public class SortAddFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = SortAddFragment.class.getSimpleName();

    private Context context;

    /**
     * True only when a category was passed in. onClick reads it to choose between update and add.
     */
    private boolean editMode;
    /**
     * The category being edited, or null in create mode. In edit mode its id is what identifies
     * the category in the update request.
     */
    private SortInfo category;

    /**
     * A new progress dialog is stored here on each request. The callbacks dismiss whichever one
     * the field holds when they run.
     */
    private ProgressDialog progressDialog;
    private OnSortListener listener;
    private EditText nameEdit;
    private EditText descEdit;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getActivity();
        Bundle bundle = getArguments();
        // getArguments must return a bundle. A missing "bundle" entry yields null, which leaves
        // the dialog in create mode.
        category = (SortInfo) bundle.getSerializable("bundle");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_create_sort, null);
        TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
        Button okBtn = (Button) view.findViewById(R.id.dialog_ok);
        Button cancelBtn = (Button) view.findViewById(R.id.dialog_cancel);
        nameEdit = (EditText) view.findViewById(R.id.dialog_content);
        descEdit = (EditText) view.findViewById(R.id.dialog_content_desc);
        // setMaxEms caps the width of each field measured in ems: 12 for the name and 100 for the
        // description.
        nameEdit.setMaxEms(12);
        descEdit.setMaxEms(100);
        nameEdit.setSelectAllOnFocus(true);

        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);

        if (category != null) {
            editMode = true;
            titleView.setText(getString(R.string.classification_update));
            nameEdit.setText(category.getName());
            // The name is always prefilled in edit mode. The description is filled only when the
            // stored comment is non-empty, so the field's hint shows otherwise.
            if (!StringUtils.isEmpty(category.getComment()))
               descEdit.setText(category.getComment()); // 默认显示描述信息
        }

        builder.setView(view);
        return builder.create();
    }

    public void setListener(OnSortListener listener) {
        this.listener = listener;
    }

    /**
     * Posts the name as categoryName and the description as comment. The progress dialog stays up
     * until one of the two callbacks runs.
     */
    private void addCategory(final String name, final String desc) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.classification_is_establish));
        progressDialog.show();

        OkHttpClientManager.postBuilder().addParams("categoryName", name).addParams("comment", desc)
                .url("https://api.shop.example/shop-category/manager/add-category").build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                        LogUtils.logError(TAG, "onError", e.toString());
                        ToastUtils.showToast(context, getString(R.string.request_fail));
                    }

                    @Override
                    public void onResponse(final String data) {
                        progressDialog.dismiss();
                        // The input dialog is closed for every response, before the status is
                        // read, so the failure branches below also end with it closed.
                        dismiss();
                        LogUtils.logError(TAG, "onSuccess", data);
                        // A body that fails to parse becomes an empty object. Its missing
                        // statusCode reads as -1, which leads to the default branch and a toast
                        // with an empty msg.
                        JSONObject json = JsonUtils.parseJSONObject(data, new JSONObject());
                        switch (JsonUtils.getInt(json, "statusCode", -1)) {
                            case 0:
                                ToastUtils.showToast(context, context.getString(R.string.success_add));
                                JSONObject obj = JsonUtils.getJSONObject(json, "data", new JSONObject());
                                // A missing id reads as 0, which becomes "0", and a missing share
                                // URL becomes an empty string. The name and comment reported to
                                // the listener are the ones typed, not values echoed back by the
                                // server.
                                int creaCategoryId = JsonUtils.getInt(obj, "shopCategoryId", 0);
                                String shareUrl =JsonUtils.getString(obj, "shareUrl", "");
                                if (listener != null) {
                                    SortInfo info = new SortInfo();
                                    info.setId(String.valueOf(creaCategoryId));
                                    info.setName(name);
                                    info.setComment(desc);
                                    info.setShareUrl(shareUrl);
                                    listener.onCategoryAdded(info);
                                }
                                break;
                            // statusCode 1 opens LoginActivity and shows the overdue-request
                            // toast. The listener is not called.
                            case 1:
                                Intent intent = new Intent(context, LoginActivity.class);
                                context.startActivity(intent);
                                ToastUtils.showToast(context, getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(json, "msg", "");
                                ToastUtils.showToast(context, msg);
                                break;
                        }
                    }
                });
    }

    /**
     * Follows the same flow as addCategory, with categoryId added to the post. The SortInfo given
     * to onCategoryUpdated keeps the original id and carries the new name and description but no
     * share URL.
     */
    private void updateCategory(final String id, final String name, final String desc) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.classification_is_update));
        progressDialog.show();

        OkHttpClientManager.postBuilder().addParams("categoryId", id).addParams("categoryName", name).addParams("comment", desc)
                .url("https://api.shop.example/shop-category/manager/update-category").build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                        LogUtils.logError(TAG, "onError", e.toString());
                        ToastUtils.showToast(context, getString(R.string.request_fail));
                    }

                    @Override
                    public void onResponse(String data) {
                        progressDialog.dismiss();
                        dismiss();
                        LogUtils.logError(TAG, "onSuccess", data);
                        JSONObject json = JsonUtils.parseJSONObject(data, new JSONObject());
                        switch (JsonUtils.getInt(json, "statusCode", -1)) {
                            case 0:
                                ToastUtils.showToast(context, context.getString(R.string.success_modify));
                                if (listener != null) {
                                    SortInfo info = new SortInfo();
                                    info.setId(id);
                                    info.setName(name);
                                    info.setComment(desc);
                                    listener.onCategoryUpdated(info);
                                }
                                break;
                            case 1:
                                Intent intent = new Intent(context, LoginActivity.class);
                                context.startActivity(intent);
                                ToastUtils.showToast(context, getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(json, "msg", "");
                                ToastUtils.showToast(context, msg);
                                break;
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_ok:
                String en_name = nameEdit.getText().toString();
                String en_desc =descEdit.getText().toString();
                // A name rejected by StringUtils.isBlank only shows a hint: no request is sent and
                // the dialog stays open. The description is not checked, so it can be sent empty.
                if (StringUtils.isBlank(en_name))
                    ToastUtils.showToast(context, context.getString(R.string.classification_name_hint));
                else if (editMode)
                    updateCategory(category.getId(), en_name,en_desc);
                else
                    addCategory(en_name,en_desc);
                // The keyboard is hidden whether or not a request was started.
                DisplayUtils.hideKeyboard(nameEdit);
                break;

            case R.id.dialog_cancel:
                DisplayUtils.hideKeyboard(nameEdit);
                dismiss();
                break;
        }
    }

    /**
     * Called only on statusCode 0. onCategoryAdded receives the server's new id and share URL,
     * while onCategoryUpdated receives the id that was already known.
     */
    public interface OnSortListener {
        void onCategoryAdded(SortInfo sort);

        void onCategoryUpdated(SortInfo sort);
    }
}
