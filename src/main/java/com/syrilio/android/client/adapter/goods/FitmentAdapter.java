/*
 * Renders the shop-decoration editor as a list with one row per FitmentStyle, and reports taps on
 * each row's edit toolbar back to a host. getView switches on the module id and then on the type
 * id to pick a layout, and fills that layout from the style's fitment entries; the header row is
 * filled from the shop held in the user session instead. Some rows contain nested lists whose
 * content comes from the inner ImageAdapter and GoodsAdapter, and both of these share the outer
 * inflater. The favorite and cart icons depend on static flags in ShopFitmentActivity, which are
 * read each time a row is bound. Toolbar clicks reach the host only through the listener given to
 * setListener.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.BannerItem;
import com.syrilio.android.client.model.FitmentStyle;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.shop.fitment.ShopFitmentActivity;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.CircleImageView;
import com.syrilio.android.client.view.MyGridView;
import com.syrilio.android.client.view.MyListView;
import com.syrilio.android.client.view.ViewCacheUtil;
import com.syrilio.android.client.view.banner.BannerClickListener;
import com.syrilio.android.client.view.banner.BannerViewFactory;
import com.syrilio.android.client.view.banner.BannerViewHolder;
import com.syrilio.android.client.view.banner.BannerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * For the five known module ids, each getView call inflates a fresh row instead of reusing the
 * recycled view. So visibility changes made to toolbar buttons never carry over from one row to
 * another.
 */
public class FitmentAdapter extends BaseAdapter implements BannerClickListener{

    private Context context;
    /**
     * The adapter keeps the caller's list itself and reads its size and entries on every call.
     * Changes the host makes to the list appear after notifyDataSetChanged, and an entry's index
     * in the list is the index sent to the listener.
     */
    private ArrayList<FitmentStyle> items;
    /**
     * The inner adapters use this inflater too, so both nested lists inflate with the outer
     * adapter's context.
     */
    private LayoutInflater inflater;

    /**
     * index is the row's position when the row was bound. action is one of the numeric codes
     * listed above the click handlers in getView.
     */
    public interface OnItemActionListener {
        public void onItemAction(int index, int action);
    }

    /**
     * Stays null until setListener is called. Every click handler checks for null, so taps made
     * before then are ignored.
     */
    private OnItemActionListener listener;

