package com.syrilio.android.client.model;

import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.xiaofeng.image.core.ImageLoader;
import com.xiaofeng.image.core.listener.ImageLoadListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json数据对象解析
 */
public class JsonParser2 {


    /**
     * 店铺信息
     */
    public static Shop parseShopInfo(JSONObject json){
        Shop bean=new Shop();
        // Without a data object the Shop comes back with no fields set. This method never returns
        // null.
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
                // The server key is areaCode, stored here as addressCode.
                bean.setAddressCode(mData.optString("areaCode"));
                bean.setAddress(mData.optString("address"));
                bean.setFullAddress(mData.optString("fullAddress"));
                bean.setRefundAssure(mData.optString("refundAssure"));
                bean.setCarriage(mData.optString("carriage"));
                bean.setStatus(mData.optString("status"));
                // getBoolean throws JSONException when a flag is absent or is not a boolean, and
                // that skips every setter below it. Fields already set above stay in the returned
                // Shop.
                bean.setSupplier(mData.getBoolean("isSupplier"));
                bean.setAgent(mData.getBoolean("isAgent"));
                bean.setLockAgent(mData.getBoolean("isLockAgent"));
                bean.setHaveUserAuthentication(mData.getBoolean("isHaveUserAuthentication"));
                bean.setHaveEnterpriseAuthentication(mData.getBoolean("isHaveEnterpriseAuthentication"));
                bean.setFullFreeShipping(mData.getBoolean("isFullFreeShipping"));
                bean.setIndexMediaUrl(mData.optString("indexMediaUrl"));
                
                // 预加载头像和二维码
                ImageLoader.getInstance().loadImage(mData.optString("headImg"),(ImageLoadListener) null);
                // Both loads pass a null listener, so nothing here waits for or reads the result.
                ImageLoader.getInstance().loadImage(mData.optString("qrCode"),(ImageLoadListener) null);
                
                // getJSONObject throws when "statistic" is absent, so a missing block also leaves
                // kind, fansNum, the favourite data and agentType unset.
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
                
                // "kind" is tested through its text form, so an absent key yields empty text and
                // leaves kind unset.
                if(!StringUtils.isEmpty(mData.optString("kind"))){
                    JSONObject kind=mData.optJSONObject("kind");
                    ShopType child=new ShopType();
                    if(!StringUtils.isEmpty(kind.optString("code"))){
                        child.setCode(kind.optString("code"));
                    }
                    if(!StringUtils.isEmpty(kind.optString("name"))){
                        child.setName(kind.optString("name"));
                    }
                    bean.setKind(child);
                }

                bean.setFansNum(mData.optString("fansNum"));
                // An absent isFavourite reads as 0.
                bean.setFavoriteFlag(mData.optInt("isFavourite"));
                // favouriteNum is overwritten only when non-empty, so an absent count keeps the
                // Shop's own value.
                if(!StringUtils.isEmpty(mData.optString("favouriteNum"))) {
                    bean.setFavoriteNum(mData.optString("favouriteNum"));
                }
                bean.setAgentType(mData.optInt("agentType",0));
            }catch(JSONException e){
                e.printStackTrace();
            }
        }

        return bean;
    }

    /**
     * 运费设置
     */
    public static Freight parseCountSummary(JSONObject jsonObject) {
        // Without a data object the Freight comes back with no fields set, never null.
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
        AgentShop agentShop = new AgentShop();
        JSONObject json = JsonUtils.getJSONObject(jsonObject, "data", null);
        if (json != null) {
            agentShop.setShopId(json.optString("shopId")); // 店铺ID
            agentShop.setShopName(json.optString("shopName")); // 店铺名称
            agentShop.setHeadImg(json.optString("headImg")); // 头像
            // An absent or non-numeric totalPrice reads as 0.
            agentShop.setTotalPrice(json.optLong("totalPrice")); // 总额
            agentShop.setOrderTotal(json.optString("orderTotal")); // 订单总数
        }
        return agentShop;
    }

    /**
     * 获取实名信息
     */
    public static RealNameInfo parseAuthInfo(JSONObject jsonObject,String type) {
        RealNameInfo realNameInfo = new RealNameInfo();
        JSONObject json = JsonUtils.getJSONObject(jsonObject, "data", null);
        if (json != null) {
            // type must be non-null. For "enterpriseAuth" the company name and business licence
            // number go into the realName and idCardNo fields. Any other type sets only the bank
            // fields.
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
        ArrayList<InventoryTime> records=new ArrayList<>();
        // Each element is parsed on its own. A JSONException skips just that element, and the rest
        // are still returned.
        for(int index=0;index<result.length();index++){
            try {
                InventoryTime record=new InventoryTime();
                JSONObject data=result.getJSONObject(index);
                // Missing numbers become "0", e.g. id 7 gives "7" and a missing lockTime gives
                // "0".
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
    public static ArrayList<LogisticDetail> parseNoticeItems(JSONArray result){
        ArrayList<LogisticDetail> items=new ArrayList<>();
        for(int index=0;index<result.length();index++){
            try {
                LogisticDetail logisticDetail=new LogisticDetail();
                JSONObject item=result.getJSONObject(index);
                // A missing time passes 0 to the formatter. The formatted time is stored in the no
                // field and the context text in the company field.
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
        NetImage image = new NetImage();
        JSONObject json = JsonUtils.getJSONObject(jsonObject, "data", null);
        if (json != null) {
            // An absent wemediaImageId becomes "0".
            image.setImageId(String.valueOf(json.optInt("wemediaImageId")));
            image.setUrl(json.optString("wemediaImageUrl"));
        }
        return image;
    }

    /**
     * 首页装修参数
     */
    public static ArrayList<FitmentStyle> parseHomeModules(JSONArray jsonArray) {
        ArrayList<FitmentStyle> fitmentStyles = new ArrayList<>();
        for (int j = 0; j < jsonArray.length(); j++) {
            try {
                FitmentStyle fitmentStyle = new FitmentStyle();
                JSONObject jsonObject = jsonArray.getJSONObject(j);
                int modelType=jsonObject.optInt("modelType");
                int modelStyle=jsonObject.optInt("modelStyle");
                // 模块标题
                fitmentStyle.setTitle(jsonObject.optString("modelTitle"));
                // Maps the server modelType to a module id: 1→10, 5→20, 2→30, 3→40, 4→50. The type
                // id is the module id plus a style index, e.g. type 4 with style 3 gives 53.
                switch (modelType){
                    case 1:
                        fitmentStyle.setModuleId(10);
                        // Type 1 runs the other way: style 2 gives 11 and every other style gives
                        // 12. The remaining types give their "…1" id by default.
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
                // An unknown modelType leaves the module and type ids unset, yet the module is
                // still added below.
                JSONArray items=jsonObject.optJSONArray("items");
                if(items!=null && items.length()>0){
                    ArrayList<Fitment> fitments=new ArrayList<>();
                    for (int i=0;i<items.length();i++){
                        // A non-object entry throws here, and the outer catch then drops the whole
                        // module, not just this item.
                        JSONObject item=items.getJSONObject(i);
                        Fitment fitment=new Fitment();
                        fitment.setName(item.optString("name"));
                        String image =item.optString("image");
                        fitment.setImage(image);
                        String linkType=item.optString("linkType");
                        String linkId=item.optString("linkId");
                        // Any linkType other than "1", "2" or "3" leaves the fitment without a
                        // type or target, but it is still added.
                        switch (linkType){
                            case "1":
                                fitment.setType(1);
                                Good good=new Good();
                                good.setShopGoodId(linkId);
                                // Gives the good a single empty image entry, so its image array is
                                // non-null and non-empty.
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
                                // The item's own image doubles as the video's cover URL.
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
                boolean isActive = JsonUtils.getBoolean(jsonObject, "isActive",false);
                // canRemind passes true as its fallback, while isActive passes false.
                boolean isChecked = JsonUtils.getBoolean(jsonObject, "canRemind",true);
                long times = jsonObject.optLong("createTime");
                bean.setId(id);
                bean.setName(name);
                bean.setShopId(shopId);
                bean.setFriendNum(friendNum);
                bean.setEncodeUsername(encodeUsername);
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
                // JSONException catch does not take it, so it ends the whole method rather than
                // skipping one row.
                bean.setReward("" + (int) (Integer.parseInt(reward)*0.01));
                bean.setLevelReward("" + (int) (Integer.parseInt(levelReward) * 0.01));

                String time = DateUtils.format(times, DateUtils.DATE_MINUTE_FORMAT);
                bean.setTime(time);

                subShops.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return subShops;
    }

    /**
     * 下级收益
     */
    public static ArrayList<IncomeReward> parseChainOrders(JSONArray jsonArray) {
        ArrayList<IncomeReward> chainOrders = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            IncomeReward bean = new IncomeReward();
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String id = jsonObject.optString("orderNo", "");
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
                // "150" becomes "1.5". An empty value throws NumberFormatException out of the
                // method.
                bean.setReward("" + (Double.parseDouble(reward)*0.01));

                time= DateUtils.format(times, DateUtils.DATE_MINUTE_FORMAT);
                bean.setTime(time);
                chainOrders.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return chainOrders;
    }

    /**
     * 佣金订单列表
     */
    public static ArrayList<IncomeOrder> parseCommissionOrders(JSONArray jsonArray) {
        ArrayList<IncomeOrder> chainOrders = new ArrayList<>();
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
                // Unlike the other lists, optMoney and createTime are stored as raw text, neither
                // scaled nor formatted.
                String createTime = jsonObject.optString("createTime", "");
                bean.setOrderNo(orderNo);
                bean.setSeller(seller);
                bean.setBuyer(buyer);
                bean.setCommission(isCommission);
                bean.setImg(img);
                bean.setOptMoney(optMoney);
                bean.setCreateTime(createTime);
                chainOrders.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return chainOrders;
    }

    /**
     * 提现列表
     */
    public static ArrayList<WithdrawLog> parseWithdrawals(JSONArray jsonArray) {
        ArrayList<WithdrawLog> mLists = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                WithdrawLog item = new WithdrawLog();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String time = jsonObject.optString("time", ""); //时间
                String price = jsonObject.optString("optMoney", "");    //金额
                String no = jsonObject.optString("bankCardNo", "");    //银行卡号
                String name = jsonObject.optString("bankName", "");    //银行卡名称
                // When the time key is absent or empty, createTime is used instead. optMoney falls
                // back to disbursement the same way.
                if (StringUtils.isEmpty(time)) {
                    time = jsonObject.optString("createTime", "");
                }
                if (StringUtils.isEmpty(price)) {
                    price = jsonObject.optString("disbursement", "");
                }
                // Either amount source is read in hundredths, e.g. "2500" becomes "25.0". Empty or
                // non-numeric text throws NumberFormatException, which escapes the loop.
                float prices = (float) (Float.parseFloat(price) * 0.01);

                // time must hold whole-number digits. Any other text throws NumberFormatException
                // here.
                String newTime = DateUtils.formatDate(Long.parseLong(time));

                item.setPrice(String.valueOf(prices));
                item.setTime(newTime);
                item.setBankCardNo(no);
                item.setBankName(name);

                mLists.add(item);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return mLists;
    }

    /**
     * 支出列表
     */
    public static ArrayList<Consume> parseDisbursements(JSONArray jsonArray) {
        ArrayList<Consume> mLists = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                Consume item = new Consume();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String orderNo = jsonObject.optString("orderNo", "");
                String createTime = jsonObject.optString("createTime", "");
                // An absent disbursement gives empty text, which throws NumberFormatException out
                // of the method. A value of "500" becomes 5.0.
                float disbursement = (float) (Float.parseFloat(jsonObject.optString("disbursement", "")) * 0.01);

                // 转换金额
                String prices = "" + disbursement;
                // 获取时间
                String time = DateUtils.format(Long.parseLong(createTime), DateUtils.DATE_MINUTE_FORMAT);
                item.setId(orderNo);
                item.setTime(time);
                item.setPrice(prices);
                mLists.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mLists;
    }

    /**
     * 获取链接模板列表
     */
    public static ArrayList<GoodRecommend> parseTemplates(JSONArray jsonArray) {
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
        HomeData bean=new HomeData();
        JSONObject mData=JsonUtils.getJSONObject(jsonObject,"data",null);
        if(mData!=null){
            try {
                // The totals are set first and survive a failure further down. A missing
                // indexBanner, myMedia or mySquare throws and skips every block after it.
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
                ArrayList<BannerItem> bannerList=new ArrayList<BannerItem>();
                for (int i=0 ; i<array.length(); i++){
                    BannerItem chlid=new BannerItem();
                    JSONObject object=array.getJSONObject(i);
                    // img is set only when non-empty. url is set only when linkType is 1, so other
                    // link types leave it unset.
                    if(!StringUtils.isEmpty(object.optString("img"))){
                        chlid.setImg(object.optString("img"));
                    }
                    if(object.optInt("linkType")==1){
                        chlid.setUrl(object.optString("url"));
                    }
                    bannerList.add(chlid);
                }
                bean.setBannerList(bannerList);

                //我的微媒统计
                JSONObject contact = mData.getJSONObject("myMedia");
                if(contact!=null){
                    HomeMedia mHomeMedia=new HomeMedia();
                    mHomeMedia.setMediaName(contact.optString("mediaName"));
                    mHomeMedia.setManifesto(contact.optString("manifesto"));
                    mHomeMedia.setShareSelfMedia(contact.optString("shareSelfMedia"));
                    mHomeMedia.setMediaQrCode(contact.optString("mediaQrCode"));
                    mHomeMedia.setExtensionSelfMedia(contact.optString("extensionSelfMedia"));

                    // 微媒二维码
                    ImageLoader.getInstance().loadImage(contact.optString("mediaQrCode"),(ImageLoadListener) null);

                    bean.setHomeMedia(mHomeMedia);
                }

                //我的广场统计
                JSONObject over = mData.getJSONObject("mySquare");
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

}
