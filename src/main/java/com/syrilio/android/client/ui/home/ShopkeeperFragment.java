/*
 * Shows the shopkeeper home screen: a header with avatar and name, four tab buttons with a row of
 * actions beneath each, and actions that open web previews, the share screen or shop settings.
 * onCreateView finds the views, registers this fragment as the single click listener and starts
 * one statistics request, whose result is kept in homeData. onResume refreshes the header from the
 * session each time the fragment returns. onClick routes by view id, and the selectedTab it
 * records decides whether openSettings does anything. The media look and share actions depend on
 * homeData, so they do nothing until the statistics response has been parsed.
 */
package com.syrilio.android.client.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.HomeData;
import com.syrilio.android.client.model.HomeMedia;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.UserInfo2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.ui.shop.ShopSettingActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class ShopkeeperFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Tab index 1 to 4 in selectTab order (shop, zhangdeng, study, personal), starting on the shop
     * tab; in onClick only the shop and zhangdeng buttons change it.
     */
    private int selectedTab = 1;
    private View rootView;
    // 用户信息
    private UserInfo2 userProfile;
    // 店铺信息
    private Shop shopInfo;
    // 首页统计数据
    private HomeData homeData;

    private CircleImageView headImage;
    private TextView nameText;

    private Button shopButton;
    private LinearLayout shopBottomLayout;
    private LinearLayout shopLookLayout;
    private LinearLayout shopShareLayout;
    private LinearLayout shopSettingsLayout;

    private Button zhangdengButton;
    private LinearLayout zhangdengBottomLayout;
    private LinearLayout zhangdengLookLayout;
    private LinearLayout zhangdengShareLayout;
    private LinearLayout zhangdengSettingsLayout;

    private Button studyButton;
    private LinearLayout studyBottomLayout;
    private LinearLayout studyLookLayout;
    private LinearLayout studyShareLayout;
    private LinearLayout studySettingsLayout;

    private Button personalButton;
    private LinearLayout personalBottomLayout;
    private LinearLayout personalLookLayout;
    private LinearLayout personalShareLayout;
    private Intent shareIntent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // itself; initViews reads rootView, so it must be assigned first.
        rootView = inflater.inflate(R.layout.fragment_shopkeeper, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        // Must run before initListeners, which dereferences every field looked up here; an id
        // missing from fragment_shopkeeper makes findViewById return null and the later
        // setOnClickListener call fail.
        headImage = (CircleImageView) rootView.findViewById(R.id.head_image);
        nameText = (TextView) rootView.findViewById(R.id.name_text);
        shopButton = (Button) rootView.findViewById(R.id.shop_btn);
        shopBottomLayout = (LinearLayout) rootView.findViewById(R.id.shop_bottom_linear);
        shopLookLayout = (LinearLayout) rootView.findViewById(R.id.shop_look_linear);
        shopShareLayout = (LinearLayout) rootView.findViewById(R.id.shop_share_linear);
        shopSettingsLayout = (LinearLayout) rootView.findViewById(R.id.shop_settings_linear);

        zhangdengButton = (Button) rootView.findViewById(R.id.zhangdeng_num_btn);
        zhangdengBottomLayout = (LinearLayout) rootView.findViewById(R.id.zhangdeng_bottom_linear);
        zhangdengLookLayout = (LinearLayout) rootView.findViewById(R.id.zhangdeng_look_linear);
        zhangdengShareLayout = (LinearLayout) rootView.findViewById(R.id.zhangdeng_share_linear);
        zhangdengSettingsLayout = (LinearLayout) rootView.findViewById(R.id.zhangdeng_settings_linear);

        studyButton = (Button) rootView.findViewById(R.id.study_btn);
        studyBottomLayout = (LinearLayout) rootView.findViewById(R.id.study_bottom_linear);
        studyLookLayout = (LinearLayout) rootView.findViewById(R.id.study_look_linear);
        studyShareLayout = (LinearLayout) rootView.findViewById(R.id.study_share_linear);
        studySettingsLayout = (LinearLayout) rootView.findViewById(R.id.study_settings_linear);

        personalButton = (Button) rootView.findViewById(R.id.personal_homepage_btn);
        personalBottomLayout = (LinearLayout) rootView.findViewById(R.id.personal_bottom_linear);
        personalLookLayout = (LinearLayout) rootView.findViewById(R.id.personal_look_linear);
        personalShareLayout = (LinearLayout) rootView.findViewById(R.id.personal_share_linear);

        initListeners();

    }

    /**
     * Registers this fragment for every button and action row, then starts the statistics request,
     * so the request is sent once per view creation rather than on every onResume.
     */
    private void initListeners() {
        shopButton.setOnClickListener(this);
        zhangdengButton.setOnClickListener(this);
        studyButton.setOnClickListener(this);
        personalButton.setOnClickListener(this);
        shopLookLayout.setOnClickListener(this);
        shopShareLayout.setOnClickListener(this);
        shopSettingsLayout.setOnClickListener(this);
        zhangdengLookLayout.setOnClickListener(this);
        zhangdengShareLayout.setOnClickListener(this);
        zhangdengSettingsLayout.setOnClickListener(this);
        studyLookLayout.setOnClickListener(this);
        studyShareLayout.setOnClickListener(this);
        studySettingsLayout.setOnClickListener(this);
        personalLookLayout.setOnClickListener(this);
        personalShareLayout.setOnClickListener(this);

        loadStatistics();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 获取店铺信息
        shopInfo = UserSession.getShopInfo(getBaseActivity());
        // Re-read on every resume, so the header reflects whatever the session holds when the user
        // returns, e.g. after ShopSettingActivity closes.
        userProfile = UserSession.getUserInfo(getBaseActivity());
        // The user's own avatar wins; the shop's head image is shown only when the user's is
        // empty, and the nickname below follows the same fallback to the shop name.
        if (!StringUtils.isEmpty(userProfile.getHeadImg())) {
            ImageLoader.getInstance().displayImage(userProfile.getHeadImg(), headImage);
        } else {
            ImageLoader.getInstance().displayImage(shopInfo.getHeadImg(), headImage);
        }

        // 设置昵称
        if (!StringUtils.isEmpty(userProfile.getNickName())) {
            nameText.setText(userProfile.getNickName());
        } else {
            nameText.setText(shopInfo.getName());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 店铺按钮
            case R.id.shop_btn:
                // Selecting a tab only restyles the buttons and swaps the visible action row; no
                // data is reloaded.
                selectedTab = 1;
                selectTab(selectedTab);
                break;
            // 店铺跳转至管理界面
            case R.id.shop_settings_linear:
                // openSettings checks selectedTab, so this opens settings only while the shop tab
                // is selected.
                openSettings();
                break;
            // 点此查看
            case R.id.shop_look_linear: {
                // Opens the shop preview page in the in-app web view, passing its address under
                // the "url" extra.
                Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
                intent.putExtra("url", shopInfo.getPreviewLink());
                startActivity(intent);
                break;
            }
            // 分享店铺
            case R.id.shop_share_linear:
                shareShop();
                break;
            // 账灯按钮
            case R.id.zhangdeng_num_btn:
                selectedTab = 2;
                selectTab(selectedTab);
                break;
            // 账灯跳转至管理界面
            case R.id.zhangdeng_settings_linear:
                openSettings();
                break;
            // 查看账灯详情
            case R.id.zhangdeng_look_linear:
                // homeData is filled asynchronously by loadStatistics; before that response
                // arrives, or after a failed one, the tap does nothing.
                if (homeData != null && homeData.getHomeMedia() != null) {
                    HomeMedia homeMedia = homeData.getHomeMedia();
                    Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
                    intent.putExtra("url", homeMedia.getShareSelfMedia());
                    startActivity(intent);
                }
                break;
            // 分享账灯
            case R.id.zhangdeng_share_linear:
                shareMedia();
                break;
            // 起子计划按钮
            case R.id.study_btn:
                // The study and personal buttons only show the error_develop message and leave
                // selectedTab unchanged, so nothing here calls selectTab with 3 or 4.
                ToastUtils.showToast(getBaseActivity(), getString(R.string.error_develop));
                break;
            // 起子计划跳转至管理界面
            case R.id.study_settings_linear:
                openSettings();
                break;
            // 个人主页
            case R.id.personal_homepage_btn:
                ToastUtils.showToast(getBaseActivity(), getString(R.string.error_develop));
                break;
        }
    }

    private void loadStatistics() {
        // One-shot request for the home statistics; onError is empty, so a failure leaves homeData
        // null and the zhangdeng look and share actions inert.
        OkHttpClientManager.getBuilder().url("https://api.bookshop.example/shop/manager/index-statistics").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logError(tag, "onSuccess", response);
                // The empty JSONObject and -1 are the fallbacks for the parse and the status
                // lookup; any status other than 0 leaves homeData as it was.
                JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        if (object != null) {
                            homeData = JsonParser2.parseHomeData(object);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Only a shop whose status equals "open" exactly (case-sensitive) is shared; otherwise the tap
     * is ignored. The extras passed are share_title, share_content, share_url, share_image and
     * share_from.
     */
    private void shareShop() {
        // 检测店铺是否可用
        if (shopInfo != null && "open".equals(shopInfo.getStatus())) {
            shareIntent = new Intent(getBaseActivity(), ShareActivity.class);

            shareIntent.putExtra("share_title", shopInfo.getName());

            // 分享内容
            if (!StringUtils.isEmpty(shopInfo.getNotice())) {
                shareIntent.putExtra("share_content", shopInfo.getNotice());
            } else {
                shareIntent.putExtra("share_content", getResources().getString(R.string.share_notice_default));
            }
            // 分享链接
            shareIntent.putExtra("share_url", shopInfo.getLink());
            // 分享图标
            shareIntent.putExtra("share_image", shopInfo.getHeadImg());
            // share_from marks where the share started: 1 here for the shop, 3 in shareMedia.
            shareIntent.putExtra("share_from", 1);

            startActivity(shareIntent);
        }
    }

    /**
     * Shares the shop's media page. The shop must be open and homeData loaded; the toast appears
     * only when the shop check fails, while a missing homeData just returns.
     */
    private void shareMedia() {
        // 检测店铺是否可用
        if (shopInfo != null && "open".equals(shopInfo.getStatus())) {
            if (homeData != null && homeData.getHomeMedia() != null) {
                shareIntent = new Intent(getBaseActivity(), ShareActivity.class);

                HomeMedia homeMedia = homeData.getHomeMedia();

                String shareTitle = "";
                String mediaNameString = homeMedia.getMediaName();
                String mediaContentString = homeMedia.getManifesto();
                // Title falls back to the shop name and content to home_page_media_share_default
                // when the media's own name or manifesto is empty; e.g. name "X" with an empty
                // manifesto shares title "X" with the default text.
                if (!StringUtils.isEmpty(mediaNameString)) {
                    shareTitle = mediaNameString;
                } else {
                    shareTitle = shopInfo.getName();
                }

                // 分享内容
                String shareContent = "";
                if (!StringUtils.isEmpty(mediaContentString)) {
                    shareContent = mediaContentString;
                } else {
                    shareContent = getResources().getString(R.string.home_page_media_share_default);
                }

                shareIntent.putExtra("share_title", shareTitle);
                shareIntent.putExtra("share_content", shareContent);
                // 分享链接
                shareIntent.putExtra("share_url", homeMedia.getShareSelfMedia());
                // 分享图标
                shareIntent.putExtra("share_image", shopInfo.getHeadImg());
                shareIntent.putExtra("share_from", 3);

                startActivity(shareIntent);
            }
        } else {
            getBaseActivity().showToast("获取媒体信息失败");
        }

    }

    /**
     * Only tab 1 (shop) has a settings screen; for any other selectedTab nothing opens. The
     * shareIntent field is reused to hold the settings intent.
     */
    private void openSettings() {
        switch (selectedTab) {
            case 1:
                shareIntent = new Intent(getBaseActivity(), ShopSettingActivity.class);
                getBaseActivity().startActivity(shareIntent);
                break;
        }
    }

    private void selectTab(int index) {
        // Exactly one button gets the selected blue shape; every other index, including values
        // outside 1 to 4, leaves all four unselected.
        shopButton.setBackgroundResource(index == 1 ? R.drawable.common_button_select_blue_shape : R.drawable.common_button_unselect_shape);
        zhangdengButton.setBackgroundResource(index == 2 ? R.drawable.common_button_select_blue_shape : R.drawable.common_button_unselect_shape);
        studyButton.setBackgroundResource(index == 3 ? R.drawable.common_button_select_blue_shape : R.drawable.common_button_unselect_shape);
        personalButton.setBackgroundResource(index == 4 ? R.drawable.common_button_select_blue_shape : R.drawable.common_button_unselect_shape);

        // INVISIBLE rather than GONE keeps each hidden row's layout space, so the area under the
        // tabs does not shift when switching. An index outside 1 to 4 restyles the buttons but
        // leaves row visibility unchanged.
        switch (index) {
            case 1:
                shopBottomLayout.setVisibility(View.VISIBLE);
                zhangdengBottomLayout.setVisibility(View.INVISIBLE);
                studyBottomLayout.setVisibility(View.INVISIBLE);
                personalBottomLayout.setVisibility(View.INVISIBLE);
                break;
            case 2:
                shopBottomLayout.setVisibility(View.INVISIBLE);
                zhangdengBottomLayout.setVisibility(View.VISIBLE);
                studyBottomLayout.setVisibility(View.INVISIBLE);
                personalBottomLayout.setVisibility(View.INVISIBLE);
                break;
            case 3:
                shopBottomLayout.setVisibility(View.INVISIBLE);
                zhangdengBottomLayout.setVisibility(View.INVISIBLE);
                studyBottomLayout.setVisibility(View.VISIBLE);
                personalBottomLayout.setVisibility(View.INVISIBLE);
                break;
            case 4:
                shopBottomLayout.setVisibility(View.INVISIBLE);
                zhangdengBottomLayout.setVisibility(View.INVISIBLE);
                studyBottomLayout.setVisibility(View.INVISIBLE);
                personalBottomLayout.setVisibility(View.VISIBLE);
                break;
        }
    }
}
