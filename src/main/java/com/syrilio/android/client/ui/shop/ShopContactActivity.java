/*
 * Shows the current shop's contact details (mobile, WeChat ID, WeChat public account, QQ, email
 * and address) and opens an editing screen when a row is tapped. onCreate calls initViews, which
 * looks up every view and then calls initData to set the title and register this activity as the
 * click listener for the back button and all six rows. onResume fills the rows from the shop
 * cached in UserSession and keeps the raw strings in fields. onClick can then pass the untruncated
 * value to ShopUserInfoActivity together with a numeric "from" code that names the field.
 */
package com.syrilio.android.client.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;

/**
 * 店铺联系方式
 */
public class ShopContactActivity extends BaseActivity implements View.OnClickListener {

    /** 顶部左侧按钮 */
    private ImageView backButton;

    /** 标题栏 */
    private TextView titleText;

    /** 顾客电话 */
    private LinearLayout customerLayout;

    /**
     * Display for the mobile row; it holds either the number or the not-filled string, while the
     * layout above receives the click.
     */
    private TextView customerText;

    /** 店铺微信号 */
    private LinearLayout wechatLayout;

    private TextView wechatText;

    /** 微信公众号 */
    private LinearLayout publicNumberLayout;

    private TextView publicNumberText;

    /** QQ号 */
    private LinearLayout qqLayout;

    private TextView qqText;

    /** 邮箱地址 */
    private LinearLayout emailLayout;

    private TextView emailText;

    /** 公司地址 */
    private LinearLayout addressLayout;

    private TextView addressText;


    /** 存储电话 */
    private String customerInfo;

    /** 存储微信 */
    private String wechatInfo;

    /** 存储微信公众号 */
    private String publicNumberInfo;

    /** 存储QQ */
    private String qqInfo;

