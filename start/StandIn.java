package com.calviza.beIN.start;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Launcher of the server stand-in (stubs/server/StandInServer) for the start and the tests. It
 * runs the stand-in as a child JVM (it can't serve from inside Robolectric's sandbox), stops it
 * when this JVM ends, and calls its control path: reset, set a data item, switch billing to
 * paid, and reads the one-time codes it "sent" from its outbox.
 *
 * The JVM that runs the app needs -Djdk.net.hosts.file=target/standin/hosts and
 * -Djavax.net.ssl.trustStore=target/standin/trust.p12 -Djavax.net.ssl.trustStorePassword=changeit
 * (made by stubs/server/make-tls.sh at build time). -Dstandin.set=key=value,... changes data
 * items once the stand-in is up, e.g. -Dstandin.set=app_constants.maintenance_time=02:00-04:00.
 */
public final class StandIn {
    private static final int PORT = 443;
    private static final String PASSWORD = "changeit";
    /** JVM-wide: Robolectric loads this class once per sandbox, system properties are shared. */
    private static final String STARTED = "standin.started";
    /** A string literal is one object in the whole JVM, whichever class loader loaded this class. */
    private static final Object LOCK = "com.calviza.beIN.start.StandIn";

    private static SSLSocketFactory sslFactory;

    private StandIn() {
    }

