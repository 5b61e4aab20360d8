/*
 * Shows message history entries as rows with a type icon, a recipient line, a title, plain-text
 * content and the last update time. getView strips HTML from the content and formats the stored
 * timestamp. It picks the recipient text and icon from the message type string and, for type "2",
 * from the from-shop-name value. The read marker and the supplier icon are hidden on every bind.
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
import com.syrilio.android.client.utils.StringUtils;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

public class MessageHistoryAdapter extends BaseAdapter {
    private ArrayList<IMessage> messages;
    private Context context;
    private LayoutInflater inflater;

    public MessageHistoryAdapter(Context context, ArrayList<IMessage> messages) {
        this.context = context;
        this.messages = messages;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // The list is used directly with no empty check, so it must not be null.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;

        if (convertView == null) {
            holder = new MessageViewHolder();
            convertView = inflater.inflate(R.layout.item_message_history, null);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.message_type);
            holder.toText = (TextView) convertView.findViewById(R.id.message_to);
            holder.supplierIcon = (ImageView) convertView.findViewById(R.id.message_supplier);
            holder.titleText = (TextView) convertView.findViewById(R.id.message_title);
            holder.contentText = (TextView) convertView.findViewById(R.id.message_content);
            holder.timeText = (TextView) convertView.findViewById(R.id.message_time);
            holder.readText = (TextView) convertView.findViewById(R.id.message_read);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        // Strip all HTML tags from the content, and drop the literal "&nbsp;" entities that the
        // cleaning leaves in the text. If nothing is left, the title is shown in place of the
        // content.
        IMessage message = messages.get(position);
        holder.titleText.setText(message.getTitle());
        // 清除html文件中的所有标签
        String text = Jsoup.clean(message.getContent(), Whitelist.none()).replaceAll("&nbsp;", "");
        if (StringUtils.isEmpty(text)) {
            holder.contentText.setText(message.getTitle());
        } else {
            holder.contentText.setText(text);
        }
        // getLastUpdateTime must be a numeric string. Long.parseLong throws NumberFormatException
        // for a non-numeric or null value, which aborts this getView call. The number is formatted
        // with DateUtils.DATE_MINUTE_FORMAT.
        long times = Long.parseLong(message.getLastUpdateTime());
        String time = DateUtils.format(times,
            DateUtils.DATE_MINUTE_FORMAT);
        holder.timeText.setText(time);

        // Both views are hidden on every bind, so a row recycled from another position never shows
        // them.
        holder.readText.setVisibility(View.GONE);
        holder.supplierIcon.setVisibility(View.GONE);
        // A switch on a String: type "1" is addressed to all agents, "2" to one shop, and any
        // other value to all partners. A null type throws NullPointerException.
        switch (message.getType()) {
            case "1":
                holder.toText.setText(String.valueOf("To:全部代理商"));
                holder.typeIcon.setImageResource(R.drawable.message_type_agent);
                break;
            case "2":
                String toName = message.getToShopName();
                // An empty or missing recipient name leaves just the "To:" prefix.
                holder.toText.setText(String.valueOf("To:" + (StringUtils.isEmpty(toName) ? "" : toName)));

                String fromName = message.getFromShopName();
                // The icon is chosen from the from-shop-name value "1", "2" or "3". Any other
                // value clears the icon, and a null value throws NullPointerException.
                switch (fromName) {
                    case "1":
                        holder.typeIcon.setImageResource(R.drawable.message_type_agent);
                        break;
                    case "2":
                        holder.typeIcon.setImageResource(R.drawable.message_type_supplier);
                        break;
                    case "3":
                        holder.typeIcon.setImageResource(R.drawable.message_type_friend);
                        break;
                    default:
                        holder.typeIcon.setImageDrawable(null);
                        break;
                }
                break;
            default:
                holder.toText.setText(String.valueOf("To:全部伙伴"));
                holder.typeIcon.setImageResource(R.drawable.message_type_friend);
                break;
        }
        return convertView;
    }

    /**
     * Caches the seven child views found when a row is first inflated.
     */
    private final class MessageViewHolder {
        private ImageView typeIcon;
        private TextView toText;
        private ImageView supplierIcon;
        private TextView titleText;
        private TextView contentText;
        private TextView timeText;
        private TextView readText;
    }
}
