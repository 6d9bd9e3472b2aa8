import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Server stand-in: answers the app's calls to its many hosts (every host the sources name is
 * pointed at 127.0.0.1 by the hosts file that make-tls.sh writes) in a JVM of its own, on
 * https://127.0.0.1:443 with the key pair from make-tls.sh.
 *
 * <pre>java -cp target/test-classes StandInServer &lt;data.json&gt; &lt;server.p12&gt; &lt;outbox.txt&gt; [port [parent-pid]]</pre>
 *
 * The app posts form fields to {@code https://<host>/<prefix>/New_Services/v2/<path>}; this
 * dispatches on the last path segment and answers {@code 200 {"response_code","message","data"}}
 * ("1" success, "9999" unknown token; get_app_constants and get_home_slider, called before
 * sign-in, need none). State lives in memory, seeded from the data file; the
 * data file's tree is the state and the calls read and change it. One-time codes are "sent" by
 * appending "to, code" lines to the outbox file (a retrieved username goes there the same way).
 * Slider images are PNGs it draws itself; the web pages the app opens are plain HTML from the
 * data file's "pages".
 *
 * Control path for tests (the app never calls it): /standin/ping ("ok [owner pid]"),
 * /standin/reset (reload the data file, drop tokens, clear the outbox, billing back to unpaid),
 * /standin/set?a.b.c=value&... (change data items: dotted paths, a list item picked by a value it
 * holds or by index), /standin/paid?value=true|false (billing answers unpaid unless switched).
 * With a parent pid it exits when that process is gone.
 */
public class StandInServer {
    private static final String PASSWORD = "changeit";
    private static final String SUCCESS = "1";
    private static final String FAILED = "0";
    private static final String INVALID_TOKEN = "9999";

    private final Path dataFile;
    private final Path outbox;
    private final SecureRandom random = new SecureRandom();

    private Map<String, Object> state;
    private final Map<String, Map<String, Object>> tokens = new HashMap<>();
    /** Password resets under way, by the enk last handed out: account, code, and whether it was checked. */
    private final Map<String, Map<String, Object>> resets = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    /** The pid of the process that started this one ("" when started by hand), told by ping. */
    private String owner = "";
    /** Billing: calls that pay answer unpaid (declined) unless a test switches this on. */
    boolean paid;

    StandInServer(Path dataFile, Path outbox) {
        this.dataFile = dataFile;
        this.outbox = outbox;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: StandInServer <data.json> <server.p12> <outbox.txt> [port [parent-pid]]");
            System.exit(2);
        }
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        StandInServer standIn = new StandInServer(Paths.get(args[0]), Paths.get(args[2]));
        standIn.reset();
        if (args.length > 4) standIn.owner = args[4];

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(args[1]))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", standIn::handle);
        server.start();
        System.out.println("StandInServer: up on https://127.0.0.1:" + port + " with " + args[0]);

        if (args.length > 4) {
            ProcessHandle parent = ProcessHandle.of(Long.parseLong(args[4])).orElse(null);
            while (parent != null && parent.isAlive()) Thread.sleep(1000);
            System.out.println("StandInServer: parent " + args[4] + " is gone, stopping");
            server.stop(0);
            System.exit(0);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        try {
            Map<String, String> form = form(ex);
            String name = path.substring(path.lastIndexOf('/') + 1);
            String html = "GET".equals(ex.getRequestMethod()) ? page(path) : null;
            if (path.startsWith("/standin/")) {
                String[] reply;
                synchronized (this) {
                    reply = control(name, form);
                }
                send(ex, Integer.parseInt(reply[0]), "text/plain; charset=utf-8", reply[1]);
            } else if (name.endsWith(".png")) {
                byte[] png;
                synchronized (this) {
                    png = images.get(name);
                }
                if (png == null) {
                    notFound(ex, host, path);
                } else {
                    System.out.println(ex.getRequestMethod() + " " + host + path + " -> image");
                    ex.getResponseHeaders().set("Content-Type", "image/png");
                    ex.sendResponseHeaders(200, png.length);
                    ex.getResponseBody().write(png);
                }
            } else if (html != null) {
                System.out.println(ex.getRequestMethod() + " " + host + path + " -> page");
                send(ex, 200, "text/html; charset=utf-8", html);
            } else {
                Map<String, Object> reply;
                synchronized (this) {
                    reply = api(name, form, host == null ? "127.0.0.1" : host);
                }
                if (reply == null) {
                    notFound(ex, host, path);
                } else {
                    System.out.println(ex.getRequestMethod() + " " + host + path + " -> " + reply.get("response_code"));
                    send(ex, 200, "application/json; charset=utf-8", Json.write(reply));
                }
            }
        } catch (Exception e) {
            System.err.println("StandInServer: " + path + " failed");
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "stand-in error: " + e);
        } finally {
            ex.close();
        }
    }

    private static void notFound(HttpExchange ex, String host, String path) throws IOException {
        String message = "StandInServer: no endpoint for " + ex.getRequestMethod() + " https://" + host + path;
        System.err.println(message);
        send(ex, 404, "text/plain; charset=utf-8", message);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** Query string and form body (application/x-www-form-urlencoded, UTF-8) together. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        decode(ex.getRequestURI().getRawQuery(), form);
        decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
        return form;
    }

    private static void decode(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * The web pages the app opens (contact, FAQ, terms, privacy, registration) as plain HTML from
     * the data file's "pages", by path (the query is ignored); null when none has that path.
     */
    private synchronized String page(String path) {
        for (Map<String, Object> p : maps(state, "pages")) {
            if (!str(p, "path").equals(path)) continue;
            StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                    .append(escape(str(p, "title"))).append("</title></head>\n<body>\n<h1>")
                    .append(escape(str(p, "title"))).append("</h1>\n");
            Object paragraphs = p.get("paragraphs");
            if (paragraphs instanceof List) {
                for (Object line : (List<?>) paragraphs) html.append("<p>").append(escape(String.valueOf(line))).append("</p>\n");
            }
            return html.append("</body></html>\n").toString();
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- the app's calls

    private Map<String, Object> api(String name, Map<String, String> form, String host) {
        switch (name) {
            case "get_app_constants":
                return reply(SUCCESS, "Success", obj("app_constants", new LinkedHashMap<>(map(state, "app_constants"))));
            case "get_home_slider":
                return homeSlider(host);
            case "login":
                return login(form);
            case "get_account_info":
                return accountInfo(form);
            case "get_user_subscriptions":
                return subscriptions(form);
            case "is_gift_enabled":
                return account(form) == null ? invalidToken(obj())
                        : reply(SUCCESS, "Success", obj("gift_enabled", Boolean.TRUE.equals(state.get("gift_enabled"))));
            case "block_device":
                return blockDevice(form);
            case "send_code_by_username":
                return sendResetCode(findAccount("UserName", form.getOrDefault("username", "").trim()),
                        "No account has this username.");
            case "send_code_by_smartcard":
                return sendResetCode(accountOfSmartcard(form.getOrDefault("smartcard_number", "").trim()),
                        "No account has this smart card number.");
            case "forget_password_verify_code":
                return verifyResetCode(form);
            case "forget_password_reset":
                return resetPassword(form);
            case "retrieve_username":
                return retrieveUsername(form);
            case "get_contact_centers":
                List<Object> centers = new ArrayList<>();
                for (Map<String, Object> c : maps(state, "contact_centers")) centers.add(new LinkedHashMap<>(c));
                return reply(SUCCESS, "Success", obj("contact_centers", centers));
            case "country_lookup":
                return countries();
            case "product_lookup":
                return products(form, host);
            case "addon_lookup":
                return addons(form, host);
            case "device_lookup":
                return devices(form);
            case "service_lookup":
                return services(form);
            case "product_plan":
                return productPlans(form);
            case "get_promo_details":
                return promoDetails(form, host);
            default:
                return null;
        }
    }

    private Map<String, Object> homeSlider(String host) {
        Map<String, Object> slider = map(state, "home_slider");
        List<Object> images = new ArrayList<>();
        for (Map<String, Object> image : maps(slider, "images")) {
            Object order = image.get("order");
            images.add(obj("link", "https://" + host + "/images/slider/slide" + order + ".png",
                    "tablet_landscape_link", "https://" + host + "/images/slider/slide" + order + "-tablet.png",
                    "order", order));
        }
        return reply(SUCCESS, "Success", obj("lastupdated", slider.get("lastupdated"), "images", images));
    }

    private Map<String, Object> login(Map<String, String> form) {
        String username = form.getOrDefault("username", "").trim();
        String password = form.getOrDefault("password", "");
        if (username.isEmpty() || password.isEmpty()) {
            return reply(FAILED, "Please enter your username and password.", obj());
        }
        Map<String, Object> account = null;
        for (Map<String, Object> a : maps(state, "accounts")) {
            if (username.equalsIgnoreCase(str(a, "UserName"))) account = a;
        }
        if (account == null || !password.equals(str(account, "password"))) {
            return reply(FAILED, "The username or password is incorrect.", obj());
        }
        if (Boolean.TRUE.equals(account.get("blocked"))) {
            return reply(FAILED, "This account is blocked and can no longer sign in.", obj());
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), account);

        Map<String, Object> data = obj("access_token", token.toString(),
                "customer_id", str(account, "customer_id"),
                "account_name", fullName(account));
        for (Map<String, Object> vat : maps(state, "vat_info")) {
            if (String.valueOf(vat.get("CountryID")).equals(str(account, "CountryID"))) {
                data.put("vat_info", obj("VATAmount", vat.get("VATAmount"), "CountryID", vat.get("CountryID")));
            }
        }
        return reply(SUCCESS, "Welcome " + fullName(account), data);
    }

    private Map<String, Object> accountInfo(Map<String, String> form) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj());
        Map<String, Object> country = find(maps(state, "countries"), "ID", str(a, "CountryID"));
        Map<String, Object> city = find(maps(state, "cities"), "ID", str(a, "CityID"));
        Map<String, Object> info = obj(
                "UserName", str(a, "UserName"),
                "FirstName", str(a, "FirstName"),
                "MiddleName", str(a, "MiddleName"),
                "LastName", str(a, "LastName"),
                "Name", fullName(a),
                "Gender", str(a, "Gender"),
                "DOB", str(a, "DOB"),
                "IDNumber", str(a, "IDNumber"),
                "IDExpiry", str(a, "IDExpiry"),
                "Address", str(a, "Address"),
                "CountryName", country == null ? "" : str(country, "Name"),
                "Language", str(a, "Language"),
                "Mobile", str(a, "Mobile"),
                "Email", str(a, "Email"),
                "CityName", city == null ? "" : str(city, "Name"),
                "CityID", str(a, "CityID"),
                "Wallet", str(a, "Wallet"),
                "user_country", country == null ? obj() : new LinkedHashMap<>(country));
        return reply(SUCCESS, "Success", obj("account_info", info));
    }

    private Map<String, Object> subscriptions(Map<String, String> form) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj("subscriptions", new ArrayList<>()));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> s : maps(a, "subscriptions")) {
            Map<String, Object> item = obj("CustomerId", str(a, "customer_id"));
            item.putAll(s);
            list.add(item);
        }
        return reply(SUCCESS, "Success", obj("subscriptions", list));
    }

    private Map<String, Object> blockDevice(Map<String, String> form) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj());
        a.put("blocked", true);
        tokens.values().removeIf(t -> t == a);
        return reply(SUCCESS, "The account is deleted: it can no longer sign in.", obj());
    }

    // ---------------------------------------------------------------- buying a subscription

    private Map<String, Object> countries() {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : maps(state, "countries")) list.add(new LinkedHashMap<>(c));
        return reply(SUCCESS, "Success", obj("countries", list));
    }

    /**
     * The country a purchase is for: a signed-in account's own, else the country_id sent, which
     * must be one that allows direct sale. {country, null}, or {null, the reply to give}.
     */
    private Object[] saleCountry(Map<String, String> form, Map<String, Object> emptyData) {
        String token = form.getOrDefault("token", "");
        if (!token.isEmpty()) {
            Map<String, Object> a = account(form);
            if (a == null) return new Object[]{null, invalidToken(emptyData)};
            Map<String, Object> country = find(maps(state, "countries"), "ID", str(a, "CountryID"));
            return country != null ? new Object[]{country, null}
                    : new Object[]{null, reply(FAILED, "Your account has no country. Please call our contact center.", emptyData)};
        }
        Map<String, Object> country = find(maps(state, "countries"), "ID", form.getOrDefault("country_id", "").trim());
        if (country == null || !"true".equals(str(country, "IsDirectSaleAllowed"))) {
            return new Object[]{null, reply(FAILED, "Subscriptions can't be bought in the app in your country. "
                    + "Please call our contact center to subscribe.", emptyData)};
        }
        return new Object[]{country, null};
    }

    private Map<String, Object> products(Map<String, String> form, String host) {
        Object[] sale = saleCountry(form, obj("products", new ArrayList<>()));
        if (sale[1] != null) return cast(sale[1]);
        Map<String, Object> country = cast(sale[0]);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> p : maps(map(state, "catalogue"), "products")) {
            Map<String, Object> product = product(p);
            if (Boolean.TRUE.equals(product.get("PromoOnly")) || !listed(product, "Countries", str(country, "ID"))) continue;
            list.add(productJson(product, host));
        }
        Map<String, Object> data = obj("products", list);
        for (Map<String, Object> vat : maps(state, "vat_info")) {
            if (String.valueOf(vat.get("CountryID")).equals(str(country, "ID"))) {
                data.put("vat_info", obj("VATAmount", vat.get("VATAmount"), "CountryID", vat.get("CountryID")));
            }
        }
        return reply(SUCCESS, "Success", data);
    }

    /** The add-ons sold with a product (or with the product a promotion is based on). */
    private Map<String, Object> addons(Map<String, String> form, String host) {
        Object[] sale = saleCountry(form, obj("addons", new ArrayList<>()));
        if (sale[1] != null) return cast(sale[1]);
        Map<String, Object> product = catalogueProduct("ProductID", form.getOrDefault("product_id", ""));
        if (product == null) return reply(FAILED, "This package is not on sale.", obj("addons", new ArrayList<>()));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> addon : maps(map(state, "catalogue"), "addons")) {
            if (listed(addon, "For", str(product, "ProductID")) || listed(addon, "For", str(product, "BasedOn"))) {
                list.add(productJson(addon, host));
            }
        }
        return reply(SUCCESS, "Success", obj("addons", list));
    }

    private Map<String, Object> devices(Map<String, String> form) {
        Object[] sale = saleCountry(form, obj("devices", new ArrayList<>()));
        if (sale[1] != null) return cast(sale[1]);
        if (catalogueProduct("ProductID", form.getOrDefault("product_id", "")) == null) {
            return reply(FAILED, "This package is not on sale.", obj("devices", new ArrayList<>()));
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> d : maps(map(state, "catalogue"), "devices")) list.add(new LinkedHashMap<>(d));
        return reply(SUCCESS, "Success", obj("devices", list));
    }

    /** The installation and delivery services for a device. */
    private Map<String, Object> services(Map<String, String> form) {
        Object[] sale = saleCountry(form, obj("services", new ArrayList<>()));
        if (sale[1] != null) return cast(sale[1]);
        String device = form.getOrDefault("device_id", "");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> service : maps(map(state, "catalogue"), "services")) {
            if (!listed(service, "Devices", device)) continue;
            Map<String, Object> item = new LinkedHashMap<>(service);
            item.remove("Devices");
            list.add(item);
        }
        return reply(SUCCESS, "Success", obj("services", list));
    }

    /**
     * The plans of a product, priced from it: a plan paid now costs the monthly price times its
     * months, less its discount; a postpaid one costs the monthly price, billed later. The product
     * is named by product_id for a promotion, else by its entity type.
     */
    private Map<String, Object> productPlans(Map<String, String> form) {
        Object[] sale = saleCountry(form, obj("product_plans", new ArrayList<>()));
        if (sale[1] != null) return cast(sale[1]);
        Map<String, Object> product = "true".equals(form.get("is_promo_selected"))
                ? catalogueProduct("ProductID", form.getOrDefault("product_id", ""))
                : catalogueProduct("EntityType", form.getOrDefault("entity_type", ""));
        if (product == null) return reply(FAILED, "This package is not on sale.", obj("product_plans", new ArrayList<>()));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> plan : maps(map(state, "catalogue"), "plans")) list.add(planJson(product, plan));
        return reply(SUCCESS, "Success", obj("product_plans", list));
    }

    /**
     * A promo code of the given type: its offer (product, plan, and add-on, device and service as
     * far as it fixes them), or why it can't be used.
     */
    private Map<String, Object> promoDetails(Map<String, String> form, String host) {
        Map<String, Object> empty = obj("promo_details", new ArrayList<>());
        String token = form.getOrDefault("token", "");
        Map<String, Object> a = token.isEmpty() ? null : account(form);
        if (!token.isEmpty() && a == null) return invalidToken(empty);
        String code = form.getOrDefault("promo_code", "").trim();
        Map<String, Object> promo = null;
        for (Map<String, Object> p : maps(map(state, "catalogue"), "promo_codes")) {
            if (str(p, "Code").equalsIgnoreCase(code) && str(p, "Type").equals(form.getOrDefault("promotion_type", ""))) promo = p;
        }
        if (promo == null) return reply(FAILED, "The promo code " + code + " is not valid.", empty);
        String countryId = a != null ? str(a, "CountryID") : form.getOrDefault("country_id", "");
        if (!listed(promo, "Countries", countryId)) return reply(FAILED, "The promo code " + code + " can't be used in your country.", empty);
        Map<String, Object> product = catalogueProduct("ProductID", str(promo, "Product"));
        Map<String, Object> offer = obj("PromotionType", str(promo, "Type"), "HasError", false, "ErrorMessage", "",
                "product", productJson(product, host));
        List<Object> plans = new ArrayList<>();
        for (Map<String, Object> plan : maps(map(state, "catalogue"), "plans")) {
            if (str(plan, "PlanType").equals(str(promo, "Plan"))) plans.add(planJson(product, plan));
        }
        offer.put("packagedetail", plans);
        List<Object> offers = new ArrayList<>();
        offers.add(offer);
        return reply(SUCCESS, "Success", obj("promo_details", offers));
    }

    /** A catalogue product with what it takes from the product it is based on, priced. */
    private Map<String, Object> product(Map<String, Object> p) {
        Map<String, Object> base = p.containsKey("BasedOn") ? find(maps(map(state, "catalogue"), "products"), "ProductID", str(p, "BasedOn")) : null;
        Map<String, Object> product = base == null ? new LinkedHashMap<>() : new LinkedHashMap<>(base);
        product.putAll(p);
        if (base != null) {
            double full = Double.parseDouble(str(base, "Price"));
            double price = full * (100 - Double.parseDouble(str(p, "DiscountP"))) / 100;
            product.put("Price", money(price));
            product.put("DiscountAmount", money(full - price));
            product.put("DiscountP", str(p, "DiscountP"));
        }
        return product;
    }

    /** The first product (ones that are not promotions first) whose key has that value, priced. */
    private Map<String, Object> catalogueProduct(String key, String value) {
        Map<String, Object> promotion = null;
        for (Map<String, Object> p : maps(map(state, "catalogue"), "products")) {
            Map<String, Object> product = product(p);
            if (value.isEmpty() || !value.equals(str(product, key))) continue;
            if (!Boolean.TRUE.equals(product.get("IsPromo"))) return product;
            if (promotion == null) promotion = product;
        }
        return promotion;
    }

    /** A product or add-on as the app reads it: the catalogue's keys, with its channels' logos. */
    private Map<String, Object> productJson(Map<String, Object> product, String host) {
        Map<String, Object> json = new LinkedHashMap<>(product);
        for (String key : new String[]{"Channels", "Countries", "For", "BasedOn", "PromoOnly"}) json.remove(key);
        List<Object> icons = new ArrayList<>();
        List<Map<String, Object>> channels = maps(map(state, "catalogue"), "channels");
        Object names = product.get("Channels");
        if (names instanceof List) {
            for (Object name : (List<?>) names) {
                Map<String, Object> channel = find(channels, "name", String.valueOf(name));
                if (channel == null) continue;
                icons.add(obj("channel_name", name, "image_url", "https://" + host + "/images/channels/channel" + channels.indexOf(channel) + ".png"));
            }
        }
        json.put("ChannelIcons", icons);
        return json;
    }

    private static Map<String, Object> planJson(Map<String, Object> product, Map<String, Object> plan) {
        double monthly = Double.parseDouble(str(product, "Price"));
        double months = Double.parseDouble(str(plan, "Months"));
        double full = "1".equals(str(plan, "PlanType")) ? monthly : monthly * months;
        double price = full * (100 - Double.parseDouble(str(plan, "DiscountP"))) / 100;
        return obj("ProductID", str(product, "ProductID"), "PlanType", str(plan, "PlanType"),
                "DisplayName", str(product, "DisplayName") + ", " + str(plan, "ShortDesc"),
                "ShortDesc", str(plan, "ShortDesc"), "LongDesc", str(plan, "LongDesc"),
                "Price", money(price), "SalePrice", money(price), "Unit", str(product, "Unit"),
                "DiscountAmount", money(full - price), "DiscountP", str(plan, "DiscountP"));
    }

    /** Whether the item's list under key holds the value; an item without that list holds all. */
    private static boolean listed(Map<String, Object> item, String key, String value) {
        Object list = item.get(key);
        if (!(list instanceof List)) return true;
        for (Object v : (List<?>) list) if (String.valueOf(v).equals(value)) return true;
        return false;
    }

    /** An amount as the app shows it: 40, 33.6, 12.25. */
    private static String money(double amount) {
        double cents = Math.round(amount * 100) / 100.0;
        if (cents == Math.rint(cents)) return String.valueOf((long) cents);
        return String.valueOf(cents);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object o) {
        return (Map<String, Object>) o;
    }

    /**
     * Forgot password, step 1 (by username or smart card): a new code to the account's mobile, and
     * an enk that names this reset in the next steps. An earlier reset of the account ends.
     */
    private Map<String, Object> sendResetCode(Map<String, Object> a, String unknown) {
        if (a == null) return reply(FAILED, unknown, obj());
        if (Boolean.TRUE.equals(a.get("blocked"))) return reply(FAILED, "This account is blocked.", obj());
        resets.values().removeIf(r -> r.get("account") == a);
        String code = sendCode(str(a, "Mobile"));
        String enk = randomKey();
        resets.put(enk, obj("account", a, "code", code, "verified", false));
        return reply(SUCCESS, "A code has been sent to your mobile number.", obj("enk", enk));
    }

    /** Step 2: the code must be the one sent for this enk; answers the username and a new enk for step 3. */
    private Map<String, Object> verifyResetCode(Map<String, String> form) {
        Map<String, Object> r = resets.get(form.getOrDefault("enk", ""));
        if (r == null || Boolean.TRUE.equals(r.get("verified"))) {
            return reply(FAILED, "This code has expired. Please ask for a new one.", obj());
        }
        if (!str(r, "code").equals(form.getOrDefault("code", "").trim())) {
            return reply(FAILED, "The code is incorrect. Please check it and try again.", obj());
        }
        resets.remove(form.get("enk"));
        String enk = randomKey();
        r.put("verified", true);
        r.put("enkm", randomKey());
        resets.put(enk, r);
        Map<String, Object> a = map(r, "account");
        return reply(SUCCESS, "Success", obj("username", str(a, "UserName"), "enk", enk, "enkm", str(r, "enkm")));
    }

    /**
     * Step 3: the checked reset (its enk, code and username) sets the new password; the old one
     * no longer signs in and the account's sessions end.
     */
    private Map<String, Object> resetPassword(Map<String, String> form) {
        Map<String, Object> r = resets.get(form.getOrDefault("enk", ""));
        if (r == null || !Boolean.TRUE.equals(r.get("verified")) || !str(r, "code").equals(form.getOrDefault("code", "").trim())
                || !str(map(r, "account"), "UserName").equalsIgnoreCase(form.getOrDefault("username", "").trim())) {
            return reply(FAILED, "This reset has expired. Please ask for a new code.", obj());
        }
        String password = form.getOrDefault("new_password", "");
        if (password.length() < 8 || !password.matches(".*[A-Z].*") || !password.matches(".*[a-z].*") || !password.matches(".*[0-9].*")) {
            return reply(FAILED, "The password needs at least 8 characters, with upper and lower case letters and a digit.", obj());
        }
        Map<String, Object> a = map(r, "account");
        a.put("password", password);
        resets.remove(form.get("enk"));
        tokens.values().removeIf(t -> t == a);
        return reply(SUCCESS, "Your password has been changed.", obj());
    }

    /** Sends the username of the smart card's account to the account's mobile and email. */
    private Map<String, Object> retrieveUsername(Map<String, String> form) {
        Map<String, Object> a = accountOfSmartcard(form.getOrDefault("smartcard_number", "").trim());
        if (a == null) return reply(FAILED, "No account has this smart card number.", obj());
        send(str(a, "Mobile"), str(a, "UserName"));
        if (!str(a, "Email").isEmpty()) send(str(a, "Email"), str(a, "UserName"));
        return reply(SUCCESS, "Your username has been sent to your mobile number and email.", obj());
    }

    private Map<String, Object> findAccount(String key, String value) {
        for (Map<String, Object> a : maps(state, "accounts")) {
            if (!value.isEmpty() && value.equalsIgnoreCase(str(a, key))) return a;
        }
        return null;
    }

    private Map<String, Object> accountOfSmartcard(String number) {
        for (Map<String, Object> a : maps(state, "accounts")) {
            for (Map<String, Object> s : maps(a, "subscriptions")) {
                if (!number.isEmpty() && number.equals(str(s, "SmartCardNumber"))) return a;
            }
        }
        return null;
    }

    private String randomKey() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder key = new StringBuilder();
        for (byte b : bytes) key.append(String.format("%02x", b));
        return key.toString();
    }

    /**
     * The signed-in account of a call: its token must be one that login issued (and not revoked),
     * and a username or customer_id sent with it must be that account's. Null otherwise.
     */
    private Map<String, Object> account(Map<String, String> form) {
        Map<String, Object> a = tokens.get(form.getOrDefault("token", ""));
        if (a == null || Boolean.TRUE.equals(a.get("blocked"))) return null;
        String username = form.get("username");
        if (username != null && !username.isEmpty() && !username.equalsIgnoreCase(str(a, "UserName"))) return null;
        String customerId = form.get("customer_id");
        if (customerId != null && !customerId.isEmpty() && !customerId.equals(str(a, "customer_id"))) return null;
        return a;
    }

    private static Map<String, Object> invalidToken(Map<String, Object> emptyData) {
        return reply(INVALID_TOKEN, "Your session has expired. Please sign in again.", emptyData);
    }

    private static Map<String, Object> reply(String code, String message, Map<String, Object> data) {
        return obj("response_code", code, "message", message, "data", data);
    }

    private static String fullName(Map<String, Object> a) {
        StringBuilder name = new StringBuilder();
        for (String part : new String[]{str(a, "FirstName"), str(a, "MiddleName"), str(a, "LastName")}) {
            if (part.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(part);
        }
        return name.toString();
    }

    // ---------------------------------------------------------------- outbox

    /** "Sends" a new random six-digit one-time code to a mobile number, email or smartcard. */
    synchronized String sendCode(String to) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        send(to, code);
        return code;
    }

    /** "Sends" a message (a code, or a username) to a mobile number, email or smartcard: a "to, text" line. */
    synchronized void send(String to, String text) {
        try {
            Files.writeString(outbox, to + ", " + text + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write the outbox " + outbox, e);
        }
    }

    // ---------------------------------------------------------------- control path

    private String[] control(String name, Map<String, String> form) throws IOException {
        switch (name) {
            case "ping":
                return new String[]{"200", ("ok " + owner).trim()};
            case "reset":
                reset();
                return new String[]{"200", "reset from " + dataFile};
            case "paid":
                paid = Boolean.parseBoolean(form.getOrDefault("value", "true"));
                return new String[]{"200", "paid=" + paid};
            case "set":
                for (Map.Entry<String, String> e : form.entrySet()) {
                    String error = set(e.getKey(), e.getValue(), false);
                    if (error != null) return new String[]{"400", error};
                }
                StringBuilder done = new StringBuilder();
                for (Map.Entry<String, String> e : form.entrySet()) {
                    set(e.getKey(), e.getValue(), true);
                    done.append(e.getKey()).append('=').append(e.getValue()).append('\n');
                }
                return new String[]{"200", done.toString()};
            default:
                System.err.println("StandInServer: no control path /standin/" + name);
                return new String[]{"404", "no control path /standin/" + name
                        + " (ping, reset, set?a.b=value, paid?value=true|false)"};
        }
    }

    @SuppressWarnings("unchecked")
    private void reset() throws IOException {
        Object data = Json.parse(Files.readString(dataFile, StandardCharsets.UTF_8));
        if (!(data instanceof Map)) throw new IllegalArgumentException(dataFile + ": not a JSON object");
        state = (Map<String, Object>) data;
        tokens.clear();
        resets.clear();
        paid = false;
        Files.createDirectories(outbox.toAbsolutePath().getParent());
        Files.writeString(outbox, "", StandardCharsets.UTF_8);
        images.clear();
        for (Map<String, Object> image : maps(map(state, "home_slider"), "images")) {
            int color = Integer.parseInt(str(image, "color").substring(1), 16);
            String shape = str(image, "shape");
            Object order = image.get("order");
            images.put("slide" + order + ".png", png(360, 640, color, shape));
            images.put("slide" + order + "-tablet.png", png(1024, 600, color, shape));
        }
        List<Map<String, Object>> channels = maps(map(state, "catalogue"), "channels");
        for (int i = 0; i < channels.size(); i++) {
            images.put("channel" + i + ".png", png(96, 72, Integer.parseInt(str(channels.get(i), "color").substring(1), 16), str(channels.get(i), "shape")));
        }
    }

    /**
     * Sets a data item: "app_constants.maintenance_time", "gift_enabled", "accounts.0.Wallet",
     * "accounts.sara.subscriptions.5001.AutoRenewal". A list item is picked by a string value it
     * holds, else by its index. The value takes the type of the value it replaces. Returns null
     * when the item is there (and, with apply, set), else what is wrong.
     */
    @SuppressWarnings("unchecked")
    private String set(String path, String value, boolean apply) {
        String[] parts = path.split("\\.");
        Object node = state;
        for (int k = 0; k < parts.length - 1; k++) {
            node = child(node, parts[k]);
            if (node == null) return "no data item " + path + " (at " + parts[k] + ")";
        }
        String last = parts[parts.length - 1];
        if (!(node instanceof Map) || !((Map<String, Object>) node).containsKey(last)) return "no data item " + path;
        Map<String, Object> parent = (Map<String, Object>) node;
        Object old = parent.get(last);
        Object typed = value;
        try {
            if (old instanceof Boolean) typed = Boolean.parseBoolean(value);
            else if (old instanceof Long) typed = Long.parseLong(value);
            else if (old instanceof Double) typed = Double.parseDouble(value);
            else if (old instanceof Map || old instanceof List) typed = Json.parse(value);
        } catch (IllegalArgumentException e) {
            return path + ": " + e.getMessage();
        }
        if (apply) parent.put(last, typed);
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Object child(Object node, String key) {
        if (node instanceof Map) return ((Map<String, Object>) node).get(key);
        if (!(node instanceof List)) return null;
        List<Object> list = (List<Object>) node;
        for (Object item : list) {
            if (item instanceof Map) {
                for (Object v : ((Map<String, Object>) item).values()) {
                    if (v instanceof String && key.equalsIgnoreCase((String) v)) return item;
                }
            }
        }
        if (key.matches("\\d{1,9}") && Integer.parseInt(key) < list.size()) return list.get(Integer.parseInt(key));
        return null;
    }

    // ---------------------------------------------------------------- data tree helpers

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < keysAndValues.length; k += 2) m.put((String) keysAndValues[k], keysAndValues[k + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Map<String, Object> m, String key) {
        List<Map<String, Object>> out = new ArrayList<>();
        Object v = m.get(key);
        if (v instanceof List) {
            for (Object item : (List<Object>) v) {
                if (item instanceof Map) out.add((Map<String, Object>) item);
            }
        }
        return out;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        for (Map<String, Object> m : list) {
            if (value.equals(String.valueOf(m.get(key)))) return m;
        }
        return null;
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : v instanceof Double || v instanceof Long ? Json.write(v) : v.toString();
    }

    // ---------------------------------------------------------------- placeholder images

    /** A PNG of one colour with a white circle, square or triangle in its middle. */
    static byte[] png(int width, int height, int color, String shape) throws IOException {
        int size = Math.min(width, height) / 3;
        int cx = width / 2, cy = height / 2;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + width * 3];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int dx = x - cx, dy = y - cy;
                    boolean in;
                    switch (shape) {
                        case "circle": in = dx * dx + dy * dy <= size * size; break;
                        case "square": in = Math.abs(dx) <= size && Math.abs(dy) <= size; break;
                        case "triangle": in = dy >= -size && dy <= size && Math.abs(dx) * 2 <= dy + size; break;
                        default: in = false;
                    }
                    int rgb = in ? 0xFFFFFF : color;
                    row[1 + x * 3] = (byte) (rgb >> 16);
                    row[2 + x * 3] = (byte) (rgb >> 8);
                    row[3 + x * 3] = (byte) rgb;
                }
                z.write(row);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, width);
        writeInt(header, height);
        header.write(new byte[]{8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter, no interlace
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(OutputStream out, String type, byte[] data) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        writeInt(b, data.length);
        b.write(type.getBytes(StandardCharsets.US_ASCII));
        b.write(data);
        CRC32 crc = new CRC32();
        crc.update(b.toByteArray(), 4, 4 + data.length);
        writeInt(b, (int) crc.getValue());
        b.writeTo(out);
    }

    private static void writeInt(OutputStream out, int v) throws IOException {
        out.write(new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v});
    }
}
