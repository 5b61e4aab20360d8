// Stand-in for the RongCloud IM kit's chat screen (io.rong.imkit.fragment.ConversationFragment):
// with no IM service here it shows an empty conversation.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.support.v4.app.Fragment;

public class ConversationFragment extends Fragment {

    private Uri uri;

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
