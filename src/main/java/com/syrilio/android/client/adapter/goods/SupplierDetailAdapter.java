/*
 * Shows supplier goods as rows with an image, a name, price lines, sales and agent counts,
 * commission, an optional check box and an agent button. getView reuses recycled rows through the
 * SupplierDetailHolder tag and rewrites the fields from the Good at that position. Check state
 * lives outside the views in checkedItems, keyed by position. The check box listener updates that
 * map and then calls CheckChangeListener, and the agent button passes its position to
 * ButtonClickListener. Both listeners are optional and set through their setters. mode decides for
 * the whole adapter whether check boxes appear.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

public class SupplierDetailAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Good> goods;
	/**
	 * Holds an entry only for checked positions, always with the value true, because unchecking
	 * removes the key. A position counts as checked exactly when get returns non-null. The keys
	 * are list positions, not goods.
	 */
	public HashMap<Integer, Boolean> checkedItems = new HashMap<Integer, Boolean>();
	private CheckChangeListener checkListener;
	private ButtonClickListener buttonListener;
	/*** 1:不显示选择框，其他:显示选择框 */
	private int mode;
	/**
	 * One set of options is shared by every row. The default good image stands in while loading,
	 * for an empty URI and on failure. Results are cached in memory and on disk, RGB_565 uses half
	 * the memory per pixel of ARGB_8888, and corners are rounded with a radius of 100.
	 * resetViewBeforeLoading clears a recycled ImageView so it does not show the previous row's
	 * picture while the new one loads.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.common_default_good)
			.showImageForEmptyUri(R.drawable.common_default_good)
			.showImageOnFail(R.drawable.common_default_good).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
			.displayer(new RoundedBitmapDisplayer(100)).build();

	public SupplierDetailAdapter(Context context, ArrayList<Good> goods,
			int mode) {
		super();
		this.context = context;
		this.goods = goods;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the same map the adapter writes to, so reading it after CheckChangeListener fires
	 * gives the current selection.
	 */
	public HashMap<Integer, Boolean> getCheckedItems() {
		return checkedItems;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SupplierDetailHolder holder = null;
		if (convertView == null) {
			holder = new SupplierDetailHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_supplier_detail, null);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkbox);
			holder.topLine = convertView.findViewById(R.id.top_line);
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.linear_layout);
			holder.goodsImage = (ImageView) convertView
					.findViewById(R.id.goods_image);
			holder.goodsName = (TextView) convertView
					.findViewById(R.id.goods_name);
			holder.serviceImage = (ImageView) convertView
					.findViewById(R.id.goods_service);
			holder.groupImage = (ImageView) convertView
					.findViewById(R.id.goods_group);
			holder.basePriceText = (TextView) convertView
					.findViewById(R.id.goods_base_price);
			holder.salePriceText = (TextView) convertView
					.findViewById(R.id.goods_sale_price);
			holder.salesNumText = (TextView) convertView
					.findViewById(R.id.sales_num);
			holder.agentNumText = (TextView) convertView
					.findViewById(R.id.agent_num);
			holder.commissionText = (TextView) convertView
					.findViewById(R.id.goods_commission);
			holder.commissionRateText = (TextView) convertView
					.findViewById(R.id.goods_commission_rate);
			holder.agentButton = (Button) convertView
					.findViewById(R.id.agent_button);

			convertView.setTag(holder);
		} else {
			holder = (SupplierDetailHolder) convertView.getTag();
		}

		Good item=goods.get(position);
		if(item!=null){
			if (mode == 1) {
				holder.checkBox.setVisibility(View.GONE);
			} else {
				holder.checkBox.setVisibility(View.VISIBLE);
				// The new listener is installed before setChecked. On a recycled view, the state
				// change below then runs this row's listener rather than the one bound to the row
				// the view showed before, which would write the wrong position into checkedItems.
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							checkedItems.put(position, true);
						} else {
							checkedItems.remove(position);
						}

						if (checkListener != null) {
							checkListener.onCheckChanged();
						}
					}
				});
	
				// When the stored state differs from the box's current one, setChecked fires the
				// listener just set. That listener writes the same state back and calls
				// checkListener while the row is being drawn.
				holder.checkBox.setChecked(checkedItems.get(position) != null);
			}
	
			holder.topLine.setVisibility(View.GONE);
	
			// Cycles through the four list backgrounds by position: rows 0, 4 and 8 use back1, and
			// row 5 (5 % 4 = 1) uses back2.
			if (position % 4 == 0) {
				holder.container
						.setBackgroundResource(R.drawable.common_list_back1);
			} else if (position % 4 == 1) {
				holder.container
						.setBackgroundResource(R.drawable.common_list_back2);
			} else if (position % 4 == 2) {
				holder.container
						.setBackgroundResource(R.drawable.common_list_back3);
			} else {
				holder.container
						.setBackgroundResource(R.drawable.common_list_back4);
			}
	
			// Only the first URL in the image array is loaded. An empty array shows the default
			// picture directly, without the loader.
			if (item.getImage().length!=0) {
				ImageLoader.getInstance().displayImage(item.getImage()[0], holder.goodsImage,
						imageOptions);
			} else {
				holder.goodsImage.setImageResource(R.drawable.common_default_good);
			}
	
			if (!StringUtils.isEmpty(item.getBookName()))
				holder.goodsName.setText(item.getBookName());
			else
				holder.goodsName.setText("");
	
			// Group buying takes precedence over a discount when both flags are set. Each of the
			// three branches strikes through the base price line.
			if (item.isGroupBuy() == true) {
				holder.groupImage.setVisibility(View.VISIBLE);
				holder.groupImage.setImageResource(R.drawable.good_list_group);
				String basePrice = "售价 "
						+ StringUtils.formatDecimal(2, item.getPrice());
				holder.basePriceText.setText(basePrice);
				// The group price is scaled by 0.01, so 1999 becomes 19.99 before two-decimal
				// formatting. The sale, discount and cost prices go to formatDecimal unscaled.
				float price = (float) (item.getGroupOn().getGroupPrice() * 0.01);
				String groupPrice = "拼团价 " + StringUtils.formatDecimal(2, price);
				holder.salePriceText.setText(groupPrice);
				ViewUtils.setStrikeThrough(holder.basePriceText);
			} else if (item.isDiscount() == true) {
				holder.groupImage.setVisibility(View.VISIBLE);
				holder.groupImage
						.setImageResource(R.drawable.good_list_discount);
				String basePrice = "售价 "
						+ StringUtils.formatDecimal(2, item.getPrice());
				holder.basePriceText.setText(basePrice);
				String discountPrice = "折扣价 "
						+ StringUtils.formatDecimal(2, item.getMDiscount()
								.getPrice());
				holder.salePriceText.setText(discountPrice);
				ViewUtils.setStrikeThrough(holder.basePriceText);
			} else {
				holder.groupImage.setVisibility(View.GONE);
				holder.basePriceText.setVisibility(View.VISIBLE);
				String basePrice = "定价 "
						+ StringUtils.formatDecimal(2, item.getCostPrice());
				holder.basePriceText.setText(basePrice);
				ViewUtils.setStrikeThrough(holder.basePriceText);
				String salePrice = "售价 "
						+ StringUtils.formatDecimal(2, item.getPrice());
				holder.salePriceText.setText(salePrice);
			}
	
			holder.salesNumText.setText(String.valueOf("销量 " + item.getSales()));
	
			holder.agentNumText
					.setText(String.valueOf("代理商 " + item.getAgentNum()));
	
			String commission = "佣金 "
					+ StringUtils.formatDecimal(2, item.getCommPrice());
			holder.commissionText.setText(commission);
	
			// The commission rate is shown as stored with "%" appended, so 15 gives "佣金比率 15%".
			holder.commissionRateText.setText(String.valueOf("佣金比率 "
					+ item.getCommission() + "%"));
	
			// Goods already marked as agent get the gray outline style and no click handling. The
			// others get the orange style and a click that reports this row's position.
			if (item.isAgent()) {
				holder.agentButton
						.setBackgroundResource(R.drawable.common_button_gray_line_shape);
				holder.agentButton.setTextColor(context.getResources().getColor(
						R.color.common_bgd0));
				// 复用的视图可能带有其他行的点击监听
				holder.agentButton.setOnClickListener(null);
			} else {
				holder.agentButton
						.setBackgroundResource(R.drawable.common_round_orange_linear_shape);
				holder.agentButton.setTextColor(context.getResources().getColor(
						R.color.common_orange));
	
				holder.agentButton.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View view) {
						// The listener field is read when the click happens, not when the row is
						// drawn, so a listener set later still receives the event.
						if (buttonListener != null) {
							buttonListener.onButtonClick(position);
						}
					}
				});
			}
		}
		return convertView;
	}

	public void setCheckChangeListener(CheckChangeListener checkChangeListener) {
		this.checkListener = checkChangeListener;
	}

	public void setButtonClickListener(ButtonClickListener buttonClickListener) {
		this.buttonListener = buttonClickListener;
	}

	private final class SupplierDetailHolder {
		private LinearLayout container;
		private View topLine;
		private CheckBox checkBox;
		private ImageView goodsImage;
		private TextView goodsName;
		private ImageView serviceImage;
		private ImageView groupImage;
		private TextView basePriceText;
		private TextView salePriceText;
		private TextView salesNumText;
		private TextView agentNumText;
		private TextView commissionText;
		private TextView commissionRateText;
		private Button agentButton;
	}

	/**
	 * Called after checkedItems has been updated for the toggled position, so the receiver can
	 * read the new selection right away.
	 */
	public interface CheckChangeListener {
		void onCheckChanged();
	}

	/**
	 * Receives the adapter position of the row whose agent button was tapped.
	 */
	public interface ButtonClickListener {
		void onButtonClick(int postion);
	}

}
