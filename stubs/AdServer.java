// A stand-in for the ad server, which is not rebuilt here: it listens on loopback over HTTPS, with
// a certificate that it makes when it starts, answers each of the SDK's request paths with the
// response file of that name in this folder (NAME.json, or NAME.xml for a VAST document; a banner
// request for a type with its own file, NAME-TYPE.json, gets that one), in which
// {{SERVER}} stands for its own address, serves any other file of this folder by name, and answers
// every other request (trackers, beacons, events) with an empty 200. It records each request.
//
// Run: java stubs/AdServer.java PORT [CERT_FILE]; it writes its certificate, in PEM, to CERT_FILE.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class AdServer {

    /** Each request as "METHOD /path?query body", in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final File dir;
    private final HttpsServer server;
    private final Certificate certificate;

    public AdServer(File dir, int port) throws Exception {
        this.dir = dir;
        File keyStoreFile = File.createTempFile("adserver", ".p12");
        keyStoreFile.delete();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keyStoreFile.getPath(), "-storepass", "adserver").redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, "adserver".toCharArray());
        }
        keyStoreFile.delete();
        certificate = keyStore.getCertificate("server");
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "adserver".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::answer);
        server.start();
    }

    public String url() {
        return "https://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The certificate in PEM, as a device that trusts this server installs it. */
    public String certificatePem() throws Exception {
        return "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(certificate.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
    }

    /** Makes this JVM's HTTPS connections trust the certificate in the PEM, as an installed CA. */
    public static void trust(String pem) throws Exception {
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("adserver", CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII))));
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    /** The requests whose path starts with the prefix. */
    public List<String> requestsTo(String prefix) {
        List<String> found = new ArrayList<String>();
        synchronized (requests) {
            for (String request : requests) {
                if (request.substring(request.indexOf(' ') + 1).startsWith(prefix)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    private void answer(HttpExchange exchange) {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String request = exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                    + (body.isEmpty() ? "" : " " + body);
            requests.add(request);
            String name = path.substring(1);
            // A banner request names its banner type: NAME-TYPE.json answers it where there is one.
            for (String pair : body.split("&")) {
                if (pair.startsWith("banner_type=") && new File(dir, name + "-" + pair.substring(12) + ".json").isFile()) {
                    name += "-" + pair.substring(12);
                }
            }
            byte[] response = new byte[0];
            String type = "text/plain";
            if (new File(dir, name + ".json").isFile()) {
                response = read(name + ".json");
                type = "application/json";
            } else if (new File(dir, name + ".xml").isFile()) {
                response = read(name + ".xml");
                type = "application/xml";
            } else if (!name.isEmpty() && !name.contains("/") && !name.endsWith(".java")
                    && new File(dir, name).isFile()) {
                response = Files.readAllBytes(new File(dir, name).toPath());
                type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html" : "application/octet-stream";
            }
            System.out.println("AdServer: " + exchange.getRequestMethod() + " " + path
                    + (response.length == 0 ? "" : " (" + type + ", " + name + ")"));
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, response.length == 0 ? -1 : response.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private byte[] read(String file) throws Exception {
        String text = new String(Files.readAllBytes(new File(dir, file).toPath()), StandardCharsets.UTF_8);
        return text.replace("{{SERVER}}", url()).getBytes(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        AdServer server = new AdServer(new File(System.getProperty("stubs.dir", "stubs")), port);
        if (args.length > 1) {
            Files.write(new File(args[1]).toPath(), server.certificatePem().getBytes(StandardCharsets.US_ASCII));
        }
        System.out.println("AdServer: listening on " + server.url());
    }
}
