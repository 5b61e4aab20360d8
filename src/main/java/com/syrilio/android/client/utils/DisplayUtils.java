package com.syrilio.android.client.utils;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 屏幕尺寸、单位换算与软键盘
 */
public class DisplayUtils {

    /**
     * BaseApplication 启动时保存的屏幕尺寸所用的键
     */
    private static final String KEY_SCREEN_WIDTH = "screen_width";
    private static final String KEY_SCREEN_HEIGHT = "screen_height";

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static void saveScreenWidth(Context context, int width) {
        PreferenceUtils.putInt(context, KEY_SCREEN_WIDTH, width);
    }

    public static void saveScreenHeight(Context context, int height) {
        PreferenceUtils.putInt(context, KEY_SCREEN_HEIGHT, height);
    }

    /**
     * 启动时保存的屏幕宽度，未保存时现量
     */
    public static int getScreenWidth(Context context) {
        int width = PreferenceUtils.getIntOrDefault(context, KEY_SCREEN_WIDTH, 0);
        return width > 0 ? width : DisplayUtils2.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        int height = PreferenceUtils.getIntOrDefault(context, KEY_SCREEN_HEIGHT, 0);
        return height > 0 ? height : DisplayUtils2.getScreenHeight(context);
    }

    /**
     * The search screens call this from a Timer's thread; the view is only touched on the thread
     * that owns it, so a call from elsewhere is handed over to it.
     */
    public static void showKeyboard(final EditText editText) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            editText.post(new Runnable() {
                @Override
                public void run() {
                    showKeyboard(editText);
                }
            });
            return;
        }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * A screen that has no focused view (getCurrentFocus() gives null) has no keyboard to hide.
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
