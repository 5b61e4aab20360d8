/*
 * Keeps the seller's login state and cached data in preferences through PreferenceUtils, and ties
 * login and logout to the RongCloud and JPush clients. A login counts only when the is_login flag
 * is set, the session is non-empty and getShopInfo returns non-null. The rest stores objects and
 * per-screen search-history lists under fixed keys. The set methods ignore a null argument, so
 * clearing a key takes logout or an empty value.
 */
package com.syrilio.android.client.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.syrilio.android.client.model.MediaSetting;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.model.UserInfo2;
import com.syrilio.android.client.ui.shop.buyer.RongCloudEvent;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

public class UserSession {

    /**
     * 判断用户是否登陆
     *
     * @param context
     * @return
     */
    public static boolean isLoggedIn(Context context) {
        // Checking is not read-only: any failed check rewrites is_login to false and session to
        // "", so a stored session without the flag is erased.
        boolean loggedIn = false;
        boolean isLogin = PreferenceUtils.getBoolean(context, "is_login");
        String session = PreferenceUtils.getString(context, "session");
        if (isLogin && !StringUtils.isEmpty(session) && getShopInfo(context) != null) {
            loggedIn = true;
        } else {
            // 本地改为未登录状态
            PreferenceUtils.putBoolean(context, "is_login", false);
            PreferenceUtils.putString(context, "session", "");
        }
        return loggedIn;
    }

    /**
     * 保存用户登陆成功信息
     */
    public static boolean saveLogin(Context aContext, String aSession, String aToken) {
        // request_id restarts at 1 on every login.
        PreferenceUtils.putInt(aContext, "request_id", 1);
        PreferenceUtils.putString(aContext, "rong_token", aToken);
        PreferenceUtils.putString(aContext, "session", aSession);
        // is_login is written last, after the session and token it stands for.
        PreferenceUtils.putBoolean(aContext, "is_login", true);
        // The chat connection is opened here with the same token just stored under rong_token.
        RongCloudEvent.connect(aToken);
        // Secrets are logged only as "***", and only when logging is enabled in LogUtils.
        LogUtils.logError("LOGIN", "setLogin session", "***");
        LogUtils.logError("LOGIN", "setLogin rongCloud", "***");
        // Always returns true; no step reports failure.
        return true;
    }

    public static boolean setJpushAlias(Context aContext, String aId) {
        // The push alias is "seller_" plus aId, so id 42 gives "seller_42". The null callback
        // means the result of setting it is not observed here.
        JPushInterface.setAlias(aContext, "seller_" + aId, null);
        LogUtils.logError("LOGIN", "setJpushId", "seller_" + aId);
        return true;
    }

    /**
     * 用户成功退出，清除本地数据和融云数据
     */
    public static boolean logout(Context context) {
        // The chat client logs out first, then the push alias is changed, then the local keys are
        // cleared.
        RongIM.getInstance().logout();
        // This replaces the per-seller alias from setJpushAlias with the constant "sellerId".
        JPushInterface.setAlias(context, "sellerId", null);
        PreferenceUtils.putBoolean(context, "is_login", false);
        PreferenceUtils.putString(context, "session", "");
        PreferenceUtils.putString(context, "rong_token", "");
        // putObject is called with null directly, because setShopInfo and setUserInfo ignore null.
        PreferenceUtils.putObject(context, "shopInfo", null);
        PreferenceUtils.putObject(context, "user_info", null);
        // Always true. media_info, sort_info, request_id and every search history survive the
        // logout.
        return true;
    }

    public static boolean clearLoginState(Context context) {
        // An alias for logout, with the same effects on RongIM, JPush and preferences.
        return logout(context);
    }

    /**
     * 获取登陆用户的账号类型（直采账号，动态分销账号，供应商指定账号）
     *
     * @param context
     * @return
     */
    public static int getAccountType(Context context) {
        // 1 is also the answer when there is no shop.
        int accountType = 1;
        Shop shopInfo = getShopInfo(context);
        if (shopInfo != null) {
            // Supplier takes precedence: a supplier shop gives 3 whatever its agentType. Otherwise
            // agentType 2 gives 1, and any other value, 0 included, gives 2.
            if (shopInfo.isSupplier()) {
                accountType = 3;
            } else {
                if (shopInfo.getAgentType() == 2) {
                    accountType = 1;
                } else {
                    accountType = 2;
                }
            }
        }
        return accountType;
    }

