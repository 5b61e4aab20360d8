package com.syrilio.android.client.ui.shop.buyer;

import android.content.Context;
import android.net.Uri;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

/**
 * The chat tab of the buyer screen: the IM kit's list of the shop's private conversations with
 * its buyers, the same list that a pushed message opens.
 */
public class ChatHistoryFragment extends ConversationListFragment {

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Private conversations only, not aggregated into one row.
		setUri(Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
				.appendPath("conversationlist")
				.appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false").build());
	}
}
