// Stand-in for the Miroza vendor web service (login, products, categories, images, notifications)
// plus the operator's review call POST /admin/review. State lives in memory, seeded from stubs/data.json.
package com.miroza.vendor.stubs;

import com.google.gson.*;
import java.io.IOException;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import javax.servlet.http.*;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

/**
 * Serves a vendor JSON API over Jetty: handle collapses a trailing id after /products or /images
 * into a wildcard route and dispatches to synchronized methods that share in-memory vendors,
 * categories, products and notifications, of which only products and notifications change. The
 * constructor deep-copies the seed data, rewrites relative category images into S3Stub links and
 * moves the id counters past the seeded ids. Each product save rebuilds the image list from the
 * objects S3Stub lists under the product's uuid prefix, so uploads must come before the add or
 * edit call for their images to appear. Listings come in pages of four, with next_page -1 on the
 * last page. A review sets status 2 or 3 and queues a notification that the vendor's notification
 * listing then returns.
 */
public class WebServiceStub extends AbstractHandler {
    public static final String BUCKET = "miroza-products";
    public static final int PAGE_SIZE = 4;
    private static final DateTimeFormatter UPDATED = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'+00:00'");
    private static final DateTimeFormatter CREATED = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final S3Stub s3;
    private final JsonArray vendors, categories;
    private final List<JsonObject> products = new ArrayList<>(), notifications = new ArrayList<>();
    private int nextProductId = 1, nextImageId = 1, nextNotificationId = 1;

    /** data: {"vendors":[...],"categories":[...],"products":[...]}. */
    public WebServiceStub(JsonObject data, S3Stub s3) {
        this.s3 = s3;
        JsonObject d = data.deepCopy();
        vendors = d.getAsJsonArray("vendors");
        categories = d.getAsJsonArray("categories");
        for (JsonElement c : categories) {
            resolveImage(c.getAsJsonObject());
            for (JsonElement sub : c.getAsJsonObject().getAsJsonArray("sub_categories")) resolveImage(sub.getAsJsonObject());
        }
        for (JsonElement e : d.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            products.add(p);
            nextProductId = Math.max(nextProductId, p.get("id").getAsInt() + 1);
            for (JsonElement i : p.getAsJsonArray("images")) nextImageId = Math.max(nextImageId, i.getAsJsonObject().get("id").getAsInt() + 1);
        }
    }

    /** A relative image link in the data file names an object of the S3 stand-in's bucket. */
    private void resolveImage(JsonObject o) {
        String img = str(o, "image");
        if (!img.startsWith("http")) o.addProperty("image", s3.url(BUCKET, img));
    }

    /** The login answer, or null when email/password do not match a vendor. */
    public synchronized JsonObject login(String email, String password) {
        for (JsonElement e : vendors) {
            JsonObject v = e.getAsJsonObject();
            if (str(v, "email").equalsIgnoreCase(trim(email)) && str(v, "password").equals(password)) {
                JsonObject u = new JsonObject(), details = new JsonObject();
                u.addProperty("id", v.get("id").getAsInt());
                u.addProperty("email", str(v, "email"));
                details.addProperty("company_name", str(v, "company_name"));
                u.add("vendor_details", details);
                return u;
            }
        }
        return null;
    }

