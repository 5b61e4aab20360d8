// Stand-in for the RongCloud IM message type io.rong.message.VoiceMessage: a voice message. Nothing is received
// here, so the kit makes none.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {

    private android.net.Uri uri;

    public android.net.Uri getUri() {
        return uri;
    }

    @Override
    public byte[] encode() {
        return new byte[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
