/*
 * Checks the promotion screens against a TestServer. The menu opens the group-on screen directly,
 * and for free shipping it first reads the stored setting, then opens the modify screen when a
 * threshold is set or the setup screen when it is empty. The coupon tests cover opening a listed
 * coupon's detail, editing a coupon from its detail screen, and the amount checks on a new coupon.
 * The free-shipping tests check that thresholds are sent and stored as whole cents. setUp builds a
 * fresh PromotionActivity with an empty session shop for every test.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.syrilio.android.client.AppRun;
import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.Coupon;
import com.syrilio.android.client.model.FreeShip;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.shop.promotion.CouponActivity;
import com.syrilio.android.client.ui.shop.promotion.CouponDetailActivity;
import com.syrilio.android.client.ui.shop.promotion.CouponEditActivity;
import com.syrilio.android.client.ui.shop.promotion.FreeShipModifyActivity;
import com.syrilio.android.client.ui.shop.promotion.FreeShippingActivity;
import com.syrilio.android.client.ui.shop.promotion.GroupOnActivity;
import com.syrilio.android.client.ui.shop.promotion.PromotionActivity;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.UserSession;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Promotions: the promotion menu opens group-ons, free shipping as set or still to set, and coupons; a coupon is edited. */
@RunWith(RobolectricTestRunner.class)
public class PromotionActivityTest {

    private static final String FREE = "/marketing/promotion/get-full-free-shipping";
    private TestServer server;
    /**
     * This is the menu screen built in setUp; nextScreen reads the screens it starts.
     */
    private PromotionActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        Application app = RuntimeEnvironment.getApplication();
        UserSession.setShopInfo(app, new Shop());
        activity = Robolectric.buildActivity(PromotionActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits until the menu has started a screen, then takes that intent off the queue so the next
     * call sees only later starts; returns the started class name, or null if there is none.
     */
    private String nextScreen() throws Exception {
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void opensTheFreeShippingScreenThatFits() throws Exception {
        activity.findViewById(R.id.fight_groups_linear).performClick();
        assertEquals(GroupOnActivity.class.getName(), nextScreen());

        // Each press of free shipping reads FREE again, so the reply for that case is set just
        // before the press; here fullPrice is set to 9900.
        server.reply(FREE, "{\"statusCode\":0,\"data\":{\"id\":\"9\",\"fullPrice\":\"9900\"}}");
        activity.findViewById(R.id.free_shipping_linear).performClick();
        assertEquals(FreeShipModifyActivity.class.getName(), nextScreen());

        // An empty fullPrice counts as no threshold even though an id is present.
        server.reply(FREE, "{\"statusCode\":0,\"data\":{\"id\":\"9\",\"fullPrice\":\"\"}}");
        activity.findViewById(R.id.free_shipping_linear).performClick();
        assertEquals(FreeShippingActivity.class.getName(), nextScreen());
    }

    @Test
    public void aFailedFreeShippingReadStaysOnTheMenu() throws Exception {
        server.fail(FREE, 500);
        activity.findViewById(R.id.free_shipping_linear).performClick();
        TestServer.await(() -> ShopToast.last() != null);

        assertEquals("请求失败", ShopToast.last());
        // No screen is started after the failed read.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aCouponOpensItsDetailWhenTheShopMayShareCoupons() throws Exception {
        // The session's shop as the login reads it from the shop's answer.
        UserSession.setShopInfo(RuntimeEnvironment.getApplication(), JsonParser2.parseShopInfo(new JSONObject(
                "{\"statusCode\":0,\"data\":{\"name\":\"Kites\",\"shopId\":\"5\",\"isSupplier\":true,\"isAgent\":false,"
                + "\"isLockAgent\":false,\"isHaveUserAuthentication\":true,\"isHaveEnterpriseAuthentication\":false,"
                + "\"isFullFreeShipping\":false,\"isCouponShareEnabled\":true,\"statistic\":{}}}")));
        // The reply holds two coupons, 31 and 32, and the test opens the second.
        server.reply("/coupon/list/collecting", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"couponId\":31,\"discountValue\":500,\"effectiveValue\":5000,\"totalCount\":10},"
                + "{\"couponId\":32,\"discountValue\":1000,\"effectiveValue\":9000,\"totalCount\":5}]}}");
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
        ListView list = (ListView) coupons.findViewById(R.id.listView);
        // >= 2 ends the wait once both coupons are in the adapter.
        TestServer.await(() -> list.getAdapter().getCount() >= 2);

        // Position 1 is coupon 32; performItemClick runs the list's item listener as a tap would.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(coupons).getNextStartedActivity();
        assertEquals(CouponDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail receives the whole Coupon as the serializable "data" extra.
        assertEquals(32, ((Coupon) next.getSerializableExtra("data")).getCouponId());
    }

    @Test
    public void anEditedCouponIsSentAndTheEditorCloses() throws Exception {
        // The test reads the screen in front through run.top() after run.settle(), and ends with
        // run.stop().
        AppRun run = new AppRun(server);
        // The coupon is parsed by JsonParser2, the same parser the test uses for the coupon list
        // answer.
        Coupon coupon = JsonParser2.parseCoupons(new JSONArray("[{\"couponId\":31,\"discountValue\":500,"
                + "\"effectiveValue\":5000,\"totalCount\":10,\"maxCollectCount\":2,\"startTime\":1700000000000,"
                + "\"endTime\":1800000000000,\"shareText\":\"满50减5\"}]")).get(0);
        // As the coupon list opens a coupon's detail; its 编辑 opens the editor.
        Activity detail = run.start(new Intent(RuntimeEnvironment.getApplication(), CouponDetailActivity.class)
                .putExtra("data", coupon));
        detail.findViewById(R.id.edit_button).performClick();
        run.settle();
        Activity editor = run.top();
        // discountValue 500 shows as 5.00, so the editor divides the stored amount by 100 with two
        // decimals.
        assertEquals("5.00", ((EditText) editor.findViewById(R.id.preferential_amount_edit)).getText().toString());
        ((EditText) editor.findViewById(R.id.issue_number_edit)).setText("120");
        ((EditText) editor.findViewById(R.id.content_edit)).setText("风筝满50减5");
        // The update reply is registered only now, just before the press that sends it.
        server.reply("/coupon/update", "{\"statusCode\":0}");
        editor.findViewById(R.id.complete_btn).performClick();
        run.settle();

        // URLDecoder undoes the form encoding so the Chinese share text compares as typed.
        String sent = URLDecoder.decode(server.request("POST /coupon/update"), "UTF-8");
        // The issue number field is sent as totalCount and the content field as shareText, next to
        // the unchanged couponId.
        assertTrue(sent, sent.contains("couponId=31") && sent.contains("totalCount=120")
                && sent.contains("shareText=风筝满50减5"));
        // After a successful update the editor has closed and the detail screen is on top again.
        assertSame(detail, run.top());
        run.stop();
    }

    @Test
    public void aNewCouponKeepsItsAmountChecks() {
        // As the coupon list's 新建优惠券 opens the editor.
        Activity editor = Robolectric.buildActivity(CouponEditActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), CouponEditActivity.class).putExtra("from", 1)).setup().get();
        EditText discount = editor.findViewById(R.id.preferential_amount_edit);
        // 1000 is over the 999 limit named in the toast.
        discount.setText("1000");
        editor.findViewById(R.id.complete_btn).performClick();
        assertEquals("优惠金额不能大于999", ShopToast.last());
        // 20 passes that check, but an order minimum of 10 falls below it.
        discount.setText("20");
        ((EditText) editor.findViewById(R.id.order_number_edit)).setText("10");
        editor.findViewById(R.id.complete_btn).performClick();
        assertEquals("最小订单金额不能小于优惠金额", ShopToast.last());
        // Neither refusal reaches the add path.
        assertNull(server.request("/coupon/add"));
    }

    @Test
    public void aCouponAmountOfOnlyADecimalPointIsRefusedWithAToast() {
        Activity editor = Robolectric.buildActivity(CouponEditActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), CouponEditActivity.class).putExtra("from", 1)).setup().get();
        ((EditText) editor.findViewById(R.id.preferential_amount_edit)).setText(".");
        // "." alone has no digits, so the amount is refused before any request.
        editor.findViewById(R.id.complete_btn).performClick();

