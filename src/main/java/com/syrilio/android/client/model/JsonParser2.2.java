package com.syrilio.android.client.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.StringUtils;

/**
 * Static parsers that turn server JSON arrays into model lists. A missing key never fails:
 * optString yields "", and optInt and optLong yield 0 unless a default is passed, so every field
 * always gets a value.
 */
public class JsonParser2 {
	/**
	 * Builds one list of mixed media subclasses and keeps the order of the array. An empty array
	 * gives an empty list, and a null array fails at length().
	 */
	public static ArrayList<MediaItem> parseMixedItems(JSONArray json) {
		ArrayList<MediaItem> items = new ArrayList<MediaItem>();
		JSONObject item = null;
		for (int i = 0; i < json.length(); i++) {
			try {
				item = json.getJSONObject(i);
				// A missing or non-numeric "type" reads as 0. Any value other than 1 to 4 matches
				// no case, so that element is dropped without an entry or a log line.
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
					// Article status stays the raw string, while audio and video below reduce it
					// to a boolean.
					tie.setStatus(item.optString("status"));

					// fall back to the generic id when no wemediaId is given
					if (StringUtils.isEmpty(tie.getWemediaId())) {
						tie.setWemediaId(item.optString("id"));
					}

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
					// Image items keep createTime as the raw long, while the other three types
					// store it already formatted with DATE_FORMAT.
					link.setCreateTime(item.optLong("createTime"));
					// wemediaId is read first, so the "id" fallback applies only when it came back
					// empty.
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
					// Only a status of exactly 1 counts as true. A missing status, 0 or any other
					// number gives false.
					audio.setStatus(item.optInt("status") == 1);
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
					video.setStatus(item.optInt("status") == 1);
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
				// Only getJSONObject can throw here. An element that is not an object is logged
				// and skipped while the loop goes on, so the result can be shorter than the input
				// array.
				e.printStackTrace();
			}
		}
		return items;
	}

