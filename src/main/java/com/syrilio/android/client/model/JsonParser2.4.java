package com.syrilio.android.client.model;

import java.util.ArrayList;

import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// JSON-to-model parsing methods for orders, shops, coupons, group buys, media and similar
// records. Each method reads one JSON array or object.
public class JsonParser2 {

    /**
     * 解析用户的订单列表
     */
    public static ArrayList<Order> parseOrders(JSONArray jsonArray) {
        ArrayList<Order> orders = new ArrayList<Order>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // The try sits inside the loop, so a bad element is logged and skipped while the rest
            // of the array is still parsed. The other list parsers here wrap the whole loop
            // instead, so their first failure ends parsing and returns only the items read so far.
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
                // The value comes from the "orderSource" key even though it is stored in a
                // variable named paySource.
                String paySource = obj.optString("orderSource","");
                // The fallback is null rather than "", so a missing key and an empty value both
                // fail the isEmpty test below and the refund block is skipped.
                String refundTimeline =obj.optString("refundTimeline", null);

                // The refund details are read but not attached to the order.
                OrderRefund orderRefund = new OrderRefund();
                if (!StringUtils.isEmpty(refundTimeline)) {
                    // This re-reads the same array element already held in obj and looks up the
                    // same refundTimeline key, this time as an object.
                    JSONObject refundJsonObject = JsonUtils.getJSONObject(jsonArray.getJSONObject(i), "refundTimeline", (JSONObject) null);
                    if (refundJsonObject != null) {
                        String applyTime = refundJsonObject.optString("applyTime", "");
                        String handleTime = refundJsonObject.optString("handleTime", "");
                        String approveResult = refundJsonObject.optString("approveResult", "");
                        String remark = refundJsonObject.optString("remark", "");
                        String reply = refundJsonObject.optString("reply", "");
                        String reason = refundJsonObject.optString("reson", "");
                        String refundTime = refundJsonObject.optString("refundTime", "");
                        // getBoolean throws when isRefunded is missing or not a boolean. The catch
                        // below then drops this whole order, not just its refund data.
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
                order.setConsignee(consignee);
                order.setDistributor(distributor);
                order.setStatus(status);
                order.setCreateTime(createTime);
                order.setPreviewImg(previewImg);
                order.setHaveOptFunc(haveOptFunc);
                order.setAgentShopName(agentShopName);
                order.setSupplierShopName(supplierShopName);
                order.setOrderSource(paySource);

                // parseBoolean gives true only for "true" in any letter case. Missing, empty, "1"
                // or any other text all give false.
                order.setGroupBuy(Boolean.parseBoolean(isGroupBuy));

                orders.add(order);
            } catch (Exception e) { e.printStackTrace(); }
        }
        // The result is never null; an empty input array gives an empty list. The array itself
        // must be non-null, because length() is called outside the try.
        return orders;
    }

