package localserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS for the stand-in servers on this machine: one self-signed certificate for 127.0.0.1,
 * localhost and check-latency.example (mapped to 127.0.0.1 by a hosts file), made once per JVM
 * with the JDK's keytool. The servers present it, and trust() makes this JVM's HTTPS clients
 * trust it.
 */
public final class LocalTls {
    private static final char[] PASS = "localtls".toCharArray();
    private static SSLContext context;

    private LocalTls() {
    }

    public static synchronized SSLContext context() throws Exception {
        if (context == null) {
            File file = File.createTempFile("localtls", ".p12");
            file.delete();
            file.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASS),
                    "-alias", "local", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                    "-ext", "SAN=ip:127.0.0.1,dns:localhost,dns:check-latency.example")
                    .redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, PASS);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, PASS);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(store);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            context = ssl;
        }
        return context;
    }

    public static void trust() throws Exception {
        HttpsURLConnection.setDefaultSSLSocketFactory(context().getSocketFactory());
    }
}
