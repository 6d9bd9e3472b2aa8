import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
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
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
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
    /**
     * Native registrations under way, by mobile identifier: the mobile and its code, then the enkm
     * that names the next step, the email and its code, the personal data.
     */
    private final Map<String, Map<String, Object>> registrations = new HashMap<>();
    /** Smartcard validations under way, by smartcard number: the enkm, the codes sent, the steps passed. */
    private final Map<String, Map<String, Object>> cardChecks = new HashMap<>();
    /** Email changes under way, by account: the new address and the code sent to it. */
    private final Map<Map<String, Object>, Map<String, Object>> emailChanges = new HashMap<>();
    /**
     * Codes for a signed-in customer's action, by batch (patch_id): the account, the purpose, and
     * per type ("1" mobile, "2" email, "3" smartcard) the code, its identifier, its smartcard and
     * whether it was verified.
     */
    private final Map<String, Map<String, Object>> codeBatches = new HashMap<>();
    /** Cards being added, by the id in their payment page's address: the account. */
    private final Map<String, Map<String, Object>> cardSessions = new HashMap<>();
    /**
     * Orders waiting for payment, by the id in their payment page's address: the account (absent
     * for a guest's), the smartcard, title, product and amount.
     */
    private final Map<String, Map<String, Object>> orders = new HashMap<>();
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
            if (html == null && "GET".equals(ex.getRequestMethod()) && path.startsWith("/payment/card/")) {
                synchronized (this) {
                    html = cardPage(name, form);
                }
            }
            if (html == null && "GET".equals(ex.getRequestMethod()) && path.startsWith("/payment/order/")) {
                synchronized (this) {
                    html = orderPage(name);
                }
            }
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
        // the channels call of the TV guide (api/Get…ChannelsApi): get_<brand>_channels
        if (name.startsWith("get_") && name.endsWith("_channels"))
            return channels(form, host);
        switch (name) {
            case "get_app_constants":
                return reply(SUCCESS, "Success", obj("app_constants", new LinkedHashMap<>(map(state, "app_constants"))));
            case "get_home_slider":
                return homeSlider(host);
            case "login":
                return login(form);
            case "get_account_info":
                return accountInfo(form);
            case "update_account_info":
                return updateAccountInfo(form);
            case "send_email_verification_code":
                return sendEmailChangeCode(form);
            case "update_email":
                return updateEmail(form);
            case "update_mobile":
                return updateMobile(form);
            case "change_password":
                return changePassword(form);
            case "change_username":
                return changeUsername(form);
            case "get_credit_cards":
                return creditCards(form);
            case "set_default_credit_card":
                return setDefaultCard(form);
            case "remove_credit_card":
                return removeCard(form);
            case "add_payment_option":
                return addPaymentOption(form, host);
            case "send_code_for_logged_in_customers":
                return sendCustomerCode(form);
            case "verify_code_for_logged_in_customers":
                return verifyCustomerCode(form);
            case "wallet_transfer_verification_code":
                return sendWalletMobileCode(form);
            case "wallet_transfer":
                return walletTransfer(form);
            case "wallet_transfer_history":
                return transferHistory(form);
            case "get_user_subscriptions":
                return subscriptions(form);
            case "get_account_payments":
                return history(form, "payments");
            case "get_account_orders":
                return history(form, "orders");
            case "is_gift_enabled":
                return account(form) == null ? invalidToken(obj("gift_enabled", false))
                        : reply(SUCCESS, "Success", obj("gift_enabled", Boolean.TRUE.equals(state.get("gift_enabled"))));
            case "get_gifts":
                return gifts(form, host);
            case "country_codes_lookup":
                return countryCodes(form);
            case "validate_gift":
                return validateGift(form);
            case "create_gift":
                return createGift(form, host);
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
            case "get_payment_options":
                return paymentOptions(form);
            case "topup_smartcard":
                return topUp(form, host);
            case "get_flexi_products":
                return flexiProducts(form);
            case "get_flexi_product_payment_info":
                return flexiInfo(form);
            case "flexi_pay":
                return flexiPay(form, host);
            case "installment_months_lookup":
                return installmentMonths(form);
            case "pay_installments":
                return payInstallment(form, host);
            case "get_contact_centers":
                List<Object> centers = new ArrayList<>();
                for (Map<String, Object> c : maps(state, "contact_centers")) centers.add(new LinkedHashMap<>(c));
                return reply(SUCCESS, "Success", obj("contact_centers", centers));
            case "country_lookup_register":
                List<Object> countries = new ArrayList<>();
                for (Map<String, Object> c : maps(state, "countries")) countries.add(new LinkedHashMap<>(c));
                return reply(SUCCESS, "Success", obj("countries", countries));
            case "city_lookup":
                return cityLookup(form);
            case "send_registeration_verification_code_sms":
                return sendRegistrationCode(form, true);
            case "send_registeration_verification_code_by_call":
                return sendRegistrationCode(form, false);
            case "verify_registeration_code_sms":
                return verifyRegistrationMobile(form);
            case "send_registeration_verification_code_email":
                return sendRegistrationEmailCode(form);
            case "verify_registeration_code_email":
                return verifyRegistrationEmail(form);
            case "verify_registeration_data":
                return registrationData(form);
            case "create_account":
                return createAccount(form);
            case "send_verification_code_for_smartcard":
                return startCardCheck(form);
            case "send_stb_code_by_smartcard_number":
                return resendStbCode(form);
            case "validate_stb_verification_code_for_smartcard":
                return validateStbCode(form);
            case "confirm_mobile_by_smartcard_number":
                return confirmCardMobile(form);
            case "send_mobile_verification_code_by_oncallotp":
                return sendCardMobileCode(form);
            case "validate_mobile_code_by_smartcard_number":
                return validateCardMobileCode(form);
            case "confirm_email_by_smartcard_number":
                return confirmCardEmail(form);
            case "send_email_verification_code_by_smartcard_number":
                return sendCardEmailCode(form);
            case "validate_email_verification_code_by_smartcard_number":
                return validateCardEmailCode(form);
            case "create_user":
                return createUser(form);
            case "country_lookup":
                return countries();
            case "product_lookup":
                return products(form, host);
            case "addon_lookup":
                return addons(form, host);
            case "get_available_addons_for_smartcard":
                return smartcardAddons(form, host);
            case "get_daily_pass_product_details":
                return dailyPasses(form);
            case "purchase_addons_for_smartcard":
                return purchaseAddons(form, host);
            case "buy_daily_pass_product":
                return buyDailyPasses(form, host);
            case "get_boxoffice_products_for_smartcard":
                return boxOffice(form, host);
            case "buy_boxoffice_products_for_smartcard":
                return buyBoxOffice(form, host);
            case "device_lookup":
                return devices(form);
            case "service_lookup":
                return services(form);
            case "product_plan":
                return productPlans(form);
            case "get_promo_details":
                return promoDetails(form, host);
            case "send_mobile_verification_code_by_sms":
                return sendMobileCode(form, true);
            case "send_mobile_verification_code_by_call":
                return sendMobileCode(form, false);
            case "verify_mobile_validation_code":
                return verifyRegistrationMobile(form);
            case "save_customer":
                return saveCustomer(form);
            case "save_collection_customer":
                return saveCollectionCustomer(form, host);
            case "submit_payment_info":
                return submitPaymentInfo(form, host);
            case "delivery_city_lookup":
                return deliveryCities(form);
            case "check_verified_documents_exist":
                return documentsExist(form);
            case "upload_customer_document":
                return uploadDocuments(form);
            case "activate_signal":
                return activateSignal(form);
            case "change_auto_renew":
                return changeAutoRenew(form);
            case "get_renewal_products_for_smartcard":
                return cardProductList(form, "2".equals(form.get("only_promo")) ? "upgrade" : "1".equals(form.get("only_promo")) ? "promo" : "renew", host);
            case "get_promotions_packages":
                return cardProductList(form, "promotions", host);
            case "get_product_plan_for_smartcard":
                return cardPlans(form);
            case "renew_product_for_smartcard":
                return renewProduct(form, host);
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
        if (a == null) return invalidToken(obj("account_info", obj()));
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
        List<Object> countries = new ArrayList<>();
        for (Map<String, Object> c : maps(state, "countries")) countries.add(new LinkedHashMap<>(c));
        info.put("user_countries", countries);
        return reply(SUCCESS, "Success", obj("account_info", info));
    }

    // ---------------------------------------------------------------- account: details, email, mobile, password, username

    /** The preferred language ("1" English, "2" Arabic) and a city of the account's country. */
    private Map<String, Object> updateAccountInfo(Map<String, String> form) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj());
        String language = form.getOrDefault("language", "");
        if (!language.equals("1") && !language.equals("2")) return reply(FAILED, "Please choose English or Arabic.", obj());
        Map<String, Object> city = find(maps(state, "cities"), "ID", form.getOrDefault("city_id", ""));
        if (city == null || !str(city, "CountryID").equals(str(a, "CountryID"))) {
            return reply(FAILED, "Please choose a city of your country.", obj());
        }
        a.put("Language", language.equals("1") ? "English" : "Arabic");
        a.put("CityID", str(city, "ID"));
        return reply(SUCCESS, "Your details have been updated.", obj());
    }

    /** A code to the new email address; update_email then takes that code. */
    private Map<String, Object> sendEmailChangeCode(Map<String, String> form) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj());
        String email = form.getOrDefault("email", "").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return reply(FAILED, "Please enter a valid email address.", obj());
        if (email.equalsIgnoreCase(str(a, "Email"))) return reply(FAILED, "This is already your email address.", obj());
        if (findAccount("Email", email) != null) return reply(FAILED, "Another account has this email address.", obj());
        emailChanges.put(a, obj("email", email, "code", sendCode(email)));
        return reply(SUCCESS, "A code has been sent to your new email address.", obj());
    }

    private Map<String, Object> updateEmail(Map<String, String> form) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj());
        Map<String, Object> change = emailChanges.get(a);
        if (change == null) return reply(FAILED, "This code has expired. Please ask for a new one.", obj());
        if (!str(change, "code").equals(form.getOrDefault("code", "").trim())) {
            return reply(FAILED, "The code is incorrect. Please check it and try again.", obj());
        }
        emailChanges.remove(a);
        a.put("Email", str(change, "email"));
        return reply(SUCCESS, "Your email address has been updated.", obj());
    }

    /** The new mobile: the code sent to it in the session that its identifier names. */
    private Map<String, Object> updateMobile(Map<String, String> form) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj());
        String to = digits(form.getOrDefault("phone_code", "")) + form.getOrDefault("mobile", "").trim();
        Map<String, Object> r = registrations.get(form.getOrDefault("mobile_identifier", ""));
        if (r == null || !str(r, "to").equals(to) || str(r, "code").isEmpty()) {
            return reply(FAILED, "This code has expired. Please ask for a new one.", obj());
        }
        if (!str(r, "code").equals(form.getOrDefault("code", "").trim())) {
            return reply(FAILED, "The code is incorrect. Please check it and try again.", obj());
        }
        registrations.remove(form.get("mobile_identifier"));
        a.put("Mobile", to);
        return reply(SUCCESS, "Your mobile number has been updated.", obj());
    }

    /** The current password must be right; the new one signs in from now on. */
    private Map<String, Object> changePassword(Map<String, String> form) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj());
        if (!str(a, "password").equals(form.getOrDefault("old_password", ""))) {
            return reply(FAILED, "Your current password is incorrect.", obj());
        }
        String password = form.getOrDefault("new_password", "");
        if (password.length() < 8 || !password.matches(".*[A-Z].*") || !password.matches(".*[a-z].*") || !password.matches(".*[0-9].*")) {
            return reply(FAILED, "The password needs at least 8 characters, with upper and lower case letters and a digit.", obj());
        }
        a.put("password", password);
        return reply(SUCCESS, "Your password has been changed.", obj());
    }

    /** A username that no other account has; the account signs in with it from now on. */
    private Map<String, Object> changeUsername(Map<String, String> form) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj());
        String name = form.getOrDefault("new_user_name", "").trim();
        if (!name.matches("[A-Za-z0-9._-]{3,30}")) {
            return reply(FAILED, "A username has 3 to 30 letters, digits, dots, dashes or underscores.", obj());
        }
        Map<String, Object> other = findAccount("UserName", name);
        if (other != null && other != a) return reply(FAILED, "This username is taken. Please choose another one.", obj());
        a.put("UserName", name);
        return reply(SUCCESS, "Your username has been changed.", obj());
    }

    // ---------------------------------------------------------------- saved cards

    private Map<String, Object> creditCards(Map<String, String> form) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj("credit_cards", new ArrayList<>()));
        List<Object> cards = new ArrayList<>();
        for (Map<String, Object> c : maps(a, "cards")) cards.add(new LinkedHashMap<>(c));
        return reply(SUCCESS, "Success", obj("credit_cards", cards));
    }

    /**
     * How a purchase can be paid: the account's default saved card (or none), its wallet and the
     * VAT of its country.
     */
    private Map<String, Object> paymentOptions(Map<String, String> form) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj("payment_options", obj()));
        Object card = null;
        for (Map<String, Object> c : maps(a, "cards")) {
            if (Boolean.TRUE.equals(c.get("IsDefault"))) card = new LinkedHashMap<>(c);
        }
        BigDecimal wallet = new BigDecimal(str(a, "Wallet"));
        Object vat = 0;
        for (Map<String, Object> v : maps(state, "vat_info")) {
            if (str(v, "CountryID").equals(str(a, "CountryID"))) vat = v.get("VATAmount");
        }
        return reply(SUCCESS, "Success", obj("payment_options", obj(
                "CardInfo", card,
                "WalletInfo", obj("IsWalletAvailable", wallet.signum() > 0, "ActualBalance", str(a, "Wallet")),
                "VatInfo", obj("Percentage", String.valueOf(vat), "PercetageDisplay", vat + "%"))));
    }

    private Map<String, Object> setDefaultCard(Map<String, String> form) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj());
        Map<String, Object> card = find(maps(a, "cards"), "ID", form.getOrDefault("card_id", ""));
        if (card == null) return reply(FAILED, "This card is not one of your saved cards.", obj());
        for (Map<String, Object> c : maps(a, "cards")) c.put("IsDefault", c == card);
        return reply(SUCCESS, "Your default card has been changed.", obj());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> removeCard(Map<String, String> form) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj());
        Map<String, Object> card = find(maps(a, "cards"), "ID", form.getOrDefault("card_id", ""));
        if (card == null) return reply(FAILED, "This card is not one of your saved cards.", obj());
        if (Boolean.TRUE.equals(card.get("IsDefault"))) {
            return reply(FAILED, "Your default card can't be removed. Make another card the default first.", obj());
        }
        ((List<Object>) a.get("cards")).remove(card);
        return reply(SUCCESS, "The card has been removed.", obj());
    }

    /** A new card is entered on the payment page, whose address this answers. */
    private Map<String, Object> addPaymentOption(Map<String, String> form, String host) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj());
        String id = randomKey();
        cardSessions.put(id, a);
        return reply(SUCCESS, "Success", obj("payment_link", "https://" + host + "/payment/card/" + id));
    }

    /**
     * The payment page of a card being added: a form for the card; sent with a card number, it
     * shows what billing answers. Unpaid (as billing answers unless a test switched it), the card
     * is declined and nothing is saved; paid, the card is saved to the account.
     */
    @SuppressWarnings("unchecked")
    private String cardPage(String id, Map<String, String> form) {
        Map<String, Object> a = cardSessions.get(id);
        if (a == null) return htmlPage("Payment Expired", "This payment page has expired.");
        String number = digits(form.getOrDefault("card_number", ""));
        if (number.isEmpty()) {
            return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Add a card</title></head>\n<body>\n"
                    + "<form method=\"get\"><p>Card number <input name=\"card_number\"></p>"
                    + "<p>Expiry (MM/YY) <input name=\"expiry\"></p><p><button type=\"submit\">Save card</button></p></form>\n"
                    + "</body></html>\n";
        }
        if (number.length() < 12 || number.length() > 19) return htmlPage("Payment Declined", "The card number is not valid.");
        if (!paid) return htmlPage("Payment Declined", "The card was declined: nothing was charged and no card was saved.");
        cardSessions.remove(id);
        List<Object> cards = (List<Object>) a.computeIfAbsent("cards", k -> new ArrayList<>());
        String type = number.startsWith("4") ? "Visa" : number.startsWith("5") ? "Mastercard" : "Card";
        cards.add(obj("ID", randomKey().substring(0, 8), "PaymentType", "Credit card", "CardType", type,
                "Caption", "**** " + number.substring(number.length() - 4), "Expiry", form.getOrDefault("expiry", ""),
                "IsDefault", cards.isEmpty()));
        return htmlPage("Success Payment", "Your card has been saved.");
    }

    /**
     * What every buy, renew, top-up or pay call answers: a pending order (for the account; null
     * for a guest) and the address of its payment page, as {"payment_link": "https://<host>/payment/order/<id>"}.
     */
    Map<String, Object> paymentLink(Map<String, Object> account, String smartCardNumber, String title,
                                    String product, double amount, String host) {
        String id = randomKey();
        Map<String, Object> order = obj("smartcard", smartCardNumber, "title", title, "product", product, "amount", money(amount));
        if (account != null) order.put("account", account);
        orders.put(id, order);
        return obj("payment_link", "https://" + host + "/payment/order/" + id);
    }

    /**
     * The payment page of an order, with what billing answers. Unpaid (as billing answers unless a
     * test switched it), the payment is declined, nothing is charged and the order stays unpaid;
     * paid, the order is paid (the part its "wallet" names, if any, from the account's wallet) and
     * recordPaid adds the payment and the order to the account's lists. Its title tells the result as the card page's does ("Success Payment", "Payment Declined").
     */
    private String orderPage(String id) {
        Map<String, Object> order = orders.get(id);
        if (order == null) return htmlPage("Payment Expired", "This payment page has expired.");
        String amount = str(order, "amount");
        if (!paid) return htmlPage("Payment Declined", "The payment of " + amount + " was declined: nothing was charged.");
        orders.remove(id);
        if (order.containsKey("account")) {
            if (order.containsKey("wallet")) map(order, "account").put("Wallet", new BigDecimal(str(map(order, "account"), "Wallet"))
                    .subtract(new BigDecimal(str(order, "wallet"))).setScale(2, RoundingMode.HALF_UP).toPlainString());
            recordPaid(map(order, "account"), str(order, "smartcard"), str(order, "title"), str(order, "product"), "Credit card",
                    String.format(Locale.ENGLISH, "$%.2f", Double.parseDouble(amount)));
        }
        if (order.get("onPaid") instanceof Runnable) ((Runnable) order.get("onPaid")).run();
        return htmlPage("Success Payment", "Your payment of " + amount + " for " + str(order, "title") + " has been received.");
    }

    private static String htmlPage(String title, String text) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>\n<body>\n<h1>"
                + escape(title) + "</h1>\n<p>" + escape(text) + "</p>\n</body></html>\n";
    }

    /** As paymentLink, with the change that the order makes to the state once its page answers paid. */
    Map<String, Object> paymentLink(Map<String, Object> account, String smartCardNumber, String title,
                                    String product, double amount, String host, Runnable onPaid) {
        Map<String, Object> link = paymentLink(account, smartCardNumber, title, product, amount, host);
        String address = str(link, "payment_link");
        orders.get(address.substring(address.lastIndexOf('/') + 1)).put("onPaid", onPaid);
        return link;
    }

    // ---------------------------------------------------------------- top-up, flexi, installments

    /** The subscription of the account that smartcard_id names, or null when it is not one of the account's. */
    private static Map<String, Object> ownSubscription(Map<String, Object> a, Map<String, String> form) {
        return find(maps(a, "subscriptions"), "SmartCardId", form.getOrDefault("smartcard_id", ""));
    }

    /** The VAT percentage of the account's country (as get_payment_options answers it). */
    private double vatPercent(Map<String, Object> a) {
        for (Map<String, Object> v : maps(state, "vat_info")) {
            if (str(v, "CountryID").equals(str(a, "CountryID"))) return Double.parseDouble(str(v, "VATAmount"));
        }
        return 0;
    }

    /** An amount of the data file or a form ("25.00", "40"); null when it is not a number. */
    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String cents(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Why a pay call's payment_option can't pay (null when it can): "1" is a saved card (the one
     * payment_option_id names, else the default one), "2" the wallet, which must hold the amount;
     * "0" or none, a card entered on the payment page.
     */
    private static String optionProblem(Map<String, Object> a, Map<String, String> form, BigDecimal fromWallet) {
        String option = form.getOrDefault("payment_option", "0");
        if (option.equals("1")) {
            String id = form.getOrDefault("payment_option_id", "");
            boolean found = false;
            for (Map<String, Object> c : maps(a, "cards")) {
                if (id.isEmpty() || id.equals("0") ? Boolean.TRUE.equals(c.get("IsDefault")) : id.equals(str(c, "ID"))) found = true;
            }
            if (!found) return "This card is not one of your saved cards.";
        } else if (option.equals("2") && fromWallet.compareTo(new BigDecimal(str(a, "Wallet"))) > 0) {
            return "Your wallet balance is not enough for this payment.";
        }
        return null;
    }

    private static void takeFromWallet(Map<String, Object> a, BigDecimal amount) {
        a.put("Wallet", cents(new BigDecimal(str(a, "Wallet")).subtract(amount)));
    }

    /**
     * Tops up a smartcard that shows the top-up button with a whole amount, plus the VAT of the
     * account's country; once paid, the amount goes to the card's balance.
     */
    private Map<String, Object> topUp(Map<String, String> form, String host) {
        Map<String, Object> empty = obj("payment_link", "");
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(empty);
        Map<String, Object> s = ownSubscription(a, form);
        if (s == null) return reply(FAILED, "This smart card is not one of your subscriptions.", empty);
        if (!Boolean.TRUE.equals(s.get("ShowTopUp"))) return reply(FAILED, "This smart card can't be topped up.", empty);
        BigDecimal amount = amount(form.getOrDefault("amount", ""));
        if (amount == null || amount.signum() <= 0 || amount.stripTrailingZeros().scale() > 0) {
            return reply(FAILED, "Please enter a whole amount to top up.", empty);
        }
        String problem = optionProblem(a, form, BigDecimal.ZERO);
        if (problem != null) return reply(FAILED, problem, empty);
        double total = amount.doubleValue() * (100 + vatPercent(a)) / 100;
        return reply(SUCCESS, "Success", paymentLink(a, str(s, "SmartCardNumber"), "Top up", "Smartcard top-up", total, host, () -> {
            s.put("ActualBalance", cents(new BigDecimal(str(s, "ActualBalance")).add(amount)));
            s.put("CurrentBalance", cents(new BigDecimal(str(s, "CurrentBalance")).add(amount)));
        }));
    }

    /** The products of a smartcard that are paid in parts, with what is left to pay of each. */
    private Map<String, Object> flexiProducts(Map<String, String> form) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj("flexi_products", new ArrayList<>()));
        Map<String, Object> s = ownSubscription(a, form);
        if (s == null) return reply(FAILED, "This smart card is not one of your subscriptions.", obj("flexi_products", new ArrayList<>()));
        List<Object> products = new ArrayList<>();
        for (Map<String, Object> p : maps(s, "flexi_products")) {
            if (remaining(p).signum() > 0) products.add(obj("ProductID", str(p, "ProductID"), "DisplayName", str(p, "DisplayName")));
        }
        return reply(SUCCESS, "Success", obj("flexi_products", products));
    }

    private static BigDecimal remaining(Map<String, Object> flexi) {
        return new BigDecimal(str(flexi, "ProductAmount")).subtract(new BigDecimal(str(flexi, "PaidAmount")));
    }

    /** The least a payment of the product may be: its minimum, or what is left when that is less. */
    private static BigDecimal minimum(Map<String, Object> flexi) {
        return new BigDecimal(str(flexi, "MinimumPaymentAmount")).min(remaining(flexi));
    }

    /** A flexi product of the call's smartcard (product_id), or null. */
    private static Map<String, Object> flexiProduct(Map<String, Object> s, Map<String, String> form) {
        return s == null ? null : find(maps(s, "flexi_products"), "ProductID", form.getOrDefault("product_id", ""));
    }

    /** A flexi product's amount, what is paid and what is left, and the least a payment may be. */
    private Map<String, Object> flexiInfo(Map<String, String> form) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj());
        Map<String, Object> p = flexiProduct(ownSubscription(a, form), form);
        if (p == null) return reply(FAILED, "This product is not one of your smart card's flexi products.", obj());
        return reply(SUCCESS, "Success", obj("payment_info", obj(
                "ProductAmount", money(Double.parseDouble(str(p, "ProductAmount"))), "PaidAmount", money(Double.parseDouble(str(p, "PaidAmount"))),
                "RemainingAmount", money(remaining(p).doubleValue()), "MinimumPaymentAmount", money(minimum(p).doubleValue()))));
    }

    /**
     * Pays part of a flexi product: at least its minimum (or what is left, when less) and at most
     * what is left, plus VAT unless the wallet pays; once paid, the product's paid amount grows
     * (and the wallet pays its part).
     */
    private Map<String, Object> flexiPay(Map<String, String> form, String host) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj());
        Map<String, Object> s = ownSubscription(a, form);
        Map<String, Object> p = flexiProduct(s, form);
        if (p == null) return reply(FAILED, "This product is not one of your smart card's flexi products.", obj());
        BigDecimal amount = amount(form.getOrDefault("amount", ""));
        if (remaining(p).signum() <= 0) return reply(FAILED, "This product is fully paid.", obj());
        if (amount == null || amount.compareTo(minimum(p)) < 0) return reply(FAILED, "The least you can pay is $" + money(minimum(p).doubleValue()) + ".", obj());
        if (amount.compareTo(remaining(p)) > 0) return reply(FAILED, "The most you can pay is $" + money(remaining(p).doubleValue()) + ", what is left of this product.", obj());
        boolean wallet = form.getOrDefault("payment_option", "0").equals("2");
        String problem = optionProblem(a, form, amount);
        if (problem != null) return reply(FAILED, problem, obj());
        double total = wallet ? amount.doubleValue() : amount.doubleValue() * (100 + vatPercent(a)) / 100;
        return reply(SUCCESS, "Success", paymentLink(a, str(s, "SmartCardNumber"), "Flexi payment", str(p, "DisplayName"), total, host, () -> {
            p.put("PaidAmount", cents(new BigDecimal(str(p, "PaidAmount")).add(amount)));
            if (wallet) takeFromWallet(a, amount);
        }));
    }

    /**
     * The installment months due on a smartcard, each with the wallet amount that can go towards it
     * (its amount with VAT, or the wallet balance when that is less).
     */
    private Map<String, Object> installmentMonths(Map<String, String> form) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj("installment_months", new ArrayList<>()));
        Map<String, Object> s = ownSubscription(a, form);
        if (s == null) return reply(FAILED, "This smart card is not one of your subscriptions.", obj("installment_months", new ArrayList<>()));
        List<Object> months = new ArrayList<>();
        for (Map<String, Object> m : maps(s, "installment_months")) {
            Map<String, Object> month = new LinkedHashMap<>(m);
            BigDecimal due = new BigDecimal(str(m, "Amount")).multiply(BigDecimal.valueOf(100 + vatPercent(a))).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
            month.put("WalletAmount", cents(due.min(new BigDecimal(str(a, "Wallet"))).max(BigDecimal.ZERO)));
            months.add(month);
        }
        return reply(SUCCESS, "Success", obj("installment_months", months));
    }

    /**
     * Pays an installment month due on a smartcard: its amount, plus VAT unless the wallet pays,
     * less the wallet when use_wallet is "1"; once paid the month is no longer due (and the wallet
     * pays its part), and the card's payment due is the next month's amount.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> payInstallment(Map<String, String> form, String host) {
        Map<String, Object> empty = obj("payment_link", "");
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(empty);
        Map<String, Object> s = ownSubscription(a, form);
        if (s == null) return reply(FAILED, "This smart card is not one of your subscriptions.", empty);
        Map<String, Object> month = find(maps(s, "installment_months"), "ID", form.getOrDefault("installment_month_id", ""));
        if (month == null) return reply(FAILED, "This installment month is not due on this smart card.", empty);
        boolean payByWallet = form.getOrDefault("payment_option", "0").equals("2");
        BigDecimal due = new BigDecimal(str(month, "Amount"));
        if (!payByWallet) due = due.multiply(BigDecimal.valueOf(100 + vatPercent(a))).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        BigDecimal balance = new BigDecimal(str(a, "Wallet"));
        BigDecimal fromWallet = payByWallet ? due : form.getOrDefault("use_wallet", "0").equals("1") ? due.min(balance).max(BigDecimal.ZERO) : BigDecimal.ZERO;
        String problem = optionProblem(a, form, fromWallet);
        if (problem != null) return reply(FAILED, problem, empty);
        return reply(SUCCESS, "Success", paymentLink(a, str(s, "SmartCardNumber"), "Installment", str(month, "DisplayText"),
                due.subtract(fromWallet).doubleValue(), host, () -> {
                    List<Object> left = (List<Object>) s.get("installment_months");
                    left.remove(month);
                    s.put("PaymentDue", left.isEmpty() ? "0.00" : str(cast(left.get(0)), "Amount"));
                    takeFromWallet(a, fromWallet);
                }));
    }

    // ---------------------------------------------------------------- codes for a signed-in customer, wallet transfer

    /**
     * A code to the account's mobile ("1", after a captcha), email ("2") or one of its smartcards
     * ("3"), in the batch that patch_id names (a new one when it names none of the account's
     * batches for this purpose). Answers the batch and the identifier of the code.
     */
    private Map<String, Object> sendCustomerCode(Map<String, String> form) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj());
        String type = form.getOrDefault("type", "");
        String purpose = form.getOrDefault("purpose", "");
        String to;
        String smartcardId = "";
        if (type.equals("1")) {
            if (form.getOrDefault("captcha", "").trim().isEmpty()) return reply(FAILED, "The captcha check failed. Please try again.", obj());
            to = str(a, "Mobile");
        } else if (type.equals("2")) {
            to = str(a, "Email");
        } else if (type.equals("3")) {
            Map<String, Object> card = find(maps(a, "subscriptions"), "SmartCardId", form.getOrDefault("smartcard_id", ""));
            if (card == null) return reply(FAILED, "Please choose one of your smart cards.", obj());
            to = str(card, "SmartCardNumber");
            smartcardId = str(card, "SmartCardId");
        } else {
            return reply(FAILED, "Please choose how to get the code.", obj());
        }
        if (to.isEmpty()) return reply(FAILED, "Your account has no address to send this code to.", obj());
        String batchId = form.getOrDefault("patch_id", "");
        Map<String, Object> batch = codeBatches.get(batchId);
        if (batch == null || batch.get("account") != a || !str(batch, "purpose").equals(purpose)) {
            batchId = randomKey();
            batch = obj("account", a, "purpose", purpose);
            codeBatches.put(batchId, batch);
        }
        String identifier = randomKey();
        batch.put(type, obj("code", sendCode(to), "identifier", identifier, "smartcard_id", smartcardId, "verified", false));
        String message = type.equals("1") ? "A code has been sent to your mobile number."
                : type.equals("2") ? "A code has been sent to your email address." : "A code has been sent to your smart card.";
        return reply(SUCCESS, message, obj("patch_id", batchId, "identifier", identifier));
    }

    /** The code of that type in the batch, by its identifier (mobile, email) or smartcard. */
    private Map<String, Object> verifyCustomerCode(Map<String, String> form) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj("patch_id", "", "identifier", ""));
        String type = form.getOrDefault("type", "");
        String batchId = form.getOrDefault("patch_id", "");
        Map<String, Object> batch = codeBatches.get(batchId);
        Map<String, Object> sent = batch == null || batch.get("account") != a ? null : map(batch, type);
        boolean same = sent != null && (type.equals("3")
                ? str(sent, "smartcard_id").equals(form.getOrDefault("smartcard_id", ""))
                : str(sent, "identifier").equals(form.getOrDefault("identifier", "")));
        Map<String, Object> asked = obj("patch_id", batchId, "identifier", form.getOrDefault("identifier", ""));
        if (!same || str(sent, "code").isEmpty()) return reply(FAILED, "This code has expired. Please ask for a new one.", asked);
        if (!str(sent, "code").equals(form.getOrDefault("verification_code", "").trim())) {
            return reply(FAILED, "The code is incorrect. Please check it and try again.", asked);
        }
        sent.put("verified", true);
        return reply(SUCCESS, "The code is verified.", obj("patch_id", batchId, "identifier", str(sent, "identifier")));
    }

    /** After a captcha, a code to the account's mobile for a transfer; answers its identifier. */
    private Map<String, Object> sendWalletMobileCode(Map<String, String> form) {
        Map<String, Object> empty = obj("mobile_identifier", "");
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(empty);
        if (form.getOrDefault("captcha", "").trim().isEmpty()) return reply(FAILED, "The captcha check failed. Please try again.", empty);
        String identifier = form.getOrDefault("mobile_identifier", "");
        Map<String, Object> r = registrations.get(identifier);
        if (r == null || !str(r, "to").equals(str(a, "Mobile"))) {
            identifier = randomKey();
            r = obj("to", str(a, "Mobile"));
            registrations.put(identifier, r);
        }
        r.put("code", sendCode(str(a, "Mobile")));
        return reply(SUCCESS, "A code has been sent to your mobile number.", obj("mobile_identifier", identifier));
    }

    private static final DateTimeFormatter TRANSFER_TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm", Locale.ENGLISH);

    /**
     * Moves an amount of the wallet to another account: the batch that patch_id names must be the
     * account's wallet batch ("5") with the code of that smartcard verified; it is used up. Both
     * accounts get a line in their transfer history.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> walletTransfer(Map<String, String> form) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj());
        String batchId = form.getOrDefault("patch_id", "");
        Map<String, Object> batch = codeBatches.get(batchId);
        Map<String, Object> card = batch == null ? null : map(batch, "3");
        if (batch == null || batch.get("account") != a || !str(batch, "purpose").equals("5")
                || !Boolean.TRUE.equals(card.get("verified")) || !str(card, "smartcard_id").equals(form.getOrDefault("smartcard_id", ""))) {
            return reply(FAILED, "Please verify the transfer with the code sent to your smart card first.", obj());
        }
        String toName = form.getOrDefault("to_username", "").trim();
        if (!toName.equalsIgnoreCase(form.getOrDefault("confirm_username", "").trim())) return reply(FAILED, "The usernames do not match.", obj());
        Map<String, Object> to = findAccount("UserName", toName);
        if (to == null || Boolean.TRUE.equals(to.get("blocked"))) return reply(FAILED, "No account has this username.", obj());
        if (to == a) return reply(FAILED, "You can't transfer to your own wallet.", obj());
        BigDecimal amount;
        try {
            amount = new BigDecimal(form.getOrDefault("amount", "").trim());
        } catch (NumberFormatException e) {
            return reply(FAILED, "Please choose an amount.", obj());
        }
        BigDecimal balance = new BigDecimal(str(a, "Wallet"));
        if (amount.signum() <= 0) return reply(FAILED, "Please choose an amount.", obj());
        if (amount.compareTo(balance) > 0) return reply(FAILED, "The amount is more than your wallet balance.", obj());
        codeBatches.remove(batchId);
        a.put("Wallet", balance.subtract(amount).setScale(2, RoundingMode.HALF_UP).toPlainString());
        to.put("Wallet", new BigDecimal(str(to, "Wallet")).add(amount).setScale(2, RoundingMode.HALF_UP).toPlainString());
        String now = LocalDateTime.now().format(TRANSFER_TIME);
        String shown = amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
        String message = form.getOrDefault("message", "");
        ((List<Object>) a.computeIfAbsent("transfer_history", k -> new ArrayList<>())).add(0, obj("Date", now,
                "SendTo", str(to, "UserName"), "Name", fullName(to), "Message", message, "Amount", shown, "Action", "Sent"));
        ((List<Object>) to.computeIfAbsent("transfer_history", k -> new ArrayList<>())).add(0, obj("Date", now,
                "SendTo", str(a, "UserName"), "Name", fullName(a), "Message", message, "Amount", shown, "Action", "Received"));
        return reply(SUCCESS, "The amount has been transferred.", obj());
    }

    /** The account's transfers, sent and received, newest first. */
    private Map<String, Object> transferHistory(Map<String, String> form) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj("transfer_history", new ArrayList<>()));
        List<Object> lines = new ArrayList<>();
        for (Map<String, Object> line : maps(a, "transfer_history")) lines.add(new LinkedHashMap<>(line));
        return reply(SUCCESS, "Success", obj("transfer_history", lines));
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

    /** One of the account's smart cards (its subscription), by the smartcard_id sent; null when none. */
    private static Map<String, Object> subscription(Map<String, Object> a, Map<String, String> form) {
        return find(maps(a, "subscriptions"), "SmartCardId", form.getOrDefault("smartcard_id", ""));
    }

    /** Sends the signal to the receiver of one of the account's smart cards, whose signal is then active. */
    private Map<String, Object> activateSignal(Map<String, String> form) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj());
        Map<String, Object> card = subscription(a, form);
        if (card == null) return reply(FAILED, "Please choose one of your smart cards.", obj());
        if (!Boolean.TRUE.equals(card.get("ShowActivateSignal"))) return reply(FAILED, "The signal of this smart card is already active.", obj());
        card.put("ShowActivateSignal", false);
        return reply(SUCCESS, "The signal has been sent to your receiver.", obj());
    }

    /**
     * Auto renewal of one of the account's smart cards: on with no batch (patch_id ""); off with
     * the batch of codes for it (purpose "4") whose smartcard code was verified for this card, which
     * is then used up.
     */
    private Map<String, Object> changeAutoRenew(Map<String, String> form) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj());
        Map<String, Object> card = subscription(a, form);
        if (card == null) return reply(FAILED, "Please choose one of your smart cards.", obj());
        String batchId = form.getOrDefault("patch_id", "");
        if (batchId.isEmpty()) {
            if (Boolean.TRUE.equals(card.get("AutoRenewal"))) {
                return reply(FAILED, "Auto renewal is already on. To turn it off, verify with the codes we send you.", obj());
            }
            card.put("AutoRenewal", true);
            return reply(SUCCESS, "Auto renewal is on.", obj());
        }
        Map<String, Object> batch = codeBatches.get(batchId);
        Map<String, Object> sent = batch == null ? null : map(batch, "3");
        if (batch == null || batch.get("account") != a || !str(batch, "purpose").equals("4")
                || !Boolean.TRUE.equals(sent.get("verified")) || !str(sent, "smartcard_id").equals(str(card, "SmartCardId"))) {
            return reply(FAILED, "Please verify with the code sent to your smart card first.", obj());
        }
        codeBatches.remove(batchId);
        card.put("AutoRenewal", false);
        return reply(SUCCESS, "Auto renewal is off.", obj());
    }

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.ENGLISH);

    /**
     * The account's past payments or orders (its "payments" or "orders"), newest first, each with
     * its Date as dd-MM-yyyy: an item of the data file gives its age in "DaysAgo" (so the history
     * stays as recent on any day), one that recordPaid added its "Date".
     */
    private Map<String, Object> history(Map<String, String> form, String list) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj(list, new ArrayList<>()));
        List<Map<String, Object>> items = maps(a, list);
        items.sort(Comparator.comparing(StandInServer::historyDate).reversed());
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> item : items) {
            Map<String, Object> entry = obj("Date", historyDate(item).format(DAY));
            for (Map.Entry<String, Object> e : item.entrySet()) {
                if (!e.getKey().equals("DaysAgo") && !e.getKey().equals("Date")) entry.put(e.getKey(), e.getValue());
            }
            out.add(entry);
        }
        return reply(SUCCESS, "Success", obj(list, out));
    }

    private static LocalDate historyDate(Map<String, Object> item) {
        if (item.containsKey("Date")) return LocalDate.parse(str(item, "Date"), DAY);
        return LocalDate.now().minusDays(Long.parseLong(str(item, "DaysAgo")));
    }

    /**
     * For the pay calls: a purchase that billing answers paid (only tests switch it to paid) adds
     * a payment and an order, dated today, to the account's history. Unpaid, nothing is added.
     */
    @SuppressWarnings("unchecked")
    void recordPaid(Map<String, Object> a, String smartCardNumber, String title, String product,
                    String paymentMethod, String amount) {
        if (!paid) return;
        String today = LocalDate.now().format(DAY);
        ((List<Object>) a.computeIfAbsent("payments", k -> new ArrayList<>())).add(obj("Date", today,
                "Product", product, "PaymentMethod", paymentMethod, "SmartCardNumber", smartCardNumber, "Amount", amount));
        ((List<Object>) a.computeIfAbsent("orders", k -> new ArrayList<>())).add(obj("Date", today,
                "Title", title, "Product", product, "SmartCardNumber", smartCardNumber, "Amount", amount));
    }

    private static final DateTimeFormatter GUIDE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * The TV guide of the day sent ("date", yyyy-MM-dd): every channel of "tv_channels" with the
     * programmes of its list for that weekday ("Fri") when it has one, else of its "daily" list;
     * names, titles and categories in the language sent ("ar", else English). Times are local
     * "yyyy-MM-dd HH:mm:ss" of that day (an end of 24:00 is the next midnight).
     */
    private Map<String, Object> channels(Map<String, String> form, String host) {
        if (account(form) == null) return invalidToken(obj("channels", new ArrayList<>()));
        LocalDate day;
        try {
            day = LocalDate.parse(form.getOrDefault("date", ""));
        } catch (DateTimeParseException e) {
            return reply(FAILED, "Please pick a day of the guide.", obj("channels", new ArrayList<>()));
        }
        String language = form.getOrDefault("language", "").startsWith("ar") ? "ar" : "en";
        String weekday = day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH);
        List<Object> channels = new ArrayList<>();
        for (Map<String, Object> c : maps(state, "tv_channels")) {
            Map<String, Object> guide = map(c, "guide");
            List<Map<String, Object>> shows = maps(guide, guide.containsKey(weekday) ? weekday : "daily");
            List<Object> list = new ArrayList<>();
            for (int k = 0; k < shows.size(); k++) {
                Map<String, Object> show = shows.get(k);
                LocalDateTime start = day.atStartOfDay().plusMinutes(minutes(str(show, "Start")));
                LocalDateTime end = day.atStartOfDay().plusMinutes(minutes(str(show, "End")));
                list.add(obj("Id", str(c, "ChannelId") + "-" + day + "-" + k,
                        "Title", str(map(show, "Title"), language),
                        "Category", str(map(show, "Category"), language),
                        "StartTime", start.format(GUIDE_TIME),
                        "EndTime", end.format(GUIDE_TIME),
                        "Duration", String.valueOf(Duration.between(start, end).toMinutes()),
                        "IsLive", Boolean.TRUE.equals(show.get("IsLive"))));
            }
            channels.add(obj("ChannelId", str(c, "ChannelId"),
                    "ChannelName", str(map(c, "Name"), language),
                    "ChannelImage", "https://" + host + "/images/channels/channel" + str(c, "ChannelId") + ".png",
                    "Category", str(c, "Category"),
                    "ConnectUrl", str(c, "ConnectUrl"),
                    "StaticChannelCode", str(c, "StaticChannelCode"),
                    "TvGuideList", list));
        }
        return reply(SUCCESS, "Success", obj("channels", channels));
    }

    /** "HH:mm" as minutes after midnight ("24:00" is 1440). */
    private static long minutes(String time) {
        String[] hm = time.split(":");
        return Long.parseLong(hm[0]) * 60 + Long.parseLong(hm[1]);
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

    // ---------------------------------------------------------------- add-ons, daily passes and box office for a smartcard

    /** One of the account's smartcards, by its id (SmartCardId); null when it has none such. */
    private static Map<String, Object> smartcard(Map<String, Object> a, Map<String, String> form) {
        return find(maps(a, "subscriptions"), "SmartCardId", form.getOrDefault("smartcard_id", "").trim());
    }

    /** The catalogue's add-ons that a smartcard doesn't hold yet (its AddOnNames). */
    private List<Map<String, Object>> cardAddons(Map<String, Object> card) {
        List<Map<String, Object>> list = new ArrayList<>();
        Object held = card.get("AddOnNames");
        for (Map<String, Object> addon : maps(map(state, "catalogue"), "addons")) {
            if (held instanceof List && ((List<?>) held).contains(str(addon, "DisplayName"))) continue;
            list.add(addon);
        }
        return list;
    }

    /**
     * The add-ons a smartcard can order (it must show its add-ons button), each with the wallet
     * balance the account can pay with.
     */
    private Map<String, Object> smartcardAddons(Map<String, String> form, String host) {
        Map<String, Object> empty = obj("addons", new ArrayList<>());
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(empty);
        Map<String, Object> card = smartcard(a, form);
        if (card == null) return reply(FAILED, "This smart card is not one of yours.", empty);
        if (!Boolean.TRUE.equals(card.get("ShowAddons"))) return reply(FAILED, "Add-ons can't be ordered for this smart card.", empty);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> addon : cardAddons(card)) {
            Map<String, Object> json = productJson(addon, host);
            json.remove("DailyPasses");
            json.put("WalletAmount", str(a, "Wallet"));
            list.add(json);
        }
        return reply(SUCCESS, "Success", obj("addons", list));
    }

    /** The passes of a daily pass add-on (event_product_id) that the smartcard can order. */
    private Map<String, Object> dailyPasses(Map<String, String> form) {
        Map<String, Object> empty = obj("products", new ArrayList<>());
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(empty);
        Map<String, Object> card = smartcard(a, form);
        if (card == null) return reply(FAILED, "This smart card is not one of yours.", empty);
        Map<String, Object> addon = find(cardAddons(card), "ProductID", form.getOrDefault("event_product_id", ""));
        if (addon == null || !Boolean.TRUE.equals(addon.get("IsDailyPassProduct"))) {
            return reply(FAILED, "This add-on has no daily passes for this smart card.", empty);
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> pass : maps(addon, "DailyPasses")) {
            Map<String, Object> json = passJson(addon, pass);
            json.put("WalletAmount", str(a, "Wallet"));
            list.add(json);
        }
        return reply(SUCCESS, "Success", obj("products", list));
    }

    /** A daily pass priced from its add-on: the add-on's price a day times the pass's days, less its discount. */
    private static Map<String, Object> passJson(Map<String, Object> addon, Map<String, Object> pass) {
        long days = Long.parseLong(str(pass, "Days"));
        double full = Double.parseDouble(str(addon, "Price")) * days;
        double price = full * (100 - Double.parseDouble(str(pass, "DiscountP"))) / 100;
        return obj("ProductID", str(pass, "ProductID"), "ProductTypeID", str(addon, "ProductTypeID"),
                "EntityType", str(pass, "EntityType"), "DisplayName", str(pass, "DisplayName"),
                "DescriptionHeader", str(pass, "DescriptionHeader"), "Description", str(addon, "Description"),
                "Unit", "for " + days + (days == 1 ? " day" : " days"), "Price", money(price),
                "DiscountAmount", money(full - price), "DiscountP", str(pass, "DiscountP"),
                "IsPromo", false, "IsDailyPassProduct", false);
    }

    /** An add-on at a promo code's price: its price less the code's discount, with the code's text. */
    private static Map<String, Object> promoPrice(Map<String, Object> addon, Map<String, Object> promo) {
        Map<String, Object> offered = new LinkedHashMap<>(addon);
        double full = Double.parseDouble(str(addon, "Price"));
        double price = full * (100 - Double.parseDouble(str(promo, "DiscountP"))) / 100;
        offered.put("Price", money(price));
        offered.put("DiscountAmount", money(full - price));
        offered.put("DiscountP", str(promo, "DiscountP"));
        offered.put("DescriptionHeader", str(promo, "PromoText"));
        return offered;
    }

    /** The ids of a list the app sends as "[A1,A2]" (or without its brackets). */
    private static List<String> idList(String ids) {
        List<String> list = new ArrayList<>();
        for (String id : (ids == null ? "" : ids).replace("[", "").replace("]", "").split(",")) {
            if (!id.trim().isEmpty()) list.add(id.trim());
        }
        return list;
    }

    /**
     * Why a purchase can't be paid the way it asks (payment_option "1" with a card, payment_option_id,
     * that is not one of the account's saved cards), or null.
     */
    private static String paymentError(Map<String, Object> a, Map<String, String> form) {
        if ("1".equals(form.get("payment_option")) && find(maps(a, "cards"), "ID", form.getOrDefault("payment_option_id", "")) == null) {
            return "This card is not one of your saved cards.";
        }
        return null;
    }

    /**
     * What items worth total cost: with the VAT of the account's country unless the wallet pays
     * (payment_option "2"), less the wallet's balance when use_wallet is "1", never below 0.
     */
    private double charge(Map<String, Object> a, Map<String, String> form, double total) {
        double vat = 0;
        if (!"2".equals(form.get("payment_option"))) {
            for (Map<String, Object> v : maps(state, "vat_info")) {
                if (str(v, "CountryID").equals(str(a, "CountryID"))) vat = total * Double.parseDouble(str(v, "VATAmount")) / 100;
            }
        }
        double wallet = "1".equals(form.get("use_wallet")) ? Double.parseDouble(str(a, "Wallet")) : 0;
        return Math.max(0, total + vat - wallet);
    }

    /**
     * Buys add-ons (addons, "[A1,A2]") for a smartcard: each must be one it can order (a daily
     * pass add-on is bought by its passes); a promo code (type "2") lowers its add-on's price.
     * Answers the payment page of the total.
     */
    private Map<String, Object> purchaseAddons(Map<String, String> form, String host) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj());
        Map<String, Object> card = smartcard(a, form);
        if (card == null) return reply(FAILED, "This smart card is not one of yours.", obj());
        List<String> ids = idList(form.get("addons"));
        if (ids.isEmpty()) return reply(FAILED, "Please select an add-on.", obj());
        String code = form.getOrDefault("promo_code", "").trim();
        Map<String, Object> promo = null;
        for (Map<String, Object> p : maps(map(state, "catalogue"), "promo_codes")) {
            if (str(p, "Code").equalsIgnoreCase(code) && str(p, "Type").equals("2") && listed(p, "Countries", str(a, "CountryID"))) promo = p;
        }
        if (!code.isEmpty() && promo == null) return reply(FAILED, "The promo code " + code + " is not valid.", obj());
        String error = paymentError(a, form);
        if (error != null) return reply(FAILED, error, obj());
        double total = 0;
        List<String> names = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> addon = find(cardAddons(card), "ProductID", id);
            if (addon == null || Boolean.TRUE.equals(addon.get("IsDailyPassProduct"))) {
                return reply(FAILED, "The add-on " + id + " can't be ordered for this smart card.", obj());
            }
            if (promo != null && id.equals(str(promo, "AddOn"))) addon = promoPrice(addon, promo);
            total += Double.parseDouble(str(addon, "Price"));
            names.add(str(addon, "DisplayName"));
        }
        return reply(SUCCESS, "Success", paymentLink(a, str(card, "SmartCardNumber"), "Add-on", String.join(", ", names),
                charge(a, form, total), host));
    }

    /** Buys daily passes (product_ids) of the smartcard's daily pass add-ons. Answers the payment page of the total. */
    private Map<String, Object> buyDailyPasses(Map<String, String> form, String host) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj());
        Map<String, Object> card = smartcard(a, form);
        if (card == null) return reply(FAILED, "This smart card is not one of yours.", obj());
        List<String> ids = idList(form.get("product_ids"));
        if (ids.isEmpty()) return reply(FAILED, "Please select a daily pass.", obj());
        String error = paymentError(a, form);
        if (error != null) return reply(FAILED, error, obj());
        double total = 0;
        List<String> names = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> pass = null;
            for (Map<String, Object> addon : cardAddons(card)) {
                Map<String, Object> p = find(maps(addon, "DailyPasses"), "ProductID", id);
                if (p != null) pass = passJson(addon, p);
                if (p != null) names.add(str(addon, "DisplayName") + ", " + str(p, "DisplayName"));
            }
            if (pass == null) return reply(FAILED, "The daily pass " + id + " can't be ordered for this smart card.", obj());
            total += Double.parseDouble(str(pass, "Price"));
        }
        return reply(SUCCESS, "Success", paymentLink(a, str(card, "SmartCardNumber"), "Daily pass", String.join(", ", names),
                charge(a, form, total), host));
    }

    private static final DateTimeFormatter SLOT_DAY = DateTimeFormatter.ofPattern("EEE dd MMM yyyy", Locale.ENGLISH);

    /**
     * The box office events a smartcard can order (it must show its box office button), each with
     * its channel's logo and its showings (a slot's DaysAhead dates it from today).
     */
    private Map<String, Object> boxOffice(Map<String, String> form, String host) {
        Map<String, Object> empty = obj("box_office_products", new ArrayList<>());
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(empty);
        Map<String, Object> card = smartcard(a, form);
        if (card == null) return reply(FAILED, "This smart card is not one of yours.", empty);
        if (!Boolean.TRUE.equals(card.get("ShowBoxOffice"))) return reply(FAILED, "Box office events can't be ordered for this smart card.", empty);
        List<Map<String, Object>> channels = maps(map(state, "catalogue"), "channels");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> event : maps(map(state, "catalogue"), "box_office")) {
            Map<String, Object> json = new LinkedHashMap<>(event);
            json.remove("Channel");
            json.remove("Slots");
            Map<String, Object> channel = find(channels, "name", str(event, "Channel"));
            json.put("ChannelLogo", channel == null ? "" : "https://" + host + "/images/channels/package-channel" + channels.indexOf(channel) + ".png");
            List<Object> slots = new ArrayList<>();
            for (Map<String, Object> slot : maps(event, "Slots")) {
                slots.add(obj("SlotDate", LocalDate.now().plusDays(Long.parseLong(str(slot, "DaysAhead"))).format(SLOT_DAY),
                        "SlotTimes", str(slot, "SlotTimes")));
            }
            json.put("ChannelSlots", slots);
            list.add(json);
        }
        return reply(SUCCESS, "Success", obj("box_office_products", list));
    }

    /** Buys box office events (product_ids) for a smartcard. Answers the payment page of the total. */
    private Map<String, Object> buyBoxOffice(Map<String, String> form, String host) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj());
        Map<String, Object> card = smartcard(a, form);
        if (card == null) return reply(FAILED, "This smart card is not one of yours.", obj());
        if (!Boolean.TRUE.equals(card.get("ShowBoxOffice"))) return reply(FAILED, "Box office events can't be ordered for this smart card.", obj());
        List<String> ids = idList(form.get("product_ids"));
        if (ids.isEmpty()) return reply(FAILED, "Please select an event.", obj());
        double total = 0;
        List<String> names = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> event = find(maps(map(state, "catalogue"), "box_office"), "ProductID", id);
            if (event == null) return reply(FAILED, "The event " + id + " is not on sale.", obj());
            total += Double.parseDouble(str(event, "Price"));
            names.add(str(event, "DisplayName"));
        }
        return reply(SUCCESS, "Success", paymentLink(a, str(card, "SmartCardNumber"), "Box office", String.join(", ", names),
                charge(a, form, total), host));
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
        Map<String, Object> addon = find(maps(map(state, "catalogue"), "addons"), "ProductID", str(promo, "AddOn"));
        if (addon != null) {
            // an add-on's code (type "2"): the add-on at its promo price is the offer and its add-on
            Map<String, Object> offered = productJson(promoPrice(addon, promo), host);
            offered.remove("DailyPasses");
            List<Object> addOns = new ArrayList<>();
            addOns.add(offered);
            List<Object> offers = new ArrayList<>();
            offers.add(obj("PromotionType", str(promo, "Type"), "HasError", false, "ErrorMessage", "", "product", offered, "addOns", addOns));
            return reply(SUCCESS, "Success", obj("promo_details", offers));
        }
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

    // ---------------------------------------------------------------- buying: personal information, delivery, documents, payment

    /**
     * After a captcha, a code to the mobile of a purchase by SMS or by call (the number of the
     * country sent), in the session that the identifier names (for a call, the number's last
     * session). Answers the session's identifier, which the verification names.
     */
    private Map<String, Object> sendMobileCode(Map<String, String> form, boolean sms) {
        Map<String, Object> empty = obj("mobile_identifier", "");
        if (form.getOrDefault("captcha", "").trim().isEmpty()) return reply(FAILED, "The captcha check failed. Please try again.", empty);
        Map<String, Object> country = find(maps(state, "countries"), "ID", form.getOrDefault("country_id", "").trim());
        String phoneCode = digits(form.getOrDefault("phone_code", ""));
        if (country == null || !digits(str(country, "PhoneCode")).equals(phoneCode)) {
            return reply(FAILED, "Please enter a mobile number of your country.", empty);
        }
        String mobile = form.getOrDefault("mobile", "").trim();
        if (!mobile.matches("\\d{6,12}")) return reply(FAILED, "Please enter a valid mobile number.", empty);
        String to = phoneCode + mobile;
        String identifier = form.getOrDefault("mobile_identifier", "");
        Map<String, Object> r = registrations.get(identifier);
        if (r == null || !str(r, "to").equals(to)) {
            r = null;
            for (Map.Entry<String, Map<String, Object>> e : registrations.entrySet()) {
                if (!sms && str(e.getValue(), "to").equals(to)) { identifier = e.getKey(); r = e.getValue(); }
            }
            if (r == null) {
                identifier = randomKey();
                r = obj("to", to, "country_id", str(country, "ID"));
                registrations.put(identifier, r);
            }
        }
        r.put("code", sendCode(to));
        r.remove("enkm");
        return reply(SUCCESS, sms ? "A code has been sent to your mobile number." : "You will get a call with your code shortly.",
                obj("mobile_identifier", identifier));
    }

    /**
     * A guest's details for a purchase: the mobile verified (the enkm of its session), names, an
     * address and a city of a country that sells directly. Saved as a customer (again under the
     * same enkm); null with the reply to give otherwise.
     */
    @SuppressWarnings("unchecked")
    private Object[] guestCustomer(Map<String, String> form) {
        String to = digits(form.getOrDefault("mobile_country_code", "")) + form.getOrDefault("mobile", "").trim();
        Map<String, Object> r = registration(form, "mobile");
        if (r == null || !str(r, "to").equals(to)) return new Object[]{null, "Please verify your mobile number first."};
        String first = form.getOrDefault("first_name", "").trim(), last = form.getOrDefault("last_name", "").trim();
        String address = form.getOrDefault("address", "").trim();
        if (first.isEmpty() || last.isEmpty() || address.isEmpty()) {
            return new Object[]{null, "Please enter your first name, last name and address."};
        }
        Map<String, Object> country = find(maps(state, "countries"), "ID", form.getOrDefault("country_id", "").trim());
        if (country == null || !"true".equals(str(country, "IsDirectSaleAllowed"))) {
            return new Object[]{null, "Subscriptions can't be bought in the app in your country."};
        }
        Map<String, Object> city = find(maps(state, "cities"), "ID", form.getOrDefault("city_id", "").trim());
        if (city == null || !str(city, "CountryID").equals(str(country, "ID"))) return new Object[]{null, "Please choose a city of your country."};
        List<Object> customers = (List<Object>) state.computeIfAbsent("customers", k -> new ArrayList<>());
        Map<String, Object> c = find(maps(state, "customers"), "ID", str(r, "customer"));
        if (c == null) {
            c = obj("ID", String.valueOf(200001 + customers.size()));
            customers.add(c);
            r.put("customer", str(c, "ID"));
        }
        c.putAll(obj("FirstName", first, "MiddleName", form.getOrDefault("middle_name", "").trim(), "LastName", last,
                "Address", address, "CountryID", str(country, "ID"), "CityID", str(city, "ID"), "Mobile", to));
        return new Object[]{c, null};
    }

    /** A signed-in customer (the account, whose details it has) or a guest's details: the customer's id. */
    private Map<String, Object> saveCustomer(Map<String, String> form) {
        if (!form.getOrDefault("token", "").isEmpty()) {
            Map<String, Object> a = account(form);
            if (a == null) return invalidToken(obj());
            return reply(SUCCESS, "Your details have been saved.", obj("id", str(a, "customer_id"), "enk", randomKey(), "enkm", ""));
        }
        Object[] guest = guestCustomer(form);
        if (guest[0] == null) return reply(FAILED, (String) guest[1], obj());
        return reply(SUCCESS, "Your details have been saved.",
                obj("id", str(cast(guest[0]), "ID"), "enk", randomKey(), "enkm", form.getOrDefault("enkm", "")));
    }

    /**
     * The order that a buy call sends, priced as the app shows it: the device, service and
     * add-ons ("[id,…]", by product or entity id) and a plan paid now (package_id is the plan's
     * "<product>-<plan type>"; a postpaid plan is billed later), with the country's VAT (no
     * product offers a wallet share, so use_wallet changes nothing). {title, product, amount} or {null, why}.
     */
    private Object[] order(Map<String, String> form, String countryId, boolean external) {
        String packageId = form.getOrDefault("package_id", "");
        int dash = packageId.lastIndexOf('-');
        Map<String, Object> product = dash < 0 ? null : catalogueProduct("ProductID", packageId.substring(0, dash));
        Map<String, Object> plan = dash < 0 ? null : find(maps(map(state, "catalogue"), "plans"), "PlanType", packageId.substring(dash + 1));
        if (product == null || plan == null || !listed(product, "Countries", countryId)) return new Object[]{null, "This package is not on sale."};
        Map<String, Object> device = find(maps(map(state, "catalogue"), "devices"), "ID", form.getOrDefault("device_id", ""));
        Map<String, Object> service = find(maps(map(state, "catalogue"), "services"), "ID", form.getOrDefault("service_id", ""));
        if (device == null || service == null || !Boolean.TRUE.equals(service.get("IsActive")) || !listed(service, "Devices", str(device, "ID"))) {
            return new Object[]{null, "Please choose a device and a service for it."};
        }
        if (external != Boolean.TRUE.equals(service.get("IsExternalService"))) return new Object[]{null, "Please choose the service again."};
        if (external && (form.getOrDefault("delivery_city", "").trim().isEmpty() || form.getOrDefault("delivery_address", "").trim().isEmpty())) {
            return new Object[]{null, "Please enter your delivery address."};
        }
        Map<String, Object> planItem = planJson(product, plan);
        double amount = Double.parseDouble(str(device, "Price")) + Double.parseDouble(str(service, "Price"))
                + ("1".equals(str(plan, "PlanType")) ? 0 : Double.parseDouble(str(planItem, "SalePrice")));
        for (String id : form.getOrDefault("addons", "").replaceAll("[\\[\\]\\s]", "").split(",")) {
            if (id.isEmpty() || id.equals("null")) continue;
            Map<String, Object> addon = find(maps(map(state, "catalogue"), "addons"), "ProductID", id);
            if (addon == null) addon = find(maps(map(state, "catalogue"), "addons"), "EntityType", id);
            if (addon == null || !(listed(addon, "For", str(product, "ProductID")) || listed(addon, "For", str(product, "BasedOn")))) {
                return new Object[]{null, "This add-on is not sold with your package."};
            }
            amount += Double.parseDouble(str(addon, "Price"));
        }
        for (Map<String, Object> vat : maps(state, "vat_info")) {
            if (str(vat, "CountryID").equals(countryId)) amount += amount * Double.parseDouble(str(vat, "VATAmount")) / 100;
        }
        return new Object[]{"New subscription", str(planItem, "DisplayName"), amount};
    }

    /** The buyer of a purchase: {customer or account, country id, null}, or {null, null, the reply to give}. */
    private Object[] buyer(Map<String, String> form, boolean saveGuest, Map<String, Object> emptyData) {
        if (!form.getOrDefault("token", "").isEmpty()) {
            Map<String, Object> a = account(form);
            if (a == null) return new Object[]{null, null, invalidToken(emptyData)};
            return new Object[]{a, str(a, "CountryID"), null};
        }
        if (saveGuest) {
            Object[] guest = guestCustomer(form);
            if (guest[0] == null) return new Object[]{null, null, reply(FAILED, (String) guest[1], emptyData)};
            return new Object[]{guest[0], str(cast(guest[0]), "CountryID"), null};
        }
        Map<String, Object> c = find(maps(state, "customers"), "ID", form.getOrDefault("customer_id", ""));
        if (c == null) return new Object[]{null, null, reply(FAILED, "Please enter your personal information first.", emptyData)};
        return new Object[]{c, str(c, "CountryID"), null};
    }

    /** A purchase with the customer's details (a guest's are saved; signed in, the account's): its payment link. */
    private Map<String, Object> saveCollectionCustomer(Map<String, String> form, String host) {
        Object[] buyer = buyer(form, true, obj());
        if (buyer[2] != null) return cast(buyer[2]);
        Map<String, Object> a = cast(buyer[0]);
        Object[] order = order(form, (String) buyer[1], "1".equals(form.get("is_external_service")));
        if (order[0] == null) return reply(FAILED, (String) order[1], obj());
        return reply(SUCCESS, "Success", paymentLink(a, "", (String) order[0], (String) order[1], (double) order[2], host));
    }

    /** A purchase of a saved customer (customer_id) or a signed-in account: its payment link. */
    private Map<String, Object> submitPaymentInfo(Map<String, String> form, String host) {
        Object[] buyer = buyer(form, false, obj("payment_link", ""));
        if (buyer[2] != null) return cast(buyer[2]);
        Map<String, Object> a = cast(buyer[0]);
        Object[] order = order(form, (String) buyer[1], "1".equals(form.get("is_external_service")));
        if (order[0] == null) return reply(FAILED, (String) order[1], obj("payment_link", ""));
        return reply(SUCCESS, "Success", paymentLink(a, "", (String) order[0], (String) order[1], (double) order[2], host));
    }

    /** The cities of the country that an external (delivery) service delivers to, and whether it needs a postal code. */
    private Map<String, Object> deliveryCities(Map<String, String> form) {
        Map<String, Object> empty = obj("is_postal_code_required", false, "cities", new ArrayList<>());
        if (!form.getOrDefault("token", "").isEmpty() && account(form) == null) return invalidToken(empty);
        Map<String, Object> service = find(maps(map(state, "catalogue"), "services"), "ID", form.getOrDefault("service_lookup_id", ""));
        if (service == null || !Boolean.TRUE.equals(service.get("IsExternalService"))) return reply(FAILED, "This service doesn't deliver.", empty);
        String countryId = form.getOrDefault("country_id", "").trim();
        List<Object> cities = new ArrayList<>();
        for (Map<String, Object> c : maps(state, "cities")) {
            if (str(c, "CountryID").equals(countryId)) cities.add(obj("Name", str(c, "Name"), "ID", str(c, "ID")));
        }
        if (cities.isEmpty()) return reply(FAILED, "This service doesn't deliver in your country.", empty);
        return reply(SUCCESS, "Success", obj("is_postal_code_required", Boolean.TRUE.equals(service.get("PostalCodeRequired")), "cities", cities));
    }

    /** Whether the signed-in account's ID documents are on file with both sides approved. */
    private Map<String, Object> documentsExist(Map<String, String> form) {
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(obj("documents_exist", false));
        Map<String, Object> documents = map(a, "documents");
        boolean approved = "approved".equals(str(documents, "IDFront")) && "approved".equals(str(documents, "IDBack"));
        return reply(SUCCESS, "Success", obj("documents_exist", approved));
    }

    /**
     * The front and back of a customer's ID (base64 JPEG) for review: a side is approved when it
     * is a picture of at least 300 x 200 pixels (either way round), and the back only when it is
     * not the front again. The review state is recorded on the customer or account.
     */
    private Map<String, Object> uploadDocuments(Map<String, String> form) {
        Map<String, Object> rejected = obj("front_id_validated", "false", "back_id_validated", "false");
        String id = form.getOrDefault("customer_id", "");
        Map<String, Object> holder = id.isEmpty() ? null : findAccount("customer_id", id);
        if (holder == null) holder = find(maps(state, "customers"), "ID", id);
        if (holder == null) return reply(FAILED, "Please save your personal information first.", rejected);
        byte[] front = image(form.get("id_front_base64")), back = image(form.get("id_back_base64"));
        boolean frontOk = front != null, backOk = back != null && !java.util.Arrays.equals(front, back);
        Map<String, Object> documents = obj("IDFront", frontOk ? "approved" : "rejected", "IDBack", backOk ? "approved" : "rejected");
        holder.put("documents", documents);
        return reply(SUCCESS, frontOk && backOk ? "Your documents are approved." : "Some of your documents were rejected.",
                obj("front_id_validated", String.valueOf(frontOk), "back_id_validated", String.valueOf(backOk)));
    }

    /** The bytes of a base64 picture big enough to read, else null. */
    private static byte[] image(String base64) {
        try {
            byte[] bytes = java.util.Base64.getMimeDecoder().decode(base64 == null ? "" : base64);
            java.awt.image.BufferedImage picture = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes));
            if (picture == null) return null;
            int small = Math.min(picture.getWidth(), picture.getHeight()), big = Math.max(picture.getWidth(), picture.getHeight());
            return small >= 200 && big >= 300 ? bytes : null;
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }

    /**
     * What one of the account's smart cards can buy, priced: "renew" its package (its ProductID)
     * and the promotions based on it, "promo" those promotions alone, "promotions" the promotions
     * sold in the account's country, "upgrade" the packages sold there that cost more than its own
     * and the events (entity type 7) sold there. Products sold with a promo code only are not
     * among them.
     */
    private List<Map<String, Object>> cardProducts(Map<String, Object> a, Map<String, Object> card, String kind) {
        Map<String, Object> own = catalogueProduct("ProductID", str(card, "ProductID"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : maps(map(state, "catalogue"), "products")) {
            Map<String, Object> product = product(p);
            if (Boolean.TRUE.equals(product.get("PromoOnly")) || !listed(product, "Countries", str(a, "CountryID"))) continue;
            boolean promo = Boolean.TRUE.equals(product.get("IsPromo"));
            boolean ownPackage = own != null && str(product, "ProductID").equals(str(own, "ProductID"));
            boolean basedOnOwn = own != null && promo && str(p, "BasedOn").equals(str(own, "ProductID"));
            boolean event = "7".equals(str(product, "ProductEntityTypeId"));
            boolean dearer = own != null && !promo && !event && !ownPackage
                    && Double.parseDouble(str(product, "Price")) > Double.parseDouble(str(own, "Price"));
            boolean take = kind.equals("renew") ? ownPackage || basedOnOwn
                    : kind.equals("promo") ? basedOnOwn
                    : kind.equals("promotions") ? promo
                    : dearer || (event && !promo);
            if (take) list.add(product);
        }
        return list;
    }

    /** Whether the product is one that the smart card can renew with, take as a promotion or upgrade to. */
    private boolean offered(Map<String, Object> a, Map<String, Object> card, Map<String, Object> product) {
        for (String kind : new String[]{"renew", "promotions", "upgrade"}) {
            if (find(cardProducts(a, card, kind), "ProductID", str(product, "ProductID")) != null) return true;
        }
        return false;
    }

    /**
     * The renewal products ("renew", "promo"), the promotions or the upgrades of one of the
     * account's smart cards (cardProducts), each with the wallet's balance that can pay for it.
     */
    private Map<String, Object> cardProductList(Map<String, String> form, String kind, String host) {
        Map<String, Object> empty = obj("products", new ArrayList<>());
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(empty);
        Map<String, Object> card = subscription(a, form);
        if (card == null) return reply(FAILED, "Please choose one of your smart cards.", empty);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> product : cardProducts(a, card, kind)) {
            Map<String, Object> json = productJson(product, host);
            json.put("ChannelsImage", "");
            json.put("WalletAmount", str(a, "Wallet"));
            list.add(json);
        }
        return reply(SUCCESS, "Success", obj("products", list));
    }

    /** A promo code for a smart card's purchase (type "3") that the account's country may use; null when none. */
    private Map<String, Object> cardPromo(Map<String, Object> a, String code) {
        for (Map<String, Object> p : maps(map(state, "catalogue"), "promo_codes")) {
            if (str(p, "Code").equalsIgnoreCase(code) && str(p, "Type").equals("3") && listed(p, "Countries", str(a, "CountryID"))) return p;
        }
        return null;
    }

    /**
     * The plans of a product for one of the account's smart cards, priced as productPlans prices
     * them; each plan's ProductID names the product and its plan type ("P100-2"), the package_id
     * of the renewal call. The product is named by product_id for a promotion, else by its entity
     * type, and must be one the card can buy; with a promo code, the plan and product of its offer.
     */
    private Map<String, Object> cardPlans(Map<String, String> form) {
        Map<String, Object> empty = obj("product_plans", new ArrayList<>());
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(empty);
        Map<String, Object> card = subscription(a, form);
        if (card == null) return reply(FAILED, "Please choose one of your smart cards.", empty);
        String code = form.getOrDefault("promo_code", "").trim();
        Map<String, Object> product;
        String planType = null;
        if (!code.isEmpty()) {
            Map<String, Object> promo = cardPromo(a, code);
            if (promo == null) return reply(FAILED, "The promo code " + code + " is not valid.", empty);
            product = catalogueProduct("ProductID", str(promo, "Product"));
            planType = str(promo, "Plan");
        } else {
            product = "true".equals(form.get("is_promo_selected"))
                    ? catalogueProduct("ProductID", form.getOrDefault("product_id", ""))
                    : catalogueProduct("EntityType", form.getOrDefault("entity_type", ""));
            if (product != null && !offered(a, card, product)) product = null;
        }
        if (product == null) return reply(FAILED, "This package can't be bought for this smart card.", empty);
        List<Object> list = new ArrayList<>();
        // an event is paid once: only the plan paid now for one period
        if (planType == null && "7".equals(str(product, "ProductEntityTypeId"))) planType = "0";
        for (Map<String, Object> plan : maps(map(state, "catalogue"), "plans")) {
            if (planType != null && !planType.equals(str(plan, "PlanType"))) continue;
            Map<String, Object> json = planJson(product, plan);
            json.put("ProductID", str(product, "ProductID") + "-" + str(plan, "PlanType"));
            list.add(json);
        }
        return reply(SUCCESS, "Success", obj("product_plans", list));
    }

    /**
     * Renews one of the account's smart cards, or buys it a promotion or an upgrade: package_id
     * names the product and plan as cardPlans does; with a promo code, its offer. Due now: the
     * plan's price (nothing for a plan billed later) and the VAT of the account's country. With
     * use_wallet "1" the wallet pays what it can of that, with the wallet option (payment_option
     * "2") all of it; a saved card (payment_option "1") must be one of the account's. Answers the
     * order's payment page (paymentLink) for the rest, where billing decides; the wallet's part is
     * taken only once the order is paid.
     */
    private Map<String, Object> renewProduct(Map<String, String> form, String host) {
        Map<String, Object> empty = obj("payment_link", "");
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(empty);
        Map<String, Object> card = subscription(a, form);
        if (card == null) return reply(FAILED, "Please choose one of your smart cards.", empty);
        String packageId = form.getOrDefault("package_id", "");
        int dash = packageId.lastIndexOf('-');
        Map<String, Object> product = dash < 0 ? null : catalogueProduct("ProductID", packageId.substring(0, dash));
        Map<String, Object> plan = dash < 0 ? null : find(maps(map(state, "catalogue"), "plans"), "PlanType", packageId.substring(dash + 1));
        if (product == null || plan == null || ("7".equals(str(product, "ProductEntityTypeId")) && !"0".equals(str(plan, "PlanType")))) {
            return reply(FAILED, "This package is not on sale.", empty);
        }
        String code = form.getOrDefault("promo_code", "").trim();
        String title;
        if (!code.isEmpty()) {
            Map<String, Object> promo = cardPromo(a, code);
            if (promo == null) return reply(FAILED, "The promo code " + code + " is not valid.", empty);
            if (!str(promo, "Product").equals(str(product, "ProductID")) || !str(promo, "Plan").equals(str(plan, "PlanType"))) {
                return reply(FAILED, "The promo code " + code + " is not for this package.", empty);
            }
            title = "Promotion";
        } else if (find(cardProducts(a, card, "renew"), "ProductID", str(product, "ProductID")) != null) {
            title = "Renewal";
        } else if (find(cardProducts(a, card, "promotions"), "ProductID", str(product, "ProductID")) != null) {
            title = "Promotion";
        } else if (find(cardProducts(a, card, "upgrade"), "ProductID", str(product, "ProductID")) != null) {
            title = "Upgrade";
        } else {
            return reply(FAILED, "This package can't be bought for this smart card.", empty);
        }
        double due = "1".equals(str(plan, "PlanType")) ? 0 : Double.parseDouble(str(planJson(product, plan), "SalePrice"));
        for (Map<String, Object> v : maps(state, "vat_info")) {
            if (str(v, "CountryID").equals(str(a, "CountryID"))) due += due * Double.parseDouble(str(v, "VATAmount")) / 100;
        }
        double balance = Double.parseDouble(str(a, "Wallet"));
        String option = form.getOrDefault("payment_option", "");
        double wallet = 0;
        if (option.equals("2")) {
            if (balance < due) return reply(FAILED, "Your wallet balance is not enough for this payment.", empty);
            wallet = due;
        } else if ("1".equals(form.get("use_wallet"))) {
            wallet = Math.min(balance, due);
        }
        if (option.equals("1") && find(maps(a, "cards"), "ID", form.getOrDefault("payment_option_id", "")) == null) {
            return reply(FAILED, "This card is not one of your saved cards.", empty);
        }
        Map<String, Object> link = paymentLink(a, str(card, "SmartCardNumber"), title,
                str(product, "DisplayName") + " - " + str(plan, "ShortDesc"), due - wallet, host);
        if (wallet > 0) {
            String url = str(link, "payment_link");
            orders.get(url.substring(url.lastIndexOf('/') + 1)).put("wallet", money(wallet));
        }
        return reply(SUCCESS, "Success", link);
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
                icons.add(obj("channel_name", name, "image_url", "https://" + host + "/images/channels/package-channel" + channels.indexOf(channel) + ".png"));
            }
        }
        json.put("ChannelIcons", icons);
        json.putIfAbsent("ID", product.get("EntityType")); // the entity id that buy calls send back (entity_product_id)
        return json;
    }

    /** A plan of a product as the app reads it; its ProductID names both ("P100-2"), as the buy calls send it back (package_id). */
    private static Map<String, Object> planJson(Map<String, Object> product, Map<String, Object> plan) {
        double monthly = Double.parseDouble(str(product, "Price"));
        double months = Double.parseDouble(str(plan, "Months"));
        double full = "1".equals(str(plan, "PlanType")) ? monthly : monthly * months;
        double price = full * (100 - Double.parseDouble(str(plan, "DiscountP"))) / 100;
        return obj("ProductID", str(product, "ProductID") + "-" + str(plan, "PlanType"), "PlanType", str(plan, "PlanType"),
                "DisplayName", str(product, "DisplayName") + ", " + str(plan, "ShortDesc"),
                "ShortDesc", str(plan, "ShortDesc"), "LongDesc", str(plan, "LongDesc"),
                "Price", money(price), "SalePrice", money(price), "Unit", str(product, "Unit"),
                "DiscountAmount", money(full - price), "DiscountP", str(plan, "DiscountP"));
    }

    // ---------------------------------------------------------------- gifts

    /** The gifts on offer (none while "gift_enabled" is off), each priced from its catalogue items. */
    private Map<String, Object> gifts(Map<String, String> form, String host) {
        if (account(form) == null) return invalidToken(obj("gifts", new ArrayList<>()));
        if (!Boolean.TRUE.equals(state.get("gift_enabled"))) {
            return reply(FAILED, "Gifts are not available at the moment.", obj("gifts", new ArrayList<>()));
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> g : maps(map(state, "catalogue"), "gifts")) list.add(giftJson(g, host));
        return reply(SUCCESS, "Success", obj("gifts", list));
    }

    /**
     * A gift as the app reads it: a package for a plan's period (its price the plan's), a receiver
     * and a service from the catalogue, and their total.
     */
    private Map<String, Object> giftJson(Map<String, Object> gift, String host) {
        Map<String, Object> catalogue = map(state, "catalogue");
        Map<String, Object> product = catalogueProduct("ProductID", str(gift, "Product"));
        Map<String, Object> plan = planJson(product, find(maps(catalogue, "plans"), "PlanType", str(gift, "Plan")));
        Map<String, Object> device = find(maps(catalogue, "devices"), "ID", str(gift, "Device"));
        Map<String, Object> service = find(maps(catalogue, "services"), "ID", str(gift, "Service"));
        double total = Double.parseDouble(str(plan, "Price")) + Double.parseDouble(str(device, "Price"))
                + Double.parseDouble(str(service, "Price"));
        return obj("ID", str(gift, "ID"), "ProductID", str(product, "ProductID"), "EntityType", str(product, "EntityType"),
                "DisplayName", str(gift, "DisplayName"), "ProductName", str(product, "DisplayName"),
                "Price", str(plan, "Price"), "Description", str(gift, "Description"),
                "LongDesc", str(plan, "LongDesc"), "ShortDesc", str(plan, "ShortDesc"), "AljazeeraSalePrice", str(plan, "SalePrice"),
                "STBModelID", str(device, "ID"), "STBName", str(device, "DisplayName"), "STBDesc", str(device, "Description"),
                "STBURL", "", "STBPrice", str(device, "Price"),
                "Service", str(service, "DisplayName"), "ServiceCharges", str(service, "Price"),
                "ServiceDesc", str(service, "SDesc4"), "ServiceURL", "",
                "TotalAmount", money(total), "ChannelsImage", "",
                "ChannelIcons", productJson(product, host).get("ChannelIcons"));
    }

    /** The countries a gift's recipient may live in, with their phone codes. */
    private Map<String, Object> countryCodes(Map<String, String> form) {
        if (account(form) == null) return invalidToken(obj("country_codes", new ArrayList<>()));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : maps(state, "countries")) list.add(new LinkedHashMap<>(c));
        return reply(SUCCESS, "Success", obj("country_codes", list));
    }

    /** The gift a call names and why it can't be given to the recipient sent: {gift, null} or {null, reason}. */
    private Object[] giftCheck(Map<String, String> form) {
        if (!Boolean.TRUE.equals(state.get("gift_enabled"))) return new Object[]{null, "Gifts are not available at the moment."};
        Map<String, Object> gift = find(maps(map(state, "catalogue"), "gifts"), "ID", form.getOrDefault("gift_id", ""));
        if (gift == null) return new Object[]{null, "Please choose one of the gifts on offer."};
        if (form.getOrDefault("first_name", "").trim().isEmpty() || form.getOrDefault("last_name", "").trim().isEmpty()) {
            return new Object[]{null, "Please enter the recipient's first and last name."};
        }
        String phoneCode = digits(form.getOrDefault("phone_code", ""));
        Map<String, Object> country = null;
        for (Map<String, Object> c : maps(state, "countries")) {
            if (!phoneCode.isEmpty() && digits(str(c, "PhoneCode")).equals(phoneCode)) country = c;
        }
        if (country == null) return new Object[]{null, "Gifts can't be sent to this country."};
        if (!form.getOrDefault("mobile", "").trim().matches("\\d{6,12}")) return new Object[]{null, "Please enter a valid mobile number for the recipient."};
        String email = form.getOrDefault("email", "").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return new Object[]{null, "Please enter a valid email address for the recipient."};
        if (!email.equalsIgnoreCase(form.getOrDefault("confirm_email", "").trim())) {
            return new Object[]{null, "Emails do not match. Please enter the recipient email again."};
        }
        return new Object[]{gift, null};
    }

    /** Checks the gift and its recipient before the summary. */
    private Map<String, Object> validateGift(Map<String, String> form) {
        if (account(form) == null) return invalidToken(obj());
        Object[] check = giftCheck(form);
        if (check[1] != null) return reply(FAILED, (String) check[1], obj());
        return reply(SUCCESS, "Success", obj());
    }

    /**
     * The gift bought for the recipient: checked again, then an order for its total with the VAT of
     * the buyer's country, answered with its payment page.
     */
    private Map<String, Object> createGift(Map<String, String> form, String host) {
        Map<String, Object> empty = obj("payment_link", "");
        Map<String, Object> a = account(form);
        if (a == null) return invalidToken(empty);
        Object[] check = giftCheck(form);
        if (check[1] != null) return reply(FAILED, (String) check[1], empty);
        Map<String, Object> gift = giftJson(cast(check[0]), host);
        double vat = 0;
        for (Map<String, Object> v : maps(state, "vat_info")) {
            if (str(v, "CountryID").equals(str(a, "CountryID"))) vat = Double.parseDouble(str(v, "VATAmount"));
        }
        double amount = Double.parseDouble(str(gift, "TotalAmount")) * (100 + vat) / 100;
        String recipient = form.getOrDefault("first_name", "").trim() + " " + form.getOrDefault("last_name", "").trim();
        return reply(SUCCESS, "Success", paymentLink(a, "", "Gift", str(gift, "DisplayName") + " for " + recipient, amount, host));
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
        double rounded = Math.round(amount * 100) / 100.0;
        if (rounded == Math.rint(rounded)) return String.valueOf((long) rounded);
        return String.valueOf(rounded);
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
        Map<String, Object> empty = obj("enk", "");
        if (a == null) return reply(FAILED, unknown, empty);
        if (Boolean.TRUE.equals(a.get("blocked"))) return reply(FAILED, "This account is blocked.", empty);
        resets.values().removeIf(r -> r.get("account") == a);
        String code = sendCode(str(a, "Mobile"));
        String enk = randomKey();
        resets.put(enk, obj("account", a, "code", code, "verified", false));
        return reply(SUCCESS, "A code has been sent to your mobile number.", obj("enk", enk));
    }

    /** Step 2: the code must be the one sent for this enk; answers the username and a new enk for step 3. */
    private Map<String, Object> verifyResetCode(Map<String, String> form) {
        Map<String, Object> empty = obj("username", "", "enk", "", "enkm", "");
        Map<String, Object> r = resets.get(form.getOrDefault("enk", ""));
        if (r == null || Boolean.TRUE.equals(r.get("verified"))) {
            return reply(FAILED, "This code has expired. Please ask for a new one.", empty);
        }
        if (!str(r, "code").equals(form.getOrDefault("code", "").trim())) {
            return reply(FAILED, "The code is incorrect. Please check it and try again.", empty);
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

    // ---------------------------------------------------------------- registration (native)

    /**
     * The cities of a country: the one given, else the smartcard's, else the signed-in account's.
     */
    private Map<String, Object> cityLookup(Map<String, String> form) {
        String countryId = form.getOrDefault("country_id", "").trim();
        String number = form.getOrDefault("smartcard_number", "").trim();
        if (countryId.isEmpty() && !number.isEmpty()) {
            Map<String, Object> card = unlinkedCard(number);
            Map<String, Object> owner = card != null ? map(card, "owner") : accountOfSmartcard(number);
            if (owner != null) countryId = str(owner, "CountryID");
        }
        if (countryId.isEmpty() && !form.getOrDefault("token", "").isEmpty()) {
            Map<String, Object> a = account(form);
            if (a == null) return invalidToken(obj("cities", new ArrayList<>()));
            countryId = str(a, "CountryID");
        }
        if (find(maps(state, "countries"), "ID", countryId) == null) {
            return reply(FAILED, "Please choose your country first.", obj("cities", new ArrayList<>()));
        }
        List<Object> cities = new ArrayList<>();
        for (Map<String, Object> c : maps(state, "cities")) {
            if (str(c, "CountryID").equals(countryId)) cities.add(obj("Name", str(c, "Name"), "ID", str(c, "ID")));
        }
        return reply(SUCCESS, "Success", obj("cities", cities));
    }

    /**
     * Registration step 1: after a captcha, a code to the mobile by SMS or by call. The SMS reply
     * names the session (mobile identifier) and the country of the number; a known identifier for
     * the same number resends within its session.
     */
    private Map<String, Object> sendRegistrationCode(Map<String, String> form, boolean sms) {
        Map<String, Object> empty = obj("mobile_identifier", "", "country_id", "");
        if (form.getOrDefault("captcha", "").trim().isEmpty()) {
            return reply(FAILED, "The captcha check failed. Please try again.", empty);
        }
        String phoneCode = digits(form.getOrDefault("phone_code", ""));
        Map<String, Object> country = null;
        for (Map<String, Object> c : maps(state, "countries")) {
            if (!phoneCode.isEmpty() && digits(str(c, "PhoneCode")).equals(phoneCode)) country = c;
        }
        if (country == null) return reply(FAILED, "Accounts can't be registered with a number of this country.", empty);
        String mobile = form.getOrDefault("mobile", "").trim();
        if (!mobile.matches("\\d{6,12}")) return reply(FAILED, "Please enter a valid mobile number.", empty);
        String to = phoneCode + mobile;
        if (findAccount("Mobile", to) != null) {
            return reply(FAILED, "An account already has this mobile number. Please sign in, or use another number.", empty);
        }
        String identifier = form.getOrDefault("mobile_identifier", "");
        Map<String, Object> r = registrations.get(identifier);
        if (r == null || !str(r, "to").equals(to)) {
            registrations.values().removeIf(old -> str(old, "to").equals(to));
            identifier = randomKey();
            r = obj("to", to, "country_id", str(country, "ID"));
            registrations.put(identifier, r);
        }
        r.put("code", sendCode(to));
        r.remove("enkm");
        if (!sms) return reply(SUCCESS, "You will get a call with your code shortly.", obj());
        return reply(SUCCESS, "A code has been sent to your mobile number.",
                obj("mobile_identifier", identifier, "country_id", str(country, "ID")));
    }

    /** Step 2: the code sent to the mobile (the session by identifier, or by the number after a call); answers an enkm. */
    private Map<String, Object> verifyRegistrationMobile(Map<String, String> form) {
        String to = digits(form.getOrDefault("phone_code", "")) + form.getOrDefault("mobile", "").trim();
        Map<String, Object> r = registrations.get(form.getOrDefault("mobile_identifier", ""));
        if (r == null) {
            for (Map<String, Object> x : registrations.values()) if (str(x, "to").equals(to)) r = x;
        }
        if (r == null || !str(r, "to").equals(to) || str(r, "code").isEmpty()) {
            return reply(FAILED, "This code has expired. Please ask for a new one.", obj());
        }
        if (!str(r, "code").equals(form.getOrDefault("code", "").trim())) {
            return reply(FAILED, "The code is incorrect. Please check it and try again.", obj());
        }
        r.remove("code");
        String enkm = randomKey();
        r.put("enkm", enkm);
        r.put("step", "mobile");
        return reply(SUCCESS, "Your mobile number has been verified.", obj("enkm", enkm));
    }

    /** The registration that the enkm names, at the given step (or later); null when none is. */
    private Map<String, Object> registration(Map<String, String> form, String... steps) {
        String enkm = form.getOrDefault("enkm", "");
        for (Map<String, Object> r : registrations.values()) {
            if (enkm.isEmpty() || !enkm.equals(str(r, "enkm"))) continue;
            for (String step : steps) if (step.equals(str(r, "step"))) return r;
        }
        return null;
    }

    /** Step 3: a code to the email address; answers the email identifier that names it. */
    private Map<String, Object> sendRegistrationEmailCode(Map<String, String> form) {
        Map<String, Object> empty = obj("email_identifier", "");
        Map<String, Object> r = registration(form, "mobile", "email");
        if (r == null) return reply(FAILED, "Your registration has expired. Please start again.", empty);
        String email = form.getOrDefault("email", "").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return reply(FAILED, "Please enter a valid email address.", empty);
        if (findAccount("Email", email) != null) {
            return reply(FAILED, "An account already has this email address. Please use another one.", empty);
        }
        String identifier = form.getOrDefault("email_identifier", "");
        if (identifier.isEmpty() || !identifier.equals(str(r, "email_identifier")) || !email.equalsIgnoreCase(str(r, "email"))) {
            identifier = randomKey();
        }
        r.put("email", email);
        r.put("email_identifier", identifier);
        r.put("email_code", sendCode(email));
        r.put("step", "email");
        return reply(SUCCESS, "A code has been sent to your email address.", obj("email_identifier", identifier));
    }

    /** Step 4: the code sent to the email; answers a new enkm. */
    private Map<String, Object> verifyRegistrationEmail(Map<String, String> form) {
        Map<String, Object> r = registration(form, "email");
        if (r == null || !str(r, "email_identifier").equals(form.getOrDefault("email_identifier", ""))
                || !str(r, "email").equalsIgnoreCase(form.getOrDefault("email", "").trim())) {
            return reply(FAILED, "This code has expired. Please ask for a new one.", obj());
        }
        if (!str(r, "email_code").equals(form.getOrDefault("code", "").trim())) {
            return reply(FAILED, "The code is incorrect. Please check it and try again.", obj());
        }
        r.remove("email_code");
        String enkm = randomKey();
        r.put("enkm", enkm);
        r.put("step", "verified");
        return reply(SUCCESS, "Your email address has been verified.", obj("enkm", enkm));
    }

    /** Step 5: names, address, a city of the number's country and a birth date ({"Day","Month","Year"}, 16 or older by year); a new enkm. */
    private Map<String, Object> registrationData(Map<String, String> form) {
        Map<String, Object> r = registration(form, "verified", "data");
        String mobileIdentifier = form.getOrDefault("mobile_identifier", "");
        if (r == null || !mobileIdentifier.isEmpty() && registrations.get(mobileIdentifier) != r
                || !str(r, "email_identifier").equals(form.getOrDefault("email_identifier", ""))) {
            return reply(FAILED, "Your registration has expired. Please start again.", obj());
        }
        String first = form.getOrDefault("first_name", "").trim(), last = form.getOrDefault("last_name", "").trim();
        String address = form.getOrDefault("address", "").trim();
        if (first.isEmpty() || last.isEmpty()) return reply(FAILED, "Please enter your first and last name.", obj());
        if (address.isEmpty()) return reply(FAILED, "Please enter your address.", obj());
        Map<String, Object> city = find(maps(state, "cities"), "ID", form.getOrDefault("city_id", "").trim());
        if (city == null || !str(city, "CountryID").equals(str(r, "country_id"))) {
            return reply(FAILED, "Please choose a city of your country.", obj());
        }
        String dob = birthDate(form.getOrDefault("dob", ""));
        if (dob == null) return reply(FAILED, "Please enter a valid date of birth: you must be 16 or older.", obj());
        r.putAll(obj("FirstName", first, "MiddleName", form.getOrDefault("middle_name", "").trim(), "LastName", last,
                "Address", address, "CityID", str(city, "ID"), "DOB", dob, "step", "data"));
        String enkm = randomKey();
        r.put("enkm", enkm);
        return reply(SUCCESS, "Success", obj("enkm", enkm));
    }

    /** A birth date as yyyy-MM-dd from the app's {"Day","Month","Year"} text; null when not a date of someone 16 or older by year. */
    private static String birthDate(String json) {
        try {
            Map<?, ?> d = (Map<?, ?>) Json.parse(json);
            java.time.LocalDate date = java.time.LocalDate.of(((Number) d.get("Year")).intValue(),
                    ((Number) d.get("Month")).intValue(), ((Number) d.get("Day")).intValue());
            if (date.getYear() < 1900 || date.getYear() > java.time.LocalDate.now().getYear() - 16) return null;
            return date.toString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Step 6: the username and password of the registration's new account, which can then sign in. */
    private Map<String, Object> createAccount(Map<String, String> form) {
        Map<String, Object> r = registration(form, "data");
        if (r == null) return reply(FAILED, "Your registration has expired. Please start again.", obj());
        String problem = newLogin(form);
        if (problem != null) return reply(FAILED, problem, obj());
        Map<String, Object> a = newAccount(form, str(r, "country_id"), str(r, "CityID"), str(r, "to"), str(r, "email"));
        for (String key : new String[]{"FirstName", "MiddleName", "LastName", "Address", "DOB"}) a.put(key, str(r, key));
        registrations.values().remove(r);
        return reply(SUCCESS, "Your account has been created. You can now sign in.", obj());
    }

    /** What is wrong with a new account's username, password and terms; null when nothing is. */
    private String newLogin(Map<String, String> form) {
        String username = form.getOrDefault("username", "").trim();
        String password = form.getOrDefault("password", "");
        if (!username.matches("[A-Za-z0-9._-]{3,30}")) {
            return "A username has 3 to 30 letters, digits, dots, dashes or underscores, with no spaces.";
        }
        if (findAccount("UserName", username) != null) return "This username is taken. Please choose another one.";
        if (!password.equals(form.getOrDefault("confirm_password", ""))) return "The passwords do not match.";
        if (password.length() < 8 || !password.matches(".*[A-Z].*") || !password.matches(".*[a-z].*") || !password.matches(".*[0-9].*")) {
            return "The password needs at least 8 characters, with upper and lower case letters and a digit.";
        }
        if (!"1".equals(form.get("terms_conditions"))) return "Please accept the terms and conditions.";
        return null;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> newAccount(Map<String, String> form, String countryId, String cityId, String mobile, String email) {
        long id = 100000;
        for (Map<String, Object> a : maps(state, "accounts")) id = Math.max(id, Long.parseLong(str(a, "customer_id")));
        Map<String, Object> a = obj("customer_id", String.valueOf(id + 1), "UserName", form.get("username").trim(),
                "password", form.get("password"), "blocked", false, "FirstName", "", "MiddleName", "", "LastName", "",
                "Gender", "", "DOB", "", "IDNumber", "", "IDExpiry", "", "Address", "", "CountryID", countryId, "CityID", cityId,
                "Language", "English", "Mobile", mobile, "Email", email, "Wallet", "0.00",
                "NewsLetter", "1".equals(form.get("news_letter")), "SpecialOffers", "1".equals(form.get("special_offers")),
                "subscriptions", new ArrayList<>());
        ((List<Object>) state.get("accounts")).add(a);
        return a;
    }

    // ---------------------------------------------------------------- validate a smartcard

    /** A smartcard of the operator that no account holds yet ("smartcards", with its owner's record); null otherwise. */
    private Map<String, Object> unlinkedCard(String number) {
        return number.isEmpty() ? null : find(maps(state, "smartcards"), "SmartCardNumber", number);
    }

    /**
     * Starts a smartcard's validation: a code to its receiver (the set-top box shows it) and the
     * form data of the next steps, with the owner's mobile and email masked. A signed-in call
     * links the card to that account once the mobile is confirmed.
     */
    private Map<String, Object> startCardCheck(Map<String, String> form) {
        Map<String, Object> empty = obj("Smartcardnumber", "", "Smartcard", "", "STBCode", "", "MobileNumber", "", "MobileCode", "", "EmailAddress", "", "EmailCode", "",
                "Username", "", "Password", "", "ConfirmPassword", "", "CountryCode", "", "MobilePlaceHolder", "", "EmailPlaceHolder", "",
                "PhoneCode", "", "ValidationType", "", "user_country", obj());
        Map<String, Object> a = form.getOrDefault("token", "").isEmpty() ? null : account(form);
        if (!form.getOrDefault("token", "").isEmpty() && a == null) return invalidToken(empty);
        String number = form.getOrDefault("smartcard_number", "").trim();
        if (number.isEmpty()) return reply(FAILED, "Please enter your smart card number.", empty);
        if (accountOfSmartcard(number) != null) {
            return reply(FAILED, "This smart card is already linked to an account. Sign in with it to manage the card.", empty);
        }
        Map<String, Object> card = unlinkedCard(number);
        if (card == null) return reply(FAILED, "No smart card has this number.", empty);
        Map<String, Object> owner = map(card, "owner");
        Map<String, Object> country = find(maps(state, "countries"), "ID", str(owner, "CountryID"));
        String enkm = randomKey();
        cardChecks.put(number, obj("enkm", enkm, "stb_code", sendCode(number), "account", a));
        String phoneCode = str(country, "PhoneCode");
        String mobile = str(owner, "Mobile").substring(digits(phoneCode).length());
        String email = str(owner, "Email");
        return reply(SUCCESS, "A verification code has been sent to your receiver screen.", obj(
                "Smartcardnumber", number, "Smartcard", str(card, "SmartCardId"), "STBCode", "",
                "MobileNumber", "", "MobileCode", "", "EmailAddress", "", "EmailCode", "",
                "Username", "", "Password", "", "ConfirmPassword", "", "CountryCode", str(country, "ISO2"),
                "MobilePlaceHolder", mobile.substring(0, 2) + "*".repeat(mobile.length() - 4) + mobile.substring(mobile.length() - 2),
                "EmailPlaceHolder", email.substring(0, 2) + "***" + email.substring(email.indexOf('@')),
                "PhoneCode", phoneCode, "ValidationType", "stb_code",
                "user_country", new LinkedHashMap<>(country), "enkm", enkm));
    }

    /** The validation of the form's smartcard when it has passed the given step ("" for none); null otherwise. */
    private Map<String, Object> cardCheck(Map<String, String> form, String step) {
        Map<String, Object> c = cardChecks.get(form.getOrDefault("smartcard_number", "").trim());
        return c == null || !step.isEmpty() && !Boolean.TRUE.equals(c.get(step)) ? null : c;
    }

    private Map<String, Object> resendStbCode(Map<String, String> form) {
        Map<String, Object> c = cardCheck(form, "");
        if (c == null) return reply(FAILED, "Please ask for a code for this smart card first.", obj());
        c.put("stb_code", sendCode(form.get("smartcard_number").trim()));
        return reply(SUCCESS, "A new code has been sent to your receiver screen.", obj());
    }

    private Map<String, Object> validateStbCode(Map<String, String> form) {
        Map<String, Object> c = cardCheck(form, "");
        String enkm = form.getOrDefault("enkm", "");
        if (c == null || !enkm.isEmpty() && !enkm.equals(str(c, "enkm")) || str(c, "stb_code").isEmpty()) {
            return reply(FAILED, "This code has expired. Please ask for a new one.", obj());
        }
        if (!str(c, "stb_code").equals(form.getOrDefault("stb_code", "").trim())) {
            return reply(FAILED, "The code is incorrect. Please check it and try again.", obj());
        }
        c.remove("stb_code");
        c.put("stb_ok", true);
        return reply(SUCCESS, "Your smart card has been verified.", obj());
    }

    /** The mobile of the owner's record: "1" when it is the one given (then, for a signed-in user, the card is linked). */
    private Map<String, Object> confirmCardMobile(Map<String, String> form) {
        Map<String, Object> c = cardCheck(form, "stb_ok");
        if (c == null) return reply(FAILED, "Please verify your smart card first.", obj("is_matched", "0"));
        String number = form.get("smartcard_number").trim();
        String to = digits(form.getOrDefault("phone_code", "")) + form.getOrDefault("mobile", "").trim();
        if (!to.equals(str(map(unlinkedCard(number), "owner"), "Mobile"))) {
            return reply(SUCCESS, "This mobile number is not the one registered for this smart card.", obj("is_matched", "0"));
        }
        c.put("mobile", to);
        c.put("mobile_ok", true);
        return reply(SUCCESS, linkIfSignedIn(number, c, form), obj("is_matched", "1"));
    }

    /** A code by call to another mobile number, for a smartcard whose record has an old one. */
    private Map<String, Object> sendCardMobileCode(Map<String, String> form) {
        Map<String, Object> c = cardCheck(form, "stb_ok");
        if (c == null) return reply(FAILED, "Please verify your smart card first.", obj());
        String mobile = form.getOrDefault("mobile", "").trim();
        if (!mobile.matches("\\d{6,12}")) return reply(FAILED, "Please enter a valid mobile number.", obj());
        String to = digits(form.getOrDefault("phone_code", "")) + mobile;
        c.put("mobile_to", to);
        c.put("mobile_code", sendCode(to));
        return reply(SUCCESS, "You will get a call with your code shortly.", obj());
    }

    private Map<String, Object> validateCardMobileCode(Map<String, String> form) {
        Map<String, Object> c = cardCheck(form, "stb_ok");
        String to = digits(form.getOrDefault("phone_code", "")) + form.getOrDefault("mobile", "").trim();
        if (c == null || !to.equals(str(c, "mobile_to")) || str(c, "mobile_code").isEmpty()) {
            return reply(FAILED, "This code has expired. Please ask for a new one.", obj());
        }
        if (!str(c, "mobile_code").equals(form.getOrDefault("mobile_code", "").trim())) {
            return reply(FAILED, "The code is incorrect. Please check it and try again.", obj());
        }
        c.remove("mobile_code");
        c.put("mobile", to);
        c.put("mobile_ok", true);
        return reply(SUCCESS, linkIfSignedIn(form.get("smartcard_number").trim(), c, form), obj());
    }

    /** Links the card to the signed-in account of the validation, if any; the reply's message. */
    @SuppressWarnings("unchecked")
    private String linkIfSignedIn(String number, Map<String, Object> c, Map<String, String> form) {
        Map<String, Object> a = account(form);
        if (a == null || a != c.get("account")) return "Your mobile number has been confirmed.";
        Map<String, Object> card = unlinkedCard(number);
        ((List<Object>) state.get("smartcards")).remove(card);
        Map<String, Object> subscription = new LinkedHashMap<>(card);
        subscription.remove("owner");
        ((List<Object>) a.get("subscriptions")).add(subscription);
        cardChecks.remove(number);
        return "Your smart card has been added to your account.";
    }

    /** The email of the owner's record: "1" when it is the one given; else a code can be sent to the one given. */
    private Map<String, Object> confirmCardEmail(Map<String, String> form) {
        Map<String, Object> c = cardCheck(form, "mobile_ok");
        if (c == null) return reply(FAILED, "Please confirm your mobile number first.", obj("is_matched", "0"));
        String email = form.getOrDefault("email", "").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return reply(FAILED, "Please enter a valid email address.", obj("is_matched", "0"));
        if (findAccount("Email", email) != null) {
            return reply(FAILED, "An account already has this email address. Please use another one.", obj("is_matched", "0"));
        }
        if (!email.equalsIgnoreCase(str(map(unlinkedCard(form.get("smartcard_number").trim()), "owner"), "Email"))) {
            return reply(SUCCESS, "This email address is not the one registered for this smart card.", obj("is_matched", "0"));
        }
        c.put("email", email);
        c.put("email_ok", true);
        return reply(SUCCESS, "Your email address has been confirmed.", obj("is_matched", "1"));
    }

    private Map<String, Object> sendCardEmailCode(Map<String, String> form) {
        Map<String, Object> c = cardCheck(form, "mobile_ok");
        if (c == null) return reply(FAILED, "Please confirm your mobile number first.", obj());
        String email = form.getOrDefault("email", "").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return reply(FAILED, "Please enter a valid email address.", obj());
        c.put("email_to", email);
        c.put("email_code", sendCode(email));
        return reply(SUCCESS, "A code has been sent to your email address.", obj());
    }

    private Map<String, Object> validateCardEmailCode(Map<String, String> form) {
        Map<String, Object> c = cardCheck(form, "mobile_ok");
        String email = form.getOrDefault("email", "").trim();
        if (c == null || !email.equalsIgnoreCase(str(c, "email_to")) || str(c, "email_code").isEmpty()) {
            return reply(FAILED, "This code has expired. Please ask for a new one.", obj());
        }
        if (!str(c, "email_code").equals(form.getOrDefault("email_code", "").trim())) {
            return reply(FAILED, "The code is incorrect. Please check it and try again.", obj());
        }
        c.remove("email_code");
        c.put("email", email);
        c.put("email_ok", true);
        return reply(SUCCESS, "Your email address has been verified.", obj());
    }

    /** The account of a validated smartcard: the owner's names and country, the checked mobile and email, the card. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> createUser(Map<String, String> form) {
        Map<String, Object> c = cardCheck(form, "email_ok");
        String number = form.getOrDefault("smartcard_number", "").trim();
        Map<String, Object> card = unlinkedCard(number);
        if (c == null || card == null) {
            return reply(FAILED, "Please verify your smart card, mobile number and email first.", obj());
        }
        String problem = newLogin(form);
        if (problem != null) return reply(FAILED, problem, obj());
        Map<String, Object> owner = map(card, "owner");
        Map<String, Object> city = find(maps(state, "cities"), "ID", form.getOrDefault("city_id", "").trim());
        if (city == null || !str(city, "CountryID").equals(str(owner, "CountryID"))) {
            return reply(FAILED, "Please choose a city of your country.", obj());
        }
        Map<String, Object> a = newAccount(form, str(owner, "CountryID"), str(city, "ID"), str(c, "mobile"), str(c, "email"));
        a.put("FirstName", str(owner, "FirstName"));
        a.put("LastName", str(owner, "LastName"));
        ((List<Object>) state.get("smartcards")).remove(card);
        Map<String, Object> subscription = new LinkedHashMap<>(card);
        subscription.remove("owner");
        ((List<Object>) a.get("subscriptions")).add(subscription);
        cardChecks.remove(number);
        return reply(SUCCESS, "Your account has been created. You can now sign in.", obj());
    }

    private static String digits(String text) {
        return text.replaceAll("\\D", "");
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
        registrations.clear();
        cardChecks.clear();
        emailChanges.clear();
        codeBatches.clear();
        cardSessions.clear();
        orders.clear();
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
        for (Map<String, Object> channel : maps(state, "tv_channels")) {
            int color = Integer.parseInt(str(channel, "color").substring(1), 16);
            images.put("channel" + str(channel, "ChannelId") + ".png", png(160, 120, color, str(channel, "shape")));
        }
        List<Map<String, Object>> channels = maps(map(state, "catalogue"), "channels");
        for (int i = 0; i < channels.size(); i++) {
            images.put("package-channel" + i + ".png", png(96, 72, Integer.parseInt(str(channels.get(i), "color").substring(1), 16), str(channels.get(i), "shape")));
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
