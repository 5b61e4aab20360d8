// Stand-in for the RongCloud IM client's MessageContent (io.rong.imlib.model.MessageContent): the
// content of a message, encoded as bytes to send and parcelled between screens.
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

    public abstract byte[] encode();
}
