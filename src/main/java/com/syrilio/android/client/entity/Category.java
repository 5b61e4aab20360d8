package com.syrilio.android.client.entity;

import java.io.Serializable;

/**
 * A category that the image type and article search screens offer to move posts into.
 */
public class Category implements Serializable {
}
