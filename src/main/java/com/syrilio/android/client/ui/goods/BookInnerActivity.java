/*
 * Edits one block of text and passes it back to the screen that opened it. The "type" extra picks
 * the title and the "bundle" extra fills the editor. Done sends the text under "data", along with
 * the same type, by starting ServiceEditActivity when "from" names it and BookEditActivity
 * otherwise; this screen then finishes.
 */
package com.syrilio.android.client.ui.goods;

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
     * Sent back unchanged, so the receiving screen knows which text field the edit belongs to.
     */
    private int type;
    /**
     * Compared with ServiceEditActivity's simple class name to choose which screen receives the
     * edit.
     */
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_inner);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.titlebar_tonglif_title);
        // This title stays only when the "type" extra matches none of the cases in initData.
        titleView.setText("编辑");
        backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        saveButton = (Button) findViewById(R.id.titlebar_tonglif_save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("完成");
        contentEdit = (EditText) findViewById(R.id.inner_content);
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent!=null){

            // A missing type reads as 0, which matches no case and keeps the initial title.
            type = intent.getIntExtra("type",0);
            from = intent.getStringExtra("from");
            // Types in the 501–505 and 601–604 ranges each select their own title string.
            switch (type) {
                case 501:
                    titleView.setText(getString(R.string.service_mechanism_introduce));
                    break;
                case 502:
                    titleView.setText(getString(R.string.service_teacher_introduce));
                    break;
                case 503:
                    titleView.setText(getString(R.string.service_project));
                    break;
                case 504:
                    titleView.setText(getString(R.string.service_technological_process));
                    break;
                case 505:
                    titleView.setText(getString(R.string.fight_group_instructions_title));
                    break;
                case 601:
                    titleView.setText(getString(R.string.service_content_introduce));
                    break;
                case 602:
                    titleView.setText(getString(R.string.service_editor_recommendation));
                    break;
                case 603:
                    titleView.setText(getString(R.string.service_author_introduce));
                    break;
                case 604:
                    titleView.setText(getString(R.string.service_catalog));
                    break;
            }
            String str = intent.getStringExtra("bundle");
            contentEdit.setText(str);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.titlebar_tonglif_save:
                String content = contentEdit.getText().toString();
                Intent intent = new Intent();
                // Every value of from other than ServiceEditActivity's simple name sends the text
                // to BookEditActivity.
                if (from.equals(ServiceEditActivity.class.getSimpleName())){
                    intent.setClass(this,ServiceEditActivity.class);
                }else{
                    intent.setClass(this, BookEditActivity.class);
                }

                intent.putExtra("from",TAG);
                intent.putExtra("type",type);
                // The text is passed through a new start of the target screen rather than through
                // setResult; this screen then finishes, so going back does not return here.
                intent.putExtra("data",content);
                startActivity(intent);
                finish();
                break;
        }
    }
}
