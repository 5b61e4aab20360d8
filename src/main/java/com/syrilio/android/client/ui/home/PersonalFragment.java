/*
 * Shows the personal-centre screen, which is either a login prompt or the user's profile with
 * order-count badges, and sends taps on its entries to other screens. onCreateView inflates the
 * layout, initViews stores every widget in a field, and bindClickListeners routes all their clicks
 * to the single onClick here. Each onResume checks the session again. When the user is logged in,
 * it starts two asynchronous requests: one fills the name, avatar and address, and the other
 * stores the page URLs and badge counts that onClick later passes to a web view. Until the
 * statistics response arrives, those URL fields hold null.
 */
package com.syrilio.android.client.ui.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.UserInfo2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.account.SystemSettingActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.ui.personal.MyAddressActivity;
import com.syrilio.android.client.ui.personal.MyParticipateActivity;
import com.syrilio.android.client.ui.personal.MyWalletActivity;
import com.syrilio.android.client.ui.personal.PersonalInfoActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick method can handle every view registered in
 * bindClickListeners, dispatching on the view id.
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated layout of this fragment. It must be assigned before initViews runs, because every
     * widget lookup goes through it.
     */
    private View rootView;
    private View userLayout;
    /**
     * loginLinear and userInfoLinear are always switched to opposite visibilities: one shows the
     * login prompt and the other shows the profile.
     */
    private LinearLayout loginLinear;
    private CircleImageView userHeadImage;
    private TextView loginText;
    private LinearLayout userInfoLinear;
    private TextView userNameText;
    private TextView userAddressText;
    private ImageView settingImage;

    private LinearLayout allOrdersLinear;
    private LinearLayout pendingPaymentLinear;
    /**
     * Badge text views sit beside the order-state entries. applyOrderStatistics hides a badge when
     * its count is zero or missing, and shows "+99" for counts above 99.
     */
    private TextView pendingPaymentNumText;
    private LinearLayout shippedLinear;
    private TextView shippedNumText;
    private LinearLayout receiptGoodsLinear;
    private TextView receiptGoodsNumText;
    private LinearLayout evaluatedLinear;
    private TextView evaluatedNumText;
    private LinearLayout returnGoodsLinear;
    private TextView returnGoodsNumText;

    private LinearLayout shoppingCartLinear;
    private LinearLayout groupOnLinear;
    private LinearLayout couponLinear;
    private LinearLayout walletLinear;
    private LinearLayout joinLinear;

    private LinearLayout collectionLinear;
    private LinearLayout receiptAddressLinear;
    private LinearLayout settingsLinear;

    /**
     * Page URLs filled only by applyOrderStatistics and read by onClick as the "url" extra for
     * WebViewActivity. A later response without a given key leaves the earlier value in place.
     */
    private String allOrderUrl;
    private String notPaidUrl;
    private String notSendUrl;
    private String deliverGoodsUrl;
    private String notReviewsUrl;
    private String waitRefundUrl;
    private String shoppingCartUrl;
    private String groupOnUrl;
    private String couponUrl;
    private String myFavoriteUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_personal_center, container, false);
        // Runs after the inflate call, because the lookups need rootView to be set.
        initViews();
        return rootView;
    }

    private void initViews() {
        loginLinear = (LinearLayout) rootView.findViewById(R.id.login_linear);
        userLayout = rootView.findViewById(R.id.user_layout);
        userHeadImage = (CircleImageView) rootView.findViewById(R.id.user_head_image);
        loginText = (TextView) rootView.findViewById(R.id.login_text);
        userInfoLinear = (LinearLayout) rootView.findViewById(R.id.user_info_linear);
        userNameText = (TextView) rootView.findViewById(R.id.user_name_text);
        userAddressText = (TextView) rootView.findViewById(R.id.user_address_text);
        settingImage = (ImageView) rootView.findViewById(R.id.setting_image);
        allOrdersLinear = (LinearLayout) rootView.findViewById(R.id.all_orders_linear);
        pendingPaymentLinear = (LinearLayout) rootView.findViewById(R.id.pending_payment_linear);
        pendingPaymentNumText = (TextView) rootView.findViewById(R.id.pending_payment_num_text);
        shippedLinear = (LinearLayout) rootView.findViewById(R.id.shipped_linear);
        shippedNumText = (TextView) rootView.findViewById(R.id.shipped_num_text);
        receiptGoodsLinear = (LinearLayout) rootView.findViewById(R.id.receipt_goods_linear);
        receiptGoodsNumText = (TextView) rootView.findViewById(R.id.receipt_goods_num_text);
        evaluatedLinear = (LinearLayout) rootView.findViewById(R.id.evaluated_linear);
        evaluatedNumText = (TextView) rootView.findViewById(R.id.evaluated_num_text);
        returnGoodsLinear = (LinearLayout) rootView.findViewById(R.id.return_goods_linear);
        returnGoodsNumText = (TextView) rootView.findViewById(R.id.return_goods_num_text);
        shoppingCartLinear = (LinearLayout) rootView.findViewById(R.id.shopping_cart_linear);
        groupOnLinear = (LinearLayout) rootView.findViewById(R.id.group_on_linear);
        couponLinear = (LinearLayout) rootView.findViewById(R.id.coupon_linear);
        walletLinear = (LinearLayout) rootView.findViewById(R.id.wallet_linear);
        joinLinear = (LinearLayout) rootView.findViewById(R.id.join_linear);
        collectionLinear = (LinearLayout) rootView.findViewById(R.id.collection_linear);
        receiptAddressLinear = (LinearLayout) rootView.findViewById(R.id.receipt_address_linear);
        settingsLinear = (LinearLayout) rootView.findViewById(R.id.settings_linear);

        // Listeners are bound only after every lookup above, because calling setOnClickListener on
        // a field that is still null would throw.
        bindClickListeners();
    }

    private void bindClickListeners() {
        // userLayout and settingImage get no behaviour of their own. onClick forwards them with
        // performClick to userHeadImage and settingsLinear.
        userLayout.setOnClickListener(this);
        loginText.setOnClickListener(this);
        userHeadImage.setOnClickListener(this);
        settingImage.setOnClickListener(this);
        allOrdersLinear.setOnClickListener(this);
        pendingPaymentLinear.setOnClickListener(this);
        shippedLinear.setOnClickListener(this);
        receiptGoodsLinear.setOnClickListener(this);
        evaluatedLinear.setOnClickListener(this);
        returnGoodsLinear.setOnClickListener(this);
        shoppingCartLinear.setOnClickListener(this);
        groupOnLinear.setOnClickListener(this);
        couponLinear.setOnClickListener(this);
        walletLinear.setOnClickListener(this);
        joinLinear.setOnClickListener(this);
        collectionLinear.setOnClickListener(this);
        receiptAddressLinear.setOnClickListener(this);
        settingsLinear.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume, not only on creation, makes the screen reflect a login or
        // logout that happened in another activity, such as LoginActivity or
        // SystemSettingActivity.
        updateLoginState();
    }

    private void updateLoginState() {
        if (UserSession.isLoggedIn(getBaseActivity())) {
            userInfoLinear.setVisibility(View.VISIBLE);
            loginLinear.setVisibility(View.GONE);
            // Reads the cached shop record for the banner load below. The session check above is
            // the only guard before getBanner is called.
            Shop shop = UserSession.getShopInfo(getBaseActivity());
            ImageLoader.getInstance().loadImage(shop.getBanner(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            // The two requests are enqueued one after the other, but their responses can come back
            // in either order. Each one writes its own set of views, and either can switch the
            // screen to the logged-out state when it gets status 1.
            requestUserInfo();
            requestOrderStatistics();
        } else {
            // Logged-out branch: hides all five badges so counts from an earlier session don't
            // linger, shows the login prompt, and puts back the default avatar. The stored URL
            // fields are not cleared here.
            pendingPaymentNumText.setVisibility(View.GONE);
            shippedNumText.setVisibility(View.GONE);
            receiptGoodsNumText.setVisibility(View.GONE);
            evaluatedNumText.setVisibility(View.GONE);
            returnGoodsNumText.setVisibility(View.GONE);
            userInfoLinear.setVisibility(View.GONE);
            loginLinear.setVisibility(View.VISIBLE);
            userHeadImage.setImageResource(R.drawable.personal_head_default);

        }
    }

    /**
     * 获取用户信息
     */
    private void requestUserInfo() {
        // With no network, no request is sent. Only a toast is shown, so the profile views keep
        // whatever they showed before.
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            String url = "https://api.shop.example/buyer/user/base";
            OkHttpClientManager.getBuilder()
                    .url(url)
                    .build()
                    .enqueue(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            // A transport failure is only logged, and the screen stays as it was.
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());
                        }

                        @Override
                        public void onResponse(final String content) {
                            LogUtils.logError(tag, "onResponse", content);
                            // A body that fails to parse falls back to an empty object. statusCode
                            // then reads as -1, which matches no case below, so nothing changes.
                            JSONObject jsonObject = JsonUtils.parseJSONObject(content,
                                    new JSONObject());
                            int status = JsonUtils.getInt(jsonObject, "statusCode", -1);
                            // Only 0 (success) and 1 are handled. Any other status code leaves the
                            // views untouched.
                            switch (status) {
                                case 0:
                                    JSONObject dataObject = JsonUtils.getJSONObject(jsonObject, "data",
                                            new JSONObject());
                                    UserInfo2 userInfo = JsonParser2.parseUser(dataObject);
                                    // Caches the parsed user under the "user_info" preference key,
                                    // so other screens can read it without another request.
                                    PreferenceUtils.putObject(getBaseActivity(), "user_info", userInfo);
                                    ImageLoader.getInstance().displayImage(userInfo.getAvatarUrl(), userHeadImage);
                                    userNameText.setText(userInfo.getName());
                                    // The address comes from preferences, not from this response.
                                    // It is whatever value some other screen last stored under
                                    // "address".
                                    String address = PreferenceUtils.getString(getBaseActivity(),
                                            "address");
                                    userAddressText.setText(address);
                                    // An empty or missing address hides the row instead of leaving
                                    // a blank line. For example, "" gives GONE, while any
                                    // non-empty text gives VISIBLE.
                                    if (StringUtils.isEmpty(address)) {
                                        userAddressText.setVisibility(View.GONE);
                                    } else {
                                        userAddressText.setVisibility(View.VISIBLE);
                                    }
                                    break;

                                // Status 1 switches the screen to the login prompt, and writes
                                // false to "is_login" and an empty "session" to preferences. The
                                // order-count badges are not touched on this path.
                                case 1:
                                    loginLinear.setVisibility(View.VISIBLE);
                                    userHeadImage.setImageResource(R.drawable.common_default_good);
                                    userInfoLinear.setVisibility(View.GONE);
                                    PreferenceUtils.putBoolean(getBaseActivity(), "is_login", false);
                                    PreferenceUtils.putString(getBaseActivity(), "session", "");
                                    break;
                            }
                        }
                    });


        }
    }

    /**
     * 获取用户订单统计数据
     */
    private void requestOrderStatistics() {
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            // Same network guard as requestUserInfo, but the toast is shown by resource id.
            getBaseActivity().showToastById(R.string.request_check_net);
        } else {
            String url = "https://api.shop.example/order/statistics";
            OkHttpClientManager.getBuilder()
                    .url(url)
                    .build()
                    .enqueue(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            // dismissProgress is called on both the error and the response path,
                            // so any progress indicator in the host activity is closed whichever
                            // way the request ends.
                            getBaseActivity().dismissProgress();
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());
                        }

                        @Override
                        public void onResponse(final String content) {
                            getBaseActivity().dismissProgress();
                            LogUtils.logError(tag, "onSuccess", content);
                            JSONObject jsonObject = JsonUtils.parseJSONObject(content,
                                    new JSONObject());
                            // -1 is the default for a missing or unparsable statusCode, and it
                            // falls through the switch unhandled.
                            int status = JsonUtils.getInt(jsonObject, "statusCode", -1);
                            switch (status) {
                                case 0:
                                    JSONObject dataObject = JsonUtils.getJSONObject(jsonObject, "data",
                                            new JSONObject());
                                    // Passes the "data" object, or an empty object if that key is
                                    // missing. With an empty object, no URL is replaced and every
                                    // badge is hidden.
                                    applyOrderStatistics(dataObject);
                                    break;

                                // Handles status 1 the same way as requestUserInfo does, so this
                                // response alone can also move the screen to the logged-out state.
                                case 1:
                                    loginLinear.setVisibility(View.VISIBLE);
                                    userHeadImage.setImageResource(R.drawable.common_default_good);
                                    userInfoLinear.setVisibility(View.GONE);
                                    PreferenceUtils.putBoolean(getBaseActivity(), "is_login", false);
                                    PreferenceUtils.putString(getBaseActivity(), "session", "");
                                    break;
                            }
                        }
                    });


        }
    }

    /**
     * Copies each non-empty URL from the statistics data into its field, then updates the five
     * order badges. A key that is missing or empty keeps the field's previous value, so URLs from
     * an earlier response survive a partial one.
     */
    private void applyOrderStatistics(JSONObject inputObj) {
        // Each key is read twice: once to test that it is non-empty, and once to assign it. The
        // group URL is read from the key "group", and the shopping cart and coupon URLs from
        // "shoppingCart" and "coupon".
        if (!StringUtils.isEmpty(JsonUtils.getString(inputObj, "shoppingCart", ""))) {
            shoppingCartUrl = JsonUtils.getString(inputObj, "shoppingCart", "");
        }
        if (!StringUtils.isEmpty(JsonUtils.getString(inputObj, "coupon", ""))) {
            couponUrl = JsonUtils.getString(inputObj, "coupon", "");
        }
        if (!StringUtils.isEmpty(JsonUtils.getString(inputObj, "group", ""))) {
            groupOnUrl = JsonUtils.getString(inputObj, "group", "");
        }
        if (!StringUtils.isEmpty(JsonUtils.getString(inputObj, "notPaidUrl", ""))) {
            notPaidUrl = JsonUtils.getString(inputObj, "notPaidUrl", "");
        }
        if (!StringUtils.isEmpty(JsonUtils.getString(inputObj, "notSendUrl", ""))) {
            notSendUrl = JsonUtils.getString(inputObj, "notSendUrl", "");
        }
        if (!StringUtils.isEmpty(JsonUtils.getString(inputObj, "deliverGoodsUrl", ""))) {
            deliverGoodsUrl = JsonUtils.getString(inputObj, "deliverGoodsUrl", "");
        }
        if (!StringUtils.isEmpty(JsonUtils.getString(inputObj, "notReviewsUrl", ""))) {
            notReviewsUrl = JsonUtils.getString(inputObj, "notReviewsUrl", "");
        }
        if (!StringUtils.isEmpty(JsonUtils.getString(inputObj, "waitRefundUrl", ""))) {
            waitRefundUrl = JsonUtils.getString(inputObj, "waitRefundUrl", "");
        }
        if (!StringUtils.isEmpty(JsonUtils.getString(inputObj, "allOrderUrl", ""))) {
            allOrderUrl = JsonUtils.getString(inputObj, "allOrderUrl", "");
        }
        if (!StringUtils.isEmpty(JsonUtils.getString(inputObj, "myFavoriteUrl", ""))) {
            myFavoriteUrl = JsonUtils.getString(inputObj, "myFavoriteUrl", "");
        }
        // Badge rule, repeated for all five counts: a missing key gives -1. A count above 99 shows
        // "+99", a count from 1 to 99 shows the number, and 0 or less hides the badge. For
        // example, 150 gives "+99", 7 gives "7", and a missing key gives GONE.
        int notPaid = JsonUtils.getInt(inputObj, "notPaid", -1);
        if (notPaid > 99) {
            pendingPaymentNumText.setVisibility(View.VISIBLE);
            pendingPaymentNumText.setText(String.valueOf("+99"));
        } else {
            if (notPaid > 0) {
                pendingPaymentNumText.setVisibility(View.VISIBLE);
                pendingPaymentNumText.setText(String.valueOf(notPaid));
            } else {
                pendingPaymentNumText.setVisibility(View.GONE);
            }
        }
        // The "notSend" count drives the badge on the shipped entry, following the same rule as
        // above.
        int notSend = JsonUtils.getInt(inputObj, "notSend", -1);
        if (notSend > 99) {
            shippedNumText.setVisibility(View.VISIBLE);
            shippedNumText.setText(String.valueOf("+99"));
        } else {
            if (notSend > 0) {
                shippedNumText.setVisibility(View.VISIBLE);
                shippedNumText.setText(String.valueOf(notSend));
            } else {
                shippedNumText.setVisibility(View.GONE);
            }
        }
        // The "deliverGoods" count drives the badge on the receipt-goods entry.
        int deliverGoods = JsonUtils.getInt(inputObj, "deliverGoods", -1);
        if (deliverGoods > 99) {
            receiptGoodsNumText.setVisibility(View.VISIBLE);
            receiptGoodsNumText.setText(String.valueOf("+99"));
        } else {
            if (deliverGoods > 0) {
                receiptGoodsNumText.setVisibility(View.VISIBLE);
                receiptGoodsNumText.setText(String.valueOf(deliverGoods));
            } else {
                receiptGoodsNumText.setVisibility(View.GONE);
            }
        }
        // The "notReviews" count drives the badge on the evaluated entry.
        int notReviews = JsonUtils.getInt(inputObj, "notReviews", -1);
        if (notReviews > 99) {
            evaluatedNumText.setVisibility(View.VISIBLE);
            evaluatedNumText.setText(String.valueOf("+99"));
        } else {
            if (notReviews > 0) {
                evaluatedNumText.setVisibility(View.VISIBLE);
                evaluatedNumText.setText(String.valueOf(notReviews));
            } else {
                evaluatedNumText.setVisibility(View.GONE);
            }
        }
        // The "waitRefund" count drives the badge on the return-goods entry. This is the last of
        // the five badges.
        int waitRefund = JsonUtils.getInt(inputObj, "waitRefund", -1);
        if (waitRefund > 99) {
            returnGoodsNumText.setVisibility(View.VISIBLE);
            returnGoodsNumText.setText(String.valueOf("+99"));
        } else {
            if (waitRefund > 0) {
                returnGoodsNumText.setVisibility(View.VISIBLE);
                returnGoodsNumText.setText(String.valueOf(waitRefund));
            } else {
                returnGoodsNumText.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the tapped view. Most entries first check the session, and open
        // the login screen instead of their target when the user is not logged in.
        switch (view.getId()) {
            // The avatar is the entry point for both states: the login screen when logged out, and
            // the personal-info screen when logged in.
            case R.id.user_head_image:
                if (!UserSession.isLoggedIn(getBaseActivity())) {
                    startActivity(new Intent(getBaseActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getBaseActivity(), PersonalInfoActivity.class));
                }

                break;

            // Pattern shared by the web-backed entries: when logged in, WebViewActivity opens with
            // the matching stored URL as the "url" extra, which is null until a statistics
            // response has supplied it.
            case R.id.pending_payment_linear:
                if (UserSession.isLoggedIn(getBaseActivity())) {
                    Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
                    intent.putExtra("url", notPaidUrl);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getBaseActivity(), LoginActivity.class));
                }
                break;
            // The shipped entry opens notSendUrl, the same key that feeds its badge count.
            case R.id.shipped_linear:
                if (UserSession.isLoggedIn(getBaseActivity())) {
                    Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
                    intent.putExtra("url", notSendUrl);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getBaseActivity(), LoginActivity.class));
                }
                break;
            // The receipt-goods entry opens deliverGoodsUrl.
            case R.id.receipt_goods_linear:
                if (UserSession.isLoggedIn(getBaseActivity())) {
                    Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
                    intent.putExtra("url", deliverGoodsUrl);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getBaseActivity(), LoginActivity.class));
                }
                break;
            // The evaluated entry opens notReviewsUrl.
            case R.id.evaluated_linear:
                if (UserSession.isLoggedIn(getBaseActivity())) {
                    Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
                    intent.putExtra("url", notReviewsUrl);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getBaseActivity(), LoginActivity.class));
                }
                break;
            // The return-goods entry opens waitRefundUrl.
            case R.id.return_goods_linear:
                if (UserSession.isLoggedIn(getBaseActivity())) {
                    Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
                    intent.putExtra("url", waitRefundUrl);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getBaseActivity(), LoginActivity.class));
                }
                break;
            // The coupon entry opens couponUrl, which comes from the "coupon" key.
            case R.id.coupon_linear:
                if (UserSession.isLoggedIn(getBaseActivity())) {
                    Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
                    intent.putExtra("url", couponUrl);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getBaseActivity(), LoginActivity.class));
                }
                break;
            case R.id.user_layout:
                // Forwards to the avatar view, so tapping the user area takes the same logged-in
                // or logged-out branch as the avatar.
                userHeadImage.performClick();
                break;
            case R.id.login_text:
                // This entry is the only one that opens the login screen without checking the
                // session first.
                startActivity(new Intent(getBaseActivity(), LoginActivity.class));
                break;
            case R.id.setting_image:
                // The settings icon reuses the settings row's handler through performClick, so
                // both paths open the same screen.
                settingsLinear.performClick();
                break;
            // All-orders opens allOrderUrl, using the same login check as the order-state entries.
            case R.id.all_orders_linear:
                if (UserSession.isLoggedIn(getBaseActivity())) {
                    Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
                    intent.putExtra("url", allOrderUrl);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getBaseActivity(), LoginActivity.class));
                }

                break;
            // The shopping cart opens shoppingCartUrl, which is filled from the "shoppingCart"
            // key.
            case R.id.shopping_cart_linear:
                if (UserSession.isLoggedIn(getBaseActivity())) {
                    Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
                    intent.putExtra("url", shoppingCartUrl);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getBaseActivity(), LoginActivity.class));
                }

                break;
            // Group-buy opens groupOnUrl, which is filled from the "group" key.
            case R.id.group_on_linear:
                if (UserSession.isLoggedIn(getBaseActivity())) {
                    Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
                    intent.putExtra("url", groupOnUrl);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getBaseActivity(), LoginActivity.class));
                }

                break;
            // Wallet opens a native activity and passes no URL extra.
            case R.id.wallet_linear:
                if (UserSession.isLoggedIn(getBaseActivity())) {
                    startActivity(new Intent(getBaseActivity(), MyWalletActivity.class));
                } else {
                    startActivity(new Intent(getBaseActivity(), LoginActivity.class));
                }
                break;
            // The join entry opens MyParticipateActivity, which also needs no URL.
            case R.id.join_linear:
                if (UserSession.isLoggedIn(getBaseActivity())) {
                    startActivity(new Intent(getBaseActivity(), MyParticipateActivity.class));
                } else {
                    startActivity(new Intent(getBaseActivity(), LoginActivity.class));
                }
                break;
            // Collection opens myFavoriteUrl in the web view.
            case R.id.collection_linear:
                if (UserSession.isLoggedIn(getBaseActivity())) {
                    Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
                    intent.putExtra("url", myFavoriteUrl);
                    startActivity(intent);


                } else {
                    startActivity(new Intent(getBaseActivity(), LoginActivity.class));
                }

                break;
            // The receipt-address entry opens the native address screen when the user is logged
            // in.
            case R.id.receipt_address_linear:
                if (UserSession.isLoggedIn(getBaseActivity())) {
                    startActivity(new Intent(getBaseActivity(), MyAddressActivity.class));
                } else {
                    startActivity(new Intent(getBaseActivity(), LoginActivity.class));
                }
                break;
            // Also reached from the settings icon by performClick. A logged-out user is sent to
            // the login screen here too.
            case R.id.settings_linear:
                if (UserSession.isLoggedIn(getBaseActivity())) {
                    startActivity(new Intent(getBaseActivity(), SystemSettingActivity.class));
                } else {
                    startActivity(new Intent(getBaseActivity(), LoginActivity.class));
                }

                break;
            // A click from any view not listed above is ignored.
            default:
                break;
        }
    }

}