    public FitmentAdapter(Context context, ArrayList<FitmentStyle> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so a row's id changes when the host moves it up or down.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        FitmentStyle fitmentStyle = items.get(position);
        View v = view;
        // Layouts are inflated without a parent, so root layout attributes that depend on a parent
        // are not applied.
        switch (fitmentStyle.getModuleId()) {
            // shop banner module
            case 10:
                // Type 12 uses the b layout, and every other type in this module falls back to the
                // c layout. The name, notice, images and refund tag all come from the session
                // shop, not from the style's fitments.
                if (12 == fitmentStyle.getTypeId()) {
                    v = inflater.inflate(R.layout.layout_fitment_banner_b, null);
                } else {
                    v = inflater.inflate(R.layout.layout_fitment_banner_c, null);
                }

                ImageView banner = (ImageView) v.findViewById(R.id.fitment_shop_banner);
                TextView title = (TextView) v.findViewById(R.id.fitment_shop_username);
                TextView desc = (TextView) v.findViewById(R.id.fitment_shop_wechat);
                TextView reject = (TextView) v.findViewById(R.id.fitment_shop_reject);
                CircleImageView headImg = (CircleImageView) v.findViewById(R.id.fitment_shop_head);
                TextView notice = (TextView) v.findViewById(R.id.fitment_shop_notice);
                Shop shopBusiness = UserSession
                        .getShopInfo(context);
                title.setText(shopBusiness.getName());
                // When the shop has no contact id, the line is cleared to empty text rather than
                // keeping whatever the layout held.
                if (!StringUtils.isEmpty(shopBusiness.getWechat())) {
                    desc.setText(new StringBuilder().append("微信:")
                            .append(shopBusiness.getWechat()).toString());
                } else {
                    desc.setText("");
                }
                // An empty notice shows the default share notice string resource.
                if (!StringUtils.isEmpty(shopBusiness.getNotice())) {
                    notice.setText(shopBusiness.getNotice());
                } else {
                    notice.setText(context.getString(R.string.share_notice_default));
                }
                // The refund tag is hidden only when the flag is "0" or empty; for any other value
                // it stays as inflated. The comparison starts from the literal, so a null flag
                // cannot throw inside equals.
                if ("0".equals(shopBusiness.getRefundAssure()) || StringUtils.isEmpty(shopBusiness.getRefundAssure())) {
                    reject.setVisibility(View.GONE);
                }
                ImageLoader.getInstance().displayImage(shopBusiness.getBanner(), banner);
                ImageLoader.getInstance().displayImage(shopBusiness.getHeadImg(), headImg);
                break;
            // goods module
            case 20:
                // Type 22 uses the v layout and type 23 the big layout; any other type uses the hl
                // layout. Each of these layouts must contain the good_first and good_second slots.
                if (22 == fitmentStyle.getTypeId()) {
                    v = inflater.inflate(R.layout.layout_fitment_good_v, null);
                } else if (23 == fitmentStyle.getTypeId()) {
                    v = inflater.inflate(R.layout.layout_fitment_good_big, null);
                } else {
                    v = inflater.inflate(R.layout.layout_fitment_good_hl, null);
                }

                // Only the first two fitments are shown, each in its fixed slot. A null or empty
                // list leaves both slots with their layout defaults, and a single entry fills only
                // the first slot.
                if(null != fitmentStyle.getFitments() && fitmentStyle.getFitments().size()>0) {
                    View goodFirstView = v.findViewById(R.id.good_first);
                    ImageView icon = (ImageView)goodFirstView.findViewById(R.id.fitment_good_image);
                    TextView goodTitle = (TextView) goodFirstView.findViewById(R.id.fitment_good_title);
                    TextView price = (TextView) goodFirstView.findViewById(R.id.fitment_good_price);
                    TextView base = (TextView) goodFirstView.findViewById(R.id.fitment_good_base);
                    ImageView favorite = (ImageView) goodFirstView.findViewById(R.id.fitment_good_favorite);

                    // showFavorite takes precedence over showShopCart, so with both set the
                    // favorite drawable is shown. With neither set, the icon is removed.
                    if(ShopFitmentActivity.showFavorite) {
                        favorite.setImageResource(R.drawable.good_style_favorite);
                        favorite.setVisibility(View.VISIBLE);
                    }else if(ShopFitmentActivity.showShopCart) {
                        favorite.setImageResource(R.drawable.good_style_shopcart);
                        favorite.setVisibility(View.VISIBLE);
                    }else {
                        favorite.setVisibility(View.GONE);
                    }

                    Good goodInfo = fitmentStyle.getFitments().get(0).getGood();
                    goodTitle.setText(goodInfo.getBookName());
                    price.setText(String.valueOf(goodInfo.getPrice()));
                    // The cost price gets a strike-through and a text label in front of it. The
                    // sale price is shown as plain String.valueOf output.
                    ViewUtils.setStrikeThrough(base);
                    base.setText(String.valueOf("定价:" + goodInfo.getCostPrice()));

                    String[] images = goodInfo.getImage();
                    if (images.length > 0 && !StringUtils.isEmpty(images[0])) {
                        ImageLoader.getInstance().displayImage(images[0], icon);
                    }
                }

                // This binds the second slot exactly as the first, and is reached only when at
                // least two fitments exist.
                if(null != fitmentStyle.getFitments() && fitmentStyle.getFitments().size()>1) {
                    View goodSecondView = v.findViewById(R.id.good_second);
                    ImageView icon = (ImageView)goodSecondView.findViewById(R.id.fitment_good_image);
                    TextView goodTitle = (TextView) goodSecondView.findViewById(R.id.fitment_good_title);
                    TextView price = (TextView) goodSecondView.findViewById(R.id.fitment_good_price);
                    TextView base = (TextView) goodSecondView.findViewById(R.id.fitment_good_base);
                    ImageView favorite = (ImageView) goodSecondView.findViewById(R.id.fitment_good_favorite);

                    if(ShopFitmentActivity.showFavorite) {
                        favorite.setImageResource(R.drawable.good_style_favorite);
                        favorite.setVisibility(View.VISIBLE);
                    }else if(ShopFitmentActivity.showShopCart) {
                        favorite.setImageResource(R.drawable.good_style_shopcart);
                        favorite.setVisibility(View.VISIBLE);
                    }else {
                        favorite.setVisibility(View.GONE);
                    }

                    Good goodInfo = fitmentStyle.getFitments().get(1).getGood();
                    goodTitle.setText(goodInfo.getBookName());
                    price.setText(String.valueOf(goodInfo.getPrice()));
                    ViewUtils.setStrikeThrough(base);
                    base.setText(String.valueOf("定价:" + goodInfo.getCostPrice()));

                    String[] images = goodInfo.getImage();
                    if (images.length > 0 && !StringUtils.isEmpty(images[0])) {
                        ImageLoader.getInstance().displayImage(images[0], icon);
                    }
                }
                break;
            // navigation module
            case 30:
                // Type 31 is a fixed four-icon layout that reads entries 0 to 3 directly, so it
                // needs at least four fitments; any further entries are ignored. Other nav types
                // list the name of every fitment in a nested list.
                if (31 == fitmentStyle.getTypeId()) {
                    v = inflater.inflate(R.layout.layout_fitment_nav_i, null);
                    CircleImageView imgView1 = (CircleImageView) v.findViewById(R.id.fitment_nav_img1);
                    TextView navName1 = (TextView) v.findViewById(R.id.fitment_nav_name1);
                    CircleImageView imgView2 = (CircleImageView) v.findViewById(R.id.fitment_nav_img2);
                    TextView navName2 = (TextView) v.findViewById(R.id.fitment_nav_name2);
                    CircleImageView imgView3 = (CircleImageView) v.findViewById(R.id.fitment_nav_img3);
                    TextView navName3 = (TextView) v.findViewById(R.id.fitment_nav_name3);
                    CircleImageView imgView4 = (CircleImageView) v.findViewById(R.id.fitment_nav_img4);
                    TextView navName4 = (TextView) v.findViewById(R.id.fitment_nav_name4);

                    String image1 = fitmentStyle.getFitments().get(0).getImage();
                    String image2 = fitmentStyle.getFitments().get(1).getImage();
                    String image3 = fitmentStyle.getFitments().get(2).getImage();
                    String image4 = fitmentStyle.getFitments().get(3).getImage();

                    if (!image1.startsWith("http")) {
                        image1 = "file://" + image1;
                    }
                    if (!image2.startsWith("http")) {
                        image2 = "file://" + image2;
                    }
                    if (!image3.startsWith("http")) {
                        image3 = "file://" + image3;
                    }
                    if (!image4.startsWith("http")) {
                        image4 = "file://" + image4;
                    }
                    ImageLoader.getInstance().displayImage(image1, imgView1);
                    ImageLoader.getInstance().displayImage(image2, imgView2);
                    ImageLoader.getInstance().displayImage(image3, imgView3);
                    ImageLoader.getInstance().displayImage(image4, imgView4);

                    navName1.setText(fitmentStyle.getFitments().get(0).getName());
                    navName2.setText(fitmentStyle.getFitments().get(1).getName());
                    navName3.setText(fitmentStyle.getFitments().get(2).getName());
                    navName4.setText(fitmentStyle.getFitments().get(3).getName());

                } else {
                    v = inflater.inflate(R.layout.layout_fitment_nav_t, null);

                    // Each fitment becomes a one-key map, and SimpleAdapter binds the "name" key
                    // into R.id.nav_name of every item row. The result is one row per fitment, in
                    // list order.
                    MyListView listView = (MyListView) v.findViewById(R.id.nav_v_listview);
                    List<Map<String, String>> data = new ArrayList();
                    for (int i = 0; i < fitmentStyle.getFitments().size(); i++) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("name", fitmentStyle.getFitments().get(i).getName());
                        data.add(map);
                    }
                    SimpleAdapter adapter = new SimpleAdapter(context,
                            data, R.layout.item_fitment_nav_t,
                            new String[]{"name"},
                            new int[]{R.id.nav_name});
                    listView.setAdapter(adapter);
                }
                break;
            // advertisement module
            case 40:
                // Type 42 builds an auto-scrolling carousel. Every other ad type stacks the images
                // in a nested list.
                if (42 == fitmentStyle.getTypeId()) {
                    v = inflater.inflate(R.layout.layout_fitment_ad_r, null);
                    // Each image is wrapped in a BannerItem and then read back out as a URL, which
                    // gives one carousel page per fitment in fitment order. These URLs are passed
                    // on exactly as stored.
                    ArrayList<BannerItem> images = new ArrayList<BannerItem>();
                    for (int i = 0; i < fitmentStyle.getFitments().size(); i++) {
                        BannerItem bannerItem = new BannerItem();
                        bannerItem.setImageUrl(fitmentStyle.getFitments().get(i).getImage());
                        images.add(bannerItem);
                    }
                    //设置轮播图
                    BannerView bannerView = (BannerView) v.findViewById(R.id.bannerview);
                    List<String> strings=new ArrayList();
                    for (int i = 0; i < images.size(); i++) {
                        strings.add(images.get(i).getImageUrl());
                    }
                    // The factory returns a new BannerViewHolder for each call, so no pages share
                    // a holder.
                    bannerView.setPages(new BannerViewFactory() {
                        @Override
                        public Object createHolder() {
                            return  createView();
                        }

                        public BannerViewHolder createView() {
                            return new BannerViewHolder();
                        }
                    },strings);
                    // The first drawable is for an unselected indicator point and the second for
                    // the selected one.
                    bannerView.setPointDrawables(new int[]{R.drawable.common_banner_point_unselect,R.drawable.common_banner_point_select});
                    // This adapter registers itself for carousel callbacks, and its onPageSelected
                    // does nothing.
                    bannerView.setBannerClickListener(this);
                    bannerView.setIndicatorAlign(BannerView.IndicatorAlign.CENTER_HORIZONTAL);
                    bannerView.setInterval(3000L);
                } else {
                    v = inflater.inflate(R.layout.layout_fitment_ad_s, null);
                    MyListView listView = (MyListView) v.findViewById(R.id.ad_s_listview);
                    ArrayList<String> images = new ArrayList<String>();
                    for (int i = 0; i < fitmentStyle.getFitments().size(); i++) {
                        images.add(fitmentStyle.getFitments().get(i).getImage());
                    }
                    listView.setAdapter(new ImageAdapter(images));
                }
                break;
            // recommendation module
            case 50:
                // Type 52 uses a vertical list and type 53 a big-item list; every other type shows
                // the goods in a grid. In each case the row header shows the style's title.
                if (fitmentStyle.getTypeId() == 52) {
                    v = inflater.inflate(R.layout.layout_fitment_recom_v, null);
                    ((TextView) v.findViewById(R.id.good_header_name)).setText(fitmentStyle.getTitle());
                    MyListView listView = (MyListView) v.findViewById(R.id.recom_listview);
                    ArrayList<Good> goods = new ArrayList<Good>();
                    for (int i = 0; i < fitmentStyle.getFitments().size(); i++) {
                        goods.add(fitmentStyle.getFitments().get(i).getGood());
                    }
                    // The type id is passed along so that GoodsAdapter picks the item layout that
                    // matches this container: 52 gives item v, 53 gives item big, and anything
                    // else gives item hl.
                    listView.setAdapter(new GoodsAdapter(goods, fitmentStyle.getTypeId()));
                } else if (fitmentStyle.getTypeId() == 53) {
                    v = inflater.inflate(R.layout.layout_fitment_recom_big, null);
                    ((TextView) v.findViewById(R.id.good_header_name)).setText(fitmentStyle.getTitle());
                    MyListView listView = (MyListView) v.findViewById(R.id.recom_listview);
                    ArrayList<Good> goods = new ArrayList<Good>();
                    for (int i = 0; i < fitmentStyle.getFitments().size(); i++) {
                        goods.add(fitmentStyle.getFitments().get(i).getGood());
                    }
                    listView.setAdapter(new GoodsAdapter(goods, fitmentStyle.getTypeId()));
                }else {
                    v = inflater.inflate(R.layout.layout_fitment_recom_h, null);
                    ((TextView) v.findViewById(R.id.good_header_name)).setText(fitmentStyle.getTitle());
                    MyGridView gridView = (MyGridView) v.findViewById(R.id.recom_gridview);
                    ArrayList<Good> goods = new ArrayList<Good>();
                    for (int i = 0; i < fitmentStyle.getFitments().size(); i++) {
                        goods.add(fitmentStyle.getFitments().get(i).getGood());
                    }
                    gridView.setAdapter(new GoodsAdapter(goods, fitmentStyle.getTypeId()));
                }
                break;
        }

