/*
 * Cuts an EditText's content back to a fixed character count as the user types, and can show a
 * toast each time text is cut. All the work happens in onTextChanged; the other two callbacks do
 * nothing.
 */
package com.syrilio.android.client.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import com.syrilio.android.client.utils.ToastUtils;

/**
 * 描述：限制EditText的最大长度，超出时截断并可选提示
 */
public class EditTextLimitWatcher implements TextWatcher {

    private Context context;

    private int maxLength = 0;

    private EditText editText = null;

    private boolean showToast = false;

    private String toastMessage = "";

    public EditTextLimitWatcher(Context context, int maxLength, EditText editText,
                                String toastMessage, boolean showToast) {
        super();
        this.context = context;
        this.maxLength = maxLength;
        this.editText = editText;
        this.toastMessage = toastMessage;
        this.showToast = showToast;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Editable editable = editText.getText();
        int length = editable.length();
        // Checks the widget's whole text, not only the changed range, so a paste of any size is
        // caught.
        if (length > maxLength) {
            if (showToast) {
                ToastUtils.showToast(context, toastMessage);
            }
            int selEndIndex = Selection.getSelectionEnd(editable);
            String str = editable.toString();

            String newStr = str.substring(0, maxLength);
            // setText calls onTextChanged again; that nested call sees exactly maxLength
            // characters, so it does nothing.
            editText.setText(newStr);
            editable = editText.getText();

            int newLen = editable.length();
            // The old cursor can lie past the new end. With maxLength 10, a cursor at 14 after a
            // paste becomes 10, while a cursor at 3 stays at 3.
            if (selEndIndex > newLen) {
                selEndIndex = editable.length();
            }
            Selection.setSelection(editable, selEndIndex);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
