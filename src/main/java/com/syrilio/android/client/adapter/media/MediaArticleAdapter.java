/*
 * Binds the article entries of a MediaItem list to rows with a cover, title, category, time,
 * source label and insert control. Whether an article already counts as inserted is read by media
 * id from the static map MediaAddInsetActivity.selectedMedia, so each row reflects state held by
 * that activity. Tapping insert only reports the position to the OnMediaActionListener; the row
 * switches to its inserted look only when that map holds the id at the next bind. Optional check
 * boxes record ticked positions in checkedPositions.
 */
package com.syrilio.android.client.adapter.media;

import android.content.Context;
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
import com.syrilio.android.client.model.MediaArticle;
import com.syrilio.android.client.model.MediaItem;
import com.syrilio.android.client.ui.media.MediaAddInsetActivity;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 文章Adapter
 */
public class MediaArticleAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The list is typed as the MediaItem base so it can hold mixed media; only entries whose type
     * is ARTICLE get bound.
     */
    private ArrayList<MediaItem> items;
    private OnMediaActionListener insertListener;
    // 多选模式
    private boolean selectMode;
    // 当前选中的Item
    public HashMap<Integer, Boolean> checkedPositions = new HashMap<>();

    /*
       构造函数
    */
    public MediaArticleAdapter(Context context, ArrayList<MediaItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    /*
       Adapter 回调函数
    */
    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ArticleHolder holder;

        // Child views are looked up once per inflated row and cached in the tag; recycled rows
        // reuse their ArticleHolder.
        if (convertView == null) {
            holder = new ArticleHolder();
            convertView = inflater.inflate(R.layout.item_media_add_article, null);
            holder.checkContainer = (LinearLayout) convertView.findViewById(R.id.article_check_linear);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.article_check_box);
            holder.background = (LinearLayout) convertView.findViewById(R.id.article_list_back);
            holder.cover = (ImageView) convertView.findViewById(R.id.article_image);
            holder.coverTop = (ImageView) convertView.findViewById(R.id.article_image_top);
            holder.nameView = (TextView) convertView.findViewById(R.id.article_name);
            holder.typeView = (TextView) convertView.findViewById(R.id.article_type);
            holder.sourceView = (TextView) convertView.findViewById(R.id.article_source);
            holder.timeView = (TextView) convertView.findViewById(R.id.article_time);
            holder.insertText = (TextView) convertView.findViewById(R.id.article_insert_text);
            holder.insertImage = (ImageView) convertView.findViewById(R.id.article_insert_image);
            convertView.setTag(holder);
        } else {
            holder = (ArticleHolder) convertView.getTag();
        }

        MediaArticle item = null;
        // Entries of any other type skip all binding, so such a row shows what its recycled view
        // last held, or the bare layout if it was just inflated.
        if (items.get(position).getMediaType().equals(MediaItem.MediaType.ARTICLE)) {
            item = (MediaArticle) items.get(position);

            // 背景图
            if (position % 4 == 0) {
                holder.background.setBackgroundResource(R.drawable.common_list_back1);
            } else if (position % 4 == 1) {
                holder.background.setBackgroundResource(R.drawable.common_list_back2);
            } else if (position % 4 == 2) {
                holder.background.setBackgroundResource(R.drawable.common_list_back3);
            } else if (position % 4 == 3) {
                holder.background.setBackgroundResource(R.drawable.common_list_back4);
            }

            String primaryImage = item.getPrimaryImage();
            // An empty cover url falls back to the placeholder; a non-empty one is loaded into the
            // cached view by ImageLoader.
            if (!StringUtils.isEmpty(primaryImage)) {
                ImageLoader.getInstance().displayImage(primaryImage, holder.cover);
            } else {
                holder.cover.setImageResource(R.drawable.common_default_good);
            }

            holder.coverTop.setVisibility(View.GONE);
            holder.nameView.setText(item.getTitle());
            holder.typeView.setText(item.getCategoryName());
            holder.timeView.setText(item.getCreateTime());
            // A switch on a String throws NullPointerException if getWemediaType returns null.
            // Codes "2" and "3" pick their own labels, and any other value gets the default label.
            switch (item.getWemediaType()) {
                // 转载(2)
                case "2":
                    holder.sourceView.setText("转载");
                    break;
                case "3":
                    holder.sourceView.setText("引用");
                    break;
                default:
                    holder.sourceView.setText("自建");
                    break;
            }

            if (StringUtils.isEmpty(item.getVisible())) {
            }

            // The lookup is keyed by media id, not position, so the inserted state follows the
            // article even when its row position changes.
            if (MediaAddInsetActivity.selectedMedia.containsKey(item.getMediaId())) {
                // For an inserted article both insert controls are made unclickable, and no new
                // listener is attached in this branch.
                holder.insertImage.setClickable(false);
                holder.insertText.setClickable(false);
                holder.insertImage.setImageResource(R.drawable.message_good_insert);
                holder.insertText.setText("已插入");
            } else {
                holder.insertImage.setClickable(true);
                holder.insertText.setClickable(true);
                holder.insertImage.setImageResource(R.drawable.message_good_uninsert);
                holder.insertText.setText("插入");

                // The image and the text report the same position, so either one can be tapped;
                // the listener is rebound on each bind so it captures the current position.
                holder.insertImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (insertListener != null) {
                            insertListener.onMediaSelected(position);
                        }
                    }
                });

                holder.insertText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (insertListener != null) {
                            insertListener.onMediaSelected(position);
                        }
                    }
                });
            }


            // 通用选择模式
            if (selectMode) {
                // Detaching first stops setChecked from firing the listener left from this view's
                // earlier row, which would record the wrong position.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(checkedPositions.get(position) != null);
                holder.checkContainer.setVisibility(View.VISIBLE);
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            checkedPositions.put(position, true);
                        } else {
                            checkedPositions.remove(position);
                        }
                    }
                });
            } else {
                // Outside select mode the whole map is emptied on each bind, so selections do not
                // survive leaving the mode.
                checkedPositions.clear();
                holder.checkContainer.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    // 插入按钮回调
    public void setInsertListener(OnMediaActionListener listener) {
        // Until a listener is set, insert taps do nothing.
        this.insertListener = listener;
    }

    private final class ArticleHolder {
        private LinearLayout checkContainer;    // Check布局
        private CheckBox checkBox;              // Check按钮
        private LinearLayout background;        // 背景
        private ImageView cover;                // 封面图
        private ImageView coverTop;             // 封面置顶
        private TextView nameView;              // 标题
        private TextView typeView;              // 分类
        private TextView sourceView;            // 来源
        private TextView timeView;              // 时间
        private TextView insertText;            // 插入文字
        private ImageView insertImage;          // 插入
    }
}
