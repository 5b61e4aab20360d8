/*
 * Shows Material items as rows with a thumbnail, title, quote and view counts, source and upload
 * time, plus quote, collect and share actions. Two settings shape each row and are read on every
 * bind. selectable shows a check box whose state lives in checkedItems, keyed by position. mode
 * picks one of three layouts: a type label with a delete action (0), an activity badge with a
 * favorite toggle (2), or the favorite toggle alone (any other value). Quote and collect taps go
 * by position to the registered listeners, while share starts ShareActivity directly with the
 * item's fields.
 */
package com.syrilio.android.client.adapter.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Material;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 素材库内容列表
 * 
 */
public class MaterialLibraryContentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds an entry only for checked positions: unchecking removes the key rather than storing
     * false. Keys are row positions, not item ids.
     */
    public HashMap<Integer, Boolean> checkedItems = new HashMap<Integer, Boolean>();
    private boolean selectable;
    private ArrayList<Material> items;
    /**
     * Defaults to 0, so rows use the type-label and delete layout until setMode is called.
     */
    private int mode;
    private OnQuoteClickListener quoteListener;
    private OnCollectClickListener collectListener;
    /**
     * One option set shared by every thumbnail. The default drawable shows while loading, for an
     * empty URL and on failure. Images are cached in memory and on disk, stretched to the view,
     * decoded as RGB_565 and drawn with a 100-pixel corner radius. resetViewBeforeLoading clears a
     * recycled row's old picture before the new one arrives.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.common_default_good)
        .showImageForEmptyUri(R.drawable.common_default_good).showImageOnFail(R.drawable.common_default_good)
        .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(
            ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
        .displayer(new RoundedBitmapDisplayer(100)).build();
    
    public MaterialLibraryContentAdapter(Context context, ArrayList<Material> items) {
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
    
    /**
     * Returns the live map, not a copy, so callers see later check changes and can clear it.
     */
    public HashMap<Integer, Boolean> getCheckedItems() {
        return checkedItems;
    }
    
    /**
     * Read on each getView, so visible rows only change after the adapter is refreshed.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContentViewHolder holder;
        
        if (convertView == null) {
            holder = new ContentViewHolder();
            
            convertView = LayoutInflater.from(context).inflate(R.layout.item_materiallibrary_content, null);
            
            holder.topLine = convertView.findViewById(R.id.top_line);
            
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.quote_checkbox);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
            holder.articleImage = (ImageView) convertView.findViewById(R.id.articles_image);
            holder.articleName = (TextView) convertView.findViewById(R.id.articles_name);
            holder.activeStatus = (ImageView) convertView.findViewById(R.id.active_status);
            holder.quoteNumText = (TextView) convertView.findViewById(R.id.quote_num_text);
            holder.readNumText = (TextView) convertView.findViewById(R.id.read_num_text);
            holder.sourceText = (TextView) convertView.findViewById(R.id.source_text);
            holder.uploadTimeText = (TextView) convertView.findViewById(R.id.upload_time_text);
            holder.quoteLayout = (LinearLayout) convertView.findViewById(R.id.quote_linear);
            holder.quoteText = (TextView) convertView.findViewById(R.id.quote_text);
            
            holder.collectLayout = (LinearLayout) convertView.findViewById(R.id.collection_linear);
            holder.collectImage = (ImageView) convertView.findViewById(R.id.collection_image);
            holder.collectText = (TextView) convertView.findViewById(R.id.collection_text);
            
            holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.share_linear);
            holder.labelImage = (ImageView) convertView.findViewById(R.id.label_image);
            
            convertView.setTag(holder);
        } else {
            holder = (ContentViewHolder) convertView.getTag();
        }
        
        final Material material = items.get(position);
        // A null entry skips all binding, so the row keeps whatever a recycled view last showed,
        // or the layout's defaults.
        if (material != null) {
            // Only the first row hides its top divider.
            if (position == 0) {
                holder.topLine.setVisibility(View.GONE);
            } else {
                holder.topLine.setVisibility(View.VISIBLE);
            }
            
            if (selectable) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // The listener is attached before setChecked. Restoring the saved state therefore
                // fires this row's new listener with its current position, not the previous
                // listener holding another row's position. The put or remove that fires matches
                // what is already stored.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            checkedItems.put(position, true);
                        } else {
                            checkedItems.remove(position);
                        }
                    }
                });
                // Presence of any key counts as checked, whatever value it maps to.
                boolean isChecked = checkedItems.get(position) != null ? true : false;
                holder.checkBox.setChecked(isChecked);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            
            // Backgrounds cycle through four drawables by position modulo 4: position 5 gets the
            // second, position 8 the first.
            if (position % 4 == 0) {
                // 第1行的背景
                holder.contentLayout.setBackgroundResource(R.drawable.common_list_back1);
            } else if (position % 4 == 1) {
                // 第2行的背景
                holder.contentLayout.setBackgroundResource(R.drawable.common_list_back2);
            } else if (position % 4 == 2) {
                // 第3行的背景
                holder.contentLayout.setBackgroundResource(R.drawable.common_list_back3);
            } else {
                // 第4行的背景
                holder.contentLayout.setBackgroundResource(R.drawable.common_list_back4);
            }
            
            // Loads asynchronously; a null or empty URL shows the default drawable set in
            // imageOptions.
            ImageLoader.getInstance().displayImage(material.getImgUrl(), holder.articleImage, imageOptions);
            if (!StringUtils.isEmpty(material.getTitle())) {
                holder.articleName.setText(material.getTitle());
            } else {
                holder.articleName.setText("");
            }
            
            // Counts arrive as strings, and an empty one is shown as 0 rather than left blank.
            if (!StringUtils.isEmpty(material.getReferenceCount())) {
                String quoteCount = "引用数：" + material.getReferenceCount();
                holder.quoteNumText.setText(quoteCount);
            } else {
                holder.quoteNumText.setText("引用数：0");
            }
            
            if (!StringUtils.isEmpty(material.getVisitCount())) {
                String readCount = "浏览量：" + material.getVisitCount();
                holder.readNumText.setText(readCount);
            } else {
                holder.readNumText.setText("浏览量：0");
            }
            
            if (!StringUtils.isEmpty(material.getSource())) {
                String source = "来源：" + material.getSource();
                holder.sourceText.setText(source);
            } else {
                holder.sourceText.setText("来源：未知");
            }
            
            // Unlike the fields above, the create time is passed to DateUtils.format without an
            // empty check.
            String uploadTime = "上传时间：" + DateUtils.format(material.getCreateTime(), DateUtils.DATE_FORMAT);
            holder.uploadTimeText.setText(uploadTime);
            
            // 引用和取消引用
            if (material.getIsReference() == 1) {
                // Only an isReference of 1 counts as quoted; any other value offers the quote
                // action.
                holder.quoteText.setText("取消引用");
            } else {
                holder.quoteText.setText("引用");
            }
            
            // The tap only reports the position; changing the quote state and refreshing the list
            // is up to the listener's owner.
            holder.quoteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (quoteListener != null) {
                        quoteListener.onQuoteClick(position);
                    }
                }
            });
            
            // In mode 0 the collect slot becomes a delete action and the type label is shown.
            // Types 1, 3, 4, 5 and 6 get their own icon. For any other type the label stays
            // visible with whatever image it already had.
            if (mode == 0) {
                holder.activeStatus.setVisibility(View.GONE);
                holder.collectText.setText("删除");
                holder.collectImage.setImageResource(R.drawable.good_list_delete);
                
                holder.labelImage.setVisibility(View.VISIBLE);
                switch (material.getType()) {
                    case 1:// 文章
                        holder.labelImage.setImageResource(R.drawable.media_type_article);
                        break;
                    case 3:// 音频
                        holder.labelImage.setImageResource(R.drawable.media_type_audio);
                        break;
                    case 4:// 视频
                        holder.labelImage.setImageResource(R.drawable.media_type_video);
                        break;
                    case 5:// 活动
                        holder.labelImage.setImageResource(R.drawable.media_type_active);
                        break;
                    case 6:// 问卷
                        holder.labelImage.setImageResource(R.drawable.media_type_vote);
                        break;
                }
            } else if (mode == 2) {
                // Status 1 and status 2 each get their own badge; every other status, 0 included,
                // uses the ended badge.
                holder.activeStatus.setVisibility(View.VISIBLE);
                
                int status = material.getActivityStatus();
                if (status == 1) {
                    holder.activeStatus.setImageResource(R.drawable.active_status_going);
                } else if (status == 2) {
                    holder.activeStatus.setImageResource(R.drawable.active_status_no_start);
                } else {
                    holder.activeStatus.setImageResource(R.drawable.active_status_end);
                }
                
                holder.labelImage.setVisibility(View.GONE);
                if (material.getIsFavorite() == 1) {// 收藏中
                    holder.collectImage.setImageResource(R.drawable.item_collection);
                    holder.collectText.setText("取消收藏");
                } else {
                    holder.collectImage.setImageResource(R.drawable.item_uncollection);
                    holder.collectText.setText("收藏");
                }
            } else {
                // Every mode other than 0 and 2 hides both the badge and the type label and shows
                // the same favorite toggle as mode 2.
                holder.activeStatus.setVisibility(View.GONE);
                holder.labelImage.setVisibility(View.GONE);
                if (material.getIsFavorite() == 1) {// 收藏中
                    holder.collectImage.setImageResource(R.drawable.item_collection);
                    holder.collectText.setText("取消收藏");
                } else {
                    holder.collectImage.setImageResource(R.drawable.item_uncollection);
                    holder.collectText.setText("收藏");
                }
            }
            
            // In mode 0 this slot reads as delete, so the listener must check the mode to tell a
            // delete from a favorite toggle.
            holder.collectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (collectListener != null) {
                        collectListener.onCollectClick(position);
                    }
                }
            });
            
            // 分享
            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty intro is replaced by the share_notice_default string, so the share
                    // screen always gets body text.
                    String intro = material.getIntro();
                    String shareContent = "";
                    if (StringUtils.isEmpty(intro)) {
                        shareContent = context.getString(R.string.share_notice_default);
                    } else {
                        shareContent = intro;
                    }
                    
                    // No FLAG_ACTIVITY_NEW_TASK is added, so the constructor's context must be one
                    // that can start activities directly.
                    Intent intent = new Intent(context, ShareActivity.class);
                    intent.putExtra("share_title", material.getTitle());
                    intent.putExtra("share_content", shareContent);
                    
                    // Quoted items share their new share URL; all others share the plain share
                    // URL.
                    if (material.getIsReference() == 1) {// 引用
                        intent.putExtra("share_url", material.getNewShareUrl());
                    } else {
                        intent.putExtra("share_url", material.getShareUrl());
                    }
                    
                    intent.putExtra("share_image", material.getImgUrl());
                    // share_from is 3 here and in the self-media adapter's share action.
                    intent.putExtra("share_from", 3);
                    context.startActivity(intent);
                }
            });
        }
        
        return convertView;
    }
    
    /**
     * Like selectable, mode is read during getView, so already visible rows change only after a
     * refresh.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
    
    /**
     * Cached in each row's tag, so findViewById runs only when a row is first inflated.
     */
    private final class ContentViewHolder {
        private View topLine;
        private CheckBox checkBox;// 是否选择
        private LinearLayout contentLayout;
        private ImageView articleImage;
        private TextView articleName;
        private ImageView activeStatus;
        private TextView quoteNumText;
        private TextView readNumText;
        private TextView sourceText;
        private TextView uploadTimeText;
        private LinearLayout quoteLayout;
        private TextView quoteText;
        private LinearLayout collectLayout;
        private ImageView collectImage;
        private TextView collectText;
        private LinearLayout shareLayout;
        
        // 图标
        private ImageView labelImage;
    }
    
    /**
     * 引用监听器
     * 
     */
    public interface OnQuoteClickListener {
        /**
         * index is the tapped row's adapter position.
         */
        public void onQuoteClick(int index);
    }
    
    public void setOnQuoteClickListener(OnQuoteClickListener onQuoteClickListener) {
        this.quoteListener = onQuoteClickListener;
    }
    
    /**
     * 收藏监听器
     * 
     */
    public interface OnCollectClickListener {
        /**
         * Fires both for the favorite toggle and, in mode 0, for the delete action.
         */
        public void onCollectClick(int index);
    }
    
    public void setOnCollectClickListener(OnCollectClickListener onCollectClickListener) {
        this.collectListener = onCollectClickListener;
    }
}
