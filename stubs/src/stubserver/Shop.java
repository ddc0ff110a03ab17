/*
 * Stand-in for the app's backend (a stub, not the real service): the shop's state in memory, seeded
 * from stubs/seed.json with dates relative to the day it is loaded, and the answer to each path the
 * app posts to, in the shape its caller parses. Every value travels as a string, as the callers read it.
 */
package stubserver;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Shop {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final List<String> STATUS = Arrays.asList("", "Placed", "Sold", "In transit", "Delivered");
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private static final String CASH = "2", MOBILE = "3";

    private final Path seedFile;
    private final Random random = new Random();
    private final Map<String, String> codes = new HashMap<>();       // phone -> last code sent by SMS
    private final Map<String, Boolean> verified = new HashMap<>();   // phone -> code checked, may set a password
    private List<Map<String, Object>> retailers, categories, stock, customers, orders, expenses, methods, assignments;
    private final List<String[]> wishlist = new ArrayList<>();       // {retailer_id, stock_id}
    private int nextId;

    Shop(Path seedFile) throws IOException {
        this.seedFile = seedFile;
        reset();
    }

    /** Reloads the seed: every change made since is gone. */
    @SuppressWarnings("unchecked")
    synchronized void reset() throws IOException {
        Map<String, Object> seed = (Map<String, Object>) new Json(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).value();
        retailers = list(seed, "retailers");
        categories = list(seed, "categories");
        stock = list(seed, "stock");
        customers = list(seed, "customers");
        methods = list(seed, "payment_methods");
        assignments = list(seed, "assignments");
        expenses = list(seed, "expenses");
        orders = list(seed, "orders");
        codes.clear();
        verified.clear();
        wishlist.clear();
        nextId = 1000;
        for (Map<String, Object> e : expenses) e.put("timestamp", stamp(day(s(e, "day")), s(e, "time")));
        for (Map<String, Object> o : orders) {
            String when = stamp(day(s(o, "day")), s(o, "time"));
            o.put("timestamp", when);
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o.get("items")).entrySet()) {
                Map<String, Object> st = find(stock, "stock_id", e.getKey());
                items.add(item(st, (String) e.getValue(), s(st, "unit_cost"), s(st, "unit_bp")));
            }
            o.put("items", items);
            o.put("payments", new ArrayList<Map<String, Object>>());
            BigDecimal due = totals(o)[0].add(num(s(o, "delivery_cost")));
            BigDecimal paid = o.containsKey("paid") ? num(s(o, "paid")) : due;
            if (paid.signum() > 0) pay(o, paid, o.containsKey("method") ? s(o, "method") : CASH, when);
            nextId = Math.max(nextId, Integer.parseInt(s(o, "order_id")) + 1);
        }
        for (Map<String, Object> r : retailers)
            if (!Boolean.TRUE.equals(r.get("activated"))) sendCode(s(r, "phone"));
    }

    synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** The answer to one request, by the last two segments of its path; null when there is none (404). */
    synchronized String handle(String route, Map<String, String> p) {
        switch (route) {
            case "retailer/login": return login(p);
            case "retailer/resend_activation": return resend(p);
            case "retailer/activate": return activate(p);
            case "retailer/new_password": return newPassword(p);
            case "category/fetch": return Json.write(categoryRows());
            case "stock/get_allstock": return allStock(p);
            case "stock/fetch": return stockById(p);
            case "stock/update_price": return updateStock(p, "unit_cost", p.get("unit_cost"), "Price updated");
            case "stock/update_bp": return updateStock(p, "unit_bp", p.get("bp"), "Buying price updated");
            case "stock/update_qty": return updateStock(p, "quantity", p.get("quantity"), "Quantity updated");
            case "stock/get_qty_stock_by_id": return takeOne(p);
            case "stock/return_qty_to_stock": return returnOne(p);
            case "stock/review": return review(p);
            case "wishlist/add": return addToWishlist(p);
            case "wishlist/mywishlist": case "wishlist/orderdetails": return myWishlist(p);
            case "order/myorders": return myOrders(p);
            case "order/customerorders": return customerOrders(p);
            case "order/mycustomers": return myCustomers(p);
            case "order/order_details": return orderItems(p);
            case "order/thisweeksales": return periodSales(p);
            case "order/update_order_status": return updateStatus(p);
            case "order/make_payment": return mobilePayment(p);
            case "order/check_payment": return checkPayment(p);
            case "order/checkout": return checkout(p);
            case "payment_method/fetch_all": return Json.write(methods);
            case "payment_method/updatepayment": return updatePayment(p);
            case "analytics/addexpense": return addExpense(p);
            case "analytics/myexpenses": return myExpenses(p);
            case "orders/view_assigned": return viewAssigned(p);
            case "rider/rate": return rateRider(p);
            case "location/view": return riderLocation(p);
            default: return null;
        }
    }

    // ---- sign-in ----

    private String login(Map<String, String> p) {
        Map<String, Object> r = find(retailers, "phone", p.get("phone"));
        if (r == null || !s(r, "password").equals(p.get("password"))) return fail("Wrong phone or password");
        if (!Boolean.TRUE.equals(r.get("activated"))) return answer(2, "Account not activated");
        return answer(1, "Welcome " + s(r, "name"), "retailer_id", s(r, "id"), "access_token", s(r, "token"),
                "phone", s(r, "phone"), "user_type", s(r, "user_type"));
    }

    private String resend(Map<String, String> p) {
        if (find(retailers, "phone", p.get("phone")) == null) return fail("No account uses that phone number");
        sendCode(p.get("phone"));
        return answer(1, "A code was sent to " + p.get("phone"));
    }

    private void sendCode(String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        verified.remove(phone);
        System.out.println("SMS to " + phone + ": your code is " + code);
    }

    /** A right code activates the account and lets the phone set a new password once. */
    private String activate(Map<String, String> p) {
        String phone = p.get("phone"), code = codes.get(phone);
        Map<String, Object> r = find(retailers, "phone", phone);
        if (r == null || code == null || !code.equals(p.get("activation_code"))) return fail("Wrong or expired code");
        codes.remove(phone);
        verified.put(phone, true);
        r.put("activated", true);
        return answer(1, "Account activated");
    }

    private String newPassword(Map<String, String> p) {
        String phone = p.get("phone"), password = p.get("password");
        Map<String, Object> r = find(retailers, "phone", phone);
        if (r == null || verified.get(phone) == null) return fail("Enter the code sent to your phone first");
        if (password == null || password.isEmpty()) return fail("Enter a new password");
        verified.remove(phone);
        r.put("password", password);
        return answer(1, "Password changed, please log in");
    }

    /** The retailer whose access token the request carries (and whose id it names, when it names one). */
    private Map<String, Object> me(Map<String, String> p) {
        Map<String, Object> r = find(retailers, "token", p.get("access_token"));
        String id = p.get("retailer_id");
        return r == null || (id != null && !id.equals(s(r, "id"))) ? null : r;
    }

    // ---- stock ----

    private List<Map<String, Object>> categoryRows() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : categories)
            rows.add(row("category_id", s(c, "id"), "category_name", s(c, "name"),
                    "category_description", s(c, "description"), "image_url", "https://images.example/categories/" + s(c, "id") + ".png"));
        return rows;
    }

    private String allStock(Map<String, String> p) {
        Map<String, Object> r = me(p);
        String category = p.get("category_id");
        if (category == null || category.isEmpty()) category = p.get("sub_category_id");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> st : stock)
            if (r != null && s(r, "id").equals(s(st, "retailer_id"))
                    && (category == null || category.isEmpty() || category.equals("0") || category.equals(s(st, "sub_category_id"))))
                rows.add(stockRow(st));
        return Json.write(rows);
    }

    private String stockById(Map<String, String> p) {
        Map<String, Object> st = me(p) == null ? null : find(stock, "stock_id", p.get("stock_id"));
        return Json.write(st == null ? new ArrayList<>() : Arrays.asList(stockRow(st)));
    }

    private Map<String, Object> stockRow(Map<String, Object> st) {
        Map<String, Object> row = new LinkedHashMap<>(st);
        row.put("sub_category_name", s(find(categories, "id", s(st, "sub_category_id")), "name"));
        row.put("image_url", new ArrayList<>());
        return row;
    }

    /** Sets a price (whole shillings), a buying price or a quantity of the caller's stock. */
    private String updateStock(Map<String, String> p, String field, String value, String done) {
        Map<String, Object> r = me(p), st = find(stock, "stock_id", p.get("stock_id"));
        if (r == null || st == null || !s(r, "id").equals(s(st, "retailer_id"))) return fail("No such product in your stock");
        if (value == null || !value.trim().matches("\\d+")) return fail("Enter a whole number");
        st.put(field, new BigDecimal(value.trim()).toPlainString());
        return answer(1, done, "new", s(st, field));
    }

    /**
     * One more unit goes to a cart: it leaves the stock and is held for its retailer's cart until
     * checkout ("held"), or the answer says why not.
     */
    private String takeOne(Map<String, String> p) {
        Map<String, Object> st = find(stock, "stock_id", p.get("stock_id"));
        if (st == null) return "dontproceed";
        int left = Integer.parseInt(s(st, "quantity"));
        if (left <= 0) return "zero";
        st.put("quantity", String.valueOf(left - 1));
        st.put("held", String.valueOf(held(st) + 1));
        return "proceed";
    }

    private String returnOne(Map<String, String> p) {
        Map<String, Object> st = find(stock, "stock_id", p.get("stock_id"));
        if (st == null) return "failed";
        st.put("quantity", String.valueOf(Integer.parseInt(s(st, "quantity")) + 1));
        st.put("held", String.valueOf(held(st) - 1));
        return "reduced";
    }

    private static int held(Map<String, Object> st) {
        return st.containsKey("held") ? Integer.parseInt(s(st, "held")) : 0;
    }

    @SuppressWarnings("unchecked")
    private String review(Map<String, String> p) {
        Map<String, Object> r = me(p), st = find(stock, "stock_id", p.get("stock_id"));
        if (r == null || st == null) return fail("No such product");
        BigDecimal rate = num(p.get("rate"));
        if (rate == null || rate.signum() <= 0 || rate.compareTo(new BigDecimal(5)) > 0) return fail("Choose from one to five stars");
        List<Object> reviews = (List<Object>) st.get("reviews");
        reviews.remove(find((List<Map<String, Object>>) (List<?>) reviews, "retailer_id", s(r, "id")));
        reviews.add(row("retailer_id", s(r, "id"), "rate", rate.toPlainString(), "title", p.get("title"), "message", p.get("message")));
        return answer(1, "Thank you for your review");
    }

    // ---- wishlist ----

    private String addToWishlist(Map<String, String> p) {
        Map<String, Object> r = me(p);
        if (r == null || find(stock, "stock_id", p.get("stock_id")) == null) return fail("No such product");
        for (String[] w : wishlist)
            if (w[0].equals(s(r, "id")) && w[1].equals(p.get("stock_id"))) {
                wishlist.remove(w);
                return answer(0, "Removed from your wishlist");
            }
        wishlist.add(new String[] {s(r, "id"), p.get("stock_id")});
        return answer(1, "Added to wishlist");
    }

    private String myWishlist(Map<String, String> p) {
        Map<String, Object> r = me(p);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String[] w : wishlist)
            if (r != null && w[0].equals(s(r, "id")))
                rows.add(row("stock_id", w[1], "product_name", s(find(stock, "stock_id", w[1]), "product_name")));
        return Json.write(rows);
    }

    // ---- sales ----

    private Map<String, Object> item(Map<String, Object> st, String quantity, String unitCost, String bp) {
        return row("stock_id", s(st, "stock_id"), "quantity", quantity, "unit_cost", unitCost, "bp", bp, "vat", s(st, "vat"));
    }

    private void pay(Map<String, Object> o, BigDecimal amount, String method, String when) {
        payments(o).add(row("amount", amount.toPlainString(), "payment_method", method, "timestamp", when));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> payments(Map<String, Object> o) {
        return (List<Map<String, Object>>) o.get("payments");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> items(Map<String, Object> o) {
        return (List<Map<String, Object>>) o.get("items");
    }

    /** {goods total, VAT in it, cost of the goods at buying price, money still owed of the goods total (delivery not in it), paid}. */
    private static BigDecimal[] totals(Map<String, Object> o) {
        BigDecimal total = BigDecimal.ZERO, vat = BigDecimal.ZERO, bp = BigDecimal.ZERO, paid = BigDecimal.ZERO;
        for (Map<String, Object> i : items(o)) {
            BigDecimal q = num(s(i, "quantity")), line = q.multiply(num(s(i, "unit_cost"))), rate = num(s(i, "vat"));
            total = total.add(line);
            vat = vat.add(line.multiply(rate).divide(HUNDRED.add(rate), 2, RoundingMode.HALF_UP));
            bp = bp.add(q.multiply(num(s(i, "bp"))));
        }
        for (Map<String, Object> pay : payments(o)) paid = paid.add(num(s(pay, "amount")));
        BigDecimal pending = total.subtract(paid).max(BigDecimal.ZERO);
        return new BigDecimal[] {total, vat, bp, pending, paid};
    }

    private Map<String, Object> orderRow(Map<String, Object> o) {
        BigDecimal[] t = totals(o);
        BigDecimal delivery = num(s(o, "delivery_cost"));
        Map<String, Object> c = find(customers, "id", s(o, "customer_id"));
        String payment = t[3].signum() == 0 ? "Paid" : t[4].signum() == 0 ? "Not paid" : "Pending";
        return row("order_id", s(o, "order_id"), "status", STATUS.get(Integer.parseInt(s(o, "status_id"))),
                "status_id", s(o, "status_id"), "total_cost", t[0].toPlainString(), "timestamp", s(o, "timestamp"),
                "delivery_cost", delivery.toPlainString(), "vat", t[1].toPlainString(), "payment_status", payment,
                "payment_status_id", t[3].signum() == 0 ? "1" : "0",
                "delivery_vat", delivery.multiply(new BigDecimal("0.16")).setScale(2, RoundingMode.HALF_UP).toPlainString(),
                "pending", t[3].toPlainString(), "bp", t[2].toPlainString(),
                "customer", s(c, "name"), "customer_id", s(c, "id"), "customer_phone", s(c, "phone"));
    }

    /** The caller's sales, newest first, that pass the filter. */
    private String sales(Map<String, String> p, java.util.function.Predicate<Map<String, Object>> keep) {
        Map<String, Object> r = me(p);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : orders)
            if (r != null && s(r, "id").equals(s(o, "retailer_id")) && keep.test(o)) rows.add(orderRow(o));
        rows.sort((a, b) -> s(b, "timestamp").compareTo(s(a, "timestamp")));
        return Json.write(rows);
    }

    /** All sales, or those of one customer named by id or name ("customer_name"). */
    private String myOrders(Map<String, String> p) {
        String who = p.get("customer_name");
        Map<String, Object> c = who == null ? null : find(customers, "id", who);
        if (c == null && who != null) c = find(customers, "name", who);
        String id = c == null ? null : s(c, "id");
        return sales(p, o -> id == null || id.equals(s(o, "customer_id")));
    }

    private String customerOrders(Map<String, String> p) {
        boolean pendings = "pendings".equals(p.get("type"));
        return sales(p, o -> s(o, "customer_id").equals(p.get("customer")) && (!pendings || totals(o)[3].signum() > 0));
    }

    private String periodSales(Map<String, String> p) {
        return sales(p, o -> inPeriod(s(o, "timestamp"), p));
    }

    private String myCustomers(Map<String, String> p) {
        Map<String, Object> r = me(p);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : customers)
            if (r != null && s(r, "id").equals(s(c, "retailer_id")))
                rows.add(row("customerid", s(c, "id"), "customername", s(c, "name"), "phone", s(c, "phone")));
        return Json.write(rows);
    }

    private Map<String, Object> myOrder(Map<String, String> p) {
        Map<String, Object> r = me(p), o = find(orders, "order_id", p.get("order_id"));
        return r == null || o == null || !s(r, "id").equals(s(o, "retailer_id")) ? null : o;
    }

    private String orderItems(Map<String, String> p) {
        Map<String, Object> o = myOrder(p);
        List<Map<String, Object>> rows = new ArrayList<>();
        if (o != null)
            for (Map<String, Object> i : items(o)) {
                Map<String, Object> row = stockRow(find(stock, "stock_id", s(i, "stock_id")));
                row.putAll(i);
                rows.add(row);
            }
        return Json.write(rows);
    }

    private String updateStatus(Map<String, String> p) {
        Map<String, Object> o = myOrder(p);
        String status = p.get("status_id");
        if (o == null) return fail("No such sale");
        if (status == null || !status.matches("[1-4]")) return fail("Unknown status");
        o.put("status_id", status);
        return answer(1, "Sale marked " + STATUS.get(Integer.parseInt(status)));
    }

    /** The customer pays what is owed by mobile money, on the phone given. */
    private String mobilePayment(Map<String, String> p) {
        Map<String, Object> o = myOrder(p);
        if (o == null) return fail("No such sale");
        BigDecimal owed = totals(o)[3];
        if (owed.signum() == 0) return fail("Nothing is owed on this sale");
        pay(o, owed, MOBILE, LocalDateTime.now().format(STAMP));
        return answer(1, "Payment of KES " + owed.toPlainString() + " received from " + p.get("phone"));
    }

    private String checkPayment(Map<String, String> p) {
        Map<String, Object> o = myOrder(p);
        return Json.write(o == null ? new ArrayList<>() : Arrays.asList(orderRow(o)));
    }

    private String updatePayment(Map<String, String> p) {
        Map<String, Object> o = myOrder(p);
        BigDecimal amount = num(p.get("amountpaid"));
        if (o == null) return fail("No such sale");
        if (find(methods, "id", p.get("payment_method")) == null) return fail("Choose a payment method");
        if (amount == null || amount.signum() <= 0) return fail("Enter the amount paid");
        if (amount.compareTo(totals(o)[3]) > 0) return fail("That is more than is owed");
        pay(o, amount, p.get("payment_method"), LocalDateTime.now().format(STAMP));
        return answer(1, "Payment recorded", "pending", totals(o)[3].toPlainString());
    }

    /**
     * Records a sale of the cart. The units the details screen held for the retailer's cart
     * (get_qty_stock_by_id, less return_qty_to_stock) go back to the stock, and the sale's lines
     * leave it, so the stock ends lowered by what was sold.
     */
    @SuppressWarnings("unchecked")
    private String checkout(Map<String, String> p) {
        Map<String, Object> r = me(p);
        if (r == null) return fail("Please log in again");
        List<Object> cart;
        try {
            cart = (List<Object>) new Json(p.getOrDefault("items", "")).value();
        } catch (RuntimeException e) {
            return fail("The cart could not be read");
        }
        BigDecimal paid = num(p.getOrDefault("amount_paid", "0").isEmpty() ? "0" : p.get("amount_paid"));
        if (cart.isEmpty()) return fail("The cart is empty");
        if (paid == null || paid.signum() < 0) return fail("Enter the amount paid");
        String when = LocalDateTime.now().format(STAMP);
        Map<String, Object> o = row("order_id", String.valueOf(nextId++), "retailer_id", s(r, "id"), "status_id", "2",
                "timestamp", when, "delivery_cost", "0");
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object line : cart) {
            Map<String, Object> i = (Map<String, Object>) line, st = find(stock, "stock_id", s(i, "stock_id"));
            if (st == null || !s(r, "id").equals(s(st, "retailer_id"))) return fail("A product in the cart is not in your stock");
            if (num(s(i, "quantity")) == null || num(s(i, "unit_cost")) == null) return fail("A cart line has no quantity or price");
            String bp = num(s(i, "bp")) == null ? s(st, "unit_bp") : s(i, "bp");
            items.add(item(st, s(i, "quantity"), s(i, "unit_cost"), bp));
        }
        for (Map<String, Object> st : stock)
            if (s(r, "id").equals(s(st, "retailer_id"))) {
                st.put("quantity", String.valueOf(Integer.parseInt(s(st, "quantity")) + held(st)));
                st.remove("held");
            }
        for (Map<String, Object> i : items) {
            Map<String, Object> st = find(stock, "stock_id", s(i, "stock_id"));
            st.put("quantity", num(s(st, "quantity")).subtract(num(s(i, "quantity"))).toPlainString());
        }
        o.put("items", items);
        o.put("payments", new ArrayList<Map<String, Object>>());
        o.put("customer_id", customerFor(r, p.get("customer_name"), p.get("customer_phone")));
        BigDecimal due = totals(o)[0];
        if (paid.signum() > 0) pay(o, paid.min(due), CASH, when);
        orders.add(o);
        return answer(1, "Sale recorded", "order_id", s(o, "order_id"));
    }

    /** The customer with that phone (or, without a phone, that name), added when new. */
    private String customerFor(Map<String, Object> r, String name, String phone) {
        name = name == null || name.trim().isEmpty() ? "Walk-in customer" : name.trim();
        phone = phone == null ? "" : phone.trim();
        for (Map<String, Object> c : customers)
            if (s(r, "id").equals(s(c, "retailer_id")) && (phone.isEmpty() ? name.equalsIgnoreCase(s(c, "name")) : phone.equals(s(c, "phone"))))
                return s(c, "id");
        String id = String.valueOf(nextId++);
        customers.add(row("id", id, "retailer_id", s(r, "id"), "name", name, "phone", phone));
        return id;
    }

    // ---- expenses ----

    private String addExpense(Map<String, String> p) {
        Map<String, Object> r = me(p);
        BigDecimal amount = num(p.get("amount"));
        String type = p.get("type"), date = p.get("date");
        if (r == null) return fail("Please log in again");
        if (type == null || type.isEmpty() || type.startsWith("Select")) return fail("Choose an expense category");
        if (amount == null || amount.signum() <= 0) return fail("Enter the amount");
        LocalDate day;
        try {
            day = date == null || date.isEmpty() || date.equals("null") ? LocalDate.now() : LocalDate.parse(date);
        } catch (RuntimeException e) {
            return fail("Pick the date again");
        }
        String id = String.valueOf(nextId++);
        expenses.add(row("expense_id", id, "retailer_id", s(r, "id"), "category", type, "amount", amount.toPlainString(),
                "description", p.getOrDefault("description", ""), "timestamp", stamp(day, null)));
        return answer(1, "Expense recorded", "expense_id", id);
    }

    private String myExpenses(Map<String, String> p) {
        Map<String, Object> r = me(p);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> e : expenses)
            if (r != null && s(r, "id").equals(s(e, "retailer_id")) && inPeriod(s(e, "timestamp"), p))
                rows.add(row("expense_id", s(e, "expense_id"), "category", s(e, "category"), "amount", s(e, "amount"),
                        "description", s(e, "description"), "timestamp", s(e, "timestamp")));
        rows.sort((a, b) -> s(b, "timestamp").compareTo(s(a, "timestamp")));
        return Json.write(rows);
    }

    // ---- rider service ----

    private String viewAssigned(Map<String, String> p) {
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<String, Object> a = find(assignments, "order_id", p.get("order_id"));
        if (a != null) {
            Map<String, Object> o = find(orders, "order_id", s(a, "order_id")), row = new LinkedHashMap<>(a);
            LocalDateTime placed = LocalDateTime.parse(s(o, "timestamp"), STAMP);
            row.put("customer_phone", s(find(customers, "id", s(o, "customer_id")), "phone"));
            row.put("expected_pickup_time", placed.plusMinutes(30).format(STAMP));
            row.put("expected_delivery_time", placed.plusMinutes(90).format(STAMP));
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> i : items(o))
                items.add(row("stock_id", s(i, "stock_id"), "product_name", s(find(stock, "stock_id", s(i, "stock_id")), "product_name"),
                        "quantity", s(i, "quantity")));
            row.put("items", items);
            rows.add(row);
        }
        return Json.write(rows);
    }

    private String rateRider(Map<String, String> p) {
        Map<String, Object> a = find(assignments, "assigned_order_id", p.get("assigned_order_id"));
        BigDecimal stars = num(p.get("rating"));
        if (a == null) return fail("No such delivery");
        if (stars == null || stars.signum() <= 0 || stars.compareTo(new BigDecimal(5)) > 0) return fail("Choose from one to five stars");
        a.put("rating", stars.toPlainString());
        a.put("review", p.getOrDefault("review", ""));
        return answer(1, "Thank you for rating " + s(a, "rider_name"));
    }

    private String riderLocation(Map<String, String> p) {
        Map<String, Object> a = find(assignments, "order_id", p.get("order_id"));
        if (a == null) return fail("No rider is assigned to this sale");
        return answer(1, s(a, "status"), "order_id", s(a, "order_id"),
                "latitude", s(a, "destination_latitude"), "longitude", s(a, "destination_longitude"));
    }

    // ---- periods and dates ----

    /** Whether a "yyyy-MM-dd HH:mm:ss" time falls in the report period "type" (custom: startdate..enddate). */
    private static boolean inPeriod(String stamp, Map<String, String> p) {
        LocalDate d = LocalDate.parse(stamp.substring(0, 10)), today = LocalDate.now();
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        YearMonth month = YearMonth.from(today);
        switch (String.valueOf(p.get("type"))) {
            case "today": return d.equals(today);
            case "thisweek": return !d.isBefore(monday);
            case "lastweek": return !d.isBefore(monday.minusWeeks(1)) && d.isBefore(monday);
            case "thismonth": return YearMonth.from(d).equals(month);
            case "lastmonth": return YearMonth.from(d).equals(month.minusMonths(1));
            case "thisyear": return d.getYear() == today.getYear();
            case "lastyear": return d.getYear() == today.getYear() - 1;
            case "custom":
                try {
                    return !d.isBefore(LocalDate.parse(p.get("startdate"))) && !d.isAfter(LocalDate.parse(p.get("enddate")));
                } catch (RuntimeException e) {
                    return false;
                }
            default: return false;
        }
    }

    /** A seed day: "0" today, "-3" three days ago, "-2w" weeks, "-1m" months, "-1y" years ago. */
    private static LocalDate day(String offset) {
        char unit = offset.charAt(offset.length() - 1);
        long n = Long.parseLong(Character.isDigit(unit) ? offset : offset.substring(0, offset.length() - 1));
        LocalDate today = LocalDate.now();
        return unit == 'y' ? today.plusYears(n) : unit == 'm' ? today.plusMonths(n) : unit == 'w' ? today.plusWeeks(n) : today.plusDays(n);
    }

    /** The day at that time ("HH:mm"; now when null), but never later than now. */
    private static String stamp(LocalDate day, String time) {
        LocalDateTime now = LocalDateTime.now().withNano(0);
        LocalDateTime at = time == null ? now.with(day) : LocalDateTime.of(day, LocalTime.parse(time));
        return (at.isAfter(now) ? now : at).format(STAMP);
    }

    // ---- small helpers ----

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> seed, String key) {
        return (List<Map<String, Object>>) (List<?>) seed.get(key);
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String key, String value) {
        for (Map<String, Object> row : rows) if (value != null && value.equals(row.get(key))) return row;
        return null;
    }

    private static String s(Map<String, Object> row, String key) {
        Object v = row == null ? null : row.get(key);
        return v == null ? "" : v.toString();
    }

    private static BigDecimal num(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, Object> row(Object... pairs) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) row.put((String) pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        return row;
    }

    private static String answer(int code, String message, Object... more) {
        Map<String, Object> row = row(more);
        Map<String, Object> all = row("code", code, "message", message);
        all.putAll(row);
        return Json.write(all);
    }

    private static String fail(String message) {
        return answer(0, message);
    }

    /** Just enough JSON: reads the seed and the cart (numbers are kept as their text), writes the answers. */
    static final class Json {
        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            skip();
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                at++;
                while (!next('}')) {
                    String key = (String) value();
                    next(':');
                    map.put(key, value());
                    next(',');
                }
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                at++;
                while (!next(']')) {
                    list.add(value());
                    next(',');
                }
                return list;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                while ((c = text.charAt(++at)) != '"') {
                    if (c == '\\') {
                        c = text.charAt(++at);
                        if (c == 'u') {
                            c = (char) Integer.parseInt(text.substring(at + 1, at + 5), 16);
                            at += 4;
                        } else if (c == 'n') c = '\n';
                        else if (c == 't') c = '\t';
                    }
                    sb.append(c);
                }
                at++;
                return sb.toString();
            }
            int start = at;
            while (at < text.length() && ",}] \n\r\t".indexOf(text.charAt(at)) < 0) at++;
            String word = text.substring(start, at);
            if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
            if (word.equals("null")) return null;
            if (num(word) == null) throw new IllegalArgumentException("Not JSON at " + start);
            return word;
        }

        private void skip() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++;
        }

        private boolean next(char c) {
            skip();
            if (at < text.length() && text.charAt(at) == c) {
                at++;
                return true;
            }
            return false;
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            if (v instanceof Map) {
                sb.append('{');
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
                    sb.append(sb.length() > 1 ? "," : "").append(write(e.getKey())).append(':').append(write(e.getValue()));
                return sb.append('}').toString();
            }
            if (v instanceof List) {
                sb.append('[');
                for (Object o : (List<?>) v) sb.append(sb.length() > 1 ? "," : "").append(write(o));
                return sb.append(']').toString();
            }
            if (v instanceof Number || v instanceof Boolean) return v.toString();
            if (v == null) return "null";
            sb.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < ' ') sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            return sb.append('"').toString();
        }
    }
}