    /** One page of vendor's products; status: comma list of ids; keywords: comma list, any of them in the name; sort: "field,asc|desc". */
    public synchronized JsonObject products(String vendor, String status, String keywords, String sort, int page) {
        List<String> statuses = split(status), words = split(trim(keywords).toLowerCase());
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject p : products) {
            String name = str(p, "name").toLowerCase();
            if (str(p, "vendor_id").equals(trim(vendor)) && (statuses.isEmpty() || statuses.contains(str(p, "status")))
                    && (words.isEmpty() || words.stream().anyMatch(name::contains))) hits.add(p);
        }
        String[] s = (trim(sort).isEmpty() ? "updated_at,desc" : sort).split(",");
        Comparator<JsonObject> cmp = Comparator.comparing((JsonObject p) -> str(p, s[0].trim()))
                .thenComparing(p -> Integer.parseInt(str(p, "id")));
        if (s.length < 2 || !s[1].trim().equalsIgnoreCase("asc")) cmp = cmp.reversed();
        hits.sort(cmp);
        return page(hits, page, "products");
    }

    public synchronized JsonObject categories(int page) {
        List<JsonElement> all = new ArrayList<>();
        categories.forEach(all::add);
        return page(all, page, "categories");
    }

    public synchronized JsonObject product(String id) {
        JsonObject p = find(id);
        return p == null ? null : p.deepCopy();
    }

    /** Adds a product from the app's form; null (403) when vendor_id is unknown. */
    public synchronized JsonObject addProduct(Map<String, String> form) {
        String vendor = trim(form.get("vendor_id"));
        boolean known = false;
        for (JsonElement v : vendors) known |= str(v.getAsJsonObject(), "id").equals(vendor);
        if (!known) return null;
        JsonObject p = new JsonObject();
        p.addProperty("id", String.valueOf(nextProductId++));
        p.addProperty("uuid", UUID.randomUUID().toString());
        p.addProperty("status", "1");
        p.addProperty("vendor_id", vendor);
        p.add("images", new JsonArray());
        p.add("keywords", new JsonArray());
        apply(p, form);
        products.add(p);
        return p.deepCopy();
    }

    /** Edits product id from the app's form; null (403) when there is no such product of form's vendor_id. */
    public synchronized JsonObject editProduct(String id, Map<String, String> form) {
        JsonObject p = find(id);
        if (p == null || !str(p, "vendor_id").equals(trim(form.get("vendor_id")))) return null;
        apply(p, form);
        return p.deepCopy();
    }

    private void apply(JsonObject p, Map<String, String> f) {
        if (!trim(f.get("uuid")).isEmpty()) p.addProperty("uuid", f.get("uuid").trim());
        for (String k : new String[] {"name", "price", "is_deal", "quality", "brand", "warranty", "delivery"}) {
            p.addProperty(k, f.getOrDefault(k, ""));
        }
        if (f.containsKey("price_before_discount")) p.addProperty("price_before_discount", f.get("price_before_discount"));
        else p.remove("price_before_discount");
        p.addProperty("made_in", f.getOrDefault("made_in", ""));
        JsonArray colors = new JsonArray();
        split(f.get("colors")).forEach(colors::add);
        p.add("colors", colors);
        List<String> chosen = split(f.get("subcategories"));
        JsonObject cats = new JsonObject();
        for (JsonElement c : categories) {
            JsonArray subs = new JsonArray();
            for (JsonElement sub : c.getAsJsonObject().getAsJsonArray("sub_categories")) {
                if (chosen.contains(str(sub.getAsJsonObject(), "id"))) subs.add(str(sub.getAsJsonObject(), "id"));
            }
            if (subs.size() > 0) cats.add(str(c.getAsJsonObject(), "id"), subs);
        }
        p.add("categories", cats);
        p.addProperty("updated_at", LocalDateTime.now(ZoneOffset.UTC).format(UPDATED));
        // images: whatever the app uploaded under <uuid>/, keeping the ids of images already recorded
        Map<String, String> oldIds = new HashMap<>();
        for (JsonElement i : p.getAsJsonArray("images")) oldIds.put(str(i.getAsJsonObject(), "name"), str(i.getAsJsonObject(), "id"));
        JsonArray images = new JsonArray();
        String prefix = str(p, "uuid") + "/";
        for (String key : s3.list(BUCKET, prefix)) {
            String name = key.substring(prefix.length()).replaceFirst("\\.webp$", "");
            JsonObject img = new JsonObject();
            img.addProperty("id", oldIds.containsKey(name) ? oldIds.get(name) : String.valueOf(nextImageId++));
            img.addProperty("name", name);
            img.addProperty("path", s3.url(BUCKET, key));
            images.add(img);
        }
        p.add("images", images);
    }

    /** Removes image record id from its product; false when unknown. */
    public synchronized boolean deleteImage(String id) {
        for (JsonObject p : products) {
            for (Iterator<JsonElement> it = p.getAsJsonArray("images").iterator(); it.hasNext(); ) {
                if (str(it.next().getAsJsonObject(), "id").equals(trim(id))) { it.remove(); return true; }
            }
        }
        return false;
    }

    public synchronized JsonArray notifications(String vendor) {
        JsonArray out = new JsonArray();
        for (JsonObject n : notifications) {
            if (!str(n, "vendor_id").equals(trim(vendor))) continue;
            JsonObject copy = n.deepCopy();
            copy.remove("vendor_id");
            out.add(copy);
        }
        return out;
    }

    /** Operator review: action "publish" or "unpublish"; notifies the vendor. Null when the product is unknown. */
    public synchronized String review(String productId, String action, String reason) {
        JsonObject p = find(productId);
        if (p == null) return null;
        boolean publish = "publish".equals(action);
        if (!publish && !"unpublish".equals(action)) throw new IllegalArgumentException("action must be publish or unpublish");
        p.addProperty("status", publish ? "2" : "3");
        p.addProperty("updated_at", LocalDateTime.now(ZoneOffset.UTC).format(UPDATED));
        JsonObject n = new JsonObject();
        n.addProperty("id", String.valueOf(nextNotificationId++));
        n.addProperty("message", "Your product " + str(p, "name") + " has been " + action + "ed");
        n.addProperty("details", publish ? "" : trim(reason));
        n.addProperty("created_at", LocalDateTime.now(ZoneOffset.UTC).format(CREATED));
        n.addProperty("type", publish ? 1 : 2);
        n.addProperty("seen", false);
        n.addProperty("vendor_id", str(p, "vendor_id"));
        notifications.add(n);
        return "Product " + action + "ed";
    }

    @Override
    public void handle(String target, Request base, HttpServletRequest req, HttpServletResponse res) throws IOException {
        base.setHandled(true);
        Map<String, String> f = StubServers.params(req);
        String path = target.replaceAll("/+$", ""), id = path.substring(path.lastIndexOf('/') + 1);
        String route = req.getMethod() + " " + path.replaceAll("^/(products|images)/[^/]+$", "/$1/*");
        JsonObject out = new JsonObject();
        String msg = null;
        int code = 200;
        switch (route) {
            case "POST /login":
                JsonObject user = login(f.get("provider_key"), f.get("password"));
                if (user != null) out = user; else { code = 401; msg = "Invalid email or password"; }
                break;
            case "GET /products":
                out = products(f.get("vendor"), f.get("status"), f.get("keywords"), f.get("sort"), page(f.get("page")));
                break;
            case "GET /categories":
                out = categories(page(f.get("page")));
                break;
            case "POST /products":
                if (addProduct(f) != null) msg = "Product saved"; else { code = 403; msg = "Not allowed"; }
                break;
            case "PUT /products/*":
                if (editProduct(id, f) != null) msg = "Product updated"; else { code = 403; msg = "Not allowed"; }
                break;
            case "DELETE /images/*":
                if (deleteImage(id)) msg = "Image deleted"; else { code = 404; msg = "Image not found"; }
                break;
            case "GET /notifications":
                out.add("notifications", notifications(f.get("vendor")));
                break;
            case "POST /admin/review":
                try {
                    msg = review(f.get("product_id"), f.get("action"), f.get("reason"));
                    if (msg == null) { code = 404; msg = "Product not found"; }
                } catch (IllegalArgumentException e) { code = 400; msg = e.getMessage(); }
                break;
            default:
                code = 404;
                msg = "Not found";
        }
        if (msg != null) out.addProperty("message", msg);
        StubServers.send(res, code, "application/json", gson.toJson(out));
    }

    private JsonObject page(List<? extends JsonElement> items, int page, String name) {
        int from = (page - 1) * PAGE_SIZE, to = Math.min(items.size(), from + PAGE_SIZE);
        JsonArray list = new JsonArray();
        for (int i = from; i < to; i++) list.add(items.get(i).deepCopy());
        JsonObject o = new JsonObject();
        o.addProperty("current_page", page);
        o.addProperty("next_page", to < items.size() ? page + 1 : -1);
        o.add(name, list);
        return o;
    }

    private JsonObject find(String id) {
        for (JsonObject p : products) if (str(p, "id").equals(trim(id))) return p;
        return null;
    }

    private static int page(String s) {
        try { return Math.max(1, Integer.parseInt(s.trim())); } catch (RuntimeException e) { return 1; }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static String trim(String s) { return s == null ? "" : s.trim(); }

    private static List<String> split(String s) {
        if (trim(s).isEmpty()) return Collections.emptyList();
        List<String> out = new ArrayList<>(Arrays.asList(s.trim().split("\\s*,\\s*")));
        out.remove("");
        return out;
    }
}
