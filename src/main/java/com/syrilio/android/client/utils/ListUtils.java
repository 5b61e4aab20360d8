/*
 * Offers a null-safe emptiness test for lists, plus a round trip that stores a list as Base64 text
 * of its Java serialization and restores it.
 */
package com.syrilio.android.client.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class ListUtils {
    public static <V> boolean isEmpty(List<V> list) {
        return list == null || list.size() == 0;
    }

    public static String serializeList(List<?> list) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oo = new ObjectOutputStream(bo);
        // The list and every element must be Serializable, or writeObject throws
        // NotSerializableException.
        oo.writeObject(list);
        byte[] bytes = bo.toByteArray();
        // Base64.DEFAULT adds line breaks, which the DEFAULT decode in deserializeList accepts.
        String ret = new String(Base64.encode(bytes, Base64.DEFAULT));
        oo.close();
        return ret;
    }

    public static List<?> deserializeList(String base64) throws IOException, ClassNotFoundException {
        byte[] bytes = Base64.decode(base64.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
        ObjectInputStream oi = new ObjectInputStream(bi);
        // The cast is unchecked: a stream holding a non-List throws ClassCastException, and
        // element types are not checked at all.
        @SuppressWarnings("unchecked") List<Object> list = (List<Object>) oi.readObject();
        oi.close();
        return list;
    }
}
