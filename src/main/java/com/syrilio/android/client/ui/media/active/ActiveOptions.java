/*
 * Shows a full-width dialog with a single-choice list of the options of one type, and reports a
 * tapped row to a listener. The constructor does all the setup: it inflates the shared popup
 * layout, stretches the window, titles it by type, makes the cancel and pop_other views close it,
 * and checks the preselected row. A tap only calls onOptionPicked with the position and the type;
 * the dialog stays open until the listener or a close view dismisses it.
 */
package com.syrilio.android.client.ui.media.active;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;

import java.util.ArrayList;

/**
 * The option picker of the activity edit screen, as a dialog: type 1 lists the ages, type 2 the
 * activity categories (the lists of {@link OptionPopupWindow#getOptions}). The chosen position is
 * reported with the type; closing the dialog is left to the listener.
 */
public class ActiveOptions extends Dialog implements AdapterView.OnItemClickListener {

    public interface OptionPickListener {
        void onOptionPicked(int position, int type);
    }

    private final OptionPickListener listener;
    /**
     * Passed back with each pick, so the listener can tell which list the position belongs to.
     */
    private final int type;

    public ActiveOptions(Activity context, OptionPickListener listener, int type, int selected) {
        super(context, R.style.ScreenDialog);
        this.listener = listener;
        this.type = type;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_common_popwin, null);
        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        ((TextView) view.findViewById(R.id.pop_title)).setText(type == 1 ? "适合年龄" : "活动分类");
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        view.findViewById(R.id.pop_cancel).setOnClickListener(close);
        // Both views close the dialog without reporting any choice.
        view.findViewById(R.id.pop_other).setOnClickListener(close);
        ListView list = (ListView) view.findViewById(R.id.pop_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, getOptions(type)));
        // An index outside the list leaves no row checked instead of throwing: with three options,
        // selected -1 or 5 checks nothing, while 2 checks the last row.
        if (selected >= 0 && selected < list.getCount()) {
            list.setItemChecked(selected, true);
        }
        list.setOnItemClickListener(this);
    }

    public static ArrayList<String> getOptions(int type) {
        return OptionPopupWindow.getOptions(type);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        listener.onOptionPicked(position, type);
    }
}
