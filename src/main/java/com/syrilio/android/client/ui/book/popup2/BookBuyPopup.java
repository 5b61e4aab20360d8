/*
 * Shows a full-screen popup that lists where a book can be bought, one row per BuyerChannel, and
 * opens the chosen channel's link in WebViewActivity. The constructor inflates the layout and
 * sizes the window. initViews then wires the listeners, and bindAdapter fills the list from the
 * same channels list that onItemClick reads, so row positions match list indexes. Tapping the
 * close icon or pop_other dismisses the popup.
 */
package com.syrilio.android.client.ui.book.popup2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.BuyerChannel;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.MoneyUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 购买平台弹出框
 */
public class BookBuyPopup extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {

	private View otherView;
	private TextView titleView;
	private ImageView closeButton;
	private ListView listView;
	private View contentView;
	private Context context;
	/**
	 * The one list object behind both the adapter rows and the onItemClick lookups.
	 */
	private ArrayList<BuyerChannel> channels;
	/**
	 * Sent as the "data" extra to WebViewActivity, only for buyer URLs that do not contain "cube".
	 */
	private String bookData;

	/**
	 * 构造函数
	 *
	 * @param activity 上下文
	 */
	public BookBuyPopup(Activity activity, String bookData, ArrayList<BuyerChannel> channels) {
		super(activity);
		this.channels = channels;
		this.context = activity;
		this.bookData = bookData;

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.layout_pop_book_buy, null);

		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable so the popup receives input, including the back key; the transparent drawable
		// leaves the inflated layout's own appearance visible.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));

		initViews();
	}
	
	private void initViews(){
		otherView = contentView.findViewById(R.id.pop_other);
		titleView = (TextView) contentView.findViewById(R.id.pop_title);
		closeButton = (ImageView) contentView.findViewById(R.id.pop_close);
		listView = (ListView) contentView.findViewById(R.id.pop_list);
		
		titleView.setText("本书的购买平台");
		// Tapping pop_other dismisses the popup through onClick, the same as the close icon.
		otherView.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		bindAdapter();
	}
	
	private void bindAdapter() {
		BuyAdapter adapter = new BuyAdapter(context, channels);
		listView.setAdapter(adapter);
	}
	
	private class BuyAdapter extends BaseAdapter {
		private ArrayList<BuyerChannel> items;
		private LayoutInflater inflater;

		BuyAdapter(Context context, ArrayList<BuyerChannel> items) {
			this.items = items;
			
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return this.items.size();
		}
		
		@Override
		public Object getItem(int posion) {
			return posion;
		}
		
		@Override
		public long getItemId(int posion) {
			return posion;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {
			BuyViewHolder holder;
			// A recycled row already carries its BuyViewHolder as its tag, so the findViewById
			// lookups run once per inflated row.
			if (view == null) {
				holder = new BuyViewHolder();
				view = this.inflater.inflate(R.layout.item_pop_book_buy, null);

				holder.nameText = (TextView) view.findViewById(R.id.name_text);
				holder.commissionText = (TextView) view.findViewById(R.id.commission_text);
				holder.priceText = (TextView) view.findViewById(R.id.price_text);

				view.setTag(holder);
			} else {
				holder = (BuyViewHolder) view.getTag();
			}

			BuyerChannel item = this.items.get(position);

			if (item != null) {

				if (!StringUtils.isEmpty(item.getChannelName())) {
					holder.nameText.setText(item.getChannelName());
				} else {
					holder.nameText.setText("");
				}

				// Both branches set commission visibility and price colour, so in the normal path
				// a recycled row does not keep a previous channel's state; any exception while
				// formatting amounts is caught and printed, and the row's remaining fields stay as
				// they were.
				try{

					// Only channel number 1 shows a commission, built as "佣金 ¥" followed by the
					// formatted getAgentCommission value.
					if (item.getChannelNo() == 1) {
						holder.commissionText.setVisibility(View.VISIBLE);

						String string = MoneyUtils.formatMoney(Long.valueOf(item.getAgentCommission()));
						holder.commissionText.setText(String.valueOf("佣金 ¥" + string));
					} else {
						holder.commissionText.setVisibility(View.GONE);
					}

					// A channel with no buyer URL hides the commission, even for channel 1, and
					// shows "暂无此书" in the muted colour instead of a price.
					if(StringUtils.isEmpty(item.getBuyerUrl())){
						holder.commissionText.setVisibility(View.GONE);
						holder.priceText.setText("暂无此书");
						holder.priceText.setTextColor(context.getResources().getColor(R.color.common_text89));
					}else{
						String string = MoneyUtils.formatMoney(Long.valueOf(item.getPrice()));
						holder.priceText.setText(String.valueOf("¥" + string));
						holder.priceText.setTextColor(context.getResources().getColor(R.color.common_text33));
					}
				}catch(Exception e){
					e.printStackTrace();
				}

			}

			return view;
		}

		private final class BuyViewHolder {
			private TextView nameText;
			private TextView commissionText;
			private TextView priceText;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The position indexes channels directly because the adapter holds the same list.
		BuyerChannel item = this.channels.get(position);
		if(!StringUtils.isEmpty(item.getBuyerUrl())) {
			Intent intent = new Intent(context, WebViewActivity.class);

			intent.putExtra("url", item.getBuyerUrl());
			// URLs containing "cube" get only the url extra; all other URLs also get the title
			// flag and the book data.
			if(!item.getBuyerUrl().contains("cube")){
				intent.putExtra("title", true);
				intent.putExtra("data", bookData);
			}

			context.startActivity(intent);
		}else{
			// With no URL, only a toast appears and the popup stays open.
			ToastUtils.showToast(context, "店铺暂无该书");
		}
	}
	
	@Override
	public void onClick(View v) {
		// Both ids dismiss the popup; clicks from other ids are ignored.
		switch (v.getId()) {
		case R.id.pop_other:
			this.dismiss();
			break;
		case R.id.pop_close:
			this.dismiss();
			break;
		}
	}

}
