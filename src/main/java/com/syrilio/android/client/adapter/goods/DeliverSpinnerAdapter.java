/*
 * Supplies DeliverCompany rows to a spinner or list. Each row is one inflated item_deliver_spinner
 * layout whose company_code text shows the company's name. The adapter reads the list passed to
 * its constructor by reference, so it shows whatever that list holds at draw time.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.DeliverCompany;

import java.util.ArrayList;

public class DeliverSpinnerAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private ArrayList<DeliverCompany> items;

	public DeliverSpinnerAdapter(Context context, ArrayList<DeliverCompany> itemList) {
		this.context = context;
		items = itemList;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids move when the caller's list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused as it is, and only its text is overwritten, so each bind shows
		// the name at the current position.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_deliver_spinner,
					null);
		}

		TextView statusText = (TextView) convertView
				.findViewById(R.id.company_code);

		DeliverCompany deliverCompany = (DeliverCompany) getItem(position);

		statusText.setText(deliverCompany.getName());

		return convertView;
	}

}
