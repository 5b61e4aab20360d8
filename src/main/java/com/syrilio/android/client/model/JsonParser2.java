/*
 * Turns server JSON replies into the app's model objects. It does this through static methods that
 * build fresh beans and lists and keep no state of their own, so they can be called in any order.
 * List parsers walk a JSONArray by index. Some wrap each entry in its own try, so a bad entry is
 * dropped and the rest are kept. Others wrap the whole loop, so the first failure ends the list
 * with the entries parsed so far. Object parsers often unwrap a "data" or nested key through
 * JsonUtils and return an empty or partly filled bean instead of null. Parsers reuse each other:
 * merchandise entries hand their linked items to parseShopRelations, the home-page parsers route
 * arrays through parseBannerList, parseBookLists and the small list parsers, and the trailing
 * aliases forward to earlier methods.
 */
package com.syrilio.android.client.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Static converters from server JSON arrays into model objects. Each list method returns a new
 * list that may be empty, and only JSONException is caught per entry. The screens call
 * JsonParser's converters through this name too, hence the superclass.
 */
public class JsonParser2 extends JsonParser {

    /**
     * 将商品接口返回的结果，转换成相应的实体对象存储到List集合中
     * @param arr
     *         商品接口返回的结果
     * @return List
     *         返回存储商品的集合
     */
    public static ArrayList<Good> parseMerchandises(JSONArray arr) {
        // Each array entry becomes one Good. An entry whose JSONException escapes any step below
        // is printed and left out, so the returned list can be shorter than arr but never holds a
        // half-built Good.
        ArrayList<Good> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                Good bean = new Good();
                JSONObject json = arr.getJSONObject(i);
                // optInt gives 0 for a missing or non-numeric id, so such an entry carries the id
                // "0" rather than an empty string. The same holds for shopId and shopMerchandiseId
                // below.
                bean.setId(String.valueOf(json.optInt("merchandiseId")));
                bean.setShopId(String.valueOf(json.optInt("shopId")));
                bean.setShopName(json.optString("shopName"));
                bean.setShopGoodId(String.valueOf(json.optInt("shopMerchandiseId")));
                bean.setCategoryId(json.optString("categoryId"));
                // pictureUrls is a comma-joined list that may start with a comma. For
                // ",a.jpg,b.jpg" the leading comma is cut and the split gives ["a.jpg", "b.jpg"].
                // An empty value splits to [""], which the check below turns into an empty array.
                String img = json.optString("pictureUrls");
                if (!StringUtils.isEmpty(img) && img.startsWith(",")) {
                    img = img.substring(1);
                }
                String[] imgs = img.split(",");
                // Only the first part is tested. So ",,a.jpg" (",a.jpg" after one comma is cut)
                // splits to ["", "a.jpg"] and yields an empty array. Trailing commas add nothing,
                // because split drops trailing empty strings.
                if (!StringUtils.isEmpty(imgs[0])) {
                    bean.setImage(imgs);
                } else {
                    bean.setImage(new String[0]);
                }
                bean.setName(json.optString("merchandiseName"));
                // Only "&amp;" is decoded, so "A &amp; B" becomes "A & B". Other entities stay as
                // they are.
                bean.setBookName(json.optString("name").replaceAll("&amp;", "&"));
                bean.setMarkCode(json.optString("qrCode"));
                // Prices arrive as whole hundredths and are scaled by 0.01, so 1999 becomes about
                // 19.99 after the float cast. A missing price reads as 0 and gives 0.0.
                bean.setPrice((float) (json.optLong("price") * 0.01));
                bean.setCostPrice((float) (json.optLong("basePrice") * 0.01));
                // store and volume are plain counts and stay unscaled, with 0 for an absent key.
                bean.setStore(json.optLong("store"));
                bean.setSales(json.optLong("volume"));
                bean.setUrl(json.optString("detailUrl"));
                bean.setRecruitLink(json.optString("recruitLink"));
                bean.setRecommendLink(json.optString("recommendLink"));
                bean.setBookContent(json.optString("contentsSummery"));
                // The text is tested first so that a missing time gives "" instead of passing
                // optLong's fallback 0 to DateUtils.format. The offline and agent times below
                // follow the same rule.
                if (!StringUtils.isEmpty(json.optString("createTime"))) {
                    bean.setOnlineTime(DateUtils.format(json.optLong("createTime"), DateUtils.DATE_FORMAT));
                } else {
                    bean.setOnlineTime("");
                }
                if (!StringUtils.isEmpty(json.optString("downTime"))) {
                    bean.setOfflineTime(DateUtils.format(json.optLong("downTime"), DateUtils.DATE_FORMAT));
                } else {
                    bean.setOfflineTime("");
                }
                if (!StringUtils.isEmpty(json.optString("agentTime"))) {
                    bean.setAgentTime(DateUtils.format(json.optLong("agentTime"), DateUtils.DATE_FORMAT));
                } else {
                    bean.setAgentTime("");
                }
                // isAgent is set only when the key is present, so an absent key leaves whatever
                // default Good holds. Any non-zero value, such as 2, counts as an agent.
                if (!StringUtils.isEmpty(json.optString("isAgent"))) {
                    bean.setAgent(json.optInt("isAgent") == 0 ? false : true);
                }
                // A missing status reads as online. A present status is online unless it is 0, so
                // 1 and 5 both give true.
                if (StringUtils.isEmpty(json.optString("status"))) {
                    bean.setOnline(true);
                } else {
                    bean.setOnline(json.optInt("status") == 0 ? false : true);
                }
                // The three commission rates stay as server text. "0" takes the place of an absent
                // value so later code always finds a number-like string.
                String comm = json.optString("commission");
                if (!StringUtils.isEmpty(comm)) {
                    bean.setCommission(comm);
                } else {
                    bean.setCommission("0");
                }
                String commOne = json.optString("directMerchandiseCommission");
                if (!StringUtils.isEmpty(commOne)) {
                    bean.setLevelOneCommission(commOne);
                } else {
                    bean.setLevelOneCommission("0");
                }
                String commTwo = json.optString("secondMerchandiseCommission");
                if (!StringUtils.isEmpty(commTwo)) {
                    bean.setLevelTwoCommission(commTwo);
                } else {
                    bean.setLevelTwoCommission("0");
                }
                // commissionPrice is scaled like price. The freight below uses -1 when
                // deliverPrice is absent, which keeps "no freight given" apart from a real 0
                // (free) freight.
                bean.setCommPrice((float) (json.optLong("commissionPrice") * 0.01));
                if (!StringUtils.isEmpty(json.optString("deliverPrice"))) {
                    bean.setFreight((float) (json.optLong("deliverPrice") * 0.01));
                } else {
                    bean.setFreight(-1);
                }
                // Only exactly 1 means free delivery. 0, 2 or a missing key all give false.
                bean.setPinkage(json.optInt("isDeliverFree") == 1);
                bean.setAgentNum(json.optInt("agentNum"));
                bean.setRongUserId(json.optString("rongUserId"));
                // mobile, weChat and qq are copied only when non-empty, so absent contact fields
                // never overwrite the bean's defaults with "".
                if (!StringUtils.isEmpty(json.optString("mobile"))) {
                    bean.setMobile(json.optString("mobile"));
                }
                if (!StringUtils.isEmpty(json.optString("weChat"))) {
                    bean.setWeChat(json.optString("weChat"));
                }
                if (!StringUtils.isEmpty(json.optString("qq"))) {
                    bean.setQq(json.optString("qq"));
                }
                if (!StringUtils.isEmpty("isLimitedDiscount")) {
                    // 首先获取isLimitedDiscount值，来判断是否存在Discount对象，如果存在再解析到具体对象中
                    bean.setDiscount(json.optInt("isLimitedDiscount") == 1);
                    // When isLimitedDiscount is 1, shopGoodsDiscount must be present.
                    // getJSONObject throws for a missing or non-object key, and the catch then
                    // drops the whole Good, not just its discount.
                    if (bean.isDiscount()) {
                        // 商品限时折扣对象
                        JSONObject jsonDis = json.getJSONObject("shopGoodsDiscount");
                        Discount dis = new Discount();
                        dis.setId(jsonDis.optString("id"));
                        dis.setShopId(jsonDis.optString("shopId"));
                        dis.setShopMerchandiseId(jsonDis.optString("shopMerchandiseId"));
                        // discountPrice is scaled from hundredths like price, while startTime and
                        // endTime stay as raw longs for the caller to compare or format.
                        dis.setDiscountPrice((float) (jsonDis.optLong("discountPrice") * 0.01));
                        dis.setStartTime(jsonDis.optLong("startTime"));
                        dis.setEndTime(jsonDis.optLong("endTime"));
                        dis.setIsLimitedPurchase(jsonDis.optInt("isLimitedPurchase") == 1);
                        // limitedNum is read only for limited purchases, so otherwise it keeps
                        // Discount's default.
                        if (dis.getIsLimitedPurchase()) {
                            dis.setLimitedNum(jsonDis.optInt("limitedNum"));
                        }
                        dis.setStatus(jsonDis.optInt("status"));
                        bean.setMDiscount(dis);
                    }
                } else {
                    bean.setDiscount(false);
                }
                // 判断是否收藏
                bean.setIsFavorite(json.optInt("isFavorite"));

                // type is stored as the raw int, with 0 when absent.
                bean.setMGoodType(json.optInt("type"));
                // A missing relation list falls back to an empty JSONArray, so parseShopRelations
                // returns an empty list rather than the Good being dropped.
                JSONArray mList = JsonUtils.getJSONArray(json, "merchandiseRelationMerchandiseList", new JSONArray());
                bean.setMMediaList(parseShopRelations(mList));
                // Only a flag of exactly 1 marks a group buy. shopGoodsGroup is then required,
                // because getJSONObject throws for a missing key and the entry is skipped.
                // groupPrice is kept as a raw long, unlike the scaled prices above.
                if (json.optInt("isGroupBuying") == 1) {
                    bean.setGroupBuy(true);
                    JSONObject group = json.getJSONObject("shopGoodsGroup");
                    if (group != null) {
                        GroupOn gOn = new GroupOn();
                        gOn.setId(group.optString("id"));
                        gOn.setShopId(group.optString("shopId"));
                        gOn.setShopMerchandiseId(group.optString("shopMerchandiseId"));
                        gOn.setGroupPrice(group.optLong("groupPrice"));
                        gOn.setStartTime(group.optLong("startTime"));
                        gOn.setEndTime(group.optLong("endTime"));
                        gOn.setMaxGroupCount(group.optInt("maxGroupCount"));
                        gOn.setGroupingCount(group.optInt("groupingCount"));
                        gOn.setBuyLink(group.optString("groupingUrl"));
                        bean.setGroupOn(gOn);
                    }
                }
                // favouriteTotal is copied only when present, so an absent key leaves Good's
                // default instead of 0.
                if (!StringUtils.isEmpty(json.optString("favouriteTotal"))) {
                    bean.setFavouriteTotal(json.optInt("favouriteTotal"));
                }

                // The Good is added only after every step above has succeeded.
                list.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 将商品关联媒体接口返回的结果，转换成相应的实体对象存储到List集合中
     * @param arr
     *         商品关联媒体接口返回的结果
     * @return List
     *         返回存储MediaItem的集合
     */
    public static ArrayList<MediaItem> parseShopRelations(JSONArray arr) {
        // Each entry becomes either a Good or one of four media items, chosen by type and then
        // mediaType. A type other than 1 or 2, or a mediaType outside 1 to 4, adds nothing, so the
        // list may be shorter than arr.
        ArrayList<MediaItem> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                JSONObject json = arr.getJSONObject(i);
                // A missing type defaults to 1, so an untyped entry is read as goods.
                int type = json.optInt("type", 1);
                switch (type) {
                    case 1: 
                        Good good = new Good();
                        good.setShopGoodId(json.optString("shopRelationId"));
                        good.setBookName(json.optString("shopRelationName"));
                        good.setUrl(json.optString("detailUrl"));
                        // The relation is marked as an agent item when isSelf is 0. That includes
                        // an absent isSelf, since optInt returns 0.
                        good.setAgent(json.optInt("isSelf") == 0);
                        good.setMGoodType(json.optInt("merchandiseType"));
                        // The head image is split on commas with the same leading-comma and
                        // empty-first-part rules as parseMerchandises.
                        String img = json.optString("shopRelationHeadImg");
                        if (!StringUtils.isEmpty(img) && img.startsWith(",")) {
                            img = img.substring(1);
                        }
                        String[] imgs = img.split(",");
                        if (!StringUtils.isEmpty(imgs[0])) {
                            good.setImage(imgs);
                        } else {
                            good.setImage(new String[0]);
                        }
                        // The price arrives as a string in hundredths, so "1999" becomes 19.99f.
                        // An empty or non-numeric string throws NumberFormatException, which the
                        // catch below takes, skipping only this entry.
                        good.setPrice(Float.parseFloat(json.optString("price")) / 100f);
                        list.add(good);
                        break;
                    case 2: // 多媒体
                        // A missing mediaType defaults to 1, so an untyped media entry becomes an
                        // article.
                        int mType = json.optInt("mediaType", 1);
                        switch (mType) {
                            case 1: // 文章
                                // Articles keep the head image as one unsplit string and map the
                                // relation name to the title. The other media kinds map it to a
                                // name.
                                MediaArticle article = new MediaArticle();
                                article.setId(json.optString("shopRelationId"));
                                article.setTitle(json.optString("shopRelationName"));
                                article.setPrimaryImage(json.optString("shopRelationHeadImg"));
                                article.setAuthor(json.optString("author"));
                                article.setUrl(json.optString("detailUrl"));
                                list.add(article);
                                break;
                            case 2: // 图片
                                // Image entries store detailUrl as their wemedia URL, while audio
                                // and video store it as a detail URL.
                                MediaImage image = new MediaImage();
                                image.setId(json.optString("shopRelationId"));
                                image.setName(json.optString("shopRelationName"));
                                image.setImageUrl(json.optString("shopRelationHeadImg"));
                                image.setAuthor(json.optString("author"));
                                image.setWemediaUrl(json.optString("detailUrl"));
                                list.add(image);
                                break;
                            case 3: // 音频
                                MediaAudio audio = new MediaAudio();
                                audio.setId(json.optString("shopRelationId"));
                                audio.setName(json.optString("shopRelationName"));
                                audio.setImgUrl(json.optString("shopRelationHeadImg"));
                                audio.setAuthor(json.optString("author"));
                                audio.setDetailUrl(json.optString("detailUrl"));
                                list.add(audio);
                                break;
                            case 4: // 视频
                                MediaVideo video = new MediaVideo();
                                video.setId(json.optString("shopRelationId"));
                                video.setName(json.optString("shopRelationName"));
                                video.setImgUrl(json.optString("shopRelationHeadImg"));
                                video.setAuthor(json.optString("author"));
                                video.setDetailUrl(json.optString("detailUrl"));
                                list.add(video);
                                break;
                        }
                        break;
                }
            } catch (JSONException | NumberFormatException e) {
                // Both JSONException and NumberFormatException only skip the current entry.
                // Earlier and later entries are still parsed.
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 将代理接口中返回的结果，转换成相应的实体对象存储到List集合中
     * @param arr
     *         代理接口中返回的结果
     * @return List
     *         返回存储Agent的集合
     */
    public static ArrayList<Agent> parseShops2(JSONArray arr) {
        // Each entry becomes an Agent. The optional contact and agent fields are copied only when
        // non-empty, so absent keys leave the bean's defaults in place. A failing entry is skipped
        // on its own.
        ArrayList<Agent> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                Agent bean = new Agent();
                JSONObject json = arr.getJSONObject(i);
                bean.setShopId(json.optString("shopId"));
                bean.setSupplierShopId(json.optString("supplierShopId"));
                bean.setShopName(json.optString("shopName"));
                bean.setHeadImg(json.optString("headImg"));
                bean.setMobile(json.optString("mobile"));
                bean.setDetailUrl(json.optString("shopDetailUrl"));
                // rongUserId, qq and wechat are guarded the same way, so an absent key never
                // writes "" over a default.
                if (!StringUtils.isEmpty(json.optString("rongUserId"))) {
                    bean.setRongUserId(json.optString("rongUserId"));
                }
                if (!StringUtils.isEmpty(json.optString("qq"))) {
                    bean.setQq(json.optString("qq"));
                }
                if (!StringUtils.isEmpty(json.optString("wechat"))) {
                    bean.setWeChat(json.optString("wechat"));
                }
                if (!StringUtils.isEmpty(json.optString("agentTime"))) {
                    // agentTime is kept as the server's raw text here, not formatted through
                    // DateUtils as parseMerchandises does.
                    bean.setAgentTime(json.optString("agentTime"));
                }
                if (!StringUtils.isEmpty(json.optString("agentCategoryId"))) {
                    bean.setAgentCategoryId(json.optString("agentCategoryId"));
                }
                if (!StringUtils.isEmpty(json.optString("shopMerchandiseNum"))) {
                    bean.setShopMerchandiseNum(json.optString("shopMerchandiseNum"));
                }
                // A missing isAllAgent reads as 0.
                bean.setIsAllAgent(json.optInt("isAllAgent", 0));
                list.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }


    /**
     * Maps daily commission rows to SalesReport. commissionPrice and totalPrice stay as raw longs
     * (0 when absent), while createDay and orderNum are kept as text. One bad row is skipped
     * without ending the list.
     */
    public static ArrayList<SalesReport> parseCommissionDays(JSONArray arr) {
        ArrayList<SalesReport> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                SalesReport report = new SalesReport();
                JSONObject json = arr.getJSONObject(i);
                report.setCreateDay(json.optString("createDay"));
                report.setCommissionPrice(json.optLong("commissionPrice"));
                report.setTotalPrice(json.optLong("totalPrice"));
                report.setOrderNum(json.optString("orderNum"));
                list.add(report);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Reads one book object into a Book. Every key is read with an opt getter, so a missing key
     * gives "" or 0 instead of throwing, and no catch is needed.
     */
    public static Book parseBook(JSONObject json) {
        Book mBook = new Book();
        // bookId, language and the category ids below pass 0 as an explicit fallback, which is
        // also optInt's own default.
        mBook.setBookId(json.optInt("bookId", 0));
        mBook.setIsbn(json.optString("isbn"));				//ISBN
        mBook.setImpression(json.optString("impression"));
        mBook.setEdition(json.optString("edition"));				//版次
        mBook.setPublication(json.optString("publication"));
        mBook.setPrinted(json.optString("printed"));
        mBook.setCategoryBird(json.optString("categoryBird"));
        mBook.setAudienceAge(json.optString("audienceAge"));			//适用年龄
        mBook.setPublishing(json.optString("publishing"));
        mBook.setPublishingBrands(json.optString("publishingBrands"));
        mBook.setPlanningAgencies(json.optString("planningAgencies"));
        mBook.setTitleBook(json.optString("titleBook"));
        mBook.setTitleMerchandise(json.optString("titleMerchandise"));
        mBook.setMesh(json.optString("mesh"));
        // pricing is kept as the raw long the server sends, with no scaling.
        mBook.setPricing(json.optLong("pricing"));
        mBook.setAuthor(json.optString("author"));			//作者
        mBook.setTranslatorName(json.optString("translatorName"));	 //翻译
        mBook.setIllustrationPeople(json.optString("illustrationPeople"));		//插图作者
        mBook.setLanguage(json.optInt("language", 0));			//语言
        mBook.setWordsNum(json.optString("wordsNum"));			//字数
        mBook.setPartsNum(json.optString("partsNum"));				//册数
        mBook.setFormat(json.optString("format"));			//开本
        mBook.setPage(json.optString("page"));
        // pakage is read as an int code, unlike the neighbouring descriptive fields, which stay as
        // text.
        mBook.setPakage(json.optInt("pakage"));		//包装
        mBook.setPaper(json.optString("paper"));		//纸张
        mBook.setWeight(json.optString("weight"));			//重量
        mBook.setGuide(json.optString("guide"));
        mBook.setContentsSummary(json.optString("contentsSummary"));	//内容梗概
        mBook.setWonderfulPage(json.optString("wonderfulPage"));	//精彩页面
        mBook.setAboutAuthor(json.optString("aboutAuthor"));	//关于作者
        mBook.setEditorRecommended(json.optString("editorRecommended"));
        mBook.setDirectory(json.optString("directory"));	//目录
        // 图片地址可能为逗号分隔的多张，只取第一张
        mBook.setPicurl(json.optString("picurl"));
        // The raw value is stored first, so a value whose first part is empty, such as ",x.jpg",
        // keeps the whole string instead of ending up empty.
        if (!StringUtils.isEmpty(json.optString("picurl"))) {
            String[] imgs = json.optString("picurl").split(",");
            if (!StringUtils.isEmpty(imgs[0])) {
                mBook.setPicurl(imgs[0]);
            }
        }
        // pictureImg follows the same rule as picurl: raw value first, then its first comma part
        // when that part is non-empty, so "a.jpg,b.jpg" becomes "a.jpg".
        mBook.setPictureImg(json.optString("pictureImg"));		//图片
        if (!StringUtils.isEmpty(json.optString("pictureImg"))) {
            String[] imgs = json.optString("pictureImg").split(",");
            if (!StringUtils.isEmpty(imgs[0])) {
                mBook.setPictureImg(imgs[0]);
            }
        }
        // picurllarge is stored whole, without the first-image split.
        mBook.setPicurllarge(json.optString("picurllarge"));	//大图
        // invalidFlag and the two category ids default to 0, while categoryId is kept as text.
        mBook.setInvalidFlag(json.optInt("invalidFlag", 0));
        mBook.setDangParentCategoryId(json.optInt("dangParentCategoryId", 0)); //当当分类
        mBook.setDangCategoryId(json.optInt("dangCategoryId", 0));
        mBook.setCategoryId(json.optString("categoryId"));
        return mBook;
    }

    /**
     * Hands each entry to parseBook. Only getJSONObject can throw here, for an entry that is not
     * an object, and only that entry is skipped.
     */
    public static ArrayList<Book> parseBooks2(JSONArray arr) {
        ArrayList<Book> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                JSONObject json = arr.getJSONObject(i);
                list.add(parseBook(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Each entry becomes a Buyer. Counts and amounts are parsed from text, and a JSONException
     * skips just that entry.
     */
    public static ArrayList<Buyer> parseBuyers(JSONArray arr) {
        ArrayList<Buyer> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                Buyer bean = new Buyer();
                JSONObject json = arr.getJSONObject(i);
                bean.setBuyerId(json.optString("buyerUserId"));
                bean.setBuyerName(json.optString("userName"));
                bean.setBuyerPhone(json.optString("buyerMobile"));
                bean.setBuyerRemark(json.optString("comment"));
                bean.setContactAddress(json.optString("contactAddress"));
                bean.setContactMobile(json.optString("contactMobile"));
                bean.setContactName(json.optString("contactName"));
                bean.setContactEmail(json.optString("rongUserId"));
                // dealCount is taken from ratingTotal and defaults to 0.
                bean.setDealCount(json.optInt("ratingTotal"));
                // total is parsed from its text form with "0" as the fallback, so an absent key
                // gives 0. A present value is expected to be integer text, such as "12".
                bean.setOrderCount(Integer.parseInt(json.optString("total", "0")));
                String priceCount = json.optString("totalAmount");
                // An empty totalAmount becomes 0. Otherwise the text is parsed as a long, for
                // example "3500" gives 3500, with no scaling.
                bean.setPriceCount(StringUtils.isEmpty(priceCount) ? 0 : Long.parseLong(priceCount));
                list.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Each entry becomes a BuyerOrder summary, and a JSONException skips only that entry.
     */
    public static ArrayList<BuyerOrder> parseOrderSummaries(JSONArray arr) {
        ArrayList<BuyerOrder> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                BuyerOrder bean = new BuyerOrder();
                JSONObject json = arr.getJSONObject(i);
                // The order id is read from the key "no".
                bean.setOrderId(json.optString("no"));
                bean.setTitle(json.optString("title"));
                String price = json.optString("totalPrice");
                // An empty totalPrice becomes 0. Otherwise it is parsed as an unscaled long.
                bean.setPrice(StringUtils.isEmpty(price) ? 0 : Long.parseLong(price));
                bean.setBuyerName(json.optString("consignee"));
                // optBoolean is true only for a boolean true or the text "true". Anything else,
                // including 1, gives false.
                bean.setAgent(json.optBoolean("distributor"));
                bean.setState(json.optString("status"));
                // createTime is formatted without a presence check, so a missing value reaches
                // DateUtils.format as optLong's fallback 0.
                bean.setTime(DateUtils.format(json.optLong("createTime"), DateUtils.DATE_FORMAT));
                bean.setImage(json.optString("previewImg"));
                list.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Each entry becomes an IMessage with its title, content, link and read flag. A JSONException
     * skips only that entry.
     */
    public static ArrayList<IMessage> parseMessages(JSONArray arr) {

        ArrayList<IMessage> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                IMessage message = new IMessage();
                JSONObject json = arr.getJSONObject(i);
                message.setId(json.optString("id"));
                message.setTitle(json.optString("title"));
                // The last-update field is filled from createTime's raw text, with no formatting.
                message.setLastUpdateTime(json.optString("createTime"));
                message.setDetailUrl(json.optString("detailUrl"));
                message.setContent(json.optString("content"));
                // Any non-zero isRead counts as read, and a missing key counts as unread.
                message.setRead(json.optInt("isRead", 0) == 0 ? false : true);
                list.add(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Banner entries become lightweight Goods carrying only the fields a banner slot needs. Each
     * entry is parsed inside its own try.
     */
    public static ArrayList<Good> parseBanners(JSONArray arr) {
        ArrayList<Good> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                Good bean = new Good();
                JSONObject json = arr.getJSONObject(i);
                bean.setShopGoodId(json.optString("shopMerchandiseId"));
                bean.setName(json.optString("title"));
                bean.setDesc(json.optString("desc"));
                bean.setUrl(json.optString("linkUrl"));
                // The text of isAgent is compared with "1". optString renders a numeric 1 as "1",
                // so both forms match, while true or 2 do not.
                bean.setAgent(json.optString("isAgent").equals("1"));
                // basePrice and price are scaled from hundredths, so 2500 becomes 25.0. Missing
                // values give 0.
                bean.setCostPrice((float) (json.optLong("basePrice") * 0.01));
                bean.setPrice((float) (json.optLong("price") * 0.01));
                // imageUrl is split on commas with the same leading-comma and empty-first-part
                // rules as the merchandise parser.
                String img = json.optString("imageUrl");
                if (!StringUtils.isEmpty(img) && img.startsWith(",")) {
                    img = img.substring(1);
                }
                String[] imgs = img.split(",");
                if (!StringUtils.isEmpty(imgs[0])) {
                    bean.setImage(imgs);
                } else {
                    bean.setImage(new String[0]);
                }
                list.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }


	/**
	 * Builds one of four media kinds per entry from its type: 1 article, 2 image, 3 audio, 4
	 * video. A missing type reads as 0, and that or any other unknown type adds nothing.
	 */
	public static ArrayList<MediaItem> parseMixedItems(JSONArray json) {
		ArrayList<MediaItem> items = new ArrayList<MediaItem>();
		// item is declared outside the loop but reassigned at the start of every iteration, so no
		// value carries from one entry to the next.
		JSONObject item = null;
		for (int i = 0; i < json.length(); i++) {
			try {
				item = json.getJSONObject(i);
				switch (item.optInt("type")) {
				case 1:
					MediaArticle tie = new MediaArticle();
					tie.setWemediaId(item.optString("wemediaId"));
					tie.setTitle(item.optString("title"));
					tie.setAuthor(item.optString("author"));
					tie.setContent(item.optString("content"));
					tie.setSummary(item.optString("summary"));
					tie.setCategoryId(item.optString("categoryId"));
					tie.setCategoryName(item.optString("categoryName"));
					tie.setTopicId(item.optString("topicId"));
					tie.setTopicName(item.optString("topicName"));
					tie.setWemediaUrl(item.optString("wemediaUrl"));
					tie.setWemediaType(item.optString("wemediaType"));
					tie.setPrimaryImage(item.optString("primaryImage"));
					// Articles keep status as text, while the audio and video branches reduce it
					// to a boolean that is true only for 1.
					tie.setStatus(item.optString("status"));

					// fall back to the generic id when no wemediaId is given
					if (StringUtils.isEmpty(tie.getWemediaId())) {
						tie.setWemediaId(item.optString("id"));
					}

					// Articles store createTime as formatted text, while image entries keep the
					// raw long.
					tie.setCreateTime(DateUtils
							.format(item.optLong("createTime"),
									DateUtils.DATE_FORMAT));

					items.add(tie);
					break;
				case 2:
					MediaImage link = new MediaImage();
					link.setWemediaId(item.optString("wemediaId"));
					link.setTitle(item.optString("title"));
					link.setAuthor(item.optString("author"));
					link.setContent(item.optString("content"));
					link.setCategoryId(item.optString("categoryId"));
					link.setCategoryName(item.optString("categoryName"));
					link.setTopicId(item.optString("topicId"));
					link.setTopicName(item.optString("topicName"));
					link.setPrimaryImage(item.optString("primaryImage"));
					link.setWemediaType(item.optString("wemediaType"));
					// Image entries store createTime as the raw long, not a formatted string.
					link.setCreateTime(item.optLong("createTime"));
					// The image branch uses the same fallback as articles: an empty wemediaId is
					// replaced by the entry's generic id.
					if (StringUtils.isEmpty(link.getWemediaId())) {
						link.setWemediaId(item.optString("id"));
					}
					items.add(link);
					break;
				case 3:
					MediaAudio audio = new MediaAudio();
					audio.setWemediaId(item.optString("wemediaId"));
					audio.setTitle(item.optString("title"));
					audio.setAuthor(item.optString("author"));
					audio.setContent(item.optString("content"));
					audio.setPrimaryImage(item.optString("primaryImage"));
					audio.setSummary(item.optString("summary"));
					audio.setCategoryId(item.optString("categoryId"));
					audio.setCategoryName(item.optString("categoryName"));
					audio.setTopicId(item.optString("topicId"));
					audio.setTopicName(item.optString("topicName"));
					audio.setWemediaUrl(item.optString("wemediaUrl"));
					audio.setWemediaType(item.optString("wemediaType"));
					// Audio status is true only for exactly 1. A missing or any other value gives
					// false.
					audio.setStatus(item.optInt("status") == 1);
					// An empty wemediaId falls back to id here too, before createTime is
					// formatted.
					if (StringUtils.isEmpty(audio.getWemediaId())) {
						audio.setWemediaId(item.optString("id"));
					}
					audio.setCreateTime(DateUtils
							.format(item.optLong("createTime"),
									DateUtils.DATE_FORMAT));
					items.add(audio);
					break;
				case 4:
					MediaVideo video = new MediaVideo();
					video.setWemediaId(item.optString("wemediaId"));
					video.setTitle(item.optString("title"));
					video.setAuthor(item.optString("author"));
					video.setSummary(item.optString("summary"));
					video.setContent(item.optString("content"));
					video.setPrimaryImage(item.optString("primaryImage"));

					video.setCategoryId(item.optString("categoryId"));
					video.setCategoryName(item.optString("categoryName"));
					video.setTopicId(item.optString("topicId"));
					video.setTopicName(item.optString("topicName"));

					video.setWemediaUrl(item.optString("wemediaUrl"));
					video.setWemediaType(item.optString("wemediaType"));
					// Video status is true only for exactly 1, the same as audio.
					video.setStatus(item.optInt("status") == 1);
					// The video id uses the same fallback: wemediaId first, then id when it is
					// empty.
					if (StringUtils.isEmpty(video.getWemediaId())) {
						video.setWemediaId(item.optString("id"));
					}
					video.setCreateTime(DateUtils
							.format(item.optLong("createTime"),
									DateUtils.DATE_FORMAT));
					items.add(video);
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return items;
	}

	/**
	 * Parses audio entries into MediaAudio items. The counters pageVisit, enjoy and comments default to 0
	 * when absent.
	 */
	public static ArrayList<MediaAudio> parseWemediaAudios(JSONArray json) {
		// Each entry becomes a MediaAudio. A JSONException from getJSONObject, for an entry that
		// is not an object, skips only that entry.
		ArrayList<MediaAudio> list = new ArrayList<MediaAudio>();
		JSONObject item = null;
		for (int i = 0; i < json.length(); i++) {
			try {
				item = json.getJSONObject(i);
				MediaAudio material = new MediaAudio();
				material.setWemediaId(item.optString("wemediaId"));
				material.setCategoryId(item.optString("categoryId"));
				material.setCategoryName(item.optString("categoryName"));
				material.setTopicId(item.optString("topicId"));
				material.setTopicName(item.optString("topicName"));
				material.setTitle(item.optString("title"));
				material.setAuthor(item.optString("author"));
				material.setSummary(item.optString("summary"));
				material.setContent(item.optString("content"));
				material.setPrimaryImage(item.optString("primaryImage"));
				material.setPageVisit(item.optInt("pageVisit", 0));
				material.setWemediaUrl(item.optString("wemediaUrl"));
				material.setWemediaType(item.optString("wemediaType"));
				// status becomes a boolean that is true only for 1, so 0, 2 or a missing value
				// give false.
				material.setStatus(item.optInt("status") == 1);
				material.setSource(item.optString("source"));
				material.setSource(item.optString("originalUrl"));

				material.setEnjoy(item.optInt("enjoy", 0));
				material.setComments(item.optInt("comments", 0));

				// createTime is formatted with DATE_FORMAT even when absent, in which case optLong
				// supplies 0.
				material.setCreateTime(DateUtils
						.format(item.optLong("createTime"),
								DateUtils.DATE_FORMAT));
				list.add(material);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Mirrors parseWemediaAudios for video entries: same keys and per-entry try, with counters
	 * defaulting to 0 and status true only for 1.
	 */
	public static ArrayList<MediaVideo> parseWemediaVideos(JSONArray json) {
		ArrayList<MediaVideo> list = new ArrayList<MediaVideo>();
		JSONObject item = null;
		for (int i = 0; i < json.length(); i++) {
			try {
				item = json.getJSONObject(i);
				MediaVideo material = new MediaVideo();
				material.setWemediaId(item.optString("wemediaId"));

				material.setCategoryId(item.optString("categoryId"));
				material.setCategoryName(item.optString("categoryName"));

				material.setTopicId(item.optString("topicId"));
				material.setTopicName(item.optString("topicName"));
				material.setTitle(item.optString("title"));
				material.setAuthor(item.optString("author"));
				material.setSummary(item.optString("summary"));
				material.setContent(item.optString("content"));
				material.setPrimaryImage(item.optString("primaryImage"));
				material.setPageVisit(item.optInt("pageVisit", 0));
				material.setWemediaUrl(item.optString("wemediaUrl"));
				material.setWemediaType(item.optString("wemediaType"));
				material.setStatus(item.optInt("status") == 1);

				material.setSource(item.optString("source"));

				material.setEnjoy(item.optInt("enjoy", 0));
				material.setComments(item.optInt("comments", 0));
				// createTime is formatted with DATE_FORMAT, as in the audio parser, with 0 when
				// absent.
				material.setCreateTime(DateUtils
						.format(item.optLong("createTime"),
								DateUtils.DATE_FORMAT));
				list.add(material);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Each entry becomes a MediaArticle. Unlike the audio and video parsers, every counter
	 * (pageVisit, enjoy, comments) and status stays as text, so a missing one is "" rather than 0.
	 */
	public static ArrayList<MediaArticle> parseWemediaArticles(JSONArray json) {
		ArrayList<MediaArticle> list = new ArrayList<MediaArticle>();
		JSONObject item = null;
		for (int i = 0; i < json.length(); i++) {
			try {
				item = json.getJSONObject(i);
				MediaArticle tie = new MediaArticle();
				tie.setWemediaId(item.optString("wemediaId"));
				tie.setCategoryId(item.optString("categoryId"));
				tie.setCategoryName(item.optString("categoryName"));
				tie.setTitle(item.optString("title"));
				tie.setAuthor(item.optString("author"));
				tie.setTopicName(item.optString("topicName"));
				tie.setTopicId(item.optString("topicId"));
				tie.setPrimaryImage(item.optString("primaryImage"));
				tie.setSummary(item.optString("summary"));
				tie.setWemediaUrl(item.optString("wemediaUrl"));
				// previewWemediaUrl and showShop are read only by this article parser and
				// parseWemediaImages, not by the audio or video ones.
				tie.setPreviewWemediaUrl(item.optString("previewWemediaUrl"));
				tie.setShowShop(item.optString("showShop"));
				tie.setWemediaType(item.optString("wemediaType"));
				tie.setStatus(item.optString("status"));
				tie.setPageVisit(item.optString("pageVisit"));
				tie.setContent(item.optString("content"));
				tie.setSource(item.optString("source"));

				tie.setEnjoy(item.optString("enjoy"));
				tie.setComments(item.optString("comments"));
				tie.setTopicId(item.optString("topicId"));
				// createTime is formatted with DATE_FORMAT, with 0 when absent.
				tie.setCreateTime(DateUtils
						.format(item.optLong("createTime"),
								DateUtils.DATE_FORMAT));
				list.add(tie);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Each entry becomes a MediaImage with a raw long createTime and an int pageVisit that
	 * defaults to 0.
	 */
	public static ArrayList<MediaImage> parseWemediaImages(JSONArray json) {
		ArrayList<MediaImage> list = new ArrayList<MediaImage>();
		JSONObject item = null;
		for (int i = 0; i < json.length(); i++) {
			try {
				item = json.getJSONObject(i);
				MediaImage image = new MediaImage();
				image.setWemediaId(item.optString("wemediaId"));
				image.setTitle(item.optString("title"));
				image.setCategoryId(item.optString("categoryId"));
				image.setCategoryName(item.optString("categoryName"));
				image.setAuthor(item.optString("author"));
				image.setPrimaryImage(item.optString("primaryImage"));
				// The image's content field is filled from the entry's summary key.
				image.setContent(item.optString("summary"));
				image.setWemediaUrl(item.optString("wemediaUrl"));
				image.setPageVisit(item.optInt("pageVisit", 0));
				image.setCreateTime(item.optLong("createTime"));
				image.setWemediaType(item.optString("wemediaType"));
				image.setPreviewWemediaUrl(item.optString("previewWemediaUrl"));

				list.add(image);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Shop-to-shop messages become IMessage objects with sender and receiver ids and names, unread
	 * counts and a supplier flag. A JSONException skips only that entry.
	 */
	public static ArrayList<IMessage> parseShopMessages(JSONArray json) {
		ArrayList<IMessage> list = new ArrayList<IMessage>();
		JSONObject item = null;
		for (int i = 0; i < json.length(); i++) {
			try {
				IMessage message = new IMessage();
				item = json.getJSONObject(i);
				// The id comes from shopMessageId, not id as in parseMessages.
				message.setId(item
						.optString("shopMessageId"));
				message.setTitle(item.optString("title"));
				message.setContent(item.optString("content"));
				message.setFromShopId(item.optString("fromShopId"));
				message.setFromShopName(item.optString("fromShopName"));
				message.setToShopId(item.optString("toShopId"));
				message.setToShopName(item.optString("toShopName"));
				message.setDetailUrl(item.optString("detailUrl"));
				message.setType(item.optString("type"));
				message.setHeadImg(item.optString("headImg"));
				// isRead and isSupplierShop count as true for any non-zero value, and as false
				// when absent.
				message.setRead(item.optInt("isRead", 0) != 0);
				message.setNoReadNum(item.optInt("noReadNum", 0));
				message.setSupplier(item.optInt("isSupplierShop", 0) != 0);
				message.setLastUpdateTime(item.optString("lastUpdateTime"));
				list.add(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Each rating becomes an Evaluate. Ids are boxed from optInt, so absent ids become 0 rather
	 * than null.
	 */
	public static ArrayList<Evaluate> parseMerchandiseRatings(JSONArray json) {
		ArrayList<Evaluate> list = new ArrayList<Evaluate>();
		JSONObject item = null;
		for (int i = 0; i < json.length(); i++) {
			try {
				Evaluate evaluate = new Evaluate();
				item = json.getJSONObject(i);
				evaluate.setMerchandiseRatingId(Integer.valueOf(item.optInt("merchandiseRatingId")));
				evaluate.setBuyerUserId(Integer.valueOf(item.optInt("buyerUserId")));
				evaluate.setBuyerMobile(item.optString("buyerMobile"));
				evaluate.setRating(item.optInt("rating", 0));
				evaluate.setComment(item.optString("comment"));
				// Rating times use DATE_TIME_FORMAT, a different pattern from the DATE_FORMAT used
				// by most list parsers here.
				evaluate.setCreateTime(DateUtils.format(item.optLong("createTime"),
						DateUtils.DATE_TIME_FORMAT));
				evaluate.setShopMerchandiseId(Integer.valueOf(item.optInt("shopMerchandiseId")));
				evaluate.setImgUrl(item.optString("imgUrl"));
				evaluate.setReply(Integer.valueOf(item.optInt("isReply", 0)));
				evaluate.setReplyComment(item.optString("replyComment"));
				// replyTime is formatted only when isReply is exactly 1, so an unreplied rating
				// keeps Evaluate's default reply time.
				if (item.optInt("isReply") == 1) {
					evaluate.setReplyTime(DateUtils.format(item.optLong("replyTime"),
							DateUtils.DATE_TIME_FORMAT));
				}
				list.add(evaluate);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Category rows become SortInfo with id, name, count, comment, share URL and image URL all
	 * kept as text. A bad row is skipped alone.
	 */
	public static ArrayList<SortInfo> parseCategories3(JSONArray json) {
		ArrayList<SortInfo> sorts = new ArrayList<SortInfo>();
		JSONObject item = null;
		for (int i = 0; i < json.length(); i++) {
			try {
				SortInfo sort = new SortInfo();
				item = json.getJSONObject(i);
				sort.setId(item.optString("categoryId"));
				sort.setName(item.optString("categoryName"));
				sort.setCount(item.optString("count"));
				sort.setComment(item.optString("comment"));
				sort.setShareUrl(item.optString("shareUrl"));
				sort.setImgUrl(item.optString("imgUrl"));

				sorts.add(sort);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return sorts;
	}

	/**
	 * Reads id, name and sort order into SortInfo, with sort as a long (0 when absent). Each row
	 * has its own try.
	 */
	public static ArrayList<SortInfo> parseSortedNames(JSONArray json) {
		ArrayList<SortInfo> sorts = new ArrayList<SortInfo>();
		JSONObject item = null;
		for (int i = 0; i < json.length(); i++) {
			try {
				SortInfo sort = new SortInfo();
				item = json.getJSONObject(i);
				sort.setId(item.optString("id"));
				sort.setName(item.optString("name"));
				sort.setSort(item.optLong("sort"));
				sorts.add(sort);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return sorts;
	}

	/**
	 * The same as parseSortedNames, except that the display name is read from topicName.
	 */
	public static ArrayList<SortInfo> parseSortedTopics(JSONArray json) {
		ArrayList<SortInfo> sorts = new ArrayList<SortInfo>();
		JSONObject item = null;
		for (int i = 0; i < json.length(); i++) {
			try {
				SortInfo sort = new SortInfo();
				item = json.getJSONObject(i);
				sort.setId(item.optString("id"));
				sort.setName(item.optString("topicName"));
				sort.setSort(item.optLong("sort"));
				sorts.add(sort);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return sorts;
	}

	/**
	 * Each activity becomes a MediaActive. Counters default to 0, createTime stays a raw long, and
	 * a JSONException skips only that entry.
	 */
	public static ArrayList<MediaActive> parseActivities(JSONArray json) {
		ArrayList<MediaActive> arr = new ArrayList<MediaActive>();
		JSONObject item = null;
		for (int i = 0; i < json.length(); i++) {
			try {
				MediaActive active = new MediaActive();
				item = json.getJSONObject(i);
				// activityId is turned into text from an int, so a missing or non-numeric id
				// becomes "0".
				active.setActivityId("" + item.optInt("activityId"));
				active.setTitle(item.optString("title"));
				active.setShareUrl(item.optString("shareUrl"));
				active.setPreviewUrl(item.optString("previewUrl"));
				active.setUrl(item.optString("url"));
				active.setApplyNumber(item.optInt("applyNumber", 0));
				active.setEnjoy(item.optInt("enjoy", 0));
				active.setVisit(item.optInt("visit", 0));
				active.setComments(item.optInt("comments", 0));
				active.setCreateTime(item.optLong("createTime"));
				active.setActivityDetail(item.optString("activityDetail"));

				active.setTopicName(item.optString("topicName"));
				active.setUserName(item.optString("userName"));
				active.setUserHeadImg(item.optString("userHeadImg"));
				active.setCategoryName(item.optString("categoryName"));
				// A missing activityStatus reads as 1. Codes 1 to 4 pick one of four fixed labels,
				// and any other code leaves the status text unset.
				int status = item.optInt("activityStatus", 1);
				if (status == 1) {
					active.setStatusText("报名中");
				} else if (status == 2) {
					active.setStatusText("报名结束");
				} else if (status == 3) {
					active.setStatusText("进行中");
				} else if (status == 4) {
					active.setStatusText("已结束");
				}
				// type (where the activity comes from) defaults to 1 and is stored as a string. For
				// example, a missing type gives "1" and 3 gives "3".
				active.setFrom(item.optInt("type", 1) + "");
				// forShow is true only for exactly 1, and a missing key gives false.
				// parseActivityPolls instead defaults it to true.
				active.setForShow(item.optInt("forShow") == 1);
				arr.add(active);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arr;
	}

	public static ArrayList<MediaActiveJoin> parseActivityApplies(
			JSONArray json) {
		// Each signup becomes a MediaActiveJoin, with ids, name and phone as text and applyTime as
		// a raw long.
		ArrayList<MediaActiveJoin> arr = new ArrayList<MediaActiveJoin>();
		JSONObject item = null;
		for (int i = 0; i < json.length(); i++) {
			try {
				MediaActiveJoin join = new MediaActiveJoin();
				item = json.getJSONObject(i);
				join.setApplyId(item.optString("applyId"));
				join.setActivityId(item.optString("activityId"));
				join.setName(item.optString("name"));
				join.setPhone(item.optString("phone"));
				join.setApplyTime(item.optLong("applyTime"));
				arr.add(join);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arr;
	}

	/**
	 * Each poll becomes a MediaBallot with counters defaulting to 0 and createTime kept as a raw
	 * long. A JSONException skips only that poll.
	 */
	public static ArrayList<MediaBallot> parseActivityPolls(JSONArray json) {
		ArrayList<MediaBallot> votes = new ArrayList<MediaBallot>();
		JSONObject item = null;
		for (int i = 0; i < json.length(); i++) {
			try {
				MediaBallot vote = new MediaBallot();
				item = json.getJSONObject(i);
				// The poll id is turned into text from an int, so an absent id gives "0".
				vote.setPollId("" + item.optInt("activityPollId"));
				vote.setTitle(item.optString("title"));
				vote.setEnjoy(item.optInt("enjoy", 0));
				vote.setApplyNumber(item.optInt("applyNumber", 0));
				vote.setVisit(item.optInt("visit", 0));
				vote.setComments(item.optInt("comments", 0));
				vote.setShareUrl(item.optString("shareUrl"));
				vote.setPreviewUrl(item.optString("previewUrl"));
				vote.setUrl(item.optString("url"));
				vote.setCreateTime(item.optLong("createTime"));
				vote.setPollDetail(item.optString("pollDetail"));
				vote.setTopicName(item.optString("topicName"));
				// A missing pollStatus reads as 1. Only codes 1 and 2 set a label, and any other
				// value leaves the status text unset.
				int status = item.optInt("pollStatus", 1);
				if (status == 1) {
					vote.setStatusText("进行中");
				} else if (status == 2) {
					vote.setStatusText("已结束");
				}
				// type defaults to 1 and is stored as text, so a missing type gives "1".
				vote.setType(item.optInt("type", 1) + "");
				// forShow defaults to 1 here, so a poll without the key counts as shown.
				vote.setForShow(item.optInt("forShow", 1) == 1);
				votes.add(vote);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return votes;
	}
	
	/**
	 * Returns a RongCloudToken in all cases. When the nested rongCloudToken object is absent,
	 * JsonUtils returns the null fallback and token, userId and code stay unset.
	 */
	public static RongCloudToken parseRongCloudToken(JSONObject json) {
		RongCloudToken token = new RongCloudToken();
		JSONObject subJson = JsonUtils.getJSONObject(json, "rongCloudToken", null);
		if (subJson != null) {
			token.setToken(subJson.optString("token"));
			token.setUserId(subJson.optString("userId"));
			token.setCode(subJson.optString("code"));
		}
		return token;
	}

    /*
     * Json数据对象解析
     */

    /**
     * 店铺信息
     */
    public static Shop parseShopInfo(JSONObject json){
        // Builds a Shop from the reply's "data" object. Fields are filled in order inside one try,
        // so a failure partway leaves the earlier fields set and the later ones at their defaults.
        Shop bean=new Shop();
        // JsonUtils is given null as the fallback, so a reply without "data" skips everything and
        // returns an empty Shop.
        JSONObject mData=JsonUtils.getJSONObject(json,"data", null);
        if(mData!=null) {
            try {
                bean.setName(mData.optString("name"));
                bean.setUsername(mData.optString("username"));
                bean.setShopId(mData.optString("shopId"));
                bean.setBanner(mData.optString("banner"));
                bean.setHeadImg(mData.optString("headImg"));
                bean.setNotice(mData.optString("notice"));
                bean.setLockStoreTime(mData.optString("lockStoreTime"));
                bean.setLink(mData.optString("link"));
                bean.setPreviewLink(mData.optString("previewLink"));
                bean.setRecruitLink(mData.optString("recruitLink"));
                bean.setQrCode(mData.optString("qrCode"));
                bean.setEmail(mData.optString("email"));
                bean.setQq(mData.optString("qq"));
                bean.setWechat(mData.optString("wechat"));
                bean.setWechatMp(mData.optString("wechatMp"));
                bean.setMobile(mData.optString("mobile"));
                bean.setAddressCode(mData.optString("areaCode"));
                bean.setAddress(mData.optString("address"));
                bean.setFullAddress(mData.optString("fullAddress"));
                bean.setRefundAssure(mData.optString("refundAssure"));
                bean.setCarriage(mData.optString("carriage"));
                bean.setStatus(mData.optString("status"));
                // The six flags from isSupplier to isFullFreeShipping use getBoolean, which throws
                // when a key is missing or not a boolean. The catch then leaves this and every
                // later field unset. isCouponShareEnabled uses optBoolean and gives false instead.
                bean.setSupplier(mData.getBoolean("isSupplier"));
                bean.setAgent(mData.getBoolean("isAgent"));
                bean.setLockAgent(mData.getBoolean("isLockAgent"));
                bean.setHaveUserAuthentication(mData.getBoolean("isHaveUserAuthentication"));
                bean.setHaveEnterpriseAuthentication(mData.getBoolean("isHaveEnterpriseAuthentication"));
                bean.setFullFreeShipping(mData.getBoolean("isFullFreeShipping"));
                bean.setCouponShareEnabled(mData.optBoolean("isCouponShareEnabled"));
                bean.setIndexMediaUrl(mData.optString("indexMediaUrl"));
                
                // 预加载头像和二维码
                ImageLoader.getInstance().loadImage(mData.optString("headImg"),(ImageLoadingListener) null);
                // Each loadImage call starts an asynchronous load with no listener, and this
                // method uses no result from it. Both calls run before statistic is read, so they
                // happen even if a later step throws.
                ImageLoader.getInstance().loadImage(mData.optString("qrCode"),(ImageLoadingListener) null);
                
                // statistic is required: getJSONObject throws for a missing key, which skips kind,
                // fansNum, the favourite fields and agentType.
                JSONObject contact = mData.getJSONObject("statistic");
                if(contact!=null){
                    Statistic mStatistic =new Statistic();
                    mStatistic.setGoods(contact.optString("goods"));
                    mStatistic.setCollection(contact.optString("collection"));
                    mStatistic.setAgent(contact.optString("agent"));
                    mStatistic.setAgentGoods(contact.optString("agentGoods"));
                    mStatistic.setAgentSupply(contact.optString("agentSupply"));
                    bean.setStatistic(mStatistic);
                }
                
                // optString is non-empty when kind is present, so this tests for the key before
                // the object form is read.
                if(!StringUtils.isEmpty(mData.optString("kind"))){
                    JSONObject kind=mData.optJSONObject("kind");
                    ShopType child=new ShopType();
                    // code and name are copied only when non-empty, so a kind object without them
                    // still yields a ShopType, but one with default fields.
                    if(!StringUtils.isEmpty(kind.optString("code"))){
                        child.setCode(kind.optString("code"));
                    }
                    if(!StringUtils.isEmpty(kind.optString("name"))){
                        child.setName(kind.optString("name"));
                    }
                    bean.setKind(child);
                }

                bean.setFansNum(mData.optString("fansNum"));
                // favoriteFlag comes from the int isFavourite (0 when absent). favoriteNum below
                // is copied only when present.
                bean.setFavoriteFlag(mData.optInt("isFavourite"));
                if(!StringUtils.isEmpty(mData.optString("favouriteNum"))) {
                    bean.setFavoriteNum(mData.optString("favouriteNum"));
                }
                // agentType defaults to 0 when absent.
                bean.setAgentType(mData.optInt("agentType",0));
            }catch(JSONException e){
                e.printStackTrace();
            }
        }

        // The Shop is returned even when data was missing or parsing stopped partway, so callers
        // get a possibly partial bean rather than null.
        return bean;
    }

    /**
     * 运费设置
     */
    public static Freight parseFreight(JSONObject jsonObject) {
        // Reads the shipping settings from "data" as text. A missing "data" yields a Freight with
        // all fields unset.
        Freight freight = new Freight();
        JSONObject json = JsonUtils.getJSONObject(jsonObject, "data", null);
        if (json != null) {
            freight.setCount(json.optString("count"));
            freight.setPrice(json.optString("price")); // 默认运费
            freight.setAddCount(json.optString("addCount"));
            freight.setAddPrice(json.optString("addPrice")); // 增加运费
            freight.setNotice(json.optString("notice")); // 说明
        }
        return freight;
    }

    /**
     * 店铺订单汇总
     */
    public static AgentShop parseShopOrderSummary(JSONObject jsonObject) {
        // Reads one shop's order summary from "data". totalPrice is kept as a raw long, and
        // orderTotal as text.
        AgentShop agentShop = new AgentShop();
        JSONObject json = JsonUtils.getJSONObject(jsonObject, "data", null);
        if (json != null) {
            agentShop.setShopId(json.optString("shopId")); // 店铺ID
            agentShop.setShopName(json.optString("shopName")); // 店铺名称
            agentShop.setHeadImg(json.optString("headImg")); // 头像
            agentShop.setTotalPrice(json.optLong("totalPrice")); // 总额
            agentShop.setOrderTotal(json.optString("orderTotal")); // 订单总数
        }
        return agentShop;
    }

    /**
     * 获取实名信息
     */
    public static RealNameInfo parseAuthInfo(JSONObject jsonObject,String type) {
        // type decides which keys fill the name and number. "userAuth" reads realName and
        // idCardNo, and "enterpriseAuth" reads name and businessLicenceNo. Any other type leaves
        // both unset, while the bank fields are read either way.
        RealNameInfo realNameInfo = new RealNameInfo();
        JSONObject json = JsonUtils.getJSONObject(jsonObject, "data", null);
        if (json != null) {
            if(type.equals("userAuth")){
                realNameInfo.setRealName(json.optString("realName"));   //真实姓名
                realNameInfo.setIdCardNo(json.optString("idCardNo"));   //身份证号码
            }else if(type.equals("enterpriseAuth")){
                realNameInfo.setRealName(json.optString("name"));   //名称
                realNameInfo.setIdCardNo(json.optString("businessLicenceNo"));   //营业执照
            }
            realNameInfo.setBankName(json.optString("bankName"));       //银行名称
            realNameInfo.setBankCardNo(json.optString("bankCardNo"));   //银行卡号
        }
        return realNameInfo;
    }

    /**
     * 锁货时间
     */
    public static ArrayList<InventoryTime> parseLockRecords(JSONArray result){
        // Each lock option becomes an InventoryTime. id and lockTime are built from numbers, so
        // absent values give "0", and a bad row is skipped alone.
        ArrayList<InventoryTime> records=new ArrayList<>();
        for(int index=0;index<result.length();index++){
            try {
                InventoryTime record=new InventoryTime();
                JSONObject data=result.getJSONObject(index);
                record.setId(""+data.optInt("id"));               //时间id
                record.setName(data.optString("name"));           //时间名称
                record.setLockTime(""+data.optLong("lockTime"));  //锁货时长
                records.add(record);
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        return records;
    }

    /**
     * 物流记录
     */
    public static ArrayList<LogisticDetail> parseLogisticDetails(JSONArray result){
        // Each tracking step becomes a LogisticDetail. Its time is formatted with
        // DATE_MINUTE_FORMAT and stored through setNo, and its context text through setCompany.
        ArrayList<LogisticDetail> items=new ArrayList<>();
        for(int index=0;index<result.length();index++){
            try {
                LogisticDetail logisticDetail=new LogisticDetail();
                JSONObject item=result.getJSONObject(index);
                String newTime=DateUtils.format(item.optLong("time"), DateUtils.DATE_MINUTE_FORMAT);
                logisticDetail.setNo(newTime);         // 时间
                logisticDetail.setCompany(item.optString("context"));   // 物流信息
                items.add(logisticDetail);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return items;
    }

    /**
     * 全场包邮
     */
    public static FreeShip parseFreeShippingConfig(JSONObject jsonObject) {
        // Reads the free-shipping threshold and remote-area setting from "data" as text. Without
        // "data" the returned FreeShip stays empty.
        FreeShip freeShip = new FreeShip();
        JSONObject json = JsonUtils.getJSONObject(jsonObject, "data", null);
        if (json != null) {
            freeShip.setId(json.optString("id"));
            freeShip.setShopId(json.optString("shopId"));
            freeShip.setFullPrice(json.optString("fullPrice"));
            freeShip.setRemoteAreasNoFreeShipping(json.optString("remoteAreasNoFreeShipping"));
        }
        return freeShip;
    }

    /**
     * 微媒植入图片
     */
    public static NetImage parseWemediaImage(JSONObject jsonObject) {
        // The image id is turned into text from an int, so a missing wemediaImageId gives "0".
        // Without "data" both fields stay unset.
        NetImage image = new NetImage();
        JSONObject json = JsonUtils.getJSONObject(jsonObject, "data", null);
        if (json != null) {
            image.setImageId(String.valueOf(json.optInt("wemediaImageId")));
            image.setUrl(json.optString("wemediaImageUrl"));
        }
        return image;
    }

    /**
     * 首页装修参数
     */
    public static ArrayList<FitmentStyle> parseHomeModules(JSONArray jsonArray) {
        // Each home-page module becomes a FitmentStyle with a module id, a layout type id and an
        // optional list of linked items. A JSONException anywhere in a module drops that whole
        // module, not just one item.
        ArrayList<FitmentStyle> fitmentStyles = new ArrayList<>();
        for (int j = 0; j < jsonArray.length(); j++) {
            try {
                FitmentStyle fitmentStyle = new FitmentStyle();
                JSONObject jsonObject = jsonArray.getJSONObject(j);
                int modelType=jsonObject.optInt("modelType");
                int modelStyle=jsonObject.optInt("modelStyle");
                // 模块标题
                fitmentStyle.setTitle(jsonObject.optString("modelTitle"));
                // modelType picks the module id: 1, 2, 3, 4 and 5 give 10, 30, 40, 50 and 20.
                // modelStyle then picks the type. For example, type 4 with style 3 gives 50 and
                // 53, and type 1 with style 2 gives 10 and 11. An unknown modelType leaves both
                // ids unset but still adds the style.
                switch (modelType){
                    case 1:
                        fitmentStyle.setModuleId(10);
                        // Module 10 is the only one where style 2 maps to the lower id (11) and
                        // every other style to 12. Modules 30 and 40 map style 2 to the higher id.
                        if (modelStyle==2){
                            fitmentStyle.setTypeId(11);
                        }else {
                            fitmentStyle.setTypeId(12);
                        }
                        break;
                    case 2:
                        fitmentStyle.setModuleId(30);
                        if (modelStyle==2){
                            fitmentStyle.setTypeId(32);
                        }else {
                            fitmentStyle.setTypeId(31);
                        }
                        break;
                    case 3:
                        fitmentStyle.setModuleId(40);
                        if (modelStyle==2){
                            fitmentStyle.setTypeId(42);
                        }else {
                            fitmentStyle.setTypeId(41);
                        }
                        break;
                    case 4:
                        fitmentStyle.setModuleId(50);
                        if (modelStyle==2){
                            fitmentStyle.setTypeId(52);
                        }else if (modelStyle==3){
                            fitmentStyle.setTypeId(53);
                        }else {
                            fitmentStyle.setTypeId(51);
                        }
                        break;
                    case 5:
                        fitmentStyle.setModuleId(20);
                        if (modelStyle==2){
                            fitmentStyle.setTypeId(22);
                        }else if (modelStyle==3){
                            fitmentStyle.setTypeId(23);
                        }else {
                            fitmentStyle.setTypeId(21);
                        }
                        break;
                }
                // optJSONArray returns null for a missing or non-array items key, and then
                // fitments are never set on the style.
                JSONArray items=jsonObject.optJSONArray("items");
                if(items!=null && items.length()>0){
                    ArrayList<Fitment> fitments=new ArrayList<>();
                    for (int i=0;i<items.length();i++){
                        // A non-object item makes getJSONObject throw. The outer catch then skips
                        // the whole module, including items already read.
                        JSONObject item=items.getJSONObject(i);
                        Fitment fitment=new Fitment();
                        fitment.setName(item.optString("name"));
                        String image =item.optString("image");
                        fitment.setImage(image);
                        String linkType=item.optString("linkType");
                        String linkId=item.optString("linkId");
                        // linkType is compared as text: "1" links goods, "2" a category and "3" a
                        // video. Any other value keeps only the name and image, with no type set.
                        switch (linkType){
                            case "1":
                                fitment.setType(1);
                                Good good=new Good();
                                good.setShopGoodId(linkId);
                                // The linked Good is given a one-element image array holding "",
                                // so its image array is not empty.
                                good.setImage(new String[]{""});
                                fitment.setGood(good);
                                break;
                            case "2":
                                fitment.setType(2);
                                SortInfo sortInfo=new SortInfo();
                                sortInfo.setId(linkId);
                                fitment.setSort(sortInfo);
                                break;
                            case "3":
                                fitment.setType(3);
                                MediaVideo mediaVideo=new MediaVideo();
                                mediaVideo.setId(linkId);
                                // The video reuses the item's image as its thumbnail, since the
                                // entry carries no separate video image.
                                mediaVideo.setImgUrl(image);
                                fitment.setMedia(mediaVideo);
                                break;
                        }
                        fitments.add(fitment);
                    }
                    fitmentStyle.setFitments(fitments);
                }
                fitmentStyles.add(fitmentStyle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return fitmentStyles;
    }

    /**
     * 我的下级
     */
    public static ArrayList<InvitedFriend> parseSubShops(JSONArray jsonArray) {
        // Each child shop becomes an InvitedFriend. Text fields fall back to "", and a
        // JSONException or NumberFormatException skips only that row.
        ArrayList<InvitedFriend> subShops = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            InvitedFriend bean = new InvitedFriend();
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String id = jsonObject.optString("userId", "");
                String name = jsonObject.optString("shopName", "");
                String shopId = jsonObject.optString("shopId", "");
                String headImg = jsonObject.optString("headImg", "");
                String friendNum = jsonObject.optString("childShopCount", "");
                String encodeUsername = jsonObject.optString("encodeUsername", "");
                String reward = jsonObject.optString("subsidyIncome", "");
                String levelReward = jsonObject.optString("indirectSubsidyIncome", "");
                String qq = jsonObject.optString("qq", "");
                String wechat = jsonObject.optString("wechat", "");
                String rongId = jsonObject.optString("rongCloudId", "");
                String shopUrl = jsonObject.optString("link", "");
                String mediaUrl = jsonObject.optString("mediaLink", "");
                // JsonUtils.getBoolean is given false for isActive and true for canRemind as
                // fallbacks, so a row without canRemind counts as remindable.
                boolean isActive = JsonUtils.getBoolean(jsonObject, "isActive",false);
                boolean isChecked = JsonUtils.getBoolean(jsonObject, "canRemind",true);
                long times = jsonObject.optLong("createTime");
                bean.setId(id);
                bean.setName(name);
                bean.setShopId(shopId);
                bean.setFriendNum(friendNum);
                // The phone field holds encodeUsername as sent, without decoding.
                bean.setPhone(encodeUsername);
                bean.setHeadImg(headImg);
                bean.setActive(isActive);
                bean.setChecked(isChecked);
                bean.setQq(qq);
                bean.setWechat(wechat);
                bean.setRongId(rongId);
                bean.setShopUrl(shopUrl);
                bean.setMediaUrl(mediaUrl);

                // Amounts arrive in hundredths and are truncated to whole units, e.g. "12345"
                // becomes "123". An empty or non-integer value throws NumberFormatException. The
                // catch below takes it, so only this row is skipped.
                bean.setReward("" + (int) (Integer.parseInt(reward)*0.01));
                // The indirect reward is truncated the same way as the direct one, so "99" becomes
                // "0".
                bean.setLevelReward("" + (int) (Integer.parseInt(levelReward) * 0.01));

                // createTime is formatted to minute precision, and a missing value reaches
                // DateUtils.format as 0.
                String time = DateUtils.format(times, DateUtils.DATE_MINUTE_FORMAT);
                bean.setTime(time);

                subShops.add(bean);
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return subShops;
    }

    /**
     * 下级收益
     */
    public static ArrayList<IncomeReward> parseChainOrders(JSONArray jsonArray) {
        // Each subsidy row becomes an IncomeReward, with its ids, names, level and subsidy type
        // copied as text.
        ArrayList<IncomeReward> chainOrders = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            IncomeReward bean = new IncomeReward();
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String id = jsonObject.optString("orderNo", "");
                // The shop id is filled from the row's userId key.
                String shopId = jsonObject.optString("userId", "");
                String chainId = jsonObject.optString("chainShopId", "");
                String name = jsonObject.optString("shopName", "");
                String chainName = jsonObject.optString("chainShopName", "");
                String headImg = jsonObject.optString("headImg", "");
                String phone = jsonObject.optString("encodeUsername", "");
                String reward = jsonObject.optString("optMoney", "");
                String level = jsonObject.optString("chainLevel", "");
                String subsidyType = jsonObject.optString("subsidyType", "");
                String time = "";
                long times = jsonObject.optLong("createTime");
                bean.setOrderId(id);
                bean.setShopId(shopId);
                bean.setChainId(chainId);
                bean.setName(name);
                bean.setChainName(chainName);
                bean.setPhone(phone);
                bean.setHeadImg(headImg);
                bean.setLevel(level);
                bean.setSubsidyType(subsidyType);

                // The amount is scaled without truncation and printed by Double.toString, e.g.
                // "150" becomes "1.5". An empty value throws NumberFormatException, which skips
                // this row.
                bean.setReward("" + (Double.parseDouble(reward)*0.01));

                // The formatted time replaces the "" placeholder only after the reward has parsed,
                // so a row that fails parsing never reaches the list.
                time= DateUtils.format(times, DateUtils.DATE_MINUTE_FORMAT);
                bean.setTime(time);
                chainOrders.add(bean);
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return chainOrders;
    }

    /**
     * 佣金订单列表
     */
    public static ArrayList<IncomeOrder> parseCommissionOrders(JSONArray jsonArray) {
        // Each commission order becomes an IncomeOrder with every field copied as raw text,
        // including amounts and times, so no number parsing can fail here.
        ArrayList<IncomeOrder> commissionOrders = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                IncomeOrder bean = new IncomeOrder();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String orderNo = jsonObject.optString("orderNo", "");
                String seller = jsonObject.optString("seller", "");
                String buyer = jsonObject.optString("buyer", "");
                String isCommission = jsonObject.optString("isCommission", "");
                String img = jsonObject.optString("img", "");
                String optMoney = jsonObject.optString("optMoney", "");
                String createTime = jsonObject.optString("createTime", "");
                bean.setOrderNo(orderNo);
                bean.setSeller(seller);
                bean.setBuyer(buyer);
                bean.setCommission(isCommission);
                bean.setImg(img);
                bean.setOptMoney(optMoney);
                bean.setCreateTime(createTime);
                commissionOrders.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return commissionOrders;
    }

    /**
     * 提现列表
     */
    public static ArrayList<WithdrawLog> parseWithdrawals(JSONArray jsonArray) {
        // Each withdrawal becomes a WithdrawLog with a scaled amount and a formatted date. A
        // JSONException or NumberFormatException skips only that entry.
        ArrayList<WithdrawLog> mLists = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                WithdrawLog item = new WithdrawLog();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String time = jsonObject.optString("time", ""); //时间
                String price = jsonObject.optString("optMoney", "");    //金额
                String no = jsonObject.optString("bankCardNo", "");    //银行卡号
                String name = jsonObject.optString("bankName", "");    //银行卡名称
                // Two reply shapes are accepted. time and optMoney are read first, and createTime
                // and disbursement fill in when they are empty.
                if (StringUtils.isEmpty(time)) {
                    time = jsonObject.optString("createTime", "");
                }
                if (StringUtils.isEmpty(price)) {
                    price = jsonObject.optString("disbursement", "");
                }
                // Either amount source is read in hundredths, e.g. "2500" becomes "25.0". Empty or
                // non-numeric text throws NumberFormatException, which skips this entry.
                float prices = (float) (Float.parseFloat(price) * 0.01);

                // The chosen time must be millisecond digits for Long.parseLong. If both time keys
                // are empty, the parse throws and the entry is skipped.
                String newTime = DateUtils.format(Long.parseLong(time), DateUtils.DATE_FORMAT);

                // The float is turned into text by String.valueOf, so 25 becomes "25.0", not "25".
                item.setPrice(String.valueOf(prices));
                item.setTime(newTime);
                item.setBankCardNo(no);
                item.setBankName(name);

                mLists.add(item);
            }catch (JSONException | NumberFormatException e){
                e.printStackTrace();
            }
        }
        return mLists;
    }

    /**
     * 支出列表
     */
    public static ArrayList<Consume> parseDisbursements(JSONArray jsonArray) {
        // Each expense becomes a Consume with its order number as id, a minute-precision time and
        // a scaled amount.
        ArrayList<Consume> mLists = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                Consume item = new Consume();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String orderNo = jsonObject.optString("orderNo", "");
                String createTime = jsonObject.optString("createTime", "");
                // An absent disbursement gives empty text, which throws NumberFormatException and
                // skips this entry. A value of "500" becomes 5.0.
                float disbursement = (float) (Float.parseFloat(jsonObject.optString("disbursement", "")) * 0.01);

                // 转换金额
                String prices = "" + disbursement;
                // 获取时间
                String time = DateUtils.format(Long.parseLong(createTime), DateUtils.DATE_MINUTE_FORMAT);
                item.setId(orderNo);
                item.setTime(time);
                item.setPrice(prices);
                mLists.add(item);
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return mLists;
    }

    /**
     * 获取链接模板列表
     */
    public static ArrayList<GoodRecommend> parseTemplates(JSONArray jsonArray) {
        // Each template becomes a GoodRecommend holding its id and templateUrl, with "" for
        // missing keys.
        ArrayList<GoodRecommend> templates = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            GoodRecommend bean = new GoodRecommend();
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String id = jsonObject.optString("id", "");
                String url = jsonObject.optString("templateUrl", "");
                bean.setId(id);
                bean.setUrl(url);
                templates.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return templates;
    }

    /**
     * 首页统计数据
     */
    public static HomeData parseHomeData(JSONObject jsonObject){
        // Builds the home-page dashboard from "data": totals, banners and two nested summaries.
        // They are read in order inside one try, so a failure leaves the later parts unset.
        HomeData bean=new HomeData();
        JSONObject mData=JsonUtils.getJSONObject(jsonObject,"data",null);
        if(mData!=null){
            try {
                // The totals use optLong and fall back to 0. partnerTotal is read as an int.
                bean.setOrderTotal(mData.optLong("orderTotal"));
                bean.setVisitorTotal(mData.optLong("visitorTotal"));
                bean.setCustomerTotal(mData.optLong("customerTotal"));
                bean.setMerchandiseTotal(mData.optLong("merchandiseTotal"));
                bean.setSupplierTotal(mData.optLong("supplierTotal"));
                bean.setAgentTotal(mData.optLong("agentTotal"));
                bean.setAttentionTotal(mData.optLong("attentionTotal"));
                bean.setFavoriteTotal(mData.optLong("favoriteTotal"));
                bean.setPartnerTotal(mData.optInt("partnerTotal",0));

                //banner
                JSONArray array=mData.getJSONArray("indexBanner");
                // indexBanner is required: getJSONArray throws when it is missing, which also
                // skips myMedia and mySquare.
                ArrayList<BannerItem> bannerList=new ArrayList<BannerItem>();
                for (int i=0 ; i<array.length(); i++){
                    BannerItem chlid=new BannerItem();
                    JSONObject object=array.getJSONObject(i);
                    // img is copied only when non-empty, and url only for linkType 1, so other
                    // banners carry no link.
                    if(!StringUtils.isEmpty(object.optString("img"))){
                        chlid.setImg(object.optString("img"));
                    }
                    if(object.optInt("linkType")==1){
                        chlid.setUrl(object.optString("url"));
                    }
                    // Each banner is added even when it has neither image nor link, so the list
                    // length matches indexBanner.
                    bannerList.add(chlid);
                }
                bean.setBannerList(bannerList);

                //我的微媒统计
                JSONObject contact = mData.getJSONObject("myMedia");
                // myMedia is required. Its absence throws and skips the square counters below.
                if(contact!=null){
                    HomeMedia mHomeMedia=new HomeMedia();
                    mHomeMedia.setMediaName(contact.optString("mediaName"));
                    mHomeMedia.setManifesto(contact.optString("manifesto"));
                    mHomeMedia.setShareSelfMedia(contact.optString("shareSelfMedia"));
                    mHomeMedia.setMediaQrCode(contact.optString("mediaQrCode"));
                    mHomeMedia.setExtensionSelfMedia(contact.optString("extensionSelfMedia"));

                    // 微媒二维码
                    ImageLoader.getInstance().loadImage(contact.optString("mediaQrCode"),(ImageLoadingListener) null);

                    // The QR image load above starts before the HomeMedia is attached, with no
                    // listener.
                    bean.setHomeMedia(mHomeMedia);
                }

                //我的广场统计
                JSONObject over = mData.getJSONObject("mySquare");
                // mySquare is required. Its counters are kept as text.
                if(over!=null){
                    HomeSquare mHomeSquare=new HomeSquare();
                    mHomeSquare.setMall(over.optString("mall"));
                    mHomeSquare.setMagazine(over.optString("magazine"));
                    mHomeSquare.setRadio(over.optString("radio"));
                    mHomeSquare.setVideo(over.optString("video"));
                    mHomeSquare.setActivity(over.optString("activity"));
                    mHomeSquare.setMyCore(over.optString("myCore"));
                    mHomeSquare.setQa(over.optString("qa"));
                    mHomeSquare.setHeadlines(over.optString("headlines"));
                    bean.setHomeSquare(mHomeSquare);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return bean;
    }

    // JSON-to-model parsing methods for orders, shops, coupons, group buys, media and similar
    // records. Each method reads one JSON array or object.

    /**
     * 解析用户的订单列表
     */
    public static ArrayList<Order> parseOrders(JSONArray jsonArray) {
        // Each order becomes an Order with its goods list and pay link. The catch takes any
        // Exception, so one malformed order is skipped and the rest are kept.
        ArrayList<Order> orders = new ArrayList<Order>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                String orderNo = obj.optString("no", "");
                String title = obj.optString("title", "");
                String totalPrice = obj.optString("totalPrice", "");
                String consignee = obj.optString("consignee", "");
                String distributor = obj.optString("distributor", "");
                String status = obj.optString("status", "");
                String createTime = obj.optString("createTime", "");
                String previewImg = obj.optString("previewImg", "");
                String isGroupBuy = obj.optString("isGroupBuy","");
                String haveOptFunc = obj.optString("haveOptFunc","");
                String agentShopName = obj.optString("agentShopName","");
                String supplierShopName = obj.optString("supplierShopName","");
                String paySource = obj.optString("orderSource","");
                // null is the fallback, so an order without refundTimeline skips the refund block.
                // When the key holds an object, optString returns its JSON text, which is
                // non-empty.
                String refundTimeline =obj.optString("refundTimeline", null);

                // The refund details are read but not attached to the order.
                OrderRefund orderRefund = new OrderRefund();
                if (!StringUtils.isEmpty(refundTimeline)) {
                    // The refund object is read again from the same entry as obj. JsonUtils is
                    // given null as the fallback.
                    JSONObject refundJsonObject = JsonUtils.getJSONObject(jsonArray.getJSONObject(i), "refundTimeline", null);
                    if (refundJsonObject != null) {
                        String applyTime = refundJsonObject.optString("applyTime", "");
                        String handleTime = refundJsonObject.optString("handleTime", "");
                        String approveResult = refundJsonObject.optString("approveResult", "");
                        String remark = refundJsonObject.optString("remark", "");
                        String reply = refundJsonObject.optString("reply", "");
                        String reason = refundJsonObject.optString("reson", "");
                        String refundTime = refundJsonObject.optString("refundTime", "");
                        // isRefunded is required once a refund timeline exists. getBoolean throws
                        // for a missing key, and the whole order is skipped.
                        Boolean isRefunded = refundJsonObject.getBoolean("isRefunded");

                        orderRefund.setApplyTime(applyTime);
                        orderRefund.setHandleTime(handleTime);
                        orderRefund.setRefundTime(refundTime);
                        orderRefund.setApproveResult(approveResult);
                        orderRefund.setRemark(remark);
                        orderRefund.setReply(reply);
                        orderRefund.setReason(reason);
                        orderRefund.setRefunded(isRefunded);
                    }
                }

                Order order = new Order();
                order.setOrderNo(orderNo);
                order.setTitle(title);
                order.setTotalPrice(totalPrice);
                // The consignee is set first as text. When the entry carries it as an object, the
                // Consignees set below takes its place.
                order.setConsignee(consignee);
                // The buyer's orders carry the consignee as an object, read as parseOrderList reads it.
                JSONObject consigneeObj = obj.optJSONObject("consignee");
                if (consigneeObj != null) {
                    Consignees consignees = new Consignees();
                    consignees.setRealName(consigneeObj.optString("realName"));
                    consignees.setAddress(consigneeObj.optString("address"));
                    consignees.setDeliverCompany(consigneeObj.optString("deliverCompany"));
                    consignees.setDeliverNo(consigneeObj.optString("deliverNo"));
                    order.setConsignee(consignees);
                }
                order.setDistributor(distributor);
                order.setStatus(status);
                order.setCreateTime(createTime);
                order.setPreviewImg(previewImg);
                order.setHaveOptFunc(haveOptFunc);
                order.setAgentShopName(agentShopName);
                order.setSupplierShopName(supplierShopName);
                order.setOrderSource(paySource);
                // The goods and the pay page are read as JsonParser.parseOrderList reads them.
                JSONArray orderGoods = obj.optJSONArray("orderGoods");
                // The null check in the loop condition lets an order without orderGoods pass with
                // an empty goods list. A non-object element makes getJSONObject throw and the
                // order is skipped.
                for (int j = 0; orderGoods != null && j < orderGoods.length(); j++) {
                    JSONObject orderOb = orderGoods.getJSONObject(j);
                    OrderGood good = new OrderGood();
                    good.setShopMerchandiseId(orderOb.optString("shopMerchandiseId"));
                    good.setName(orderOb.optString("name"));
                    good.setImg(orderOb.optString("img"));
                    good.setPrice(orderOb.optString("price"));
                    good.setCount(orderOb.optString("count"));
                    good.setUnitPrice(orderOb.optString("unitPrice"));
                    order.getGoods().add(good);
                }
                order.setPayUrl(obj.optString("payUrl"));

                // Boolean.parseBoolean is true only for the text "true" in any case, so "1" or ""
                // give false.
                order.setGroupBuy(Boolean.parseBoolean(isGroupBuy));

                orders.add(order);
            } catch (Exception e) { e.printStackTrace(); }
        }
        return orders;
    }

    /**
     * 根据json对象解析商品分类列表
     */
    public static ArrayList<SortInfo> parseCategories(JSONArray jsonArray) {
        // Activity categories become SortInfo with their id taken from activityCategoryId. The try
        // wraps the whole loop, so the first bad entry ends the list and keeps only the entries
        // before it.
        ArrayList<SortInfo> retCatgs = new ArrayList<SortInfo>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                SortInfo catg = new SortInfo();
                JSONObject object = jsonArray.getJSONObject(i);
                catg.setId(object.optString("activityCategoryId"));
                catg.setName(object.optString("name"));
                catg.setImgUrl(object.optString("imgUrl"));
                retCatgs.add(catg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retCatgs;
    }

    /**
     * 解析应用
     */
    public static ArrayList<IApplication> parseApps(JSONArray array) {
        // Each app entry becomes an IApplication. The first JSONException ends the loop, keeping
        // the apps already read.
        ArrayList<IApplication> retApps = new ArrayList<IApplication>();
        try {
            for (int i = 0; i < array.length(); i++) {
                IApplication app = new IApplication();
                JSONObject object = array.getJSONObject(i);
                app.setId(object.optString("appId"));
                // An entry counts as an application only when appType is exactly "app". Any other
                // value, or none, gives false.
                app.setApplication(object.optString("appType").equals("app"));
                app.setTitle(object.optString("appName"));
                app.setImageUrl(object.optString("appIcon"));
                app.setContent(object.optString("appComment"));
                // The package name is taken from androidScheme.
                app.setPackageName(object.optString("androidScheme"));
                app.setUrl(object.optString("downloadUrl"));
                retApps.add(app);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retApps;
    }

    /**
     * 解析供应商列表
     */
    public static ArrayList<Supplier> parseShops(JSONArray shopArray) {
        // Suppliers become Supplier beans. The catch takes any Exception around the whole loop, so
        // one bad entry ends the list there.
        ArrayList<Supplier> shops = new ArrayList<Supplier>();
        try {
            for (int i = 0; i < shopArray.length(); i++) {
                Supplier shop = new Supplier();
                JSONObject object = shopArray.getJSONObject(i);
                shop.setShopId(object.optString("shopId"));
                shop.setSupplierShopId(object.optString("supplierShopId"));
                shop.setShopName(object.optString("shopName"));
                shop.setHeadImg(object.optString("headImg"));
                shop.setMobile(object.optString("mobile"));
                shop.setShopDetailUrl(object.optString("shopDetailUrl"));
                shop.setRongUserId(object.optString("rongUserId"));
                shop.setShopMerchandiseNum(object.optString("shopMerchandiseNum"));
                shop.setAgentNum(object.optString("agentNum"));
                shop.setRecommendTitle(object.optString("recommendTitle"));
                shop.setMaxCommission(object.optString("maxCommission"));
                shop.setAgentTime(object.optString("agentTime"));
                shop.setWechat(object.optString("wechat"));
                shop.setQq(object.optString("qq"));
                shop.setIsAllAgent(object.optInt("isAllAgent", 0));
                shop.setIsFavorite(object.optInt("isFavorite", 0));
                shop.setFavoriteNum(object.optString("favoriteNum"));
                // agentCount is opened only when its text is non-empty. A value that is not an
                // object makes getJSONObject throw, which ends the list at this entry.
                if (!StringUtils.isEmpty(object.optString("agentCount"))) {
                    JSONObject agentCount = object.getJSONObject("agentCount");
                    if (agentCount != null) {
                        shop.setOrderTotal(agentCount.optString("orderTotal"));
                    }
                }
                shops.add(shop);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shops;
    }

    /**
     * 解析编码与名称列表
     */
    public static ArrayList<ShopType> parseShopKinds(JSONArray array) {
        ArrayList<ShopType> infos = new ArrayList<ShopType>();
        try {
            for (int i = 0; i < array.length(); i++) {
                ShopType info = new ShopType();
                JSONObject object = array.getJSONObject(i);
                // Shop kind entries are stored in ShopType objects using only their code and name.
                info.setCode(object.optString("code"));
                info.setName(object.optString("name"));
                infos.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infos;
    }

    /**
     * 解析代理分组分类列表
     */
    public static ArrayList<AgentCategory> parseAgentShopCategories(JSONArray array) {
        // Agent groups become AgentCategory with their id, name and member count kept as text. The
        // first failure ends the list.
        ArrayList<AgentCategory> infos = new ArrayList<AgentCategory>();
        try {
            for (int i = 0; i < array.length(); i++) {
                AgentCategory info = new AgentCategory();
                JSONObject object = array.getJSONObject(i);
                info.setAgentShopCategoryId(object.optString("agentShopCategoryId"));
                info.setName(object.optString("name"));
                info.setAgentNumber(object.optString("agentNumber"));
                infos.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infos;
    }


    /**
     * 根据json对象解析商品佣金信息
     */
    public static Commission parseShopCommission(JSONObject jo) {
        // Each commission field is copied only when present and non-empty, so absent values keep
        // Commission's defaults.
        Commission shopAgentInfo = new Commission();
        if (!StringUtils.isEmpty(jo.optString("shopId"))) {
            shopAgentInfo.setShopId(jo.optString("shopId"));
        }

        if (!StringUtils.isEmpty(jo.optString("shopMerchandiseId"))) {
            shopAgentInfo.setShopMerchandiseId(jo.optString("shopMerchandiseId"));
        }
        if (!StringUtils.isEmpty(jo.optString("merchandiseCommission"))) {
            shopAgentInfo.setMerchandiseCommission(jo.optString("merchandiseCommission"));
        }
        if (!StringUtils.isEmpty(jo.optString("extensionReward"))) {
            shopAgentInfo.setExtensionReward(jo.optString("extensionReward"));
        }
        if (!StringUtils.isEmpty(jo.optString("directMerchandiseCommission"))) {
            shopAgentInfo.setDirectMerchandiseCommission(jo.optString("directMerchandiseCommission"));
        }
        if (!StringUtils.isEmpty(jo.optString("secondMerchandiseCommission"))) {
            shopAgentInfo.setSecondMerchandiseCommission(jo.optString("secondMerchandiseCommission"));
        }
        return shopAgentInfo;
    }

    /**
     * 解析代金券
     */
    public static ArrayList<Coupon> parseCoupons(JSONArray array) {
        // Coupons become Coupon beans. Values and times stay as raw longs, and counts default to
        // 0. The first failing entry ends the list.
        ArrayList<Coupon> coupons = new ArrayList<Coupon>();
        try {
            for (int i = 0; i < array.length(); i++) {
                Coupon coupon = new Coupon();
                JSONObject object = array.getJSONObject(i);
                coupon.setCouponId(object.optInt("couponId"));
                coupon.setShopId(object.optInt("shopId"));
                coupon.setDiscountValue(object.optLong("discountValue"));
                coupon.setEffectiveValue(object.optLong("effectiveValue"));
                coupon.setTotalCount(object.optInt("totalCount", 0));
                coupon.setCollectCount(object.optInt("collectCount", 0));
                coupon.setSupplierShopName(object.optString("supplierShopName"));
                coupon.setMaxCollectCount(object.optInt("maxCollectCount", 0));
                coupon.setUsedCount(object.optInt("usedCount", 0));
                // isPublicCollect is kept as the raw int, not turned into a boolean.
                coupon.setIsPublicCollect(object.optInt("isPublicCollect", 0));
                coupon.setStartTime(object.optLong("startTime"));
                coupon.setEndTime(object.optLong("endTime"));
                coupon.setCreateTime(object.optLong("createTime"));
                coupon.setStatus(object.optInt("status", 0));
                coupon.setShareText(object.optString("shareText"));
                coupon.setShareUrl(object.optString("shareUrl"));
                coupons.add(coupon);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return coupons;
    }

    /**
     * 解析代金券记录
     */
    public static ArrayList<CouponRecord> parseCouponRecords(JSONArray array) {
        // Coupon records become CouponRecord beans, with ids as ints or longs and every time as a
        // raw long. The whole loop shares one try.
        ArrayList<CouponRecord> records = new ArrayList<CouponRecord>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                CouponRecord record = new CouponRecord();
                record.setCouponRecordId(object.optLong("couponRecordId"));
                record.setShopId(object.optInt("shopId"));
                record.setShopName(object.optString("shopName"));
                record.setFromShopId(object.optInt("fromShopId"));
                record.setUserId(object.optInt("userId"));
                record.setUserName(object.optString("userName"));
                record.setCouponId(object.optInt("couponId"));
                record.setDiscountValue(object.optLong("discountValue"));
                record.setEffectiveValue(object.optLong("effectiveValue"));
                record.setStartTime(object.optLong("startTime"));
                record.setEndTime(object.optLong("endTime"));
                record.setCollectTime(object.optLong("collectTime"));
                record.setUseTime(object.optLong("useTime"));
                record.setOrderNo(object.optString("orderNo"));
                record.setStatus(object.optInt("status", 0));
                records.add(record);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * 解析团购商品
     */
    public static ArrayList<GroupOn> parseGroupBuys(JSONArray array) {
        // Group-buy listings become GroupOn beans. The first failing entry ends the list.
        ArrayList<GroupOn> groupBuys = new ArrayList<GroupOn>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                GroupOn groupBuy = new GroupOn();
                groupBuy.setId(object.optString("id"));
                groupBuy.setShopId(object.optString("shopId"));
                groupBuy.setShopMerchandiseId(object.optString("shopMerchandiseId"));
                groupBuy.setShopMerchandiseType(object.optString("shopMerchandiseType"));
                groupBuy.setName(object.optString("name"));
                groupBuy.setShopMerchandiseIntro(object.optString("shopMerchandiseIntro"));

                // imgUrls is split with the same leading-comma and empty-first-part rules as the
                // merchandise parsers.
                String imgUrls = object.optString("imgUrls");
                if (!StringUtils.isEmpty(imgUrls) && imgUrls.startsWith(",")) {
                    imgUrls = imgUrls.substring(1);
                }
                String[] thumbnailImages = imgUrls.split(",");
                if (!StringUtils.isEmpty(thumbnailImages[0])) {
                    groupBuy.setImgUrls(thumbnailImages);
                } else {
                    groupBuy.setImgUrls(new String[0]);
                }

                // groupPrice, originPrice and currentPrice stay as raw hundredths, unlike
                // parseGroupTeams, which scales them.
                groupBuy.setGroupPrice(object.optLong("groupPrice"));
                groupBuy.setOriginPrice(object.optLong("originPrice"));
                groupBuy.setEffectiveBuyerCount(object.optInt("effectiveBuyerCount", 0));
                groupBuy.setMaxGroupCount(object.optInt("maxGroupCount", 0));
                groupBuy.setSuccessGroupCount(object.optInt("successGroupCount", 0));
                groupBuy.setGroupingCount(object.optInt("groupingCount", 0));
                groupBuy.setCreateTime(object.optLong("createTime"));
                groupBuy.setStartTime(object.optLong("startTime"));
                groupBuy.setEndTime(object.optLong("endTime"));
                groupBuy.setShareText(object.optString("shareText"));
                groupBuy.setBuyLink(object.optString("buyLink"));
                groupBuy.setStatus(object.optString("status"));
                // isAgent uses optBoolean, so only true or "true" count. A numeric 1 gives false.
                groupBuy.setAgent(object.optBoolean("isAgent"));
                groupBuy.setVolume(object.optInt("volume", 0));
                groupBuy.setStore(object.optInt("store", 0));
                groupBuy.setUpTime(object.optLong("upTime"));
                groupBuy.setCurrentPrice(object.optLong("currentPrice"));
                groupBuys.add(groupBuy);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return groupBuys;
    }

    /**
     * 解析团购队信息
     */
    public static ArrayList<GroupOnRecord> parseGroupTeams(JSONArray array) {
        // Each team becomes a GroupOnRecord with its goods summary and join counts. The loop
        // shares one try.
        ArrayList<GroupOnRecord> teams = new ArrayList<GroupOnRecord>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                GroupOnRecord team = new GroupOnRecord();
                // item is required: getJSONObject throws when it is absent, which ends the whole
                // list at this team.
                JSONObject itemObject = object.getJSONObject("item");
                if (itemObject != null) {
                    Good good = new Good();
                    good.setShopGoodId(itemObject.optString("shopMerchandiseId"));
                    good.setName(itemObject.optString("name"));

                    String imgUrls = itemObject.optString("imgUrls");
                    if (!StringUtils.isEmpty(imgUrls) && imgUrls.startsWith(",")) {
                        imgUrls = imgUrls.substring(1);
                    }
                    String[] thumbnailImages = imgUrls.split(",");
                    if (!StringUtils.isEmpty(thumbnailImages[0])) {
                        good.setImage(thumbnailImages);
                    } else {
                        good.setImage(new String[0]);
                    }

                    // Prices arrive in cents
                    good.setGroupPrice((float)(itemObject.optLong("groupPrice")*0.01));
                    // originPrice is scaled like groupPrice, so 5000 gives about 50.0.
                    good.setOriginPrice((float)(itemObject.optLong("originPrice")*0.01));
                    team.setGood(good);
                }

                // The team fields are read after the goods, so a team is added only when its item
                // object parsed.
                team.setGroupId(object.optString("groupId"));
                team.setLeaderName(object.optString("leaderName"));
                team.setLeaderHeadImg(object.optString("leaderHeadImg"));
                team.setMaxJoinCount(object.optInt("maxJoinCount", 0));
                team.setJoinCount(object.optInt("joinCount", 0));
                team.setStartTime(object.optLong("startTime"));
                team.setEndTime(object.optLong("endTime"));
                teams.add(team);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return teams;
    }

    /**
     * 解析团购队成员
     */
    public static ArrayList<GroupOnMember> parseGroupMembers(JSONArray array) {
        // Team members become GroupOnMember beans. isPaid is kept as an int defaulting to 0, and
        // both times stay as raw longs.
        ArrayList<GroupOnMember> members = new ArrayList<GroupOnMember>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                GroupOnMember member = new GroupOnMember();
                member.setGroupId(object.optString("groupId"));
                member.setUserId(object.optString("userId"));
                member.setNickname(object.optString("nickname"));
                member.setHeadImg(object.optString("headImg"));
                member.setIsPaid(object.optInt("isPaid", 0));
                member.setJoinTime(object.optLong("joinTime"));
                member.setPayTime(object.optLong("payTime"));
                member.setOrderNo(object.optString("orderNo"));
                members.add(member);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return members;
    }

    /**
     * 解析代理列表
     */
    public static ArrayList<Combination> parseAgents(JSONArray array) {
        // Agent entries become Combination beans. maxCommission and isAgent are ints defaulting to
        // 0, and the counts stay as text.
        ArrayList<Combination> agents = new ArrayList<Combination>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Combination agent = new Combination();
                agent.setId(object.optString("id"));
                agent.setName(object.optString("name"));
                agent.setHeadImg(object.optString("headImg"));
                agent.setMerchandiseTotal(object.optString("merchandiseTotal"));
                agent.setUserCount(object.optString("userCount"));
                agent.setMaxCommission(object.optInt("maxCommission", 0));
                agent.setCreateTime(object.optLong("createTime"));
                agent.setIsAgent(object.optInt("isAgent", 0));
                agent.setDetailUrl(object.optString("detailUrl"));
                agents.add(agent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return agents;
    }

    /**
     * 解析模板对应的区域列表
     */
    public static ArrayList<FreightArea> parseFreightAreas(JSONArray array) {
        // Each freight zone becomes a FreightArea with its area code, price, creation time and
        // optional names.
        ArrayList<FreightArea> freightAreas = new ArrayList<FreightArea>();
        try {
            for (int i = 0; i < array.length(); i++) {
                FreightArea freightArea = new FreightArea();
                JSONObject object = array.getJSONObject(i);
                freightArea.setAreaCode(object.optString("areaCode"));

                // The names are copied only when areaNameList is non-empty. optString(ii) keeps
                // each element's text, and numbers become their string form.
                if (!StringUtils.isEmpty(object.optString("areaNameList"))) {
                    ArrayList<String> nameList = new ArrayList<String>();
                    JSONArray areaNameListArray = object.optJSONArray("areaNameList");

                    for(int ii=0; ii<areaNameListArray.length(); ii++) {
                        nameList.add(areaNameListArray.optString(ii));
                    }
                    freightArea.setAreaNameList(nameList);
                }

                // price stays as a raw long, with no scaling.
                freightArea.setPrice(object.optLong("price"));
                freightArea.setCreateTime(object.optLong("createTime"));
                freightAreas.add(freightArea);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return freightAreas;
    }

    /**
     * 解析自媒体设置; 传入null时返回空对象
     */
    public static MediaSetting parseMediaSetting(JSONObject jo) {
        MediaSetting shop = new MediaSetting();
        if(jo != null) {
            shop.setId(jo.optString("id"));
            shop.setShopId(jo.optString("shopId"));
            shop.setName(jo.optString("name"));
            shop.setBannerUrl(jo.optString("bannerUrl"));
            shop.setQrCode(jo.optString("qrCode"));
            shop.setHeadImg(jo.optString("headImg"));
            shop.setManifesto(jo.optString("manifesto"));
            shop.setCreateTime(jo.optLong("createTime"));
            shop.setStatus(jo.optString("status"));
            shop.setLastUpdateTime(jo.optLong("lastUpdateTime"));
            // favoriteTotal is read as an int, and both times as raw longs.
            shop.setFavoriteTotal(jo.optInt("favoriteTotal"));
        }
        return shop;
    }

    /**
     * 解析推广话题列表
     */
    public static ArrayList<SortInfo> parseTopics(JSONArray array) {
        // Topic rows become SortInfo with id, topicName, shopId and sort as text.
        // parseSortedTopics stores sort as a long instead.
        ArrayList<SortInfo> topics = new ArrayList<SortInfo>();
        try {
            for (int i = 0; i < array.length(); i++) {
                SortInfo topic = new SortInfo();
                JSONObject object = array.getJSONObject(i);
                topic.setId(object.optString("id"));
                topic.setName(object.optString("topicName"));
                topic.setShopId(object.optString("shopId"));
                topic.setSort(object.optString("sort"));
                topics.add(topic);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return topics;
    }

    /**
     * 解析自媒体类型列表
     */
    public static ArrayList<SortInfo> parseWemediaTypes(JSONArray array) {
        // Types become SortInfo. sort is kept as text, while wemediaType is read as a long.
        ArrayList<SortInfo> types = new ArrayList<SortInfo>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                SortInfo type = new SortInfo();
                type.setId(object.optString("id"));
                type.setName(object.optString("name"));
                type.setSort(object.optString("sort"));
                type.setWemediaType(object.optLong("wemediaType"));
                types.add(type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return types;
    }


	/**
	 * Builds a UserInfo2 through JsonUtils getters with explicit fallbacks (0 for ids and sex, ""
	 * for text), so a sparse object still gives a filled bean.
	 */
	public static UserInfo2 parseUser(JSONObject object) {
		Long userId = JsonUtils.getLong(object, "userId", 0L);
		String nickName = JsonUtils.getString(object, "nickName", "");
		String realName = JsonUtils.getString(object, "realName", "");
		String phone = JsonUtils.getString(object, "phone", "");
		String userHead = JsonUtils.getString(object, "userHead", "");
		String areaCode = JsonUtils.getString(object, "areaCode", "");
		String signature = JsonUtils.getString(object, "signature", "");
		String userMembers = JsonUtils.getString(object, "userMembers", "");
		int sex = JsonUtils.getInt(object, "sex", 0);
		UserInfo2 userinfo = new UserInfo2();
		userinfo.setUserId(userId);
		userinfo.setNickName(nickName);
		userinfo.setRealName(realName);
		userinfo.setPhone(phone);
		userinfo.setUserHead(userHead);
		userinfo.setUserMembers(userMembers);
		userinfo.setAreaCode(areaCode);
		userinfo.setSignature(signature);
		userinfo.setSex(sex);
		return userinfo;
	}
	
	public static ArrayList<TradeRecord> parseTradeRecords(JSONArray tradeRecordArray){
		// Each trade becomes a TradeRecord whose money and createTime stay as raw longs. The first
		// failing entry ends the list.
		ArrayList<TradeRecord> tradeRecords = new ArrayList<TradeRecord>();
		try {
			for (int i = 0; i < tradeRecordArray.length(); i++) {
				JSONObject obj = tradeRecordArray.getJSONObject(i);
				TradeRecord record = new TradeRecord();
				record.setTradeType(obj.optString("tradeType"));
				record.setMoney(obj.optLong("money"));
				record.setCreateTime(obj.optLong("createTime"));
				tradeRecords.add(record);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tradeRecords;
	}
	
	public static ArrayList<MyAddress> parseReceiverAddresses(JSONArray addressArray){
		// Each address becomes a MyAddress with ids defaulting to 0 and times as raw longs. One
		// try covers the loop.
		ArrayList<MyAddress> addresssList = new ArrayList<MyAddress>();
		try {
			for (int i = 0; i < addressArray.length(); i++) {
				JSONObject obj = addressArray.getJSONObject(i);
				MyAddress address = new MyAddress();
				address.setAddressId(obj.optInt("id", 0));
				address.setBuyerUserId(obj.optInt("buyerUserId", 0));
				address.setProvince(obj.optString("province"));
				address.setCity(obj.optString("city"));
				address.setCounty(obj.optString("county"));
				address.setAreaText(obj.optString("areatext"));
				address.setAddress(obj.optString("address"));
				address.setMobile(obj.optString("mobile"));
				address.setContact(obj.optString("contact"));
				address.setCreateTime(obj.optLong("createTime"));
				address.setLastUpdateTime(obj.optLong("lastUpdateTime"));
				// 1：是默认地址 0：不是默认地址
				int isDefaultAddress = obj.optInt("isDefault", 0);
				// Only 1 marks the default address. A missing flag or any other value makes it
				// non-default.
				if (1 == isDefaultAddress) {
					address.setDefault(true);
				} else {
					address.setDefault(false);
				}
				addresssList.add(address);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return addresssList;
	}

	public static ArrayList<GoodComment> parseMerchandiseComments(
			JSONArray ratingArray) {
		// Reviews become GoodComment entries. Times and images are kept as server text, and rating
		// and isReply default to 0.
		ArrayList<GoodComment> goodCommentList = new ArrayList<GoodComment>();
		try {
			for (int i = 0; i < ratingArray.length(); i++) {
				JSONObject obj =ratingArray.getJSONObject(i);
				GoodComment comment = new GoodComment();
				comment.setUsername(obj.optString("username"));
				comment.setRating(obj.optInt("rating", 0));
				comment.setContent(obj.optString("content"));
				comment.setCreateTime(obj.optString("createTime"));
				comment.setReplyComment(obj.optString("replyComment"));
				comment.setReplyTime(obj.optString("replyTime"));
				comment.setIsReply(obj.optInt("isReply", 0));
				comment.setImages(obj.optString("images"));
				comment.setShopMerchandisName(obj
						.optString("shopMerchandisName"));
				comment.setShopId(obj.optInt("shopId"));
				comment.setShopMerchandiseId(obj.optInt("shopMerchandiseId", 0));
				comment.setDetailUrl(obj.optString("detailUrl"));
				goodCommentList.add(comment);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return goodCommentList;
	}

	public static ArrayList<MediaComment> parseShopWemediaRatings(
			JSONArray jsonWemediaRatings) {
		// Ratings of media items become MediaComment beans, with ids and types defaulting to 0 and
		// createTime as a raw long.
		ArrayList<MediaComment> ratings = new ArrayList<MediaComment>();
		try {
			for (int i = 0; i < jsonWemediaRatings.length(); i++) {
				JSONObject obj = jsonWemediaRatings.getJSONObject(i);
				MediaComment rating = new MediaComment();
				rating.setRatingId(obj.optInt("ratingId", 0));
				rating.setRelationId(obj.optInt("relationId", 0));
				rating.setRelationType(obj.optInt("relationType", 0));
				rating.setWemediaTitle(obj.optString("wemediaTitle"));
				rating.setPrimaryImage(obj.optString("primaryImage"));
				rating.setWemediaType(obj.optInt("wemediaType", 0));
				rating.setShopId(obj.optInt("shopId", 0));
				rating.setShopWemediaName(obj.optString("shopWemediaName"));
				rating.setCreateTime(obj.optLong("createTime"));
				rating.setComment(obj.optString("comment"));
				rating.setWemediaStatus(obj.optInt("wemediaStatus", 0));
				rating.setDetailUrl(obj.optString("detailUrl"));
				ratings.add(rating);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ratings;
	}

	public static ArrayList<VoteComment> parseVotes(JSONArray votesArray) {
		// Votes become VoteComment beans. Both times are kept twice, as display text and as longs,
		// and the flags use optBoolean.
		ArrayList<VoteComment> votes = new ArrayList<VoteComment>();
		try {
			for (int i = 0; i < votesArray.length(); i++) {
				JSONObject obj = votesArray.getJSONObject(i);
				VoteComment vote = new VoteComment();
				vote.setId(obj.optInt("id", 0));
				vote.setName(obj.optString("name"));
				vote.setImg(obj.optString("img"));
				vote.setRecommend(obj.optBoolean("isRecommend"));
				vote.setCreateTime(obj.optString("createTime"));
				vote.setVoteEndTime(obj.optString("voteEndTime"));
				vote.setFavorite(obj.optBoolean("isFavorite"));
				vote.setShopId(obj.optInt("shopId"));
				vote.setShopName(obj.optString("shopName"));
				vote.setLongCreateTime(obj.optLong("longCreateTime"));
				vote.setLongVoteEndTime(obj.optLong("longVoteEndTime"));
				vote.setDetailUrl(obj.optString("detailUrl"));
				votes.add(vote);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return votes;
	}

	/**
	 * Types become Category entries using typeId (0 when absent) and name.
	 */
	public static ArrayList<Category> parseItemTypes(JSONArray typesArray) {
		ArrayList<Category> typesList = new ArrayList<Category>();
		try {
			for (int i = 0; i < typesArray.length(); i++) {
				JSONObject obj = typesArray.getJSONObject(i);
				Category itemType = new Category();
				itemType.setTypeId(obj.optInt("typeId", 0));
				itemType.setName(obj.optString("name"));
				typesList.add(itemType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return typesList;
	}
	
	public static ArrayList<BookCategory> parseBookCategories(JSONArray categorieArray) {//主分类
		// Main categories become level-1 BookCategory entries, each holding its level-2
		// subcategories. The loop shares one try, so the first failure ends the list.
		ArrayList<BookCategory> categories = new ArrayList<BookCategory>();
		try {
			for (int i = 0; i < categorieArray.length(); i++) {
				JSONObject obj = categorieArray.getJSONObject(i);
				BookCategory category = new BookCategory();
				category.setCategoryId(obj.optInt("categoryId", 0));
				category.setName(obj.optString("name"));
				category.setLogo(obj.optString("logo"));
 				// getString throws when subCategory is absent, which ends the whole list. When it
 				// holds an array, getString returns its JSON text, which is non-empty.
 				if (!StringUtils.isEmpty(obj.getString("subCategory"))) {
					 // getJSONArray throws when subCategory is present but not an array, with the
					 // same effect.
					 if (obj.getJSONArray("subCategory") != null && obj.getJSONArray("subCategory").length() > 0) {
						 ArrayList<BookCategory> subCategories = new ArrayList<BookCategory>();
						 JSONArray subCategoryArray = obj.getJSONArray("subCategory");
						 for (int j = 0; j < subCategoryArray.length(); j++) {
							 JSONObject subCategoryObj = subCategoryArray.getJSONObject(j);
							 BookCategory subCategory = new BookCategory();
							 // The parent id comes from the category id set above, so that
							 // assignment has to come first.
							 subCategory.setParentId(category.getCategoryId());
							 subCategory.setCategoryId(subCategoryObj.optInt("categoryId", 0));
							 subCategory.setName(subCategoryObj.optString("name"));
							 subCategory.setLogo(subCategoryObj.optString("logo"));
							 subCategory.setLevel(2);
							 subCategories.add(subCategory);
						 }
						 category.setSubCategories(subCategories);
					 }
				 }
				// The main category is marked level 1 after its children are attached. Its
				// children are level 2.
				category.setLevel(1);
				categories.add(category);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return categories;
	}
	
	public static BookDetail parseBookDetailBundle(JSONObject detail) {
		BookDetail bookDetail = new BookDetail();
		try {
			if (detail != null) {
				// The bookDetail getString check throws when its key is absent. A payload without
				// "bookRelation" skips only the relation. A null
				// detail returns an empty BookDetail.
				if (!StringUtils.isEmpty(detail.optString("bookRelation"))) {
					// getJSONObject throws when bookRelation holds text rather than an object,
					// which skips both the relation and the book details.
					JSONObject obj = detail.getJSONObject("bookRelation");
					BookRelation relation = new BookRelation();
					relation.setBookId(obj.optInt("bookId", 0));
					// The counters are read as ints and widened to long, so values beyond int
					// range are not kept.
					relation.setFavoriteNum((long) obj.optInt("favoriteNum", 0));
					relation.setIsFavorite(obj.optInt("isFavorite", 0));
					relation.setReadNum((long) obj.optInt("readNum", 0));
					relation.setIsRead(obj.optInt("isRead", 0));
					relation.setLikeNum((long) obj.optInt("likeNum", 0));
					relation.setIsLike(obj.optInt("isLike", 0));
					relation.setDoubanScore(obj.optString("doubanScore"));

					// channelList is required inside a relation. Without it, nothing below runs,
					// and neither the relation nor the book is set.
					JSONArray channelArray = obj.getJSONArray("channelList");
					 ArrayList<BuyerChannel> buyerChannels = new ArrayList<BuyerChannel>();
					 for (int i = 0; i < channelArray.length(); i++) {
						 JSONObject channelObj = channelArray.getJSONObject(i);
						 BuyerChannel channel = new BuyerChannel();
						 channel.setChannelNo(channelObj.optInt("channelNo", 0));
						 channel.setChannelName(channelObj.optString("channelName"));
						 channel.setAgentCommission(channelObj.optLong("agentCommission"));
						 channel.setPrice(channelObj.optLong("price"));
						 channel.setBuyerUrl(channelObj.optString("buyerUrl"));
						 buyerChannels.add(channel);
					 }
					 relation.setChannels(buyerChannels);
					 // The relation is attached only after its channels have all parsed.
					 bookDetail.setBookRelation(relation);
				}
				if (!StringUtils.isEmpty(detail.getString("bookDetail"))) {
					// The book details reuse parseBook, so the first-image rules for picurl and
					// pictureImg apply here too.
					bookDetail.setBook(parseBook(detail.getJSONObject("bookDetail")));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bookDetail;
	}

	public static ArrayList<RelatedMedia> parseWemedias(JSONArray wemediaArray) {
		// Media entries become RelatedMedia with wemediaId as an int (0 when absent) and playNum
		// and the creation time as raw longs.
		ArrayList<RelatedMedia> wemedias = new ArrayList<RelatedMedia>();
		try {
			for (int i = 0; i < wemediaArray.length(); i++) {
				JSONObject obj = wemediaArray.getJSONObject(i);
				RelatedMedia wemedia = new RelatedMedia();
				wemedia.setWemediaId(obj.optInt("wemediaId", 0));
				wemedia.setWemediaName(obj.optString("wemediaName"));
				wemedia.setAuthor(obj.optString("author"));
				wemedia.setImgUrl(obj.optString("imgUrl"));
				wemedia.setPlayNum(obj.optLong("playNum"));
				wemedia.setCreateTime(obj.optLong("creatTime"));
				wemedia.setDetailUrl(obj.optString("detailUrl"));
				wemedias.add(wemedia);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return wemedias;
	}

	public static ArrayList<BuyerChannel> parseBookChannels(JSONArray channelArray) {
		// Purchase channels become BuyerChannel entries. The catch takes any Exception around the
		// whole loop.
		ArrayList<BuyerChannel> buyerChannels = new ArrayList<BuyerChannel>();

		try {
			for (int i = 0; i < channelArray.length(); i++) {
				JSONObject obj = channelArray.getJSONObject(i);
				BuyerChannel channel = new BuyerChannel();
				channel.setChannelNo(obj.optInt("channelNo", 0));
				channel.setChannelName(obj.optString("channelName"));
				// agentCommission and price stay as raw longs, with no scaling.
				channel.setAgentCommission(obj.optLong("agentCommission"));
				channel.setPrice(obj.optLong("price"));
				channel.setBuyerUrl(obj.optString("buyerUrl"));
				buyerChannels.add(channel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buyerChannels;
	}

	public static ArrayList<BookSet> parseBookLists(JSONArray bookListArray) {
		// Book lists become BookSet summaries with favoriteNum and createTime as longs. The first
		// failing entry ends the list.
		ArrayList<BookSet> bookSets = new ArrayList<BookSet>();
		try {
			for (int i = 0; i < bookListArray.length(); i++) {
				JSONObject object = bookListArray.getJSONObject(i);
				BookSet bookSet = new BookSet();
				bookSet.setBookListId(object.optInt("bookListId"));
				bookSet.setName(object.optString("name"));
				bookSet.setIntroduce(object.optString("introduce"));
				bookSet.setFavoriteNum(object.optLong("favoriteNum"));
				bookSet.setIsFavorite(object.optInt("isFavorite"));
				bookSet.setAuthor(object.optString("author"));
				bookSet.setUserId(object.optInt("userId"));
				bookSet.setUserHead(object.optString("userHead"));
				bookSet.setPrimaryImg(object.optString("primaryImg"));
				bookSet.setCreateTime(object.optLong("createTime"));
				bookSet.setDetailUrl(object.optString("detailUrl"));
				bookSet.setVisite(object.optInt("visite"));
				bookSets.add(bookSet);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bookSets;
	}

	public static BookSet parseBookList(JSONObject booklistObj) {
		// Builds one full book list, including categories, age ranges, tags and books. The opt
		// reads come first and cannot throw. The array parts share one try, so a failure there
		// leaves the later parts unset.
		BookSet bookSet = new BookSet();
		bookSet.setBookListId(booklistObj.optInt("bookListId"));
		bookSet.setName(booklistObj.optString("name"));
		bookSet.setIntroduce(booklistObj.optString("introduce"));
		bookSet.setFavoriteNum(booklistObj.optLong("favoriteNum"));
		bookSet.setIsFavorite(booklistObj.optInt("isFavorite"));
		bookSet.setAuthor(booklistObj.optString("author"));
		bookSet.setUserId(booklistObj.optInt("userId"));
		bookSet.setUserHead(booklistObj.optString("userHead"));
		bookSet.setPrimaryImg(booklistObj.optString("primaryImg"));
		bookSet.setCreateTime(booklistObj.optLong("createTime"));
		bookSet.setDetailUrl(booklistObj.optString("detailUrl"));
		bookSet.setVisite(booklistObj.optInt("visite"));
		bookSet.setCategoryId(booklistObj.optInt("categoryId"));
		bookSet.setCategoryName(booklistObj.optString("categoryName"));
		bookSet.setFitAgeId(booklistObj.optString("fitAgeId"));
		bookSet.setFitAge(booklistObj.optString("fitAge"));
		// The four arrays fall back to an empty JSONArray, so missing keys yield empty strings and
		// lists rather than exceptions.
		JSONArray fitAgeId = JsonUtils.getJSONArray(booklistObj, "fitAgeId", new JSONArray());
		JSONArray fitAge = JsonUtils.getJSONArray(booklistObj, "fitAge", new JSONArray());
		JSONArray tagArray = JsonUtils.getJSONArray(booklistObj, "tagList", new JSONArray());
		JSONArray bookArray = JsonUtils.getJSONArray(booklistObj, "bookList", new JSONArray());
		try{
			// the array forms of fitAgeId and fitAge replace the raw values as comma-joined strings
			StringBuilder idsBuilder = new StringBuilder();
			// The ids are joined with commas and no trailing comma, so [3, 5] becomes "3,5" and an
			// empty array becomes "".
			for (int j = 0; j < fitAgeId.length(); j++) {
				// getInt throws for a non-numeric element, which skips fitAge, tags and books.
				idsBuilder.append(fitAgeId.getInt(j));
				if (j != fitAgeId.length() - 1) {
					idsBuilder.append(",");
				}
			}
			bookSet.setFitAgeId(idsBuilder.toString());
			StringBuilder ageBuilder = new StringBuilder();
			for (int j = 0; j < fitAge.length(); j++) {
				ageBuilder.append(fitAge.getString(j));
				if (j != fitAge.length() - 1) {
					ageBuilder.append(",");
				}
			}
			bookSet.setFitAge(ageBuilder.toString());
			ArrayList<String> tags = new ArrayList<String>();
			for (int i = 0; i < tagArray.length(); i++) {
				// Each tag must be an object. Only its name is kept.
				tags.add(tagArray.getJSONObject(i).optString("name"));
			}
			bookSet.setTags(tags);
			ArrayList<Book> books = new ArrayList<Book>();
			for (int i = 0; i < bookArray.length(); i++) {
				JSONObject bookObj = bookArray.getJSONObject(i);
				// Books here carry only id, name, cover and reason. No full parseBook is done.
				Book book = new Book();
				book.setBookId(bookObj.optInt("bookId"));
				book.setBookName(bookObj.optString("bookName"));
				book.setPictureImg(bookObj.optString("pictureImg"));
				book.setReason(bookObj.optString("reason"));
				books.add(book);
			}
			bookSet.setBooks(books);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bookSet;
	}

	public static ArrayList<BookDrift> parseBookDrifts(JSONArray driftArray) {
		// Drift entries become BookDrift beans. Coordinates stay as text, and createTime and
		// partakeNum stay as longs.
		ArrayList<BookDrift> drifts = new ArrayList<BookDrift>();
		try {
			for (int i = 0; i < driftArray.length(); i++) {
				JSONObject object = driftArray.getJSONObject(i);
				BookDrift drift = new BookDrift();
				drift.setBookId(object.optInt("bookId"));
				drift.setBookDriftId(object.optInt("bookDriftId"));
				drift.setUserId(object.optInt("userId"));
				drift.setVisit(object.optInt("visit"));
				drift.setUserHead(object.optString("userHead"));
				drift.setBookName(object.optString("bookName"));
				drift.setBookCoverImg(object.optString("bookCoverImg"));
				drift.setUserName(object.optString("userName"));
				drift.setSendWord(object.optString("sendWord"));
				drift.setAddress(object.optString("address"));
				drift.setCurrentAddress(object.optString("currentAddress"));
				drift.setPositionX(object.optString("positionX"));
				drift.setPositionY(object.optString("positionY"));
				drift.setCreateTime(object.optLong("createTime"));
				// isOriginal counts only when it is exactly 1.
				drift.setOriginal(object.optInt("isOriginal", 0) == 1);
				drift.setDetailUrl(object.optString("detailUrl"));
				drift.setJoinUrl(object.optString("joinUrl"));
				drift.setPartakeNum(object.optLong("partakeNum"));
				drifts.add(drift);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return drifts;
	}

	public static ArrayList<UsedBook> parseUsedMerchandises(JSONArray usedBookArray) {
		// Second-hand listings become UsedBook beans. Prices stay as raw longs, image URLs as
		// unsplit text, and flags go through optBoolean.
		ArrayList<UsedBook> usedBooks = new ArrayList<UsedBook>();
		try {
			for (int i = 0; i < usedBookArray.length(); i++) {
				JSONObject object = usedBookArray.getJSONObject(i);
				UsedBook usedBook = new UsedBook();
				usedBook.setUsedMerchandiseId(object.optLong("usedMerchandiseId"));
				usedBook.setUserBusinessCardId(object.optString("userBusinessCardId"));
				usedBook.setSellerNickname(object.optString("sellerNickname"));
				usedBook.setSellerUserId(object.optLong("sellerUserId"));
				usedBook.setSellerHeadImg(object.optString("sellerHeadImg"));
				usedBook.setTitle(object.optString("title"));
				usedBook.setDescription(object.optString("description"));
				usedBook.setStateLevel(object.optString("stateLevel"));
				usedBook.setPrice(object.optLong("price"));
				usedBook.setImgUrls(object.optString("imgUrls"));
				usedBook.setAreaCode(object.optString("areaCode"));
				usedBook.setAccessCount(object.optInt("accessCount"));
				usedBook.setExpress(object.optBoolean("isExpress"));
				usedBook.setSellOut(object.optBoolean("isSellOut"));
				usedBook.setCancel(object.optBoolean("isCancel"));
				usedBook.setRelease(object.optBoolean("isRelease"));
				usedBook.setCreateTime(object.optLong("createTime"));
				usedBook.setQuantity(object.optInt("quantity"));
				usedBook.setBookId(object.optInt("bookId"));
				usedBook.setBookName(object.optString("bookName"));
				usedBook.setBookCoverImgUrls(object.optString("bookCoverImgUrls"));
				usedBook.setBookIsbn(object.optString("bookIsbn"));
				usedBook.setBookPublisher(object.optString("bookPublisher"));
				usedBook.setBookAuthor(object.optString("bookAuthor"));
				usedBook.setBookPrice(object.optLong("bookPrice"));
				usedBook.setLink(object.optString("link"));
				usedBooks.add(usedBook);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return usedBooks;
	}


    /**
     * parseQuestionList strips these four prefixes, one from each answer option.
     */
    private static final String PRE_END_ORDER_URL_A = "A^";
    private static final String PRE_END_ORDER_URL_B = "B^";
    private static final String PRE_END_ORDER_URL_C = "C^";
    private static final String PRE_END_ORDER_URL_D = "D^";

    public static ReadBook parseReadParty(JSONObject json) {
        // "resources" sits beside "info" at the top level
        JSONObject root = json;
        // From here on json refers to the nested info object. When info is absent, the fallback is
        // an empty JSONObject, so every field below gets its opt default.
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

        // resources is read from the top-level root, not from info. A missing list falls back to
        // an empty array.
        JSONArray array = JsonUtils.getJSONArray(root, "resources", new JSONArray());
        ArrayList<RelatedMedia> mediaList = new ArrayList<RelatedMedia>();
        for (int i = 0; i < array.length(); i++) {
            // Each resource has its own try catching any Exception, so one bad resource is skipped
            // while the party itself is always returned.
            try {
                JSONObject temp = array.getJSONObject(i);
                RelatedMedia media = new RelatedMedia();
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

    public static ArrayList<ReadBook> parseReadParties(JSONArray array) {
        // Read parties become ReadBook entries. isLeader uses optBoolean, and prize is stored
        // through setReword.
        ArrayList<ReadBook> list = new ArrayList<ReadBook>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                ReadBook item = new ReadBook();
                item.setReadPartyId(json.optLong("readPartyId"));
                item.setLeaderNickname(json.optString("leaderNickname"));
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
                item.setTopLink(json.optString("readPartyTopUrl"));
                item.setCoverImage(json.optString("coverImage"));
                item.setMemberCount(json.optInt("memberCount"));
                item.setCreateTime(json.optLong("createTime"));
                item.setAccessCount(json.optInt("accessCount"));
                item.setReword(json.optString("prize"));
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static ArrayList<ReadPlan> parsePlans(JSONArray array) {
        // Hands each entry to parsePlan. Only getJSONObject can throw here, and the first failure
        // ends the list.
        ArrayList<ReadPlan> list = new ArrayList<ReadPlan>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                list.add(parsePlan(json));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Builds one ReadPlan from opt getters, so missing keys give "", 0 or false.
     */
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
        info.setCoverImage(json.optString("imgUrl"));
        info.setMemberCount(json.optInt("memberCount"));
        info.setCreateTime(json.optLong("createTime"));
        info.setEndTime(json.optLong("endTime"));
        info.setFinish(json.optBoolean("finish"));
        // The three leader and check flags count only when exactly 1, while finish uses
        // optBoolean.
        info.setLeader(json.optInt("isLeader") == 1);
        info.setCheckDays(json.optInt("createCheckDays"));
        info.setCheck(json.optInt("createIsCheck") == 1 ? true : false);
        info.setLanderCheckDays(json.optInt("landerCheckDays"));
        info.setLanderIsCheck(json.optInt("landerIsCheck") == 1);
        // The category id is read from the key category.
        info.setCategoryId(json.optInt("category"));
        info.setCategoryName(json.optString("categoryName"));
        info.setReword(json.optString("prize"));
        return info;
    }

    /**
     * @Description: 解析求购列表
     */
    public static ArrayList<Wish> parseWishList(JSONArray array) {
        // Purchase requests become Wish entries. Prices stay as raw longs, and the flags use
        // optBoolean.
        ArrayList<Wish> list = new ArrayList<Wish>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Wish item = new Wish();
                item.setWishId(json.optLong("wishId"));
                item.setUserBusinessCardId(json.optString("userBusinessCardId"));
                item.setBuyerNickname(json.optString("buyerNickname"));
                item.setBuyerUserId(json.optLong("buyerUserId"));
                item.setBuyerHeadImg(json.optString("buyerHeadImg"));
                item.setTitle(json.optString("title"));
                item.setDescription(json.optString("description"));
                item.setPrice(json.optLong("price"));
                item.setImgUrls(json.optString("imgUrls"));
                item.setAreaCode(json.optString("areaCode"));
                item.setAccessCount(json.optInt("accessCount"));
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
    public static ArrayList<Subject> parseSubjects(JSONArray array) {
        // Topics become Subject entries with counters defaulting to 0. isLeader counts only when
        // exactly 1.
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
                item.setUserNum(json.optInt("userNum", 0));
                item.setVisit(json.optInt("visit", 0));
                item.setReplyNum(json.optInt("replyNum", 0));
                item.setLeader(json.optInt("isLeader", 0) == 1);
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }


    public static ArrayList<BookExam> parseQuestionList(JSONArray array) {
        // Each question becomes a BookExam with its raw content, counts and status, plus the four
        // option texts taken from the content.
        ArrayList<BookExam> list = new ArrayList<BookExam>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                BookExam item = new BookExam();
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
                // part), the four options are left unset and the question is still added.
                String[] temp = str.split("#");
                if (temp.length >= 4) {
                    // String.replace removes every occurrence of each prefix, not just a leading
                    // one. Parts beyond the fourth are ignored.
                    item.setContentA(temp[0].replace(PRE_END_ORDER_URL_A, ""));
                    item.setContentB(temp[1].replace(PRE_END_ORDER_URL_B, ""));
                    item.setContentC(temp[2].replace(PRE_END_ORDER_URL_C, ""));
                    item.setContentD(temp[3].replace(PRE_END_ORDER_URL_D, ""));
                }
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
        // Comments become BookRecord entries. The area code and its display text go to separate
        // fields.
        ArrayList<BookRecord> list = new ArrayList<BookRecord>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                BookRecord item = new BookRecord();
                item.setBookId(json.optInt("bookId"));
                item.setTimestamp(json.optLong("createTime"));
                item.setComment(json.optString("comment"));
                item.setArea(json.optString("area"));
                item.setAddress(json.optString("areaText"));
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reviews become Comment entries. Ids are read as longs, and counts and flags as ints.
     */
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

    /**
     * Categories become Category entries with their id and name.
     */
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
     * Uses the same keys and result as parseCategoryList.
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

    /**
     * The id is read from "id" here, not "categoryId", and the use count is added.
     */
    public static ArrayList<Category> parseCategoryUseCountList(JSONArray array) {
        ArrayList<Category> list = new ArrayList<Category>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Category item = new Category();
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
		// Hot words become HotLabel entries, each with the book id it points to.
		ArrayList<HotLabel> list = new ArrayList<HotLabel>();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				HotLabel item = new HotLabel();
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
		// Articles become AudioItem entries carrying an id, title, image, link, content and
		// author.
		ArrayList<AudioItem> list = new ArrayList<AudioItem>();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				AudioItem item = new AudioItem();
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
        if (json != null) {
            // One try covers every section, in order. The first missing or mistyped key stops the
            // parse, so that section and all the ones after it stay unset on the returned
            // TodayInfo. An absent pagination section is only skipped.
            try {    	//今日分类
                // The four arrays todayCategory, topBannerList, extensionBannerList and
                // recommendApply are required, in that order. A missing one stops the parse there.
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

                // optJSONObject returns null for a missing or non-object section, so each
                // pagination block is optional. Once a section is present, its source array is
                // required, and a missing source stops this and every later section.
                if(json.optJSONObject("audioPagination") != null){
                    JSONObject audio = json.getJSONObject("audioPagination");
                    AudioPagination audioPagination = new AudioPagination();
                    audioPagination.setPage(audio.optInt("page", 0));
                    audioPagination.setPages(audio.optInt("pages", 0));
                    audioPagination.setSize(audio.optInt("size", 0));
                    audioPagination.setTotal(audio.optInt("total", 0));
                    audioPagination.setTotalPages(audio.optInt("totalPages", 0));
                    JSONArray audioJson = audio.getJSONArray("source");
                    audioPagination.setList(parseAudioList(audioJson));
                    todayInfo.setAudioPagination(audioPagination);
                }
                if(json.optJSONObject("videoPagination") != null){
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
                if(json.optJSONObject("bookListPagination") != null){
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
                if(json.optJSONObject("readPartyPagination") != null){
                    JSONObject readparty = json.getJSONObject("readPartyPagination");
                    AudioTrackPagination readpartyPagination = new AudioTrackPagination();
                    readpartyPagination.setPage(readparty.optInt("page", 0));
                    readpartyPagination.setPages(readparty.optInt("pages", 0));
                    readpartyPagination.setTotal(readparty.optInt("total", 0));
                    readpartyPagination.setTotalPages(readparty.optInt("totalPages", 0));
                    readpartyPagination.setSize(readparty.optInt("size", 0));
                    JSONArray bookJson = readparty.getJSONArray("source");
                    // The read-party section is parsed with parseBookList, so each entry keeps
                    // only an id, a book name and an image URL.
                    readpartyPagination.setList(parseBookList(bookJson));
                    todayInfo.setReadPartyPagination(readpartyPagination);
                }
                if(json.optJSONObject("articlePagination") != null){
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
                if(json.optJSONObject("merchandisePagination") != null){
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
        // The TodayInfo is returned whether or not parsing finished, so callers may see only the
        // leading sections filled.
        return todayInfo;
    }

    /********************************************************
     *  解析 首页轮播图片列表
     */
    public static ArrayList<BannerItem> parseBannerList(JSONArray jsonArray){
        // Hands each entry to parseBanner. The catch takes any Exception around the loop, so a
        // non-object entry ends the list at that point.
        ArrayList<BannerItem> mBannerList = new ArrayList<BannerItem>();
        try {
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
    public static BannerItem parseBanner(JSONObject jsonObject){
        // Builds one BannerItem with opt getters only. linkType, sort and delay default to 0, so
        // it does not throw for missing keys.
        BannerItem banner = new BannerItem();
        banner.setId(jsonObject.optString("id"));
        banner.setImg(jsonObject.optString("img"));
        banner.setLinkType(jsonObject.optInt("linkType", 0));
        banner.setUrl(jsonObject.optString("url"));
        banner.setDescription(jsonObject.optString("description"));
        banner.setSort(jsonObject.optInt("sort", 0));
        banner.setDelay(jsonObject.optInt("delay", 0));

        return banner;
    }


    /**
     * A null array gives an empty list. Each Book holds only id, name and image URL, and the first
     * failure ends the list.
     */
    public static ArrayList<Book> parseBookList(JSONArray jsonArray){
        ArrayList<Book> items = new ArrayList<Book>();
        if(jsonArray != null){
            try {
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

    /**
     * A null array gives an empty list. Entries carry id, name, image and detail URL.
     */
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

    /**
     * The video counterpart of parseAudioList: a null array gives an empty list, and entries carry
     * id, name, image and link.
     */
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

    /**
     * A null array gives an empty list. visitNum and id default to 0, and shopId is kept as text.
     */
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
     * A null array gives an empty list. price and pricing stay as raw longs with 0 fallbacks.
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

    /**
     * Builds the audio home from two banner lists and the audio categories. The keys are read in
     * order inside one try, so a missing one leaves that part and all later parts unset.
     */
    public static LikeFeed parseAudioHome(JSONObject jsonObject){
        LikeFeed likefeed = new LikeFeed();
        try {
            ArrayList<BannerItem> extensionBannerList = parseBannerList(jsonObject.getJSONArray("extensionBannerList"));
            likefeed.setExtensionBannerList(extensionBannerList);

            likefeed.setBannerList(parseBannerList(jsonObject.getJSONArray("topBannerList")));

            JSONArray jsonArray = jsonObject.getJSONArray("audioCategoryList");
            ArrayList<AudioItem> audioItems = new ArrayList<AudioItem>();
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
                // Each category needs dailyAudioList. A missing one stops the loop, and because
                // the items are attached only after the loop, no category list is set.
                audioItem.setAudioList(parseAudioList(jo.getJSONArray("dailyAudioList")));
                audioItems.add(audioItem);
            }
            likefeed.setItems(audioItems);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return likefeed;
    }

    /**
     * Mirrors parseAudioHome for articles, reading articleCategoryList and dailyArticleList under
     * the same ordering and pairing rules.
     */
    public static LikeRead parseArticleHome(JSONObject jsonObject){
        LikeRead likeRead = new LikeRead();
        try {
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
                // A category without dailyArticleList stops the loop before setItems, so the
                // returned LikeRead has banners but no items.
                item.setList(parseArticleList2(jo.getJSONArray("dailyArticleList")));
                items.add(item);
            }
            likeRead.setItems(items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return likeRead;
    }

    /**
     * Mirrors parseAudioHome for videos, using videoCategoryList and dailyVideoList.
     */
    public static LikeVideo parseVideoHome(JSONObject jsonObject){
        LikeVideo likeVideo = new LikeVideo();
        try {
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
     * Partners become Partner entries. Ids, follow flag and type default to 0, and createTime to
     * 0L.
     */
    public static ArrayList<Partner> parsePartners(JSONArray array){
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
     * Builds the book home page only through JsonUtils fallbacks (empty arrays or objects), so
     * missing keys give empty lists or default groups rather than exceptions.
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

    /**
     * Hands each entry to parseBookGroup. Each entry has its own try, so only a non-object entry
     * is skipped.
     */
    public static ArrayList<BookRecommend> parseBookGroupList(JSONArray jsonArray) {
        ArrayList<BookRecommend> bookRecommendList = new ArrayList<BookRecommend>();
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
     * A group without keys still comes back usable: id 1, count 1, a fixed default title and an
     * empty book list.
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
     * Recommended books become Book entries with id, name, image, link and summary. The first
     * failure ends the list.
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
     * An empty object gives id 1, a fixed default title and an empty list of book sets.
     */
    public static BookSetRecommend parseRecommendedList(JSONObject object) {
        BookSetRecommend bookSetRecommend = new BookSetRecommend();
        bookSetRecommend.setRecommendId(object.optInt("id", 1));
        bookSetRecommend.setRecommendTitle(object.optString("title", "推荐书单"));
        bookSetRecommend.setBookSetList(parseBookLists(JsonUtils.getJSONArray(object, "bookList", new JSONArray())));
        return bookSetRecommend;
    }

    /**
     * The banners are parsed first because the sections read from books are paired by position
     * with the otherBanner list.
     */
    public static HomeBanners parseBookHome(JSONObject object){
        HomeBanners homeBanners = new HomeBanners();
        homeBanners.setBannerTop(parseBannerList(JsonUtils.getJSONArray(object, "topBannerList", new JSONArray())));
        homeBanners.setBannerList(parseBannerList(JsonUtils.getJSONArray(object, "otherBanner", new JSONArray())));

        JSONArray jsonArray = JsonUtils.getJSONArray(object, "books", new JSONArray());
        ArrayList<GamBean> actives = parseBannerActivities(jsonArray, homeBanners.getBannerList());
        homeBanners.setItems(actives);

        return homeBanners;
    }

    /**
     * Section i gets banner i when one exists, and a blank BannerItem otherwise, so every section
     * has a banner.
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

                // Each section needs a books array. A missing one ends the whole list, so later
                // sections are lost too.
                gamBean.setGamList(parseActivityItems(item.getJSONArray("books"),gamBean.getType()));
                gamBeans.add(gamBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gamBeans;
    }

    /**
     * Every entry takes the section's type, so the kind is decided by the section and not by the
     * item.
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

    /**
     * Copies the six section links, then turns six banner arrays into banner lists. Missing arrays
     * fall back to empty ones.
     */
    public static GamBanner parseReadPartyHome(JSONObject object){
        GamBanner gamBanner = new GamBanner();
        try {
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

    /**
     * Activities become GamBean cards of type ACTIVE. The image comes from url and the link from
     * previewUrl. A failing entry is skipped alone.
     */
    public static ArrayList<GamBean> parseActiveList(JSONArray array){
        ArrayList<GamBean> gamBeans = new ArrayList<GamBean>();
        for(int i = 0; i < array.length(); i++){
            try {
                JSONObject object = array.getJSONObject(i);
                GamBean gamBean = new GamBean();
                gamBean.setId(object.optInt("activityId"));
                gamBean.setTitle(object.optString("title"));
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

    /**
     * 21-day plans become PLAN21 cards, with memberCount as the join number and each entry in its
     * own try.
     */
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
     * Drifts become DRIFT cards. The send word is the title and the address is the summary.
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

    /**
     * Topics become SUBJECT cards, with the reply count as the join number.
     */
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
     * Read parties become READ cards. Unlike the other card parsers, the try wraps the loop, so
     * the first bad entry ends the list.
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

    /*
     * The media editors read these lists under other names; each hands on to the parser of the
     * same reply.
     */

    /** The goods of an edited piece ("shopMerchandiseList"). */
    public static ArrayList<Good> parseGoodsList(JSONArray array) {
        // The goods returned carry only banner fields: id, title, description, link, agent flag,
        // prices and images.
        return parseBanners(array);
    }

    /** The linked media of an edited piece, or a page of /wemedia/list. */
    public static ArrayList<MediaItem> parseMediaList(JSONArray array) {
        return parseMixedItems(array);
    }

    public static ArrayList<MediaItem> parseWemediaList(JSONArray array) {
        // Returns the same mixed media list as parseMediaList, with types 1 to 4 mapped to their
        // media kinds.
        return parseMixedItems(array);
    }

    /** The reply of an image upload. */
    public static NetImage parseNetImage(JSONObject jsonObject) {
        return parseWemediaImage(jsonObject);
    }

    public static ArrayList<CoverStyle> parseCoverStyleList(JSONArray array) {
        // Hands the array to the superclass's parseThemeStyleList unchanged.
        return JsonParser.parseThemeStyleList(array);
    }

    /** The topics (columns) of /wemedia/topic/list. */
    public static ArrayList<SortInfo> parseTopicList(JSONArray array) {
        return parseSortedTopics(array);
    }

    /** The categories of /wemedia/list-category. */
    public static ArrayList<SortInfo> parseSortList(JSONArray array) {
        return parseSortedNames(array);
    }
}
