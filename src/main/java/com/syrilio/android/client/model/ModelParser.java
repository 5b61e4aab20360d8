package com.syrilio.android.client.model;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The book and review lists under the names that the book search and "my comments" screens use;
 * the parsing itself is JsonParser2's.
 */
public class ModelParser {

    public static ArrayList<Book> parseBooks(JSONArray array) {
        return JsonParser2.parseBooks2(array);
    }

    public static ArrayList<Comment> parseReviewList(JSONArray array) {
        return JsonParser2.parseReviewList(array);
    }
}
