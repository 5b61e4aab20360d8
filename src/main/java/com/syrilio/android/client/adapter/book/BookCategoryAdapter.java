/*
 * Binds categories into a RecyclerView where each item's own type picks its row: type 1 inflates a
 * text row with a separator and an occasional age icon, and any other type inflates an image tile.
 * getItemViewType reads the type from the category, onCreateViewHolder picks the layout from it,
 * and onBindViewHolder fills the holder. Only types 1 and 2 are filled. listType, set through
 * setListType, is read while binding and again on each tile click. It decides the tile margins,
 * the hot badge and which activity a tap opens.
 */
package com.syrilio.android.client.adapter.book;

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
import com.syrilio.android.client.model.BookCategory;
import com.syrilio.android.client.ui.book.BookCategoryListActivity;
import com.syrilio.android.client.ui.book.BookListActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 书单分类适配器
 */
public class BookCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Tag for the per-item log written while binding.
     */
    private static final String TAG = BookCategoryAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list, kept by reference and indexed by adapter position.
     */
    private ArrayList<BookCategory> categories;
    //1时点击进入书单列表，0时点击进入分类列表
    private int listType;
    /**
     * Rebuilt on every tile tap from the listType value at that moment.
     */
    private Intent intent;

    /**
     * The inflater is created once here and reused for every holder.
     */
    public BookCategoryAdapter(Context context, ArrayList<BookCategory> categories){
        this.context = context;
        this.categories = categories;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * viewType is the category's getType value: 1 gives the list row, and every other value falls
     * through to the grid tile. Passing parent with attachToRoot false supplies layout params and
     * leaves attaching to RecyclerView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if(viewType == 1) {
            View view = inflater.inflate(R.layout.item_book_category_list, parent, false);
            holder = new ListViewHolder(view);
        }else{
            View view = inflater.inflate(R.layout.item_book_category_grid, parent,false);
            holder = new GridViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry gets no binding, so a recycled holder keeps whatever it showed before.
        if(categories.get(position) != null) {
            final BookCategory category = categories.get(position);
            LogUtils.logError(TAG, "BookCategory_info", category.toString());
            // Switches on the same type used in onCreateViewHolder, so each cast below matches the
            // holder class that was created for it.
            switch (getItemViewType(position)) {
                //列表
                case 1:
                    ListViewHolder listHolder = (ListViewHolder) holder;
                    listHolder.nameText.setText(category.getName());
                    //第一项没有横线
                    if(position == 0) {
                        // Both branches set visibility and padding so a recycled row never keeps
                        // the first row's values. Row 0 drops the separator and gets 15dp top
                        // padding, while other rows get zero top padding.
                        listHolder.lineView.setVisibility(View.GONE);
                        listHolder.listLayout.setPadding(0, DisplayUtils.dpToPx(context, 15), 0, DisplayUtils.dpToPx(context, 5));
                    } else {
                        listHolder.lineView.setVisibility(View.VISIBLE);
                        listHolder.listLayout.setPadding(0, 0, 0, DisplayUtils.dpToPx(context, 5));
                    }
                    //为第一、九、十九、三十项设置图标
                    if(position == 0) {
                        listHolder.logoImage.setImageResource(R.drawable.book_age1);
                    } else if(position == 8) {
                        listHolder.logoImage.setImageResource(R.drawable.book_age2);
                    } else if(position == 18) {
                        listHolder.logoImage.setImageResource(R.drawable.book_age3);
                    } else if(position == 29) {
                        listHolder.logoImage.setImageResource(R.drawable.book_age4);
                    } else {
                        // The icon must be cleared because holders are recycled; otherwise a row
                        // bound earlier at position 8 would carry its icon to a plain row.
                        listHolder.logoImage.setImageDrawable(null);
                    }
                    LogUtils.logError("onBindViewHolder", "position", position + "");
                    break;
                //宫格
                case 2:
                    GridViewHolder gridHolder = (GridViewHolder) holder;
                    ImageLoader.getInstance().displayImage(category.getImageUrl(), gridHolder.logoImage);
                    gridHolder.nameText.setText(category.getName());
                    //item的长宽
                    int margin = DisplayUtils.dpToPx(context, 50);
                    int imageWidth = (DisplayUtils.getScreenWidth(context) - margin)/4;
                    // Same formula as the width, so the image is square.
                    int imageHeight = (DisplayUtils.getScreenWidth(context) - margin)/4;
                    int lastHeight = (int)(imageWidth * 1.6f);
                    int otherMargin = DisplayUtils.dpToPx(context, 5);
                    //设置图片宽高
                    ViewUtils.setViewSize(gridHolder.logoImage, imageWidth, imageHeight);
                    // When listType is 1, five tiles (positions 0 to 4) get the larger margin
                    // instead of four. The call tripling the second margin argument is the
                    // enlarged one.
                    boolean isContainElement = listType == 1 ? true : false;
                    //设置宫格尺寸与边距，前几项的上边距加大
                    if(position == 0 || position == 1 || position == 2 || position == 3 || (isContainElement && position == 4)) {
                        ViewUtils.setViewMargins(gridHolder.gridLayout, imageWidth, lastHeight, otherMargin, otherMargin * 3, otherMargin, otherMargin);
                    } else {
                        ViewUtils.setViewMargins(gridHolder.gridLayout, imageWidth, lastHeight, otherMargin, otherMargin, otherMargin, otherMargin);
                    }
                    //listType为0时前两项显示热门图标
                    boolean isFirstPage = listType == 0 ? true : false;
                    // The hot badge appears only on positions 0 and 1, and only when listType is
                    // 0. GONE resets any recycled tile.
                    if(isFirstPage && (position == 0 || position == 1)) {
                        gridHolder.hotImage.setVisibility(View.VISIBLE);
                    } else {
                        gridHolder.hotImage.setVisibility(View.GONE);
                    }
                    // A new listener is attached on each bind and captures this position's
                    // category.
                    gridHolder.gridLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // listType 1 opens BookListActivity and 0 opens
                            // BookCategoryListActivity. The category travels under "data" with
                            // type 2, which means BookCategory must be Parcelable or Serializable
                            // for putExtra to compile.
                            if(listType == 1) {
                                intent = new Intent(context, BookListActivity.class);
                            } else if(listType == 0) {
                                intent = new Intent(context, BookCategoryListActivity.class);
                            }
                            intent.putExtra("data", category);
                            intent.putExtra("type", 2);
                            context.startActivity(intent);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when ListUtils reports the list empty, otherwise the list size.
        return !ListUtils.isEmpty(categories) ? categories.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the data, not the position, and drives both holder creation and
        // binding.
        return categories.get(position).getType();
    }

    /**
     * The value is read lazily. Tiles already bound keep their old margins and badge until they
     * are rebound, but taps use the new value at once because the listener reads the field.
     */
    public void setListType(int listType){
        this.listType = listType;
    }

    /**
     * Holds the grid tile's views, looked up once per inflated tile.
     */
    private class GridViewHolder extends RecyclerView.ViewHolder {
        LinearLayout gridLayout;
        ImageView logoImage;
        ImageView hotImage;
        TextView nameText;

        GridViewHolder(View itemView) {
            super(itemView);
            gridLayout = (LinearLayout) itemView.findViewById(R.id.grid_linear);
            logoImage = (ImageView) itemView.findViewById(R.id.grid_logo_image);
            hotImage = (ImageView) itemView.findViewById(R.id.grid_hot_image);
            nameText = (TextView) itemView.findViewById(R.id.grid_name_text);
        }
    }

    /**
     * Holds the list row's views, looked up once per inflated row.
     */
    private class ListViewHolder extends RecyclerView.ViewHolder {
        LinearLayout listLayout;
        ImageView logoImage;
        TextView nameText;
        View lineView;

        ListViewHolder(View itemView) {
            super(itemView);
            listLayout = (LinearLayout) itemView.findViewById(R.id.list_linear);
            logoImage = (ImageView) itemView.findViewById(R.id.list_logo_image);
            nameText = (TextView) itemView.findViewById(R.id.list_name_text);
            lineView = itemView.findViewById(R.id.line);
        }
    }
}
