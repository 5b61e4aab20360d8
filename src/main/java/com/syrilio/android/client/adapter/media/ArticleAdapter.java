/*
 * Binds a list of MediaArticle entries to list rows and turns each row's buttons into actions.
 * getView inflates or recycles a row through a view holder, fills it from the article at that
 * position, and wires the edit, delete, group and share buttons. Edit and share start activities
 * directly, while delete and group pass the position to listeners set through setDeleteListener
 * and setGroupListener. In select mode each row shows a check box whose state is kept in
 * checkedPositions by position, so callers read that map to learn which rows are ticked.
 * setSelectMode only sets a flag, so rows show the change when getView binds them again.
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
import com.syrilio.android.client.model.MediaArticle;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.ui.media.article.MyArticleEditActivity;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

/**
 * 素材--我的图文 Adapter类
 */
public class ArticleAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, show toasts and start the edit and share activities.
     */
    private Context context;
    /**
     * Held by reference, so changes the caller makes to this list show up in getCount and getView
     * the next time the list view asks for them.
     */
    private ArrayList<MediaArticle> articles;
    /**
     * Keys are row positions. A key is present only while that row is ticked and its value is
     * always true, so lookups test for null rather than reading the value.
     */
    public HashMap<Integer, Boolean> checkedPositions = new HashMap<>();
    /**
     * Holds the last intent built by the edit button.
     */
    private Intent intent;

    // 多选模式
    private boolean selectMode;
    /**
     * Shared by every row's image load. A placeholder shows while loading, for an empty URL and on
     * failure, and images are cached in memory and on disk, stretched to fill the view, decoded as
     * RGB_565 and drawn with rounded corners of radius 100. Resetting the view before loading
     * stops a recycled row from briefly showing the previous article's image.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.common_default_good)
            .showImageForEmptyUri(R.drawable.common_default_good)
            .showImageOnFail(R.drawable.common_default_good)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true)
            .displayer(new RoundedBitmapDisplayer(100))
            .build();

    public ArticleAdapter(Context context, ArrayList<MediaArticle> articles) {
        this.context = context;
        this.articles = articles;
    }

    /**
     * Only changes the flag; rows already on screen keep their check box state until getView binds
     * them again.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an article's id changes if the list is reordered.
        return position;
    }

    /**
     * Returns the same map object as the public field, so the caller sees later ticks and unticks
     * without calling again.
     */
    public HashMap<Integer, Boolean> getCheckedPositions() {
        return checkedPositions;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ArticleViewHolder holder;
        // A fresh view is inflated, and its child views are looked up once and stored in a holder
        // attached as the tag. A recycled view reuses that holder and skips the lookups.
        if (convertView == null) {
            holder = new ArticleViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_media_article, null);
            holder.topLine = convertView.findViewById(R.id.top_line);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.backLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
            holder.image = (ImageView) convertView.findViewById(R.id.article_image);
            holder.name = (TextView) convertView.findViewById(R.id.article_name);
            holder.type = (TextView) convertView.findViewById(R.id.article_type);
            holder.from = (TextView) convertView.findViewById(R.id.article_from);
            holder.createTime = (TextView) convertView.findViewById(R.id.create_time);
            holder.browseNum = (TextView) convertView.findViewById(R.id.browse_num);
            holder.likeNum = (TextView) convertView.findViewById(R.id.click_like_num);
            holder.commentNum = (TextView) convertView.findViewById(R.id.comment_num);
            holder.editLayout = (LinearLayout) convertView.findViewById(R.id.edit_linear);
            holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.delete_linear);
            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.group_linear);
            holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.share_linear);

            convertView.setTag(holder);
        } else {
            holder = (ArticleViewHolder) convertView.getTag();
        }

        final MediaArticle article = articles.get(position);
        // A null entry skips all binding, so the row is returned as inflated or recycled, still
        // showing whatever it held before.
        if (article != null) {
            // The divider above the row is hidden for the first row only.
            if (position == 0) {
                holder.topLine.setVisibility(View.GONE);
            } else {
                holder.topLine.setVisibility(View.VISIBLE);
            }

            // The listener is attached before the box is set from the map. If setChecked changes
            // the state it fires this same listener for this position, which writes back the state
            // it just read, so the map is unchanged. Outside select mode the box is hidden but the
            // map keeps its entries.
            if (selectMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (isChecked) {
                            checkedPositions.put(position, true);
                        } else {
                            checkedPositions.remove(position);
                        }
                    }
                });
                holder.checkBox.setChecked(this.checkedPositions.get(position) != null);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // Backgrounds cycle through four drawables by position: position 6 gives 6 % 4 = 2,
            // which selects common_list_back3.
            if (position % 4 == 0) {
                holder.backLayout.setBackgroundResource(R.drawable.common_list_back1);
            } else if (position % 4 == 1) {
                holder.backLayout.setBackgroundResource(R.drawable.common_list_back2);
            } else if (position % 4 == 2) {
                holder.backLayout.setBackgroundResource(R.drawable.common_list_back3);
            } else {
                holder.backLayout.setBackgroundResource(R.drawable.common_list_back4);
            }

            ImageLoader.getInstance().displayImage(article.getImageUrl(), holder.image, displayOptions);
            // Title, type, source and upload time are written only when present. An empty value
            // leaves the text view blank.
            holder.name.setText("");
            holder.type.setText("");
            holder.from.setText("");
            holder.createTime.setText("");
            if (!StringUtils.isEmpty(article.getTitle())) {
                holder.name.setText(article.getTitle());
            }
            if (!StringUtils.isEmpty(article.getTypeName())) {
                holder.type.setText(article.getTypeName());
            }
            // A source code other than 1, 2 or 3 matches no case and keeps the blank set above, so
            // a recycled row never shows the previous article's source.
            if (!StringUtils.isEmpty(article.getSourceType())) {
                // 来源 1：自建 2：转载 3：引用
                switch (article.getSourceType()) {
                    case "1":
                        holder.from.setText("自建");
                        break;
                    case "2":
                        holder.from.setText("转载");
                        break;
                    case "3":
                        holder.from.setText("引用");
                        break;
                }
            }
            if (!StringUtils.isEmpty(article.getUploadTime())) {
                // The raw upload time is appended to the label as given; no date formatting
                // happens here.
                String time = "上传时间:" + article.getUploadTime();
                holder.createTime.setText(time);
            }
            // Each counter falls back to the text 0 when StringUtils.isEmpty reports its value
            // empty, so every branch writes the view and a recycled row never keeps the previous
            // article's count.
            if (!StringUtils.isEmpty(article.getBrowseNum())) {
                holder.browseNum.setText(article.getBrowseNum());
            } else {
                holder.browseNum.setText(String.valueOf(0));
            }
            if (!StringUtils.isEmpty(article.getLikeNum())) {
                holder.likeNum.setText(article.getLikeNum());
            } else {
                holder.likeNum.setText(String.valueOf(0));
            }
            if (!StringUtils.isEmpty(article.getCommentNum())) {
                holder.commentNum.setText(article.getCommentNum());
            } else {
                holder.commentNum.setText(String.valueOf(0));
            }

            // Source types 2 and 3 are refused with a toast. Any other value, including an empty
            // one, opens the editor with from set to 2 and the article's media id.
            holder.editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String type = article.getSourceType();
                    if ("3".equals(type) || "2".equals(type)) {
                        // 非法操作
                        ToastUtils.showToast(context, "引用文章无法编辑");
                    } else {
                        intent = new Intent(context, MyArticleEditActivity.class);
                        intent.putExtra("from", 2);
                        intent.putExtra("media_id", article.getMediaId());
                        context.startActivity(intent);
                    }
                }
            });

            // Delete and group only report the row's position, captured when the row was bound,
            // and a click does nothing while no listener is set.
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        deleteListener.onDelete(position);
                    }
                }
            });

            holder.groupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupListener != null) {
                        groupListener.onGroup(position);
                    }
                }
            });

            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title gets a fixed prefix. The body is the article HTML reduced to plain
                    // text, or a fixed slogan when there is no HTML.
                    String shareTitle = "【示例书评】" + article.getTitle();
                    String shareContentHtml = article.getContent();

                    String shareContent = "";
                    if (StringUtils.isEmpty(shareContentHtml)) {
                        shareContent = "读评论，写课件，共享亲子阅读体验！";
                    } else {
                        // Whitelist.none() strips every tag and keeps only the text, which jsoup
                        // re-escapes. Non-breaking spaces therefore come out as "&nbsp;" and are
                        // dropped, so "<p>A&nbsp;B</p>" becomes "AB".
                        shareContent = Jsoup
                                .clean(shareContentHtml, Whitelist.none())
                                .replaceAll("&nbsp;", "");
                    }

                    // Besides title and text, the share screen receives the article's share URL
                    // and image URL, plus the value 3 under share_from.
                    Intent intent = new Intent(context, ShareActivity.class);
                    intent.putExtra("share_title", shareTitle);
                    intent.putExtra("share_content", shareContent);
                    intent.putExtra("share_url", article.getShareUrl());
                    intent.putExtra("share_image", article.getImageUrl());
                    intent.putExtra("share_from", 3);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Both stay null until their setters are called, and each click handler checks for null first.
     */
    private OnDeleteListener deleteListener;
    private OnGroupListener groupListener;

    public interface OnDeleteListener {
        void onDelete(int position);
    }

    public interface OnGroupListener {
        void onGroup(int position);
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setGroupListener(OnGroupListener groupListener) {
        this.groupListener = groupListener;
    }

    /**
     * Caches one row's child views so getView looks each one up only once per inflated row.
     */
    private final class ArticleViewHolder {
        private View topLine;
        private CheckBox checkBox;
        private LinearLayout backLayout;
        private ImageView image;
        private TextView name;
        private TextView type;
        private TextView from;
        private TextView createTime;
        private TextView browseNum;
        private TextView likeNum;
        private TextView commentNum;
        private LinearLayout editLayout;
        private LinearLayout deleteLayout;
        private LinearLayout groupLayout;
        private LinearLayout shareLayout;
    }
}
