/*
 * Lists buyers with a masked phone number, order count, amount spent and deal count, and gives
 * each row an options button that opens a drop-down menu. showPopup builds a PopupWindow around a
 * DropDownAdapter filled from menuLabels. Entry 0 opens RemarkActivity with the buyer, and entry 1
 * starts a RongIM private chat keyed by the buyer's contact email or shows a toast when that is
 * not possible. The row's position is captured in the listeners, and the buyer is read from the
 * shared buyers list only when a menu entry is picked.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.DropDownAdapter;
import com.syrilio.android.client.model.Buyer;
import com.syrilio.android.client.ui.shop.buyer.RemarkActivity;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

public class BuyerAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Buyer> buyers;
    /**
     * Label order matters: index 0 and 1 are the cases handled by the switch in showPopup.
     */
    private String[] menuLabels = { "备注", "发消息"};

    public BuyerAdapter(Context context, ArrayList<Buyer> buyers) {
        super();
        this.context = context;
        this.buyers = buyers;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return buyers.size();
    }

    @Override
    public Object getItem(int position) {
        return buyers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final BuyerViewHolder holder;
        if (convertView==null) {
            holder = new BuyerViewHolder();
            convertView = inflater.inflate(R.layout.item_buyer_list,null);
            holder.name = (TextView) convertView.findViewById(R.id.buyer_name);
            holder.orderCount = (TextView) convertView.findViewById(R.id.buyer_orderCount);
            holder.priceCount = (TextView) convertView.findViewById(R.id.buyer_priceCount);
            holder.evaluateCount = (TextView) convertView.findViewById(R.id.buyer_evaluateCount);
            holder.optionView = convertView.findViewById(R.id.buyer_option);

            convertView.setTag(holder);
        }else {
            holder = (BuyerViewHolder)convertView.getTag();
        }
        Buyer buyer = buyers.get(position);
        // Keeps the first three characters and everything from index 7 on, for example
        // "12345678901" becomes "123**8901"; the phone must have at least seven characters or
        // substring throws.
        String buyerPhone = buyer.getBuyerPhone().substring(0,3)+"**"+buyer.getBuyerPhone().substring(7,buyer.getBuyerPhone().length());
        holder.name.setText(buyerPhone);
        holder.orderCount.setText(String.valueOf(buyer.getOrderCount()));
        // Dividing by 100.0f gives 12345 as "123.45" but 1000 as "10.0", since String.valueOf does
        // not pad decimals.
        holder.priceCount.setText(String.valueOf(buyer.getPriceCount() / 100.0f));
        holder.evaluateCount.setText(String.valueOf(buyer.getDealCount()));

        // A new listener is set on every bind so that a recycled row's button opens the menu for
        // its current position.
        holder.optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v, position);
            }
        });
        return convertView;
    }

    private final class BuyerViewHolder{
        private TextView name;
        private TextView orderCount;
        private TextView priceCount;
        private TextView evaluateCount;
        private View optionView;
    }

    /**
     * Builds and shows the options menu under the clicked view, and the menu acts on the buyer at
     * the given position.
     */
    private void showPopup(View view, final int position){
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_drop_pop,null);
        // The width is a third of the screen width less 20 px, using integer division: 1080 gives
        // 1060 / 3 = 353; the last argument makes the popup focusable.
        final PopupWindow popupWindow = new PopupWindow(layout, (DisplayUtils2.getScreenWidth(context) - 20) / 3,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background, so only the inflated layout is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        ListView listView = (ListView) layout.findViewById(R.id.listview);
        DropDownAdapter adapter = new DropDownAdapter(context, toList(menuLabels));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int menuPosition, long id) {
                // The buyer is looked up at click time by the captured position, not when the
                // popup was built.
                final Buyer buyer = buyers.get(position);
                // The popup is dismissed before either action so it does not stay over the next
                // screen.
                popupWindow.dismiss();
                switch (menuPosition) {
                    case 0:
                        Intent intent = new Intent(context, RemarkActivity.class);
                        intent.putExtra("buyer",buyer);
                        context.startActivity(intent);
                        break;
                    case 1:
                        // A chat needs both an IM instance and a non-empty contact email; if
                        // either is missing, a toast is shown instead.
                        if (RongIM.getInstance() != null && !StringUtils.isEmpty(buyer.getContactEmail())) {
                            RongIM.getInstance().startPrivateChat(context, buyer.getContactEmail(), buyer.getBuyerName());
                        } else {
                            ToastUtils.showToast(context, "对方处于离线状态");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Anchored below the options view and shifted 5 px to the left.
        popupWindow.showAsDropDown(view,-5,0);
    }

    /**
     * Copies the labels into a new ArrayList on every call, because DropDownAdapter is given an
     * ArrayList.
     */
    private ArrayList<String> toList(String[] menuLabels) {
        ArrayList<String> menu_labels_array = new ArrayList<String>();
        for (String label : menuLabels) {
            menu_labels_array.add(label);
        }
        return menu_labels_array;
    }
}
