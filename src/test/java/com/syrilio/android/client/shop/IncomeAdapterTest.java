/*
 * Builds IncomeAdapter rows directly from two orders and checks the text of each row. A positive
 * optMoney given in hundredths becomes a plus-signed amount with two decimals and the "收入" status.
 * A negative one keeps its minus sign and shows the "退款" status.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.IncomeAdapter;
import com.syrilio.android.client.model.IncomeOrder;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The income list's rows: amounts come in hundredths, and the sign says income or refund. */
@RunWith(RobolectricTestRunner.class)
public class IncomeAdapterTest {

    /**
     * Fills the fields a row shows; createTime is set to a fixed string that no assertion reads.
     */
    private static IncomeOrder order(String buyer, String orderNo, String optMoney) {
        IncomeOrder order = new IncomeOrder();
        order.setBuyer(buyer);
        order.setOrderNo(orderNo);
        order.setOptMoney(optMoney);
        order.setCreateTime("1700000000000");
        return order;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void incomeAndRefundRows() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<IncomeOrder> orders = new ArrayList<>();
        orders.add(order("Ann", "A1", "1234"));
        orders.add(order("Bo", "B2", "-250"));
        IncomeAdapter adapter = new IncomeAdapter(context, orders);
        // The parent is used only for inflation; getView gets no convertView, so each row is built
        // new.
        FrameLayout parent = new FrameLayout(context);

        View income = adapter.getView(0, null, parent);
        assertEquals("Ann", text(income, R.id.buyer_name));
        assertEquals("订单编号:A1", text(income, R.id.order_id));
        // 1234 hundredths gives 12.34, with a + in front because the amount is positive.
        assertEquals("+12.34", text(income, R.id.income_price));
        assertEquals("收入", text(income, R.id.income_status));

        View refund = adapter.getView(1, null, parent);
        // -250 hundredths gives -2.50: the minus is kept and two decimals are printed.
        assertEquals("-2.50", text(refund, R.id.income_price));
        assertEquals("退款", text(refund, R.id.income_status));
    }
}
