/*
 * Shows a full-screen popup listing where a book can be bought, loaded once from the server when
 * the popup is built. The constructor runs initViews, which calls initAdapter, which binds an
 * empty list to EbookAdapter and calls loadEbooks; that request appends its results to the same
 * list the adapter reads. Tapping a row opens the channel's url in WebViewActivity, or shows a
 * toast when it has none, and the outside area and close button dismiss the popup. There is no
 * paging and no empty, error or network view; a failed request only dismisses the progress
 * indicator.
 */
package com.syrilio.android.client.ui.book.popup2;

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
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.BuyerChannel;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MoneyUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookEbookPopup extends PopupWindow implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	private BaseActivity activity;
	private Book book;
	
	private View contentView;
	private ImageView closeButton;
	private TextView titleText;
	private View outsideView;
	private ListView listView;
	
	private EbookAdapter adapter;
	private ArrayList<BuyerChannel> ebooks;

	public BookEbookPopup(BaseActivity activity, Book book) {
		super(activity);
		this.activity = activity;
		this.book = book;
		
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layout_pop_book_ebook, null);
        setContentView(contentView);  
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT); 
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true); 
        // A non-null transparent background is what lets the focusable popup close on outside
        // touches and the back key.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        initViews();
	}
	
	private void initViews() {
		outsideView = contentView.findViewById(R.id.pop_other);
		titleText = (TextView) contentView.findViewById(R.id.pop_title);
		closeButton = (ImageView) contentView.findViewById(R.id.pop_close);
		listView = (ListView) contentView.findViewById(R.id.pop_list);
		
		outsideView.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		initAdapter();
	}

	/**
	 * 初始化adapter
	 */
	private void initAdapter() {
		// The adapter gets this same list object, so loadEbooks only appends and notifies.
		ebooks = new ArrayList<BuyerChannel>();
		adapter = new EbookAdapter(activity, ebooks);
		listView.setAdapter(adapter);
		loadEbooks();
	}
	
	/**
	 * 购买渠道
	 */
	private void loadEbooks(){
		// No network check or loading indicator is started here, though both callbacks call
		// dismissProgress.
		GetBuilder builder = OkHttpClientManager.getBuilder();
		builder.addParam("bookId", String.valueOf(book.getId()));
		builder.url("http://api.shelf.example/book/manager/ebook").build().execute(new StringCallback() {
			
			@Override
			public void onError(okhttp3.Call call, Exception e) {
				activity.dismissProgress();
				e.printStackTrace();
			}
			
			@Override
			public void onResponse(String response) {
				activity.dismissProgress();
				LogUtils.debug("EbookWindow","onResponse", response);
				JSONObject jsonfather = JsonUtils.parseObject(response, new JSONObject());
				// An unparsable response or missing statusCode reads as -1 and ends in the default
				// branch, which shows the server's msg or an empty string.
				switch (JsonUtils.getInt(jsonfather, "statusCode", -1)){
				case 0:
					// A missing data array becomes empty, leaving the list blank with nothing to
					// say so.
					JSONArray jsonArray = JsonUtils.getJSONArray(jsonfather, "data", new JSONArray());
					ArrayList<BuyerChannel> items = JsonParser2.parseBookChannels(jsonArray);
					// Appends, which yields no duplicates only because loadEbooks is called just
					// once, from initAdapter.
					ebooks.addAll(items);
					adapter.notifyDataSetChanged();
					break;
				case 1:
					Intent intent = new Intent(activity,LoginActivity.class);
					activity.startActivity(intent);
					activity.showToast(R.string.request_overdue);
					break;
				default:
					String msg = JsonUtils.getString(jsonfather,"msg","");
					activity.showToast(msg);
					break;
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.pop_other:
			dismiss();
			break;
		case R.id.pop_close:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The position indexes ebooks directly; the code here adds no header or footer rows to
		// this ListView.
		BuyerChannel ebook = ebooks.get(position);
		
		if(!StringUtils.isEmpty(ebook.getUrl())){
			Intent intent = new Intent(activity,WebViewActivity.class);
			intent.putExtra("url", ebook.getUrl());
			// The boolean "title" extra is added only for urls that don't contain "cube".
			if(!ebook.getUrl().contains("cube")){
				intent.putExtra("title", true);
			}
			activity.startActivity(intent);
		}else{
			// A channel with an empty url opens nothing and shows a toast instead.
			ToastUtils.show(activity, "店铺暂无该书");
		}
		
	}
	
	/**
	 * ebook 适配器
	 */
	private class EbookAdapter extends BaseAdapter {
		private ArrayList<BuyerChannel> ebooks;
		private LayoutInflater inflater;
		
		EbookAdapter(Context context ,ArrayList<BuyerChannel> items){
			this.ebooks = items;
			this.inflater = LayoutInflater.from(context);
		}

        @Override
		public int getCount() {
			return ebooks.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the channel; onItemClick reads ebooks itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_pop_book_buy, null);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.name_text);
				viewHolder.commissionText = (TextView) convertView.findViewById(R.id.commission_text);
				viewHolder.priceText = (TextView) convertView.findViewById(R.id.price_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			BuyerChannel item = ebooks.get(position);
			// For a null item nothing is bound, so a recycled row keeps its previous contents.
			if (item != null) {
				if (!StringUtils.isEmpty(item.getName())) {
					viewHolder.nameText.setText(item.getName());
				} else {
					viewHolder.nameText.setText("");
				}
				// If formatting throws, the exception is logged and any view not yet updated keeps
				// its old text, which on a recycled row may belong to an earlier item.
				try {
					// Only commission type 1 shows the commission line; any other value hides it.
					if (item.getCommissionType() == 1) {
						viewHolder.commissionText.setVisibility(View.VISIBLE);
						String commission = MoneyUtils.formatMoney(Long.valueOf(item.getCommission()));
						viewHolder.commissionText.setText(String.valueOf("佣金 ¥"+commission));
					} else {
						viewHolder.commissionText.setVisibility(View.GONE);
					}
					
					// An empty url overrides the commission rule and hides that line even for type
					// 1, then shows the unavailable text in the grey color instead of a price.
					if(StringUtils.isEmpty(item.getUrl())){
						viewHolder.commissionText.setVisibility(View.GONE);
						viewHolder.priceText.setText("暂无此书");
						viewHolder.priceText.setTextColor(activity.getResources().getColor(R.color.common_text89));
					}else{
						// The price is formatted by MoneyUtils and shown with a yen sign in the
						// normal text color, which also resets a row recycled from an unavailable
						// item.
						String price = MoneyUtils.formatMoney(Long.valueOf(item.getPrice()));
						viewHolder.priceText.setText(String.valueOf("¥"+price));
						viewHolder.priceText.setTextColor(activity.getResources().getColor(R.color.common_text33));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
		
		private final class ViewHolder {
			private TextView nameText;
			private TextView commissionText;
			private TextView priceText;
		}
	}
}
