/*
 * Hosts a vote list: a title bar with back and search, three status filter radios, a
 * batch-management bar, and a ViewPager holding a single MyVoteFragment. Clicks on every control
 * go to onClick, which forwards filter changes, batch-mode toggles, select-all and deletion to the
 * fragment. The fragment owns the list data and edit state, while this activity keeps the bar's
 * visibility and the select-all box in step with it. The back key leaves batch mode before it can
 * close the screen. Adding a vote goes through a dialog that opens either the material library or
 * the vote editor.
 */
package com.syrilio.android.client.ui.media.vote;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.NavViewAdapter;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.media.materiallibrary.MaterialLibraryActivity;

import java.util.ArrayList;
import java.util.List;

public class MyVoteActivity extends BaseActivity implements View.OnClickListener {
    private ImageView titleBack;
    private LinearLayout searchLinear;
    private TextView searchTitle;
    private ScrollView outerScroll;
    private View header;

    /**
     * Batch bar, shown only while the fragment is in batch mode; it holds select-all, option1
     * acting as cancel, and option2 opening the delete confirmation.
     */
    private LinearLayout selectLinear;
    private CheckBox selectAll;
    private Button selectOption1;
    private Button selectOption2;

    /**
     * Holds exactly one entry, voteFragment, which is handed to the pager adapter in initData.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ViewPager pager;
    /**
     * Every list action in onClick, onKeyDown and the delete dialog is forwarded to this instance.
     */
    private MyVoteFragment voteFragment;
    private LinearLayout ballotAdd;
    private LinearLayout activeBatchManager;

    private RadioButton typeAllRadio;
    private RadioButton typeGoingRadio;
    private RadioButton typeEndRadio;
    private LayoutInflater inflater;

