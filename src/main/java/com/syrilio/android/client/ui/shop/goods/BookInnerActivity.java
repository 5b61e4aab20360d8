/*
 * Lets the user edit one block of text for a goods record and hands it back by starting an editor
 * screen. The launching intent supplies a numeric type that picks the title, the prefilled text
 * under "bundle", and the caller's simple class name under "from". On save, the text goes out as
 * "data" with the same type: to ServiceEditActivity when "from" names it, and to BookEditActivity
 * otherwise. This screen then finishes.
 */
package com.syrilio.android.client.ui.shop.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.BaseActivity;

public class BookInnerActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private Button saveButton;
    private EditText contentEdit;

    /**
     * Read from the launching intent so the same type can be passed back on save; it is 0 when the
     * extra is absent.
     */
    private int type;
    /**
     * Simple class name of the launching screen; onClick calls equals on it, so the save path
     * expects the "from" extra to be set.
     */
    private String fromName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_inner);
        initViews();
        initData();
    }


    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.title_name);
        // Default title, replaced in initData when the type matches one of the known codes.
        titleView.setText("编辑");

        backButton = (ImageView) findViewById(R.id.title_back);
        saveButton = (Button) findViewById(R.id.title_save);

        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("完成");
        contentEdit = (EditText) findViewById(R.id.inner_content);
    }


    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
            fromName = intent.getStringExtra("from");
            // Each known type code selects a title string resource; any other value, including the
            // default 0, keeps the default title.
            switch (type) {
                case 603:
                    titleView.setText(getString(R.string.service_author_introduce));
                    break;
                case 604:
                    titleView.setText(getString(R.string.service_catalog));
                    break;
                case 602:
                    titleView.setText(getString(R.string.service_editor_recommendation));
                    break;
                case 601:
                    titleView.setText(getString(R.string.service_content_introduce));
                    break;
                case 502:
                    titleView.setText(getString(R.string.service_teacher_introduce));
                    break;
                case 504:
                    titleView.setText(getString(R.string.service_technological_process));
                    break;
                case 503:
                    titleView.setText(getString(R.string.service_project));
                    break;
                case 501:
                    titleView.setText(getString(R.string.service_mechanism_introduce));
                    break;
                case 505:
                    titleView.setText(getString(R.string.fight_group_instructions_title));
                    break;
            }
            String bundle = intent.getStringExtra("bundle");
            // A missing "bundle" extra yields null, which the EditText shows as empty text.
            contentEdit.setText(bundle);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_save:
                String content = contentEdit.getText().toString();
                // The text goes back by starting the editor activity anew instead of through a
                // result, and this screen then finishes.
                Intent intent = new Intent();
                if (fromName.equals(ServiceEditActivity.class.getSimpleName())) {
                    intent.setClass(this, ServiceEditActivity.class);
                } else {
                    intent.setClass(this, BookEditActivity.class);
                }
                // Sends this activity's tag as the "from" extra, alongside the unchanged type and
                // the edited text.
                intent.putExtra("from", tag);
                intent.putExtra("type", type);
                intent.putExtra("data", content);
                startActivity(intent);
                finish();
                break;
        }
    }

}
