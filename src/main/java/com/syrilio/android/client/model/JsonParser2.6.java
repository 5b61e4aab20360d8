package com.syrilio.android.client.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.syrilio.android.client.utils.JsonUtils;

/**
 * Static helpers that turn server JSON into model objects. Absent keys never fail here; the opt
 * getters give 0, false or an empty string instead. Every list parser needs a non-null array,
 * because a null array throws NullPointerException out of the method.
 */
public class JsonParser2 {
    /**
     * Letter prefixes stripped from the four answer options in parseQuestionList. Each option only
     * has its own letter removed.
     */
    private static final String PRE_END_ORDER_URL_A = "A^";
    private static final String PRE_END_ORDER_URL_B = "B^";
    private static final String PRE_END_ORDER_URL_C = "C^";
    private static final String PRE_END_ORDER_URL_D = "D^";

    public static ReadBook parseReadParty(JSONObject json) {
        // "resources" sits beside "info" at the top level
        JSONObject root = json;
        // json now points at the nested "info" object, while root keeps the top level. If the
        // empty-object fallback is used, every field below reads as 0 or an empty string.
        json = JsonUtils.getJSONObject(json, "info", new JSONObject());
        ReadBook info = new ReadBook();
        info.setReadPartyId(json.optLong("readPartyId"));
        info.setLeaderNickname(json.optString("leaderNickname"));
        info.setLeaderUserId(json.optInt("leaderUserId"));
        info.setLeaderHeadImg(json.optString("leaderHeadImg"));
        info.setTitle(json.optString("title"));
        info.setDescription(json.optString("description"));
        info.setBookId(json.optInt("bookId"));
        info.setBookName(json.optString("bookName"));
        info.setBookCoverImgUrls(json.optString("bookCoverImgUrls"));
        info.setBookIsbn(json.optString("bookIsbn"));
        info.setBookPublisher(json.optString("bookPublisher"));
        info.setBookAuthor(json.optString("bookAuthor"));
        info.setLink(json.optString("link"));
        info.setMemberCount(json.optInt("memberCount"));
        info.setCreateTime(json.optLong("createTime"));
        info.setAccessCount(json.optInt("accessCount"));

        // Read from root, not from json, because json was replaced by "info" above.
        JSONArray array = JsonUtils.getJSONArray(root, "resources", new JSONArray());
        ArrayList<RelatedMedia> mediaList = new ArrayList<RelatedMedia>();
        for (int i = 0; i < array.length(); i++) {
            // Here each resource has its own try, so an element that is not an object is skipped
            // and the rest are still read. This differs from the list parsers below.
            try {
                JSONObject temp = array.getJSONObject(i);
                RelatedMedia media = new RelatedMedia();
                // The server key "id" is stored as the wemedia id.
                media.setWemediaId(temp.optInt("id"));
                media.setType(temp.optString("type"));
                media.setTitle(temp.optString("title"));
                media.setDescription(temp.optString("description"));
                media.setResourcesUrl(temp.optString("resourcesUrl"));
                mediaList.add(media);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        info.setMedias(mediaList);
        return info;
    }

    public static ArrayList<ReadBook> parseReadPartyList2(JSONArray array) {
        ArrayList<ReadBook> list = new ArrayList<ReadBook>();
        // The try wraps the whole loop, not each element. The first element that is not an object
        // stops parsing, and the list holds only the items before it.
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                ReadBook item = new ReadBook();
                item.setReadPartyId(json.optLong("readPartyId"));
                item.setLeaderNickname(json.optString("leaderNickname"));
                // Here the leader flag is read as a JSON boolean. optBoolean accepts true or the
                // string "true"; a numeric 1 reads as false.
                item.setLeader(json.optBoolean("isLeader"));
                item.setLeaderUserId(json.optInt("leaderUserId"));
                item.setLeaderHeadImg(json.optString("leaderHeadImg"));
                item.setTitle(json.optString("title"));
                item.setDescription(json.optString("description"));
                item.setBookId(json.optInt("bookId"));
                item.setBookName(json.optString("bookName"));
                item.setBookCoverImgUrls(json.optString("bookCoverImgUrls"));
                item.setBookIsbn(json.optString("bookIsbn"));
                item.setBookPublisher(json.optString("bookPublisher"));
                item.setBookAuthor(json.optString("bookAuthor"));
                item.setLink(json.optString("link"));
                // The top link is sent as "readPartyTopUrl".
                item.setTopLink(json.optString("readPartyTopUrl"));
                item.setCoverImage(json.optString("coverImage"));
                item.setMemberCount(json.optInt("memberCount"));
                item.setCreateTime(json.optLong("createTime"));
                item.setAccessCount(json.optInt("accessCount"));
                // "prize" is stored through setReword.
                item.setReword(json.optString("prize"));
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static ArrayList<ReadPlan> parsePlanList2(JSONArray array) {
        ArrayList<ReadPlan> list = new ArrayList<ReadPlan>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                // Each element goes through parsePlan, so the rules there apply. The first
                // non-object element ends the list, as in the other list parsers.
                list.add(parsePlan(json));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }


    public static ReadPlan parsePlan(JSONObject json) {
        ReadPlan info = new ReadPlan();
        info.setPlanId(json.optLong("planId"));
        info.setUserName(json.optString("userName"));
        info.setUserId(json.optInt("userId"));
        info.setUserHeadImg(json.optString("userHeadImg"));
        info.setTitle(json.optString("title"));
        info.setDescription(json.optString("description"));
        info.setLink(json.optString("link"));
        info.setTopLink(json.optString("topLink"));
        info.setCheckLink(json.optString("checkLink"));
        // The cover image comes from the "imgUrl" key, not from "coverImage" as in read parties.
        info.setCoverImage(json.optString("imgUrl"));
        info.setMemberCount(json.optInt("memberCount"));
        info.setCreateTime(json.optLong("createTime"));
        info.setEndTime(json.optLong("endTime"));
        info.setFinish(json.optBoolean("finish"));
        // In plan objects the leader flag arrives as an int, and only the value 1 counts as true.
        // A JSON boolean true reads through optInt as 0, so it gives false.
        info.setLeader(json.optInt("isLeader") == 1);
        info.setCheckDays(json.optInt("createCheckDays"));
        // Same 1-means-true encoding as isLeader.
        info.setCheck(json.optInt("createIsCheck") == 1 ? true : false);
        info.setLanderCheckDays(json.optInt("landerCheckDays"));
        info.setLanderIsCheck(json.optInt("landerIsCheck") == 1);
        // The "category" key holds the numeric category id.
        info.setCategoryId(json.optInt("category"));
        info.setCategoryName(json.optString("categoryName"));
        info.setReword(json.optString("prize"));
        return info;
    }

    /**
     * @Description: 解析求购列表
     */
    public static ArrayList<Wish> parseWishList(JSONArray array) {
        ArrayList<Wish> list = new ArrayList<Wish>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Wish item = new Wish();
                item.setWishId(json.optLong("wishId"));
                item.setUserBusinessCardId(json.optString("userBusinessCardId"));
                item.setBuyerNickname(json.optString("buyerNickname"));
                // Buyer id and prices are read as long. A missing value gives 0, which cannot be
                // told apart from a real zero price.
                item.setBuyerUserId(json.optLong("buyerUserId"));
                item.setBuyerHeadImg(json.optString("buyerHeadImg"));
                item.setTitle(json.optString("title"));
                item.setDescription(json.optString("description"));
                item.setPrice(json.optLong("price"));
                item.setImgUrls(json.optString("imgUrls"));
                item.setAreaCode(json.optString("areaCode"));
                item.setAccessCount(json.optInt("accessCount"));
                // These flags use optBoolean, so they must arrive as true/false or "true"/"false";
                // numbers read as false.
                item.setExpress(json.optBoolean("isExpress"));
                item.setCancel(json.optBoolean("isCancel"));
                item.setPurchased(json.optBoolean("isPurchased"));
                item.setCreateTime(json.optLong("createTime"));
                item.setQuantity(json.optInt("quantity"));
                item.setBookId(json.optInt("bookId"));
                item.setBookName(json.optString("bookName"));
                item.setBookCoverImgUrls(json.optString("bookCoverImgUrls"));
                item.setBookIsbn(json.optString("bookIsbn"));
                item.setBookPublisher(json.optString("bookPublisher"));
                item.setBookAuthor(json.optString("bookAuthor"));
                item.setBookPrice(json.optLong("bookPrice"));
                item.setLink(json.optString("link"));
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * @Description: 解析专题列表
     */
    public static ArrayList<Subject> parseSubjectList2(JSONArray array) {
        ArrayList<Subject> list = new ArrayList<Subject>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Subject item = new Subject();
                item.setSubjectId(json.optLong("subjectId"));
                item.setCreatorUserId(json.optLong("creatorUserId"));
                item.setCreatorNickname(json.optString("creatorNickname"));
                item.setCreatorHeadImg(json.optString("creatorHeadImg"));
                item.setTitle(json.optString("title"));
                item.setContent(json.optString("content"));
                item.setCoverImage(json.optString("coverImage"));
                item.setCreateTime(json.optLong("createTime"));
                item.setBookId(json.optLong("bookId"));
                item.setBookName(json.optString("bookName"));
                item.setBookCoverImgUrls(json.optString("bookCoverImgUrls"));
                item.setLink(json.optString("link"));
                // An explicit 0 fallback, the same as optInt's own default.
                item.setUserNum(json.optInt("userNum", 0));
                item.setVisit(json.optInt("visit", 0));
                item.setReplyNum(json.optInt("replyNum", 0));
                // As in plans, the leader flag counts as true only for the int 1.
                item.setLeader(json.optInt("isLeader", 0) == 1);
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }


    public static ArrayList<BookExam> parseQuestionList(JSONArray array) {
        ArrayList<BookExam> list = new ArrayList<BookExam>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                BookExam item = new BookExam();
                // The exam id comes from the generic "id" key.
                item.setExamId(json.optLong("id"));
                item.setTitle(json.optString("title"));
                item.setContent(json.optString("content"));
                item.setCorrect(json.optString("correct"));
                item.setBookId(json.optInt("bookId"));
                item.setUserId(json.optInt("userId"));
                item.setRightNum(json.optInt("rightNum"));
                item.setWrongNum(json.optInt("wrongNum"));
                item.setUserNum(json.optInt("userNum"));
                item.setStatus(json.optInt("status"));
                item.setCreateTime(json.optLong("createTime"));
                String str = item.getContent();
                // The content string is expected to hold four options joined by '#', for example
                // "A^red#B^blue#C^green#D^grey", which yields "red", "blue", "green" and "grey".
                // With fewer than four parts (a missing content reads as "", which splits into one
                // part), the indexing below throws ArrayIndexOutOfBoundsException. The
                // JSONException catch does not handle that, so it leaves this method.
                String[] temp = str.split("#");
                // replace removes every occurrence of the prefix, not only a leading one. "A^x
                // A^y" becomes "x y".
                item.setContentA(temp[0].replace(PRE_END_ORDER_URL_A, ""));
                item.setContentB(temp[1].replace(PRE_END_ORDER_URL_B, ""));
                item.setContentC(temp[2].replace(PRE_END_ORDER_URL_C, ""));
                item.setContentD(temp[3].replace(PRE_END_ORDER_URL_D, ""));
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * @Description: 解析视图评论列表
     */
    public static ArrayList<BookRecord> parseBookCommentList(JSONArray array) {
        ArrayList<BookRecord> list = new ArrayList<BookRecord>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                BookRecord item = new BookRecord();
                item.setBookId(json.optInt("bookId"));
                // "createTime" is stored as the record timestamp.
                item.setTimestamp(json.optLong("createTime"));
                item.setComment(json.optString("comment"));
                item.setArea(json.optString("area"));
                // The readable place text comes from "areaText"; "area" is kept separately.
                item.setAddress(json.optString("areaText"));
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static ArrayList<Comment> parseReviewList(JSONArray array) {
        ArrayList<Comment> list = new ArrayList<Comment>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Comment item = new Comment();
                item.setId(json.optLong("id"));
                item.setBookId(json.optLong("bookId"));
                item.setBookName(json.optString("bookName"));
                item.setBookCoverImg(json.optString("bookCoverImg"));
                item.setAuthor(json.optString("author"));
                item.setTitle(json.optString("title"));
                item.setHeadImg(json.optString("headImg"));
                item.setBriefComment(json.optString("briefComment"));
                item.setGrade(json.optInt("grade"));
                item.setUsefulCount(json.optInt("usefulCount"));
                item.setUselessCount(json.optInt("uselessCount"));
                // The leader flag is kept as the raw int here, not turned into a boolean.
                item.setIsLeader(json.optInt("isLeader"));
                item.setComeFrom(json.optInt("comeFrom"));
                item.setVisit(json.optInt("visit"));
                item.setCreateTime(json.optLong("createTime"));
                item.setDetailUrl(json.optString("detailUrl"));
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static ArrayList<Category> parseCategoryList(JSONArray array) {
        ArrayList<Category> list = new ArrayList<Category>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Category item = new Category();
                item.setCategoryId(json.optInt("categoryId"));
                item.setName(json.optString("name"));
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads the same keys as parseCategoryList.
     */
    public static ArrayList<Category> parseCategoryNameList(JSONArray array) {
        ArrayList<Category> list = new ArrayList<Category>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Category item = new Category();
                item.setCategoryId(json.optInt("categoryId"));
                item.setName(json.optString("name"));
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static ArrayList<Category> parseCategoryUseCountList(JSONArray array) {
        ArrayList<Category> list = new ArrayList<Category>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Category item = new Category();
                // In this response the category id arrives under "id" rather than "categoryId".
                item.setCategoryId(json.optInt("id"));
                item.setName(json.optString("name"));
                item.setUseCount(json.optInt("useCount"));
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
    
    /**
	 * @Description: 解析热点词汇列表
	 */
	public static ArrayList<HotLabel> parseHotKeyList(JSONArray array) {
		ArrayList<HotLabel> list = new ArrayList<HotLabel>();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				HotLabel item = new HotLabel();
				// A missing id gives 0.
				item.setId(json.optInt("id", 0));
				item.setHotKey(json.optString("hotKey"));
				item.setBookId(json.optInt("bookId"));
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * @Description: 解析文章列表
	 */
	public static ArrayList<AudioItem> parseArticleList(JSONArray array) {
		ArrayList<AudioItem> list = new ArrayList<AudioItem>();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				AudioItem item = new AudioItem();
				// Articles are held in AudioItem objects, and a missing id gives 0.
				item.setId(json.optInt("id", 0));
				item.setTitle(json.optString("title"));
				item.setPrimaryImage(json.optString("primaryImage"));
				item.setDetailUrl(json.optString("detailUrl"));
				item.setContent(json.optString("content"));	
				item.setAuthor(json.optString("author"));
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

    /********************************************************
     * 解析 “今日”中的 首页所有数据
     */
    public static TodayInfo parseHomePage(JSONObject json){
        TodayInfo todayInfo = new TodayInfo();
        // A null response gives an empty TodayInfo rather than null.
        if (json != null) {
            // One try covers every section, in order. The first missing or mistyped key stops the
            // parse, so that section and all the ones after it stay unset on the returned
            // TodayInfo.
            try {    	//今日分类
                // The category entries have the same shape as banners, so they reuse
                // parseBannerList and fill the function button list.
                JSONArray todayCategory = json.getJSONArray("todayCategory");
                todayInfo.setFunctionBtnList(parseBannerList(todayCategory));

                //今日轮播图片
                JSONArray todayPicArr = json.getJSONArray("topBannerList");
                todayInfo.setTopBannerList(parseBannerList(todayPicArr));
                
                //今日拓展图片
                JSONArray todayExtensionPicArr = json.getJSONArray("extensionBannerList");
                todayInfo.setExtensionBannerList(parseBannerList(todayExtensionPicArr));

                //今日推薦应用
                JSONArray todayAppArr = json.getJSONArray("recommendApply");
                todayInfo.setApplicationList(parseApps(todayAppArr));

                if(json.getJSONObject("audioPagination") != null){
                    JSONObject audio = json.getJSONObject("audioPagination");
                    AudioPagination audioPagination = new AudioPagination();
                    // Each pagination counter falls back to 0 when absent, so page 0 and total 0
                    // also mean "not sent".
                    audioPagination.setPage(audio.optInt("page", 0));
                    audioPagination.setPages(audio.optInt("pages", 0));
                    audioPagination.setSize(audio.optInt("size", 0));
                    audioPagination.setTotal(audio.optInt("total", 0));
                    audioPagination.setTotalPages(audio.optInt("totalPages", 0));
                    // getJSONArray throws if "source" is missing, which ends the whole home page
                    // parse at this section.
                    JSONArray audioJson = audio.getJSONArray("source");
                    audioPagination.setList(parseAudioList(audioJson));
                    todayInfo.setAudioPagination(audioPagination);
                }
                if(json.getJSONObject("videoPagination") != null){
                    JSONObject video = json.getJSONObject("videoPagination");
                    VideoPagination videoPagination = new VideoPagination();
                    videoPagination.setPage(video.optInt("page", 0));
                    videoPagination.setPages(video.optInt("pages", 0));
                    videoPagination.setTotal(video.optInt("total", 0));
                    videoPagination.setTotalPages(video.optInt("totalPages", 0));
                    videoPagination.setSize(video.optInt("size", 0));
                    JSONArray videoJson = video.getJSONArray("source");
                    videoPagination.setList(parseVideoList(videoJson));
                    todayInfo.setVideoPagination(videoPagination);
                }
                if(json.getJSONObject("bookListPagination") != null){
                    JSONObject bookset = json.getJSONObject("bookListPagination");
                    ListPagination bookSetPagination = new ListPagination();
                    bookSetPagination.setPage(bookset.optInt("page", 0));
                    bookSetPagination.setPages(bookset.optInt("pages", 0));
                    bookSetPagination.setTotal(bookset.optInt("total", 0));
                    bookSetPagination.setTotalPages(bookset.optInt("totalPages", 0));
                    bookSetPagination.setSize(bookset.optInt("size", 0));
                    JSONArray detailJson = bookset.getJSONArray("source");
                    bookSetPagination.setList(parseBookLists(detailJson));
                    todayInfo.setBookSetPagination(bookSetPagination);
                }
                if(json.getJSONObject("readPartyPagination") != null){
                    JSONObject readparty = json.getJSONObject("readPartyPagination");
                    AudioTrackPagination readpartyPagination = new AudioTrackPagination();
                    readpartyPagination.setPage(readparty.optInt("page", 0));
                    readpartyPagination.setPages(readparty.optInt("pages", 0));
                    readpartyPagination.setTotal(readparty.optInt("total", 0));
                    readpartyPagination.setTotalPages(readparty.optInt("totalPages", 0));
                    readpartyPagination.setSize(readparty.optInt("size", 0));
                    JSONArray bookJson = readparty.getJSONArray("source");
                    readpartyPagination.setList(parseBookList(bookJson));
                    todayInfo.setReadPartyPagination(readpartyPagination);
                }
                if(json.getJSONObject("articlePagination") != null){
                    JSONObject article = json.getJSONObject("articlePagination");
                    ArticlePagination articlePagination = new ArticlePagination();
                    articlePagination.setPage(article.optInt("page", 0));
                    articlePagination.setPages(article.optInt("pages", 0));
                    articlePagination.setTotal(article.optInt("total", 0));
                    articlePagination.setTotalPages(article.optInt("totalPages", 0));
                    articlePagination.setSize(article.optInt("size", 0));
                    JSONArray articleJson = article.getJSONArray("source");
                    articlePagination.setList(parseArticleList2(articleJson));
                    todayInfo.setArticlePagination(articlePagination);
                }
                if(json.getJSONObject("merchandisePagination") != null){
                    JSONObject merchandise = json.getJSONObject("merchandisePagination");
                    MerchandisePagination merchandisePagination = new MerchandisePagination();
                    merchandisePagination.setPage(merchandise.optInt("page", 0));
                    merchandisePagination.setPages(merchandise.optInt("pages", 0));
                    merchandisePagination.setTotal(merchandise.optInt("total", 0));
                    merchandisePagination.setTotalPages(merchandise.optInt("totalPages", 0));
                    merchandisePagination.setSize(merchandise.optInt("size", 0));
                    JSONArray merchandiseJson = merchandise.getJSONArray("source");
                    merchandisePagination.setList(parseMerchandiseList(merchandiseJson));
                    todayInfo.setMerchandisePagination(merchandisePagination);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return todayInfo;
    }

    /********************************************************
     *  解析 首页轮播图片列表
     */
    public static ArrayList<Banner> parseBannerList(JSONArray jsonArray){
        ArrayList<Banner> mBannerList = new ArrayList<Banner>();
        try {
            // The catch sits outside the loop and takes any Exception. A bad element ends the
            // loop, keeps the banners already parsed, and never propagates.
            for(int i = 0; i < jsonArray.length(); i++){
                mBannerList.add(parseBanner(jsonArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mBannerList;
    }

    /********************************************************
     *  解析 首页轮播图片单项
     */
    public static Banner parseBanner(JSONObject jsonObject){
        Banner banner = new Banner();
        // id is read as a string, so a numeric id such as 12 becomes "12".
        banner.setId(jsonObject.optString("id"));
        banner.setImg(jsonObject.optString("img"));
        // A linkType of 0 also stands for an absent value.
        banner.setLinkType(jsonObject.optInt("linkType", 0));
        banner.setUrl(jsonObject.optString("url"));
        banner.setDescription(jsonObject.optString("description"));
        // sort and delay default to 0 when the server omits them.
        banner.setSort(jsonObject.optInt("sort", 0));
        banner.setDelay(jsonObject.optInt("delay", 0));

        return banner;
    }
}
