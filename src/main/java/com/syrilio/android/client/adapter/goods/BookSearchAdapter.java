/*
 * Binds a list of Book entries into search-result rows that show title, price, author, ISBN,
 * publisher and a cover image, with one of four backgrounds in rotation. The count and every row
 * read the caller's list directly, so they always reflect its current contents. getView reuses
 * recycled rows through a BookViewHolder kept in the view tag, so the child lookups run only once
 * per inflated row.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BookSearchAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list itself, not a copy; getCount and getView read it on every call.
     */
    private ArrayList<Book> books;

    public BookSearchAdapter(Context context, ArrayList<Book> books) {
        super();
        this.context = context;
        this.books = books;
        inflater = LayoutInflater.from(this.context);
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
        // The row index doubles as the id, so ids change whenever items are inserted or removed
        // before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BookViewHolder holder;
        if (convertView==null) {
            holder = new BookViewHolder();
            // Inflated without a parent, so the root layout params from the XML are not applied to
            // the row.
            convertView = inflater.inflate(R.layout.item_book_search,null);
            holder.listBack = convertView.findViewById(R.id.list_back);
            holder.bookImage = (ImageView) convertView.findViewById(R.id.book_image);
            holder.price = (TextView) convertView.findViewById(R.id.book_price);
            holder.author = (TextView) convertView.findViewById(R.id.book_author);
            holder.publisher = (TextView) convertView.findViewById(R.id.book_publisher);
            holder.title = (TextView) convertView.findViewById(R.id.book_title);
            holder.isbn = (TextView) convertView.findViewById(R.id.book_isbn);
            // Storing the holder in the tag lets the else branch skip every findViewById when a
            // row is recycled.
            convertView.setTag(holder);
        }else {
            holder = (BookViewHolder)convertView.getTag();
        }

        Book book = books.get(position);

        // The pattern always prints two decimals and at least one integer digit: 2599 scaled below
        // gives 25.99, and 5 gives 0.05.
        DecimalFormat df = new DecimalFormat("#####0.00");
        // The model price is in hundredths of the displayed unit, so it is scaled by 0.01 before
        // formatting.
        float price = (float) (book.getPrice() * 0.01);
        holder.title.setText(book.getTitle());
        String book_price = "定价:"+ df.format(price);
        holder.price.setText(book_price);
        String author = "作者:" + book.getAuthor();
        holder.author.setText(author);
        String isbn = "ISBN:" + book.getIsbn();
        holder.isbn.setText(isbn);
        String publisher = "出版社:" + book.getPublisher();
        holder.publisher.setText(publisher);
        // The default image is set on every bind so a recycled row never keeps the previous book's
        // cover; it stays in place when there is no URL.
        holder.bookImage.setImageResource(R.drawable.common_default_good);

        // Backgrounds cycle every four rows, for example position 5 gives 5 % 4 = 1 and so the
        // second drawable.
        if (position % 4 == 0) {
            holder.listBack.setBackgroundResource(R.drawable.common_list_back1);
        }else if (position % 4 == 1) {
            holder.listBack.setBackgroundResource(R.drawable.common_list_back2);
        }else if (position % 4 == 2) {
            holder.listBack.setBackgroundResource(R.drawable.common_list_back3);
        }else if (position % 4 == 3) {
            holder.listBack.setBackgroundResource(R.drawable.common_list_back4);
        }

        // Only a non-empty URL is handed to the image loader; otherwise the default image set
        // above remains.
        if (!StringUtils.isEmpty(book.getImageUrl())) {
            ImageLoader.getInstance().displayImage(book.getImageUrl(),holder.bookImage);
        }
        return convertView;
    }

    private final class BookViewHolder{

        View listBack;
        TextView title;
        TextView price;
        TextView author;
        TextView publisher;
        TextView isbn;
        ImageView bookImage;
    }
}
