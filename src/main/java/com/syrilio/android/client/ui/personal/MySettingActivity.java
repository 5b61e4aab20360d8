/*
 * Shows a settings hub whose rows each open another screen of the app. onCreate sets the layout,
 * initViews looks up every row, and initData makes this activity the click listener for each row,
 * so these three steps must run in that order. onResume rereads the shop and user from UserSession
 * each time the screen returns to the foreground. From them it decides which shop rows and role
 * label appear, and it fills in the name and avatar. onClick maps each row's id to the screen it
 * opens; the goods row picks its screen from the shop status and account type.
 */
package com.syrilio.android.client.ui.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.UserInfo2;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.book.BookSearchActivity;
import com.syrilio.android.client.ui.book.day21.BookDay21MyActivity;
import com.syrilio.android.client.ui.book.drift.BookDriftMyActivity;
import com.syrilio.android.client.ui.book.read.BookReadMyActivity;
import com.syrilio.android.client.ui.book.set.BookSetMyListActivity;
import com.syrilio.android.client.ui.book.subject.BookSubjectMyActivity;
import com.syrilio.android.client.ui.media.active.MyActiveActivity;
import com.syrilio.android.client.ui.media.article.MyArticleActivity;
import com.syrilio.android.client.ui.media.audio.MyAudioActivity;
import com.syrilio.android.client.ui.media.image.MyImageActivity;
import com.syrilio.android.client.ui.media.materiallibrary.MaterialLibraryActivity;
import com.syrilio.android.client.ui.media.video.MyVideoActivity;
import com.syrilio.android.client.ui.media.vote.MyVoteActivity;
import com.syrilio.android.client.ui.shop.ShopSettingActivity;
import com.syrilio.android.client.ui.shop.agent.AgentManagerActivity;
import com.syrilio.android.client.ui.shop.buyer.BuyerActivity;
import com.syrilio.android.client.ui.shop.commission.CommissionSetActivity;
import com.syrilio.android.client.ui.shop.goods.GoodAgentActivity;
import com.syrilio.android.client.ui.shop.goods.GoodBaseActivity;
import com.syrilio.android.client.ui.shop.goods.GoodSupplierActivity;
import com.syrilio.android.client.ui.shop.income.MyIncomeActivity;
import com.syrilio.android.client.ui.shop.looksupply.LookSupplyActivity;
import com.syrilio.android.client.ui.shop.order.OrderListActivity;
import com.syrilio.android.client.ui.shop.promotion.PromotionActivity;
import com.syrilio.android.client.ui.shop.supplier.MySupplierActivity;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.CircleImageView;
import com.syrilio.android.client.zxing.home.HomeCaptureActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MySettingActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mBackButton;
	private TextView mTitleText;
	private LinearLayout mUserLayout;
	private CircleImageView mUserHead;
	private TextView mUserName;
	private TextView mUserType;

	/**
	 * One field per menu row. A new row needs an id in the layout, a lookup in initViews, a
	 * listener in initData and a case in onClick.
	 */
	private LinearLayout mShopLayout,mGoodsLayout,mOrderLayout,mIncomeLayout,mPromotionLayout,
						 mBuyerLayout,mSupplierLayout,mAgentLayout,mFindLayout,mCommissionLayout,
						 mArticleLayout,mAudioLayout,mVideoLayout,mMaterialLayout,mActiveLayout,
						 mVoteLayout, mBookSetLayout, mImageLayout,mReadLayout,mDay21Layout,
						 mSubjectLayout,mDriftLayout, mScanLayout,mSearchLayout;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The layout must be set before initViews, or its findViewById calls return null.
		setContentView(R.layout.activity_my_setting);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {

		mBackButton = (ImageView)findViewById(R.id.title_back);
		mTitleText = (TextView)findViewById(R.id.title_name);

		mUserLayout = (LinearLayout)findViewById(R.id.user_linear);
		mUserHead = (CircleImageView)findViewById(R.id.user_head);
		mUserName = (TextView)findViewById(R.id.user_name);
		mUserType = (TextView)findViewById(R.id.user_type);

		mShopLayout = (LinearLayout)findViewById(R.id.linear_shop);
		mGoodsLayout = (LinearLayout)findViewById(R.id.linear_goods);
		mOrderLayout = (LinearLayout)findViewById(R.id.linear_order);
		mIncomeLayout = (LinearLayout)findViewById(R.id.linear_income);
		mPromotionLayout = (LinearLayout)findViewById(R.id.linear_promotion);
		mBuyerLayout = (LinearLayout)findViewById(R.id.linear_buyer);
		mSupplierLayout = (LinearLayout)findViewById(R.id.linear_supplier);
		mAgentLayout = (LinearLayout)findViewById(R.id.linear_agent);
		mFindLayout = (LinearLayout)findViewById(R.id.linear_find);
		mCommissionLayout = (LinearLayout)findViewById(R.id.linear_commission);

		mArticleLayout = (LinearLayout)findViewById(R.id.linear_article);
		mAudioLayout = (LinearLayout)findViewById(R.id.linear_audio);
		mVideoLayout = (LinearLayout)findViewById(R.id.linear_video);
		mMaterialLayout = (LinearLayout)findViewById(R.id.linear_media);
		mActiveLayout = (LinearLayout)findViewById(R.id.linear_active);
		mVoteLayout = (LinearLayout)findViewById(R.id.linear_vote);

        mBookSetLayout = (LinearLayout)findViewById(R.id.linear_book_set);
        mImageLayout = (LinearLayout)findViewById(R.id.linear_image);
        mReadLayout = (LinearLayout)findViewById(R.id.linear_read);
        mDay21Layout = (LinearLayout)findViewById(R.id.linear_21day);
        mSubjectLayout = (LinearLayout)findViewById(R.id.linear_subject);
        mDriftLayout = (LinearLayout)findViewById(R.id.linear_drift);
        mScanLayout = (LinearLayout)findViewById(R.id.linear_scan);
        mSearchLayout = (LinearLayout)findViewById(R.id.linear_search);

	}

	@Override
	protected void initData() {
		// Only the back button, the user row and the rows registered here reach onClick; a row
		// left out here does nothing when tapped.
		mTitleText.setText("设置管理");
		mBackButton.setOnClickListener(this);
		mUserLayout.setOnClickListener(this);
		mShopLayout.setOnClickListener(this);
		mGoodsLayout.setOnClickListener(this);
		mOrderLayout.setOnClickListener(this);
		mIncomeLayout.setOnClickListener(this);
		mPromotionLayout.setOnClickListener(this);
		mBuyerLayout.setOnClickListener(this);
		mSupplierLayout.setOnClickListener(this);
		mAgentLayout.setOnClickListener(this);
		mFindLayout.setOnClickListener(this);
		mCommissionLayout.setOnClickListener(this);

		mArticleLayout.setOnClickListener(this);
		mAudioLayout.setOnClickListener(this);
		mVideoLayout.setOnClickListener(this);
		mMaterialLayout.setOnClickListener(this);
		mActiveLayout.setOnClickListener(this);
		mVoteLayout.setOnClickListener(this);

        mImageLayout.setOnClickListener(this);
        mBookSetLayout.setOnClickListener(this);

        mReadLayout.setOnClickListener(this);
        mDay21Layout.setOnClickListener(this);
        mSubjectLayout.setOnClickListener(this);
        mDriftLayout.setOnClickListener(this);

        mScanLayout.setOnClickListener(this);
        mSearchLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume rather than once in onCreate, so role changes made on other screens
		// show when the user comes back.
		Shop shop = UserSession.getShopInfo(this);
		UserInfo2 userInfo = UserSession.getUserInfo(this);
		// With no shop stored, row visibility and the role label stay as the layout defines them.
		if (shop != null) {
            // Suppliers see the agent and commission rows, and the supplier and find-supply rows
            // are removed.
            if (shop.isSupplier()) { // 供货商
				mSupplierLayout.setVisibility(View.GONE);
				mFindLayout.setVisibility(View.GONE);
				mAgentLayout.setVisibility(View.VISIBLE);
				mCommissionLayout.setVisibility(View.VISIBLE);
				mUserType.setVisibility(View.VISIBLE);
				mUserType.setText("供货商");
			}else {
                // Agent type 3 sees the supplier and find-supply rows, and the agent and
                // commission rows are removed.
                if (shop.getAgentType() == 3){
                    mSupplierLayout.setVisibility(View.VISIBLE);
                    mFindLayout.setVisibility(View.VISIBLE);
                    mAgentLayout.setVisibility(View.GONE);
                    mCommissionLayout.setVisibility(View.GONE);
                    mUserType.setVisibility(View.VISIBLE);
                    mUserType.setText("高级掌柜");
                }else{
                    // Other agent types hide the supplier and find-supply rows with INVISIBLE,
                    // which keeps their space in the layout. The agent and commission rows are
                    // GONE and take no space.
                    mSupplierLayout.setVisibility(View.INVISIBLE);
                    mFindLayout.setVisibility(View.INVISIBLE);
                    mAgentLayout.setVisibility(View.GONE);
                    mCommissionLayout.setVisibility(View.GONE);
                    mUserType.setVisibility(View.VISIBLE);
                    mUserType.setText("初级掌柜");
                }
            }
		}

		// Name and avatar are refreshed from the stored user info on each resume; the avatar goes
		// through the shared ImageLoader instance into the circular image view.
		mUserName.setText(userInfo.getNickname());
		ImageLoader.getInstance().displayImage(userInfo.getHeadImg(), mUserHead);
	}

	/**
	 * Each case opens one screen through openActivity; an id with no case does nothing.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_back:
			finish();
			break;
		case R.id.user_linear:
			openActivity(PersonalInfoActivity.class);
			break;
        case R.id.linear_read:
            openActivity(BookReadMyActivity.class);
            break;
        case R.id.linear_21day:
            openActivity(BookDay21MyActivity.class);
            break;
        case R.id.linear_subject:
            openActivity(BookSubjectMyActivity.class);
            break;
        case R.id.linear_drift:
            openActivity(BookDriftMyActivity.class);
            break;
        case R.id.linear_book_set:
            openActivity(BookSetMyListActivity.class);
            break;
        case R.id.linear_scan:
            openActivity(HomeCaptureActivity.class);
            break;
        case R.id.linear_search:
            openActivity(BookSearchActivity.class);
            break;
		case R.id.linear_article:
			openActivity(MyArticleActivity.class);
			break;
		case R.id.linear_audio:
			openActivity(MyAudioActivity.class);
			break;
		case R.id.linear_video:
			openActivity(MyVideoActivity.class);
			break;
		case R.id.linear_media:
			openActivity(MaterialLibraryActivity.class);
			break;
		case R.id.linear_active:
			openActivity(MyActiveActivity.class);
			break;
        case R.id.linear_vote: // 我的投票
			openActivity(MyVoteActivity.class);
			break;
        case R.id.linear_image: //  图片中心
            openActivity(MyImageActivity.class);
            break;

		case R.id.linear_shop: // 店铺设置
			openActivity(ShopSettingActivity.class);
			break;
		case R.id.linear_goods: // 商品管理
			// The goods row opens only when a shop is stored and its status is "open". The account
			// type then picks the screen: 1 opens GoodBaseActivity, 2 opens GoodAgentActivity and
			// 3 opens GoodSupplierActivity. Any other type, or a missing or closed shop, opens
			// nothing.
			Shop shop = UserSession.getShopInfo(this);
			int userType = UserSession.getAccountType(this);
			if (shop != null && "open".equals(shop.getStatus())) {
				switch (userType) {
				case 1:
					openActivity(GoodBaseActivity.class);
					break;
				case 2:
					openActivity(GoodAgentActivity.class);
					break;
				case 3:
					openActivity(GoodSupplierActivity.class);
					break;
				default:
					break;
				}
			}
			break;
		case R.id.linear_order: // 我的订单
			openActivity(OrderListActivity.class);
			break;
		case R.id.linear_income: // 我的收入
			openActivity(MyIncomeActivity.class);
			break;
		case R.id.linear_promotion: // 我的推广
			openActivity(PromotionActivity.class);
			break;
		case R.id.linear_buyer: // 买手管理
			openActivity(BuyerActivity.class);
			break;
		case R.id.linear_supplier: // 我的供应商
			openActivity(MySupplierActivity.class);
			break;
		case R.id.linear_agent: // 代理管理
			openActivity(AgentManagerActivity.class);
			break;
		case R.id.linear_find: // 寻找货源
			openActivity(LookSupplyActivity.class);
			break;
		case R.id.linear_commission: // 分佣设置
			openActivity(CommissionSetActivity.class);
			break;
		default:
			break;
		}
	}
}
