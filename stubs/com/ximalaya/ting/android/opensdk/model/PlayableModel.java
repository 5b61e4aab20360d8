// Stand-in for the Ximalaya open SDK's PlayableModel (com.ximalaya.ting.android.opensdk.model):
// something the player plays.
package com.ximalaya.ting.android.opensdk.model;

import android.os.Parcelable;

public abstract class PlayableModel implements Parcelable {
}
