/*
 * Two-level category picker: a list of five fixed top-level names beside a grid of subcategories
 * fetched for the selected type. The "from" extra picks the starting entry and sets currentType,
 * and tapping an entry updates currentType and reloads the grid through loadCategories, except the
 * fifth entry, which only empties the grid. A grid tap opens CategoryMaterialActivity with the
 * subcategory's id and name and currentType. The search button opens SearchMaterialContentActivity
 * with a type mapped back from currentType.
 */
package com.syrilio.android.client.ui.media.materiallibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.CategoryOneAdapter;
import com.syrilio.android.client.adapter.goods.CategoryTwoAdapter2;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryReferenceActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = CategoryReferenceActivity.class
            .getSimpleName();

    private ImageView backButton;
    private TextView titleView;
    private ImageView shareButton;

    private ListView categoryList;
    private GridView categoryGrid;

    private String[] categoryNames;
    private ArrayList<SortInfo> firstList;
    private CategoryTwoAdapter2 secondAdapter;
    private ArrayList<SortInfo> secondList;

    /**
     * Retry views: errorLayout is shown when a request fails while online and networkLayout when
     * it fails offline; both call loadCategories again on click.
     */
    private View errorLayout;
    private View networkLayout;

    //获取详细分类时，根据类型不同，传递不同的参数，来获取不同的数据
    private int currentType=1;
    /**
     * The "from" extra, 0 when absent; it sets the initial currentType and the initially selected
     * entry.
     */
    private int sourceFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_level_category);

        // Order matters: the list position of each name drives the currentType mapping in the
        // click listener and in onClick.
        categoryNames = new String[]{"文章", "音频", "视频", "活动", "投票"};
        backButton = (ImageView) findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.title_name);
        shareButton = (ImageView) findViewById(R.id.title_share);
        categoryList = (ListView) findViewById(R.id.category_listview);
        categoryGrid = (GridView) findViewById(R.id.category_gridview);

        errorLayout = findViewById(R.id.common_error);
        networkLayout = findViewById(R.id.common_network);

        initData();
    }

    @Override
    protected void initData() {
        titleView.setText(getString(R.string.classification_quote));
        backButton.setOnClickListener(CategoryReferenceActivity.this);
        errorLayout.setOnClickListener(this);
        networkLayout.setOnClickListener(this);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setImageResource(R.drawable.common_search_gray);
        shareButton.setOnClickListener(this);
        categoryList.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        if (intent != null) {
            sourceFrom = intent.getIntExtra("from", 0);
            // Mapping example: from 0 gives type 1, while from 1, 2, 3 and 4 give types 3, 4, 5
            // and 6.
            if (sourceFrom == 0) {
                currentType = sourceFrom + 1;
            } else {
                currentType = sourceFrom + 2;
            }
        }

        firstList = buildFirstList();

        final CategoryOneAdapter firstAdapter =new CategoryOneAdapter(CategoryReferenceActivity.this,
                firstList);
        categoryList.setAdapter(firstAdapter);
        // Both branches select the entry at position sourceFrom, for example from 2 gives
        // currentType 4 and selects position 2.
        if (sourceFrom == 0) {
            firstAdapter.setSelectedPosition(currentType - 1);
        } else {
            firstAdapter.setSelectedPosition(currentType - 2);
        }
        firstAdapter.notifyDataSetChanged();

        // from 4 (type 6) skips the request, so the grid starts empty, as for the fifth entry when
        // tapped.
        if (sourceFrom != 4) {
            loadCategories(currentType);

        }

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (position < firstList.size()) {
                    firstAdapter.setSelectedPosition(position);
                    firstAdapter.notifyDataSetChanged();

                    switch (position) {
                        case 0:
                            // Positions map to types 1, 3, 4 and 5, so type 2 is never produced
                            // here; the same mapping is applied in reverse for search.
                            currentType = position + 1;
                            //1.文章
                            loadCategories(currentType);
                            break;
                        case 1:
                            currentType = position + 2;
                            //3.音频
                            loadCategories(currentType);
                            break;
                        case 2:
                            currentType = position + 2;
                            //4.视频
                            loadCategories(currentType);
                            break;
                        case 3:
                            currentType = position + 2;
                            //5.活动
                            loadCategories(currentType);
                            break;
                        // The fifth entry makes no request and leaves currentType unchanged, so
                        // retry and search keep using the previously selected type.
                        case 4:
                            //投票
                            if (!ListUtils.isEmpty(secondList)) {
                                secondList.clear();

                                secondAdapter.notifyDataSetChanged();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    private ArrayList<SortInfo> buildFirstList() {
        ArrayList<SortInfo> firstList = new ArrayList<SortInfo>();
        for (String element : categoryNames) {
            SortInfo level = new SortInfo();
            level.setName(element);
            firstList.add(level);
        }
        return firstList;
    }

    /**
     * Types 1, 3 and 4 go to one category endpoint with wemediaType set to the type; any other
     * type, such as 5, goes to another endpoint with no parameters.
     */
    private void loadCategories(final int type) {
        showProgress();

        GetBuilder builder = OkHttpClientManager.getBuilder();
        String url = null;
        if (type == 1 || type == 3 || type == 4) {
            builder.addParams("wemediaType",
                    String.valueOf(type));
            url = "http://api.materialhub.example/wemedia/list-category";
        } else {
            url = "http://api.materialhub.example/shop-activity/category-list";
        }

        builder.url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.log(TAG, "onError", e.toString());
                        // Connectivity is checked at failure time to choose between the generic
                        // error view and the network view.
                        if (NetworkUtils.isNetworkAvailable(CategoryReferenceActivity.this)) {
                            errorLayout.setVisibility(View.VISIBLE);
                        } else {
                            networkLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSuccess(String string) {
                        dismissProgress();
                        LogUtils.log(TAG, "onSuccess", string);
                        // Any response that arrives hides both retry views, even one whose status
                        // is not 0.
                        errorLayout.setVisibility(View.GONE);
                        networkLayout.setVisibility(View.GONE);

                        JSONObject jsonObject = JsonUtils.parseJSONObject(string, new JSONObject());
                        int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);

                        switch (statusCode) {
                            case 0:
                                JSONArray dataArray = JsonUtils.getJSONArray(jsonObject, "data", new JSONArray());

                                ArrayList<SortInfo> list;
                                // The parser is chosen by the same type test as the endpoint, so
                                // each response is read in its own format.
                                if (type == 1 || type == 3 || type == 4) {
                                    list = JsonParser2.parseWemediaTypes(dataArray);
                                } else {
                                    list = JsonParser2.parseCategories(dataArray);
                                }

                                // secondList is created on the first success and reused after
                                // that; a new adapter and item listener are set on the grid for
                                // each successful load.
                                if (!ListUtils.isEmpty(secondList)) {
                                    secondList.clear();
                                } else {
                                    secondList = new ArrayList<SortInfo>();
                                }
                                secondList.addAll(list);

                                LogUtils.log(TAG, "mSecondList", secondList.toString());

                                // The grid item listener is only attached here, after secondList
                                // exists, so onItemClick never runs before that list is created.
                                secondAdapter = new CategoryTwoAdapter2(CategoryReferenceActivity.this, secondList);
                                categoryGrid.setAdapter(secondAdapter);
                                categoryGrid.setOnItemClickListener(CategoryReferenceActivity.this);
                                break;
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(jsonObject,
                                        "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.common_error:
                // Empties the old subcategories before reloading the current type; the grid shows
                // the new list once a new adapter is set on success.
                if (!ListUtils.isEmpty(secondList)) {
                    secondList.clear();
                }
                loadCategories(currentType);
                break;
            case R.id.common_network:
                // Without a network this click does nothing, and networkLayout stays visible.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (!ListUtils.isEmpty(secondList)) {
                        secondList.clear();
                    }
                    loadCategories(currentType);
                }
                break;
            case R.id.title_share:
                Intent searchIntent=new Intent(this,SearchMaterialContentActivity.class);
                // Inverse of the position mapping: type 1 gives 0 and types 3, 4 and 5 give 1, 2
                // and 3, the list position of the current type.
                if(currentType==1){
                    searchIntent.putExtra("type",currentType-1);
                }else{
                    searchIntent.putExtra("type",currentType-2);
                }
                startActivity(searchIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The bounds check drops taps on positions past the end of secondList.
        if (position < secondList.size() && !ListUtils.isEmpty(secondList)) {
            Intent intent = new Intent(this, CategoryMaterialActivity.class);
            intent.putExtra("category_id",
                    secondList.get(position).getId());
            intent.putExtra("category_name",
                    secondList.get(position).getName());
            // The raw type number, for example 3 for the second entry, which
            // CategoryMaterialActivity sends as its type parameter.
            intent.putExtra("type",
                    currentType);
            startActivity(intent);
        }
    }
}
