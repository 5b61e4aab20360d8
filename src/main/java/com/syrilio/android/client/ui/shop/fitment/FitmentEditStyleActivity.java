/*
 * Lets the user preview the layout styles of one shop decoration module in a two-page ViewPager
 * and apply the style shown. initData reads a FitmentStyle from the "extra" intent extra. Module
 * id 20 builds goods-display previews, favorite and cart toggles and an item-count dialog; any
 * other module, or a null extra, builds two banner previews. Page changes update currentPage, the
 * prev and next buttons and the in-use state of the use button. The use button writes a type id
 * chosen from module and page into the style and hands it to ShopFitmentActivity. The toggles and
 * the count dialog read and write static fields on ShopFitmentActivity, so their values outlive
 * this screen.
 */
package com.syrilio.android.client.ui.shop.fitment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.FitmentStyle;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.view.MyRadioGroup;

import java.util.ArrayList;

/**
 * @des 编辑装修样式
 */
public class FitmentEditStyleActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Holds the preview views in page order. The adapter hands out these same instances rather
     * than creating new ones, and each branch of initData fills exactly two.
     */
    private ViewPager stylePager;
    private ArrayList<View> pageViews;

    private TextView titleName;
    private ImageView titleBack;
    private Button prevButton;
    private Button nextButton;
    private Button usedButton;

    private LinearLayout goodShowSet;
    private LinearLayout chooseGoodNum;
    private ToggleButton showFavorite;
    private ToggleButton showShopCart;

    /**
     * Created only for module 20 and stay null otherwise, which is why updateGoodImages is reached
     * only from the module 20 branch.
     */
    private ImageView goodImageLeft;
    private ImageView goodImageRight;

    /**
     * Style passed in through the "extra" extra. A null value is handled as the banner case, and
     * the use button changes its type id before forwarding it.
     */
    private FitmentStyle fitmentStyle;

    /**
     * Index of the selected page, kept in sync by onPageSelected. It starts at 0, the pager's
     * initial page, and drives the prev and next targets and the type id written on use.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitment_editstyle);
        // initViews must run first because initData attaches listeners to the views it looks up.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleName = (TextView) findViewById(R.id.title_name);
        titleBack = (ImageView) findViewById(R.id.title_back);
        prevButton = (Button) findViewById(R.id.style_pre);
        nextButton = (Button) findViewById(R.id.style_next);

        goodShowSet = (LinearLayout) findViewById(R.id.good_show_set);
        chooseGoodNum = (LinearLayout) findViewById(R.id.choose_good_num);
        showFavorite = (ToggleButton) findViewById(R.id.show_favorite);
        showShopCart = (ToggleButton) findViewById(R.id.show_shop_cart);

        usedButton = (Button) findViewById(R.id.style_used);
        stylePager = (ViewPager) findViewById(R.id.style_pager);
    }

    @Override
    protected void initData() {
        titleBack.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        usedButton.setOnClickListener(this);
        chooseGoodNum.setOnClickListener(this);
        stylePager.setOnPageChangeListener(this);

        fitmentStyle = (FitmentStyle) getIntent().getSerializableExtra("extra");
        pageViews = new ArrayList<View>();

        // Module 20 is the goods-display case. A null style falls through to the banner previews,
        // the same as any other module id.
        if (fitmentStyle != null && fitmentStyle.getModuleId() == 20) {
            titleName.setText("商品展示");

            goodImageLeft = new ImageView(this);
            goodImageRight = new ImageView(this);

            goodImageLeft.setImageResource(R.drawable.fitment_style_good_hl);
            goodImageRight.setImageResource(R.drawable.fitment_style_good_v);

            pageViews.add(goodImageLeft);
            pageViews.add(goodImageRight);

            stylePager.setAdapter(new StylePagerAdapter());

            goodShowSet.setVisibility(View.VISIBLE);
            // The initial toggle state comes from the static flags before any listener is
            // attached, so these setChecked calls neither write back nor cascade. When favorite is
            // on, the cart flag is cleared, so at most one option starts checked.
            showFavorite.setChecked(ShopFitmentActivity.showFavorite);
            if (ShopFitmentActivity.showFavorite) {
                ShopFitmentActivity.showShopCart = false;
                showShopCart.setChecked(ShopFitmentActivity.showShopCart);
            }
            else {
                showShopCart.setChecked(ShopFitmentActivity.showShopCart);
            }

            // The listeners are not set yet, so the images must be synced by hand for the initial
            // state.
            updateGoodImages();

            // 商品展示选择，收藏、购物车
            showFavorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The two toggles exclude each other. Checking one while the other is on
                    // unchecks the other, which fires that listener with false and clears its
                    // static flag. The images are then refreshed twice and end on the
                    // single-option set. Unchecking leaves the other toggle alone.
                    ShopFitmentActivity.showFavorite = isChecked;
                    if (isChecked) {
                        showShopCart.setChecked(false);
                    }
                    updateGoodImages();
                }
            });
            showShopCart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ShopFitmentActivity.showShopCart = isChecked;
                    if (isChecked) {
                        showFavorite.setChecked(false);
                    }
                    updateGoodImages();
                }
            });
        }
        else {
            titleName.setText("店头展示");

            ImageView topImage = new ImageView(this);
            ImageView bottomImage = new ImageView(this);

            topImage.setImageResource(R.drawable.fitment_style_banner_c);
            bottomImage.setImageResource(R.drawable.fitment_style_banner_b);

            pageViews.add(topImage);
            pageViews.add(bottomImage);

            stylePager.setAdapter(new StylePagerAdapter());
        }

        // 首页样式正在使用时禁用“使用”按钮
        if (fitmentStyle != null && (fitmentStyle.getTypeId() == 11 || fitmentStyle.getTypeId() == 21)) {
            // ViewPager does not report its initial page through onPageSelected, so the in-use
            // state for page 0 is set here. It uses the same type ids that onPageSelected checks
            // for position 0.
            usedButton.setEnabled(false);
            usedButton.setText("正在\n使用");
        }

    }

    /**
     * Picks one of three preview sets from the toggle widgets, not the static flags. Cart alone
     * gives the "2" drawables, favorite alone the "1" drawables, and neither or both the plain
     * ones. For example, favorite on and cart off yields fitment_style_good_hl1 and
     * fitment_style_good_v1.
     */
    private void updateGoodImages() {
        if (showShopCart.isChecked() && !showFavorite.isChecked()) {
            goodImageLeft.setImageResource(R.drawable.fitment_style_good_hl2);
            goodImageRight.setImageResource(R.drawable.fitment_style_good_v2);
        }
        else if (!showShopCart.isChecked() && showFavorite.isChecked()) {
            goodImageLeft.setImageResource(R.drawable.fitment_style_good_hl1);
            goodImageRight.setImageResource(R.drawable.fitment_style_good_v1);
        }
        else {
            goodImageLeft.setImageResource(R.drawable.fitment_style_good_hl);
            goodImageRight.setImageResource(R.drawable.fitment_style_good_v);
        }
    }

    /**
     * Shows a full-width dialog, inset 50 px on each side, to choose how many goods to show: 0, 4,
     * 6 or 8. It preselects the current static showNum, and any other stored value preselects 0.
     * Only OK writes back; cancel leaves showNum unchanged.
     */
    private void showGoodNumDialog() {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_good_show, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        dialog.setContentView(dialogView);
        dialog.show();

        final MyRadioGroup typeGroup = (MyRadioGroup) dialogView.findViewById(R.id.type_group);
        RadioButton showNum0 = (RadioButton) dialogView.findViewById(R.id.type_num0);
        RadioButton showNum4 = (RadioButton) dialogView.findViewById(R.id.type_num4);
        RadioButton showNum6 = (RadioButton) dialogView.findViewById(R.id.type_num6);
        RadioButton showNum8 = (RadioButton) dialogView.findViewById(R.id.type_num8);

        switch (ShopFitmentActivity.showNum) {
            case 0:
                showNum0.setChecked(true);
                break;
            case 4:
                showNum4.setChecked(true);
                break;
            case 6:
                showNum6.setChecked(true);
                break;
            case 8:
                showNum8.setChecked(true);
                break;
            default:
                showNum0.setChecked(true);
                break;
        }

        View cancel = dialogView.findViewById(R.id.cancel);
        View ok = dialogView.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // If no radio button is checked, the id matches no case and showNum keeps its
                // value.
                switch (typeGroup.getCheckedRadioButtonId()) {
                    case R.id.type_num0:
                        ShopFitmentActivity.showNum = 0;
                        break;
                    case R.id.type_num4:
                        ShopFitmentActivity.showNum = 4;
                        break;
                    case R.id.type_num6:
                        ShopFitmentActivity.showNum = 6;
                        break;
                    case R.id.type_num8:
                        ShopFitmentActivity.showNum = 8;
                        break;
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Serves the prebuilt views in pageViews. instantiateItem adds the view at a position to the
     * pager and returns it as the page key. destroyItem removes it again, and isViewFromObject
     * matches by identity.
     */
    class StylePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views are reused across instantiate and destroy cycles, so each must be detached
            // before it can be added again.
            stylePager.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            stylePager.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // The default reports every page as unchanged, so notifyDataSetChanged would not
            // rebuild pages if pageViews changed.
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.style_pre:
                // ViewPager clamps out-of-range targets, so prev on page 0 or next on the last
                // page leaves the pager where it is.
                stylePager.setCurrentItem(currentPage - 1, true);
                break;
            case R.id.choose_good_num:
                showGoodNumDialog();
                break;
            case R.id.style_next:
                stylePager.setCurrentItem(currentPage + 1, true);
                break;
            case R.id.style_used:
                Intent intent = new Intent(this, ShopFitmentActivity.class);
                // Type id comes from module and page. Module 10 gives 11 on page 0 and 12
                // otherwise. Module 20 gives 21 on page 0, 22 on page 1 and 21 on any other page.
                // Other modules keep the current type id, so module 20 on page 1 sends type 22.
                switch (fitmentStyle.getModuleId()) {
                    case 10:
                        if (currentPage == 0) {
                            fitmentStyle.setTypeId(11);
                        }
                        else {
                            fitmentStyle.setTypeId(12);
                        }
                        break;
                    case 20:
                        if (currentPage == 0) {
                            fitmentStyle.setTypeId(21);
                        }
                        else if (currentPage == 1) {
                            fitmentStyle.setTypeId(22);
                        }
                        else {
                            fitmentStyle.setTypeId(21);
                        }
                        break;
                    default:
                        break;
                }
                // The updated style goes back under the same "extra" key this screen reads, with
                // 102 in "type". This screen then finishes so ShopFitmentActivity takes over.
                intent.putExtra("extra", fitmentStyle);
                intent.putExtra("type", 102);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Scroll progress is not used; only completed page selections matter here.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Stored first because the button actions compute from it. Prev hides on the first page
        // and next on the last, and both show on pages in between.
        currentPage = position;
        if (position == 0) {
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }
        else if (position == pageViews.size() - 1) {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
        }
        else {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
        // The use button is disabled with the in-use label when the style's current type id
        // matches the page: page 0 for 11 or 21, page 1 for 12 or 22, page 2 for 23. Otherwise it
        // is enabled with the confirm label. For example, type 22 disables it only on page 1.
        if (position == 0 && (fitmentStyle.getTypeId() == 11 || fitmentStyle.getTypeId() == 21)) {
            usedButton.setEnabled(false);
            usedButton.setText("正在\n使用");
        }
        else if (position == 1 && (fitmentStyle.getTypeId() == 12 || fitmentStyle.getTypeId() == 22)) {
            usedButton.setEnabled(false);
            usedButton.setText("正在\n使用");
        }
        else if (position == 2 && fitmentStyle.getTypeId() == 23) {
            usedButton.setEnabled(false);
            usedButton.setText("正在\n使用");
        }
        else {
            usedButton.setEnabled(true);
            usedButton.setText("确定\n使用");
        }
    }
}
