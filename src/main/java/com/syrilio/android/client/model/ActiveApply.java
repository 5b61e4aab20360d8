package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * One application to an activity.
 */
public class ActiveApply implements Serializable {
}
