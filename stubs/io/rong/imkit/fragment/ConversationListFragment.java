// Stand-in for the RongCloud IM kit's list of conversations
// (io.rong.imkit.fragment.ConversationListFragment): with no IM service here the list is empty.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.support.v4.app.Fragment;

public class ConversationListFragment extends Fragment {

    private Uri uri;

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
