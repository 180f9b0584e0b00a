/*
 * Buys a membership through the recharge list and the pay screen, then follows the unpaid bill
 * into My orders and back to the pay screen once the stub server marks it paid. The pay screen
 * polls bill info on a 5-second timer, which the test advances with the main looper. The test
 * counts those polls in the server log. It also rebuilds the order list to see the paid status.
 */
package com.dalralio.music1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dalralio.music1.AppTestBase;
import com.dalralio.music1.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;

import Bean.GoodsVo_Entity;
import constants.MACRO;
import stubs.server.Accounts;
import stubs.server.ShopApi;

/** Membership purchase and payment; my orders. */
public class MembershipTest extends AppTestBase {

    @Test
    public void purchaseStaysUnpaidIsListedInMyOrdersAndShowsPaidOnceThePaymentServicePays() {
        Accounts.Account member = newMember("abc123");
        logIn(member);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        me(main).findViewById(R.id.textView_huiyuanchongzhi).performClick();
        RechargeActivity recharge = next(main, RechargeActivity.class);
        ListView goods = recharge.findViewById(R.id.lv_list);
        // The goods list loads from the server, so the test waits until all three goods rows are
        // in.
        waitUntil(() -> goods.getAdapter().getCount() == 3);
        View quarter = row(goods, 1);
        assertEquals("季度会员", text(quarter, R.id.textview_name));
        assertEquals("￥80.0元", text(quarter, R.id.textview_price));
        // Row 1 is the quarter package, and the intent it starts carries goods id "2".
        goods.performItemClick(quarter, 1, 1);
        Intent toPay = shadowOf(recharge).getNextStartedActivity();
        assertEquals("2", ((GoodsVo_Entity) toPay.getSerializableExtra(MACRO.NORMAL_OBJ)).getGoodsId());

        SelectPayActivity pay = Robolectric.buildActivity(SelectPayActivity.class, toPay).setup().get();
        assertEquals("订单详情:季度会员\r\n订单金额:80.0", text(pay, R.id.textview_des0));
        ListView payTypes = pay.findViewById(R.id.lv_list);
        waitUntil(() -> payTypes.getAdapter().getCount() == 2);
        pay.findViewById(R.id.textview_finish).performClick();
        // Finishing with no pay type chosen only shows a toast; the server must still hold no bill
        // for the member.
        assertEquals("请选择支付方式!", ShadowToast.getTextOfLatestToast());   // no pay type chosen: no bill
        assertEquals(0, server.shop.bills(member.vipId).size());
        // performItemClick with a null view selects pay type 0, which the stored bill then names.
        payTypes.performItemClick(null, 0, 0);
        pay.findViewById(R.id.textview_finish).performClick();
        // The bill is made on the server before the browser intent is started, so once an activity
        // is pending the bill can be read.
        waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        ShopApi.Bill bill = server.shop.bills(member.vipId).get(0);
        assertEquals("支付宝", bill.pay_type_name);
        Intent browser = shadowOf(pay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(bill.pay_url, browser.getDataString());

        // the pay screen polls bill/info every 5 s; the payment service leaves the bill unpaid
        for (int polls = 1; polls <= 2; polls++) {
            // Each 5 seconds of looper time should add one bill/info request for this bill, giving
            // counts of 1 and then 2.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // The loop variable changes on each pass, so it is copied into an effectively final
            // local for the lambda.
            int expected = polls;
            waitUntil(() -> infoRequests(bill) == expected);
        }
        idle();
        assertFalse(pay.isFinishing());
        // Status 0 is the unpaid state that the order list shows as pending payment.
        assertEquals(0, bill.status);

        // The bill is listed in My orders, unpaid
        me(main).findViewById(R.id.textView_wodedingdan).performClick();
        MyOrderListActivity orders = next(main, MyOrderListActivity.class);
        waitUntil(() -> rows(list(orders)) == 1);
        assertLastCallHttps("/api/bill/list");
        View order = row(list(orders), 0);
        assertEquals("季度会员", text(order, R.id.textview_name));
        assertEquals("订单编号:" + bill.billId, text(order, R.id.textview_bianhao));
        assertEquals("创建时间:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(bill.create_time),
                text(order, R.id.textview_date));
        assertEquals("价格￥:80.0元", text(order, R.id.textview_jiage));
        assertEquals("支付方式:支付宝", text(order, R.id.textview_zhifufangshi));
        assertEquals("订单状态:待支付", text(order, R.id.textview_dingdanzhuangtai));
        // Pulling up asks for page 2, which is empty: a toast appears and the list keeps its
        // single row.
        pullUp(list(orders));   // page 2 is empty
        waitUntil(() -> "没有更多数据了!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(list(orders)));

        // only the test's own call to the payment stand-in pays it; the next poll shows it paid
        server.shop.markPaid(bill.billId);
        // One more poll after markPaid makes the pay screen show the success toast and finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil(pay::isFinishing);
        assertEquals("支付成功!", ShadowToast.getTextOfLatestToast());
        // A new order list is built from the same intent, so it loads the list again and shows the
        // paid status.
        MyOrderListActivity again = Robolectric.buildActivity(MyOrderListActivity.class, orders.getIntent()).setup().get();
        waitUntil(() -> rows(list(again)) == 1);
        assertEquals("订单状态:已支付", text(row(list(again), 0), R.id.textview_dingdanzhuangtai));
    }

    /**
     * Counts logged server calls whose line holds both the bill/info path and this bill's id, so
     * polls for other bills are not counted.
     */
    private static long infoRequests(ShopApi.Bill bill) {
        return server.log().stream().filter(l -> l.contains("/api/bill/info") && l.contains(bill.billId)).count();
    }
}
