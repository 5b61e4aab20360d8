/*
 * Groups single-method callback interfaces used by the shop screens. ChoiceListener receives a
 * type, and each other interface receives the list position of the row being acted on, such as
 * offline, edit, delete or agent actions.
 */
package com.syrilio.android.client.ui.shop.goods;

/**
 * 功能描述：商铺回调函数
 */

public class ShopCallbacks {
	public interface ChoiceListener {
		public void onChoice(int type);
	}

	public interface CancelAgentListener {
		public void onCancelAgent(int position);
	}

	public interface OfflineListener {
		public void onOffline(int position);
	}

	public interface EditListener {
		public void onEdit(int position);
	}

	public interface CategoryListener {
		public void onCategory(int position);
	}

	public interface PutawayListener {
		public void onPutaway(int position);
	}

	public interface AgentListener {
		public void onAgent(int position);
	}
	
	public interface DeleteListener {
		public void onDelete(int position);
	}
}
