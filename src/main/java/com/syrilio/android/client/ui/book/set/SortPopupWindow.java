/*
 * Drop-down popup that lists categories, marks the currently chosen one and reports a tapped
 * category to a registered listener. The constructor inflates the layout, sizes the window to fill
 * its parent, makes it focusable and calls initView. initView wires taps on the surrounding area
 * to dismiss and fills the list. On API 24 only, showAsDropDown shrinks the height so the popup
 * ends at the screen bottom. A listener must be set with setOnSortSelectListener to receive a
 * selection.
 */
package com.syrilio.android.client.ui.book.set;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.ui.BaseActivity;

import java.util.ArrayList;

public class SortPopupWindow extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener{
    private BaseActivity activity;
    private View contentView;
    private ListView listView;

    private ArrayList<Category> categories;
    private SortAdapter adapter;
    /**
     * Set once in the constructor. Comparisons with equals drive both the initial scroll and the
     * highlight in SortAdapter.
     */
    private Category selectedItem;

    private OnSortSelectListener listener;

    public SortPopupWindow(BaseActivity act, final ArrayList<Category> list, Category select){
        super(act);

        this.activity       = act;
        this.categories     = list;
        this.selectedItem   = select;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layout_pop_sort_list, null);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // A non-null, fully transparent background lets back presses and outside touches dismiss
        // the window without painting anything.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));

        initView();
    }

    private void initView(){
        View popOther = contentView.findViewById(R.id.pop_other);
        listView      = (ListView) contentView.findViewById(R.id.pop_list);

        popOther.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        initList();
    }

    private void initList(){
        // With a null list no adapter is set, so the list stays empty and no item can be tapped.
        if (categories != null) {
            adapter = new SortAdapter(activity,categories);
            listView.setAdapter(adapter);
            if (selectedItem != null) {
                // 设置默认选中的标签
                for (int i = 0; i < categories.size(); i++) {
                    Category label = categories.get(i);
                    if (label.equals(selectedItem)) {
                        listView.setSelection(i);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 only, MATCH_PARENT height would make the popup cover the anchor. The height
        // becomes the screen height minus the anchor's visible bottom edge, e.g. 1920 − 300 = 1620
        // px.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N){
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_other:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup closes before the listener runs. The position indexes the outer list, which is
        // the same list the adapter shows.
        dismiss();
        if (listener != null) {
            listener.onSortSelected(categories.get(position));
        }
    }

    public void setOnSortSelectListener(OnSortSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSortSelectListener {
        void onSortSelected(Category category);
    }

    /**
     * Its own categories field holds the same list the popup was given. The highlight reads the
     * outer selectedItem.
     */
    private class SortAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<Category> categories;
        private Context context;

        SortAdapter(Context context, ArrayList<Category> categories) {
            this.context   = context;
            this.categories= categories;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the Category, so callers read categories directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given. The child views are still looked up on
            // every call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_pop_category_list, null);
            }
            TextView nameView = (TextView) convertView.findViewById(R.id.category_name);
            View lineView = convertView.findViewById(R.id.category_line);

            Category category = categories.get(position);
            nameView.setText(category.getName());
            // The selected category gets orange text and an orange underline. Every other row is
            // reset to the normal colours, because recycled rows may still carry the orange.
            if (selectedItem != null && selectedItem.equals(category)) {
                nameView.setTextColor(activity.getResources().getColor(R.color.common_orange));
                lineView.setBackgroundColor(activity.getResources().getColor(R.color.common_orange));
            }else{
                nameView.setTextColor(activity.getResources().getColor(R.color.common_text33));
                lineView.setBackgroundColor(activity.getResources().getColor(R.color.common_line));
            }

            return convertView;
        }
    }
}
