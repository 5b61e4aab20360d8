package com.syrilio.android.client.model;

import java.util.ArrayList;

import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns server JSON into model objects. Missing keys fall back to the optXxx defaults (0, 0L,
 * empty string, or the given value). A structural mismatch, such as an element that is not an
 * object or a required array that is absent, ends the try block it occurs in.
 */
public class JsonParser2 {
    public static ArrayList<Book> parseBookList(JSONArray jsonArray){
        ArrayList<Book> items = new ArrayList<Book>();
        if(jsonArray != null){
            try {
                // The try wraps the whole loop, so a non-object element stops parsing there. The
                // items already added are returned and the later ones are dropped. A null array
                // yields an empty list.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    Book book = new Book();
                    book.setId(jo.optInt("id"));
                    book.setBookName(jo.optString("bookName"));
                    book.setImgUrl(jo.optString("imgUrl"));
                    items.add(book);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    public static ArrayList<AudioItem> parseAudioList(JSONArray jsonArray){
        ArrayList<AudioItem> audioItems = new ArrayList<AudioItem>();
        if(jsonArray != null){
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    AudioItem audioItem = new AudioItem();
                    audioItem.setId(jo.optInt("id", 0));
                    audioItem.setAudioName(jo.optString("audioName"));
                    audioItem.setImgUrl(jo.optString("imgUrl"));
                    audioItem.setDetailUrl(jo.optString("detailUrl"));
                    audioItems.add(audioItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return audioItems;
    }

    public static ArrayList<VideoItem> parseVideoList(JSONArray jsonArray){
        ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();
        if(jsonArray != null){
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    VideoItem videoItem = new VideoItem();
                    videoItem.setId(jo.optInt("id", 0));
                    videoItem.setVideoName(jo.optString("videoName"));
                    videoItem.setImgUrl(jo.optString("imgUrl"));
                    videoItem.setDetailUrl(jo.optString("detailUrl"));
                    videoItems.add(videoItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return videoItems;
    }

    public static ArrayList<TodayArticle> parseArticleList2(JSONArray jsonArray){
        ArrayList<TodayArticle> articleItems = new ArrayList<TodayArticle>();
        if(jsonArray != null){
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    TodayArticle articleItem = new TodayArticle();
                    articleItem.setId(jo.optInt("id", 0));
                    articleItem.setArticleName(jo.optString("articleName"));
                    articleItem.setImgUrl(jo.optString("imgUrl"));
                    articleItem.setImages(jo.optString("images"));
                    articleItem.setDetailUrl(jo.optString("detailUrl"));
                    articleItem.setShopId(jo.optString("shopId"));
                    articleItem.setWemediaName(jo.optString("wemediaName"));
                    articleItem.setHeadImg(jo.optString("headImg"));
                    articleItem.setVisitNum(jo.optInt("visitNum", 0));
                    articleItems.add(articleItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return articleItems;
    }

    /**
     * In goods, "shopId" is read as an int, whereas articles read it as a string.
     */
    public static ArrayList<Goods> parseMerchandiseList(JSONArray jsonArray){
        ArrayList<Goods> goodsItems = new ArrayList<Goods>();
        if(jsonArray != null){
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    Goods goodsItem = new Goods();
                    goodsItem.setId(jo.optInt("id", 0));
                    goodsItem.setMerchandiseName(jo.optString("merchandiseName"));
                    goodsItem.setImgUrl(jo.optString("imgUrl"));
                    goodsItem.setDetailUrl(jo.optString("detailUrl"));
                    goodsItem.setShopId(jo.optInt("shopId", 0));
                    // optLong truncates fractional JSON numbers, so 19.9 becomes 19. Prices are
                    // expected as whole units of the smallest denomination.
                    goodsItem.setPrice(jo.optLong("price", 0L));
                    goodsItem.setPricing(jo.optLong("pricing", 0L));
                    goodsItems.add(goodsItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return goodsItems;
    }

    public static LikeFeed parseAudioHome(JSONObject jsonObject){
        LikeFeed likefeed = new LikeFeed();
        try {
            // Extension banners are parsed first because the category loop below pairs category i
            // with extension banner i. A missing "extensionBannerList" or "topBannerList" throws
            // here, and the feed comes back with none of its lists set.
            ArrayList<BannerItem> extensionBannerList = parseBannerList(jsonObject.getJSONArray("extensionBannerList"));
            likefeed.setExtensionBannerList(extensionBannerList);

            likefeed.setBannerList(parseBannerList(jsonObject.getJSONArray("topBannerList")));

            JSONArray jsonArray = jsonObject.getJSONArray("audioCategoryList");
            ArrayList<AudioItem> audioItems = new ArrayList<AudioItem>();
            // One category without "dailyAudioList" throws out of the whole loop. setItems is then
            // never reached, so every category is lost, not just the bad one.
            for (int i = 0; i < jsonArray.length(); i++){
                AudioItem audioItem = new AudioItem();
                JSONObject jo = jsonArray.getJSONObject(i);
                audioItem.setId(jo.optInt("categoryId", 0));
                audioItem.setAudioName(jo.optString("categoryName"));
                // each category takes the extension banner at the same position, if any
                if(i < extensionBannerList.size()){
                    audioItem.setImgUrl(extensionBannerList.get(i).getImage());
                    audioItem.setDetailUrl(extensionBannerList.get(i).getUrl());
                }
                // The category id and name come from "categoryId" and "categoryName", while the
                // inner entries use "id" and "audioName" through parseAudioList.
                audioItem.setAudioList(parseAudioList(jo.getJSONArray("dailyAudioList")));
                audioItems.add(audioItem);
            }
            likefeed.setItems(audioItems);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return likefeed;
    }

    public static LikeRead parseArticleHome(JSONObject jsonObject){
        LikeRead likeRead = new LikeRead();
        try {
            // This uses the same layout and failure rules as parseAudioHome: the extension banners
            // are matched to categories by index, and any missing array leaves the rest unset.
            ArrayList<BannerItem> extensionBannerList = parseBannerList(jsonObject.getJSONArray("extensionBannerList"));
            likeRead.setExtensionBannerList(extensionBannerList);

            likeRead.setBannerList(parseBannerList(jsonObject.getJSONArray("topBannerList")));

            JSONArray jsonArray = jsonObject.getJSONArray("articleCategoryList");
            ArrayList<TodayArticle> items = new ArrayList<TodayArticle>();
            for (int i = 0; i < jsonArray.length(); i++){
                TodayArticle item = new TodayArticle();
                JSONObject jo = jsonArray.getJSONObject(i);
                item.setId(jo.optInt("categoryId", 0));
                item.setArticleName(jo.optString("categoryName"));
                if(i < extensionBannerList.size()){
                    item.setImgUrl(extensionBannerList.get(i).getImage());
                    item.setDetailUrl(extensionBannerList.get(i).getUrl());
                }
                item.setList(parseArticleList2(jo.getJSONArray("dailyArticleList")));
                items.add(item);
            }
            likeRead.setItems(items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return likeRead;
    }

    public static LikeVideo parseVideoHome(JSONObject jsonObject){
        LikeVideo likeVideo = new LikeVideo();
        try {
            // This uses the same layout and failure rules as parseAudioHome, with video keys.
            ArrayList<BannerItem> extensionBannerList = parseBannerList(jsonObject.getJSONArray("extensionBannerList"));
            likeVideo.setExtensionBannerList(extensionBannerList);

            likeVideo.setBannerList(parseBannerList(jsonObject.getJSONArray("topBannerList")));

            JSONArray jsonArray = jsonObject.getJSONArray("videoCategoryList");
            ArrayList<VideoItem> items = new ArrayList<VideoItem>();
            for (int i = 0; i < jsonArray.length(); i++){
                VideoItem item = new VideoItem();
                JSONObject jo = jsonArray.getJSONObject(i);
                item.setId(jo.optInt("categoryId", 0));
                item.setVideoName(jo.optString("categoryName"));
                if(i < extensionBannerList.size()){
                    item.setImgUrl(extensionBannerList.get(i).getImage());
                    item.setDetailUrl(extensionBannerList.get(i).getUrl());
                }
                item.setVideoList(parseVideoList(jo.getJSONArray("dailyVideoList")));
                items.add(item);
            }
            likeVideo.setItems(items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return likeVideo;
    }

    /**
     * The array must be non-null; it is not checked here, unlike in parseBookList. One malformed
     * element ends the list at that point.
     */
    public static ArrayList<Partner> parseUserList2(JSONArray array){
        ArrayList<Partner> users = new ArrayList<Partner>();
        try {
            for (int i = 0; i < array.length(); i++){
                JSONObject jsonObject = array.getJSONObject(i);
                Partner user = new Partner();
                user.setUserId(jsonObject.optInt("userId", 0));
                user.setShopId(jsonObject.optInt("shopId", 0));
                user.setHeadImg(jsonObject.optString("headImg"));
                user.setName(jsonObject.optString("name"));
                user.setCreateTime(jsonObject.optLong("createTime",0));
                user.setWechat(jsonObject.optString("wechat"));
                user.setRongCloudId(jsonObject.optString("rongCloudId"));
                user.setLink(jsonObject.optString("link"));
                user.setMediaLink(jsonObject.optString("mediaLink"));
                user.setIsFollow(jsonObject.optInt("isFollow", 0));
                user.setType(jsonObject.optInt("type", 0));
                users.add(user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return users;
    }

    /**
     * Each section is read with an empty default, so a missing section yields an empty list or a
     * default group instead of aborting the others.
     */
    public static HomeBookRecommend parseHomePage2(JSONObject jsonObject){
        HomeBookRecommend homeBookRecommend = new HomeBookRecommend();
        homeBookRecommend.setBannerList(parseBannerList(JsonUtils.getJSONArray(jsonObject, "topBannerList", new JSONArray())));
        homeBookRecommend.setBannerCenter(parseBannerList(JsonUtils.getJSONArray(jsonObject, "todayCenterBanner", new JSONArray())));
        homeBookRecommend.setBookRecommendList(parseBookGroupList(JsonUtils.getJSONArray(jsonObject, "books", new JSONArray())));
        BookRecommend bookRecommend = parseBookGroup(JsonUtils.getJSONObject(jsonObject, "goodBooks", new JSONObject()));
        homeBookRecommend.setBookRecommend(bookRecommend);
        BookSetRecommend bookSetRecommend = parseRecommendedList(JsonUtils.getJSONObject(jsonObject, "bookList", new JSONObject()));
        homeBookRecommend.setBookSetRecommend(bookSetRecommend);
        return homeBookRecommend;
    }

    public static ArrayList<BookRecommend> parseBookGroupList(JSONArray jsonArray) {
        ArrayList<BookRecommend> bookRecommendList = new ArrayList<BookRecommend>();
        // The try is inside the loop, so a malformed group is skipped and the remaining groups are
        // still parsed. The array must be non-null.
        for(int i = 0; i < jsonArray.length(); i++){
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                BookRecommend bookRecommend = parseBookGroup(jsonObject);
                bookRecommendList.add(bookRecommend);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bookRecommendList;
    }

    /**
     * A missing "id" or "num" becomes 1, not 0, and a missing "title" gets the fixed default title
     * string.
     */
    public static BookRecommend parseBookGroup(JSONObject object){
        BookRecommend bookRecommend = new BookRecommend();
        bookRecommend.setRecommendId(object.optInt("id", 1));
        bookRecommend.setRecommendNum(object.optInt("num", 1));
        bookRecommend.setRecommendTitle(object.optString("title", "编辑推荐"));
        bookRecommend.setBookList(parseBooks(JsonUtils.getJSONArray(object, "books", new JSONArray())));
        return bookRecommend;
    }

    /**
     * Unlike parseBookList, this stores "imgUrl" through setImage and also reads "detailUrl" and
     * "summary". Callers must read whichever field the matching parser fills.
     */
    public static ArrayList<Book> parseBooks(JSONArray jsonArray){
        ArrayList<Book> books = new ArrayList<Book>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Book book = new Book();
                JSONObject item = jsonArray.getJSONObject(i);
                book.setId(item.optInt("id", 0));
                book.setBookName(item.optString("bookName", ""));
                book.setImage(item.optString("imgUrl"));
                book.setDetailUrl(item.optString("detailUrl"));
                book.setSummary(item.optString("summary"));
                books.add(book);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return books;
    }

    /**
     * A missing "id" becomes 1, and a missing "title" gets the fixed default title string.
     */
    public static BookSetRecommend parseRecommendedList(JSONObject object) {
        BookSetRecommend bookSetRecommend = new BookSetRecommend();
        bookSetRecommend.setRecommendId(object.optInt("id", 1));
        bookSetRecommend.setRecommendTitle(object.optString("title", "推荐书单"));
        bookSetRecommend.setBookSetList(parseBookLists(JsonUtils.getJSONArray(object, "bookList", new JSONArray())));
        return bookSetRecommend;
    }

    public static HomeBanners parseBookHome(JSONObject object){
        HomeBanners homeBanners = new HomeBanners();
        homeBanners.setBannerTop(parseBannerList(JsonUtils.getJSONArray(object, "topBannerList", new JSONArray())));
        homeBanners.setBannerList(parseBannerList(JsonUtils.getJSONArray(object, "otherBanner", new JSONArray())));

        // The sections in "books" are paired by position with the "otherBanner" entries in
        // parseBannerActivities, so both arrays must be in the same order.
        JSONArray jsonArray = JsonUtils.getJSONArray(object, "books", new JSONArray());
        ArrayList<GamBean> actives = parseBannerActivities(jsonArray, homeBanners.getBannerList());
        homeBanners.setItems(actives);

        return homeBanners;
    }

    /**
     * bannerItems must be non-null. Section i takes banner i. Any section beyond the banner count
     * gets an empty BannerItem, so getBanner is never null for these items.
     */
    public static ArrayList<GamBean> parseBannerActivities(JSONArray jsonArray, ArrayList<BannerItem> bannerItems){
        ArrayList<GamBean> gamBeans = new ArrayList<GamBean>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                GamBean gamBean = new GamBean();
                if(i < bannerItems.size()){
                    gamBean.setBanner(bannerItems.get(i));
                }else{
                    gamBean.setBanner(new BannerItem());
                }
                JSONObject item = jsonArray.getJSONObject(i);
                gamBean.setId(item.optInt("id"));
                gamBean.setTitle(item.optString("title"));

                // the section id decides the kind of its entries
                switch (gamBean.getId()){
                    case 13: gamBean.setType(GamBean.GamType.READ);
                    break;
                    case 14: gamBean.setType(GamBean.GamType.PLAN21);
                        break;
                    case 15: gamBean.setType(GamBean.GamType.SUBJECT);
                        break;
                    case 16: gamBean.setType(GamBean.GamType.ACTIVE);
                        break;
                    case 17: gamBean.setType(GamBean.GamType.DRIFT);
                        break;
                    default:
                        break;
                }

                // The type is resolved before the children are parsed, because each child copies
                // it. A section without "books" throws and drops this and all later sections.
                gamBean.setGamList(parseActivityItems(item.getJSONArray("books"),gamBean.getType()));
                gamBeans.add(gamBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gamBeans;
    }

    /**
     * Every entry is stamped with the section's type. A malformed entry ends the list, keeping the
     * earlier entries.
     */
    public static ArrayList<GamBean> parseActivityItems(JSONArray array,GamBean.GamType type){
        ArrayList<GamBean> items = new ArrayList<GamBean>();
        try {
            for (int i = 0; i < array.length(); i++) {
                GamBean gamBean = new GamBean();
                JSONObject item = array.getJSONObject(i);
                gamBean.setId(item.optInt("id"));
                gamBean.setTitle(item.optString("bookTitle"));
                gamBean.setBookName(item.optString("bookName"));
                gamBean.setImage(item.optString("imgUrl"));
                gamBean.setUrl(item.optString("detailUrl"));
                gamBean.setSummary(item.optString("summary"));
                gamBean.setUserImage(item.optString("headImg"));
                gamBean.setUserName(item.optString("userName"));
                gamBean.setJoinNum(item.optInt("num"));
                gamBean.setType(type);

                items.add(gamBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    public static GamBanner parseReadPartyHome(JSONObject object){
        GamBanner gamBanner = new GamBanner();
        try {
            // The links are set before any array is read, so they survive if a later step throws.
            // The catch takes any Exception, not only JSONException.
            gamBanner.setReadPartyLink(object.optString("readPartyLink"));
            gamBanner.setSubjectLink(object.optString("subjectLink"));
            gamBanner.setDay21Link(object.optString("twentyoneLink"));
            gamBanner.setDriftLink(object.optString("driftLink"));
            gamBanner.setBookListLink(object.optString("bookListLink"));
            gamBanner.setActivityLink(object.optString("activityLink"));

            JSONArray readPartyArray = JsonUtils.getJSONArray(object, "readPartyList", new JSONArray());
            JSONArray twentyoneArray = JsonUtils.getJSONArray(object, "twentyoneList", new JSONArray());
            JSONArray subjectArray = JsonUtils.getJSONArray(object, "subjectList", new JSONArray());
            JSONArray driftArray = JsonUtils.getJSONArray(object, "driftList", new JSONArray());
            JSONArray bookListArray = JsonUtils.getJSONArray(object, "bookListList", new JSONArray());
            JSONArray activityArray = JsonUtils.getJSONArray(object, "activityList", new JSONArray());

            gamBanner.setReadPartyBanners(parseBannerList(readPartyArray));
            gamBanner.setDay21Banners(parseBannerList(twentyoneArray));
            gamBanner.setSubjectBanners(parseBannerList(subjectArray));
            gamBanner.setDriftBanners(parseBannerList(driftArray));
            gamBanner.setBookListBanners(parseBannerList(bookListArray));
            gamBanner.setActivityBanners(parseBannerList(activityArray));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gamBanner;
    }

    public static ArrayList<GamBean> parseActiveList(JSONArray array){
        ArrayList<GamBean> gamBeans = new ArrayList<GamBean>();
        // The try is inside the loop and catches any Exception, so one bad element is skipped. The
        // same holds for the plan, drift and subject lists below.
        for(int i = 0; i < array.length(); i++){
            try {
                JSONObject object = array.getJSONObject(i);
                GamBean gamBean = new GamBean();
                gamBean.setId(object.optInt("activityId"));
                gamBean.setTitle(object.optString("title"));
                // For activities, the "url" key holds the image, and the "previewUrl" key becomes
                // the link.
                gamBean.setImage(object.optString("url"));

                gamBean.setSummary(object.optString("activityDetail"));
                gamBean.setUserImage(object.optString("userHeadImg"));
                gamBean.setUserName(object.optString("userName"));
                gamBean.setUrl(object.optString("previewUrl"));
                gamBean.setJoinNum(object.optInt("applyNumber", 0));
                gamBean.setType(GamBean.GamType.ACTIVE);
                gamBeans.add(gamBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return gamBeans;
    }

    public static ArrayList<GamBean> parsePlanList(JSONArray array){
        ArrayList<GamBean> gamBeans = new ArrayList<GamBean>();
        for(int i = 0; i < array.length(); i++){
            try {
                JSONObject object = array.getJSONObject(i);
                GamBean gamBean = new GamBean();
                gamBean.setId(object.optInt("planId"));
                gamBean.setTitle(object.optString("title"));
                gamBean.setImage(object.optString("imgUrl"));

                gamBean.setSummary(object.optString("description"));
                gamBean.setUserImage(object.optString("userHeadImg"));
                gamBean.setUserName(object.optString("userName"));
                gamBean.setUrl(object.optString("link"));
                gamBean.setJoinNum(object.optInt("memberCount", 0));
                gamBean.setType(GamBean.GamType.PLAN21);
                gamBeans.add(gamBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return gamBeans;
    }

    /**
     * For drift entries, "sendWord" becomes the title and "address" becomes the summary.
     */
    public static ArrayList<GamBean> parseDriftList(JSONArray array){
        ArrayList<GamBean> gamBeans = new ArrayList<GamBean>();
        for(int i = 0; i < array.length(); i++){
            try {
                JSONObject object = array.getJSONObject(i);
                GamBean gamBean = new GamBean();
                gamBean.setId(object.optInt("bookDriftId"));
                gamBean.setTitle(object.optString("sendWord"));
                gamBean.setBookName(object.optString("bookName"));
                gamBean.setImage(object.optString("bookCoverImg"));

                gamBean.setSummary(object.optString("address"));
                gamBean.setUserImage(object.optString("userHead"));
                gamBean.setUserName(object.optString("userName"));
                gamBean.setUrl(object.optString("detailUrl"));
                gamBean.setJoinNum(object.optInt("partakeNum", 0));
                gamBean.setType(GamBean.GamType.DRIFT);
                gamBeans.add(gamBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return gamBeans;
    }

    public static ArrayList<GamBean> parseSubjectList(JSONArray array){
        ArrayList<GamBean> gamBeans = new ArrayList<GamBean>();
        for(int i = 0; i < array.length(); i++){
            try {
                JSONObject object = array.getJSONObject(i);
                GamBean gamBean = new GamBean();
                gamBean.setId(object.optInt("subjectId"));
                gamBean.setTitle(object.optString("title"));
                gamBean.setBookName(object.optString("bookName"));
                gamBean.setImage(object.optString("coverImage"));

                gamBean.setSummary(object.optString("content"));
                gamBean.setUserImage(object.optString("creatorHeadImg"));
                gamBean.setUserName(object.optString("creatorNickname"));
                gamBean.setUrl(object.optString("link"));
                gamBean.setJoinNum(object.optInt("replyNum", 0));
                gamBean.setType(GamBean.GamType.SUBJECT);
                gamBeans.add(gamBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return gamBeans;
    }

    /**
     * Unlike the other list parsers, the try wraps the loop, so one bad element ends the list.
     */
    public static ArrayList<GamBean> parseReadPartyList(JSONArray array){
        ArrayList<GamBean> gamBeans = new ArrayList<GamBean>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                GamBean gamBean = new GamBean();
                gamBean.setId(object.optInt("readPartyId"));
                gamBean.setTitle(object.optString("title"));
                gamBean.setBookName(object.optString("bookName"));
                gamBean.setImage(object.optString("bookCoverImgUrls"));

                gamBean.setSummary(object.optString("description"));
                gamBean.setUserImage(object.optString("leaderHeadImg"));
                gamBean.setUserName(object.optString("leaderNickname"));
                gamBean.setUrl(object.optString("link"));
                gamBean.setJoinNum(object.optInt("memberCount", 0));
                // without book covers, fall back to the party's own cover image
                if(StringUtils.isEmpty(gamBean.getFirstImage())){
                    gamBean.setImage(object.optString("coverImage"));
                }
                gamBean.setType(GamBean.GamType.READ);
                gamBeans.add(gamBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gamBeans;
    }



}
