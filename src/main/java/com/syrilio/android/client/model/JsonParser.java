/*
 * Turns server JSON into the app's model objects. Each static method takes a JSONArray, a
 * JSONObject or, for topics, the raw reply string, builds a fresh model for each element by
 * copying named keys through setters, and returns the result. Absent keys fall back to the
 * org.json opt defaults (empty string, 0, false) or to explicit defaults such as "0" counts, so a
 * missing field does not stop the parse. Keys read with getJSONArray or getJSONObject are
 * required: when one is missing, the JSONException is caught and printed, and the method returns
 * whatever it had built up to that point. The methods share no state, so they can be called in any
 * order; article details and topics hand their nested lists to JsonParser2.
 */
package com.syrilio.android.client.model;

import java.util.ArrayList;

import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Converts JSON arrays and objects into model lists and objects for media, shops, users,
// orders and categories.
public class JsonParser {

	/**
	 * Builds one Material per array element, in array order. An element that is not an object
	 * makes getJSONObject throw, which ends the loop, so the list keeps only the elements before
	 * it. A null arr throws NullPointerException, and the catch, which handles only JSONException,
	 * does not stop it.
	 */
	public static ArrayList<Material> parseWemediaInfoList(JSONArray arr) {
		ArrayList<Material> list = new ArrayList<Material>();
		try {
			Material info = null;
			JSONObject jsonObject = null;
			for (int i = 0; i < arr.length(); i++) {
				jsonObject = arr.getJSONObject(i);
				info = new Material();
				info.setId(jsonObject.optString("id"));
				info.setShopId(jsonObject.optString("shopId"));
				// type and wemediaType default to 1 when absent or not numeric, while the flag
				// fields below default to 0.
				info.setType(jsonObject.optInt("type", 1));
				info.setWemediaType(jsonObject.optInt("wemediaType", 1));
				info.setImgUrl(jsonObject.optString("imgUrl"));
				info.setImages(jsonObject.optString("images"));
				info.setTitle(jsonObject.optString("title"));
				// An empty or absent referenceCount is stored as "0", so the count is not left
				// blank. For example, {} gives "0" and {"referenceCount":"5"} gives "5".
				if (!StringUtils.isEmpty(jsonObject.optString("referenceCount"))) {
					info.setReferenceCount(jsonObject.optString("referenceCount"));
				} else {
					info.setReferenceCount("0");
				}
				info.setVisitCount(jsonObject.optString("visitCount"));
				info.setSource(jsonObject.optString("source"));
				// createTime is epoch-style long data read with optLong, so it is 0 when absent.
				info.setCreateTime(jsonObject.optLong("createTime"));
				info.setFansCount(jsonObject.optString("fansCount"));
				info.setWemediaCount(jsonObject.optString("wemediaCount"));
				info.setFavoriteCount(jsonObject.optString("favoriteCount"));
				info.setIsReference(jsonObject.optInt("isReference", 0));
				info.setIsFavorite(jsonObject.optInt("isFavorite", 0));
				info.setIsFans(jsonObject.optInt("isFans", 0));
				info.setQq(jsonObject.optString("qq"));
				info.setWechat(jsonObject.optString("wechat"));
				info.setRongUserId(jsonObject.optString("rongUserId"));
				info.setShopName(jsonObject.optString("shopName"));
				info.setUserId(jsonObject.optString("userId"));
				info.setHeadImg(jsonObject.optString("headImg"));
				info.setShareUrl(jsonObject.optString("shareUrl"));
				// activityStatus is set only when the key holds a non-empty value. Otherwise the
				// setter is never called and the Material keeps its own field default instead of
				// being forced to 0 by optInt.
				if (!StringUtils.isEmpty(jsonObject.optString("activityStatus"))) {
					info.setActivityStatus(jsonObject.optInt("activityStatus"));
				}
				info.setIntro(jsonObject.optString("intro"));
				// newShareUrl is set only when it is non-empty, so a blank value from the server
				// does not overwrite the model's default.
				if (!StringUtils.isEmpty(jsonObject.optString("newShareUrl"))) {
					info.setNewShareUrl(jsonObject.optString("newShareUrl"));
				}
				list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * A null input yields an empty MediaArticle rather than null. The three nested arrays are read
	 * with getJSONArray, so a reply missing one of them throws. The fields set before the failing
	 * read stay filled, and the related items or book set after it stay unset.
	 */
	public static MediaArticle parseArticleDetail(JSONObject jsonObject) {
		MediaArticle mediaArticle = new MediaArticle();
		try {
			if (null != jsonObject) {
				mediaArticle.setId(jsonObject.optString("id"));
				mediaArticle.setShopId(jsonObject.optString("shopId"));
				mediaArticle.setCategoryId(jsonObject.optString("categoryId"));
				mediaArticle.setCategoryName(jsonObject.optString("categoryName"));
				mediaArticle.setTitle(jsonObject.optString("title"));
				mediaArticle.setAuthor(jsonObject.optString("author"));
				mediaArticle.setSource(jsonObject.optString("source"));
				mediaArticle.setSource(jsonObject.optString("originalUrl"));
				// The long timestamp is stored as its decimal string, so an absent createTime
				// becomes "0".
				mediaArticle.setCreateTime(String.valueOf(jsonObject.optLong("createTime")));
				mediaArticle.setSummary(jsonObject.optString("summary"));
				mediaArticle.setPrimaryImage(jsonObject.optString("primaryImage"));
				mediaArticle.setContent(jsonObject.optString("content"));
				mediaArticle.setShowShop(jsonObject.optString("showShop"));
				mediaArticle.setStatus(jsonObject.optString("status"));
				mediaArticle.setWemediaType(jsonObject.optString("wemediaType"));
				mediaArticle.setRelMerchandise(jsonObject.optString("relMershandise"));
				mediaArticle.setForShare(jsonObject.optString("forShare"));
				mediaArticle.setOpenComment(jsonObject.optString("openComment"));
				mediaArticle.setTopicId(jsonObject.optString("topicId"));
				mediaArticle.setTopicName(jsonObject.optString("topicName"));
				JSONArray proArray = jsonObject.getJSONArray("shopMerchandiseList");// 商品列表
				// Merchandise rows are parsed by JsonParser2.parseBanners into Good objects, and
				// article rows by parseMixedItems. Both results then go into one MediaItem list.
				ArrayList<Good> products = JsonParser2.parseBanners(proArray);
				JSONArray infoArray = jsonObject.getJSONArray("wemediaList");
				ArrayList<MediaItem> articleInfos = JsonParser2.parseMixedItems(infoArray);
				ArrayList<MediaItem> mixedInfos = new ArrayList<MediaItem>();
				// Products are added before articles, so the related list always runs goods first,
				// then media. addAll compiles only because Good is a MediaItem type.
				mixedInfos.addAll(products);
				mixedInfos.addAll(articleInfos);
				mediaArticle.setRelatedItems(mixedInfos);// 关联的信息列表
				JSONArray bookArray = jsonObject.getJSONArray("bookList");
				// Only the first entry of bookList is used. An empty array leaves the article's
				// book unset.
				if (bookArray.length() > 0) {
					mediaArticle.setBook(JsonParser2.parseBook(bookArray.getJSONObject(0)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mediaArticle;
	}

	/**
	 * Reads only optional keys, so no JSONException can occur and no try block is needed. A null
	 * input returns a MediaImage with no fields set.
	 */
	public static MediaImage parseArticleSummary(JSONObject jsonObject) {
		MediaImage mediaImage = new MediaImage();
		if (null != jsonObject) {
			mediaImage.setId(jsonObject.optString("id"));
			mediaImage.setTitle(jsonObject.optString("title"));
			mediaImage.setAuthor(jsonObject.optString("author"));
			mediaImage.setSummary(jsonObject.optString("summary"));
			mediaImage.setPrimaryImage(jsonObject.optString("primaryImage"));
			mediaImage.setCategoryId(jsonObject.optString("categoryId"));
			mediaImage.setCategoryName(jsonObject.optString("categoryName"));
			mediaImage.setWemediaType(jsonObject.optString("wemediaType"));
			mediaImage.setTopicId(jsonObject.optString("topicId"));
			mediaImage.setTopicName(jsonObject.optString("topicName"));
			mediaImage.setCreateTime(jsonObject.optLong("createTime"));
			// pageVisit falls back to 0 when absent or not numeric.
			mediaImage.setPageVisit(jsonObject.optInt("pageVisit", 0));
			mediaImage.setExtra(jsonObject.optString(""));
		}
		return mediaImage;
	}

	/**
	 * Shop rows reuse Material. The shop's "name" is stored as title and "headImg" as imgUrl,
	 * while shopName is still copied from its own key.
	 */
	public static ArrayList<Material> parseShopList(JSONArray arr) {
		ArrayList<Material> array = new ArrayList<Material>();
		try {
			Material info = null;
			JSONObject jsonObject = null;
			for (int i = 0; i < arr.length(); i++) {
				jsonObject = arr.getJSONObject(i);
				info = new Material();
				info.setId(jsonObject.optString("id"));
				info.setShopId(jsonObject.optString("shopId"));
				info.setTitle(jsonObject.optString("name"));
				info.setImgUrl(jsonObject.optString("headImg"));
				info.setCreateTime(jsonObject.optLong("createTime"));
				info.setWemediaCount(jsonObject.optString("wemediaCount"));
				// An empty or absent fansCount is stored as "0", the same rule that
				// parseWemediaInfoList applies to referenceCount.
				if (!StringUtils.isEmpty(jsonObject.optString("fansCount"))) {
					info.setFansCount(jsonObject.optString("fansCount"));
				} else {
					info.setFansCount("0");
				}
				// isFans and isAttention default to 0 when absent.
				info.setIsFans(jsonObject.optInt("isFans", 0));
				info.setIsAttention(jsonObject.optInt("isAttention", 0));
				info.setShareUrl(jsonObject.optString("shareUrl"));
				info.setShopName(jsonObject.optString("shopName"));
				info.setQq(jsonObject.optString("qq"));
				info.setWechat(jsonObject.optString("wechat"));
				info.setRongUserId(jsonObject.optString("rongUserId"));
				info.setUserId(jsonObject.optString("userId"));
				info.setManifesto(jsonObject.optString("manifesto"));
				array.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Builds one Fans per element. status defaults to 0, and the two timestamps default to 0. A
	 * non-object element ends the list early, as in the other list parsers.
	 */
	public static ArrayList<Fans> parseUserList(JSONArray arr) {
		ArrayList<Fans> list = new ArrayList<Fans>();
		try {
			Fans user = null;
			JSONObject jsonObject = null;
			for (int i = 0; i < arr.length(); i++) {
				jsonObject = arr.getJSONObject(i);
				user = new Fans();
				user.setUserId(jsonObject.optString("userId"));
				user.setUsername(jsonObject.optString("username"));
				user.setPassword(jsonObject.optString("password"));
				user.setNickname(jsonObject.optString("nickname"));
				user.setHeadImg(jsonObject.optString("headImg"));
				user.setStatus(jsonObject.optInt("status", 0));
				user.setCreateTime(jsonObject.optLong("createTime"));
				user.setLastUpdateTime(jsonObject.optLong("lastUpdateTime"));
				user.setFromTerminal(jsonObject.optString("fromTerminal"));
				user.setFromSource(jsonObject.optString("fromSource"));
				user.setGroupName(jsonObject.optString("groupName"));
				user.setGroupId(jsonObject.optString("groupId"));
				list.add(user);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * sort and count are kept as the strings the server sent, not parsed as numbers. A numeric
	 * JSON value becomes its string form through optString.
	 */
	public static ArrayList<SortInfo> parseShopCategoryList(JSONArray arr) {
		ArrayList<SortInfo> array = new ArrayList<SortInfo>();
		try {
			SortInfo categoryInfo = null;
			JSONObject jsonObject = null;
			for (int i = 0; i < arr.length(); i++) {
				categoryInfo = new SortInfo();
				jsonObject = arr.getJSONObject(i);
				categoryInfo.setId(jsonObject.optString("id"));
				categoryInfo.setShopId(jsonObject.optString("shopId"));
				categoryInfo.setName(jsonObject.optString("name"));
				categoryInfo.setSort(jsonObject.optString("sort"));
				categoryInfo.setCount(jsonObject.optString("count"));
				array.add(categoryInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * styleId and isUsing default to 0 when absent, so a style with no isUsing key reads as not in
	 * use.
	 */
	public static ArrayList<CoverStyle> parseThemeStyleList(JSONArray arr) {
		ArrayList<CoverStyle> array = new ArrayList<CoverStyle>();
		try {
			JSONObject jsonObject = null;
			CoverStyle style = null;
			for (int i = 0; i < arr.length(); i++) {
				style = new CoverStyle();
				jsonObject = arr.getJSONObject(i);
				style.setStyleId(jsonObject.optInt("styleId", 0));
				style.setStyleBgUrl(jsonObject.optString("styleBgUrl"));
				style.setIsUsing(jsonObject.optInt("isUsing", 0));
				style.setStyleName(jsonObject.optString("styleName"));
				array.add(style);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Each element is read with getString. An element that fails to convert throws, which ends the
	 * loop and leaves only the strings before it.
	 */
	public static ArrayList<String> parseStringList(JSONArray arr) {
		ArrayList<String> array = new ArrayList<String>();
		try {
			for (int i = 0; i < arr.length(); i++) {
				array.add(arr.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * requireBind is false when absent. A null input returns an entity with no fields set.
	 */
	public static ThreePlatformInfo parseBindingInfo(JSONObject jsonObject) {
		ThreePlatformInfo entity = new ThreePlatformInfo();
		if (null != jsonObject) {
			entity.setRequireBind(jsonObject.optBoolean("requireBind"));
			entity.setBindPlatform(jsonObject.optString("bindPlatform"));
			entity.setBindPlatformToken(jsonObject.optString("bindPlatformToken"));
		}
		return entity;
	}

	public static ArrayList<NetImage> parseBannerImageList(JSONArray array) {
		ArrayList<NetImage> result = new ArrayList<NetImage>();
		try {
			NetImage img = null;
			JSONObject jsonObject = null;
			for (int i = 0; i < array.length(); i++) {
				img = new NetImage();
				jsonObject = array.getJSONObject(i);
				// id and shopId are read as ints and then turned into strings. An absent or
				// non-numeric value becomes "0", and a numeric string such as "12" becomes "12".
				img.setId(String.valueOf(jsonObject.optInt("id", 0)));
				img.setShopId(String.valueOf(jsonObject.optInt("shopId", 0)));
				img.setUrl(jsonObject.optString("url"));
				result.add(img);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * relationId and type default to 0 when absent. newShareUrl is the empty string when absent.
	 */
	public static ArrayList<QuoteItem> parseShareRelationList(JSONArray arr) {
		ArrayList<QuoteItem> list = new ArrayList<QuoteItem>();
		try {
			QuoteItem item = null;
			JSONObject jsonObject = null;
			for (int i = 0; i < arr.length(); i++) {
				item = new QuoteItem();
				jsonObject = arr.getJSONObject(i);
				item.setRelationId(jsonObject.optInt("relationId", 0));
				item.setType(jsonObject.optInt("type", 0));
				item.setNewShareUrl(jsonObject.optString("newShareUrl"));
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Builds two levels: one CategoryList per wemediaType, each holding its CategoryGrid cells in
	 * array order. wemediaCategoryList is required. If one group lacks it, the JSONException ends
	 * the outer loop, and that group and every later one are dropped.
	 */
	public static ArrayList<CategoryList> parseCategoryGroupList(JSONArray arr) {
		ArrayList<CategoryList> list = new ArrayList<CategoryList>();
		try {
			CategoryList category = null;
			JSONObject jsonObject = null;
			for (int i = 0; i < arr.length(); i++) {
				category = new CategoryList();
				jsonObject = arr.getJSONObject(i);
				category.setWemediaType(jsonObject.optInt("wemediaType", 0));
				JSONArray gridArr = jsonObject.getJSONArray("wemediaCategoryList");
				ArrayList<CategoryGrid> gridList = new ArrayList<CategoryGrid>();
				for (int j = 0; j < gridArr.length(); j++) {
					CategoryGrid gridgv = new CategoryGrid();
					JSONObject jsonObject2 = gridArr.getJSONObject(j);
					// Grid id, wemediaType and sort default to 0, so cells with no sort key all
					// share sort value 0.
					gridgv.setId(jsonObject2.optInt("id", 0));
					gridgv.setWemediaType(jsonObject2.optInt("wemediaType", 0));
					gridgv.setSort(jsonObject2.optInt("sort", 0));
					gridgv.setName(jsonObject2.optString("name"));
					gridgv.setImgUrl(jsonObject2.optString("imgUrl"));
					gridList.add(gridgv);
				}
				category.setGridList(gridList);
				list.add(category);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Builds top-level categories whose sub-categories become grid cells. Unlike
	 * parseCategoryGroupList, it reads ids from "categoryId" and does not require the child array.
	 */
	public static ArrayList<CategoryList> parseCategoryTreeList(JSONArray arr) {
		ArrayList<CategoryList> list = new ArrayList<CategoryList>();
		try {
			CategoryList category = null;
			JSONObject jsonObject = null;
			for (int i = 0; i < arr.length(); i++) {
				category = new CategoryList();
				jsonObject = arr.getJSONObject(i);
				category.setCategoryId(jsonObject.optInt("categoryId", 0));
				category.setName(jsonObject.optString("name"));
				category.setLogo(jsonObject.optString("logo"));
				// When "subCategory" is absent or not an array, the category is kept with an empty
				// grid list.
				if (jsonObject.optJSONArray("subCategory") != null) {
					JSONArray gridArr = jsonObject.optJSONArray("subCategory");

					ArrayList<CategoryGrid> gridList = new ArrayList<CategoryGrid>();
					for (int j = 0; j < gridArr.length(); j++) {
						CategoryGrid gridgv = new CategoryGrid();
						// A sub-category that is not an object throws. This ends the whole parse
						// and drops the current category and all later ones.
						JSONObject jsonObject2 = gridArr.getJSONObject(j);
						gridgv.setId(jsonObject2.optInt("categoryId", 0));
						gridgv.setName(jsonObject2.optString("name"));
						gridList.add(gridgv);
					}
					category.setGridList(gridList);
				} else {
					category.setGridList(new ArrayList<CategoryGrid>());
				}
				list.add(category);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Builds one Order per element, each with its consignee, goods and optional refund timeline.
	 * "consignee" and "orderGoods" are required: an order missing either throws, so that order and
	 * every later one are left out of the result.
	 */
	public static ArrayList<Order> parseOrderList(JSONArray orderList) {
		ArrayList<Order> orders = new ArrayList<Order>();
		try {
			JSONObject jsonObject = null;
			for (int i = 0; i < orderList.length(); i++) {
				jsonObject = orderList.getJSONObject(i);
				Order order = new Order();
				order.setNo(jsonObject.optString("no"));
				order.setStatus(jsonObject.optString("status"));
				order.setShopName(jsonObject.optString("shopName"));
				order.setShopId(jsonObject.optString("shopId"));
				order.setServicePhone(jsonObject.optString("servicePhone"));

				// The order's createTime is kept as a string here, while most other parsers in
				// this class read timestamps with optLong.
				order.setCreateTime(jsonObject.optString("createTime"));
				JSONObject consigneeObj = jsonObject.getJSONObject("consignee");
				Consignees consignee = new Consignees();
				consignee.setRealName(consigneeObj.optString("realName"));
				consignee.setMobile(consigneeObj.optString("mobile"));
				consignee.setAddress(consigneeObj.optString("address"));

				consignee.setDeliverContact(consigneeObj.optString("deliverContact"));
				consignee.setDeliverMobile(consigneeObj.optString("deliverMobile"));
				// The consignee's deliverPrice is read as a long (0 when absent), while the
				// order-level deliverPrice below is kept as a string.
				consignee.setDeliverPrice(consigneeObj.optLong("deliverPrice"));// 配送金额
				consignee.setDeliverCompany(consigneeObj.optString("deliverCompany"));// 配送公司
				consignee.setDeliverCompanyCode(consigneeObj.optString("deliverCompanyCode"));// 快递公司编号
				consignee.setDeliverNo(consigneeObj.optString("deliverNo"));// 快递公司单号

				order.setConsignee(consignee);
				JSONArray orderArray = jsonObject.getJSONArray("orderGoods");
				ArrayList<OrderGood> goods = new ArrayList<OrderGood>();
				// Goods keep the array order. price, count and unitPrice stay strings, so any
				// arithmetic on them happens elsewhere.
				for (int j = 0; j < orderArray.length(); j++) {
					JSONObject orderOb = orderArray.getJSONObject(j);
					OrderGood good = new OrderGood();
					good.setShopMerchandiseId(orderOb.optString("shopMerchandiseId"));
					good.setName(orderOb.optString("name"));
					good.setImg(orderOb.optString("img"));
					good.setPrice(orderOb.optString("price"));
					good.setCount(orderOb.optString("count"));
					good.setUnitPrice(orderOb.optString("unitPrice"));
					goods.add(good);
				}
				order.setGoods(goods);

				order.setDeliver(jsonObject.optString("deliver"));
				order.setDeliverPrice(jsonObject.optString("deliverPrice"));
				order.setComment(jsonObject.optString("comment"));
				order.setTotalPrice(jsonObject.optString("totalPrice"));
				order.setPrice(jsonObject.optString("price"));
				// The refund and review flags default to false when absent, and reviewRating
				// defaults to 0.
				order.setHaveRefundApply(jsonObject.optBoolean("haveRefundApply"));
				order.setHaveRefundAssure(jsonObject.optBoolean("haveRefundAssure"));
				order.setHaveReview(jsonObject.optBoolean("haveReview"));
				order.setReviewContent(jsonObject.optString("reviewContent"));
				order.setReviewRating(jsonObject.optInt("reviewRating", 0));
				order.setInvoiceTitle(jsonObject.optString("invoiceTitle"));
				order.setRongCloudId(jsonObject.optString("rongCloudId"));
				order.setPayUrl(jsonObject.optString("payUrl"));
				// The block runs only when "refundTimeline" holds an object; any other value,
				// including JSON null, leaves the refund timeline unset.
				if (jsonObject.optJSONObject("refundTimeline") != null) {
					JSONObject timeline = jsonObject.optJSONObject("refundTimeline");
					OrderRefund ref = new OrderRefund();
					ref.setApplyTime(timeline.optString("applyTime"));
					ref.setHandleTime(timeline.optString("handleTime"));
					ref.setApproveResult(timeline.optString("approveResult"));
					ref.setRemark(timeline.optString("remark"));
					ref.setReply(timeline.optString("reply"));
					ref.setReason(timeline.optString("reson"));
					ref.setRefundTime(timeline.optString("refundTime"));
					// isRefunded is false when absent.
					ref.setRefunded(timeline.optBoolean("isRefunded"));
					order.setRefundTimeline(ref);
				}
				orders.add(order);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orders;
	}

	/**
	 * Builds one GroupOrder per element. The timestamps default to 0 and isPaid defaults to false.
	 */
	public static ArrayList<GroupOrder> parseGroupOrderList(JSONArray arr) {
		ArrayList<GroupOrder> list = new ArrayList<GroupOrder>();
		try {
			GroupOrder group = null;
			JSONObject jsonObject = null;
			for (int i = 0; i < arr.length(); i++) {
				jsonObject = arr.getJSONObject(i);
				group = new GroupOrder();
				group.setOrderNo(jsonObject.optString("orderNo"));
				group.setGroupId(jsonObject.optString("groupId"));
				group.setCreateTime(jsonObject.optLong("createTime"));
				group.setGroupSuccessTime(jsonObject.optLong("groupSuccessTime"));
				group.setGroupEndTime(jsonObject.optLong("groupEndTime"));
				group.setPaid(jsonObject.optBoolean("isPaid"));
				// getJSONObject throws when "item" is absent or not an object, so such an entry
				// ends the loop instead of just leaving the item unset.
				if (jsonObject.getJSONObject("item") != null) {
					JSONObject itemObj = jsonObject.getJSONObject("item");
					GroupGoods item = new GroupGoods();
					item.setShopMerchandiseId(itemObj.optInt("shopMerchandiseId", 0));
					item.setName(itemObj.optString("name"));
					String imgs = itemObj.optString("imgUrls");
					// A single leading comma is removed before splitting. For example,
					// ",a.jpg,b.jpg" becomes {"a.jpg", "b.jpg"}.
					if (!StringUtils.isEmpty(imgs) && imgs.startsWith(",")) {
						imgs = imgs.substring(1);
					}
					String[] img = imgs.split(",");
					// An empty or absent imgUrls splits to {""}. It is replaced by an empty array
					// so callers see zero images instead of one blank URL.
					if (!StringUtils.isEmpty(img[0])) {
						item.setImgUrls(img);
					} else {
						String[] empty = new String[] {};
						item.setImgUrls(empty);
					}
					// The three prices are read as longs and are 0 when absent.
					item.setGroupPrice(itemObj.optLong("groupPrice"));
					item.setOriginPrice(itemObj.optLong("originPrice"));
					item.setPricing(itemObj.optLong("pricing"));
					group.setItem(item);
				}
				group.setStatus(jsonObject.optString("status"));
				// maxJoinCount and joinCount default to 0 when absent.
				group.setMaxJoinCount(jsonObject.optInt("maxJoinCount", 0));
				group.setJoinCount(jsonObject.optInt("joinCount", 0));
				group.setShopId(jsonObject.optString("shopId"));
				group.setShopName(jsonObject.optString("shopName"));
				group.setGroupMerchandiseId(jsonObject.optString("groupMerchandiseId"));
				list.add(group);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Builds one BabyInfo per element. id, userId, shopId and age are ints that default to 0,
	 * while babyName and sex are the empty string when absent.
	 */
	public static ArrayList<BabyInfo> parseBabyInfoList(JSONArray arr) {
		ArrayList<BabyInfo> list = new ArrayList<BabyInfo>();
		try {
			BabyInfo info = null;
			JSONObject jsonObject = null;
			for (int i = 0; i < arr.length(); i++) {
				jsonObject = arr.getJSONObject(i);
				info = new BabyInfo();
				info.setId(jsonObject.optInt("id", 0));
				info.setUserId(jsonObject.optInt("userId", 0));
				info.setShopId(jsonObject.optInt("shopId", 0));
				info.setBabyName(jsonObject.optString("babyName"));
				info.setAge(jsonObject.optInt("age", 0));
				info.setSex(jsonObject.optString("sex"));
				list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * The topics (columns) of a /wemedia/topic/list reply {"statusCode": 0, "data": [topic, …]},
	 * each with its id and name; null when the reply is not a success.
	 */
	public static ArrayList<Category> parseTopicList(String response) {
		JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
		// The -1 fallback makes a reply with no statusCode count as a failure, so it returns null.
		// For example, {"statusCode":1} gives null.
		if (JsonUtils.getInt(json, "statusCode", -1) != 0) {
			return null;
		}
		ArrayList<Category> list = new ArrayList<Category>();
		// Categories follow the order of the list that parseSortedTopics returns, and only each
		// topic's id and name are copied. A reply without "data" is handed an empty JSONArray
		// instead.
		for (SortInfo topic : JsonParser2.parseSortedTopics(JsonUtils.getJSONArray(json, "data", new JSONArray()))) {
			Category category = new Category();
			category.setId(topic.getId());
			category.setName(topic.getName());
			list.add(category);
		}
		return list;
	}
}
