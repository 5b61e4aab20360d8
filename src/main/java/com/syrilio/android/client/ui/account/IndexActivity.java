package com.syrilio.android.client.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.BaseActivity;

/**
 * 登录、注册入口页面
 */
public class IndexActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout loginLayout;// 登录
    private LinearLayout registerLayout;// 注册

    /**
     * The layout is set and the click listeners attached on every creation, before the page can be
     * touched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        // The content view must be set before the lookups below, or findViewById returns null and
        // initData fails.
        setContentView(R.layout.activity_index);

        loginLayout = (LinearLayout) this.findViewById(R.id.activity_index_login);
        registerLayout = (LinearLayout) this.findViewById(R.id.activity_index_register);

        initData();
    }

    @Override
    protected void initData() {
        loginLayout.setOnClickListener(this);
        registerLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.activity_index_login:
                intent = new Intent(IndexActivity.this, LoginActivity.class);
                // The login screen gets "from" = 1 from this page; the register screen gets
                // "type" = "register", as from the login screen.
                intent.putExtra("from", 1);
                startActivity(intent);
                break;
            case R.id.activity_index_register:
                intent = new Intent(IndexActivity.this, RegisterActivity.class);
                intent.putExtra("type", "register");
                startActivity(intent);
                break;

            default:
                break;
        }
    }
}
