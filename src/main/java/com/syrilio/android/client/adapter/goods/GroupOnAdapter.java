/*
 * Binds a list of group-buy promotions to list rows. Each row gets a rounded first image, prices
 * converted from cents, buyer and success counts, dates and three action buttons. getView reuses
 * row views through a ViewHolder stored as the view's tag, then rebinds the fields and click
 * listeners for the current item. Delete clicks go out through the OnDeleteListener given to
 * setListener, edit clicks open GroupOnEditActivity with the promotion, and share clicks go to
 * shareGroup, which builds the extras for ShareActivity. The list passed in is held, not copied,
 * so the caller must call notifyDataSetChanged after changing it.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.GroupOn;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.ui.shop.promotion.GroupOnEditActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class GroupOnAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Receives stop and delete requests; it stays null until setListener is called, and until then
	 * those clicks do nothing.
	 */
	private OnDeleteListener listener;
	private ArrayList<GroupOn> groups;
	/**
	 * Load options shared by every row: the default goods drawable stands in while loading, for an
	 * empty URL and on failure, and images are cached in memory and on disk and drawn with rounded
	 * corners of radius 100.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.common_default_good)
			.showImageForEmptyUri(R.drawable.common_default_good)
			.showImageOnFail(R.drawable.common_default_good).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
			.displayer(new RoundedBitmapDisplayer(100)).build(); // 设置图片加载指定格式

	public GroupOnAdapter(Context context, ArrayList<GroupOn> groups) {
		this.context = context;
		this.groups = groups;
	}

	public void setListener(OnDeleteListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just the positions, so they shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup group) {
		ViewHolder holder = null;
		// A null view means no recycled row is available, so the layout is inflated and its child
		// views are looked up once and kept in a holder; later calls get that holder back from the
		// tag.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_group_on,
					null);

			holder.layout = (LinearLayout) view.findViewById(R.id.linear_layout);
			holder.goodsImage = (ImageView) view.findViewById(R.id.good_image);
			holder.agentTag = (ImageView) view.findViewById(R.id.agent_tag);
			
			holder.goodsName = (TextView) view.findViewById(R.id.good_name);
			holder.originalPrice = (TextView) view
					.findViewById(R.id.original_price);
			holder.collagePrice = (TextView) view
					.findViewById(R.id.collage_price);
			holder.peopleNumber = (TextView) view
					.findViewById(R.id.people_number);
			holder.successNumber = (TextView) view
					.findViewById(R.id.successful_number);
			holder.startTime = (TextView) view.findViewById(R.id.start_time);
			holder.endTime = (TextView) view.findViewById(R.id.end_time);
			holder.deleteLayout = (LinearLayout) view
					.findViewById(R.id.delete_linear);
			holder.deleteText = (TextView) view.findViewById(R.id.delete_text);
			holder.deleteImage = (ImageView)view.findViewById(R.id.delete_image);
			holder.editLayout = (LinearLayout) view.findViewById(R.id.edit_linear);
			holder.shareLayout = (LinearLayout) view.findViewById(R.id.share_linear);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// position and groupOn are final so the click listeners below capture this row's values;
		// the listeners are replaced on every bind, so a recycled row never acts on its previous
		// item.
		final GroupOn groupOn = groups.get(position);
		if (groupOn != null) {
			
			// Backgrounds cycle through four drawables by position, e.g. position 5 gives 5 % 4 =
			// 1 and so common_list_back2.
			if (position % 4 == 0) {
				holder.layout.setBackgroundResource(R.drawable.common_list_back1);
			} else if (position % 4 == 1) {
				holder.layout.setBackgroundResource(R.drawable.common_list_back2);
			} else if (position % 4 == 2) {
				holder.layout.setBackgroundResource(R.drawable.common_list_back3);
			} else {
				holder.layout.setBackgroundResource(R.drawable.common_list_back4);
			}
			
			// Only the first image URL is shown; with no URLs the default drawable is set directly
			// and the loader is not called.
			if(groupOn.getImgUrls().length != 0L){
				ImageLoader.getInstance().displayImage(groupOn.getImgUrls()[0], holder.goodsImage, imageOptions);
			}else{
				holder.goodsImage.setImageResource(R.drawable.common_default_good);
			}
			
			// 代理商品标签
			if (!UserSession.getShopInfo(context).isSupplier() && groupOn.isAgent()) {
				// The agent tag shows only when the shop is not a supplier and the promotion is
				// flagged as agent; every other case hides it, which also resets a recycled row.
				holder.agentTag.setVisibility(View.VISIBLE);
			} else {
				holder.agentTag.setVisibility(View.GONE);
			}
			
			// 商品名称
			if (!StringUtils.isEmpty(groupOn.getName())) {
				holder.goodsName.setText(groupOn.getName());
			} else {
				holder.goodsName.setText("");
			}

			// 定价
			holder.originalPrice.setVisibility(View.VISIBLE);
			// Prices arrive in cents and are divided by 100, e.g. an origin price of 1990 becomes
			// 19.9 before formatDecimal is called with 2; the strike-through marks it as the
			// crossed-out list price.
			String price = "定价：" + StringUtils.formatDecimal(2, groupOn.getOriginPrice() / 100F);
			holder.originalPrice.setText(price);
			ViewUtils.addStrikeThrough(holder.originalPrice);

			// 拼团价
			String collage = "拼团价：" + StringUtils.formatDecimal(2, groupOn.getGroupPrice() / 100F);
			holder.collagePrice.setText(collage);

			// 开团人数
			String peopleNumber = groupOn.getEffectiveBuyerCount() + "人";
			holder.peopleNumber.setText(peopleNumber);

			// 已成功团个数
			String successNumber = groupOn.getSuccessGroupCount() + "个";
			holder.successNumber.setText(successNumber);

			// 开始时间
			String startTime = DateUtils.format(groupOn.getStartTime(), DateUtils.DATE_FORMAT);
			holder.startTime.setText(startTime);

			// 结束时间
			String endTime = DateUtils.format(groupOn.getEndTime(), DateUtils.DATE_FORMAT);
			holder.endTime.setText(endTime);
			
			// A promotion whose status is "grouping" gets a stop button, and any other status gets
			// a delete button; both go to the same listener call.
			if(groupOn.getStatus().equals("grouping")){
				holder.deleteImage.setImageResource(R.drawable.stop_cooperation);
				holder.deleteText.setText("停止");
			}else{
				holder.deleteImage.setImageResource(R.drawable.good_list_delete);
				holder.deleteText.setText("删除");
			}
			
			// Agent promotions cannot be stopped or deleted from here: they show a toast and the
			// listener is never called.
			holder.deleteLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!groupOn.isAgent()){
						if (listener != null) {
							listener.onDelete(position);
						}
					}else{
						ToastUtils.showToast(context, context.getString(R.string.fight_share_toast));
					}
				}
			});

			// 编辑
			holder.editLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Edit passes the whole promotion as a Serializable under "data", plus "from"
					// set to 2; agent promotions only get the toast.
					if(!groupOn.isAgent()){
						Intent intent = new Intent(context, GroupOnEditActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("data", groupOn);
						intent.putExtras(bundle);
						intent.putExtra("from", 2);
						context.startActivity(intent);
					}else{
						ToastUtils.showToast(context, context.getString(R.string.fight_share_toast));
					}
				}
			});

			// 分享
			holder.shareLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the position is captured; shareGroup looks the item up in the list
					// again at click time.
					shareGroup(position);
				}
			});
		}
		return view;
	}

	/**
	 * 分享拼团商品
	 * 
	 * @param position 列表位置
	 */
	private void shareGroup(int position) {
		// Builds a share request for the promotion at this position: a title with both prices
		// converted from cents, the content text, the buy link and the first image. It then starts
		// ShareActivity with "share_from" set to 2.
		GroupOn groupOn = groups.get(position);
		
		// 分享的商品图片
		String shareImage = "";
		// With no image URLs, shareImage stays the empty string.
		if(groupOn.getImgUrls().length != 0L){
			shareImage = groupOn.getImgUrls()[0];
		}

		// 拼团价
		String groupPrice = StringUtils.formatDecimal(2, groupOn.getGroupPrice() / 100F);
		// 分享标题
		String shareTitle = "一起来参加拼团吧，定价" + StringUtils.formatDecimal(2, groupOn.getOriginPrice() / 100F) + "，拼团价" + groupPrice;

		Intent intent = new Intent(context, ShareActivity.class);
		intent.putExtra("share_title", shareTitle);

		String shareContent = "";
		// When an intro is present, the content is the name and the share text joined by "|", e.g.
		// "Tea|text"; otherwise only the name is sent.
		if(!StringUtils.isEmpty(groupOn.getShopMerchandiseIntro())){
			shareContent = groupOn.getName() + "|" + groupOn.getShareText();
		}else{
			shareContent = groupOn.getName();
		}
		intent.putExtra("share_content", shareContent);
		intent.putExtra("share_url", groupOn.getBuyLink());
		intent.putExtra("share_image", shareImage);
		intent.putExtra("share_from", 2);
		context.startActivity(intent);
	}

	/**
	 * Implemented by the owning screen to act on a stop or delete click; it receives the row
	 * position, not the item.
	 */
	public interface OnDeleteListener {
		public void onDelete(int position);
	}

	/**
	 * Holds one row's child views so getView looks them up only once for each inflated row.
	 */
	private final class ViewHolder {
		private LinearLayout layout;
		private ImageView goodsImage;
		private ImageView agentTag;
		
		private TextView goodsName;
		private TextView originalPrice;
		private TextView collagePrice;
		private TextView peopleNumber;
		private TextView successNumber;
		private TextView startTime;
		private TextView endTime;

		private LinearLayout deleteLayout;
		private ImageView deleteImage;
		private TextView deleteText;
		private LinearLayout editLayout;
		private LinearLayout shareLayout;
	}
}
