/*
 * Shows a toast built from a custom layout and keeps one static Toast, so each new message
 * replaces the last one. A Handler cancels the current toast 500 ms after it is shown. The Handler
 * binds to the Looper of the thread that loads the class, so calls are expected on that thread.
 */
package com.syrilio.android.client.utils;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syrilio.android.client.R;

public class ToastUtils {

	private static Toast toast = null;
    private static Handler toastHandler = new Handler();
    private static Runnable cancelToastTask = new Runnable() {
		@Override
		public void run() {
			if (toast != null) {
				toast.cancel();				
			}			
		}
	};

   /**
     *
     * @param context 上下文对象
     * @param content 要显示的文字
     */
    public static void showToast(Context context, String content) {
        showToastWithDuration(context, content, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String content) {
        showToast(context, content);
    }

    public static void showToastWithDuration(Context context, String content, int duration) {
    	// Removing the pending cancel and then running it at once hides any toast still on screen,
    	// so quick successive calls replace each other rather than queue.
    	toastHandler.removeCallbacks(cancelToastTask);
    	cancelToastTask.run();
        LayoutInflater flater = LayoutInflater.from(context);
        View view = flater.inflate(R.layout.layout_toast, null);
        TextView textView = (TextView)view.findViewById(R.id.toast_content);
        textView.setAlpha(1.0f);
        textView.setText(content);
        // Kept in the static field so that the delayed task and the next call can cancel this
        // instance.
        toast = new Toast(context);
        toast.setView(view);
        toast.show();
        toastHandler.postDelayed(cancelToastTask, 500);
    }
}
