/*
 * Callback from a list row to its screen: an action code plus the item.
 */
package com.syrilio.android.client.utils;

/**
 * 列表项上的操作：action 为操作类别，object 为操作的数据项
 */
public interface ActionListener {
    void onAction(int action, Object object);
}
