/*
 * Binds a list of Good records to rows describing a timed discount: image, name, discount tag,
 * struck-through sale price, discount price, sales, stock, favourites, commission, the discount
 * period and an agent badge. getView inflates item_discount only for new views, caches its
 * children in a ViewHolder tag, and rebinds every field for recycled views. Each row wires three
 * tap areas. Delete passes the position to the ItemActionListener unless the good is
 * agent-sourced, share opens ShareActivity for online goods, and promote opens ShareActivity with
 * the recommend link for supplier shops or agent goods. The shop's role is read from UserSession
 * at tap time.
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
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class RecommendedList extends BaseAdapter {

    private Context context;
    private ArrayList<Good> goods;
    private LayoutInflater inflater;
    private ItemActionListener listener;
    /**
     * Shared by all rows: the default good drawable covers loading, empty URIs and failures,
     * resetViewBeforeLoading clears a recycled view before its new image arrives, and
     * RoundedBitmapDisplayer(100) rounds the corners with radius 100.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.common_default_good)// 加载时显示图片
            .showImageForEmptyUri(R.drawable.common_default_good)
            .showImageOnFail(R.drawable.common_default_good)//设置图片在加载或解码过程中发生错误显示的图片
            .cacheInMemory(true)//设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true)
            .displayer(new RoundedBitmapDisplayer(100)) // 设置成圆角图片
            .build();

    public RecommendedList(Context context, ArrayList<Good> goods) {
        this.context = context;
        this.goods = goods;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Optional; the delete handler checks for null, so with no listener set, delete taps on
     * non-agent goods do nothing.
     */
    public void setOnItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Object getItem(int i) {
        return goods.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a fresh view is inflated and looked up; a recycled one already holds its ViewHolder
        // as the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_discount, null);
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
            holder.goodsImage = (ImageView) convertView.findViewById(R.id.goods_image);
            holder.storeImage = (ImageView) convertView.findViewById(R.id.goods_image_store);
            holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
            holder.discountTag = (TextView) convertView.findViewById(R.id.goods_discount_tag);
            holder.priceText = (TextView) convertView.findViewById(R.id.price_text);
            holder.salePriceText = (TextView) convertView.findViewById(R.id.sale_price_text);
            holder.discountPriceText = (TextView) convertView.findViewById(R.id.discount_price_text);
            holder.salesNumText = (TextView) convertView.findViewById(R.id.sales_num_text);
            holder.stockText = (TextView) convertView.findViewById(R.id.stock_text);
            holder.collectionText = (TextView) convertView.findViewById(R.id.collection_text);
            holder.commissionText = (TextView) convertView.findViewById(R.id.commission_text);
            holder.commissionRateText = (TextView) convertView.findViewById(R.id.commission_rate_text);
            holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
            holder.deleteLayout= (LinearLayout) convertView.findViewById(R.id.delete_linear);
            holder.shareLayout= (LinearLayout) convertView.findViewById(R.id.share_linear);
            holder.extensionLayout= (LinearLayout) convertView.findViewById(R.id.extension_linear);
            holder.agentImage = (ImageView) convertView.findViewById(R.id.agent_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Good good = goods.get(position);
        // Cycles four backgrounds by position; position 5 gives 5 % 4 = 1 and uses
        // common_list_back2. Every branch sets a background, so a recycled row never keeps its old
        // one.
        if(position % 4 == 0) {
            holder.linearLayout.setBackgroundResource(R.drawable.common_list_back1);
        } else if(position % 4 == 1) {
            holder.linearLayout.setBackgroundResource(R.drawable.common_list_back2);
        } else if(position % 4 == 2) {
            holder.linearLayout.setBackgroundResource(R.drawable.common_list_back3);
        } else{
            holder.linearLayout.setBackgroundResource(R.drawable.common_list_back4);
        }

        // The store icon shows only when getStore() is 0, the same value printed as stock below.
        if (good.getStore() == 0) {
            holder.storeImage.setVisibility(View.VISIBLE);
        } else {
            holder.storeImage.setVisibility(View.GONE);
        }
        // Resets the image first so a recycled row for a good with no image URLs does not keep the
        // previous good's picture; the loader replaces it when a URL exists.
        holder.goodsImage.setImageResource(R.drawable.common_default_good);
        String[] images = good.getImage();
        if (images.length > 0) {
            ImageLoader.getInstance().displayImage(images[0], holder.goodsImage, imageOptions);
        }
        holder.goodsName.setText(good.getBookName());
        // Discount price times 10 divided by cost price gives the 折 rating. A discount price of 35
        // on a cost price of 50 gives 350 / 50 = 7.0, which is passed to
        // StringUtils.formatDecimal(1, ...) and followed by 折. A discount price of 0 gives 0 and
        // hides the tag.
        float discount = (good.getMDiscount().getDiscount() * 10) / good.getCostPrice();
        if (discount == 0) {
            holder.discountTag.setVisibility(View.GONE);
        } else {
            holder.discountTag.setVisibility(View.VISIBLE);
            String discountText = StringUtils.formatDecimal(1, discount) + "折";
            holder.discountTag.setText(discountText);
        }
        // The plain price view stays hidden; the sale price is shown instead, struck through, next
        // to the discount price.
        holder.priceText.setVisibility(View.GONE);
        String salePriceText = "售价：" + StringUtils.formatDecimal(2, good.getPrice());
        holder.salePriceText.setText(salePriceText);
        ViewUtils.setStrikeThrough(holder.salePriceText);

        // Final so the share and promote handlers can put it into their share titles when tapped.
        final float discountPrice = good.getMDiscount().getDiscount(); // 折扣价格
        String discountPriceText = "折扣价：" + StringUtils.formatDecimal(2, discountPrice);
        holder.discountPriceText.setText(discountPriceText);
        String salesNumText = "销量：" + good.getSales();
        holder.salesNumText.setText(salesNumText);
        String stockText = "库存：" + good.getStore();
        holder.stockText.setText(stockText);
        String collectionText = "收藏：" + good.getFavouriteTotal();
        holder.collectionText.setText(collectionText);
        String commissionText = "佣金：" + good.getCommPrice();
        holder.commissionText.setText(commissionText);
        String commissionRateText = "佣金比例：" + good.getCommission() + "%";
        holder.commissionRateText.setText(commissionRateText);
        // The period joins the discount's start and end times with 至, each formatted with
        // DateUtils.DATE_FORMAT.
        String timeSlot = DateUtils.format(good.getMDiscount().getStartTime(), DateUtils.DATE_FORMAT) +
                "至" + DateUtils.format(good.getMDiscount().getEndTime(), DateUtils.DATE_FORMAT);
        String timeText ="时间：" + timeSlot;
        holder.timeText.setText(timeText);
        if(good.isAgent()){
            holder.agentImage.setVisibility(View.VISIBLE);
        }else{
            holder.agentImage.setVisibility(View.GONE);
        }
        // Listeners are replaced on every bind, so the captured good and position belong to the
        // row's current item.
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Agent goods are not passed on for deletion; the user gets the
               // discount_agent_toast message instead of a callback.
               if(good.isAgent()){
                   ToastUtils.showToast(context,context.getString(R.string.discount_agent_toast));
               }else {
                   if (listener != null) {
                       listener.onItemAction(position);
                   }
               }
            }
        });
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rereads the good from the list at tap time; only online goods can be shared, and
                // others get the please_good_up toast.
                Good	good	=	goods.get(position);
                if(good.isOnline()){
                    // Stays empty when the good has no images, so this path still puts a
                    // share_image extra on the intent.
                    String	imageUrl="";
                    if(goods.get(position).getImage().length>0)
                        imageUrl=goods.get(position).getImage()[0];
                    // The title embeds the cost price and the discount price captured at bind
                    // time; the content is the name and book content joined by |, and the URL is
                    // the good's mark code.
                    String	title="限时折扣，超级优惠，定价"+ StringUtils.formatDecimal(2, good.getCostPrice())+"元，折后价"+ StringUtils.formatDecimal(2, discountPrice)+"元";
                    Intent	intent	=	new	Intent(context,ShareActivity.class);
                    intent.putExtra("share_title",title);
                    intent.putExtra("share_content",good.getBookName()+"|"+good.getBookContent());
                    intent.putExtra("share_url",good.getMarkCode());
                    intent.putExtra("share_image",imageUrl);
                    intent.putExtra("share_from",2);
                    context.startActivity(intent);
                }else{
                    ToastUtils.showToast(context,context.getString(R.string.please_good_up));
                }
            }
        });
        holder.extensionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Promotion rules: a supplier shop may promote any online good, while other shops
                // may promote only agent goods that are online. Each refusal shows a toast instead
                // of opening ShareActivity.
                Shop shop = UserSession.getShopInfo(context);
                Good	clicked	=	goods.get(position);
                if(shop.isSupplier()){
                    if (clicked.isOnline()) {
                        String	imageUrl="";
                        if(goods.get(position).getImage().length>0)
                            imageUrl=goods.get(position).getImage()[0];
                        // Unlike sharing, the content repeats the title after the name and the URL
                        // is the recommend link. The title's cost price comes from the good
                        // captured at bind time, and the other fields come from clicked.
                        String	title="限时折扣，超级优惠，定价"+ StringUtils.formatDecimal(2, good.getCostPrice())+"元，折后价"+ StringUtils.formatDecimal(2, discountPrice)+"元";
                        Intent	intent	=	new	Intent(context,ShareActivity.class);
                        intent.putExtra("share_title",title);
                        intent.putExtra("share_content",clicked.getBookName()+"|"+title);
                        intent.putExtra("share_url",clicked.getRecommendLink());
                        intent.putExtra("share_image",imageUrl);
                        intent.putExtra("share_from",2);
                        context.startActivity(intent);
                    } else {
                        ToastUtils.showToast(context, context.getString(R.string.please_good_up));
                    }
                }else{
                    // Non-supplier path: builds the same intent as the supplier path, but first
                    // requires the good to be agent-sourced.
                    if (clicked.isAgent()){
                        if (clicked.isOnline()) {
                            String	imageUrl = "";
                            if (goods.get(position).getImage().length > 0)
                                imageUrl = goods.get(position).getImage()[0];
                            String title = "限时折扣，超级优惠，定价" + StringUtils.formatDecimal(2, good.getCostPrice()) + "元，折后价" + StringUtils.formatDecimal(2, discountPrice) + "元";
                            Intent intent = new Intent(context, ShareActivity.class);
                            intent.putExtra("share_title", title);
                            intent.putExtra("share_content", clicked.getBookName() + "|" + title);
                            intent.putExtra("share_url", clicked.getRecommendLink());
                            intent.putExtra("share_image", imageUrl);
                            intent.putExtra("share_from", 2);
                            context.startActivity(intent);
                        } else {
                            ToastUtils.showToast(context, context.getString(R.string.please_good_up));
                        }
                    }else{
                        // Non-agent goods get this fixed message rather than a string resource.
                        ToastUtils.showToast(context,"仅代理的限时折扣商品可推广");
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Holds every child view of item_discount so the lookups run once per inflated row.
     */
    private final class ViewHolder {
        private LinearLayout linearLayout;
        private ImageView goodsImage;
        private ImageView storeImage;
        private TextView goodsName;
        private TextView discountTag;
        private TextView priceText;
        private TextView salePriceText;
        private TextView discountPriceText;
        private TextView salesNumText;
        private TextView stockText;
        private TextView collectionText;
        private TextView commissionText;
        private TextView commissionRateText;
        private TextView timeText;
        private LinearLayout deleteLayout;
        private LinearLayout shareLayout;
        private LinearLayout extensionLayout;
        private ImageView agentImage;
    }

    /**
     * Receives the position of a row whose delete area was tapped on a non-agent good; the owner
     * decides what deletion does.
     */
    public interface ItemActionListener {
        void onItemAction(int position);
    }
}
