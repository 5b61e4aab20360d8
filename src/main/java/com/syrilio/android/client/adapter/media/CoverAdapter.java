/*
 * Shows the available cover styles. Each row has a background image loaded from its URL, a name in
 * fake bold, and an orange rounded frame marking the style in use. Every bound row is resized by
 * setCoverSize from the current screen width, so its width is half the screen minus 20dp.
 */
package com.syrilio.android.client.adapter.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.CoverStyle;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 封面风格适配器
 */
public class CoverAdapter extends BaseAdapter {

	private static final String TAG = CoverAdapter.class.getSimpleName();
	private Context context;
	private ArrayList<CoverStyle> items;

	public CoverAdapter(Context context, ArrayList<CoverStyle> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CoverHolder holder;
		if (convertView == null) {
			holder = new CoverHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_cover, null);
			holder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.linear_layout);
			holder.coverImage = (RoundImageView) convertView
					.findViewById(R.id.layer_image);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.cover_text);
			convertView.setTag(holder);
		} else {
			holder = (CoverHolder) convertView.getTag();
		}

		CoverStyle style = items.get(position);
		if (style != null) {

			// The image is requested on every bind without an empty-URL check, unlike the name
			// below.
			ImageLoader.getInstance().displayImage(style.getStyleBgUrl(), holder.coverImage);

			// Only isUsing == 1 gets the orange frame. Any other value clears the background with
			// resource 0, which also resets a recycled row.
			if (style.getIsUsing() == 1) {
				holder.linearLayout
						.setBackgroundResource(R.drawable.common_round_orange_linear_shape10);

			} else {
				holder.linearLayout.setBackgroundResource(0);
			}
			if (!StringUtils.isEmpty(style.getStyleName())) {
				holder.titleText.setText(style.getStyleName());
				holder.titleText.getPaint().setFakeBoldText(true);
			} else {
				holder.titleText.setText("");
			}
			setCoverSize(holder.linearLayout);
		}

		return convertView;
	}

	private final class CoverHolder {
		private LinearLayout linearLayout;
		private TextView titleText;
		private RoundImageView coverImage;
	}

	// 根据屏幕动态设置图片大小
	private void setCoverSize(View view) {
		// Width is half of the screen width minus 20dp. Height is a fixed 273dp on a
		// 720-pixel-wide screen; otherwise it is width × 546 / 353 in integer math. For example, a
		// 1080-pixel screen where dpToPx(20) gives 60 yields width 510 and height 788.
		int screenWidth = DisplayUtils2.getScreenWidth(context);
		// The screen width is logged on every call, which means once per bound row.
		LogUtils.logError(TAG, "screenWidth", "" + screenWidth);
		int layoutWidth = 0;
		int layoutHeight = 0;
		if (screenWidth == 720) {
			layoutWidth = (720 - DisplayUtils.dpToPx(context, 20)) / 2;
			layoutHeight = DisplayUtils.dpToPx(context,273);
		} else {
			layoutWidth = (screenWidth - DisplayUtils.dpToPx(context, 20)) / 2;
			layoutHeight = layoutWidth * 546 / 353;
		}
		ViewUtils.setViewSize(view, layoutWidth, layoutHeight);
	}
}
