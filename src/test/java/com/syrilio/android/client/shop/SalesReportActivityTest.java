/*
 * Tests that the agent sales-report screen fetches a shop's totals and its per-day report from a
 * local test server and shows both, and that a failed totals request shows the error view. Each
 * test scripts the server's replies before calling open(). That order matters because building and
 * setting up the activity at once starts its requests. TestServer.await then polls until the
 * asynchronous replies have reached the views, and the assertions read those views and the request
 * the server recorded.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.shop.agent.SalesReportActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Agents: an agent shop's sales report, its totals over its days. */
@RunWith(RobolectricTestRunner.class)
public class SalesReportActivityTest {

    private TestServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        app = RuntimeEnvironment.getApplication();
        // The Universal Image Loader singleton must be initialised before anything displays an
        // image through it, so it is set up for each test before the screen is built.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app).build());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SalesReportActivity open() {
        // The shop id extra is what the screen sends on: the first test checks that the totals
        // request carries agentShopId=8.
        Intent intent = new Intent(app, SalesReportActivity.class).putExtra("shop_id", "8");
        return Robolectric.buildActivity(SalesReportActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheTotalsAndTheDays() throws Exception {
        server.reply("/agent/manager/agent-total",
                "{\"statusCode\":0,\"data\":{\"shopId\":\"8\",\"shopName\":\"Tide\",\"headImg\":\"\",\"totalPrice\":1250,\"orderTotal\":\"3\"}}");
        server.reply("/agent/manager/agent-report", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"createDay\":\"2026-01-02\",\"commissionPrice\":100,\"totalPrice\":1000,\"orderNum\":\"2\"},"
                + "{\"createDay\":\"2026-01-01\",\"commissionPrice\":25,\"totalPrice\":250,\"orderNum\":\"1\"}]}}");
        SalesReportActivity activity = open();
        final ListView list = (ListView) activity.findViewById(R.id.activity_sales_report_listview);
        // Waits until the adapter holds both days from the scripted report, so the assertions
        // below never read a half-filled list.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);

        assertEquals("Tide", ((TextView) activity.findViewById(R.id.activity_sales_report_name)).getText().toString());
        // The reply's totalPrice of 1250 must show as 12.5, so the screen is expected to divide
        // the amount by 100 before adding the fixed text around it.
        assertEquals("累计销售12.5元", ((TextView) activity.findViewById(R.id.activity_sales_report_price)).getText().toString());
        assertEquals("共3单", ((TextView) activity.findViewById(R.id.activity_sales_report_num)).getText().toString());
        assertTrue(server.request("/agent/manager/agent-total").contains("agentShopId=8"));
        // Row 0 must be the first entry of the reply, so the screen keeps the server's order of
        // days rather than sorting them.
        View day = list.getAdapter().getView(0, null, list);
        assertEquals("2026-01-02", ((TextView) day.findViewById(R.id.item_sales_report_date)).getText().toString());
    }

    @Test
    public void aFailedTotalShowsTheErrorView() throws Exception {
        // Only the totals path fails, with HTTP 500; the report path gets no scripted reply.
        server.fail("/agent/manager/agent-total", 500);
        final SalesReportActivity activity = open();
        // The error view is shown asynchronously after the failed response arrives, so the test
        // waits for it instead of checking right after open().
        TestServer.await(() -> activity.findViewById(R.id.activity_sales_report_error).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_sales_report_error).getVisibility());
    }
}
