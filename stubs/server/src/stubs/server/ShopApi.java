// Stands in for the app's backend's shop (goods, pay types, bills) and the payment service's pay page.
package stubs.server;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop part of the stand-in backend: membership packages (seed data/goods.json), pay types (seed
 * data/pay_types.json) and bills. The payment service is a stand-in too: its pay page (/h5/pay?billId=...)
 * only shows the bill, and a bill stays unpaid; only a test's own call to markPaid(billId) pays it, which
 * extends the member's membership (vip_status, vip_time) by the package's days. Field names are those of the
 * app's Bean.GoodsVo_Entity, PayTypeVo_Entity and BillVo_Entity.
 */
public class ShopApi {
    public static class Goods {
        public String goodsId;
        public String name;
        public double price;
        public String description;
        public int days;        // membership days the package buys
    }

    public static class PayType {
        public String payTypeId;
        public String name;
    }

    public static class Bill {
        public String billId;
        public String goods_name;
        public Date create_time;
        public double amount;
        public String pay_type_name;
        public int status;       // 0 unpaid, 2 paid
        public String statusDes;
        public String pay_url;
        public Date pay_time;
        public transient String vipId;
        public transient Goods goods;
    }

    private final StandInServer server;
    private final List<Goods> goods;
    private final List<PayType> payTypes;
    private final List<Bill> bills = new ArrayList<>();

    public ShopApi(StandInServer server) {
        this.server = server;
        try {
            goods = StandInServer.GSON.fromJson(StandInServer.seed("goods.json"),
                    new TypeToken<List<Goods>>() {
                    }.getType());
            payTypes = StandInServer.GSON.fromJson(StandInServer.seed("pay_types.json"),
                    new TypeToken<List<PayType>>() {
                    }.getType());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        server.api("goods/list", request -> {
            server.accounts.auth(request);
            Map<String, Object> list = new LinkedHashMap<>();
            list.put("items", goods);
            return list;
        });

        server.api("goods/payType_list", request -> {
            server.accounts.auth(request);
            return payTypes;
        });

        server.api("bill/create", request -> {
            Accounts.Account member = server.accounts.auth(request);
            Goods chosen = null;
            for (Goods item : goods) {
                if (item.goodsId.equals(request.get("goodsId"))) {
                    chosen = item;
                }
            }
            PayType payType = null;
            for (PayType item : payTypes) {
                if (item.payTypeId.equals(request.get("payTypeId"))) {
                    payType = item;
                }
            }
            if (chosen == null) {
                throw new StandInServer.Failure(502, "商品不存在");
            }
            if (payType == null) {
                throw new StandInServer.Failure(502, "支付方式不存在");
            }
            synchronized (this) {
                Bill bill = new Bill();
                bill.create_time = new Date();
                bill.billId = new SimpleDateFormat("yyyyMMddHHmmss").format(bill.create_time)
                        + String.format("%04d", bills.size() + 1);
                bill.vipId = member.vipId;
                bill.goods = chosen;
                bill.goods_name = chosen.name;
                bill.amount = chosen.price;
                bill.pay_type_name = payType.name;
                bill.pay_url = "http://shop.example/h5/pay?billId=" + bill.billId;
                setStatus(bill, 0);
                bills.add(bill);
                return bill;
            }
        });

        server.api("bill/info", request -> bill(server.accounts.auth(request), request.need("billId")));

        server.api("bill/status", request -> bill(server.accounts.auth(request), request.need("billId")));

        server.api("bill/list", request -> {
            Accounts.Account member = server.accounts.auth(request);
            List<Bill> mine = new ArrayList<>();
            synchronized (this) {
                for (Bill bill : bills) {
                    if (bill.vipId.equals(member.vipId)) {
                        mine.add(0, bill);   // newest first
                    }
                }
            }
            return StandInServer.paged(mine, request);
        });

        // the stand-in payment service's page: it shows the bill and never takes a payment
        server.page("/h5/pay", request -> {
            Bill bill;
            synchronized (this) {
                bill = find(request.get("billId"));
            }
            if (bill == null) {
                return "<html><head><meta charset=\"utf-8\"><title>订单支付</title></head>"
                        + "<body><p>订单不存在</p></body></html>";
            }
            return "<html><head><meta charset=\"utf-8\"><title>订单支付</title></head><body>"
                    + "<h3>订单支付</h3>"
                    + "<p>订单编号: " + bill.billId + "</p>"
                    + "<p>商品: " + escape(bill.goods_name) + "</p>"
                    + "<p>金额: " + bill.amount + "元</p>"
                    + "<p>支付方式: " + escape(bill.pay_type_name) + "</p>"
                    + "<p>订单状态: " + bill.statusDes + "</p>"
                    + "</body></html>";
        });
    }

    /** Marks the bill paid, as the payment service would: for tests only. The member's membership grows. */
    public synchronized void markPaid(String billId) {
        Bill bill = find(billId);
        if (bill == null) {
            throw new IllegalArgumentException("no bill " + billId);
        }
        if (bill.status >= 2) {
            return;
        }
        setStatus(bill, 2);
        bill.pay_time = new Date();
        Accounts.Account member = server.accounts.byId(bill.vipId);
        synchronized (server.accounts) {
            long from = Math.max(System.currentTimeMillis(), member.vip_time);
            member.vip_time = from + bill.goods.days * 24L * 3600 * 1000;
            member.vip_status = 1;
        }
    }

    /** The member's bills, newest last. */
    public synchronized List<Bill> bills(String vipId) {
        List<Bill> mine = new ArrayList<>();
        for (Bill bill : bills) {
            if (bill.vipId.equals(vipId)) {
                mine.add(bill);
            }
        }
        return mine;
    }

    private synchronized Bill bill(Accounts.Account member, String billId) {
        Bill bill = find(billId);
        if (bill == null || !bill.vipId.equals(member.vipId)) {
            throw new StandInServer.Failure(502, "订单不存在");
        }
        return bill;
    }

    private Bill find(String billId) {
        for (Bill bill : bills) {
            if (bill.billId.equals(billId)) {
                return bill;
            }
        }
        return null;
    }

    private static void setStatus(Bill bill, int status) {
        bill.status = status;
        bill.statusDes = status >= 2 ? "已支付" : "待支付";
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
