/*
 * Carries a shared goods item (name, description, link, picture URL) as a custom RongCloud
 * message. It is serialized in two ways: as UTF-8 JSON bytes through encode and the byte[]
 * constructor for sending, and field by field through the Parcel constructor and writeToParcel for
 * passing between Android components.
 */
package com.syrilio.android.client.ui.shop.buyer;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.ParcelUtils;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [代表聊天界面和消息列表中的单条商品消息]
 */
@MessageTag(value = "app:custom", flag = 3)
public class RongGoodMessage extends MessageContent {
	private String name;
	/**
	 * May hold HTML; RongGoodMessageProvider strips the tags before showing it in a chat row.
	 */
	private String content;
	private String url;
	private String imgUrl;

	public RongGoodMessage() {
	}

	/**
	 * A key missing from the JSON leaves its field null, and malformed JSON leaves every field
	 * null with the error only logged, so a bad payload yields an empty message instead of an
	 * exception.
	 */
	public RongGoodMessage(byte[] data) {
		JSONObject jsonObject;
		try {
			String jsonStr = new String(data, "UTF-8");
			jsonObject = new JSONObject(jsonStr);
			if (jsonObject.has("name")) {
				name = jsonObject.optString("name");
			}
			if (jsonObject.has("content")) {
				content = jsonObject.optString("content");
			}
			if (jsonObject.has("url")) {
				url = jsonObject.optString("url");
			}
			if (jsonObject.has("imgUrl")) {
				imgUrl = jsonObject.optString("imgUrl");
			}
		} catch (JSONException e) {
			LogUtils.logDebug("GoodMessage", "JSONException", e.getMessage());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}


	@Override
	public byte[] encode() {
		JSONObject jsonObject = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so null fields are left out of the
			// payload and decode back to null.
			jsonObject.put("name", name);
			jsonObject.put("content", content);
			jsonObject.put("url", url);
			jsonObject.put("imgUrl", imgUrl);
			return jsonObject.toString().getBytes("UTF-8");
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e("UnsupportedEncoding", e.getMessage());
		}
		// Reached only after one of the exceptions above was caught.
		return null;
	}

	/**
	 * Reads the four fields in the same order writeToParcel writes them; the two methods must
	 * change together.
	 */
	public RongGoodMessage(Parcel in) {
		this.name = ParcelUtils.readNullableString(in);
		this.content = ParcelUtils.readNullableString(in);
		this.url = ParcelUtils.readNullableString(in);
		this.imgUrl = ParcelUtils.readNullableString(in);
	}
	public static final Parcelable.Creator<RongGoodMessage> CREATOR = new Parcelable.Creator<RongGoodMessage>() {
		public RongGoodMessage createFromParcel(Parcel source) {
			return new RongGoodMessage(source);
		}

		public RongGoodMessage[] newArray(int size) {
			return new RongGoodMessage[size];
		}
	};
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeNullableString(dest, this.name);
		ParcelUtils.writeNullableString(dest, this.content);
		ParcelUtils.writeNullableString(dest, this.url);
		ParcelUtils.writeNullableString(dest, this.imgUrl);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