    /**
     * Current status filter code: 10 for type_all, 11 for type_going, 12 for type_end; the
     * fragment maps these codes to request status values.
     */
    private int filterType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_vote);
        // initViews must run before initData, because initData registers listeners on the views
        // that initViews looks up.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        inflater = LayoutInflater.from(this);
        titleBack = (ImageView) findViewById(R.id.title_back);
        searchLinear = (LinearLayout) findViewById(R.id.search_linear);
        searchTitle = (TextView) findViewById(R.id.search_title);
        outerScroll = (ScrollView) findViewById(R.id.outer);

        header = findViewById(R.id.header);
        pager = (ViewPager) findViewById(R.id.pager);

        selectLinear = (LinearLayout) findViewById(R.id.select_linear);
        selectAll = (CheckBox) findViewById(R.id.select_all);
        selectOption1 = (Button) findViewById(R.id.select_option1);
        selectOption2 = (Button) findViewById(R.id.select_option2);
        ballotAdd = (LinearLayout) findViewById(R.id.ballot_add);
        activeBatchManager = (LinearLayout) findViewById(R.id.active_batch_manager);

        typeAllRadio = (RadioButton) findViewById(R.id.type_all);
        typeGoingRadio = (RadioButton) findViewById(R.id.type_going);
        typeEndRadio = (RadioButton) findViewById(R.id.type_end);
    }

    @Override
    protected void initData() {
        titleBack.setOnClickListener(this);
        searchLinear.setOnClickListener(this);
        searchTitle.setText("标题");

        selectAll.setOnClickListener(this);
        selectOption1.setOnClickListener(this);
        selectOption2.setOnClickListener(this);
        ballotAdd.setOnClickListener(this);
        activeBatchManager.setOnClickListener(this);

        typeAllRadio.setOnClickListener(this);
        typeGoingRadio.setOnClickListener(this);
        typeEndRadio.setOnClickListener(this);
        // Starts on code 10, the same code the fragment uses for its first load.
        filterType = 10;

        //设置ViewPager高度
        outerScroll.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout, when the scroll view and header have real heights, and sizes
                // the pager to the space below the header; e.g. a 1600 px scroll view minus a 400
                // px header gives a 1200 px pager.
                ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
                layoutParams.height = outerScroll.getHeight() - header.getHeight();
                pager.setLayoutParams(layoutParams);
            }
        });

        voteFragment = new MyVoteFragment();
        // Must be assigned before the pager creates the fragment's view, because onCreateView
        // hands this scroll view to the list.
        voteFragment.outerScroll = outerScroll;
        fragments.add(voteFragment);

        pager.setAdapter(new NavViewAdapter(getSupportFragmentManager(), fragments));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.search_linear:
                openActivity(SearchMyVoteActivity.class);
                break;
            case R.id.type_all:
                filterType = 10;
                voteFragment.changeStatusType(filterType);
                break;
            case R.id.type_going:
                filterType = 11;
                voteFragment.changeStatusType(filterType);
                break;
            case R.id.type_end:
                filterType = 12;
                voteFragment.changeStatusType(filterType);
                break;
            case R.id.ballot_add:
                showAddDialog();
                break;
            case R.id.active_batch_manager:
                // Each toggle resets the bar: option1 reads cancel and select-all is unchecked,
                // then the bar's visibility is read back from the fragment after the mode flips.
                selectOption1.setText(R.string.cancel);
                selectAll.setChecked(false);
                voteFragment.setBatchMode(!voteFragment.isBatchMode());
                selectLinear.setVisibility(voteFragment.isBatchMode() ? View.VISIBLE : View.GONE);
                break;
            case R.id.select_all:
                // The check box has already flipped when the click arrives, so its new state is
                // what the fragment applies to every loaded row.
                voteFragment.selectAllItems(selectAll.isChecked());
                break;
            case R.id.select_option1:
                // Option1 leaves batch mode without deleting anything.
                selectAll.setChecked(false);
                voteFragment.setBatchMode(false);
                selectLinear.setVisibility(View.GONE);
                break;
            case R.id.select_option2:
                showDeleteDialog();
                break;
        }
    }

    /**
     * Back while in batch mode only leaves batch mode and consumes the key; otherwise default
     * handling applies and the activity can finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 选择操作回退返回
        if (keyCode == KeyEvent.KEYCODE_BACK && voteFragment.isBatchMode()) {
            voteFragment.setBatchMode(false);
            selectLinear.setVisibility(View.GONE);
            selectAll.setChecked(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 添加窗口
     */
    private void showAddDialog() {
        // Builds a full-width dialog with 50 px side padding on its decor view; each choice
        // dismisses the dialog before navigating.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);

        View select_ways = inflater.inflate(R.layout.layout_dialog_active_add, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.setContentView(select_ways);
        dialog.show();
        final TextView fromLibText = (TextView) select_ways.findViewById(R.id.from_lib);
        final TextView fromNewText = (TextView) select_ways.findViewById(R.id.from_new);

        fromLibText.setText("引用投票");
        fromNewText.setText("创建新投票");

        View cancelView = select_ways.findViewById(R.id.cancel);

        fromLibText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MyVoteActivity.this, MaterialLibraryActivity.class);
                // Sends the same from value 5 that the fragment's empty view uses when it opens
                // the material library.
                intent.putExtra("from", 5);
                startActivity(intent);
            }
        });
        fromNewText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openActivity(MyVoteEditActivity.class);
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示删除选中的媒体对话框
     */
    private void showDeleteDialog() {
        // Uses the same dialog sizing as the add dialog; only ok triggers a deletion.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View inflate = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.setContentView(inflate);
        dialog.show();

        TextView tipsView = (TextView) inflate.findViewById(R.id.tips);
        tipsView.setText("确定删除选中的媒体吗?");
        Button cancel = (Button) inflate.findViewById(R.id.cancel);
        View okView = inflate.findViewById(R.id.ok);

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // On confirm the batch bar is closed first, then the fragment sends one request
                // for the ids still checked in its adapter.
                selectAll.setChecked(false);
                voteFragment.setBatchMode(false);
                selectLinear.setVisibility(View.GONE);
                voteFragment.deleteSelected();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
