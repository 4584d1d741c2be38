/*
 * Stand-in for the company server (not the real one), for tests and local runs.
 * This file stores what the app sends and answers the id maps the client writes back.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** The POST/PUT side of {@link StubServer}: orders, activities, customers, settlements, GPS, others. */
final class Sends {

    /** tblOrders columns the server keeps (the client's local names). */
    private static final String[] ORDER_COLUMNS = ("idCustomer,ItemCount,StartTime,EndTime,FactorType,DueKind,Emergency,"
            + "content,LatitudePoint,LongitudePoint,OrderTotalPrice,Uniqenumber,idAnbar,idStatus,isFinal,ErpCode,VAT,"
            + "GeneralCode,ExtraFields,otherDiscount,totalDiscount,orderTotalPriceWithDiscount,OrderTotalFinalPrice,"
            + "duedate,overDuedate,deliveryDate,deliveryPrice,idStatusDelivery,deliveryDiscount,itemCountDeliverd,"
            + "orderedByPhone,idCustomerPoint,idApproval,devicelog").split(",");
    private static final String[] DETAIL_COLUMNS = ("idProduct,idBarcode,ProductCount,ProductDescription,ProductPrice,"
            + "TotalPrice,idOffer,Discount,FreeNumber,DueKind,idUnit,CountInUnit,VAT,ExtraFields,idProductParent").split(",");
    private static final String[] ACTIVITY_COLUMNS = ("Uniqenumber,idReference,idCustomer,idVisitType,Type,LatitudePoint,"
            + "LongitudePoint,Content,StartTime,EndTime,IsCommenttype,devicelog,ERPCode").split(",");
    private static final String[] CUSTOMER_COLUMNS = ("CustomerName,FirstName,LastName,idPayment,PriceKind,PhoneNumber,"
            + "MobileNumber,LatitudePoint,LongitudePoint,Address,City,Region,StoreType").split(",");
    private static final String[] HEADER_COLUMNS = ("idAgent,TasviehDate,idCustomer,RasRecievedItemInDay,RasRecievedItemDate,"
            + "RasFactorInDay,RasFactorDate,PayeBar,idCompany,ErpCode,uniqueNumber,isDeleted,morePaid,isByBill").split(",");
    private static final String[] ITEM_COLUMNS = ("idBank,TasviehrecieveitemsDate,PaymentType,Price,ChkSerial,BankDepName,"
            + "BankDepCode,ChkJari,ChkCity,Description,RasInDay,RasDate,idCompany,ErpCode,uniqueNumber,isDeleted,isDelivered,"
            + "userDelivered,chequeOwner,bankName,idDestinationBank,sayadNumber,shebaNumber,ChkName,DateOfTransferToBank").split(",");
    private static final String[] INVOICE_DETAIL_COLUMNS = "idOrder,PaidPrice,Description,idCompany,uniqueNumber,isDeleted".split(",");

    private final StubServer server;
    private final DataStore store;

