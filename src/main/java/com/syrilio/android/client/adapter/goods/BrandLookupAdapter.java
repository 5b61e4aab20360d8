/*
 * Builds the rows of a supplier list for a ListView, and opens the dialog and popup that those
 * rows trigger. getView fills a recycled row from the Supplier at its index, shortening large
 * counts, and binds click handlers that capture that index. The lock-agent button first checks the
 * current user's shop from UserSession, then shows a confirm dialog. The collect/delete button
 * hands off to CollectionListener. The contact button opens a four-entry popup menu whose tap
 * position selects the action. The mode field and both listeners are set from outside and read
 * when a row is bound or clicked.
 */
package com.syrilio.android.client.adapter.goods;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.DropDownAdapter;
import com.syrilio.android.client.model.Supplier;
import com.syrilio.android.client.ui.message.CreateMessageActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.utils.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Collections;

public class BrandLookupAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private Context context;

	private ArrayList<Supplier> brands;

	/**
	 * When mode is 1, every row's collect button shows a delete icon and text instead of the
	 * favorite state. The same CollectionListener callback fires in either mode. Changing mode
	 * takes effect only on rows bound after the change.
	 */
	public int mode; //1 显示删除
	private LockAgentListener lockAgentListener;
	private CollectionListener collectionListener;

	/**
	 * Order matters: the menu's onItemClick switch maps index 0 to in-site message, 1 to chat, 2
	 * to QQ copy and 3 to WeChat copy.
	 */
	private String[] menuItems = {"站内信", "发消息", "QQ", "微信"};

	public BrandLookupAdapter(Context context, ArrayList<Supplier> brands){
		this.context = context;
		this.brands = brands;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return brands.size();
	}

	@Override
	public Object getItem(int i) {
		return brands.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Row views are inflated once and reused through the ViewHolder stored in the view's tag.
	 * Every visual property and click listener is reassigned on each bind, so a recycled row never
	 * keeps another item's state or position.
	 */
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {

		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_lookfor_brand, null);
			holder = new ViewHolder();
			holder.topLine = (View) view.findViewById(R.id.top_line);
			holder.itemLayout = (LinearLayout) view.findViewById(R.id.linear_layout);
			holder.brandName = (TextView) view.findViewById(R.id.brand_name);
			holder.brandIcon = (ImageView) view.findViewById(R.id.brand_icon);
			holder.goodNum = (TextView) view.findViewById(R.id.brand_good_num);
			holder.agentNum = (TextView) view.findViewById(R.id.brand_agent_num);
			holder.collectionNum = (TextView) view.findViewById(R.id.brand_collection_num);
			holder.commission = (TextView) view.findViewById(R.id.brand_commission);
			holder.lockAgentLayout = (LinearLayout) view.findViewById(R.id.brand_lock_agent);
			holder.lockAgentText = (TextView) view.findViewById(R.id.lockagent);
			holder.collectionLayout = (LinearLayout) view.findViewById(R.id.collection_linear);
			holder.collectionIcon = (ImageView) view.findViewById(R.id.collection_image);
			holder.collectionText = (TextView) view.findViewById(R.id.collection_text);
			holder.contactLayout = (LinearLayout) view.findViewById(R.id.contact);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}

		// The top divider is hidden only for the first row, so the list starts without a line
		// above it.
		Supplier brand = (Supplier) getItem(position);
		//设置顶部直横线

		if(position == 0){
			holder.topLine.setVisibility(View.GONE);
		}else {
			holder.topLine.setVisibility(View.VISIBLE);
		}

		//设置背景颜色
		if(position%4 == 0){
			// Backgrounds cycle through four drawables by position modulo 4. For example,
			// positions 0, 4 and 8 share back1, and position 5 gets back2.
			holder.itemLayout.setBackgroundResource(R.drawable.common_list_back1);
		}else if(position%4 == 1){
			holder.itemLayout.setBackgroundResource(R.drawable.common_list_back2);
		}else if(position%4 == 2){
			holder.itemLayout.setBackgroundResource(R.drawable.common_list_back3);
		}else{
			holder.itemLayout.setBackgroundResource(R.drawable.common_list_back4);
		}

		holder.brandName.setText(brand.getShopName());
		// Counts arrive as strings. Empty values default to 0, and a non-numeric string makes
		// Integer.valueOf/parseInt throw NumberFormatException.
		int goodNum = 0;
		if(!StringUtils.isEmpty(brand.getShopMerchandiseNum())){
			goodNum = Integer.valueOf(brand.getShopMerchandiseNum());
		}
		int agentNum = 0;
		if(!StringUtils.isEmpty(brand.getAgentNum())){
			agentNum = Integer.valueOf(brand.getAgentNum());
		}
		int collectionNum = 0;
		if(!StringUtils.isEmpty(brand.getFavoriteNum())){
			collectionNum = Integer.parseInt(brand.getFavoriteNum());
		}
		String goodstr = "商品 " + goodNum;
		String agentstr = "代理 " + agentNum;
		String collectionstr = "收藏 " + collectionNum;
		String commissionstr = "佣金比例最高" + brand.getMaxCommission() + "%";

		//商品
		if(goodNum > 10000){
			// Integer division truncates, so 15999 goods show as "商品 1万". Exactly 10000 is not
			// greater than 10000 and stays "商品 10000".
			goodstr = "商品 " + (goodNum/10000) + "万";
		}
		//代理
		if(agentNum > 1000){
			agentstr = "代理 " + (agentNum/1000) + "千";
		}
		// This check must come after the thousands check so it overrides it: 2500 becomes "代理 2千",
		// while 25000 first becomes "25千" and is then replaced by "代理 2万".
		if(agentNum > 10000){
			agentstr = "代理 " + (agentNum/10000) + "万";
		}
		//收藏
		if(collectionNum > 10000){
			collectionstr = "收藏 " + (collectionNum/10000) + "万";
		}

		holder.goodNum.setText(goodstr);
		holder.agentNum.setText(agentstr);
		holder.collectionNum.setText(collectionstr);
		holder.commission.setText(commissionstr);

		ImageLoader.getInstance().displayImage(brand.getHeadImg(), holder.brandIcon);

		// An allAgent value of 1 marks the supplier as already fully agented; any other value
		// shows the plain action label.
		if(brand.getAllAgent() == 1){
			//显示全店代理
			holder.lockAgentText.setText("已全店代理");
		}else{
			holder.lockAgentText.setText("全店代理");
		}

		if(mode == 1){
			holder.collectionIcon.setImageResource(R.drawable.good_list_delete);
			holder.collectionText.setText("删除");
		}else{
			if(brand.getFavorite() == 0){
				//未收藏
				holder.collectionIcon.setImageResource(R.drawable.item_uncollection);
				holder.collectionText.setText("收藏");
			}else{
				holder.collectionIcon.setImageResource(R.drawable.item_collection);
				holder.collectionText.setText("取消收藏");
			}
		}

		//事件
		holder.lockAgentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The guard reads the logged-in user's own shop, not this row's supplier. If that
				// shop already agents a whole store, no dialog opens.
				if(UserSession.getShopInfo(context).isAllAgent()){
					ToastUtils.showToast(context, "您已全店代理其他店铺");
					return;
				}
				showLockAgentDialog(position);
			}
		});

		holder.collectionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener is optional. Without one, taps on the collect/delete area do
				// nothing.
				if(collectionListener != null){
					collectionListener.onCollectionClick(position);
				}
			}
		});

		holder.contactLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showContactMenu(view, position);
			}
		});

		return view;
	}

	//显示全店授权对话框
	private void showLockAgentDialog(final int position){
		// Applies a 50 px horizontal decor padding and a MATCH_PARENT width, so the dialog spans
		// the screen minus those margins. OK closes the dialog before calling confirmLockAgent, so
		// the callback runs with the dialog already gone.
		final Dialog dialog = new Dialog(context, R.style.ScreenDialog);
		final View layout = inflater.inflate(R.layout.common_lockagent_dialog, null);
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		dialog.setContentView(layout);
		dialog.show();

		Button cancel = (Button) layout.findViewById(R.id.cancel);
		Button ok = (Button) layout.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(dialog.isShowing()){
					dialog.cancel();
				}
				if(lockAgentListener != null){
					lockAgentListener.confirmLockAgent(position);
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(dialog.isShowing()){
					dialog.cancel();
				}
			}
		});
	}

	public void setMode(int mode){
		this.mode = mode;
	}
	public void setLockAgentListener(LockAgentListener listener){
		this.lockAgentListener = listener;
	}

	/**
	 * The supplier is read from brands when a menu entry is tapped, not when the popup opens. The
	 * action therefore uses whatever item sits at that index at tap time.
	 */
	private void showContactMenu(View view,final int position){
		View mContentView = LayoutInflater.from(context).inflate(R.layout.layout_drop_pop, null);
		// Width is a third of the screen after 20 px: on a 1080 px screen, (1080 - 20) / 3 = 353.
		// The last argument makes the popup focusable.
		final PopupWindow pop = new PopupWindow(mContentView, (DisplayUtils2.getScreenWidth(context) - 20) / 3, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new ColorDrawable(0));

		ListView listView = (ListView) mContentView.findViewById(R.id.listview);
		// A new ArrayList is built from menuItems each time the menu opens.
		DropDownAdapter adapter = new DropDownAdapter(context, toList(menuItems));
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int menuPosition, long l) {
				if (pop.isShowing()) {
					pop.dismiss(); // dismiss
				}

				Supplier brand = brands.get(position);

				switch (menuPosition) {
                case 0:
                    // 站内信
                    Intent intent = new Intent(context, CreateMessageActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("from", "agent");
                    intent.putExtra("shop_id", brand.getSupplierShopId());
                    intent.putExtra("shop_name", brand.getShopName());
                    context.startActivity(intent);
                    break;
                case 1:
                    // 发消息
                    if (RongIM.getInstance() != null && !StringUtils.isEmpty(brand.getRongUserId())) {
                        // A chat starts only when the RongIM instance exists and the supplier has
                        // a Rong user id. Otherwise the user gets an offline toast.
                        RongIM.getInstance().startPrivateChat(context, brand.getRongUserId(), brand.getShopName());
                    } else {
                        ToastUtils.showToast(context, "对方处于离线状态");
                    }
                    break;
                    case 2:
                        // QQ
                        String qq = brand.getQq();
                        if (!StringUtils.isEmpty(qq)) {
                            // The QQ and WeChat entries only copy the id to the clipboard and
                            // toast. An empty id shows a "not set" message instead.
                            StringUtils.copyToClipboard(qq, context);
                            ToastUtils.showToast(context, context.getString(R.string.success_copy_qq));
                        } else {
                            ToastUtils.showToast(context, context.getString(R.string.user_no_set_qq));
                        }

                        break;
                    case 3:
                        // wechat
                        String wx = brand.getWechat();
                        if (!StringUtils.isEmpty(wx)) {
                            StringUtils.copyToClipboard(wx, context);
                            ToastUtils.showToast(context, context.getString(R.string.success_copy_wechat));
                        } else {
                            ToastUtils.showToast(context, context.getString(R.string.user_no_set_wechat));
                        }

                        break;
				}
			}
		});
		// 获取点击View在屏幕上的位置
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int count = toList(menuItems).size();
		// The menu drops below the anchor when it fits, and otherwise opens above it. For example,
		// if 44 dp converts to 132 px, 4 items need 4*132+4 = 532 px. On a 1920 px screen an
		// anchor at y=1500 leaves -112, so the popup is shown at y = 1500 - (528 + 3) = 969.
		if (remainingSpace(context, location[1], count) > 0) {
			pop.showAsDropDown(view, 0, 0);
		} else {
			pop.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] - (count * DisplayUtils.dpToPx(context, 44) + 3));
		}
	}

	// return remaining vertical space of a page
	private int remainingSpace(Context context, int offsetY, int menuItemCount) {
		// Space left below offsetY after reserving menuItemCount rows of 44 dp plus 4 px. A
		// positive result means the drop-down fits.
		return DisplayUtils2.getScreenHeight(context) - offsetY - (DisplayUtils.dpToPx(this.context, 44) * menuItemCount + 4);
	}

	private ArrayList<String> toList(String[] array){
		ArrayList<String> list = new ArrayList<String>();
		Collections.addAll(list, array);
		return list;
	}

	public void setCollectionListener(CollectionListener listener){
		this.collectionListener = listener;
	}

	/**
	 * Implemented by the host to perform the whole-store agent request once the user confirms; it
	 * receives the row index.
	 */
	public interface LockAgentListener {
		public void confirmLockAgent(int position);
	}
	/**
	 * Receives the row index for both favorite toggling and, in mode 1, deletion. The callback
	 * must decide which applies.
	 */
	public interface CollectionListener{
		public void onCollectionClick(int position);
	}

	/**
	 * Holds one row's child views so findViewById runs only when a row is first inflated.
	 */
	private final class ViewHolder{
		private View topLine;
		private LinearLayout itemLayout;

		private TextView brandName;
		private ImageView brandIcon;
		private TextView goodNum;
		private TextView agentNum;
		private TextView collectionNum;
		private TextView commission;
		private LinearLayout lockAgentLayout;
		private TextView lockAgentText;
		private LinearLayout collectionLayout;
		private ImageView collectionIcon;
		private TextView collectionText;
		private LinearLayout contactLayout;
	}
}
