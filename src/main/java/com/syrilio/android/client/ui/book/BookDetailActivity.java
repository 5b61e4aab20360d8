/*
 * Shows one book's detail page. It reads a book id, an ISBN and a type code from the launching
 * intent, fetches the book bundle from the server, and binds the title, author, publisher, cover,
 * score, counters and the user's favorite, want-to-read and read flags into the header. Tapping
 * one of those three flags sets pendingAction and posts the change; on success,
 * updateStateAfterAction mirrors it into both the views and the cached BookDetail, so later taps
 * read the new flags. A bottom menu of five buttons and a ten-item grid is opened and closed by
 * toggleMenu or a vertical swipe, and each entry goes through openFunction.
 */
package com.syrilio.android.client.ui.book;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.book.FunctionMenuAdapter;
import com.syrilio.android.client.app.AppManager;
import com.syrilio.android.client.app.BaseApplication;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.BookDetail;
import com.syrilio.android.client.model.BookRelation;
import com.syrilio.android.client.model.BuyerChannel;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.book.popup2.AudioListPopup;
import com.syrilio.android.client.ui.book.popup2.BookBuyPopup;
import com.syrilio.android.client.ui.book.popup2.BookCommentPopup;
import com.syrilio.android.client.ui.book.popup2.BookDriftPopup;
import com.syrilio.android.client.ui.book.popup2.BookEbookPopup;
import com.syrilio.android.client.ui.book.popup2.BookListPopup;
import com.syrilio.android.client.ui.book.popup2.ExamPopup;
import com.syrilio.android.client.ui.book.popup2.ReadPopup;
import com.syrilio.android.client.ui.book.popup2.RecommendPopup;
import com.syrilio.android.client.ui.book.popup2.RecordPopup;
import com.syrilio.android.client.ui.book.popup2.SubjectPopup;
import com.syrilio.android.client.ui.book.popup2.TagPopup;
import com.syrilio.android.client.ui.book.popup2.VideoPopup;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.player.AudioPlayActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.ClickLinearLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the header, counter and menu views and as the touch listener
 * of the bottom bar, so onClick dispatches on view id and onTouch on gesture phase.
 */