    Sends(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    /** POST/PUT api/&lt;action&gt;. */
    void send(StubServer.Req r, String action) throws IOException {
        synchronized (store) {
            sendLocked(r, action);
        }
    }

    private void sendLocked(StubServer.Req r, String action) throws IOException {
        JsonArray rows;
        try {
            String payload = Http.dataPayload(r.ex.getRequestHeaders().getFirst("Content-Type"), r.body);
            JsonElement e = JsonParser.parseString(payload == null || payload.isEmpty() ? "[]" : payload);
            if (e.isJsonObject()) {
                rows = new JsonArray();
                rows.add(e);
            } else {
                rows = e.getAsJsonArray();
            }
        } catch (Exception ex) {
            answer(r, 200, server.envelope(false, 470, "داده فرستاده شده خوانا نیست: " + ex.getMessage(),
                    StubServer.emptyResult(r.resultKey(action))));
            return;
        }
        String a = action.toLowerCase(Locale.ROOT);
        if (rows.size() == 0 && !a.equals("log")) {
            answer(r, 200, server.envelope(false, 466, "داده ای فرستاده نشده است", StubServer.emptyResult(r.resultKey(action))));
            return;
        }
        if (a.equals("orderinfo") || a.startsWith("orderinfo/")) {
            orders(r, action, rows);
        } else if (a.equals("activity")) {
            activities(r, action, rows);
        } else if (a.equals("customers")) {
            customers(r, action, rows);
        } else if (a.equals("tasviehheaders") || a.equals("tasvieh")) {
            settlements(r, action, rows);
        } else if (a.equals("tasviehrecieveitems")) {
            receiveItemUpdates(r, action, rows);
        } else if (a.equals("customfields/cfvalue")) {
            generic(r, action, rows, store.ensureTable("customfieldsvalue", "idcustomfieldsvalue"));
        } else if (a.equals("formdata")) {
            generic(r, action, rows, store.ensureTable("formdata", "id"));
        } else if (a.equals("log")) {
            generic(r, action, rows, store.ensureTable("tbllogger", "id"));
        } else {
            DataStore.Table t = store.tableForAction(a);
            if (t == null) {
                String name = a.replaceAll("[^a-z0-9]+", "_");
                t = store.ensureTable(name, "id" + name);
            }
            generic(r, action, rows, t);
        }
    }

    private void answer(StubServer.Req r, int code, JsonObject env) throws IOException {
        StubServer.sendJson(r.ex, code, env, r.zipOut());
    }

    private JsonObject ok(StubServer.Req r, String action, JsonArray result) {
        JsonObject cb = new JsonObject();
        cb.add(r.resultKey(action), result);
        return server.envelope(true, 200, "", cb);
    }

    /**
     * DELETE api/orderinfo?idOrder= (DeleteOrderTask): the order is marked deleted; GET
     * api/orderinfo/cancelDelivery?idOrder= (OrdersList): its delivery is marked canceled (1003).
     */
    void orderState(StubServer.Req r, boolean cancelDelivery) throws IOException {
        long idOrder = StubServer.parseLong(r.query.get("idOrder"), 0);
        synchronized (store) {
            JsonObject order = idOrder > 0 ? store.find("tblOrders", idOrder) : null;
            if (order == null) {
                answer(r, 200, server.envelope(false, 404, "سفارش " + idOrder + " در سرور نیست", StubServer.emptyResult("result")));
                return;
            }
            Map<String, Object> values = new HashMap<>();
            values.put(cancelDelivery ? "idStatusDelivery" : "isDeleted", cancelDelivery ? 1003 : 1);
            store.update("tblOrders", idOrder, values);
        }
        answer(r, 200, server.envelope(true, 200, cancelDelivery ? "تحویل سفارش لغو شد" : "سفارش حذف شد", StubServer.emptyResult("result")));
    }

    // ---------------------------------------------------------------- helpers

    private static JsonElement val(JsonObject o, String column) {
        JsonElement e = Conditions.get(o, column);
        return e == null ? JsonNull.INSTANCE : e;
    }

    private static BigDecimal num(JsonObject o, String column) {
        JsonElement e = Conditions.get(o, column);
        BigDecimal n = e == null || e.isJsonNull() ? null : Conditions.toNumber(DataStore.stringOf(e).replace(",", ""));
        return n == null ? BigDecimal.ZERO : n;
    }

    private static long id(JsonObject o, String column) {
        return num(o, column).longValue();
    }

    private static void copy(JsonObject from, JsonObject to, String[] columns) {
        for (String c : columns) {
            JsonElement e = Conditions.get(from, c);
            if (e != null) {
                to.add(c, e.isJsonPrimitive() || e.isJsonNull() ? e : new JsonPrimitive(e.toString()));
            }
        }
    }

    /** The client's local id of a sent row: "localid", else the given id column. */
    private static JsonElement localId(JsonObject o, String idColumn) {
        JsonElement l = Conditions.get(o, "localid");
        if (l == null || l.isJsonNull()) {
            l = Conditions.get(o, idColumn);
        }
        if (l == null || l.isJsonNull()) {
            return JsonNull.INSTANCE;
        }
        BigDecimal n = Conditions.toNumber(DataStore.stringOf(l));
        return n != null ? new JsonPrimitive(n.longValue()) : l;
    }

    private JsonObject findBy(String table, String column, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonObject row : store.rows(table)) {
            if (value.equals(DataStore.stringOf(Conditions.get(row, column)))) {
                return row;
            }
        }
        return null;
    }