    /**
     * 根据json对象解析商品分类列表
     */
    public static ArrayList<SortInfo> parseCategories(JSONArray jsonArray) {
        ArrayList<SortInfo> retCatgs = new ArrayList<SortInfo>();
        // A non-object element makes getJSONObject throw. Parsing stops there and the categories
        // already added are returned.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                SortInfo catg = new SortInfo();
                JSONObject object = jsonArray.getJSONObject(i);
                // optString with no fallback gives "" for a missing key, so every field is a
                // non-null string.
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
        ArrayList<IApplication> retApps = new ArrayList<IApplication>();
        try {
            for (int i = 0; i < array.length(); i++) {
                IApplication app = new IApplication();
                JSONObject object = array.getJSONObject(i);
                app.setAppId(object.optString("appId"));
                // The comparison is exact and case-sensitive. Only "app" sets the flag, and a
                // missing appType reads as "", which gives false.
                app.setApp(object.optString("appType").equals("app"));
                app.setAppName(object.optString("appName"));
                app.setAppIcon(object.optString("appIcon"));
                app.setAppComment(object.optString("appComment"));
                app.setAndroidScheme(object.optString("androidScheme"));
                app.setDownloadUrl(object.optString("downloadUrl"));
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
                // isAllAgent and isFavorite default to 0 when missing or not numeric.
                shop.setIsAllAgent(object.optInt("isAllAgent", 0));
                shop.setIsFavorite(object.optInt("isFavorite", 0));
                shop.setFavoriteNum(object.optString("favoriteNum"));
                // The optString test only checks that agentCount is present and non-empty. If the
                // value is not a JSON object, getJSONObject throws, and the catch below stops the
                // loop for every remaining shop.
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
    public static ArrayList<ShopType> parseRegionCodes(JSONArray array) {
        ArrayList<ShopType> infos = new ArrayList<ShopType>();
        try {
            for (int i = 0; i < array.length(); i++) {
                ShopType info = new ShopType();
                JSONObject object = array.getJSONObject(i);
                // Region entries are stored in ShopType objects using only their code and name.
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
        ArrayList<AgentCategory> infos = new ArrayList<AgentCategory>();
        try {
            for (int i = 0; i < array.length(); i++) {
                AgentCategory info = new AgentCategory();
                JSONObject object = array.getJSONObject(i);
                // agentNumber is read as text and stored without any parsing.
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
        Commission shopAgentInfo = new Commission();
        // Each field is copied only when its text is non-empty, so missing or empty values keep
        // whatever default Commission already has. jo must be non-null, because optString is
        // called on it directly.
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
        ArrayList<Coupon> coupons = new ArrayList<Coupon>();
        try {
            for (int i = 0; i < array.length(); i++) {
                Coupon coupon = new Coupon();
                JSONObject object = array.getJSONObject(i);
                // optInt and optLong give 0 for missing or non-numeric values, so a 0 id, count or
                // time cannot be told apart from an absent one.
                coupon.setCouponId(object.optInt("couponId"));
                coupon.setShopId(object.optInt("shopId"));
                // Amounts and times are stored as the raw longs from the JSON, with no unit
                // conversion, unlike the prices in parseGroupTeams.
                coupon.setDiscountValue(object.optLong("discountValue"));
                coupon.setEffectiveValue(object.optLong("effectiveValue"));
                coupon.setTotalCount(object.optInt("totalCount", 0));
                coupon.setCollectCount(object.optInt("collectCount", 0));
                coupon.setSupplierShopName(object.optString("supplierShopName"));
                coupon.setMaxCollectCount(object.optInt("maxCollectCount", 0));
                coupon.setUsedCount(object.optInt("usedCount", 0));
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
        ArrayList<CouponRecord> records = new ArrayList<CouponRecord>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                CouponRecord record = new CouponRecord();
                // couponRecordId is read as a long while couponId and the other ids are read as
                // ints, so they must match the setter types in CouponRecord.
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

                String imgUrls = object.optString("imgUrls");
                // Exactly one leading comma is removed before splitting. For example,
                // ",a.jpg,b.jpg" becomes {"a.jpg", "b.jpg"}, and trailing empty parts are dropped
                // by split.
                if (!StringUtils.isEmpty(imgUrls) && imgUrls.startsWith(",")) {
                    imgUrls = imgUrls.substring(1);
                }
                String[] thumbnailImages = imgUrls.split(",");
                // split on an empty string yields {""}, so a missing or empty imgUrls gives a
                // zero-length array rather than one blank URL. If the first part is still empty,
                // as with ",,a.jpg", the whole list is treated as empty.
                if (!StringUtils.isEmpty(thumbnailImages[0])) {
                    groupBuy.setImgUrls(thumbnailImages);
                } else {
                    groupBuy.setImgUrls(new String[0]);
                }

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
                // optBoolean accepts a boolean true or the string "true". Anything else, including
                // a missing key, gives false.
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
        ArrayList<GroupOnRecord> teams = new ArrayList<GroupOnRecord>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                GroupOnRecord team = new GroupOnRecord();
                // getJSONObject throws when "item" is missing or not an object. That ends the loop
                // and drops this team and all later ones, so the item block only ever runs with a
                // real object.
                JSONObject itemObject = object.getJSONObject("item");
                if (itemObject != null) {
                    Good good = new Good();
                    good.setShopMerchandiseId(itemObject.optString("shopMerchandiseId"));
                    good.setName(itemObject.optString("name"));

                    String imgUrls = itemObject.optString("imgUrls");
                    // Same handling as in parseGroupBuys: one leading comma is stripped, and an
                    // empty first part gives a zero-length array.
                    if (!StringUtils.isEmpty(imgUrls) && imgUrls.startsWith(",")) {
                        imgUrls = imgUrls.substring(1);
                    }
                    String[] thumbnailImages = imgUrls.split(",");
                    if (!StringUtils.isEmpty(thumbnailImages[0])) {
                        good.setImgUrls(thumbnailImages);
                    } else {
                        good.setImgUrls(new String[0]);
                    }

                    // Prices arrive in cents
                    good.setGroupPrice((float)(itemObject.optLong("groupPrice")*0.01));
                    // optLong yields 0 for a missing or non-numeric price, giving 0.0. For
                    // example, 1999 × 0.01 is cast to the float 19.99.
                    good.setOriginPrice((float)(itemObject.optLong("originPrice")*0.01));
                    team.setGood(good);
                }

                team.setGroupId(object.optString("groupId"));
                team.setLeaderName(object.optString("leaderName"));
                team.setLeaderHeadImg(object.optString("leaderHeadImg"));
                // The join counts default to 0 when missing, and the times default to 0 through
                // optLong.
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
        ArrayList<GroupOnMember> members = new ArrayList<GroupOnMember>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                GroupOnMember member = new GroupOnMember();
                member.setGroupId(object.optString("groupId"));
                // userId is kept as a string here, while parseCouponRecords reads userId as an
                // int.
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
                // maxCommission is read as an int here, but parseShops reads the same key as a
                // string.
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
        ArrayList<FreightArea> freightAreas = new ArrayList<FreightArea>();
        try {
            for (int i = 0; i < array.length(); i++) {
                FreightArea freightArea = new FreightArea();
                JSONObject object = array.getJSONObject(i);
                freightArea.setAreaCode(object.optString("areaCode"));

                // areaNameList is read only when it is present and non-empty, and it is then
                // expected to be a JSON array. When it is absent, the area names are left unset on
                // the FreightArea.
                if (!StringUtils.isEmpty(object.optString("areaNameList"))) {
                    ArrayList<String> nameList = new ArrayList<String>();
                    JSONArray areaNameListArray = object.optJSONArray("areaNameList");

                    for(int ii=0; ii<areaNameListArray.length(); ii++) {
                        // optString turns each array element into text; a non-string element is
                        // converted rather than skipped.
                        nameList.add(areaNameListArray.optString(ii));
                    }
                    freightArea.setAreaNames(nameList);
                }

                freightArea.setPrice(object.optLong("price"));
                freightArea.setCreateTime(object.optLong("createTime"));
                freightAreas.add(freightArea);
            }
        } catch (JSONException e) {
            // Only JSONException is handled here, so a NullPointerException from the name loop
            // reaches the caller.
            e.printStackTrace();
        }
        return freightAreas;
    }

    /**
     * 解析自媒体设置; 传入null时返回空对象
     */
    public static MediaSetting parseShop(JSONObject jo) {
        MediaSetting shop = new MediaSetting();
        // A null input returns a MediaSetting with no fields set, never null.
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
            // optInt defaults favoriteTotal to 0 when it is missing.
            shop.setFavoriteTotal(jo.optInt("favoriteTotal"));
        }
        return shop;
    }

    /**
     * 解析推广话题列表
     */
    public static ArrayList<SortInfo> parseTopics(JSONArray array) {
        ArrayList<SortInfo> topics = new ArrayList<SortInfo>();
        try {
            for (int i = 0; i < array.length(); i++) {
                SortInfo topic = new SortInfo();
                JSONObject object = array.getJSONObject(i);
                topic.setId(object.optString("id"));
                // The display name comes from "topicName", not "name" as in the other SortInfo
                // parsers.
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
        ArrayList<SortInfo> types = new ArrayList<SortInfo>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                SortInfo type = new SortInfo();
                type.setId(object.optString("id"));
                type.setName(object.optString("name"));
                type.setSort(object.optString("sort"));
                // A missing or non-numeric wemediaType makes parseLong throw
                // NumberFormatException. The JSONException catch below does not catch it, so it
                // propagates to the caller and no list is returned.
                type.setWemediaType(Long.parseLong(object.optString("wemediaType")));
                types.add(type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return types;
    }

}