	/**
	 * Parses posts into MediaAudio items. The counters pageVisit, enjoy and comments default to 0
	 * when absent.
	 */
	public static ArrayList<MediaAudio> parseWemediaPosts(JSONArray json) {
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
				material.setStatus(item.optInt("status") == 1);
				material.setSource(item.optString("source"));
				material.setSource(item.optString("originalUrl"));

				material.setEnjoy(item.optInt("enjoy", 0));
				material.setComments(item.optInt("comments", 0));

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

	public static ArrayList<MediaVideo> parseWemediaFeeds(JSONArray json) {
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
	 * Unlike the other parsers, article counters stay strings, so a missing pageVisit, enjoy or
	 * comments becomes "" rather than 0.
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

	public static ArrayList<MediaImage> parseWemediaLinks(JSONArray json) {
		ArrayList<MediaImage> list = new ArrayList<MediaImage>();
		JSONObject item = null;
		for (int i = 0; i < json.length(); i++) {
			try {
				item = json.getJSONObject(i);
				MediaImage link = new MediaImage();
				link.setWemediaId(item.optString("wemediaId"));
				link.setTitle(item.optString("title"));
				link.setCategoryId(item.optString("categoryId"));
				link.setCategoryName(item.optString("categoryName"));
				link.setAuthor(item.optString("author"));
				link.setPrimaryImage(item.optString("primaryImage"));
				// The JSON "summary" fills the content field, and this parser never reads
				// "content".
				link.setContent(item.optString("summary"));
				link.setWemediaUrl(item.optString("wemediaUrl"));
				link.setPageVisit(item.optInt("pageVisit", 0));
				link.setCreateTime(item.optLong("createTime"));
				link.setWemediaType(item.optString("wemediaType"));
				link.setPreviewWemediaUrl(item.optString("previewWemediaUrl"));

				list.add(link);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static ArrayList<IMessage> parseShopMessages(JSONArray json) {
		ArrayList<IMessage> list = new ArrayList<IMessage>();
		JSONObject item = null;
		for (int i = 0; i < json.length(); i++) {
			try {
				IMessage message = new IMessage();
				item = json.getJSONObject(i);
				message.setShopMessageId(item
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
				// Any non-zero isRead or isSupplierShop counts as true, so 2 or -1 read the same
				// as 1.
				message.setRead(item.optInt("isRead", 0) != 0);
				message.setNoReadNum(item.optInt("noReadNum", 0));
				message.setSupplierShop(item.optInt("isSupplierShop", 0) != 0);
				message.setLastUpdateTime(item.optString("lastUpdateTime"));
				list.add(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static ArrayList<Evaluate> parseMerchandiseRatings(JSONArray json) {
		ArrayList<Evaluate> list = new ArrayList<Evaluate>();
		JSONObject item = null;
		for (int i = 0; i < json.length(); i++) {
			try {
				Evaluate evaluate = new Evaluate();
				item = json.getJSONObject(i);
				// A missing id becomes 0 rather than null, because optInt falls back to 0 before
				// boxing.
				evaluate.setMerchandiseRatingId(Integer.valueOf(item.optInt("merchandiseRatingId")));
				evaluate.setBuyerUserId(Integer.valueOf(item.optInt("buyerUserId")));
				evaluate.setBuyerMobile(item.optString("buyerMobile"));
				evaluate.setRating(item.optInt("rating", 0));
				evaluate.setComment(item.optString("comment"));
				evaluate.setCreateTime(DateUtils.format(item.optLong("createTime"),
						DateUtils.DATE_TIME_FORMAT));
				evaluate.setShopMerchandiseId(Integer.valueOf(item.optInt("shopMerchandiseId")));
				evaluate.setImgUrl(item.optString("imgUrl"));
				evaluate.setReply(Integer.valueOf(item.optInt("isReply", 0)));
				evaluate.setReplyComment(item.optString("replyComment"));
				// replyTime is formatted only when isReply is exactly 1. Otherwise it keeps
				// whatever Evaluate holds by default, even if the JSON carries a replyTime.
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

	public static ArrayList<SortInfo> parseCategories3(JSONArray json) {
		ArrayList<SortInfo> sorts = new ArrayList<SortInfo>();
		JSONObject item = null;
		for (int i = 0; i < json.length(); i++) {
			try {
				SortInfo sort = new SortInfo();
				item = json.getJSONObject(i);
				sort.setId(item.optString("categoryId"));
				sort.setName(item.optString("categoryName"));
				// The category's "count" goes into the sort field, so getSort on these items
				// returns that count.
				sort.setSort(item.optLong("count"));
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
	 * Same shape as parseSortedNames, except that the name comes from "topicName".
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

	public static ArrayList<MediaActive> parseActivities(JSONArray json) {
		ArrayList<MediaActive> arr = new ArrayList<MediaActive>();
		JSONObject item = null;
		for (int i = 0; i < json.length(); i++) {
			try {
				MediaActive active = new MediaActive();
				item = json.getJSONObject(i);
				// The numeric id is stored as text, so a missing activityId becomes "0".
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
				// A missing activityStatus counts as 1. Values outside 1 to 4 leave the status
				// text unset.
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
				// type defaults to 1 and is stored as a string. For example, a missing type gives
				// "1" and 3 gives "3".
				active.setType(item.optInt("type", 1) + "");
				// forShow defaults to 0 here, so a missing flag gives false. The poll parser below
				// defaults it to 1 instead.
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

	public static ArrayList<MediaBallot> parseActivityPolls(JSONArray json) {
		ArrayList<MediaBallot> votes = new ArrayList<MediaBallot>();
		JSONObject item = null;
		for (int i = 0; i < json.length(); i++) {
			try {
				MediaBallot vote = new MediaBallot();
				item = json.getJSONObject(i);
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
				// A missing pollStatus counts as 1. Anything other than 1 or 2 leaves the status
				// text unset.
				int status = item.optInt("pollStatus", 1);
				if (status == 1) {
					vote.setStatusText("进行中");
				} else if (status == 2) {
					vote.setStatusText("已结束");
				}
				vote.setType(item.optInt("type", 1) + "");
				// Unlike activities, a missing forShow is treated as 1 and gives true.
				vote.setForShow(item.optInt("forShow", 1) == 1);
				votes.add(vote);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return votes;
	}
	
	/**
	 * Always returns a token object, never null. When JsonUtils finds no nested "rongCloudToken"
	 * object, the fields keep their defaults.
	 */
	public static RongCloudToken parseRongCloudToken(JSONObject json) {
		RongCloudToken token = new RongCloudToken();
		JSONObject subJson = JsonUtils.getJSONObject(json, "rongCloudToken", (JSONObject) null);
		if (subJson != null) {
			token.setToken(subJson.optString("token"));
			token.setUserId(subJson.optString("userId"));
			token.setCode(subJson.optString("code"));
		}
		return token;
	}
}