    /**
     * 获取 session
     *
     * @param context
     * @return
     */
    public static String getSession(Context context) {
        String session = PreferenceUtils.getString(context, "session");
        // Null and "" both become "", so callers can compare against "" without a null check.
        if (session == null || "".equals(session)) {
            return "";
        }
        return session;
    }

    public static String getSessionId(Context context) {
        return getSession(context);
    }

    /**
     * 保存shopInfo
     *
     * @param context
     * @return
     */
    public static Shop setShopInfo(Context context, Shop shop) {
        // A null shop is not written, so this cannot clear the cached shop; the argument is
        // returned unchanged either way.
        if (shop != null) {
            PreferenceUtils.putObject(context, "shopInfo", shop);
        }
        return shop;
    }

    /**
     * 获取shopInfo
     *
     * @param context
     * @return
     */
    public static Shop getShop(Context context) {
        return getShopInfo(context);
    }

    public static Shop getUser(Context context) {
        return getShopInfo(context);
    }

    public static Shop getShopInfo(Context context) {
        // A new Shop is built on each call as the default handed to getObject.
        return PreferenceUtils.getObject(context, "shopInfo", new Shop());
    }

    /**
     * 保存UserInfo
     *
     * @param context
     * @return
     */
    public static UserInfo2 setUserInfo(Context context, UserInfo2 user) {
        if (user != null) {
            // user_info is one of the two objects that logout clears.
            PreferenceUtils.putObject(context, "user_info", user);
        }
        return user;
    }

    /**
     * 获取UserInfo
     *
     * @param context
     * @return
     */
    public static UserInfo2 getUserInfo(Context context) {
        // Like getShopInfo, this builds a fresh default on every call.
        return PreferenceUtils.getObject(context, "user_info", new UserInfo2());
    }


    /**
     * 保存MediaSetting
     *
     * @param context
     * @return
     */
    public static MediaSetting setMediaInfo(Context context, MediaSetting user) {
        if (user != null) {
            // media_info is not cleared by logout, so it carries over to the next account on this
            // install.
            PreferenceUtils.putObject(context, "media_info", user);
        }
        return user;
    }

    /**
     * 获取MediaSetting
     *
     * @param context
     * @return
     */
    public static MediaSetting getMediaInfo(Context context) {
        return PreferenceUtils.getObject(context, "media_info", new MediaSetting());
    }


    /**
     * 在此分销列表搜索记录
     *
     * @param context
     * @return
     */
    public static ArrayList<String> setAgentHistory(Context context, ArrayList<String> list) {
        // Each history has its own key. A null list leaves the stored one in place, and an empty
        // list is the way to clear it.
        if (list != null) {
            PreferenceUtils.putList(context, "agent_history_list", list);
        }
        return list;
    }

    public static ArrayList<String> getAgentHistory(Context context) {
        // The unchecked cast assumes getList hands back an ArrayList; the empty ArrayList passed
        // in is the default.
        return (ArrayList<String>) PreferenceUtils.getList(context, "agent_history_list", new ArrayList<String>());
    }

    /**
     * 在此直采 商品搜索记录
     *
     * @param context
     * @return
     */
    public static ArrayList<String> setCategoryGoodsHistory(Context context, ArrayList<String> list) {
        if (list != null) {
            // This key is separate from good_history_list, so histories on different screens never
            // mix.
            PreferenceUtils.putList(context, "category_goods_history_list", list);
        }
        return list;
    }

    public static ArrayList<String> getCategoryGoodsHistory(Context context) {
        return (ArrayList<String>) PreferenceUtils.getList(context, "category_goods_history_list", new ArrayList<String>());
    }

    /**
     * 直采列表搜索记录
     *
     * @param context
     * @return
     */
    public static ArrayList<String> setSupplierHistory(Context context, ArrayList<String> list) {
        if (list != null) {
            // supplier_history_list is distinct from supplier_details_history_list further down;
            // writing one leaves the other.
            PreferenceUtils.putList(context, "supplier_history_list", list);
        }
        return list;
    }

    public static ArrayList<String> getSupplierHistory(Context context) {
        return (ArrayList<String>) PreferenceUtils.getList(context, "supplier_history_list", new ArrayList<String>());
    }


