// Stand-in for the RongCloud IM kit's row providers (io.rong.imkit.widget.provider): a
// MessageProvider makes and fills the view of one message type in a conversation.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider {

    abstract class MessageProvider {

        public abstract View newView(Context context, ViewGroup group);

        public abstract void bindView(View view, int position, MessageContent content, UIMessage message);

        public abstract Spannable getContentSummary(MessageContent content);

        public abstract void onItemClick(View view, int position, MessageContent content, UIMessage message);

        public abstract void onItemLongClick(View view, int position, MessageContent content, UIMessage message);
    }
}
