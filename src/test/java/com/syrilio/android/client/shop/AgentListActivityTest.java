/*
 * Exercises AgentListActivity against a stub TestServer that answers the category list with g1 and
 * g2, the agent list with two shops over two pages, and the move request with success. open()
 * starts the screen with the category name and id as extras. It waits for both the categories and
 * the first page request before a test drives the screen. The tests then act through the row menu,
 * the popup list and its OK button, and check the form fields that reached the server.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.shop.agent.AgentListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The agents of one category: an agent is moved to another category from the popup. */
@RunWith(RobolectricTestRunner.class)
public class AgentListActivityTest {

    private TestServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new TestServer()
                .reply("/agent/manager/agent-category", "{\"statusCode\":0,\"data\":["
                        + "{\"agentShopCategoryId\":\"g1\",\"name\":\"金牌\",\"agentNumber\":\"2\"},"
                        + "{\"agentShopCategoryId\":\"g2\",\"name\":\"银牌\",\"agentNumber\":\"2\"}]}")
                .reply("/agent/manager/cooperateing-agent", "{\"statusCode\":0,\"data\":{\"pages\":2,\"source\":["
                        + "{\"shopId\":\"s1\",\"shopName\":\"小树书店\"},{\"shopId\":\"s2\",\"shopName\":\"童趣书屋\"}]}}")
                .reply("/agent/manager/add-agent-to-category", "{\"statusCode\":0}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** As the agent groups screen opens it for a category. */
    private AgentListActivity open(String categoryId, String name) {
        // The extras are the category name under data and the category id under type.
        Intent intent = new Intent(app, AgentListActivity.class).putExtra("data", name).putExtra("type", categoryId);
        final AgentListActivity activity = Robolectric.buildActivity(AgentListActivity.class, intent).setup().get();
        // Until the categories have come in, the row's 修改分组 only shows a toast.
        TestServer.await(() -> ReflectionHelpers.getField(activity, "categories") != null && server.request("page=1") != null);
        return activity;
    }

    private static void awaitRows(AgentListActivity activity) {
        // Two rows means the stubbed first page of two shops has been shown.
        TestServer.await(() -> ((ListView) activity.findViewById(R.id.good_list)).getAdapter().getCount() >= 2);
    }

    private View popup() {
        // The popup read is the most recent one the application shadow recorded, here the category
        // picker opened by onEdit.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    @Test
    public void movingAnAgentLeavesTheListOnItsOwnCategory() throws Exception {
        AgentListActivity activity = open("g1", "金牌");
        awaitRows(activity);
        // The row's menu item 修改分组.
        activity.onEdit(0);
        ListView rows = (ListView) popup().findViewById(R.id.listview);
        // Picks row 1, the second category g2, by building that row's view and passing it with
        // position and id 1.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        popup().findViewById(R.id.dialog_ok).performClick();
        TestServer.await(() -> server.request("add-agent-to-category") != null);
        assertTrue(server.request("add-agent-to-category").contains("agentCategoryId=g2"));

        activity.onLoadMore();
        TestServer.await(() -> server.request("page=2") != null);
        // The next page still asks for categoryId=g1, the screen's own category, not the one the
        // agent was moved to.
        assertTrue(server.request("page=2"), server.request("page=2").contains("categoryId=g1"));
    }

    @Test
    public void okWithoutATapMovesTheAgentToTheRowShownSelected() throws Exception {
        AgentListActivity activity = open("g2", "银牌");
        awaitRows(activity);
        // Edits the second agent, s2, on the g2 screen and confirms without touching the list.
        activity.onEdit(1);
        popup().findViewById(R.id.dialog_ok).performClick();
        TestServer.await(() -> server.request("add-agent-to-category") != null);
        String sent = server.request("add-agent-to-category");
        // With no tap, the category sent is g1, the row the popup shows as selected.
        assertTrue(sent, sent.contains("agentShopId=s2") && sent.contains("agentCategoryId=g1"));
    }

    @Test
    public void aFailedFirstLoadIsRetriedByATapOnTheErrorView() throws Exception {
        // statusCode 2 makes the first page load fail, which the screen shows through its error
        // view.
        server.reply("/agent/manager/cooperateing-agent", "{\"statusCode\":2,\"msg\":\"系统繁忙\"}");
        AgentListActivity activity = open("g1", "金牌");
        TestServer.await(() -> activity.findViewById(R.id.error_error).getVisibility() == View.VISIBLE);

        server.reply("/agent/manager/cooperateing-agent", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"shopId\":\"s1\",\"shopName\":\"小树书店\"},{\"shopId\":\"s2\",\"shopName\":\"童趣书屋\"}]}}");
        activity.findViewById(R.id.error_error).performClick();
        // Three requests: the categories, the failed first page and the retried one.
        TestServer.await(() -> server.requests.size() == 3);
        awaitRows(activity);
        // After a successful retry the error view is hidden again.
        assertEquals(View.GONE, activity.findViewById(R.id.error_error).getVisibility());
    }
}
