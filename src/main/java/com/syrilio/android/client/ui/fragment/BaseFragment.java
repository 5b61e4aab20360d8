package com.syrilio.android.client.ui.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.syrilio.android.client.ui.BaseActivity;

/**
 * Base for the app's fragments. It keeps the hosting BaseActivity (from attach or onAttach), so
 * a fragment's request callbacks reach the activity's progress dialog and toasts through
 * getBaseActivity(), and offers the log tag that BaseActivity gives its screens.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Uses the runtime subclass name, so log lines name the concrete fragment rather than
     * BaseFragment. Both spellings are read by the fragments.
     */
    protected String tag = getClass().getSimpleName();
    protected String TAG = tag;

    private BaseActivity baseActivity;

    /**
     * Lets the activity that creates the fragment hand itself over before the fragment is added,
     * so getBaseActivity() answers from the start. HomesActivity passes itself as both; the
     * context is the activity's own and needs no keeping of its own.
     */
    public void attach(BaseActivity activity, Context context) {
        baseActivity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            baseActivity = (BaseActivity) context;
        }
    }

    /**
     * The activity this fragment was last attached to. It stays set after the fragment is
     * detached, so a callback that arrives late still has an activity to report to.
     */
    public BaseActivity getBaseActivity() {
        if (baseActivity == null && getActivity() instanceof BaseActivity) {
            baseActivity = (BaseActivity) getActivity();
        }
        return baseActivity;
    }

    /** The same activity as getBaseActivity(). */
    public BaseActivity getHostActivity() {
        return getBaseActivity();
    }
}