    private String agent(StubServer.Req r) {
        return r.user.get("VisitorID").getAsString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date());
    }

    // ---------------------------------------------------------------- orders

    private void orders(StubServer.Req r, String action, JsonArray rows) throws IOException {
        DataStore.Table orders = store.ensureTable("tblOrders", "idOrder");
        DataStore.Table details = store.ensureTable("tblOrdersDetails", "idOrderDetail");
        DataStore.Table payments = store.ensureTable("OrderPayment", "idOrderPayment");
        JsonArray result = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject o = e.getAsJsonObject();
            String uniq = DataStore.stringOf(Conditions.get(o, "Uniqenumber"));
            long requestedId = id(o, "idOrder");
            JsonObject serverCopy = requestedId > 0 ? store.find("tblOrders", requestedId) : null;
            boolean edit = serverCopy != null;
            if (!edit) {
                JsonObject already = findBy("tblOrders", "Uniqenumber", uniq);
                if (already != null) {
                    // the same order sent again (its answer was lost): the ids it got the first time
                    result.add(resentAnswer(already));
                    continue;
                }
            } else {
                boolean salesman = !action.toLowerCase(Locale.ROOT).contains("restedit")
                        && !"admin".equalsIgnoreCase(DataStore.stringOf(r.user.get("userType")));
                int editError = editError(serverCopy, salesman);
                if (editError != 0) {
                    JsonObject failure = new JsonObject();
                    failure.add("data", serverOrderData(serverCopy));
                    JsonArray failures = new JsonArray();
                    failures.add(failure);
                    JsonObject cb = new JsonObject();
                    cb.add(r.resultKey(action), new JsonArray());
                    JsonObject env = server.envelope(false, editError, editError == 483
                            ? "روز کاری این سفارش بسته شده است" : "این سفارش در دفتر قطعی شده و ویرایش نمی شود", cb);
                    env.add("Failure", failures);
                    answer(r, editError, env);
                    return;
                }
            }
            JsonArray lines = arrayOf(o, "Orderdetail");
            JsonArray shortages = stockShortages(r, o, lines, edit ? requestedId : 0);
            if (shortages.size() > 0) {
                JsonObject data = new JsonObject();
                data.addProperty("Uniqenumber", uniq);
                JsonObject failure = new JsonObject();
                failure.add("data", data);
                failure.add("meta", shortages);
                JsonArray failures = new JsonArray();
                failures.add(failure);
                JsonObject cb = new JsonObject();
                cb.add(r.resultKey(action), new JsonArray());
                JsonObject env = server.envelope(false, 475, "Stock Error: موجودی انبار کافی نیست", cb);
                env.add("Failure", failures);
                answer(r, 475, env);
                return;
            }

            long idOrder = edit ? requestedId : store.nextId(orders);
            JsonObject row = edit ? serverCopy.deepCopy() : new JsonObject();
            row.addProperty("idOrder", idOrder);
            copy(o, row, ORDER_COLUMNS);
            if (Conditions.get(o, "OtherDiscount") != null) {
                row.add("otherDiscount", val(o, "OtherDiscount"));
            }
            if (Conditions.get(o, "deviceLog") != null) {
                row.add("devicelog", val(o, "deviceLog"));
            }
            row.addProperty("idAgent", Long.parseLong(agent(r)));
            row.addProperty("isDeleted", 0);
            if (!row.has("tasviehCompleted")) {
                row.addProperty("tasviehCompleted", 0);
                row.addProperty("paidPrice", "0");
            }
            row.addProperty("WithError", "0");
            row.add("localid", localId(o, "idOrder"));
            store.save(orders, row);

            if (edit) {
                // the old lines give their stock back and are replaced by the sent ones
                for (JsonObject d : store.rows(details)) {
                    if (id(d, "idOrder") == idOrder && !Conditions.truthy(Conditions.columnValue(d, "isDeleted", null))) {
                        changeStock(id(row, "idAnbar"), d, +1);
                        JsonObject gone = d.deepCopy();
                        gone.addProperty("isDeleted", 1);
                        store.save(details, gone);
                    }
                }
            }
            JsonArray lineIds = new JsonArray();
            for (JsonElement le : lines) {
                JsonObject l = le.getAsJsonObject();
                long given = id(l, "idOrderDetail");
                long idDetail = given > 0 && store.find("tblOrdersDetails", given) != null ? given : store.nextId(details);
                JsonObject d = new JsonObject();
                d.addProperty("idOrderDetail", idDetail);
                d.addProperty("idOrder", idOrder);
                copy(l, d, DETAIL_COLUMNS);
                d.addProperty("Uniqenumber", uniq);
                d.add("ProductCountConfirmed", val(l, "ProductCount"));
                d.addProperty("isDeleted", 0);
                d.add("localid", localId(l, "idOrderDetail"));
                store.save(details, d);
                changeStock(id(row, "idAnbar"), d, -1);
                JsonObject m = new JsonObject();
                m.add("localid", localId(l, "idOrderDetail"));
                m.addProperty("idOrderDetail", idDetail);
                lineIds.add(m);
            }
            JsonArray payIds = new JsonArray();
            for (JsonElement pe : arrayOf(o, "Orderpayment")) {
                JsonObject p = pe.getAsJsonObject();
                long idPay = store.nextId(payments);
                JsonObject pr = new JsonObject();
                pr.addProperty("idOrderPayment", idPay);
                pr.addProperty("idOrder", idOrder);
                copy(p, pr, new String[]{"idOrderPaymentType", "Amount", "Description", "Info"});
                pr.addProperty("Uniqenumber", uniq);
                pr.addProperty("isDeleted", 0);
                pr.add("localid", localId(p, "idOrderPayment"));
                store.save(payments, pr);
                JsonObject m = new JsonObject();
                m.add("localid", localId(p, "idOrderPayment"));
                m.addProperty("idOrderPayment", idPay);
                payIds.add(m);
            }
            JsonObject ans = new JsonObject();
            ans.addProperty("idOrder", idOrder);
            ans.add("localid", localId(o, "idOrder"));
            ans.addProperty("Uniqenumber", uniq);
            ans.add("Orderdetail", lineIds);
            ans.add("Orderpayment", payIds);
            result.add(ans);
        }
        answer(r, 200, ok(r, action, result));
    }

    private static JsonArray arrayOf(JsonObject o, String key) {
        JsonElement e = Conditions.get(o, key);
        if (e == null || e.isJsonNull()) {
            return new JsonArray();
        }
        if (e.isJsonPrimitive()) {
            e = JsonParser.parseString(e.getAsString());
        }
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private JsonObject resentAnswer(JsonObject order) {
        long idOrder = id(order, "idOrder");
        JsonObject ans = new JsonObject();
        ans.addProperty("idOrder", idOrder);
        ans.add("localid", val(order, "localid"));
        ans.add("Uniqenumber", val(order, "Uniqenumber"));
        JsonArray lines = new JsonArray();
        for (JsonObject d : store.rows("tblOrdersDetails")) {
            if (id(d, "idOrder") == idOrder && !Conditions.truthy(Conditions.columnValue(d, "isDeleted", null))) {
                JsonObject m = new JsonObject();
                m.add("localid", val(d, "localid"));
                m.add("idOrderDetail", val(d, "idOrderDetail"));
                lines.add(m);
            }
        }
        JsonArray pays = new JsonArray();
        for (JsonObject p : store.rows("OrderPayment")) {
            if (id(p, "idOrder") == idOrder) {
                JsonObject m = new JsonObject();
                m.add("localid", val(p, "localid"));
                m.add("idOrderPayment", val(p, "idOrderPayment"));
                pays.add(m);
            }
        }
        ans.add("Orderdetail", lines);
        ans.add("Orderpayment", pays);
        return ans;
    }

    /**
     * 480 when the office finalised the order; for a salesman's own edit, 483 when the order's day
     * is closed (before today).
     */
    private static int editError(JsonObject serverCopy, boolean salesman) {
        if (Conditions.truthy(Conditions.columnValue(serverCopy, "isFinal", null))) {
            return 480;
        }
        String start = DataStore.stringOf(Conditions.get(serverCopy, "StartTime"));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date());
        if (salesman && start != null && start.length() >= 10 && start.substring(0, 10).replace('/', '-').compareTo(today) < 0) {
            return 483;
        }
        return 0;
    }

    /** The server copy of an order as the client restores it after 480-483. */
    private JsonObject serverOrderData(JsonObject order) {
        JsonObject data = new JsonObject();
        long idOrder = id(order, "idOrder");
        data.add("Uniqenumber", val(order, "Uniqenumber"));
        data.addProperty("ItemCount", String.valueOf(num(order, "ItemCount").longValue()));
        data.addProperty("OrderTotalPrice", num(order, "OrderTotalPrice").setScale(4, RoundingMode.HALF_UP).toPlainString());
        data.addProperty("OtherDiscount", num(order, "otherDiscount").setScale(4, RoundingMode.HALF_UP).toPlainString());
        data.addProperty("idAnbar", String.valueOf(num(order, "idAnbar").longValue()));
        data.addProperty("VAT", num(order, "VAT").setScale(4, RoundingMode.HALF_UP).toPlainString());
        JsonArray lines = new JsonArray();
        for (JsonObject d : store.rows("tblOrdersDetails")) {
            if (id(d, "idOrder") == idOrder && !Conditions.truthy(Conditions.columnValue(d, "isDeleted", null))) {
                JsonObject l = new JsonObject();
                for (String c : new String[]{"idOrderDetail", "idProduct", "idBarcode", "ProductCount", "ProductDescription",
                        "ProductPrice", "Discount", "VAT", "ExtraFields", "idUnit"}) {
                    l.add(c, val(d, c));
                }
                l.addProperty("CountInPackage", Math.max(1, num(d, "CountInUnit").longValue()));
                l.add("localid", val(d, "idOrderDetail"));
                lines.add(l);
            }
        }
        data.add("Orderdetail", lines);
        return data;
    }

    /** The stock row of a product in a warehouse, or null when the data keeps none. */
    private JsonObject stockRow(long anbar, long product, long barcode) {
        for (JsonObject s : store.rows("anbarmojodi")) {
            if (id(s, "idAnbar") == anbar && id(s, "idProduct") == product && id(s, "idBarcode") == barcode
                    && !Conditions.truthy(Conditions.columnValue(s, "isDeleted", null))) {
                return s;
            }
        }
        return null;
    }

    private boolean overSaleAllowed(String agent, long anbar) {
        for (JsonObject a : store.rows("anbaragent")) {
            if (String.valueOf(id(a, "idAgent")).equals(agent) && id(a, "idAnbar") == anbar) {
                return Conditions.truthy(Conditions.columnValue(a, "isOverSale", null));
            }
        }
        return false;
    }

    /** ProductCount is already in base units (the client sends ProductCountConfirmed, packs x CountInUnit). */
    private static long pieces(JsonObject line) {
        return num(line, "ProductCount").longValue();
    }

    /** Lines asking for more pieces than the warehouse holds, as the 475 meta the client trims by. */
    private JsonArray stockShortages(StubServer.Req r, JsonObject order, JsonArray lines, long editedOrder) {
        JsonArray meta = new JsonArray();
        long anbar = id(order, "idAnbar");
        if (overSaleAllowed(agent(r), anbar)) {
            return meta;
        }
        Map<String, Long> wanted = new LinkedHashMap<>();
        Map<String, JsonObject> firstLine = new HashMap<>();
        for (JsonElement le : lines) {
            JsonObject l = le.getAsJsonObject();
            String key = id(l, "idProduct") + "/" + id(l, "idBarcode");
            wanted.merge(key, pieces(l), Long::sum);
            firstLine.putIfAbsent(key, l);
        }
        Map<String, Long> given = new HashMap<>();
        if (editedOrder > 0) {
            for (JsonObject d : store.rows("tblOrdersDetails")) {
                if (id(d, "idOrder") == editedOrder && !Conditions.truthy(Conditions.columnValue(d, "isDeleted", null))) {
                    given.merge(id(d, "idProduct") + "/" + id(d, "idBarcode"), pieces(d), Long::sum);
                }
            }
        }
        for (Map.Entry<String, Long> w : wanted.entrySet()) {
            JsonObject l = firstLine.get(w.getKey());
            JsonObject stock = stockRow(anbar, id(l, "idProduct"), id(l, "idBarcode"));
            if (stock == null) {
                continue;
            }
            long available = num(stock, "currentStock").longValue() + given.getOrDefault(w.getKey(), 0L);
            if (w.getValue() > available) {
                JsonObject m = new JsonObject();
                m.addProperty("idBarcode", id(l, "idBarcode"));
                m.addProperty("idProduct", id(l, "idProduct"));
                // in base units: the client writes it into the basket line's PNo
                m.addProperty("count", Math.max(0, available));
                m.addProperty("idUnit", id(l, "idUnit"));
                meta.add(m);
            }
        }
        return meta;
    }

    private void changeStock(long anbar, JsonObject line, int sign) {
        JsonObject stock = stockRow(anbar, id(line, "idProduct"), id(line, "idBarcode"));
        if (stock == null) {
            return;
        }
        Map<String, Object> v = new HashMap<>();
        v.put("currentStock", num(stock, "currentStock").longValue() + sign * pieces(line));
        store.update("anbarmojodi", DataStore.idOf(store.table("anbarmojodi"), stock), v);
    }

    // ---------------------------------------------------------------- activities

    private void activities(StubServer.Req r, String action, JsonArray rows) throws IOException {
        DataStore.Table t = store.ensureTable("tblActivity", "idActivity");
        JsonArray result = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject a = e.getAsJsonObject();
            long idActivity = store.nextId(t);
            JsonObject row = new JsonObject();
            row.addProperty("idActivity", idActivity);
            copy(a, row, ACTIVITY_COLUMNS);
            if (Conditions.get(a, "deviceLog") != null) {
                row.add("devicelog", val(a, "deviceLog"));
            }
            String picture = DataStore.stringOf(Conditions.get(a, "PictureName"));
            if (picture != null && picture.length() > 100) {
                String file = "act-" + idActivity + ".jpg";
                try {
                    Path dir = store.getWorkDir().resolve("pictures");
                    Files.createDirectories(dir);
                    Files.write(dir.resolve(file), Base64.getMimeDecoder().decode(picture));
                    row.addProperty("PictureName", file);
                } catch (IllegalArgumentException ex) {
                    row.addProperty("PictureName", "");
                }
            } else {
                row.add("PictureName", picture == null ? JsonNull.INSTANCE : new JsonPrimitive(picture));
            }
            if (Conditions.get(a, "metaInfo") != null) {
                row.addProperty("metaInfo", DataStore.stringOf(Conditions.get(a, "metaInfo")));
            }
            row.addProperty("idAgent", Long.parseLong(agent(r)));
            row.addProperty("isDeleted", 0);
            row.addProperty("IsSent", 1);
            row.add("localid", localId(a, "idActivity"));
            store.save(t, row);
            JsonObject m = new JsonObject();
            m.add("localid", localId(a, "idActivity"));
            m.addProperty("idActivity", idActivity);
            result.add(m);
        }
        answer(r, 200, ok(r, action, result));
    }

    // ---------------------------------------------------------------- customers

    private void customers(StubServer.Req r, String action, JsonArray rows) throws IOException {
        DataStore.Table t = store.ensureTable("tblCustomers", "idCustomer");
        JsonArray result = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject c = e.getAsJsonObject();
            String name = DataStore.stringOf(Conditions.get(c, "CustomerName"));
            String phone = DataStore.stringOf(Conditions.get(c, "PhoneNumber"));
            JsonObject same = null;
            for (JsonObject old : store.rows(t)) {
                if (name != null && name.equals(DataStore.stringOf(Conditions.get(old, "CustomerName")))
                        && phone != null && !phone.isEmpty() && phone.equals(DataStore.stringOf(Conditions.get(old, "PhoneNumber")))) {
                    same = old;
                }
            }
            long idCustomer;
            if (same != null) {
                // already known to the office: the client keeps its row as a duplicate of this id
                idCustomer = id(same, "idCustomer");
            } else {
                idCustomer = store.nextId(t);
                JsonObject row = new JsonObject();
                row.addProperty("idCustomer", idCustomer);
                copy(c, row, CUSTOMER_COLUMNS);
                if (!row.has("PriceKind")) {
                    JsonObject company = store.document("company");
                    row.add("PriceKind", company.has("defaultPriceKind") ? company.get("defaultPriceKind") : new JsonPrimitive(1));
                }
                row.addProperty("Credit", "0");
                row.addProperty("RemainCredit", "0");
                row.addProperty("Balance", "0");
                row.addProperty("VisitPeriod", 0);
                row.addProperty("isDeleted", 0);
                row.addProperty("isSaleActive", 1);
                row.addProperty("isReturnActive", 1);
                row.addProperty("CustomerErpCode", "N" + idCustomer);
                row.add("localid", localId(c, "idCustomer"));
                store.save(t, row);
            }
            JsonObject m = new JsonObject();
            m.add("localid", localId(c, "idCustomer"));
            m.addProperty("idCustomer", idCustomer);
            result.add(m);
        }
        answer(r, 200, ok(r, action, result));
    }

    // ---------------------------------------------------------------- settlements

    private void settlements(StubServer.Req r, String action, JsonArray rows) throws IOException {
        DataStore.Table headers = store.ensureTable("tasviehheaders", "idTasviehHeader");
        DataStore.Table items = store.ensureTable("tasviehrecieveitems", "idTasviehRecieveItem");
        DataStore.Table invoiceDetails = store.ensureTable("tasviehinvoicedetails", "idTasviehInvoiceDetail");
        JsonArray result = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject h = e.getAsJsonObject();
            String uniq = DataStore.stringOf(Conditions.get(h, "uniqueNumber"));
            JsonObject known = findBy("tasviehheaders", "uniqueNumber", uniq);
            long idHeader = known != null ? id(known, "idTasviehHeader") : store.nextId(headers);
            JsonObject hr = known != null ? known.deepCopy() : new JsonObject();
            hr.addProperty("idTasviehHeader", idHeader);
            copy(h, hr, HEADER_COLUMNS);
            hr.addProperty("idAgent", Long.parseLong(agent(r)));
            if (!hr.has("createDate")) {
                hr.addProperty("createDate", now());
            }
            hr.add("localid", localId(h, "idTasviehHeader"));
            store.save(headers, hr);

            JsonArray itemIds = new JsonArray();
            for (JsonElement ie : arrayOf(h, "Tasviehrecieveitems")) {
                JsonObject i = ie.getAsJsonObject();
                JsonObject same = null;
                for (JsonObject old : store.rows(items)) {
                    if (id(old, "idTasviehHeader") == idHeader
                            && localId(i, "idTasviehRecieveItem").equals(val(old, "localid"))) {
                        same = old;
                    }
                }
                long idItem = same != null ? id(same, "idTasviehRecieveItem") : store.nextId(items);
                JsonObject ir = new JsonObject();
                ir.addProperty("idTasviehRecieveItem", idItem);
                ir.addProperty("idTasviehHeader", idHeader);
                copy(i, ir, ITEM_COLUMNS);
                ir.addProperty("createDate", now());
                ir.addProperty("mustUpdate", 0);
                ir.add("localid", localId(i, "idTasviehRecieveItem"));
                store.save(items, ir);
                JsonObject m = new JsonObject();
                m.add("localid", localId(i, "idTasviehRecieveItem"));
                m.addProperty("idTasviehRecieveItem", idItem);
                itemIds.add(m);
            }
            JsonArray detailIds = new JsonArray();
            for (JsonElement de : arrayOf(h, "Tasviehinvoicedetails")) {
                JsonObject d = de.getAsJsonObject();
                JsonObject same = null;
                for (JsonObject old : store.rows(invoiceDetails)) {
                    if (id(old, "idTasviehHeader") == idHeader
                            && localId(d, "idTasviehInvoiceDetail").equals(val(old, "localid"))) {
                        same = old;
                    }
                }
                long idDetail = same != null ? id(same, "idTasviehInvoiceDetail") : store.nextId(invoiceDetails);
                JsonObject dr = new JsonObject();
                dr.addProperty("idTasviehInvoiceDetail", idDetail);
                dr.addProperty("idTasviehHeader", idHeader);
                copy(d, dr, INVOICE_DETAIL_COLUMNS);
                dr.addProperty("createDate", now());
                dr.add("localid", localId(d, "idTasviehInvoiceDetail"));
                store.save(invoiceDetails, dr);
                if (same == null) {
                    payInvoice(id(d, "idOrder"), num(d, "PaidPrice"));
                }
                JsonObject m = new JsonObject();
                m.add("localid", localId(d, "idTasviehInvoiceDetail"));
                m.addProperty("idTasviehInvoiceDetail", idDetail);
                detailIds.add(m);
            }
            JsonObject ans = new JsonObject();
            ans.add("localid", localId(h, "idTasviehHeader"));
            ans.addProperty("idTasviehHeader", idHeader);
            ans.add("Tasviehrecieveitems", itemIds);
            ans.add("Tasviehinvoicedetails", detailIds);
            result.add(ans);
        }
        answer(r, 200, ok(r, action, result));
    }

    /**
     * Adds a settlement payment to an open invoice (the "invoice" table, else an order); the
     * invoice is settled once fully paid.
     */
    private void payInvoice(long idOrder, BigDecimal paid) {
        String table = "invoice";
        JsonObject order = store.table(table) == null ? null : store.find(table, idOrder);
        if (order == null) {
            table = "tblOrders";
            order = store.find(table, idOrder);
        }
        if (order == null || paid.signum() == 0) {
            return;
        }
        BigDecimal total = num(order, "OrderTotalFinalPrice").signum() != 0 ? num(order, "OrderTotalFinalPrice") : num(order, "OrderTotalPrice");
        BigDecimal sum = num(order, "paidPrice").add(paid);
        Map<String, Object> v = new HashMap<>();
        v.put("paidPrice", sum.stripTrailingZeros().toPlainString());
        v.put("tasviehCompleted", sum.compareTo(total) >= 0 ? 1 : 0);
        store.update(table, idOrder, v);
    }

    /** PUT of changed receive items (cheques handed over, ...): answers the ids it updated. */
    private void receiveItemUpdates(StubServer.Req r, String action, JsonArray rows) throws IOException {
        JsonArray result = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject i = e.getAsJsonObject();
            long idItem = id(i, "idTasviehRecieveItem");
            JsonObject old = store.find("tasviehrecieveitems", idItem);
            if (old == null) {
                continue;
            }
            Map<String, Object> v = new LinkedHashMap<>();
            for (String c : ITEM_COLUMNS) {
                JsonElement x = Conditions.get(i, c);
                if (x != null) {
                    v.put(c, x);
                }
            }
            store.update("tasviehrecieveitems", idItem, v);
            JsonObject m = new JsonObject();
            m.addProperty("idTasviehRecieveItem", idItem);
            result.add(m);
        }
        answer(r, 200, ok(r, action, result));
    }

    // ---------------------------------------------------------------- GPS and other tables

    /** POST login/userlog: {idAgent, companyId, hardwareSerial, TimeStamp, positions:[...]}. */
    void gps(StubServer.Req r) throws IOException {
        synchronized (store) {
            gpsLocked(r);
        }
    }

    private void gpsLocked(StubServer.Req r) throws IOException {
        JsonObject body;
        try {
            String payload = Http.dataPayload(r.ex.getRequestHeaders().getFirst("Content-Type"), r.body);
            body = JsonParser.parseString(payload).getAsJsonObject();
        } catch (Exception ex) {
            answer(r, 200, server.envelope(false, 470, "داده موقعیت خوانا نیست", StubServer.emptyResult("gpssent")));
            return;
        }
        DataStore.Table t = store.ensureTable("gpspositions", "idGps");
        JsonArray result = new JsonArray();
        JsonArray positions = arrayOf(body, "positions");
        for (JsonElement pe : positions) {
            long idGps = store.nextId(t);
            JsonObject row = pe.isJsonObject() ? pe.getAsJsonObject().deepCopy() : new JsonObject();
            if (!pe.isJsonObject()) {
                row.add("position", pe);
            }
            JsonElement deviceId = row.get("id");
            row.addProperty("idGps", idGps);
            row.addProperty("idAgent", agent(r));
            row.add("hardwareSerial", val(body, "hardwareSerial"));
            row.add("sentTimeStamp", val(body, "TimeStamp"));
            store.save(t, row);
            JsonObject m = new JsonObject();
            m.add("id", deviceId == null ? JsonNull.INSTANCE : deviceId);
            m.addProperty("idGps", idGps);
            result.add(m);
        }
        JsonObject cb = new JsonObject();
        cb.add("gpssent", result);
        answer(r, 200, server.envelope(true, 200, "", cb));
    }

    /** Any other table: new rows get the next id, rows naming an existing id change it. */
    private void generic(StubServer.Req r, String action, JsonArray rows, DataStore.Table t) throws IOException {
        JsonArray result = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject in = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            if (!e.isJsonObject()) {
                in.add("value", e);
            }
            long given = id(in, t.idColumn);
            JsonObject old = given > 0 ? store.find(t.name, given) : null;
            long newId = old != null ? given : store.nextId(t);
            JsonObject row = old != null ? old.deepCopy() : new JsonObject();
            for (Map.Entry<String, JsonElement> en : in.entrySet()) {
                if (!en.getKey().equalsIgnoreCase("localid")) {
                    row.add(DataStore.keyFor(row, en.getKey()), en.getValue().isJsonPrimitive() || en.getValue().isJsonNull()
                            ? en.getValue() : new JsonPrimitive(en.getValue().toString()));
                }
            }
            row.addProperty(DataStore.keyFor(row, t.idColumn), newId);
            if (Conditions.get(row, "isDeleted") == null) {
                row.addProperty("isDeleted", 0);
            }
            row.addProperty("sentBy", agent(r));
            JsonElement local = localId(in, t.idColumn);
            row.add("localid", local);
            store.save(t, row);
            JsonObject m = new JsonObject();
            m.add("localid", local);
            m.addProperty(t.idColumn, newId);
            result.add(m);
        }
        answer(r, 200, ok(r, action, result));
    }
}