public class BookDetailActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private RelativeLayout titleLayout;
    private ImageView backImage;
    private TextView titleText;
    private View shareView;
    private ImageView playImage, shareImage;
    private View playLayout;
    private LinearLayout bgLayout;
    private ImageView goodImage;
    private TextView goodNameText,authorNameText,companyNameText;
    private LinearLayout collectionLayout;
    private TextView collectionText;
    private TextView collectionNumText;
    private LinearLayout wantReadLayout;
    private TextView wantReadText;
    private TextView wantReadNumText;
    private LinearLayout alreadyReadLayout;
    private TextView alreadyReadText;
    private TextView alreadyReadNumText;
    private TextView scoreNumText;
    private LinearLayout bottomLayout;
    /**
     * Scrim view shown behind the expanded menu; tapping it collapses the menu again through
     * toggleMenu.
     */
    private View popOtherView;
    /**
     * The five bottom-bar buttons; their view ids are passed unchanged to openFunction as its
     * index.
     */
    private ClickLinearLayout bookLayout;
    private ClickLinearLayout buyLayout;
    private ClickLinearLayout musicLayout;
    private ClickLinearLayout ebookLayout;
    private ClickLinearLayout videoLayout;
    /**
     * Labels under the five buttons, made visible only while toggleMenu has the menu expanded.
     */
    private TextView bookText;
    private TextView buyText;
    private TextView musicText;
    private TextView ebookText;
    private TextView videoText;

    /**
     * Container of the ten-entry function grid, hidden whenever the menu is collapsed.
     */
    private ClickLinearLayout gridLayout;
    private GridView likeGrid;
    private Button dragTipsButton;

    /**
     * Last bundle bound by bindBookDetail; it stays null until the first successful load, and each
     * handler that reads it either checks for null or can only run after a load.
     */
    private BookDetail bookDetail;
    /**
     * Purchase channels from the bound relation; openFunction shows the buy popup only when this
     * list is non-empty.
     */
    private ArrayList<BuyerChannel> purchaseOptions;

    /**
     * Starts as the "data" intent extra and is replaced by the server's ISBN once the detail is
     * bound.
     */
    private String isbn;
    private Animation enterAnim;
    private Animation outAnim;

    /**
     * Code of the counter change in flight: 1 favorite, 2 cancel favorite, 3 want to read, 4
     * cancel want, 5 read, 6 cancel read. onClick sets it from the current flag, submitAction maps
     * it to an endpoint, and updateStateAfterAction maps it to view and model changes.
     */
    private int pendingAction;
    /**
     * Last ACTION_MOVE y and the ACTION_DOWN y on the bottom bar, in view pixels; onTouch compares
     * them on ACTION_UP to decide whether a swipe happened.
     */
    private float touchY;
    private float touchDownY;

    /**
     * Taken from the "id" extra and -1 when absent; loadBookDetail prefers it over the ISBN, and
     * bindBookDetail overwrites it with the server id used by later posts.
     */
    private int bookId;
    /**
     * Read from the detail response's borrowBook field, defaulting to an empty string.
     */
    private String borrowBook;
    /**
     * The "type" extra; a value of 1001 makes bindBookDetail open the ReadPopup right after
     * binding.
     */
    private int type;

    private XmPlayerManager playerManager;
    /**
     * Labels of the ten grid entries. Index i pairs with functionIcons[i], and the same index is
     * the grid position openFunction switches on, so both arrays must keep the same length and
     * order as cases 0 to 9.
     */
    private String[] functionNames = {"评论","笔记","书单","话题","评测","共读","活动","漂流","标签","推荐"};
    private int[] functionIcons = {R.drawable.function_comment,R.drawable.function_record,R.drawable.function_list,
            R.drawable.function_conversation,R.drawable.function_evaluating,R.drawable.function_read,
            R.drawable.function_active,R.drawable.function_drift,R.drawable.function_label,R.drawable.function_recommend};

    /**
     * True while the menu's labels, grid and scrim are visible; toggleMenu flips it, and each menu
     * entry closes the menu first when it is set.
     */
    private boolean menuShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews inflates the layout and ends by calling initData, which starts the network
        // load, so the whole page setup runs from this one call.
        initViews();
    }

    @Override
    protected void initViews() {
        // Each findViewById below depends on this layout being set first; the lookups then hand
        // off to initData.
        setContentView(R.layout.activity_book_detail);
        titleLayout = (RelativeLayout) findViewById(R.id.title_relative);
        backImage = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);
        shareView = findViewById(R.id.title_share);
        playImage = (ImageView) findViewById(R.id.play_image);
        shareImage = (ImageView) findViewById(R.id.share_image);
        playLayout = findViewById(R.id.play_layout);
        bgLayout = (LinearLayout) findViewById(R.id.bg_relative);
        goodImage = (ImageView) findViewById(R.id.good_image);
        goodNameText = (TextView) findViewById(R.id.good_name_text);
        authorNameText = (TextView) findViewById(R.id.author_name_text);
        companyNameText = (TextView) findViewById(R.id.company_name_text);
        collectionLayout = (LinearLayout) findViewById(R.id.collection_linear);
        collectionText = (TextView) findViewById(R.id.collection_text);
        collectionNumText = (TextView) findViewById(R.id.collection_num_text);
        wantReadLayout = (LinearLayout) findViewById(R.id.want_read_linear);
        wantReadText = (TextView) findViewById(R.id.want_read_text);
        wantReadNumText = (TextView) findViewById(R.id.want_read_num_text);
        alreadyReadLayout = (LinearLayout) findViewById(R.id.already_read_linear);
        alreadyReadText = (TextView) findViewById(R.id.already_read_text);
        alreadyReadNumText = (TextView) findViewById(R.id.already_read_num_text);
        scoreNumText = (TextView) findViewById(R.id.score_num_text);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_linear);
        popOtherView = findViewById(R.id.pop_other);
        bookLayout = (ClickLinearLayout) findViewById(R.id.book_linear);
        buyLayout = (ClickLinearLayout) findViewById(R.id.buy_linear);
        musicLayout = (ClickLinearLayout) findViewById(R.id.music_linear);
        ebookLayout = (ClickLinearLayout) findViewById(R.id.ebook_linear);
        videoLayout = (ClickLinearLayout) findViewById(R.id.video_linear);
        bookText = (TextView) findViewById(R.id.book_linear_text);
        buyText = (TextView) findViewById(R.id.buy_linear_text);
        musicText = (TextView) findViewById(R.id.music_linear_text);
        ebookText = (TextView) findViewById(R.id.ebook_linear_text);
        videoText = (TextView) findViewById(R.id.video_linear_text);
        gridLayout = (ClickLinearLayout) findViewById(R.id.grid_linear);
        likeGrid = (GridView) findViewById(R.id.like_grid);
        dragTipsButton = (Button) findViewById(R.id.drag_tips_btn);
        initData();
    }

    @Override
    protected void initData() {
        // The player singleton is read by updatePlayAnimation and by the play button handler to
        // tell whether audio is already playing.
        playerManager = XmPlayerManager.getInstance(this);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        backImage.setImageResource(R.drawable.common_arrow_black_left);
        // updatePlayAnimation casts this background to AnimationDrawable, so the resource has to
        // stay a frame animation.
        playImage.setBackgroundResource(R.drawable.player_status_animation);

        backImage.setOnClickListener(this);
        shareView.setOnClickListener(this);
        shareImage.setOnClickListener(this);

        titleText.setText("图书主页");
        titleText.setVisibility(View.VISIBLE);
        shareImage.setVisibility(View.VISIBLE);
        playImage.setVisibility(View.GONE);

        playImage.setOnClickListener(this);
        playLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        wantReadLayout.setOnClickListener(this);
        alreadyReadLayout.setOnClickListener(this);

        // The bottom bar gets a touch listener rather than a click listener so onTouch can track
        // vertical swipes that open or close the menu.
        bottomLayout.setOnTouchListener(this);
        popOtherView.setOnClickListener(this);
        bookLayout.setOnClickListener(this);
        buyLayout.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        ebookLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        dragTipsButton.setOnClickListener(this);

        enterAnim = AnimationUtils.loadAnimation(this, R.anim.enter_anim);
        outAnim = AnimationUtils.loadAnimation(this, R.anim.out_anim);

        // The grid is filled before the request starts, so its entries exist even though
        // openFunction ignores taps until the detail arrives.
        setupFunctionGrid();

        Intent intent = getIntent();
        // Missing extras fall back to -1 for id and type and to null for the ISBN; loadBookDetail
        // then chooses which key to send.
        bookId = intent.getIntExtra("id",-1);
        type = intent.getIntExtra("type",-1);
        isbn = intent.getStringExtra("data");
        loadBookDetail();

    }

    /**
     * Builds one SortInfo per function name, using the index as id and the drawable resource id,
     * as a string, as logo, and hands the list to FunctionMenuAdapter. A tap reports the grid
     * position, which openFunction treats as an index into these arrays; for example, position 7
     * is the eighth name and icon and opens the drift popup.
     */
    private void setupFunctionGrid(){
        ArrayList<SortInfo> sortInfoArrayList = new ArrayList<SortInfo>();
        for (int index = 0;index < functionNames.length;index++){
            SortInfo sortInfo = new SortInfo();
            sortInfo.setId(String.valueOf(index));
            sortInfo.setName(functionNames[index]);
            sortInfo.setLogo(String.valueOf(functionIcons[index]));
            sortInfoArrayList.add(sortInfo);
        }

        FunctionMenuAdapter functionMenuAdapter = new FunctionMenuAdapter(this,sortInfoArrayList);
        likeGrid.setAdapter(functionMenuAdapter);
        likeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFunction(position);
            }
        });
    }

    private void preloadCover(String cover) {
    }

    private void loadBookDetail(){
        // Without a connection the page stays empty and no retry is scheduled; the toast is the
        // only feedback.
        if(!NetworkUtils.isNetworkConnected(this)){
            showToastById(R.string.request_check_net);
            return;
        }
        showProgress();
        GetBuilder getBuilder = OkHttpClientManager.getBuilder();
        // The numeric id wins when present, and the ISBN is sent only when the id is -1 and the
        // ISBN is non-empty. With neither, the request goes out without a book key.
        if(bookId!=-1){
            getBuilder.addParam("bookId",String.valueOf(bookId));
        }else if(!StringUtils.isEmpty(isbn)){
            getBuilder.addParam("isbn",isbn);
        }

        getBuilder.url("http://api.readhub.example/book/manager/detail").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A network failure hides the dialog and shows a retry toast; the page stays open
                // without data.
                dismissProgress();
                e.printStackTrace();
                showToast("服务器异常,请稍候重试");
                LogUtils.logError(tag,"onError",e.toString());
            }

            @Override
            public void onSuccess(String response) {
                dismissProgress();
                LogUtils.logError(tag,"onSuccess",response);
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                // statusCode is read with -1 as the fallback, so a body that fails to parse or
                // lacks the field takes the same path as an explicit -1 and closes the page.
                int code = JsonUtils.getInt(jsonObject, "statusCode", -1);
                switch (code) {
                    case 0:
                        JSONObject data = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                        // borrowBook is read from the raw data object before the rest of it is
                        // parsed into a BookDetail.
                        borrowBook = JsonUtils.getString(data,"borrowBook","");
                        BookDetail bookDetailBundle = JsonParser2.parseBookDetailBundle(data);
                        LogUtils.logError(tag,"bookData",bookDetailBundle.toString());
                        bindBookDetail(bookDetailBundle);
                        break;
                    //登录失效，跳转登录
                    case 1:
                        // Code 1 means the session expired; the login screen opens on top, and
                        // this page stays behind without data.
                        openActivity(LoginActivity.class);
                        showToastById(R.string.request_overdue);
                        break;
                    // -1 is treated as a fatal reply: the server message is shown and the activity
                    // finishes, since there is no book to display.
                    case -1:
                        String msg = JsonUtils.getString(jsonObject, "msg", "");
                        showToast(msg);
                        finish();
                        break;
                    // Any other code shows the message but leaves the page open with its unfilled
                    // header.
                    default:
                        String msg1 = JsonUtils.getString(jsonObject, "msg", "");
                        showToast(msg1);
                        break;
                }
            }
        });
    }

    /**
     * Copies the bundle into the header. A null bundle leaves the page unchanged; a non-null one
     * must carry a book and a relation, because both are dereferenced without checks. An empty
     * title, author or publisher keeps whatever text the layout already shows.
     */
    private void bindBookDetail(BookDetail bookDetail){
        if(bookDetail==null){
            return;
        }
        this.bookDetail = bookDetail;
        Book book = bookDetail.getBook();
        // The server's ISBN and id replace the intent values, so favorite and read posts use the
        // id of the book actually shown, even when the page was opened by ISBN.
        isbn = book.getIsbn();
        bookId = book.getId();
        if(!StringUtils.isEmpty(book.getTitle())){
            goodNameText.setText(book.getTitle());
        }
        if(!StringUtils.isEmpty(book.getAuthor())){
            authorNameText.setText(book.getAuthor());
        }
        if(!StringUtils.isEmpty(book.getPublisher())){
            companyNameText.setText(book.getPublisher());
        }
        BookRelation bookRelation = bookDetail.getRelation();
        // Each flag is 1 for set and any other value for unset. The three blocks pick the
        // highlighted or plain text color and button shape for favorite, want-to-read and read.
        if(bookRelation.getIsFavorite()==1){
            collectionText.setTextColor(getResources().getColor(R.color.common_orange));
            collectionNumText.setTextColor(getResources().getColor(R.color.common_orange));
            collectionLayout.setBackgroundResource(R.drawable.good_detail_button_select_shape);
        }else{
            collectionText.setTextColor(getResources().getColor(R.color.common_text33));
            collectionNumText.setTextColor(getResources().getColor(R.color.common_text33));
            collectionLayout.setBackgroundResource(R.drawable.good_detail_button_unselect_shape);
        }

        if(bookRelation.getIsLike()==1){
            wantReadText.setTextColor(getResources().getColor(R.color.common_orange));
            wantReadNumText.setTextColor(getResources().getColor(R.color.common_orange));
            wantReadLayout.setBackgroundResource(R.drawable.good_detail_button_select_shape);
        }else{
            wantReadText.setTextColor(getResources().getColor(R.color.common_text33));
            wantReadNumText.setTextColor(getResources().getColor(R.color.common_text33));
            wantReadLayout.setBackgroundResource(R.drawable.good_detail_button_unselect_shape);
        }

        if(bookRelation.getIsRead()==1){
            alreadyReadText.setTextColor(getResources().getColor(R.color.common_orange));
            alreadyReadNumText.setTextColor(getResources().getColor(R.color.common_orange));
            alreadyReadLayout.setBackgroundResource(R.drawable.good_detail_button_select_shape);
        }else{
            alreadyReadText.setTextColor(getResources().getColor(R.color.common_text33));
            alreadyReadNumText.setTextColor(getResources().getColor(R.color.common_text33));
            alreadyReadLayout.setBackgroundResource(R.drawable.good_detail_button_unselect_shape);
        }

        collectionNumText.setText(String.valueOf(bookRelation.getFavoriteNum()));
        wantReadNumText.setText(String.valueOf(bookRelation.getLikeNum()));
        alreadyReadNumText.setText(String.valueOf(bookRelation.getReadNum()));
        // An empty score and the string "0" both show the no-score placeholder; any other string
        // is shown as given.
        if(StringUtils.isEmpty(bookRelation.getDoubanScore())||bookRelation.getDoubanScore().equals("0")){
            scoreNumText.setText("无");
        }else{
            scoreNumText.setText(bookRelation.getDoubanScore());
        }

        purchaseOptions = bookRelation.getChannelList();
        // The cover URL goes through the shared image loader. It is also copied into a final local
        // so the runnable below can capture it.
        ImageLoader.getInstance().displayImage(book.getCoverUrl(),goodImage);
        final String coverUrl = book.getCoverUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                preloadCover(coverUrl);
            }
        }).start();

        // Only a launch with type 1001 opens the read popup automatically, anchored to the title
        // bar, after the header is filled.
        if(type==1001){
            ReadPopup readPopup = new ReadPopup(BookDetailActivity.this, this.bookDetail.getBook());
            readPopup.showAtLocation(titleLayout, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Posts the change chosen in pendingAction for the current bookId. Network and login are
     * checked before the progress dialog appears, so neither early return leaves a dialog open; a
     * logged-out user goes to login without the change being sent.
     */
    private void submitAction(){
        if(!NetworkUtils.isNetworkConnected(this)){
            showToastById(R.string.request_check_net);
            return;
        }

        if(!UserSession.isLoggedIn(this)){
            openActivity(LoginActivity.class);
            return;
        }

        showProgress();
        String action = "";
        // Codes 1 to 6 map one to one to the endpoint suffix, with odd codes setting a flag and
        // even codes clearing it.
        if(pendingAction==1){
            action = "favorite";
        }else if(pendingAction==2){
            action = "cancel-favorite";
        }else if(pendingAction==3){
            action = "like";
        }else if(pendingAction==4){
            action = "cancel-like";
        }else if(pendingAction==5){
            action = "read";
        }else if(pendingAction==6){
            action = "cancel-read";
        }

        // Captured before the request so the success branch acts on the action that was actually
        // posted.
        final int requestAction = pendingAction;
        OkHttpClientManager.postBuilder().addParam("bookId",String.valueOf(bookId))
                .url("http://api.readhub.example/book/manager/" + action).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A failed request leaves pendingAction, the flags and the counters unchanged.
                dismissProgress();
                e.printStackTrace();
                showToast("服务器异常,请稍候重试");
                LogUtils.logError(tag,"onError",e.toString());
            }

            @Override
            public void onSuccess(String response) {
                dismissProgress();
                LogUtils.logError(tag,"onSuccess",response);
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                int code = JsonUtils.getInt(jsonObject, "statusCode", -1);
                switch (code) {
                    case 0:
                        // pendingAction is restored to the value that chose the endpoint, so
                        // another tap before the reply does not change which branch runs.
                        pendingAction = requestAction;
                        updateStateAfterAction();
                        break;
                    //登录失效，跳转登录
                    case 1:
                        // An expired login opens the login screen; the local flags and counters
                        // are not touched.
                        dismissProgress();
                        openActivity(LoginActivity.class);
                        showToastById(R.string.request_overdue);
                        break;
                    // Other codes show the server message and leave the views and cached counts as
                    // they were.
                    default:
                        dismissProgress();
                        String msg1 = JsonUtils.getString(jsonObject, "msg", "");
                        showToast(msg1);
                        break;
                }
            }
        });
    }

    /**
     * Applies the confirmed change locally instead of reloading the detail. The relation in
     * bookDetail is updated together with the views, so the next tap in onClick reads the new
     * flag. Want-to-read and read are kept mutually exclusive: with likeNum 10, readNum 5 and
     * isRead 1, code 3 gives likeNum 11 and isLike 1, then undoes read to readNum 4 and isRead 0.
     */
    private void updateStateAfterAction(){
        int colorOrange = getResources().getColor(R.color.common_orange);
        int colorNormal = getResources().getColor(R.color.common_text33);
        // Each count is read, adjusted by one and written to both the relation and the text, so
        // view and model stay equal; for example, favoriteNum 7 becomes 8 on code 1 and 6 on code
        // 2.
        if(pendingAction==1){
            collectionText.setTextColor(colorOrange);
            collectionNumText.setTextColor(colorOrange);
            bookDetail.getRelation().setIsFavorite(1);
            long favoriteNum = bookDetail.getRelation().getFavoriteNum();
            collectionNumText.setText(String.valueOf(favoriteNum+1));
            bookDetail.getRelation().setFavoriteNum(favoriteNum+1);
            collectionLayout.setBackgroundResource(R.drawable.good_detail_button_select_shape);
        }else if(pendingAction==2){
            collectionText.setTextColor(colorNormal);
            collectionNumText.setTextColor(colorNormal);
            bookDetail.getRelation().setIsFavorite(0);
            long favoriteNum = bookDetail.getRelation().getFavoriteNum();
            collectionNumText.setText(String.valueOf(favoriteNum-1));
            bookDetail.getRelation().setFavoriteNum(favoriteNum-1);
            collectionLayout.setBackgroundResource(R.drawable.good_detail_button_unselect_shape);
        }else if(pendingAction==3){
            wantReadText.setTextColor(colorOrange);
            wantReadNumText.setTextColor(colorOrange);
            long likeNum = bookDetail.getRelation().getLikeNum();
            bookDetail.getRelation().setLikeNum(likeNum+1);
            wantReadNumText.setText(String.valueOf(likeNum+1));
            bookDetail.getRelation().setIsLike(1);
            wantReadLayout.setBackgroundResource(R.drawable.good_detail_button_select_shape);
            // Marking want-to-read clears an existing read mark and lowers the read count by one.
            if(bookDetail.getRelation().getIsRead()==1){
                alreadyReadText.setTextColor(colorNormal);
                alreadyReadNumText.setTextColor(colorNormal);
                long readNum = bookDetail.getRelation().getReadNum();
                bookDetail.getRelation().setReadNum(readNum-1);
                alreadyReadNumText.setText(String.valueOf(readNum-1));
                bookDetail.getRelation().setIsRead(0);
                alreadyReadLayout.setBackgroundResource(R.drawable.good_detail_button_unselect_shape);
            }
        }else if(pendingAction==4){
            wantReadText.setTextColor(colorNormal);
            wantReadNumText.setTextColor(colorNormal);
            long likeNum = bookDetail.getRelation().getLikeNum();
            bookDetail.getRelation().setLikeNum(likeNum-1);
            wantReadNumText.setText(String.valueOf(likeNum-1));
            bookDetail.getRelation().setIsLike(0);
            wantReadLayout.setBackgroundResource(R.drawable.good_detail_button_unselect_shape);
        }else if(pendingAction==5){
            alreadyReadText.setTextColor(colorOrange);
            alreadyReadNumText.setTextColor(colorOrange);
            long readNum = bookDetail.getRelation().getReadNum();
            bookDetail.getRelation().setReadNum(readNum+1);
            alreadyReadNumText.setText(String.valueOf(readNum+1));
            bookDetail.getRelation().setIsRead(1);
            alreadyReadLayout.setBackgroundResource(R.drawable.good_detail_button_select_shape);
            // The mirror of the rule above: marking read clears an existing want-to-read mark and
            // lowers its count by one.
            if(bookDetail.getRelation().getIsLike()==1){
                wantReadText.setTextColor(colorNormal);
                wantReadNumText.setTextColor(colorNormal);
                long likeNum = bookDetail.getRelation().getLikeNum();
                bookDetail.getRelation().setLikeNum(likeNum-1);
                wantReadNumText.setText(String.valueOf(likeNum-1));
                bookDetail.getRelation().setIsLike(0);
                wantReadLayout.setBackgroundResource(R.drawable.good_detail_button_unselect_shape);
            }
        }else if(pendingAction==6){
            alreadyReadText.setTextColor(colorNormal);
            alreadyReadNumText.setTextColor(colorNormal);
            long readNum = bookDetail.getRelation().getReadNum();
            bookDetail.getRelation().setReadNum(readNum-1);
            alreadyReadNumText.setText(String.valueOf(readNum-1));
            bookDetail.getRelation().setIsRead(0);
            alreadyReadLayout.setBackgroundResource(R.drawable.good_detail_button_unselect_shape);
        }
        // The progress dialog for the success path is closed here, after all view updates.
        dismissProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resyncs the play indicator each time the page returns to the foreground, since playback
        // may have started or stopped elsewhere.
        updatePlayAnimation();
        // A new GestureDetector driven by GestureListener is assigned to the inherited field on
        // every resume.
        gestureDetector = new GestureDetector(this, new GestureListener());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs the play indicator's frame animation while the player reports playback and stops it
     * otherwise. setOneShot(false) makes it loop, and stopping before starting makes start restart
     * it from the first frame even if it was already running.
     */
    private void updatePlayAnimation(){
        if(playerManager.isPlaying()){
            AnimationDrawable drawable = (AnimationDrawable) playImage.getBackground();
            drawable.setOneShot(false);
            drawable.stop();
            drawable.start();
        }else{
            AnimationDrawable drawable = (AnimationDrawable) playImage.getBackground();
            drawable.stop();
        }
    }

    /**
     * Searches the audio SDK for tracks by the book title and opens the player with the first page
     * of results. It does nothing before the detail is loaded; the query uses a fixed category 6
     * and page 1, with the application's default page size as the count.
     */
    private void searchBookAudio() {
        if(bookDetail==null) return;
        showProgress();
        String bookName = bookDetail.getBook().getTitle();
        int pageSize = BaseApplication.ximalayaRequest.getDefaultPagesize();
        LogUtils.logError(tag,"getDefaultPageSize",String.valueOf(pageSize));
        Map<String, String> params = new HashMap<String, String>();
        params.put("q", bookName);
        params.put("category_id", String.valueOf(6));
        params.put("page", String.valueOf(1));
        params.put("count", String.valueOf(pageSize));
        CommonRequest.getSearchedTracks(params, new IDataCallBack() {
            @Override
            public void onSuccess(Object object) {
                showTracks((SearchTrackList) object);
            }

            // Closes the progress dialog first so every success outcome hides it; a null result or
            // empty track list ends here without opening the player.
            public void showTracks(SearchTrackList searchTrackList) {
                dismissProgress();
                if (searchTrackList == null || ListUtils.isEmpty(searchTrackList.getTracks())) {
                    return;
                }
                LogUtils.logError(tag, "onSuccess", searchTrackList.toString());
                Intent intent = new Intent(BookDetailActivity.this, AudioPlayActivity.class);
                // The extra requires an ArrayList of Parcelable, hence the cast of the track list;
                // the player also receives the book and a starting id of 0.
                intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) searchTrackList.getTracks());
                intent.putExtra("book", bookDetail.getBook());
                intent.putExtra("id", 0);
                startActivity(intent);
            }

            // An SDK error logs the code and message, hides the dialog and shows a failure toast.
            @Override
            public void onError(int code, String message) {
                LogUtils.logError(tag,"onError " + code,message);
                dismissProgress();
                showToast("获取音频信息失败");
            }
        });
    }

    /**
     * Gesture callbacks for the detector built in onResume. onDown returns true so the detector
     * keeps receiving the rest of the gesture, while scroll and fling return false and are never
     * reported as handled.
     */
    private final class GestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Returns early when the decor view or either event is null, so the height comparison
            // below never dereferences a missing object.
            if (decorView == null || e1 == null || e2 == null) {
                return false;
            }
            // A fling counts as vertical when its y travel exceeds a third of the decor view
            // height, for example more than 600 px on an 1800 px view, and some horizontal
            // velocity is present; either direction still returns false.
            if (e1.getY() - e2.getY() > decorView.getHeight() / 3 && Math.abs(velocityX) > 0) {
            }
            else if (e2.getY() - e1.getY() > decorView.getHeight() / 3 && Math.abs(velocityX) > 0) {

            }
            return false;
        }
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==-1){

            }
        }
    };

    //打开功能菜单
    private void openFunction(int index){
        // Each entry needs the loaded book, so taps before the detail arrives are ignored. The
        // index is either a grid position from 0 to 9 or a bottom-bar view id; Android's generated
        // resource ids are large values, so they do not collide with the grid positions.
        if(bookDetail!=null&&bookDetail.getBook()!=null) {
            // Popups are anchored to the window's root view at the bottom with no offset.
            View decorView = getWindow().getDecorView();
            View view = decorView.getRootView();
            switch (index){
                case 0:
                    //评论
                    if(menuShown){
                        toggleMenu();
                    }
                    BookCommentPopup commentPopup = new BookCommentPopup(this, bookDetail.getBook());
                    commentPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    break;
                case 1:
                    //笔记
                    if(menuShown){
                        toggleMenu();
                    }
                    RecordPopup recordPopup = new RecordPopup(this, bookDetail.getBook());
                    recordPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    break;
                case 2:
                    //书单
                    if(menuShown){
                        toggleMenu();
                    }
                    BookListPopup listPopup = new BookListPopup(this, bookDetail.getBook());
                    listPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    break;
                case 3:
                    //话题
                    if(menuShown){
                        toggleMenu();
                    }
                    SubjectPopup subjectPopup = new SubjectPopup(this, bookDetail.getBook());
                    subjectPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    break;
                case 4:
                    //评测
                    if(menuShown){
                        toggleMenu();
                    }
                    ExamPopup examPopup = new ExamPopup(this, bookDetail.getBook());
                    examPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    break;
                case 5:
                    //共读
                    if(menuShown){
                        toggleMenu();
                    }
                    ReadPopup readPopup = new ReadPopup(this, bookDetail.getBook());
                    readPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    break;
                // Entry 6 only shows a not-yet-open toast and leaves the menu as it is.
                case 6:
                    //活动
                    showToast("暂未开放");
                    break;
                case 7:
                    //漂流
                    if(menuShown){
                        toggleMenu();
                    }
                    BookDriftPopup driftPopup = new BookDriftPopup(this, bookDetail.getBook());
                    driftPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    break;
                case 8:
                    //标签
                    if(menuShown){
                        toggleMenu();
                    }
                    TagPopup tagPopup = new TagPopup(this, bookDetail.getBook());
                    tagPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    break;
                case 9:
                    //推荐
                    if(menuShown){
                        toggleMenu();
                    }
                    RecommendPopup recommendPopup = new RecommendPopup(this, bookDetail.getBook());
                    recommendPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.book_linear:
                    //售书
                    if(menuShown){
                        toggleMenu();
                    }
                    Intent intent = new Intent(BookDetailActivity.this, WebViewActivity.class);
                    // The book id is put into the page template by replacing the literal text
                    // bookId; replace changes every occurrence, so that text must appear in the
                    // template only where the id goes.
                    String url = "https://m.readhub.example/book/used/bookId/book.html".replace("bookId", String.valueOf(bookDetail.getBook().getId()));
                    intent.putExtra("url",url);
                    startActivity(intent);
                    break;
                case R.id.buy_linear:
                    //购买
                    if(menuShown){
                        toggleMenu();
                    }
                    // The channel list comes from the last bound relation; an empty list shows a
                    // failure toast instead of the popup.
                    if(!ListUtils.isEmpty(purchaseOptions)) {
                        BookBuyPopup bookBuyPopup = new BookBuyPopup(this, bookDetail.getBook().getTitle(), purchaseOptions);
                        bookBuyPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    }else{
                        showToast("获取购买信息失败");
                    }
                    break;
                case R.id.music_linear:
                    //播客
                    if(menuShown){
                        toggleMenu();
                    }
                    AudioListPopup audioPopup = new AudioListPopup(this, bookDetail.getBook());
                    audioPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.ebook_linear:
                    //电子书
                    if(menuShown){
                        toggleMenu();
                    }
                    BookEbookPopup ebookPopup = new BookEbookPopup(this, bookDetail.getBook());
                    ebookPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.video_linear:
                    //视频
                    if(menuShown){
                        toggleMenu();
                    }
                    VideoPopup videoPopup = new VideoPopup(this, bookDetail.getBook());
                    videoPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    break;
            }
        }
    }

    //切换显隐菜单
    private void toggleMenu(){
        // Flips between collapsed and expanded. Collapsed hides the five button labels, the grid
        // and the scrim and paints the bar white; expanded shows them and tints the bar
        // translucent black. The button text and menuShown follow the same switch, so they always
        // change together here.
        if(menuShown){
            bookText.setVisibility(View.GONE);
            buyText.setVisibility(View.GONE);
            musicText.setVisibility(View.GONE);
            ebookText.setVisibility(View.GONE);
            videoText.setVisibility(View.GONE);
            gridLayout.setVisibility(View.GONE);
            popOtherView.setVisibility(View.GONE);
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.white));
            dragTipsButton.setText("点击打开，查看更多功能");
            menuShown = false;
        }else{
            bookText.setVisibility(View.VISIBLE);
            buyText.setVisibility(View.VISIBLE);
            musicText.setVisibility(View.VISIBLE);
            ebookText.setVisibility(View.VISIBLE);
            videoText.setVisibility(View.VISIBLE);
            gridLayout.setVisibility(View.VISIBLE);
            popOtherView.setVisibility(View.VISIBLE);
            bottomLayout.setBackgroundColor(Color.parseColor("#19000000"));
            dragTipsButton.setText("点击关闭");
            menuShown = true;
        }
    }

    //图书分享
    private void shareBook(){
        // 详情未加载时无可分享内容
        if(bookDetail==null){
            return;
        }
        // Asks the server for a share link for the current book id. The share screen opens only
        // when a 0 status carries a non-empty url; otherwise nothing further happens.
        GetBuilder getBuilder = OkHttpClientManager.getBuilder();
        getBuilder.url("http://api.readhub.example/link-info/detail/book")
                .addParam("id",String.valueOf(bookDetail.getBook().getId()))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                LogUtils.logError(tag, "onError", e.toString());
                showToast("获取分享内容失败");
            }
            @Override
            public void onSuccess(String response) {
                LogUtils.logBooleanError(tag, "onSuccess" + response, true);
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                int code = JsonUtils.getInt(jsonObject, "statusCode", -1);
                switch (code){
                    case 0:
                        JSONObject jsonData = JsonUtils.getJSONObject(jsonObject,"data",new JSONObject());
                        // Title, description and cover come from the cached book, not from the
                        // reply; only the url is taken from the server.
                        Book book = bookDetail.getBook();
                        String shareUrl = JsonUtils.getString(jsonData,"url","");
                        String shareContent = book.getDescription();
                        String shareTitle = "【悦读森林】" + book.getTitle() + "|一书一世界，这里有你需要的一切";

                        if(!StringUtils.isEmpty(shareUrl)) {
                            Intent intent = new Intent(BookDetailActivity.this, ShareActivity.class);
                            intent.putExtra("share_title", shareTitle);
                            intent.putExtra("share_content", shareContent);
                            intent.putExtra("share_url", shareUrl);
                            intent.putExtra("share_image", book.getCoverUrl());
                            startActivity(intent);
                        }
                        break;
                    // Any non-zero status, including a body that failed to parse, shows the
                    // failure toast.
                    default:
                        showToast("获取分享内容失败");
                        break;
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches each click by view id. The three counter buttons choose the set or clear code
        // from the cached flag and submit it; the bottom-bar buttons pass their own view id as the
        // openFunction index.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            // The title_share view goes to the home page through AppManager; sharing the book is
            // handled by share_image.
            case R.id.title_share:
                AppManager.getInstance().toHomePage(this,"home");
                break;
            case R.id.pop_other:
                //收起功能菜单
                toggleMenu();
                break;
            case R.id.book_linear:
                //售书
                openFunction(R.id.book_linear);
                break;
            case R.id.buy_linear:
                //购买
                openFunction(R.id.buy_linear);
                break;
            case R.id.music_linear:
                //播客
                openFunction(R.id.music_linear);
                break;
            case R.id.ebook_linear:
                //电子书
                openFunction(R.id.ebook_linear);
                break;
            case R.id.video_linear:
                //视频
                openFunction(R.id.video_linear);
                break;
            case R.id.drag_tips_btn:
                toggleMenu();
                break;
            case R.id.collection_linear:
                //收藏
                if(bookDetail!=null) {
                    // A flag of 0 means not set, so the tap sets it; any other value makes the tap
                    // clear it.
                    if (bookDetail.getRelation().getIsFavorite()==0) {
                        pendingAction = 1;
                    } else {
                        pendingAction = 2;
                    }
                    submitAction();
                }
                break;
            case R.id.share_image:
                shareBook();
                break;
            case R.id.want_read_linear:
                //想读
                if(bookDetail!=null) {
                    if (bookDetail.getRelation().getIsLike()==0) {
                        pendingAction = 3;
                    } else {
                        pendingAction = 4;
                    }
                    submitAction();
                }
                break;
            case R.id.already_read_linear:
                //已读
                if(bookDetail!=null) {
                    if (bookDetail.getRelation().getIsRead()==0) {
                        pendingAction = 5;
                    } else {
                        pendingAction = 6;
                    }
                    submitAction();
                }
                break;
            case R.id.play_image:
                // Delegates to the play layout's handler so both views behave the same.
                playLayout.performClick();
                break;
            // Opens the player directly when audio is already playing; otherwise it looks up audio
            // for this book first.
            case R.id.play_layout:
                //正在播放音频
                if(playerManager.isPlaying()) {
                    //直接打开音频界面
                    intent = new Intent(this, AudioPlayActivity.class);
                    startActivity(intent);
                }else{
                    searchBookAudio();
                }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Tracks a vertical drag on the bottom bar and acts on ACTION_UP. A downward move of more
        // than 15 px closes an open menu, and an upward move of more than 15 px opens the grid;
        // for example, down at y 300 with a last move at 280 gives -20, which opens. Returning
        // true consumes every event, so the bar receives the whole gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                //滑动关闭
                if (touchY - touchDownY > 0 && Math.abs(touchY - touchDownY) > 15) {
                    if (menuShown) {
                        toggleMenu();
                    }
                }
                //滑动打开
                else if (touchY - touchDownY < 0 && Math.abs(touchY - touchDownY) > 15) {
                    // The swipe-open path sets only the grid, the button text and the flag; the
                    // labels, scrim and background change only through toggleMenu.
                    gridLayout.setVisibility(View.VISIBLE);
                    dragTipsButton.setText("点击关闭");
                    menuShown = true;
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and returns false, so the superclass's back handling
        // is not reached; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
