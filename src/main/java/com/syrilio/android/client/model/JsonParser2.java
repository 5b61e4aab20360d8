package com.syrilio.android.client.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.StringUtils;

/**
 * Static converters from server JSON arrays into model objects. Each list method returns a new
 * list that may be empty, and only JSONException is caught per entry.
 */
public class JsonParser2 {

    /**
     * 将商品接口返回的结果，转换成相应的实体对象存储到List集合中
     * @param arr
     *         商品接口返回的结果
     * @return List
     *         返回存储商品的集合
     */
    public static ArrayList<Good> parseMerchandises(JSONArray arr) {
        ArrayList<Good> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            // Each entry is parsed on its own. A JSONException skips that entry only, so the
            // result keeps the input order minus the failed entries.
            try {
                Good bean = new Good();
                JSONObject json = arr.getJSONObject(i);
                // Ids are read as int and then turned into strings, so a missing id becomes "0",
                // not "".
                bean.setId(String.valueOf(json.optInt("merchandiseId")));
                bean.setShopId(String.valueOf(json.optInt("shopId")));
                bean.setShopName(json.optString("shopName"));
                bean.setShopGoodId(String.valueOf(json.optInt("shopMerchandiseId")));
                bean.setCategoryId(json.optString("categoryId"));
                String img = json.optString("pictureUrls");
                // A leading comma would make split() return an empty first element, and the check
                // below would then discard the whole list. Stripping it turns ",a.jpg,b.jpg" into
                // ["a.jpg", "b.jpg"].
                if (!StringUtils.isEmpty(img) && img.startsWith(",")) {
                    img = img.substring(1);
                }
                // Splitting an empty string gives [""], so imgs[0] always exists. split() also
                // drops trailing empty parts, so "a.jpg," gives ["a.jpg"].
                String[] imgs = img.split(",");
                // An empty first element means there are no images, and the result is an empty
                // array rather than null.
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
                // Prices come in hundredths. For example, 1999 becomes 19.99f; the value is
                // computed as a double and then narrowed to float. A missing price gives 0.
                bean.setPrice((float) (json.optLong("price") * 0.01));
                bean.setCostPrice((float) (json.optLong("basePrice") * 0.01));
                bean.setStore(json.optLong("store"));
                bean.setSales(json.optLong("volume"));
                bean.setUrl(json.optString("detailUrl"));
                bean.setRecruitLink(json.optString("recruitLink"));
                bean.setRecommendLink(json.optString("recommendLink"));
                bean.setBookContent(json.optString("contentsSummery"));
                // optString returns "" for a missing key. Checking it first leaves absent times as
                // "" instead of formatting epoch 0.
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
                // When isAgent is missing, the agent flag keeps the Good default. Any non-zero
                // value means agent.
                if (!StringUtils.isEmpty(json.optString("isAgent"))) {
                    bean.setAgent(json.optInt("isAgent") == 0 ? false : true);
                }
                // A missing status counts as online. Otherwise, any non-zero status means online.
                if (StringUtils.isEmpty(json.optString("status"))) {
                    bean.setOnline(true);
                } else {
                    bean.setOnline(json.optInt("status") == 0 ? false : true);
                }
                // Empty commission strings are stored as "0" so that later readers always get a
                // numeric string.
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
                bean.setCommPrice((float) (json.optLong("commissionPrice") * 0.01));
                if (!StringUtils.isEmpty(json.optString("deliverPrice"))) {
                    bean.setFreight((float) (json.optLong("deliverPrice") * 0.01));
                } else {
                    // A freight of -1 marks a missing deliverPrice, which keeps it apart from a
                    // real price of 0.
                    bean.setFreight(-1);
                }
                // The good ships free only when isDeliverFree is exactly 1.
                bean.setPinkage(json.optInt("isDeliverFree") == 1);
                bean.setAgentNum(json.optInt("agentNum"));
                bean.setRongUserId(json.optString("rongUserId"));
                // Contact fields are set only when present, so empty server values never overwrite
                // the Good defaults.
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
                    if (bean.isDiscount()) {
                        // 商品限时折扣对象
                        JSONObject jsonDis = json.getJSONObject("shopGoodsDiscount");
                        Discount dis = new Discount();
                        dis.setId(jsonDis.optString("id"));
                        dis.setShopId(jsonDis.optString("shopId"));
                        dis.setShopMerchandiseId(jsonDis.optString("shopMerchandiseId"));
                        dis.setDiscountPrice((float) (jsonDis.optLong("discountPrice") * 0.01));
                        dis.setStartTime(jsonDis.optLong("startTime"));
                        dis.setEndTime(jsonDis.optLong("endTime"));
                        dis.setIsLimitedPurchase(jsonDis.optInt("isLimitedPurchase") == 1);
                        // limitedNum is read only for limited purchases; otherwise it keeps the
                        // Discount default.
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

                bean.setMGoodType(json.optInt("type"));
                // An empty array is passed as the fallback, so a missing relation list yields an
                // empty media list.
                JSONArray mList = JsonUtils.getJSONArray(json, "merchandiseRelationMerchandiseList", new JSONArray());
                bean.setMMediaList(parseShopRelations(mList));
                if (json.optInt("isGroupBuying") == 1) {
                    bean.setGroupBuy(true);
                    // getJSONObject throws JSONException when shopGoodsGroup is missing. The catch
                    // then drops the whole item even though groupBuy was already set.
                    JSONObject group = json.getJSONObject("shopGoodsGroup");
                    if (group != null) {
                        GroupOn gOn = new GroupOn();
                        gOn.setId(group.optString("id"));
                        gOn.setShopId(group.optString("shopId"));
                        gOn.setShopMerchandiseId(group.optString("shopMerchandiseId"));
                        // groupPrice is stored as the raw long, with no 0.01 scaling as the other
                        // prices get.
                        gOn.setGroupPrice(group.optLong("groupPrice"));
                        gOn.setStartTime(group.optLong("startTime"));
                        gOn.setEndTime(group.optLong("endTime"));
                        gOn.setMaxGroupCount(group.optInt("maxGroupCount"));
                        gOn.setGroupingCount(group.optInt("groupingCount"));
                        gOn.setBuyLink(group.optString("groupingUrl"));
                        bean.setGroupOn(gOn);
                    }
                }
                // favouriteTotal is set only when the key is present and not empty; otherwise it
                // keeps the Good default.
                if (!StringUtils.isEmpty(json.optString("favouriteTotal"))) {
                    bean.setFavouriteTotal(json.optInt("favouriteTotal"));
                }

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
        ArrayList<MediaItem> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                JSONObject json = arr.getJSONObject(i);
                // A missing type defaults to 1, so the entry is parsed as a good. Any type other
                // than 1 or 2 adds nothing to the list.
                int type = json.optInt("type", 1);
                switch (type) {
                    case 1: 
                        Good good = new Good();
                        good.setShopGoodId(json.optString("shopRelationId"));
                        good.setBookName(json.optString("shopRelationName"));
                        good.setUrl(json.optString("detailUrl"));
                        // isSelf == 0 marks the relation as an agented good. A missing isSelf also
                        // reads as 0, so it counts as agented.
                        good.setAgent(json.optInt("isSelf") == 0);
                        good.setMGoodType(json.optInt("merchandiseType"));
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
                        // JSONException catch does not handle.
                        good.setPrice(Float.parseFloat(json.optString("price")) / 100f);
                        list.add(good);
                        break;
                    case 2: // 多媒体
                        // A missing mediaType defaults to 1 (article). Values outside 1 to 4 add
                        // nothing.
                        int mType = json.optInt("mediaType", 1);
                        switch (mType) {
                            case 1: // 文章
                                MediaArticle article = new MediaArticle();
                                article.setId(json.optString("shopRelationId"));
                                article.setTitle(json.optString("shopRelationName"));
                                article.setPrimaryImage(json.optString("shopRelationHeadImg"));
                                article.setAuthor(json.optString("author"));
                                article.setUrl(json.optString("detailUrl"));
                                list.add(article);
                                break;
                            case 2: // 图片
                                MediaImage image = new MediaImage();
                                image.setId(json.optString("shopRelationId"));
                                image.setName(json.optString("shopRelationName"));
                                image.setImageUrl(json.optString("shopRelationHeadImg"));
                                image.setAuthor(json.optString("author"));
                                image.setImageUrl(json.optString("detailUrl"));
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
            } catch (JSONException e) {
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
                // Optional contact and agent fields are set only when not empty; otherwise they
                // keep the Agent defaults.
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
                    bean.setAgentTime(json.optString("agentTime"));
                }
                if (!StringUtils.isEmpty(json.optString("agentCategoryId"))) {
                    bean.setAgentCategoryId(json.optString("agentCategoryId"));
                }
                if (!StringUtils.isEmpty(json.optString("shopMerchandiseNum"))) {
                    bean.setShopMerchandiseNum(json.optString("shopMerchandiseNum"));
                }
                // A missing isAllAgent defaults to 0.
                bean.setIsAllAgent(json.optInt("isAllAgent", 0));
                list.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }


    public static ArrayList<SalesReport> parseCommissionDays(JSONArray arr) {
        ArrayList<SalesReport> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                SalesReport report = new SalesReport();
                JSONObject json = arr.getJSONObject(i);
                report.setCreateDay(json.optString("createDay"));
                // Commission and total amounts are stored as raw longs, with no 0.01 scaling.
                report.setCommissionPrice(json.optLong("commissionPrice"));
                report.setTotalPrice(json.optLong("totalPrice"));
                // orderNum is kept as a string, and a missing value gives "".
                report.setOrderNum(json.optString("orderNum"));
                list.add(report);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static Book parseBook(JSONObject json) {
        Book mBook = new Book();
        // Numeric book fields default to 0 when absent. String fields default to "" through
        // optString.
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
        mBook.setPricing(json.optLong("pricing"));
        mBook.setAuthor(json.optString("author"));			//作者
        mBook.setTranslatorName(json.optString("translatorName"));	 //翻译
        mBook.setIllustrationPeople(json.optString("illustrationPeople"));		//插图作者
        mBook.setLanguage(json.optInt("language", 0));			//语言
        mBook.setWordsNum(json.optString("wordsNum"));			//字数
        mBook.setPartsNum(json.optString("partsNum"));				//册数
        mBook.setFormat(json.optString("format"));			//开本
        mBook.setPage(json.optString("page"));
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
        // When the first part is empty, for example ",b.jpg", the raw string set above is kept.
        // "a.jpg,b.jpg" becomes "a.jpg".
        if (!StringUtils.isEmpty(json.optString("picurl"))) {
            String[] imgs = json.optString("picurl").split(",");
            if (!StringUtils.isEmpty(imgs[0])) {
                mBook.setPicurl(imgs[0]);
            }
        }
        mBook.setPictureImg(json.optString("pictureImg"));		//图片
        // Same rule as picurl: "x.jpg,y.jpg" becomes "x.jpg". A value with an empty first part is
        // kept unsplit.
        if (!StringUtils.isEmpty(json.optString("pictureImg"))) {
            String[] imgs = json.optString("pictureImg").split(",");
            if (!StringUtils.isEmpty(imgs[0])) {
                mBook.setPictureImg(imgs[0]);
            }
        }
        mBook.setPicurllarge(json.optString("picurllarge"));	//大图
        mBook.setInvalidFlag(json.optInt("invalidFlag", 0));
        mBook.setDangParentCategoryId(json.optInt("dangParentCategoryId", 0)); //当当分类
        mBook.setDangCategoryId(json.optInt("dangCategoryId", 0));
        mBook.setCategoryId(json.optString("categoryId"));
        return mBook;
    }

    public static ArrayList<Book> parseBooks2(JSONArray arr) {
        ArrayList<Book> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                JSONObject json = arr.getJSONObject(i);
                // parseBook only uses opt getters, so the only JSONException here comes from
                // getJSONObject on a non-object entry.
                list.add(parseBook(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static ArrayList<Buyer> parseOrders2(JSONArray arr) {
        ArrayList<Buyer> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                Buyer bean = new Buyer();
                JSONObject json = arr.getJSONObject(i);
                bean.setBuyerId(json.opt("buyerUserId").toString());
                bean.setBuyerName(json.optString("userName"));
                bean.setBuyerPhone(json.optString("buyerMobile"));
                bean.setBuyerRemark(json.optString("comment"));
                bean.setContactAddress(json.optString("contactAddress"));
                bean.setContactMobile(json.optString("contactMobile"));
                bean.setContactName(json.optString("contactName"));
                bean.setContactEmail(json.optString("rongUserId"));
                bean.setDealCount(json.optInt("ratingTotal"));
                // total must be an integer string, for example "12" gives 12.
                bean.setOrderCount(Integer.parseInt(json.opt("total").toString()));
                String priceCount = json.opt("totalAmount").toString();
                // An empty totalAmount counts as 0. Any other value must parse as a long.
                bean.setPriceCount(StringUtils.isEmpty(priceCount) ? 0 : Long.parseLong(priceCount));
                list.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static ArrayList<BuyerOrder> parseOrderSummaries(JSONArray arr) {
        ArrayList<BuyerOrder> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                BuyerOrder bean = new BuyerOrder();
                JSONObject json = arr.getJSONObject(i);
                bean.setOrderId(json.optString("no"));
                bean.setTitle(json.optString("title"));
                String price = json.opt("totalPrice").toString();
                // An empty totalPrice counts as 0. The amount is kept as the raw long, without
                // scaling.
                bean.setPrice(StringUtils.isEmpty(price) ? 0 : Long.parseLong(price));
                bean.setBuyerName(json.optString("consignee"));
                bean.setAgent(json.optBoolean("distributor"));
                bean.setState(json.optString("status"));
                bean.setTime(DateUtils.format(json.optLong("createTime"), DateUtils.DATE_FORMAT));
                bean.setImage(json.optString("previewImg"));
                list.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static ArrayList<IMessage> parseMessages(JSONArray arr) {

        ArrayList<IMessage> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                IMessage message = new IMessage();
                JSONObject json = arr.getJSONObject(i);
                message.setId(json.optString("id"));
                message.setTitle(json.optString("title"));
                // createTime is stored as the raw string and is not formatted as a date.
                message.setLastUpdateTime(json.optString("createTime"));
                message.setDetailUrl(json.optString("detailUrl"));
                message.setContent(json.optString("content"));
                // Any non-zero isRead means read. A missing key defaults to 0, so the message
                // counts as unread.
                message.setRead(json.optInt("isRead", 0) == 0 ? false : true);
                list.add(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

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
                // An agent banner needs the string form to be exactly "1". A numeric 1 also prints
                // as "1" through optString.
                bean.setAgent(json.optString("isAgent").equals("1"));
                bean.setCostPrice((float) (json.optLong("basePrice") * 0.01));
                bean.setPrice((float) (json.optLong("price") * 0.01));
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

}
