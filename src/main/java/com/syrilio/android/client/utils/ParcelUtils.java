/*
 * Writes a possibly null string to a Parcel behind an int flag, 1 present and 0 absent, and reads
 * it back; reads must mirror the write order.
 */
package com.syrilio.android.client.utils;

import android.os.Parcel;

public class ParcelUtils {
    public static void writeNullableString(Parcel dest, String value) {
        if (value != null) {
            dest.writeInt(1);
            dest.writeString(value);
        } else {
            dest.writeInt(0);
        }
    }

    public static String readNullableString(Parcel source) {
        return source.readInt() == 1 ? source.readString() : null;
    }
}
