/*
 * Shows a shipment tracking screen: onCreate inflates the layout and calls initViews, which looks
 * up the title, tracking number, carrier and list views and then calls initData. initData reads a
 * LogisticDetail passed as the "bundle" extra and hands its trace entries to a LogisticAdapter on
 * the ListView; the back button closes the screen.
 */
package com.syrilio.android.client.ui.shop.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.LogisticAdapter;
import com.syrilio.android.client.model.LogisticDetail;
import com.syrilio.android.client.ui.BaseActivity;

import java.util.ArrayList;

/**
 * 物流追踪页面
 */
public class LogisticDetailActivity extends BaseActivity implements View.OnClickListener {

    private View titleBack;
    private TextView titleName;
    private TextView logisticNo;//物流快递单号
    private TextView logisticCompany;//物流公司
    private ListView logisticList;
    private LogisticAdapter traceAdapter;
    private ArrayList<LogisticDetail> traceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistic_detail);
        // Must run after setContentView, since findViewById only finds views in the inflated
        // layout.
        initViews();
    }

    @Override
    protected void initViews() {
        titleName = (TextView) findViewById(R.id.title_name);
        titleBack = findViewById(R.id.title_back);
        logisticCompany = (TextView) findViewById(R.id.logistic_company);
        logisticNo = (TextView) findViewById(R.id.logistic_no);
        logisticList = (ListView) findViewById(R.id.logistic_list);

        // Called last because initData writes to the views found above.
        initData();
    }

    @Override
    protected void initData() {
        titleName.setText("物流跟踪");
        titleBack.setOnClickListener(this);
        // Starts as an empty list so the adapter has rows to bind even when no detail is passed.
        traceList = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null && intent.getSerializableExtra("bundle") != null) {
            LogisticDetail logisticDetail = (LogisticDetail) intent.getSerializableExtra("bundle");
            logisticNo.setText(logisticDetail.getNo());
            logisticCompany.setText(logisticDetail.getCompany());
            traceList = logisticDetail.getDetails();
        } else {
            // With no intent or no "bundle" extra, both fields show the 暂无 placeholder and the
            // list stays empty.
            logisticNo.setText("暂无");
            logisticCompany.setText("暂无");
        }
        traceAdapter = new LogisticAdapter(this, traceList);
        logisticList.setAdapter(traceAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the back button is handled; clicks from any other view are ignored.
            case R.id.title_back:
                finish();
                break;
        }
    }
}
