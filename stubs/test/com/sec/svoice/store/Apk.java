package com.sec.svoice.store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.zip.ZipFile;

import jdk.security.jarsigner.JarSigner;

/*
 * Stand-in for the vendor's app packages the store hands out (a newer build of this app or of the
 * sync app, a language pack com.sec.svoice.lang.<locale>): a minimal APK, only a manifest with the
 * package and its version, made by Debian's aapt and JAR-signed under a key keytool makes for the
 * run (one key per signer name). Also reads an APK's signer the way a device does, from a verified
 * entry, which Robolectric's package manager cannot do.
 */
public final class Apk {

    private static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    private static final char[] PASSWORD = "run-only".toCharArray();
    private static File sDir;

    private Apk() {
    }

    /** An APK of pkg at that version, signed by signer (a name of up to 8 letters). */
    public static synchronized byte[] build(String pkg, int versionCode, String versionName,
            String signer) throws Exception {
        File dir = dir();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + pkg + "\" android:versionCode=\"" + versionCode + "\""
                + " android:versionName=\"" + versionName + "\">"
                + "<uses-sdk android:minSdkVersion=\"23\" android:targetSdkVersion=\"29\"/></manifest>")
                .getBytes(StandardCharsets.UTF_8));
        File unsigned = new File(dir, "unsigned.apk");
        run("aapt", "package", "-f", "-M", manifest.getPath(), "-I", FRAMEWORK_RES, "-F", unsigned.getPath());

        File keys = new File(dir, signer + ".p12");
        if (!keys.exists()) {
            run(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                    "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD),
                    "-alias", signer, "-dname", "CN=" + signer, "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "365");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keys);
        try {
            ks.load(in, PASSWORD);
        } finally {
            in.close();
        }
        CertPath chain = CertificateFactory.getInstance("X.509")
                .generateCertPath(Arrays.asList(ks.getCertificateChain(signer)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipFile zip = new ZipFile(unsigned);
        try {
            new JarSigner.Builder((PrivateKey) ks.getKey(signer, PASSWORD), chain).signerName(signer)
                    .build().sign(zip, out);
        } finally {
            zip.close();
        }
        return out.toByteArray();
    }

    /** The certificate that signed the APK's manifest; null when it is unsigned or fails verification. */
    public static X509Certificate signer(byte[] apk) throws IOException {
        JarInputStream jar = new JarInputStream(new ByteArrayInputStream(apk), true);
        try {
            JarEntry e;
            byte[] buf = new byte[4096];
            while ((e = jar.getNextJarEntry()) != null) {
                if ("AndroidManifest.xml".equals(e.getName())) {
                    while (jar.read(buf) > 0) {
                        // verification needs the whole entry read
                    }
                    Certificate[] certs = e.getCertificates();
                    return certs == null ? null : (X509Certificate) certs[0];
                }
            }
            return null;
        } finally {
            jar.close();
        }
    }

    private static File dir() throws IOException {
        if (sDir == null) {
            sDir = Files.createTempDirectory("store-apk").toFile();
        }
        return sDir;
    }

    private static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            log.write(buf, 0, n);
        }
        if (p.waitFor() != 0) {
            throw new IOException(command[0] + " failed: " + log);
        }
    }
}
