/*
 * Draws goods messages in the chat and the conversation list and handles taps on them. newView
 * inflates the row and stores its views in a holder tag that bindGoodView reads back, choosing a
 * left or right bubble by direction and showing the description as plain text. A tap opens the
 * link in WebViewActivity when it uses http or https, and a long press offers a one-item dialog
 * that deletes the message. openGoodPage starts the activity from the context saved by newView, so
 * a tap relies on newView having run.
 */
package com.syrilio.android.client.ui.shop.buyer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

/**
 * 展示收到的自定义消息 1 layout的布局， 2 对layout中组建需要进行处理
 */
@ProviderTag(messageContent = RongGoodMessage.class)
public class RongGoodMessageProvider extends IContainerItemProvider.MessageProvider {
	/**
	 * Last context passed to newView; shared by all rows and used to start the web page activity.
	 */
	private Context context;

	class GoodViewHolder {
		private View backView;
		private TextView name;
		private TextView content;
		private ImageView image;

	}

	@Override
	public void bindView(View v, int i, MessageContent msg, UIMessage uiMessage) {
		// The cast holds because the ProviderTag binds this provider to RongGoodMessage only.
		bindGoodView(v, i, (RongGoodMessage) msg, uiMessage);
	}

	@Override
	public Spannable getContentSummary(MessageContent msg) {
		return buildSummary((RongGoodMessage) msg);
	}

	@Override
	public void onItemClick(View v, int i, MessageContent msg, UIMessage message) {
		openGoodPage(v, i, (RongGoodMessage) msg, message);
	}

	@Override
	public void onItemLongClick(View view, int i, MessageContent msg, UIMessage message) {
		showDeleteDialog(view, i, (RongGoodMessage) msg, message);
	}

	@Override
	public View newView(Context context, ViewGroup group) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.item_message_good, null);

		GoodViewHolder holder = new GoodViewHolder();

		holder.backView = view.findViewById(R.id.good_back);
		holder.image = (ImageView) view.findViewById(R.id.good_image);
		holder.name = (TextView) view.findViewById(R.id.good_name);
		holder.content = (TextView) view.findViewById(R.id.good_content);
		view.setTag(holder);
		return view;
	}

	public void bindGoodView(View v, int position, RongGoodMessage content, UIMessage uiMessage) {
		GoodViewHolder viewHolder = (GoodViewHolder) v.getTag();

		// Messages sent by the current user get the right-hand bubble and received ones the left.
		if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {// 消息方向，自己发送的
			viewHolder.backView.setBackgroundResource(R.drawable.rc_ic_bubble_right);
		} else {
			viewHolder.backView.setBackgroundResource(R.drawable.rc_ic_bubble_left);
		}
		viewHolder.name.setText(content.getName());

		// Falls back to the name when the description is empty or holds only markup; for example
		// "<p>&nbsp;</p>" cleans to "&nbsp;", then to "", so the name is shown.
		if (!StringUtils.isEmpty(content.getContent())) {
			String contentStr = Jsoup.clean(content.getContent(), Whitelist.none()).replaceAll("&nbsp;", "");
			if (!StringUtils.isEmpty(contentStr)) {
				viewHolder.content.setText(contentStr);
			} else {
				viewHolder.content.setText(content.getName());
			}
		} else {
			viewHolder.content.setText(content.getName());
		}

		ImageLoader.getInstance().displayImage(content.getImgUrl(), viewHolder.image);
	}

	/**
	 * 会话列表中显示的内容
	 */
	public Spannable buildSummary(RongGoodMessage data) {
		// The list summary prefers the raw description, markup included, then the name; when both
		// are null the summary is empty.
		CharSequence charSequence = data.getContent() != null ? data.getContent() : data.getName();
		return new SpannableString(charSequence == null ? "" : charSequence);
	}

	public void openGoodPage(View v, int position, RongGoodMessage content, UIMessage uiMessage) {
		String url = content.getUrl();
		// Empty links and links with other schemes are ignored without any message.
		if (!isWebUrl(url)) {
			return;
		}
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	private static boolean isWebUrl(String url) {
		if (StringUtils.isEmpty(url)) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		// equalsIgnoreCase returns false for a null scheme, so a URL without a scheme is rejected.
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	public void showDeleteDialog(View view, int i, RongGoodMessage data, final UIMessage uiMessage) {
		// The dialog lists a single entry, so index 0 is always the delete item; the view's
		// context must be a FragmentActivity for the cast.
		ArraysDialogFragment.newInstance("请选择", new String[]{view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete)})
				.setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {
					@Override
					public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// Deletes only this message by its local id and passes no callback, so
							// the result is not observed here.
							RongIM.getInstance().getRongIMClient().deleteMessages(new int[]{uiMessage.getMessageId()}, null);
						}
					}
				}).show(((FragmentActivity) view.getContext()).getSupportFragmentManager());
	}

}
