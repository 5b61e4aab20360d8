/*
 * Shows Material items as grid cells in a RecyclerView, each with a cover, an overlay and a title.
 * A tap opens the item's shareUrl in WebViewActivity when that url is non-empty. Every bind sizes
 * the cell from the screen width and sets its margins, and positions 0 to 2 get a different margin
 * from all later positions.
 */
package com.syrilio.android.client.adapter.home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Material;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ListenGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<Material> items;
    private LayoutInflater inflater;

    public ListenGridAdapter(Context context, ArrayList<Material> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The cell uses the same layout as LikeListenAdapter's grid cells, inflated against the
        // RecyclerView without attaching to it.
        View view = inflater.inflate(R.layout.item_book_like_listen_grid, viewGroup, false);
        return new ListenGridHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final Material material = items.get(position);
        // The cast holds because onCreateViewHolder only ever creates ListenGridHolder.
        ListenGridHolder h = (ListenGridHolder) viewHolder;
        ImageLoader.getInstance().displayImage(material.getImgUrl(), h.image);
        h.text.setText(material.getTitle());
        h.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty shareUrl makes the tap do nothing.
                if (!StringUtils.isEmpty(material.getShareUrl())) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", material.getShareUrl());
                    context.startActivity(intent);
                }
            }
        });

        /** 设置宽度 **/
        int margin = DisplayUtils.dpToPx(context, 58);
        // Cover side = (screen width - 58dp) / 3, and the cell height adds 45dp for the title. For
        // example, on a 1080 px screen where 58dp is 174 px and 45dp is 135 px, the cover is 302 x
        // 302 and the cell is 437 px tall.
        int widthS = (DisplayUtils.getScreenWidth(context) - margin) / 3;
        int widthD = (DisplayUtils.getScreenWidth(context) - margin) / 3;
        int itemHeight = widthD + DisplayUtils.dpToPx(context, 45);
        ViewUtils.setViewSize(h.layer, widthS, widthD);
        ViewUtils.setViewSize(h.image, widthS, widthD);

        // For example, 8dp at 24 px gives 24 px on every side, while positions 0, 1 and 2 get 48
        // px in the doubled slot.
        int padding = DisplayUtils.dpToPx(context, 8);
        LinearLayout layout = h.container;

        /** 包括上下左右的边距 **/
        if (position == 0) {
            // Positions 0, 1 and 2 double the fourth margin argument. Every later position gets
            // padding on all sides whatever position % 3 is, so the last three branches give the
            // same result.
            ViewUtils.setViewMargins(layout, widthS, itemHeight, padding, padding * 2, padding, padding);
        } else if (position == 1) {
            ViewUtils.setViewMargins(layout, widthS, itemHeight, padding, padding * 2, padding, padding);
        } else if (position == 2) {
            ViewUtils.setViewMargins(layout, widthS, itemHeight, padding, padding * 2, padding, padding);
        } else if (position % 3 == 0) {
            ViewUtils.setViewMargins(layout, widthS, itemHeight, padding, padding, padding, padding);
        } else if (position % 3 == 1) {
            ViewUtils.setViewMargins(layout, widthS, itemHeight, padding, padding, padding, padding);
        } else if (position % 3 == 2) {
            ViewUtils.setViewMargins(layout, widthS, itemHeight, padding, padding, padding, padding);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 whenever ListUtils.isEmpty reports the list as empty, so an empty list shows
        // no cells.
        return !ListUtils.isEmpty(items) ? items.size() : 0;
    }

    /**
     * Caches a cell's views once per created holder.
     */
    private class ListenGridHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        RoundImageView image;
        TextView text;
        ImageView layer;

        ListenGridHolder(View v) {
            super(v);
            container = (LinearLayout) v.findViewById(R.id.linear_layout);
            image = (RoundImageView) v.findViewById(R.id.listen_image);
            text = (TextView) v.findViewById(R.id.listen_text);
            layer = (ImageView) v.findViewById(R.id.layer_image);
        }
    }
}
