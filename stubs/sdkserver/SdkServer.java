/*
 * Stand-in for the SDK's billing server (http://sdk.example/...), on loopback behind http.proxyHost/Port.
 * It answers unpaid unless the caller sets a balance or marks an order paid.
 */
package sdkserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SdkServer {
    /** Type, name, share of the money paid. */
    private static final String[][] PAY_WAYS = {{"zfb", "支付宝", "1"}, {"wx", "微信支付", "1"}, {"ptb", "平台币", "0.9"}, {"mdq", "代金券", "1"}};
    /** Id, least money, money off; none for mdq. */
    private static final int[][] COUPONS = {{1, 6, 6}, {2, 30, 5}, {3, 98, 15}};

    private final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    private final Map<String, Double> balances = new ConcurrentHashMap<>();
    private final Map<String, Boolean> paidOrders = new ConcurrentHashMap<>();

    public SdkServer() throws IOException {
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void setBalance(String username, String payType, double balance) {
        balances.put(username + "/" + payType, balance);
    }

    public void markPaid(String orderId) {
        paidOrders.put(orderId, true);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[keyValue.length - 1], "UTF-8"));
        }
        byte[] answer = new Gson().toJson(answer(exchange.getRequestURI().getPath(), params)).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    private Map<String, Object> answer(String action, Map<String, String> params) {
        boolean payWays = action.endsWith("/getPayWay");
        String user = params.get(payWays ? "username" : "c");
        String payType = params.get("z");
        double money = Double.parseDouble(params.getOrDefault(payWays ? "money" : "p", "0"));
        if (action.endsWith("/checkorder")) {
            return map("z", paidOrders.getOrDefault(params.get("orderid"), false) ? 1 : 0);
        }
        if (money <= 0) {
            return map("code", "0", "msg", "金额错误");
        }
        List<Object> list = new ArrayList<>();
        if (payWays) {
            for (String[] way : PAY_WAYS) {
                double share = Double.parseDouble(way[2]);
                list.add(map("paytype", way[0], "name", way[1], "money_str", yuan(money), "amount", figure(money * share),
                        "amount_str", yuan(money * share), "discount", share == 1 ? "无折扣" : figure(share * 10) + "折",
                        "yue", figure(balances.getOrDefault(user + "/" + way[0], 0.0)), "icon", ""));
            }
            return map("code", "1", "data", list);
        }
        if (action.endsWith("/coupon_list")) {
            for (int[] coupon : COUPONS) {
                if (!"mdq".equals(payType) && coupon[1] <= money) {
                    list.add(map("cid", coupon[0], "pay_money", coupon[1], "coupon_money", coupon[2]));
                }
            }
            return map("code", 1, "data", list);
        }
        double amount = amount(payType, money, params.get("cid"));
        if (amount < 0) {
            return map("code", 0, "msg", "抵扣券不可用");
        }
        if (action.endsWith("/pre_pay")) {
            return map("code", 1, "data", map("amount", figure(amount), "amount_str", yuan(amount)));
        }
        return pay(payType, user, params.get("x"), amount);
    }

    /** What the player pays; below 0 where the coupon can't serve. */
    private static double amount(String payType, double money, String cid) {
        double amount = money;
        for (String[] way : PAY_WAYS) {
            amount = way[0].equals(payType) ? money * Double.parseDouble(way[2]) : amount;
        }
        for (int[] coupon : COUPONS) {
            if (String.valueOf(coupon[0]).equals(cid)) {
                return coupon[1] <= money && !"mdq".equals(payType) ? Math.max(0, amount - coupon[2]) : -1;
            }
        }
        return "0".equals(cid) ? amount : -1;
    }

    /** A balance pay, or how to pay the order. */
    private Map<String, Object> pay(String payType, String user, String orderId, double amount) {
        String account = user + "/" + payType;
        if (payType.equals("ptb") || payType.equals("mdq")) {
            double balance = balances.getOrDefault(account, 0.0);
            if (balance < amount) {
                return map("code", 0, "msg", "余额不足");
            }
            balances.put(account, balance - amount);
            paidOrders.put(orderId, true);
            return map("code", 11, "msg", "支付成功");
        }
        String app = "", h5 = "";
        if (amount == 0) {
            paidOrders.put(orderId, true);
        } else if (payType.equals("zfb")) {
            app = "out_trade_no=" + orderId + "&total_amount=" + figure(amount);
        } else {
            h5 = "http://sdk.example/sdkapicouponv2/h5pay?orderid=" + orderId;
        }
        return map("code", 1, "data", map("app", app, "h5", h5, "refer", "http://sdk.example"));
    }

    private static String figure(double value) {
        return String.format(Locale.US, value == Math.rint(value) ? "%.0f" : "%.2f", value);
    }

    private static String yuan(double value) {
        return String.format(Locale.US, "¥%.2f", value);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