    /**
     * 管理作者搜索记录
     *
     * @param context
     * @return
     */
    public static ArrayList<String> setManageArticleHistory(Context context, ArrayList<String> list) {
        if (list != null) {
            // The manage and material article histories use different keys and do not share
            // entries.
            PreferenceUtils.putList(context, "manage_article_history_list", list);
        }
        return list;
    }

    public static ArrayList<String> getManageArticleHistory(Context context) {
        return (ArrayList<String>) PreferenceUtils.getList(context, "manage_article_history_list", new ArrayList<String>());
    }


    /**
     * 素材作者搜索记录
     *
     * @param context
     * @return
     */
    public static ArrayList<String> setMaterialArticleHistory(Context context, ArrayList<String> list) {
        if (list != null) {
            // The material histories for article, audio, video, active, vote and media each keep
            // their own key in this same pattern.
            PreferenceUtils.putList(context, "material_article_history_list", list);
        }
        return list;
    }

    public static ArrayList<String> getMaterialArticleHistory(Context context) {
        return (ArrayList<String>) PreferenceUtils.getList(context, "material_article_history_list", new ArrayList<String>());
    }


    /**
     * 素材音频搜索记录
     *
     * @param context
     * @return
     */
    public static ArrayList<String> setMaterialAudioHistory(Context context, ArrayList<String> list) {
        if (list != null) {
            // Saving here does not touch audio_history_list, which belongs to the other audio
            // screen.
            PreferenceUtils.putList(context, "material_audio_history_list", list);
        }
        return list;
    }

    public static ArrayList<String> getMaterialAudioHistory(Context context) {
        return (ArrayList<String>) PreferenceUtils.getList(context, "material_audio_history_list", new ArrayList<String>());
    }


    /**
     * 素材视频搜索记录
     *
     * @param context
     * @return
     */
    public static ArrayList<String> setMaterialVideoHistory(Context context, ArrayList<String> list) {
        if (list != null) {
            // material_video_history_list and video_history_list are separate stores.
            PreferenceUtils.putList(context, "material_video_history_list", list);
        }
        return list;
    }

    public static ArrayList<String> getMaterialVideoHistory(Context context) {
        return (ArrayList<String>) PreferenceUtils.getList(context, "material_video_history_list", new ArrayList<String>());
    }


    /**
     * 素材活动搜索记录
     *
     * @param context
     * @return
     */
    public static ArrayList<String> setMaterialActiveHistory(Context context, ArrayList<String> list) {
        if (list != null) {
            // material_active_history_list is unrelated to active_history_list further down.
            PreferenceUtils.putList(context, "material_active_history_list", list);
        }
        return list;
    }

    public static ArrayList<String> getMaterialActiveHistory(Context context) {
        return (ArrayList<String>) PreferenceUtils.getList(context, "material_active_history_list", new ArrayList<String>());
    }


    /**
     * 素材投票搜索记录
     *
     * @param context
     * @return
     */
    public static ArrayList<String> setMaterialVoteHistory(Context context, ArrayList<String> list) {
        if (list != null) {
            // The material vote history is separate from ballot_history_list.
            PreferenceUtils.putList(context, "material_vote_history_list", list);
        }
        return list;
    }

    public static ArrayList<String> getMaterialVoteHistory(Context context) {
        return (ArrayList<String>) PreferenceUtils.getList(context, "material_vote_history_list", new ArrayList<String>());
    }


    /**
     * 素材媒体号搜索记录
     *
     * @param context
     * @return
     */
    public static ArrayList<String> setMaterialMediaHistory(Context context, ArrayList<String> list) {
        if (list != null) {
            // material_media_history_list is unrelated to media_info, which holds a MediaSetting
            // object.
            PreferenceUtils.putList(context, "material_media_history_list", list);
        }
        return list;
    }

    public static ArrayList<String> getMaterialMediaHistory(Context context) {
        return (ArrayList<String>) PreferenceUtils.getList(context, "material_media_history_list", new ArrayList<String>());
    }


    /**
     * 管理图片搜索记录
     *
     * @param context
     * @return
     */
    public static ArrayList<String> setManageImageHistory(Context context, ArrayList<String> list) {
        if (list != null) {
            // manage_image_history_list and image_history_list are separate stores.
            PreferenceUtils.putList(context, "manage_image_history_list", list);
        }
        return list;
    }

