/*
 * Binds a list of Subject topics to rows with cover, book name, title, creator head, creator name
 * and reply count, plus edit, detail and share areas. A ViewHolder stored on the row's tag keeps
 * the nine views found at inflation. Each bind loads both images through the shared ImageLoader
 * and attaches new click listeners to the three areas, which pass the row's position to an
 * OnSubjectActionListener given through setOnSubjectActionListener. Each click reads the listener
 * field when it happens, so a listener set after rows are bound still receives their clicks.
 */
package com.syrilio.android.client.adapter.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Subject;
import com.syrilio.android.client.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 我的话题列表: each row shows a topic with its book, creator and reply count, and the edit,
 * detail and share actions.
 */
public class SubjectListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Subject> subjects;
    /**
     * Optional. While it is null, the row actions do nothing.
     */
    private OnSubjectActionListener listener;

    public SubjectListAdapter(Context context, ArrayList<Subject> subjects) {
        this.subjects = subjects;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public Object getItem(int position) {
        return subjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so it does not stay with a subject when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are searched only when a row is inflated; a recycled row's holder comes back from
        // its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_book_subject_list, null);
            holder = new ViewHolder();
            holder.coverImage = (ImageView) convertView.findViewById(R.id.subject_cover);
            holder.bookNameText = (TextView) convertView.findViewById(R.id.subject_book_name);
            holder.titleText = (TextView) convertView.findViewById(R.id.subject_title);
            holder.userImage = (CircleImageView) convertView.findViewById(R.id.subject_user_image);
            holder.userNameText = (TextView) convertView.findViewById(R.id.subject_user_name);
            holder.replyText = (TextView) convertView.findViewById(R.id.subject_reply);
            holder.editLayout = (LinearLayout) convertView.findViewById(R.id.subject_edit);
            holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.subject_detail);
            holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.subject_share);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Subject subject = subjects.get(position);
        ImageLoader.getInstance().displayImage(subject.getCoverImage(), holder.coverImage);
        ImageLoader.getInstance().displayImage(subject.getCreatorHeadImg(), holder.userImage);
        // The book name is wrapped in 《》, so a name X shows as 《X》.
        holder.bookNameText.setText("《" + subject.getBookName() + "》");
        holder.titleText.setText(subject.getTitle());
        // The creator's nickname, two spaces, then 发起.
        holder.userNameText.setText(String.valueOf(subject.getCreatorNickname() + "  发起"));
        // A reply count of 5, for example, shows as 回复 5.
        holder.replyText.setText(String.valueOf("回复 " + subject.getReplyNum()));

        // Rebuilt on each bind, so the callback gets the position this row shows now.
        holder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The edit area reports through onBookClick.
                    listener.onBookClick(position);
                }
            }
        });
        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDetailClick(position);
                }
            }
        });
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClick(position);
                }
            }
        });
        return convertView;
    }

    /**
     * May be called at any time, also with null; rows already shown use the new value on their
     * next click.
     */
    public void setOnSubjectActionListener(OnSubjectActionListener listener) {
        this.listener = listener;
    }

    private class ViewHolder {
        private ImageView coverImage;
        private TextView bookNameText;
        private TextView titleText;
        private CircleImageView userImage;
        private TextView userNameText;
        private TextView replyText;
        private LinearLayout editLayout;
        private LinearLayout detailLayout;
        private LinearLayout shareLayout;
    }

    /**
     * Row actions. The position is the index into the subject list as of the last bind.
     */
    public interface OnSubjectActionListener {
        /**
         * Called when a row's edit area is tapped.
         */
        void onBookClick(int position);

        /**
         * Called when a row's detail area is tapped.
         */
        void onDetailClick(int position);

        /**
         * Called when a row's share area is tapped.
         */
        void onShareClick(int position);
    }
}
