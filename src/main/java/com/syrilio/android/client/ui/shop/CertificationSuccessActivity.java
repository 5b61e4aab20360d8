/*
 * Shows the shop owner's verified identity details, either personal real-name or enterprise
 * verification. initData reads the cached Shop from UserSession, picks the verification type from
 * its flags, and sets the title and header image. loadByType checks the network before
 * requestAuthInfo runs. requestAuthInfo picks the endpoint and placeholder images for that type
 * and fills the data layout when the response has status 0. Status 1 sends the user to login, and
 * any other result shows an error view. The network and error views, once shown, become clickable
 * and retry through onClick with the same stored authType.
 */
package com.syrilio.android.client.ui.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.RealNameInfo;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.shop.income.AddBankCardActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 实名认证信息
 *
 */
public class CertificationSuccessActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backImage;
    private TextView titleText;
    private LinearLayout dataLayout;
    private CircleImageView headerImage;
    private ImageView userImage;
    private ImageView cardImage;
    private TextView nameText;
    private TextView licenseText;
    private TextView accountText;
    private TextView bankNumberText;
    private LinearLayout explainLayout;
    private Button addBankCardButton;
    private View messageView;
    private View networkView;
    private View errorView;
    /**
     * Holds "userAuth" or "enterpriseAuth", set once in initData and reused by the retry clicks in
     * onClick; if the shop has neither flag it stays null, and requestAuthInfo then just dismisses
     * the progress and returns.
     */
    private String authType; // userAuth,enterpriseAuth

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews inflates the layout and then calls initData itself, so this single call sets
        // up the whole screen.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_certification_success);
        backImage = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);
        dataLayout = (LinearLayout) findViewById(R.id.linear_data);
        headerImage = (CircleImageView) findViewById(R.id.header_image);
        userImage = (ImageView) findViewById(R.id.user_imageview);
        cardImage = (ImageView) findViewById(R.id.card_image);
        nameText = (TextView) findViewById(R.id.name_text);
        licenseText = (TextView) findViewById(R.id.business_license_text);
        accountText = (TextView) findViewById(R.id.account_text);
        bankNumberText = (TextView) findViewById(R.id.bank_number);
        explainLayout = (LinearLayout) findViewById(R.id.explain_linear);
        addBankCardButton = (Button) findViewById(R.id.add_bankcard);
        networkView = findViewById(R.id.common_network);
        messageView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);
        // Runs only after every findViewById lookup, because initData touches the title, explain
        // layout, header image and both listeners.
        initData();
    }

    @Override
    protected void initData() {
        backImage.setOnClickListener(this);
        addBankCardButton.setOnClickListener(this);
        Shop shop = UserSession.getShopInfo(this);
        // The personal flag is tested first, so a shop flagged for both types is shown as
        // personal; the explain layout appears only for personal shops.
        if (shop.isHaveUserAuthentication()) {
            authType = "userAuth";
            explainLayout.setVisibility(View.VISIBLE);
            titleText.setText("个人店铺");
        } else if (shop.isHaveEnterpriseAuthentication()) {
            authType = "enterpriseAuth";
            explainLayout.setVisibility(View.GONE);
            titleText.setText("企业店铺");
        }
        ImageLoader.getInstance().displayImage(shop.getHeadImg(), headerImage);
        loadByType(authType);
    }

    private void loadByType(String type) {
        // Offline, only the network view is shown and made clickable, and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            messageView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            networkView.setVisibility(View.VISIBLE);
            networkView.setOnClickListener(this);
        } else {
            // All three state views are hidden before requesting, so a retry starts from a clean
            // screen and the callback decides which one to show.
            networkView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            requestAuthInfo(type);
        }
    }

    private void requestAuthInfo(String type) {
        // Progress is shown before the type check, which is why the unknown-type branch must
        // dismiss it before returning.
        showProgress();
        String url = "";
        if ("userAuth".equals(type)) {
            // The placeholder images for each type are set as backgrounds before the request, so
            // they show even if loading fails.
            userImage.setBackgroundResource(R.drawable.personal_image);
            cardImage.setBackgroundResource(R.drawable.shop_card_image);
            url = "https://api.shop.example/shop/account/authentication";
        } else if ("enterpriseAuth".equals(type)) {
            userImage.setBackgroundResource(R.drawable.business_name_image);
            cardImage.setBackgroundResource(R.drawable.business_license_image);
            url = "https://api.shop.example/shop/account/authentication-enterprise";
        } else {
            dismissProgress();
            return;
        }
        OkHttpClientManager.getBuilder().url(url)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
                // After a transport failure the error view becomes clickable; a tap calls
                // loadByType, which hides it again and repeats the request.
                errorView.setVisibility(View.VISIBLE);
                errorView.setOnClickListener(CertificationSuccessActivity.this);
            }

            @Override
            public void onResponse(String response) {
                dismissProgress();
                // A body that does not parse becomes an empty JSONObject, so statusCode falls back
                // to -1 and the default branch shows the error view.
                JSONObject obj = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(obj, "statusCode", -1);
                LogUtils.logError(tag, "response", obj.toString());
                switch (statusCode) {
                    case 0:
                        // The parser receives the same type string that chose the endpoint, so it
                        // reads the response in the matching shape.
                        RealNameInfo realNameInfo = JsonParser2.parseAuthInfo(obj, type);
                        if (realNameInfo != null) {
                            messageView.setVisibility(View.GONE);
                            errorView.setVisibility(View.GONE);
                            dataLayout.setVisibility(View.VISIBLE);
                            showAuthInfo(realNameInfo);
                        } else {
                            errorView.setVisibility(View.GONE);
                            dataLayout.setVisibility(View.GONE);
                            messageView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        // Status 1 opens the login screen and shows the request_overdue string.
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default:
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setOnClickListener(CertificationSuccessActivity.this);
                        break;
                }
            }
        });
    }

    /**
     * Each field is written only when non-empty, so missing values leave the layout's default text
     * in place.
     */
    private void showAuthInfo(RealNameInfo realNameInfo) {
        if (!StringUtils.isEmpty(realNameInfo.getRealName())) {
            nameText.setText(realNameInfo.getRealName());
        }
        if (!StringUtils.isEmpty(realNameInfo.getIdCardNo())) {
            licenseText.setText(realNameInfo.getIdCardNo());
        }
        if (!StringUtils.isEmpty(realNameInfo.getBankName())) {
            accountText.setText(realNameInfo.getBankName());
        }
        if (!StringUtils.isEmpty(realNameInfo.getBankCardNo())) {
            // Keeps the first and last four characters with twelve asterisks between; for example,
            // a 16-digit card "6222021234567890" becomes "6222************7890", since
            // substring(12) gives "7890".
            String bank_number = realNameInfo.getBankCardNo().substring(0, 4) + "************" + realNameInfo.getBankCardNo().substring(realNameInfo.getBankCardNo().length() - 4);
            bankNumberText.setText(bank_number);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_back: // 返回
                finish();
                break;
            case R.id.add_bankcard: // 添加银行卡
                openActivity(AddBankCardActivity.class);
                break;
            case R.id.common_network: // 网络错误
                // The network and error retries both go back through loadByType, so the
                // connectivity check runs again before any request.
                loadByType(authType);
                break;
            case R.id.common_error: // 加载错误
                loadByType(authType);
                break;
        }
    }
}
