/*
 * Fills a ListView with book comments. Each row shows the cover, book name, author, creation time,
 * and the useful and visit counts with the number coloured. getView recycles rows through a
 * ViewHolder kept in the view's tag. It forwards delete, edit, view and share taps by position to
 * one OnCommentClickListener. The listener is read at tap time, so setListener can be called
 * before or after rows appear.
 */
package com.syrilio.android.client.adapter.book;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Comment;
import com.syrilio.android.client.utils.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 书评列表适配器
 */
public class BookCommentAdapter extends BaseAdapter {

    /**
     * Created once in the constructor and reused for every row.
     */
    private LayoutInflater inflater;
    /**
     * The caller's list, kept by reference; getCount reads its size on every call.
     */
    private ArrayList<Comment> comments;
    /**
     * May stay null, and each tap checks it before calling.
     */
    private OnCommentClickListener listener;

    public BookCommentAdapter(Context context, ArrayList<Comment> comments){
        this.comments = comments;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow items when the list changes.
        return position;
    }

    /**
     * Inflates and caches views only when convertView is null. Every call rebinds all text and
     * listeners so a reused row shows the current comment.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_book_comment_list, null);
            holder = new ViewHolder();
            holder.coverImage = (ImageView) convertView.findViewById(R.id.book_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.book_name);
            holder.authorText = (TextView) convertView.findViewById(R.id.book_author);
            holder.readTimeText = (TextView) convertView.findViewById(R.id.read_time);
            holder.readNumText = (TextView) convertView.findViewById(R.id.read_num);
            holder.readLookText = (TextView) convertView.findViewById(R.id.read_look);
            holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.read_delete);
            holder.deleteLine = convertView.findViewById(R.id.read_delete_line);
            holder.editLayout = (LinearLayout) convertView.findViewById(R.id.read_edit);
            holder.editLine = convertView.findViewById(R.id.read_edit_line);
            holder.seeLayout = (LinearLayout) convertView.findViewById(R.id.read_see);
            holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.read_share);
            // The holder is stored in the tag so reused rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        Comment comment = comments.get(position);
        ImageLoader.getInstance().displayImage(comment.getBookCoverImg(), holder.coverImage);
        holder.nameText.setText(comment.getBookName());
        holder.authorText.setText(comment.getAuthor());
        // The label 时间 and a space come before the time formatted by DateUtils.
        String timeText = "时间 "+DateUtils.format(comment.getCreateTime(), DateUtils.DATE_MINUTE_FORMAT);
        holder.readTimeText.setText(timeText);
        SpannableString numString = new SpannableString("有用 " + comment.getUsefulCount());
        // "有用 " is three characters, so the span from index 3 to the end colours only the number.
        // For example, "有用 12" has length 5 and the span covers 3 to 5, which is "12".
        numString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff8447")), 3, numString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.readNumText.setText(numString);
        SpannableString readString = new SpannableString("浏览 " + comment.getVisit());
        // Same three-character prefix rule as the useful count, applied to the visit count.
        readString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff8447")), 3, readString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.readLookText.setText(readString);
        // Listeners are replaced on every bind and capture the final position, so a recycled row
        // reports its current position rather than an old one.
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onDeleteClick(position);
                }
            }
        });
        holder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onEditClick(position);
                }
            }
        });
        holder.seeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onSeeClick(position);
                }
            }
        });
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onShareClick(position);
                }
            }
        });
        return convertView;
    }

    public void setListener(OnCommentClickListener listener) {
        this.listener = listener;
    }

    /**
     * Caches one row's views, reached through the row's tag.
     */
    private class ViewHolder {
        private ImageView coverImage;
        private TextView nameText;
        private TextView authorText;
        private TextView readTimeText;
        private TextView readNumText;
        private TextView readLookText;
        private LinearLayout deleteLayout;
        private View deleteLine;
        private LinearLayout editLayout;
        private View editLine;
        private LinearLayout seeLayout;
        private LinearLayout shareLayout;
    }

    /**
     * Every callback receives the adapter position, and the caller maps it back to its own list.
     */
    public interface OnCommentClickListener {
        void onDeleteClick(int position);
        void onEditClick(int position);
        void onSeeClick(int position);
        void onShareClick(int position);
    }
}
