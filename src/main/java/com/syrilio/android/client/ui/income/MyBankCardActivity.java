/*
 * Lists the shop's bound bank cards, lets the user add one through AddBankCardActivity, and
 * deletes one after confirmation. initData wires the title bar, binds the bankCards list to a
 * BankCardAdapter2 and starts loadBankCards, whose response goes to BankCardListCallback. The
 * adapter calls showDeleteDialog with a row position. A confirmed delete posts to the unbind
 * endpoint.
 */
package com.syrilio.android.client.ui.income;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.BankCardAdapter2;
import com.syrilio.android.client.adapter.BankCardAdapter2.OnCardDeleteListener;
import com.syrilio.android.client.model.ShopInfo;
import com.syrilio.android.client.model.BankCard;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBankCardActivity extends BaseActivity implements OnClickListener, OnCardDeleteListener {
	private ListView cardListView;
	private ImageView backButton,addButton;
	private TextView titleView;
	BankCardAdapter2 cardAdapter;
	ArrayList<BankCard> bankCards = new ArrayList<BankCard>();
	ShopInfo shopInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bank_cards);
		
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		cardListView = (ListView) findViewById(R.id.my_bank_cards_listview);
		backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
		addButton = (ImageView) findViewById(R.id.titlebar_tonglif_home_main);
		titleView = (TextView) findViewById(R.id.titlebar_tonglif_title);
	}

	@Override
	protected void initData() {
		addButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		titleView.setText("我的银行卡");
		addButton.setVisibility(View.VISIBLE);
		addButton.setImageResource(R.drawable.income_bank_add);
		cardAdapter = new BankCardAdapter2(this, bankCards);
		cardListView.setAdapter(cardAdapter);
		cardAdapter.setOnCardDeleteListener(this);
		
		shopInfo = SearchHistoryStore.getShopInfo(this);
		loadBankCards();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_tonglif_back:
			finish();
			break;
		case R.id.titlebar_tonglif_home_main:
			Intent intent = new Intent(this,AddBankCardActivity.class);
			startActivityForResult(intent, 1001);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode, so any child that returns 1002 reruns initData.
		// That builds a new adapter over the same list, registers the listeners again and reloads
		// the cards.
		switch (resultCode) {
		case 1002:
			this.initData();
			break;
		}
	}
	
	@Override
	public void showDeleteDialog(int position) {
		// The last remaining card cannot be deleted; the dialog is built only when there are two
		// or more cards.
		if (bankCards.size() == 1) {
			showToast("至少保留一张银行卡");
		} else {
			final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
			View v = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
			Window window = dialog.getWindow();
			// 50-pixel side padding on the decor view, combined with a MATCH_PARENT width, keeps
			// the dialog full width minus a margin on each side.
			window.getDecorView().setPadding(50, 0, 50, 0);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			dialog.setContentView(v);
			dialog.show();
			TextView text = (TextView) v.findViewById(R.id.tips);
			text.setText("确定删除银行卡吗?");
			View cancelView = v.findViewById(R.id.cancel);
			View okView = v.findViewById(R.id.ok);
			okView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Asks the server to delete the card. It leaves the list the adapter shares only
					// once the server answers statusCode 0.
					HttpClient.post().url("https://api.shop.example/shop/account/unbind-bank")
							.addParams("bindBankCardId", bankCards.get(position).getId())
							.build().execute(new StringCallback() {
						@Override
						public void onError(Call request, Exception e) {
							showToast(getString(R.string.request_fail));
						}

						@Override
						public void onResponse(String response) {
							// optInt yields -1 when statusCode is absent, so only an explicit 0
							// removes the card; any other code shows the failure toast.
							if (JsonUtils.parseJSONObject(response, new JSONObject()).optInt("statusCode", -1) == 0) {
								bankCards.remove(position);
								cardAdapter.notifyDataSetChanged();
							} else {
								showToast(getString(R.string.request_fail));
							}
						}
					});
					// The dialog closes as soon as the request is sent, without waiting for the
					// answer. The card removed later is the one at the position passed in when the
					// dialog opened.
					dialog.dismiss();
				}
			});
			cancelView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}
	
	private void loadBankCards() {
		// The progress indicator is shown before the GET. The request has no parameters, and
		// BankCardListCallback is given this activity.
		showProgress();
		String url = "https://api.shop.example/shop/account/bank";
		HttpClient.get().url(url).build().execute(new BankCardListCallback(this));
	}
	/**
	 * Builds a new list of BankCard from the response's data array, with an empty array given as
	 * the fallback, and leaves the bankCards field untouched. Each field is read with an
	 * empty-string default, and isDefault is kept as text. An entry that throws JSONException is
	 * skipped, so the result can be shorter than the array.
	 */
	private ArrayList<BankCard> parseBankCards(JSONObject jsonObj) {
		JSONArray cards = JsonUtils.getJSONArray(jsonObj, "data", new JSONArray());
		ArrayList<BankCard> bankCards = new ArrayList<BankCard>();
		for (int i = 0; i < cards.length(); i++) {
			try {
				BankCard bc = new BankCard();
				String id = JsonUtils.getString(cards.getJSONObject(i), "id", "");
				String cardno = JsonUtils.getString(cards.getJSONObject(i), "no", "");
				String accountname = JsonUtils.getString(cards.getJSONObject(i), "accountname", "");
				String isdefault = JsonUtils.getString(cards.getJSONObject(i), "isDefault", "");
				String bankName = JsonUtils.getString(cards.getJSONObject(i), "bankName", "");
				bc.setId(id);
				bc.setNo(cardno);
				bc.setAccountName(accountname);
				bc.setIsDefault(isdefault);
				bc.setBankName(bankName);
				bankCards.add(bc);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return bankCards;
	}
}
