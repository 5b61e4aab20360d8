/*
 * Lets the user build or edit the list of recommended goods for one shop decoration module, then
 * sends the finished module to ShopFitmentActivity. initData either unpacks an existing
 * FitmentStyle from the "extra" extra or creates a new one, records a toString snapshot of the
 * goods list, and binds that list to a RecomAdapter. A picked good is delivered back through
 * onNewIntent, where the addingNew flag and selectedIndex (set by the add button or by
 * onFitmentAction) decide whether it is appended or replaces a row. Back navigation compares the
 * current list with the snapshot and asks before leaving with changes.
 */
package com.syrilio.android.client.ui.shop.fitment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.RecomAdapter;
import com.syrilio.android.client.model.Fitment;
import com.syrilio.android.client.model.FitmentStyle;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;

import java.util.ArrayList;

public class FitmentRecomEditActivity extends BaseActivity implements View.OnClickListener, FitmentListener {
    private TextView titleName;
    private ImageView titleBack;
    private ImageView headerImage;
    private Button saveButton;
    private Button addInfoButton;
    private Button completeButton;
    private EditText nameEdit;
    /**
     * Module being edited; in both initData branches its fitments list is the same object as
     * goodList, so edits to either are seen by both.
     */
    private FitmentStyle recomList;
    private ListView goodListView;
    private RecomAdapter adapter;
    private ArrayList<Fitment> goodList;
    /**
     * Row chosen through onFitmentAction; onNewIntent reads it only when addingNew is false.
     */
    private int selectedIndex;
    /**
     * True means the next good returned from the picker is appended rather than replacing a row;
     * it starts true so a pick from the add button appends.
     */
    private boolean addingNew = true;
    /**
     * Snapshot of goodList.toString() taken in initData; equality with the current string is the
     * only test for unsaved changes on back navigation.
     */
    private String originalState;
    /**
     * 101 for a new module, 102 for an existing one; forwarded as the "type" extra when the module
     * is completed.
     */
    private int sourceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitment_recom_edit);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleName = (TextView) findViewById(R.id.title_name);
        titleBack = (ImageView) findViewById(R.id.title_back);
        saveButton = (Button) findViewById(R.id.title_save);
        completeButton = (Button) findViewById(R.id.fitment_complete);
        addInfoButton = (Button) findViewById(R.id.fitment_add_info);
        headerImage = (ImageView) findViewById(R.id.fitment_recom_header);
        nameEdit = (EditText) findViewById(R.id.fitment_recom_name);
        goodListView = (ListView) findViewById(R.id.fitment_recom_list);
    }

    @Override
    protected void initData() {
        titleName.setText("编辑推荐商品");
        titleBack.setOnClickListener(this);
        addInfoButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        saveButton.setText("完成");
        Intent intent = getIntent();
        if (intent != null && intent.getSerializableExtra("extra") != null) {
            recomList = ((FitmentStyle) intent.getSerializableExtra("extra"));
            goodList = recomList.getFitments();
            nameEdit.setText(recomList.getTitle());
            // 102: editing an existing module
            sourceType = 102;
            // The snapshot is taken after the list is loaded, so an existing module the user has
            // not touched counts as unchanged.
            originalState = goodList.toString();
        } else {
            recomList = new FitmentStyle();
            recomList.setModuleId(50);
            if (intent != null && intent.getExtras() != null) {
                // A missing "type" key reads as 0 and falls to the default branch, so anything
                // other than 51, 52 or 53 becomes 51.
                int type = intent.getExtras().getInt("type");
                switch (type) {
                    case 51:
                        recomList.setTypeId(51);
                        break;
                    case 52:
                        recomList.setTypeId(52);
                        break;
                    case 53:
                        recomList.setTypeId(53);
                        break;
                    default:
                        recomList.setTypeId(51);
                        break;
                }
            }
            goodList = new ArrayList<Fitment>();
            recomList.setFitments(goodList);
            // 101: adding a new module
            sourceType = 101;
            originalState = goodList.toString();
        }
        // Chooses the header preview image by layout type; an unknown type gets the same image as
        // 51.
        switch (recomList.getTypeId()) {
            case 51:
                headerImage.setImageResource(R.drawable.fitment_module_recom_hl);
                break;
            case 52:
                headerImage.setImageResource(R.drawable.fitment_module_recom_v);
                break;
            case 53:
                headerImage.setImageResource(R.drawable.fitment_module_recom_big);
                break;
            default:
                headerImage.setImageResource(R.drawable.fitment_module_recom_hl);
                break;
        }
        // The adapter holds goodList itself, so in-place adds, replacements and removals need only
        // notifyDataSetChanged.
        adapter = new RecomAdapter(this, goodList);
        adapter.setListener(this);
        goodListView.setAdapter(adapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only intents carrying a "good" extra change anything; others are ignored.
        if (intent.getSerializableExtra("good") != null) {
            Good good = (Good) intent.getSerializableExtra("good");
            if (addingNew) {
                Fitment fitment = new Fitment();
                fitment.setType(1);
                fitment.setGood(good);
                goodList.add(fitment);
                adapter.notifyDataSetChanged();
            } else {
                // Replacing sets type 1 as well, the same type a newly appended entry gets.
                goodList.get(selectedIndex).setGood(good);
                goodList.get(selectedIndex).setType(1);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // Unchanged list: leave at once; otherwise ask whether to save first.
                if(originalState.equals(goodList.toString())){
                    finish();
                }else {
                    final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
                    View contentView = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
                    Window window = dialog.getWindow();
                    // Full-width dialog inset by 50 px of padding on each side.
                    window.getDecorView().setPadding(50, 0, 50, 0);
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(params);
                    dialog.setContentView(contentView);
                    dialog.show();
                    TextView tips = (TextView) contentView.findViewById(R.id.tips);
                    Button cancelBt = (Button) contentView.findViewById(R.id.cancel);
                    Button okBt = (Button) contentView.findViewById(R.id.ok);
                    tips.setText("是否保存装修?");
                    okBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Saving reuses the complete button's checks; if one fails, a toast
                            // shows and the screen stays open.
                            completeButton.performClick();
                        }
                    });
                    cancelBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Declining discards the changes and closes the screen.
                            if (dialog.isShowing()) {
                                dialog.cancel();
                                finish();
                            }
                        }
                    });
                }
                break;
            case R.id.fitment_add_info:
                // Marks the next returned good as an append.
                addingNew = true;
                Shop shop = UserSession.getShopInfo(this);
                // Lock-agent shops choose goods in FitmentLockGoodActivity, other shops in
                // FitmentGoodAddActivity; both receive this activity's tag as "from".
                if (shop != null && shop.isLockAgent()) {
                    Intent lockIntent = new Intent(this, FitmentLockGoodActivity.class);
                    lockIntent.putExtra("from", tag);
                    startActivity(lockIntent);
                } else {
                    Intent goodAddIntent = new Intent(this, FitmentGoodAddActivity.class);
                    goodAddIntent.putExtra("from", tag);
                    startActivity(goodAddIntent);
                }
                break;
            case R.id.fitment_complete:

                // Checks run in order: a non-empty name, at least one good, and at least two goods
                // for type 51. Example: type 51 with one good shows the at-least-two toast, while
                // type 52 with one good passes.
                String name = nameEdit.getText().toString();
                if (StringUtils.isEmpty(name)) {
                    showToastById(R.string.please_input_list_name);
                } else if (goodList.size() <= 0) {
                    showToastById(R.string.please_add_good);
                } else if (recomList.getTypeId() == 51 && goodList.size() < 2) {
                    showToastById(R.string.please_add_at_least_two_good);
                } else {
                    Intent intent = new Intent(this, ShopFitmentActivity.class);
                    // Puts the list and the typed name on the module before it is serialized into
                    // the intent.
                    recomList.setFitments(goodList);
                    recomList.setTitle(name);
                    intent.putExtra("extra", recomList);
                    // sourceType tells ShopFitmentActivity whether this module is new (101) or an
                    // edit (102).
                    intent.putExtra("type", sourceType);
                    startActivity(intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFitmentAction(int position, int type, String extra) {
        // The position is stored for both actions; only a replace reads it later, from
        // onNewIntent.
        selectedIndex = position;
        // 601: replace the good at this position, 701: remove it
        switch (type) {
            // Replace: clears addingNew so the returned good overwrites the selected row, then
            // opens the same picker as the add button.
            case 601:
                addingNew = false;
                Shop shop = UserSession.getShopInfo(this);
                if (shop != null && shop.isLockAgent()) {
                    Intent lockIntent = new Intent(this, FitmentLockGoodActivity.class);
                    lockIntent.putExtra("from", tag);
                    startActivity(lockIntent);
                } else {
                    Intent goodAddIntent = new Intent(this, FitmentGoodAddActivity.class);
                    goodAddIntent.putExtra("from", tag);
                    startActivity(goodAddIntent);
                }
                break;
            case 701:
                // Removes from recomList's list, which is goodList, so the snapshot comparison and
                // the adapter both see the removal.
                recomList.getFitments().remove(position);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the title back button; it returns true in both branches so the system back
        // action does not close the screen while the dialog is showing.
        if ( keyCode == KeyEvent.KEYCODE_BACK) {
            if(originalState.equals(goodList.toString())){
                FitmentRecomEditActivity.this.finish();
                return  true;
            }else {
                final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
                View contentView = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
                Window window = dialog.getWindow();
                window.getDecorView().setPadding(50, 0, 50, 0);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
                dialog.setContentView(contentView);
                dialog.show();
                TextView tips = (TextView) contentView.findViewById(R.id.tips);
                Button cancelBt = (Button) contentView.findViewById(R.id.cancel);
                Button okBt = (Button) contentView.findViewById(R.id.ok);
                tips.setText("是否保存装修?");
                okBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        completeButton.performClick();
                    }
                });
                cancelBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.cancel();
                            FitmentRecomEditActivity.this.finish();
                        }
                    }
                });
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
