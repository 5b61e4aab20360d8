/*
 * Base for the app's screens: onCreate registers the activity with AppManager and onDestroy
 * removes it, while onResume and onPause pair the JPush and Umeng calls. Each resume also installs
 * a fling detector on the window's decor view that finishes the screen on a long rightward swipe.
 * One progress dialog per activity is reused by every show and dismiss variant, and its cancel
 * behaviour comes from progressCancelable at the moment it is shown. The state methods toggle
 * loadingView, errorView, emptyView, networkView, messageView and the two list fields, skipping
 * any a subclass leaves null, so subclasses assign those fields before calling them.
 */
package com.syrilio.android.client.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.syrilio.android.client.R;
import com.syrilio.android.client.app.AppManager;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.view.GifView;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.view.pullrecycle.PullMoreRecyclerView;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * getClass() returns the runtime subclass even in a field initialiser, so this holds e.g.
     * "GuideActivity" and is the log tag used here and by the subclasses shown.
     */
    protected String tag = getClass().getSimpleName();
    /** The same name under the spelling the media screens log with. */
    protected String TAG = getClass().getSimpleName();
    /**
     * Stays null in this class; SplashActivity declares its own private handler, which hides this
     * field inside that class.
     */
    protected Handler handler = null;
    protected Dialog progressDialog = null;
    /**
     * Both system services are fetched in onCreate, so they are null before it runs.
     */
    protected TelephonyManager telephonyManager;
    protected InputMethodManager inputMethodManager;
    /**
     * Rebuilt on every onResume together with the decor view's touch listener that feeds it.
     */
    protected GestureDetector gestureDetector;
    /**
     * The list and state views below are assigned by subclasses; each may stay null, and every
     * method here that touches them skips a null one.
     */
    protected LoadMoreListView loadMoreListView;
    protected PullMoreRecyclerView pullMoreRecyclerView;
    protected View loadingView, errorView, emptyView;
    /** The "no network" and "nothing here" views of the screens that have them. */
    protected View networkView, messageView;
    /** Whether the back key may cancel the progress dialog; the screens set it before showing it. */
    protected boolean progressCancelable = true;
    /**
     * Window root captured in onResume; the swipe listener uses its width as the fling threshold.
     */
    protected View decorView;

    /**
     * This class never calls initViews or initData; the subclasses shown call initViews then
     * initData right after setContentView, since the views must exist before data is bound to
     * them.
     */
    protected abstract void initViews();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getClass().getSimpleName();
        // Paired with removeActivity in onDestroy, so the activity stays registered from create
        // until destroy.
        AppManager.getInstance().addActivity(this);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // The push and analytics resume calls are balanced by the pause calls in onPause.
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
        decorView = getWindow().getDecorView();
        // A new detector and listener replace the previous ones on every resume, so only one swipe
        // handler is attached to the decor view at a time.
        gestureDetector = new GestureDetector(this, new SwipeBackGestureListener());
        decorView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only touches that no child view consumes reach the decor view's own listener.
                return gestureDetector.onTouchEvent(event);
            }
        });
        super.onResume();
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }

    @Override
    public Resources getResources() {
        // Each call applies a default Configuration (font scale 1.0) to the resources before
        // returning them, so the system font size setting does not change text sizes; this runs on
        // every lookup through this method.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * 跳转页面
     *
     * @param clazz 需要跳转的Activity.
     */
    protected void openActivity(Class<?> clazz) {
        // Same as passing a null bundle: the intent carries no extras.
        openActivity(clazz, null);
    }

    /**
     * 跳转页面
     *
     * @param clazz  需要跳转的Activity.
     * @param bundle bundle携带的数据.
     */
    protected void openActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * toast提示信息
     *
     * @param message 提示内容.
     */
    public void showToast(String message) {
        ToastUtils.showToast(this, message);
    }

    public void showToastById(int rId) {
        // Resolves the string resource first; an unknown id makes getString throw
        // Resources.NotFoundException.
        showToast(getString(rId));
    }

    /** The same toast for a string resource, as many screens pass it. */
    public void showToast(int rId) {
        showToastById(rId);
    }

    /** 显示进度条 **/
    public void showProgress() {
        // Uses the default request_progress text, and like every shorthand below passes keepOpen
        // false, so cancelling the dialog also finishes the screen.
        showProgress(getString(R.string.request_progress));
    }

    public void showProgress(String message) {
        showProgressDialog(message, false);
    }

    /**
     * The dialog is created once and reused; one already showing is dismissed and shown again with
     * the new message. keepOpen is true only when a caller passes it directly, since every wrapper
     * in this class passes false.
     */
    public void showProgressDialog(String message, final boolean keepOpen) {
        try {
            if (progressDialog == null) {
                progressDialog = new Dialog(this, R.style.progressDialog);
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog.setCanceledOnTouchOutside(false);
            // Read at show time, so setLoadingCancelable must run before showing; with false the
            // back key cannot cancel and onCancel never runs.
            progressDialog.setCancelable(progressCancelable);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (!keepOpen) {
                        // Cancelling a blocking load closes the whole screen unless keepOpen was
                        // true.
                        finish();
                    }
                }
            });
            progressDialog.setTitle(message);
            progressDialog.show();
            // A fresh layout replaces the dialog content after show() on each call, so the label
            // and the loading animation are rebuilt for every message.
            View progressConview = LayoutInflater.from(this).inflate(R.layout.common_progress_gif, null);
            progressDialog.setContentView(progressConview);
            progressDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            GifView progressBar = (GifView) progressConview.findViewById(R.id.progressBar);
            TextView progressText = (TextView) progressConview.findViewById(R.id.progressText);
            progressText.setText(message);
            progressBar.setMovieResource(R.raw.loading);
        } catch (Exception e) {
            // Failures are only logged under tag and never reach the caller.
            LogUtils.logError(tag, "UnCatchException", e.toString());
        }
    }

    /*
     * The screens call the progress dialog and toasts under these names too; each is the same
     * dialog or toast as the method it calls.
     */
    public void showToastRes(int rId) {
        showToastById(rId);
    }

    public void showLoading() {
        showProgress();
    }

    public void showLoading(String message) {
        showProgress(message);
    }

    public void showLoadingDialog() {
        showProgress();
    }

    public void showLoadingDialog(String message) {
        showProgress(message);
    }

    public void showProgressDialog() {
        showProgress();
    }

    public void showProgressDialog(String message) {
        showProgress(message);
    }

    public void showProgressMessage(String message) {
        showProgress(message);
    }

    public void dismissLoading() {
        dismissProgress();
    }

    public void dismissProgressDialog() {
        dismissProgress();
    }

    /** 隐藏进度 **/
    public void dismissProgress() {
        try {
            // Keeps the dialog object for the next showProgressDialog; calling this before any
            // show does nothing.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.logError(tag, "UnCatchException", e.toString());
        }
    }

    public void setLoadingCancelable(boolean cancelable) {
        // Takes effect only on the next showProgressDialog call, which is where setCancelable
        // reads it.
        progressCancelable = cancelable;
    }

    public void setProgressCancelable(boolean cancelable) {
        setLoadingCancelable(cancelable);
    }

    public void setLoading(boolean cancelable) {
        setLoadingCancelable(cancelable);
    }

    /**
     * Each of these shows or hides one state view; while it shows, the list is hidden.
     */
    protected void showNoData(boolean show) {
        // Shows or hides messageView, not emptyView; emptyView is handled only by the set...State
        // methods.
        showStateView(messageView, show);
    }

    protected void showMessageView(boolean show) {
        showStateView(messageView, show);
    }

    protected void showLoadError(boolean show) {
        showStateView(errorView, show);
    }

    protected void showErrorView(boolean show) {
        showStateView(errorView, show);
    }

    protected void showNetworkError(boolean show) {
        showStateView(networkView, show);
    }

    protected void showNetworkView(boolean show) {
        showStateView(networkView, show);
    }

    /**
     * A null view is skipped but the lists are still toggled, so e.g. showLoadError(true) without
     * an errorView just hides the lists.
     */
    private void showStateView(View view, boolean show) {
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        setListVisible(!show);
    }

    protected void setListVisible(boolean visible) {
        if (loadMoreListView != null) {
            loadMoreListView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (pullMoreRecyclerView != null) {
            pullMoreRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * true shows only networkView; false hides it and shows the lists as setListState(false).
     */
    protected void setNetErrorState(boolean isNetError) {
        // Starts from the normal list state; if networkView is null, true leaves the lists visible
        // just as false would.
        setListState(false);
        if (isNetError && networkView != null) {
            setListVisible(false);
            networkView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true shows only loadingView; false shows the lists and hides loading, error and empty.
     * Either way networkView is hidden. A view that is null is skipped, so subclasses set only
     * the views their layout has.
     */
    protected void setListState(boolean isLoading) {
        if (networkView != null) {
            networkView.setVisibility(View.GONE);
        }
        if (isLoading) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            if (loadMoreListView != null) {
                loadMoreListView.setVisibility(View.GONE);
            }
            if (pullMoreRecyclerView != null) {
                pullMoreRecyclerView.setVisibility(View.GONE);
            }
        } else {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            if (loadMoreListView != null) {
                loadMoreListView.setVisibility(View.VISIBLE);
            }
            if (pullMoreRecyclerView != null) {
                pullMoreRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * true shows only errorView; false is the same as setListState(false) except that networkView
     * keeps its visibility.
     */
    protected void setErrorState(boolean isError) {
        if (isError) {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            if (loadMoreListView != null) {
                loadMoreListView.setVisibility(View.GONE);
            }
            if (pullMoreRecyclerView != null) {
                pullMoreRecyclerView.setVisibility(View.GONE);
            }
        } else {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            if (loadMoreListView != null) {
                loadMoreListView.setVisibility(View.VISIBLE);
            }
            if (pullMoreRecyclerView != null) {
                pullMoreRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * true shows only emptyView; false shows the lists and hides the loading, error and empty
     * views without touching networkView.
     */
    protected void setLoadingState(boolean isEmpty) {
        if (isEmpty) {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
            if (loadMoreListView != null) {
                loadMoreListView.setVisibility(View.GONE);
            }
            if (pullMoreRecyclerView != null) {
                pullMoreRecyclerView.setVisibility(View.GONE);
            }
        } else {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            if (loadMoreListView != null) {
                loadMoreListView.setVisibility(View.VISIBLE);
            }
            if (pullMoreRecyclerView != null) {
                pullMoreRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 滑动返回
     */
    private final class SwipeBackGestureListener implements GestureDetector.OnGestureListener {

        /**
         * Taps and downs are reported as handled while scroll and long press are left unhandled.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {// 手指轻触屏幕后松开，伴随着一个MotionEvent ACTION_UP
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {// 手指轻触屏幕，尚未松开或拖动，这时候会产生一个MotionEvent
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only a rightward fling covering more than half the window width finishes the screen;
            // width / 2 is integer division. E.g. on a 1080 px window, x from 100 to 700 travels
            // 600 > 540 and finishes, while 100 to 600 travels 500 and does not. A leftward fling
            // of the same length matches the first branch and leaves the screen open.
            if (decorView != null && e1 != null && e2 != null) {
                float beginx = e1.getX();// 手指刚刚触摸屏幕的点坐标
                float endx = e2.getX();// 手指快要离开屏幕的点坐标
                if ((beginx - endx > decorView.getWidth() / 2) && (Math.abs(velocityX) > 0)) {
                } else if ((endx - beginx > decorView.getWidth() / 2) && (Math.abs(velocityX) > 0)) {
                    finish();
                }
            }
            // Returning false leaves the fling unconsumed whether or not the screen finished.
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {// 手指刚接触屏幕
            // The touch listener returns this value for the down event, so the decor view reports
            // the start of every touch it receives as consumed.
            return true;
        }
    }
}
