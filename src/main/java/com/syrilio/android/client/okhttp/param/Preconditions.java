/*
 * Always throws IllegalArgumentException with the message built by String.format from format and
 * args.
 */
package com.syrilio.android.client.okhttp.param;

public class Preconditions
{
    public static void throwIllegal(String format, Object... args)
    {
        throw new IllegalArgumentException(String.format(format, args));
    }
}
