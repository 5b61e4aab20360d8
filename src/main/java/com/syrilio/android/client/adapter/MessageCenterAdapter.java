/*
 * Shows one row per IMessage in a message centre list: a round head image, the sender shop name,
 * the message title, the last update time and an unread badge. Rows are recycled through a holder
 * kept in each view's tag, and each bind rewrites all six child views, including visibility, so
 * nothing carries over from the row's earlier item.
 */
package com.syrilio.android.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.IMessage;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 消息中心 适配器
 */
public class MessageCenterAdapter extends BaseAdapter {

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

    public MessageCenterAdapter(Context context, ArrayList<IMessage> messages) {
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

        MessageCenterViewHolder holding = null;
        if (convertView == null) {
            holding = new MessageCenterViewHolder();
            convertView = inflater.inflate(R.layout.item_message_center, null);
            holding.head = (RoundImageView) convertView.findViewById(R.id.message_head);
            holding.supplier = (ImageView) convertView.findViewById(R.id.message_supplier);
            holding.title = (TextView) convertView.findViewById(R.id.message_title);
            holding.content = (TextView) convertView.findViewById(R.id.message_content);
            holding.time = (TextView) convertView.findViewById(R.id.message_time);
            holding.readCount = (TextView) convertView.findViewById(R.id.message_read);
            convertView.setTag(holding);
        } else {
            holding = (MessageCenterViewHolder) convertView.getTag();
        }

        IMessage message = messages.get(position);
        ImageLoader.getInstance().displayImage(message.getHeadImg(), holding.head);
        holding.title.setText(message.getFromShopName());
        holding.content.setText(message.getTitle());
        // getLastUpdateTime must hold a decimal integer string; anything else makes Long.parseLong
        // throw NumberFormatException out of getView. The number is formatted with DATE_FORMAT.
        String time = DateUtils.format(Long.parseLong(message.getLastUpdateTime()), DateUtils.DATE_FORMAT);
        holding.time.setText(time);
        int readCount = message.getNoReadNum();
        // The badge is made visible first because a recycled row may have hidden it. A count of
        // 150 is shown as 99; a count of 0 or less hides the badge, though its text is still set
        // to that count.
        holding.readCount.setVisibility(View.VISIBLE);
        if (readCount > 99) {
            readCount = 99;
        } else if (readCount <= 0) {
            holding.readCount.setVisibility(View.GONE);
        }
        holding.readCount.setText(String.valueOf(readCount));
        // The supplier mark is hidden on every row.
        holding.supplier.setVisibility(View.GONE);
        return convertView;
    }

    private final class MessageCenterViewHolder {
        private RoundImageView head;
        private TextView title;
        private TextView content;
        private TextView readCount;
        private ImageView supplier;
        private TextView time;
    }

}
