/*
 * Lists books with cover, name, author, press and ISBN, loading covers through Universal Image
 * Loader with one fixed option set. getView recycles rows through a tagged ViewHolder. Every text
 * field is either set or explicitly cleared, because rows are reused. The divider view is hidden
 * only on the last row.
 */
package com.syrilio.android.client.adapter.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * 书籍列表适配器
 */
public class BookItemAdapter extends BaseAdapter {

    /**
     * The same default drawable covers loading, an empty URI and a failure. Images are cached in
     * memory and on disk. RGB_565 uses two bytes per pixel with no alpha. resetViewBeforeLoading
     * clears a recycled row's old cover before the new one arrives. EXACTLY_STRETCHED scales to
     * the exact target size. RoundedBitmapDisplayer(100) rounds the corners with a radius of 100.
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

    private LayoutInflater inflater;
    /**
     * The caller's list, kept by reference; its size also decides which row is last.
     */
    private ArrayList<Book> books;

    public BookItemAdapter(Context context, ArrayList<Book> books) {
        this.books = books;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_book, null);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.book_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.book_name_text);
            holder.authorText = (TextView) convertView.findViewById(R.id.author_name_text);
            holder.pressText = (TextView) convertView.findViewById(R.id.press_text);
            holder.isbnText = (TextView) convertView.findViewById(R.id.isbn_text);
            holder.bottomView = convertView.findViewById(R.id.bottom_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Book book = books.get(position);
        // A null book leaves the row untouched, so a recycled view keeps the previous book's
        // content.
        if (book != null) {
            ImageLoader.getInstance().displayImage(book.getCoverUrl(), holder.coverImage, displayOptions);
            // Each field falls back to an empty string, so no text from a reused row survives.
            if(!StringUtils.isEmpty(book.getName())) {
                holder.nameText.setText(book.getName());
            } else {
                holder.nameText.setText("");
            }
            if(!StringUtils.isEmpty(book.getAuthor())){
                holder.authorText.setText(book.getAuthor());
            } else {
                holder.authorText.setText("");
            }
            if(!StringUtils.isEmpty(book.getPress())){
                holder.pressText.setText(book.getPress());
            } else {
                holder.pressText.setText("");
            }
            if(!StringUtils.isEmpty(book.getIsbn())) {
                // A full-width colon follows the ISBN label.
                holder.isbnText.setText("ISBN："+ book.getIsbn());
            } else {
                holder.isbnText.setText("");
            }
            // Only the final row hides the bottom view. For example, with 5 books only position 4
            // hides it, and every other row shows it again in case it was recycled from the end.
            if(position == books.size() -1){
                holder.bottomView.setVisibility(View.GONE);
            }else{
                holder.bottomView.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Caches one row's views, reached through the row's tag.
     */
    private final class ViewHolder {
        private ImageView coverImage;
        private TextView nameText;
        private TextView authorText;
        private TextView pressText;
        private TextView isbnText;
        private View bottomView;
    }
}
