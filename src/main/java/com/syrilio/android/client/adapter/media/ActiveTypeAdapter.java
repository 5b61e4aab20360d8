/*
 * Binds a list of MediaActive entries to rows that show a title, type, praise count and image, and
 * gives each row a manage icon that opens a small drop-down menu. Picking a menu entry closes the
 * popup and passes the row position to whichever DeleteListener or CategoryListener the caller
 * registered, so callers look the entry up in the same list they passed in. When select mode is
 * on, each row also shows a check box, and its state is kept in checkedPositions keyed by
 * position; when select mode is off, that map is emptied on each bind.
 */
package com.syrilio.android.client.adapter.media;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.DropDownAdapter;
import com.syrilio.android.client.model.MediaActive;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ActiveTypeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor stores the caller's list reference, so changes the caller makes show after a
     * refresh; positions given to listeners and used as map keys index into this list.
     */
    private ArrayList<MediaActive> items;
    private CategoryListener categoryListener;
    private DeleteListener deleteListener;
    // Item 选择模式
    private boolean selectMode;
    // Item 当前选中的Item
    public HashMap<Integer, Boolean> checkedPositions = new HashMap<>();

    /**
     * These are the menu entries in display order. The switch in showActionMenu treats index 0 as
     * delete and index 1 as category, so reordering this array changes which listener each entry
     * calls.
     */
    private String[] menuItems = {"删除", "分类"};

    /*
        构造函数
     */
    public ActiveTypeAdapter(Context context, ArrayList<MediaActive> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    /*
       Adapter 回调函数
    */
    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MediaActive item = this.items.get(position);
        ActiveHolder holder;

        // A new row is inflated only when no recycled view is offered, and its child views are
        // cached in an ActiveHolder tag so later binds skip the lookups.
        if (convertView == null) {
            holder = new ActiveHolder();
            convertView = inflater.inflate(R.layout.item_active_type_lists, null);

            holder.checkContainer = (LinearLayout) convertView.findViewById(R.id.active_check_linear);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.active_check_box);
            holder.titleView = (TextView) convertView.findViewById(R.id.active_title);
            holder.typeView = (TextView) convertView.findViewById(R.id.active_type);
            holder.praiseView = (TextView) convertView.findViewById(R.id.active_praise);
            holder.imageView = (ImageView) convertView.findViewById(R.id.active_image);
            holder.managerImage = (ImageView) convertView.findViewById(R.id.active_manager_image);
            convertView.setTag(holder);
        } else {
            holder = (ActiveHolder) convertView.getTag();
        }

        holder.titleView.setText(item.getTitle());
        holder.praiseView.setText(String.valueOf(item.getPraise()));
        holder.typeView.setText(item.getType());

        // The placeholder is set before loading so that a recycled row does not keep the previous
        // entry's picture while the new one loads, or when the url is empty.
        holder.imageView.setImageResource(R.drawable.common_default_good);
        String imageUrl = item.getImageUrl();
        if (!StringUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().displayImage(imageUrl, holder.imageView);
        }

        // The listener is replaced on each bind so that the captured position always matches the
        // row's current entry.
        holder.managerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionMenu(v, position);
            }
        });


        // 通用选择模式
        if (selectMode) {
            // The old listener is detached before the tick is restored; otherwise setChecked would
            // fire the listener bound to this view's earlier position and write to the wrong key.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(checkedPositions.get(position) != null);
            holder.checkContainer.setVisibility(View.VISIBLE);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedPositions.put(position, true);
                    } else {
                        checkedPositions.remove(position);
                    }
                }
            });
        } else {
            // Because the map is cleared here, leaving select mode drops all selections as soon as
            // any row is bound.
            checkedPositions.clear();
            holder.checkContainer.setVisibility(View.GONE);
        }

        return convertView;
    }

    /*
        显示操作询问窗口
     */
    private void showActionMenu(final View view, final int position) {

        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        final View popupContentView = mLayoutInflater.inflate(R.layout.layout_drop_pop, null);
        // The popup width is a quarter of the screen width less 20 px, using integer division; on
        // a 1080 px screen that is (1080 - 20) / 4 = 265.
        final int w = (DisplayUtils2.getScreenWidth(context) - 20) / 4;
        // The last argument makes the popup focusable, so it takes touches and key presses while
        // it is open.
        final PopupWindow popupWindow = new PopupWindow(popupContentView, w, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        ListView lv = (ListView) popupContentView.findViewById(R.id.listview);
        DropDownAdapter adapter = new DropDownAdapter(context, toList(menuItems));
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int menuPosition, long id) {
                // The popup is dismissed before a listener runs, so the menu is already closed
                // when that listener reacts.
                popupWindow.dismiss();
                switch (menuPosition) {
                    case 0:         // 删除
                        if (deleteListener != null) {
                            deleteListener.onDelete(position);
                        }
                        break;
                    case 1:         // 分类
                        if (categoryListener != null) {
                            categoryListener.onCategory(position);
                        }
                        break;
                }
            }
        });

        // The popup is anchored under the manage icon that was tapped, shifted 5 px to the left.
        popupWindow.showAsDropDown(view, -5, 0);
    }

    /**
     * Copies the menu array into a new ArrayList, which is the form passed to DropDownAdapter.
     */
    private ArrayList<String> toList(String[] array) {
        ArrayList<String> list = new ArrayList<>();
        Collections.addAll(list, array);
        return list;
    }

    /*
        删除按钮的回调
     */
    public void setDeleteListener(DeleteListener listener) {
        this.deleteListener = listener;
    }

    public interface DeleteListener {
        void onDelete(int position);
    }

    /*
        分类按钮回调
     */
    public void setCategoryListener(CategoryListener listener) {
        this.categoryListener = listener;
    }

    public interface CategoryListener {
        void onCategory(int position);
    }

    private final class ActiveHolder {
        private LinearLayout checkContainer;    // 选择按钮布局
        private CheckBox checkBox;
        private TextView titleView;             // 标题
        private TextView typeView;              // 分类
        private TextView praiseView;            // 点赞数
        private ImageView imageView;            // 图片控件
        private ImageView managerImage;         // 管理
    }
}
