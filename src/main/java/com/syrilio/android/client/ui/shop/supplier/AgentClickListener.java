package com.syrilio.android.client.ui.shop.supplier;

/**
 * Tells the supplier screen that a cooperation changed in one of its list fragments, so it can
 * move the tab counts: 1 a cooperation was stopped, 2 a stopped one was resumed, 3 a stopped one
 * was removed.
 */
public interface AgentClickListener {
	void onAgentClick(int value);
}