        assertEquals("优惠金额格式不正确", ShopToast.last());
        assertNull(server.request("/coupon/add"));
    }

    @Test
    public void aFreeShippingThresholdOfNineteenNinetyNineIsSentAsWholeCents() throws Exception {
        server.reply("/marketing/promotion/full-free-shipping", "{\"statusCode\":0}");
        Activity screen = Robolectric.buildActivity(FreeShippingActivity.class).setup().get();
        // set_freeship opens a dialog; ShadowDialog.getLatestDialog returns it for the price field
        // and its ok button.
        screen.findViewById(R.id.set_freeship).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.price_edit)).setText("19.99");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        TestServer.await(screen::isFinishing);

        String sent = server.request("POST /marketing/promotion/full-free-shipping");
        // 19.99 must be sent as 1999; requiring a following & or the end of the body rules out a
        // longer number such as 19990.
        assertTrue(sent, sent.contains("fullPrice=1999&") || sent.endsWith("fullPrice=1999"));
    }

    @Test
    public void aChangedThresholdIsKeptWhenNoFreeShippingWasStored() throws Exception {
        server.reply("/marketing/promotion/full-free-shipping", "{\"statusCode\":0}");
        // Nothing is stored under free_ship_info beforehand, so the modify screen starts without a
        // stored FreeShip.
        Activity screen = Robolectric.buildActivity(FreeShipModifyActivity.class).setup().get();
        screen.findViewById(R.id.modify_linear).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.price_edit)).setText("12.5");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        TestServer.await(() -> "修改成功".equals(ShopToast.last()));

        // The null default is cast to FreeShip to pick the typed call; the entered 12.5 has been
        // kept as 1250.
        FreeShip stored = PreferenceUtils.getObject(screen, "free_ship_info", (FreeShip) null);
        assertEquals("1250", stored.getFullPrice());
    }
}
