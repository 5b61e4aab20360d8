/*
 * Shows a user's personal home page: a header with avatar, nickname, gender icon and follow, fan
 * and partner counts, then sections for purchases and for collected shops, goods, articles, audio
 * and video, each with its own look-all row. onCreate calls initViews, which inflates the layout
 * and looks up every view, and initViews then calls initData to set the title, show the share icon
 * and register this activity as the click listener on those views. A click on the back arrow
 * finishes the screen.
 */
package com.syrilio.android.client.ui.personal;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.view.CircleImageView;
import com.syrilio.android.client.view.MyGridView;
import com.syrilio.android.client.view.MyListView;

/**
 * 个人主页界面
 */
public class PersonalPageActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = PersonalPageActivity.class.getSimpleName();
    private ImageView titleBack, titleShare;
    private TextView titleName;
    private ScrollView scrollView;
    private RelativeLayout relativeLayout;

    private CircleImageView headImage;
    private TextView nicknameText, followNumText, fansNumText, partnerNumText;
    private ImageView sexImage;
    private LinearLayout buyLookAllLayout, shopLookAllLayout, goodLookAllLayout, articleLookAllLayout,audioLookAllLayout,
            videoLookAllLayout;
    private TextView shopCollectionText, goodCollectionText, articleCollectionText, audioCollectionText, videoCollectionText;
    private MyGridView buyGrid, goodCollectionGrid, audioGrid, videoGrid;
    private MyListView articleList;
    private RecyclerView shopRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews also runs initData at its end, so the views and listeners are ready before
        // onCreate returns.
        initViews();
    }

    @Override
    protected void initViews() {
        // The layout has to be set before any findViewById call below; otherwise each lookup
        // returns null and initData fails when it attaches listeners.
        setContentView(R.layout.activity_personal_page);
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);
        titleShare = (ImageView) findViewById(R.id.title_share);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        headImage = (CircleImageView) findViewById(R.id.head_image);

        nicknameText = (TextView) findViewById(R.id.nickname_text);
        sexImage = (ImageView) findViewById(R.id.sex_image);
        followNumText = (TextView) findViewById(R.id.follow_num_text);
        fansNumText = (TextView) findViewById(R.id.fans_num_text);
        partnerNumText = (TextView) findViewById(R.id.partner_num_text);
        buyLookAllLayout = (LinearLayout) findViewById(R.id.buy_look_all_linear);

        buyGrid = (MyGridView) findViewById(R.id.buy_gridView);
        shopCollectionText = (TextView) findViewById(R.id.collection_shop_text);
        shopLookAllLayout = (LinearLayout) findViewById(R.id.shop_look_all_linear);
        shopRecyclerView = (RecyclerView) findViewById(R.id.shop_recyclerView);
        goodCollectionText = (TextView) findViewById(R.id.collection_good_text);
        goodLookAllLayout = (LinearLayout) findViewById(R.id.good_look_all_linear);
        goodCollectionGrid = (MyGridView) findViewById(R.id.collection_good_gridView);

        articleCollectionText = (TextView) findViewById(R.id.collection_article_text);
        articleLookAllLayout = (LinearLayout) findViewById(R.id.article_look_all_linear);
        articleList = (MyListView) findViewById(R.id.article_listView);

        audioCollectionText = (TextView) findViewById(R.id.collection_audio_text);
        audioLookAllLayout = (LinearLayout) findViewById(R.id.audio_look_all_linear);
        audioGrid = (MyGridView) findViewById(R.id.audio_gridView);

        videoCollectionText = (TextView) findViewById(R.id.collection_video_text);
        videoLookAllLayout = (LinearLayout) findViewById(R.id.video_look_all_linear);
        videoGrid = (MyGridView) findViewById(R.id.video_gridView);

        // Called last because every listener and text set in initData goes to a field assigned
        // above.
        initData();
    }

    @Override
    protected void initData() {
        titleBack.setOnClickListener(this);
        titleName.setText("个人主页");
        // The share icon is made visible and given its image in code, next to the fixed title
        // text.
        titleShare.setVisibility(View.VISIBLE);
        titleShare.setImageResource(R.drawable.good_sort_share);
        titleShare.setOnClickListener(this);

        // Every registration passes this activity, so all of these clicks arrive in onClick and
        // are told apart by view id.
        relativeLayout.setOnClickListener(this);
        buyLookAllLayout.setOnClickListener(this);
        shopLookAllLayout.setOnClickListener(this);
        goodLookAllLayout.setOnClickListener(this);
        articleLookAllLayout.setOnClickListener(this);
        audioLookAllLayout.setOnClickListener(this);
        videoLookAllLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the clicked view; the back arrow closes the page through
        // finish().
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }
}
