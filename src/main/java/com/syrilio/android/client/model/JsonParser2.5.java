package com.syrilio.android.client.model;

import java.util.ArrayList;

import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that turn server JSON into model objects. Absent fields fall back to the org.json
 * opt* defaults: "" for strings, 0 for numbers and false for booleans. Each array parser returns a
 * new list and never returns null.
 */
public class JsonParser2 {

	/**
	 * Nothing here can throw JSONException, so there is no catch. Every field is read through
	 * JsonUtils with an explicit fallback; userId is boxed with 0L.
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
		ArrayList<TradeRecord> tradeRecords = new ArrayList<TradeRecord>();
		try {
			// A non-object element makes getJSONObject throw, and the catch returns only the
			// records parsed before it. The other array parsers here behave the same way. A null
			// array throws out of the method.
			for (int i = 0; i < tradeRecordArray.length(); i++) {
				JSONObject obj = tradeRecordArray.getJSONObject(i);
				TradeRecord record = new TradeRecord();
				record.setTradeType(obj.optString("tradeType"));
				record.setMoney(obj.optLong("money"));
				// money and createTime are read as long and default to 0 when missing.
				record.setCreateTime(obj.optLong("createTime"));
				tradeRecords.add(record);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tradeRecords;
	}
	
	public static ArrayList<MyAddress> parseReceiverAddresses(JSONArray addressArray){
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
				// Only 1 marks the default address. A missing key, 0 or any other number gives
				// false.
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
		ArrayList<GoodComment> goodCommentList = new ArrayList<GoodComment>();
		try {
			for (int i = 0; i < ratingArray.length(); i++) {
				JSONObject obj =ratingArray.getJSONObject(i);
				GoodComment comment = new GoodComment();
				comment.setUsername(obj.optString("username"));
				comment.setRating(obj.optInt("rating", 0));
				comment.setContent(obj.optString("content"));
				// createTime and replyTime are kept as strings here. optString turns a numeric
				// value into its text.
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
		ArrayList<VoteComment> votes = new ArrayList<VoteComment>();
		try {
			for (int i = 0; i < votesArray.length(); i++) {
				JSONObject obj = votesArray.getJSONObject(i);
				VoteComment vote = new VoteComment();
				vote.setId(obj.optInt("id", 0));
				vote.setName(obj.optString("name"));
				vote.setImg(obj.optString("img"));
				// optBoolean gives false when the key is missing. It also accepts the strings
				// "true" and "false".
				vote.setRecommend(obj.optBoolean("isRecommend"));
				// Times arrive twice, as strings and as the long fields "longCreateTime" and
				// "longVoteEndTime". Each one is read independently.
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
	
	public static ArrayList<BookCategory> parseCategories2(JSONArray categorieArray) {//主分类
		ArrayList<BookCategory> categories = new ArrayList<BookCategory>();
		try {
			for (int i = 0; i < categorieArray.length(); i++) {
				JSONObject obj = categorieArray.getJSONObject(i);
				BookCategory category = new BookCategory();
				category.setCategoryId(obj.optInt("categoryId", 0));
				category.setName(obj.optString("name"));
				category.setLogo(obj.optString("logo"));
 				// getString throws when a category has no "subCategory" key. The catch after the
 				// loop then ends the whole parse, so only the categories before that one are
 				// returned. An array value passes the emptiness check as its JSON text, for
 				// example "[]", so the length test below is what skips empty children.
 				if (!StringUtils.isEmpty(obj.getString("subCategory"))) {
					 if (obj.getJSONArray("subCategory") != null && obj.getJSONArray("subCategory").length() > 0) {
						 ArrayList<BookCategory> subCategories = new ArrayList<BookCategory>();
						 JSONArray subCategoryArray = obj.getJSONArray("subCategory");
						 for (int j = 0; j < subCategoryArray.length(); j++) {
							 JSONObject subCategoryObj = subCategoryArray.getJSONObject(j);
							 BookCategory subCategory = new BookCategory();
							 // Children copy the parent's id, so this must stay after the parent's
							 // setCategoryId. Level 2 marks children, and the parent gets level 1
							 // further down.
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
				// Both getString checks throw when their key is absent, and one catch covers them.
				// A payload without "bookRelation" therefore leaves the book unset too. A null
				// detail returns an empty BookDetail.
				if (!StringUtils.isEmpty(detail.getString("bookRelation"))) {
					JSONObject obj = detail.getJSONObject("bookRelation");
					BookRelation relation = new BookRelation();
					relation.setBookId(obj.optInt("bookId", 0));
					// Counts are read with optInt and then widened to long, so they stay within
					// int range.
					relation.setFavoriteNum((long) obj.optInt("favoriteNum", 0));
					relation.setIsFavorite(obj.optInt("isFavorite", 0));
					relation.setReadNum((long) obj.optInt("readNum", 0));
					relation.setIsRead(obj.optInt("isRead", 0));
					relation.setLikeNum((long) obj.optInt("likeNum", 0));
					relation.setIsLike(obj.optInt("isLike", 0));
					relation.setDoubanScore(obj.optString("doubanScore"));

					// A missing or non-array "channelList" throws here. The relation fields are
					// already filled, but setBookRelation is never reached, so the relation is
					// dropped.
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
					 bookDetail.setBookRelation(relation);
				}
				if (!StringUtils.isEmpty(detail.getString("bookDetail"))) {
					bookDetail.setBook(parseBook(detail.getJSONObject("bookDetail")));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bookDetail;
	}

	public static ArrayList<RelatedMedia> parseWemedias(JSONArray wemediaArray) {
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
				// The key is read as "creatTime". Without it the time stays 0.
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
		ArrayList<BuyerChannel> buyerChannels = new ArrayList<BuyerChannel>();

		try {
			for (int i = 0; i < channelArray.length(); i++) {
				JSONObject obj = channelArray.getJSONObject(i);
				BuyerChannel channel = new BuyerChannel();
				channel.setChannelNo(obj.optInt("channelNo", 0));
				channel.setChannelName(obj.optString("channelName"));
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
		ArrayList<BookSet> bookSets = new ArrayList<BookSet>();
		try {
			for (int i = 0; i < bookListArray.length(); i++) {
				JSONObject object = bookListArray.getJSONObject(i);
				BookSet bookSet = new BookSet();
				// Ids and counts default to 0, so a list entry without "bookListId" still becomes
				// a BookSet with id 0.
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
		BookSet bookSet = new BookSet();
		// The same fields as in parseBookLists, plus category, age and the nested tag and book
		// arrays. The nested part is parsed inside its own try, so a failure there still returns
		// the fields set above.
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
		JSONArray fitAgeId = JsonUtils.getJSONArray(booklistObj, "fitAgeId", new JSONArray());
		JSONArray fitAge = JsonUtils.getJSONArray(booklistObj, "fitAge", new JSONArray());
		JSONArray tagArray = JsonUtils.getJSONArray(booklistObj, "tagList", new JSONArray());
		JSONArray bookArray = JsonUtils.getJSONArray(booklistObj, "bookList", new JSONArray());
		try{
			// the array forms of fitAgeId and fitAge replace the raw values as comma-joined strings
			StringBuilder idsBuilder = new StringBuilder();
			// Example: fitAgeId [3, 5, 7] becomes "3,5,7" with no trailing comma. An empty array
			// gives "", which still replaces the raw value set before the try.
			for (int j = 0; j < fitAgeId.length(); j++) {
				// getInt throws on a non-numeric entry, which also skips fitAge, tags and books.
				// Fields set before the try keep their values.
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
				// Only each tag's "name" is kept, or "" when a tag has none. A tag that is not an
				// object throws and skips the books.
				tags.add(tagArray.getJSONObject(i).optString("name"));
			}
			bookSet.setTags(tags);
			ArrayList<Book> books = new ArrayList<Book>();
			for (int i = 0; i < bookArray.length(); i++) {
				JSONObject bookObj = bookArray.getJSONObject(i);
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
				// Only 1 marks the drift as original. Any other value, or no key, gives false.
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
		ArrayList<UsedBook> usedBooks = new ArrayList<UsedBook>();
		try {
			for (int i = 0; i < usedBookArray.length(); i++) {
				JSONObject object = usedBookArray.getJSONObject(i);
				UsedBook usedBook = new UsedBook();
				// Seller and merchandise ids are longs, while bookId is an int. Missing flags such
				// as isSellOut read as false.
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
}
