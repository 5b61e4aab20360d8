/*
 * Lists category groups, each row showing a round-cornered logo, a name, a nested grid of
 * subcategories and a link to see the whole group. Every bind puts a fresh CategoryGridAdapter on
 * the row's MyGridView from reference.getList(). The grid cells then open CategoryGoodsActivity
 * with from = 1, while the row's link opens it for the whole group with from = 2. Logos load
 * through the shared ImageLoader with display options built once in the constructor.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.CategoryList;
import com.syrilio.android.client.ui.shop.looksupply.CategoryGoodsActivity;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class CategoryReferenceAdapter extends BaseAdapter {

    private Context context;
    private DisplayImageOptions imageOptions;
    private LayoutInflater inflater;
    private ArrayList<CategoryList> references;

    public CategoryReferenceAdapter(Context context, ArrayList<CategoryList> references) {
        super();
        this.context = context;
        this.references = references;
        // The same square placeholder covers loading, empty and failed URIs, and images are cached
        // in memory and on disk. RGB_565 uses two bytes per pixel instead of four, resetting
        // before loading keeps a recycled row from showing the old logo, and corners are rounded
        // with a radius of 100 px.
        this.imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.blue_square)
                .showImageForEmptyUri(R.drawable.blue_square)
                .showImageOnFail(R.drawable.blue_square)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(100))
                .build();
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return references.size();
    }

    @Override
    public Object getItem(int position) {
        return references.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final CategoryReferenceViewHolder holder;

        if (convertView==null) {
            holder = new CategoryReferenceViewHolder();
            convertView = inflater.inflate(R.layout.item_category_references_listview,null);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon_image);
            holder.name = (TextView) convertView.findViewById(R.id.name_text);
            holder.lookAllLayout = (LinearLayout) convertView.findViewById(R.id.look_all_linear);
            holder.likeGrid = (MyGridView) convertView.findViewById(R.id.like_grid);

            convertView.setTag(holder);
        }else {
            holder = (CategoryReferenceViewHolder)convertView.getTag();
        }

        final CategoryList reference = references.get(position);

        // A null entry skips binding entirely and leaves the row as it was last bound.
        if (reference != null) {
            // Called even for an empty logo; the options then show the placeholder for an empty
            // URI.
            ImageLoader.getInstance().displayImage(reference.getLogo(),holder.icon,imageOptions);
            if (!StringUtils.isEmpty(reference.getName())) {
                holder.name.setText(reference.getName());
            }

            // A new adapter is set on each bind so the nested grid shows this row's subcategories
            // rather than those of the row it was recycled from.
            holder.likeGrid.setAdapter(new CategoryGridAdapter(context,reference.getList()));

            holder.lookAllLayout.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {

                    Intent intent = new Intent(context,CategoryGoodsActivity.class);
                    intent.putExtra("category_id",reference.getId());
                    intent.putExtra("category_name",reference.getName());
                    // The value 2 here contrasts with the 1 that CategoryGridAdapter passes to the
                    // same activity.
                    intent.putExtra("from",2);

                    context.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    private class CategoryReferenceViewHolder{
        private ImageView icon;
        private TextView name;
        private LinearLayout lookAllLayout;
        private MyGridView likeGrid;
    }
}
