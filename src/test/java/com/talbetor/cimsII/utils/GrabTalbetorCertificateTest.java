/*
 * Generates an RSA key pair with the JDK keytool into a PKCS12 file in a temporary folder, points
 * the JVM's SSL key store properties at it and starts PortalStandIn over HTTPS on port 18443.
 * GrabTalbetorCertificate then fetches the server's certificate chain after createTrustALLManager,
 * while a plain URL connection to the same server is expected to fail its handshake. The first
 * certificate of the chain must equal the one keytool stored under alias "standin". addToKeyStore
 * must write it under "cerbalias" into an existing empty key store, and must return false for a
 * file that does not exist.
 */
package com.talbetor.cimsII.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.SSLHandshakeException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import org.apache.axis.transport.http.SimpleAxisServer;

import portal.PortalStandIn;

public class GrabTalbetorCertificateTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void grabsTheStandInsCertificateIntoAKeyStore() throws Exception {
		File serverKeys = new File(folder.getRoot(), "standin.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
				"-keyalg", "RSA", "-dname", "CN=localhost", "-keystore", serverKeys.getPath(), "-storepass", "standinpass")
				.inheritIO().start();
		// A nonzero exit code means no key file was written, so the test stops here instead of
		// starting a server without keys.
		assertEquals(0, keytool.waitFor());
		// These must be set before PortalStandIn.start, which opens an SSL server socket only when
		// javax.net.ssl.keyStore is set; the default SSLServerSocketFactory takes its key from
		// these properties.
		System.setProperty("javax.net.ssl.keyStore", serverKeys.getPath());
		System.setProperty("javax.net.ssl.keyStorePassword", "standinpass");
		SimpleAxisServer server = PortalStandIn.start(18443);

		GrabTalbetorCertificate app = new GrabTalbetorCertificate();
		app.createTrustALLManager();
		Certificate[] chain = app.getServerCert("localhost", 18443);
		try {
			// The default trust store does not hold the freshly generated self-signed certificate,
			// so this handshake must fail; success would mean createTrustALLManager changed trust
			// for every connection in the JVM.
			new URL("https://localhost:18443/axis/services/Admin?wsdl").openStream().close();
			fail("other HTTPS connections must still check the server's certificate");
		} catch (SSLHandshakeException expected) {
		}
		server.stop();
		KeyStore standIn = KeyStore.getInstance("PKCS12");
		standIn.load(new FileInputStream(serverKeys), "standinpass".toCharArray());
		// chain[0] is the server's own certificate, which for a self-signed key is the one stored
		// under the keytool alias.
		assertEquals(standIn.getCertificate("standin"), chain[0]);

		File certs = new File(folder.getRoot(), "talbetor_certs");
		// addToKeyStore is given an existing file, so an empty store of the default type is
		// written first; load(null, null) creates it empty in memory.
		KeyStore empty = KeyStore.getInstance(KeyStore.getDefaultType());
		empty.load(null, null);
		empty.store(new FileOutputStream(certs), "storepass".toCharArray());
		assertTrue(app.addToKeyStore(certs.getPath(), "storepass".toCharArray(), "cerbalias", chain[0]));
		KeyStore stored = KeyStore.getInstance(KeyStore.getDefaultType());
		stored.load(new FileInputStream(certs), "storepass".toCharArray());
		assertEquals(chain[0], stored.getCertificate("cerbalias"));

		// This path names a file that was never created in the temporary folder, so failure is
		// expected as a false result rather than an exception.
		assertFalse(app.addToKeyStore(new File(folder.getRoot(), "missing").getPath(), "storepass".toCharArray(), "cerbalias", chain[0]));
	}
}
