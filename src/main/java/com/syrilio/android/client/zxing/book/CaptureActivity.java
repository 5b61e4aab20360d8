package com.syrilio.android.client.zxing.book;

import android.content.Intent;

import com.syrilio.android.client.ui.shop.goods.BookSearchActivity;
import com.syrilio.android.client.zxing.home.HomeCaptureActivity;

/**
 * 扫描ISBN: the shop keeper's scan of a book's barcode when adding goods. The scanned code goes
 * to the goods book search, which looks it up and opens the goods editor for the book picked.
 */
public class CaptureActivity extends HomeCaptureActivity {

	@Override
	protected void onScanned(String code) {
		Intent intent = new Intent(this, BookSearchActivity.class);
		intent.putExtra("data", code);
		startActivity(intent);
		finish();
	}
}
