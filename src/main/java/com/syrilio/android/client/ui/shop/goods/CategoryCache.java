/*
 * Keeps the shop's category tree in static fields that every caller shares. parseCategories
 * rebuilds a list of top-level categories and a map from each top-level id to its subcategory
 * list, and the instance getters read from them. Lookups return nothing useful until
 * parseCategories has run. Name lookups return an empty string when no id matches.
 */
package com.syrilio.android.client.ui.shop.goods;

import android.content.Context;

import com.syrilio.android.client.model.SortInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryCache {
	private static CategoryCache instance;

	private CategoryCache() {
	};

	/**
	 * Creates the instance on the first call and returns the same one afterwards, but the category
	 * data lives in static fields and does not depend on the instance.
	 */
	public static CategoryCache getInstance(Context context) {
		if (instance == null) {
			instance = new CategoryCache();
		}
		return instance;
	}

	/**
	 * Top-level categories in the order they appear in the parsed array.
	 */
	private static ArrayList<SortInfo> categories = new ArrayList<SortInfo>();
	/**
	 * Keyed by top-level category id; a category without subcategories maps to a one-item list
	 * holding itself.
	 */
	private static HashMap<String, List<SortInfo>> subCategories = new HashMap<String, List<SortInfo>>();
	@SuppressWarnings("unused")
	private ArrayList<String> categoryIds = new ArrayList<String>();
	@SuppressWarnings("unused")
	private ArrayList<String> categoryNames = new ArrayList<String>();
	@SuppressWarnings("unused")
	private ArrayList<String> subCategoryIds = new ArrayList<String>();
	@SuppressWarnings("unused")
	private ArrayList<String> subCategoryNames = new ArrayList<String>();

	/** 解析分类信息 */
	public static void parseCategories(JSONArray array) {
		try {
			// Both collections are cleared first, so each call replaces the earlier tree instead
			// of appending to it.
			categories.clear();
			subCategories.clear();
			for (int i = 0; i < array.length(); i++) {
				SortInfo category = new SortInfo();
				JSONObject jsonObj = array.getJSONObject(i);
				String id = jsonObj.getString("categoryId"); // 分类id
				String name = jsonObj.getString("name"); // 分类名称
				// 添加一级分类
				category.setId(id);
				category.setName(name);
				categories.add(category);

				// opt returns null only when the key is absent; a present value that is not an
				// array makes getJSONArray throw, which ends parsing.
				if (jsonObj.opt("subCategory") != null) {
					JSONArray subCArray = jsonObj.getJSONArray("subCategory");
					ArrayList<SortInfo> subCategoryList = new ArrayList<SortInfo>();
					for (int j = 0; j < subCArray.length(); j++) {
						SortInfo subCategory = new SortInfo();
						JSONObject subCObject = subCArray.getJSONObject(j);
						String subId = subCObject.getString("categoryId"); // 子分类ID
						String subName = subCObject.getString("name"); // 子分类名称
						subCategory.setId(subId);
						subCategory.setName(subName);
						subCategoryList.add(subCategory);
					}
					subCategories.put(id, subCategoryList);
				} else {
					// 没有子分类，则添加自己
					ArrayList<SortInfo> subCategoryList = new ArrayList<SortInfo>();
					subCategoryList.add(category);
					subCategories.put(id, subCategoryList);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the cached list itself, so a caller that changes it changes the cache.
	 */
	public ArrayList<SortInfo> getCategories() {
		return categories;
	}

	public HashMap<String, List<SortInfo>> getSubCategories() {
		return subCategories;
	}
	
	/** 获取分类名 */
	public String getCategoryName(String categoryId) {
		String categoryName = "";
		// The scan does not stop at a match, so if ids repeat, the last matching name wins; no
		// match leaves the empty string.
		for (int i = 0; i < categories.size(); i++) {
			categoryName = (categories.get(i).getId().equals(categoryId)) ? categories.get(i).getName() : categoryName;
		}
		return categoryName;
	}
	
	/** 获取子分类名 */
	public String getSubCategoryName(String categoryId, String subCategoryId) {
		String subCategoryName = "";
		// An unknown parent id gives a null list and the method returns an empty string; the same
		// last-match rule applies inside the list.
		List<SortInfo> subCategories = this.subCategories.get(categoryId);
		if (subCategories != null) {
			for (int i = 0; i < subCategories.size(); i++) {
				subCategoryName = (subCategories.get(i).getId().equals(subCategoryId)) ? subCategories.get(i).getName()
						: subCategoryName;
			}
		}
		return subCategoryName;
	}
}