    public static ArrayList<String> getManageImageHistory(Context context) {
        return (ArrayList<String>) PreferenceUtils.getList(context, "manage_image_history_list", new ArrayList<String>());
    }


    /**
     * 直采详情在直采列表搜索记录
     *
     * @param context
     * @return
     */
    public static ArrayList<String> setSupplierDetailsHistory(Context context, ArrayList<String> list) {
        if (list != null) {
            // Renaming this key in only one of the pair orphans saved entries: the getter would
            // read the empty default while the old list stays stored.
            PreferenceUtils.putList(context, "supplier_details_history_list", list);
        }
        return list;
    }

    public static ArrayList<String> getSupplierDetailsHistory(Context context) {
        return (ArrayList<String>) PreferenceUtils.getList(context, "supplier_details_history_list", new ArrayList<String>());
    }


    /**
     * 动态搜索记录
     *
     * @param context
     * @return
     */
    public static ArrayList<String> setCommHistory(Context context, ArrayList<String> list) {
        if (list != null) {
            // comm_history_list follows the same null-ignoring rule as the other setters.
            PreferenceUtils.putList(context, "comm_history_list", list);
        }
        return list;
    }

    public static ArrayList<String> getCommHistory(Context context) {
        return (ArrayList<String>) PreferenceUtils.getList(context, "comm_history_list", new ArrayList<String>());
    }


    /**
     * 库内找供应商搜索记录
     *
     * @param context
     * @return
     */
    public static ArrayList<String> setCooinSupplierHistory(Context context, ArrayList<String> list) {
        if (list != null) {
            // The key keeps the "cooin" spelling of the method name; set and get must use it
            // exactly.
            PreferenceUtils.putList(context, "cooin_supplier_history_list", list);
        }
        return list;
    }

    public static ArrayList<String> getCooinSupplierHistory(Context context) {
        return (ArrayList<String>) PreferenceUtils.getList(context, "cooin_supplier_history_list", new ArrayList<String>());
    }



    /**
     * 在此分销商品搜索记录
     *
     * @param context
     * @return
     */
    public static ArrayList<String> setGoodHistory(Context context, ArrayList<String> list) {
        if (list != null) {
            // good_history_list is distinct from commodity_history_list, which the commodity
            // screen uses.
            PreferenceUtils.putList(context, "good_history_list", list);
        }
        return list;
    }

    public static ArrayList<String> getGoodHistory(Context context) {
        return (ArrayList<String>) PreferenceUtils.getList(context, "good_history_list", new ArrayList<String>());
    }


    /**
     * 在此分销文章搜索记录
     *
     * @param context
     * @return
     */
    public static ArrayList<String> setArticleHistory(Context context, ArrayList<String> list) {
        if (list != null) {
            // article_history_list is distinct from both the manage and the material article keys.
            PreferenceUtils.putList(context, "article_history_list", list);
        }
        return list;
    }

    public static ArrayList<String> getArticleHistory(Context context) {
        return (ArrayList<String>) PreferenceUtils.getList(context, "article_history_list", new ArrayList<String>());
    }




    /**
     * 在此分销图片搜索记录
     *
     * @param context
     * @return
     */
    public static ArrayList<String> setImageHistory(Context context, ArrayList<String> list) {
        if (list != null) {
            // Entries are stored in the order of the list handed in; no trimming or de-duplication
            // happens here.
            PreferenceUtils.putList(context, "image_history_list", list);
        }
        return list;
    }

    public static ArrayList<String> getImageHistory(Context context) {
        return (ArrayList<String>) PreferenceUtils.getList(context, "image_history_list", new ArrayList<String>());
    }


    /**
     * 在此分销音频搜索记录
     *
     * @param context
     * @return
     */
    public static ArrayList<String> setAudioHistory(Context context, ArrayList<String> list) {
        if (list != null) {
            // audio_history_list is kept apart from the material audio history.
            PreferenceUtils.putList(context, "audio_history_list", list);
        }
        return list;
    }

    public static ArrayList<String> getAudioHistory(Context context) {
        return (ArrayList<String>) PreferenceUtils.getList(context, "audio_history_list", new ArrayList<String>());
    }




    /**
     * 在此分销视频搜索记录
     *
     * @param context
     * @return
     */
    public static ArrayList<String> setVideoHistory(Context context, ArrayList<String> list) {
        if (list != null) {
            // video_history_list is kept apart from the material video history.
            PreferenceUtils.putList(context, "video_history_list", list);
        }
        return list;
    }