    /** 存储E-mail */
    private String emailInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All view lookups and listener setup happen here, before onResume, so refreshContactInfo
        // can rely on the text fields being assigned.
        initViews();
    }

    @Override
    protected void initViews() {
        // setContentView has to come before every findViewById below, since the lookups search
        // this activity's content view.
        setContentView(R.layout.activity_contact_info);
        backButton = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);

        customerLayout = (LinearLayout) findViewById(R.id.customer_linear);
        customerText = (TextView) findViewById(R.id.customer_text);
        wechatLayout = (LinearLayout) findViewById(R.id.wechat_linear);
        wechatText = (TextView) findViewById(R.id.wechat_text);
        publicNumberLayout = (LinearLayout) findViewById(R.id.public_number_linear);
        publicNumberText = (TextView) findViewById(R.id.public_number_text);
        qqLayout = (LinearLayout) findViewById(R.id.qq_linear);
        qqText = (TextView) findViewById(R.id.qq_text);
        emailLayout = (LinearLayout) findViewById(R.id.email_linear);
        emailText = (TextView) findViewById(R.id.email_text);
        addressLayout = (LinearLayout) findViewById(R.id.address_linear);
        addressText = (TextView) findViewById(R.id.address_text);

        // initData is called only after every view field is assigned, because it registers
        // listeners on those views.
        initData();
    }

    @Override
    protected void initData() {
        titleText.setText("联系方式");
        // The activity itself handles every click; onClick tells the rows apart by view ID.
        backButton.setOnClickListener(this);
        customerLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        publicNumberLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The contact data is re-read on every resume rather than once in onCreate, so a change to
        // the session's shop made while another screen was in front shows on return.
        refreshContactInfo();
    }

    private void refreshContactInfo() {
        // When the session holds no shop, nothing below runs and every row keeps the text from the
        // layout.
        Shop shopInfo = UserSession.getShopInfo(this);
        if (null != shopInfo) {
            // The mobile number is shown in full, without the 12-character cut used for the other
            // rows; an empty value shows the not-filled string and clears customerInfo, so a tap
            // then passes null.
            if (!StringUtils.isEmpty(shopInfo.getMobile())) {
                customerText.setText(shopInfo.getMobile());
                customerInfo = shopInfo.getMobile();
            } else {
                customerText.setText(getResources().getString(R.string.not_filled));
                customerInfo = null;
            }

            if (!StringUtils.isEmpty(shopInfo.getWechat())) {
                // Values longer than 12 characters are cut to their first 12 plus an ellipsis,
                // e.g. the 15-character ID "abcdefghijklmno" shows as "abcdefghijkl...", while
                // wechatInfo still keeps the full string for onClick.
                if (shopInfo.getWechat().length() > 12) {
                    wechatText.setText(String.valueOf(shopInfo.getWechat().substring(0, 12)+"..."));
                } else {
                    wechatText.setText(shopInfo.getWechat());
                }
                wechatInfo = shopInfo.getWechat();
            } else {
                wechatText.setText(getResources().getString(R.string.not_filled));
            }

            // Same 12-character display rule as the WeChat row, applied to the public account
            // name.
            if (!StringUtils.isEmpty(shopInfo.getWechatMp())) {
                if (shopInfo.getWechatMp().length() > 12) {
                    publicNumberText.setText(String.valueOf(shopInfo.getWechatMp().substring(0, 12) + "..."));
                } else {
                    publicNumberText.setText(shopInfo.getWechatMp());
                }
                publicNumberInfo = shopInfo.getWechatMp();
            } else {
                publicNumberText.setText(getResources().getString(R.string.not_filled));
            }

            // Same display rule for QQ; qqInfo keeps the full value.
            if (!StringUtils.isEmpty(shopInfo.getQq())) {
                if (shopInfo.getQq().length() > 12) {
                    qqText.setText(String.valueOf(shopInfo.getQq().substring(0,12)+"..."));
                } else {
                    qqText.setText(shopInfo.getQq());
                }
                qqInfo = shopInfo.getQq();
            } else {
                qqText.setText(getResources().getString(R.string.not_filled));
            }

            // Same display rule for email; emailInfo keeps the full value.
            if (!StringUtils.isEmpty(shopInfo.getEmail())) {
                if (shopInfo.getEmail().length() > 12) {
                    emailText.setText(String.valueOf(shopInfo.getEmail().substring(0, 12) + "..."));
                } else {
                    emailText.setText(shopInfo.getEmail());
                }
                emailInfo = shopInfo.getEmail();
            } else {
                emailText.setText(getResources().getString(R.string.not_filled));
            }

            // The emptiness test uses getAddress, but what is displayed and truncated is
            // getFullAddress; no raw address is stored because the address row passes no value.
            if (!StringUtils.isEmpty(shopInfo.getAddress())) {
                if (shopInfo.getFullAddress().length() > 12) {
                    addressText.setText(String.valueOf(shopInfo.getFullAddress().substring(0, 12) + "..."));
                } else {
                    addressText.setText(shopInfo.getFullAddress());
                }
            } else {
                addressText.setText(getResources().getString(R.string.not_filled));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the five contact rows opens ShopUserInfoActivity with "from" 1 to 5 (mobile,
        // WeChat, public account, QQ, email) and the full stored value under "shopInfo", which is
        // null while no value has been loaded for that field.
        switch (v.getId()) {
            case R.id.title_back:
                this.finish();
                break;
            case R.id.customer_linear: {
                Intent intent = new Intent(this, ShopUserInfoActivity.class);
                intent.putExtra("from", 1);
                intent.putExtra("shopInfo", customerInfo);
                this.startActivity(intent);
            }
            break;

            case R.id.wechat_linear: {
                Intent intent = new Intent(this, ShopUserInfoActivity.class);
                intent.putExtra("from", 2);
                intent.putExtra("shopInfo", wechatInfo);
                this.startActivity(intent);
            }
            break;

            case R.id.public_number_linear: {
                Intent intent = new Intent(this, ShopUserInfoActivity.class);
                intent.putExtra("from", 3);
                intent.putExtra("shopInfo", publicNumberInfo);
                this.startActivity(intent);
            }
            break;

            case R.id.qq_linear: {
                Intent intent = new Intent(this, ShopUserInfoActivity.class);
                intent.putExtra("from", 4);
                intent.putExtra("shopInfo", qqInfo);
                this.startActivity(intent);
            }
            break;

            case R.id.email_linear: {
                Intent intent = new Intent(this, ShopUserInfoActivity.class);
                intent.putExtra("from", 5);
                intent.putExtra("shopInfo", emailInfo);
                this.startActivity(intent);
            }
            break;

            case R.id.address_linear: {
                // The address row opens its own screen through openActivity, passing only the
                // target class and no extras.
                this.openActivity(ShopAddressActivity.class);
            }
            break;

            default:
                break;

        }
    }

}