    /** Starts the stand-in unless this JVM already has; returns once it answers. */
    public static void ensureRunning() {
        synchronized (LOCK) {
            if (System.getProperty(STARTED) != null) return;
            Path root = projectRoot();
            Path dir = root.resolve("target/standin");
            Path keyStore = dir.resolve("server.p12");
            Path classes = root.resolve("target/test-classes");
            if (!Files.exists(keyStore) || !Files.exists(classes.resolve("StandInServer.class"))) {
                throw new IllegalStateException("stand-in not built: run `mvn -q -B test-compile` in " + root);
            }
            if (System.getProperty("jdk.net.hosts.file") == null || System.getProperty("javax.net.ssl.trustStore") == null) {
                System.err.println("StandIn: this JVM lacks -Djdk.net.hosts.file=" + dir.resolve("hosts")
                        + " -Djavax.net.ssl.trustStore=" + dir.resolve("trust.p12")
                        + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD + ": the app's calls won't reach the stand-in");
            }
            String owner = waitForOtherRun();
            // another checkout's run may take the port between the look and the launch: look again
            for (int tries = 0; owner == null && !launch(root, dir, keyStore, classes) && tries < 100; tries++) {
                owner = waitForOtherRun();
            }
            if (owner != null && owner.isEmpty()) {
                // started by hand: begin this run from the data file
                send("reset");
            }
            System.setProperty(STARTED, "true");

            String sets = System.getProperty("standin.set", "");
            for (String pair : sets.split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) set(pair.substring(0, eq).trim(), pair.substring(eq + 1));
            }
        }
    }

    /**
     * Null once no stand-in answers; "" for one started by hand, this JVM's pid for its own. One
     * that another JVM started (port 443 is one) is waited for: it stops when that JVM ends.
     */
    private static String waitForOtherRun() {
        long deadline = System.currentTimeMillis() + 600_000;
        boolean told = false;
        while (true) {
            String answer = ping();
            // a stand-in of another checkout (another certificate) answers no ping but holds the port
            if (answer == null && !portTaken()) return null;
            String owner = answer == null ? "another checkout" : answer.replaceFirst("^ok ?", "").trim();
            if (owner.isEmpty() || owner.equals(String.valueOf(ProcessHandle.current().pid()))) return owner;
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("the stand-in of process " + owner + " still holds port " + PORT);
            }
            if (!told) {
                System.err.println("StandIn: process " + owner + " runs a stand-in on port " + PORT + "; waiting for it to end");
                told = true;
            }
            sleep(500);
        }
    }

    private static boolean portTaken() {
        try (java.net.Socket socket = new java.net.Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** False when the port was taken before the stand-in could bind it. */
    private static boolean launch(Path root, Path dir, Path keyStore, Path classes) {
        Path log = dir.resolve("server.log");
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        ProcessBuilder builder = new ProcessBuilder(java, "-cp", classes.toString(), "StandInServer",
                root.resolve("stubs/server/data.json").toString(), keyStore.toString(),
                dir.resolve("outbox.txt").toString(), String.valueOf(PORT),
                String.valueOf(ProcessHandle.current().pid()))
                .redirectErrorStream(true)
                .redirectOutput(log.toFile());
        Process process;
        try {
            process = builder.start();
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in", e);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException ignored) {
            }
        }));
        long deadline = System.currentTimeMillis() + 30_000;
        while (ping() == null) {
            if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                process.destroyForcibly();
                String output;
                try {
                    output = Files.readString(log);
                } catch (IOException e) {
                    output = e.toString();
                }
                if (output.contains("Address already in use")) return false;
                throw new IllegalStateException("the stand-in did not come up (" + log + "):\n" + output);
            }
            sleep(100);
        }
        return true;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** Reloads the stand-in's state from stubs/server/data.json (tokens, outbox and billing too). */
    public static void reset() {
        control("reset");
    }

    /** Changes a data item, e.g. set("app_constants.android_min_version", "9.0.0"), set("gift_enabled", "false"). */
    public static void set(String key, String value) {
        control("set?" + URLEncoder.encode(key, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8));
    }

    /** Billing answers unpaid (declined) until a test switches it to paid. */
    public static void paid(boolean paid) {
        control("paid?value=" + paid);
    }

    /** The last one-time code the stand-in "sent" to a mobile number, email or smartcard, or null. */
    public static String lastCodeSentTo(String to) {
        Path outbox = projectRoot().resolve("target/standin/outbox.txt");
        String code = null;
        try {
            if (!Files.exists(outbox)) return null;
            List<String> lines = Files.readAllLines(outbox, StandardCharsets.UTF_8);
            for (String line : lines) {
                int comma = line.lastIndexOf(", ");
                if (comma > 0 && line.substring(0, comma).equalsIgnoreCase(to)) code = line.substring(comma + 2);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + outbox, e);
        }
        return code;
    }

    /** "ok <owner pid>" from a stand-in that answers, else null. */
    private static String ping() {
        try {
            return request("ping", 1000);
        } catch (IOException e) {
            return null;
        }
    }

    private static void control(String pathAndQuery) {
        ensureRunning();
        send(pathAndQuery);
    }

    private static void send(String pathAndQuery) {
        try {
            request(pathAndQuery, 10_000);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in /standin/" + pathAndQuery + " failed", e);
        }
    }

    /** Calls the control path on 127.0.0.1 (in the certificate's names), trusting trust.p12 alone. */
    private static String request(String pathAndQuery, int timeout) throws IOException {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + PORT + "/standin/" + pathAndQuery).openConnection();
        try {
            c.setSSLSocketFactory(sslFactory());
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            int status = c.getResponseCode();
            InputStream body = status < 400 ? c.getInputStream() : c.getErrorStream();
            String text = body == null ? "" : new String(body.readAllBytes(), StandardCharsets.UTF_8);
            if (status != 200) throw new IOException("answered " + status + ": " + text);
            return text;
        } finally {
            c.disconnect();
        }
    }

    private static synchronized SSLSocketFactory sslFactory() throws IOException {
        if (sslFactory == null) {
            Path trust = projectRoot().resolve("target/standin/trust.p12");
            try (InputStream in = Files.newInputStream(trust)) {
                KeyStore store = KeyStore.getInstance("PKCS12");
                store.load(in, PASSWORD.toCharArray());
                // default providers: inside Robolectric's sandbox the JDK's TLS breaks (Conscrypt is first)
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(store);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, tmf.getTrustManagers(), null);
                sslFactory = context.getSocketFactory();
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException("cannot read " + trust, e);
            }
        }
        return sslFactory;
    }

    /** The project root: -Dstandin.root, else the first of user.dir and its parents with stubs/server/data.json. */
    static Path projectRoot() {
        String given = System.getProperty("standin.root");
        if (given != null) return Paths.get(given).toAbsolutePath();
        for (Path d = Paths.get(System.getProperty("user.dir")).toAbsolutePath(); d != null; d = d.getParent()) {
            if (Files.exists(d.resolve("stubs/server/data.json")) && Files.exists(d.resolve("pom.xml"))) return d;
        }
        throw new IllegalStateException("project root not found above " + System.getProperty("user.dir")
                + " (set -Dstandin.root)");
    }
}
