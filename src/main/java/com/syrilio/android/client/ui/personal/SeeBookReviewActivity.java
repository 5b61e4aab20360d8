/*
 * Shows a book review screen with the good's name, order time and review text views. onCreate
 * calls initViews, which inflates the layout, finds the views and then calls initData to set the
 * title and make the back arrow finish the activity.
 */
package com.syrilio.android.client.ui.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.BaseActivity;

/**
 * 查看书评界面
 */
public class SeeBookReviewActivity extends BaseActivity implements View.OnClickListener{
    private ImageView titleBack;
    private TextView titleName, goodNameText, orderTimeText, bookReviewText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_see_book_review);
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);
        goodNameText = (TextView) findViewById(R.id.good_name_text);
        orderTimeText = (TextView) findViewById(R.id.order_time_text);
        bookReviewText = (TextView) findViewById(R.id.book_review_text);
        // Runs after the lookups above because initData writes to titleName and titleBack.
        initData();
    }

    @Override
    protected void initData() {
        titleName.setText("查看书评");
        titleBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }
}
