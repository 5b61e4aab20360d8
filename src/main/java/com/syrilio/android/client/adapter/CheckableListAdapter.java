package com.syrilio.android.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of a media library list: picture, title and category, a delete and a move (to another
 * category) button, and a check box shown in edit mode. The checked rows are kept by position
 * in {@link #checked}; a present key means checked. Taps on the picture, delete and move go to the
 * {@link OnMediaActionListener} unless a subclass reports them elsewhere.
 */
public abstract class CheckableListAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final ArrayList<T> items;
    private final LayoutInflater inflater;
    protected final HashMap<Integer, Boolean> checked = new HashMap<Integer, Boolean>();
    private boolean editMode;
    protected OnMediaActionListener actionListener;

    protected CheckableListAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_media_check_list, null);
            holder = new RowHolder();
            holder.checkLayout = (LinearLayout) convertView.findViewById(R.id.media_check_linear);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.media_check_box);
            holder.image = (ImageView) convertView.findViewById(R.id.media_image);
            holder.title = (TextView) convertView.findViewById(R.id.media_title);
            holder.category = (TextView) convertView.findViewById(R.id.media_category);
            holder.delete = convertView.findViewById(R.id.media_delete);
            holder.move = convertView.findViewById(R.id.media_move);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }

        T item = items.get(position);
        holder.title.setText(titleOf(item));
        holder.category.setText(categoryOf(item));
        holder.image.setImageResource(R.drawable.common_default_good);
        String url = imageOf(item);
        if (!StringUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, holder.image);
        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectClicked(position);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClicked(position);
            }
        });
        holder.move.setVisibility(canMove() ? View.VISIBLE : View.GONE);
        holder.move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoveClicked(position);
            }
        });

        // The recycled row's listener is detached first, so restoring its state does not record
        // the old position.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (editMode) {
            holder.checkLayout.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(checked.get(position) != null);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checked.put(position, true);
                    } else {
                        checked.remove(position);
                    }
                }
            });
        } else {
            holder.checkLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    protected abstract String titleOf(T item);

    protected abstract String categoryOf(T item);

    protected abstract String imageOf(T item);

    protected void onSelectClicked(int position) {
        if (actionListener != null) {
            actionListener.onMediaSelected(position);
        }
    }

    protected void onDeleteClicked(int position) {
        if (actionListener != null) {
            actionListener.onMediaDeleted(position);
        }
    }

    protected void onMoveClicked(int position) {
        if (actionListener != null) {
            actionListener.onMediaMoved(position);
        }
    }

    /** Whether the rows show the move (to another category) button. */
    protected boolean canMove() {
        return true;
    }

    protected boolean inEditMode() {
        return editMode;
    }

    /** Leaving edit mode drops the checks; the rows are drawn anew either way. */
    protected void changeEditMode(boolean edit) {
        editMode = edit;
        if (!edit) {
            checked.clear();
        }
        notifyDataSetChanged();
    }

    /** True when the list has rows and every one of them is checked. */
    protected boolean allChecked() {
        return !items.isEmpty() && checked.size() == items.size();
    }

    private static final class RowHolder {
        LinearLayout checkLayout;
        CheckBox checkBox;
        ImageView image;
        TextView title;
        TextView category;
        View delete;
        View move;
    }
}
