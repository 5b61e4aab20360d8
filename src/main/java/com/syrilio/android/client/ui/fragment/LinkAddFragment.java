/*
 * Shows a dialog that asks for a link and the text to show for it, and passes both to a listener
 * only after the link has been opened over the network. Pressing OK with a non-empty link starts a
 * background thread that opens and closes a stream on the URL, then posts code 0 on success or 1
 * on any exception to a handler. The handler then either reports the pair and dismisses, or shows
 * a hint and refocuses the link field. The listener is called without a null check, so setListener
 * has to be called before OK can succeed.
 */
package com.syrilio.android.client.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;

import java.net.URL;

public class LinkAddFragment extends DialogFragment implements View.OnClickListener {

    private EditText linkEdit;
    private EditText contentEdit;

    private Context context;

    private OnLinkAddListener listener;

    /**
     * Built with no looper argument, so it is bound to the thread that constructs the fragment,
     * and handleMessage runs there. The edit fields are read and the dialog is dismissed on that
     * thread, not on the check thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog was cancelled, or the screen closed, before the check ended.
            if (getDialog() == null) {
                return;
            }
            // The codes come from the check thread in onClick: 0 means the stream opened, and 1
            // means anything threw.
            switch (msg.what) {
                case 0:
                    // Both fields are read again when the message arrives, so edits made while the
                    // check was running are what the listener receives.
                    String content = contentEdit.getText().toString();
                    String link = linkEdit.getText().toString();
                    listener.onLinkAdded(content, link);
                    // The state-loss variant lets the dismiss go through even if the result
                    // arrives after the host has saved its state.
                    dismissAllowingStateLoss();
                    break;

                case 1:
                    ToastUtils.showToast(context, context.getString(R.string.please_correct_link_hint));
                    linkEdit.requestFocus();
                    break;
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept for the toasts shown from onClick and from the handler.
        context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View view = LayoutInflater.from(context).inflate(R.layout.common_dialog_input2, null);
        TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
        Button okBtn = (Button) view.findViewById(R.id.dialog_ok);
        Button cancelBtn = (Button) view.findViewById(R.id.dialog_cancel);
        contentEdit = (EditText) view.findViewById(R.id.dialog_content);
        linkEdit = (EditText) view.findViewById(R.id.dialog_link);
        contentEdit.setSelectAllOnFocus(true);

        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);

        titleView.setText(getString(R.string.please_link_hint));
        linkEdit.setHint(getString(R.string.audio_link_hint));
        contentEdit.setHint(getString(R.string.please_link_show_word_hint));

        builder.setView(view);
        return builder.create();
    }

    public void setListener(OnLinkAddListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_ok:
                // Final so the check thread can capture the value read at click time.
                final String link = linkEdit.getText().toString();
                // An empty link only shows a hint. No thread is started and the dialog stays open.
                if (StringUtils.isEmpty(link)) {
                    ToastUtils.showToast(context, context.getString(R.string.audio_link_hint));
                    linkEdit.requestFocus();
                } else {
                    // Check that the link can be opened before accepting it
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Only opening the stream is tested, and nothing is read from it.
                                // A malformed URL, an unreachable host or a failed open all end in
                                // the catch and become code 1.
                                new URL(link).openStream().close();
                                handler.sendEmptyMessage(0);
                            } catch (Exception e) {
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }).start();
                }
                // The keyboard is hidden in both branches. The dialog itself stays open until the
                // handler dismisses it on success.
                DisplayUtils.hideKeyboard(contentEdit);
                break;

            case R.id.dialog_cancel:
                DisplayUtils.hideKeyboard(contentEdit);
                dismiss();
                break;
        }
    }

    public interface OnLinkAddListener {
        void onLinkAdded(String content, String link);
    }
}