        // Every row layout must hold a fitment_edit bar containing the delete, up and down
        // buttons. The insert and edit buttons are looked up across the whole row, so they can sit
        // anywhere in it.
        View orginalView = v.findViewById(R.id.fitment_edit);

        View insertView = v.findViewById(R.id.fitment_edit_insert);
        View editView = v.findViewById(R.id.fitment_edit_edit);
        View deleteView = orginalView.findViewById(R.id.fitment_edit_delete);
        View upView = orginalView.findViewById(R.id.fitment_edit_up);
        View downView = orginalView.findViewById(R.id.fitment_edit_down);

        // Header and goods modules cannot be deleted. Every other module shows the delete button
        // as inflated.
        if(fitmentStyle.getModuleId() == 10 || fitmentStyle.getModuleId() == 20) {
            deleteView.setVisibility(View.GONE);
        }

        // Row 0 never moves, and row 1 cannot move up into row 0's place. For example, with five
        // rows, row 0 has neither arrow, row 1 has only down, rows 2 and 3 have both, and row 4
        // has only up.
        if (position == 0 || position == 1) {
            upView.setVisibility(View.GONE);
        }

        if (position == 0 || position == items.size()-1) {
            downView.setVisibility(View.GONE);
        }

        // action codes: 101 insert, 102 edit, 103 delete, 104 move up, 105 move down
        insertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index reported is the position captured when this row was bound. After the
                // host reorders the list, notifyDataSetChanged rebinds the rows with their current
                // positions.
                if(null!=listener) {
                    listener.onItemAction(position, 101);
                }
            }
        });

        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null!=listener) {
                    listener.onItemAction(position, 102);
                }
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null!=listener) {
                    listener.onItemAction(position, 103);
                }
            }
        });

        upView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null!=listener) {
                    listener.onItemAction(position, 104);
                }
            }
        });

        downView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null!=listener) {
                    listener.onItemAction(position, 105);
                }
            }
        });

        return v;
    }

    /**
     * Replaces any earlier listener, and passing null turns every toolbar action off.
     */
    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * Shows a vertical stack of ad images, one per URL, and uses the same inflater as the outer
     * adapter.
     */
    public class ImageAdapter extends BaseAdapter {
        private ArrayList<String> urls;

        public ImageAdapter(ArrayList<String> urls) {
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object getItem(int i) {
            return urls.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View v = view;
            // All items share one layout, so a recycled view can be reused as it is and only its
            // image needs rebinding.
            if (v == null) {
                v = inflater.inflate(R.layout.item_fitment_ad_s, null);
            }

            ImageView imageView = (ImageView) v.findViewById(R.id.ad_s_image);

            if (urls.get(position).startsWith("http")) {
                ImageLoader.getInstance().displayImage(urls.get(position), imageView);
            } else {
                ImageLoader.getInstance().displayImage("file://" + urls.get(position), imageView);
            }

            return v;
        }
    }

    /**
     * Lists a set of goods for a recommendation row. The item layout depends on the type id of the
     * row that created the adapter.
     */
    public class GoodsAdapter extends BaseAdapter {
        private ArrayList<Good> goods;
        /**
         * This value is fixed for the life of the adapter, so every item in one nested list uses
         * the same layout.
         */
        private int columnType;

        public GoodsAdapter(ArrayList<Good> goods, int columnType) {
            this.goods = goods;
            this.columnType = columnType;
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            View v = view;
            // The layout is chosen only when a new view is inflated. Reusing a recycled view is
            // consistent because all views in one adapter come from the same columnType.
            if (v == null) {
                switch (columnType) {
                    case 52:
                        v = inflater.inflate(R.layout.item_fitment_good_v, null);
                        break;
                    case 53:
                        v = inflater.inflate(R.layout.item_fitment_good_big, null);
                        break;
                    default:
                        v = inflater.inflate(R.layout.item_fitment_good_hl, null);
                        break;
                }
            }
            ImageView icon = (ImageView) ViewCacheUtil.findCachedView(v, R.id.fitment_good_image);
            TextView goodTitle = (TextView) ViewCacheUtil.findCachedView(v, R.id.fitment_good_title);
            TextView price = (TextView) ViewCacheUtil.findCachedView(v, R.id.fitment_good_price);
            TextView base = (TextView) ViewCacheUtil.findCachedView(v, R.id.fitment_good_base);
            ImageView favorite = (ImageView) ViewCacheUtil.findCachedView(v, R.id.fitment_good_favorite);

            // The flags follow the same order as in the goods module: favorite first, then cart,
            // otherwise the icon is hidden.
            if(ShopFitmentActivity.showFavorite) {
                favorite.setImageResource(R.drawable.good_style_favorite);
                favorite.setVisibility(View.VISIBLE);
            }else if(ShopFitmentActivity.showShopCart) {
                favorite.setImageResource(R.drawable.good_style_shopcart);
                favorite.setVisibility(View.VISIBLE);
            }else {
                favorite.setVisibility(View.GONE);
            }

            Good goodInfo = goods.get(position);
            // The title is written only when the name is not empty; otherwise the view keeps
            // whatever text it already shows.
            if (!StringUtils.isEmpty(goodInfo.getBookName())) {
                goodTitle.setText(goodInfo.getBookName());
            }

            if (!StringUtils.isEmpty(goodInfo.getPrice() + "")) {
                price.setText(String.valueOf(goodInfo.getPrice()));
            }

            if (!StringUtils.isEmpty(goodInfo.getCostPrice() + "")) {
                ViewUtils.setStrikeThrough(base);
                base.setText(String.valueOf("定价:" + goodInfo.getCostPrice()));
            }

            // As in the goods module, only the first image is loaded, and the icon is left
            // unchanged when the array is empty or its first entry is blank.
            String[] images = goodInfo.getImage();
            if (images.length > 0 && !StringUtils.isEmpty(images[0])) {
                ImageLoader.getInstance().displayImage(images[0], icon);
            }

            return v;
        }
    }
}
