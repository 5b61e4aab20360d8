/*
 * Binds IMessage items to rows that show a title, a plain-text excerpt of the message body, a time
 * stamp and a detail link. The body is reduced to text with Jsoup before display, and tapping the
 * detail link opens WebViewActivity for that message's detail URL. Rows are recycled through a
 * holder kept in each view's tag.
 */
package com.syrilio.android.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.IMessage;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.StringUtils;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

/**
 * 消息列表-消息Item 适配器
 */
public class MessageListAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 消息列表
     */
    private ArrayList<IMessage> messages;

    /**
     * 渲染器
     */
    private LayoutInflater inflater;

    public MessageListAdapter(Context context, ArrayList<IMessage> messages) {
        this.context = context;
        this.messages = messages;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MessageViewHolder holding = null;
        if (convertView == null) {
            holding = new MessageViewHolder();
            convertView = inflater.inflate(R.layout.item_message_list, null);
            holding.title = (TextView) convertView.findViewById(R.id.message_title);
            holding.content = (TextView) convertView.findViewById(R.id.message_content);
            holding.time = (TextView) convertView.findViewById(R.id.message_time);
            holding.detail = (TextView) convertView.findViewById(R.id.message_detail);
            convertView.setTag(holding);
        } else {
            holding = (MessageViewHolder) convertView.getTag();
        }

        final IMessage message = messages.get(position);
        holding.title.setText(message.getTitle());
        // Strips every tag and keeps only text, then removes the &nbsp; entities the cleaned
        // output still contains. For "<p>&nbsp;</p>" the result is empty, so the title is shown in
        // its place.
        String content = Jsoup.clean(message.getContent(), Whitelist.none()).replaceAll("&nbsp;", "");
        holding.content.setText(StringUtils.isEmpty(content) ? message.getTitle() : content);
        // Long.parseLong requires the update time to be a decimal integer string and throws
        // NumberFormatException otherwise; the result is formatted with DATE_MINUTE_FORMAT.
        String time = DateUtils.format(Long.parseLong(message.getLastUpdateTime()), DateUtils.DATE_MINUTE_FORMAT);
        holding.time.setText(time);
        // A new listener is set on every bind, replacing the one from the row's previous item, and
        // it captures this row's final message, so a recycled row opens the URL of the item it now
        // shows.
        holding.detail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No FLAG_ACTIVITY_NEW_TASK is added, so the context passed to the constructor
                // must be an Activity for startActivity to succeed.
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", message.getDetailUrl());
                // The "title" extra is passed as boolean false rather than as a string.
                intent.putExtra("title", false);
                context.startActivity(intent);

            }
        });
        return convertView;
    }

    private final class MessageViewHolder {
        private TextView title;
        private TextView content;
        private TextView time;
        private TextView detail;
    }

}