    public static ArrayList<String> getVideoHistory(Context context) {
        return (ArrayList<String>) PreferenceUtils.getList(context, "video_history_list", new ArrayList<String>());
    }



    /**
     * 粉丝订单搜索记录
     *
     * @param context
     * @return
     */
    public static ArrayList<String> setOrderHistory(Context context, ArrayList<String> list) {
        if (list != null) {
            // logout does not clear this key, so order searches carry over to the next account
            // that logs in on this install.
            PreferenceUtils.putList(context, "order_history_list", list);
        }
        return list;
    }

    public static ArrayList<String> getOrderHistory(Context context) {
        return (ArrayList<String>) PreferenceUtils.getList(context, "order_history_list", new ArrayList<String>());
    }


    /**
     * 我报名的活动搜索记录
     *
     * @param context
     * @return
     */
    public static ArrayList<String> setActiveHistory(Context context, ArrayList<String> list) {
        if (list != null) {
            // active_history_list is separate from material_active_history_list.
            PreferenceUtils.putList(context, "active_history_list", list);
        }
        return list;
    }

    public static ArrayList<String> getActiveHistory(Context context) {
        return (ArrayList<String>) PreferenceUtils.getList(context, "active_history_list", new ArrayList<String>());
    }

    /**
     * 我报名的投票搜索记录
     *
     * @param context
     * @return
     */
    public static ArrayList<String> setBallotHistory(Context context, ArrayList<String> list) {
        if (list != null) {
            // ballot_history_list is separate from material_vote_history_list.
            PreferenceUtils.putList(context, "ballot_history_list", list);
        }
        return list;
    }

    public static ArrayList<String> getBallotHistory(Context context) {
        return (ArrayList<String>) PreferenceUtils.getList(context, "ballot_history_list", new ArrayList<String>());
    }


    /**
     * 保存 sort info
     *
     * @param context
     */
    public static void setSortInfo(Context context, SortInfo sort) {
        if (sort != null) {
            // Unlike the other setters this returns nothing, and a null sort leaves the stored one
            // in place.
            PreferenceUtils.putObject(context, "sort_info", sort);
        }
    }

    /**
     * 获取 sort info
     *
     * @param context
     * @return
     */
    public static SortInfo getSortInfo(Context context) {
        // Falls back to a new SortInfo on each call, and logout does not clear sort_info.
        return PreferenceUtils.getObject(context, "sort_info", new SortInfo());
    }

    /**
     * 我的朋友搜索记录
     *
     * @param context
     * @return
     */
    public static ArrayList<String> setFriendHistory(Context context, ArrayList<String> list) {
        if (list != null) {
            // friend_history_list follows the same null-ignoring rule and is not cleared by
            // logout.
            PreferenceUtils.putList(context, "friend_history_list", list);
        }
        return list;
    }

    public static ArrayList<String> getFriendHistory(Context context) {
        return (ArrayList<String>) PreferenceUtils.getList(context, "friend_history_list", new ArrayList<String>());
    }


    /**
     * 在此直采我的商品搜索记录
     *
     * @param context
     * @return
     */
    public static ArrayList<String> setCommodityHistory(Context context, ArrayList<String> list) {
        if (list != null) {
            // commodity_history_list is distinct from commodity_book_list below.
            PreferenceUtils.putList(context, "commodity_history_list", list);
        }
        return list;
    }

    public static ArrayList<String> getCommodityHistory(Context context) {
        return (ArrayList<String>) PreferenceUtils.getList(context, "commodity_history_list", new ArrayList<String>());
    }


    /**
     * 预订单管理商品搜索记录
     */
    public static ArrayList<String> setCommodityBookList(Context context, ArrayList<String> list) {
        if (list != null) {
            // commodity_book_list has no _history suffix, unlike every other search key here; the
            // getter must use this same string.
            PreferenceUtils.putList(context, "commodity_book_list", list);
        }
        return list;
    }

    public static ArrayList<String> getCommodityBookList(Context context) {
        // A new history needs its own key and a matching set and get pair, and logout leaves it
        // alone unless a line is added there.
        return (ArrayList<String>) PreferenceUtils.getList(context, "commodity_book_list", new ArrayList<String>());
    }
}
