package com.syrilio.android.client.model;

import java.io.Serializable;

public class ActiveApply implements Serializable {
}
