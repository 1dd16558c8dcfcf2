/*
 * Fetches the TLS certificate chain that a host presents and writes its certificates into a local
 * keystore file. main reads the host and port, then calls createTrustALLManager to swap
 * sslSocketFactory for an accept-all factory. It must do this before getServerCert, or the
 * handshake would apply the default trust checks to a chain not yet trusted. getServerCert returns
 * the peer certificates. addToKeyStore then runs once per certificate, each time reloading the
 * keystore file from disk, adding the entry and saving the whole store back.
 */
package com.talbetor.cimsII.utils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import java.security.cert.Certificate;

public class GrabTalbetorCertificate {
	
	// Accepts any server certificate so the chain can be fetched before it is trusted
	private TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
	        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
	            return null;
	        }
	        public void checkClientTrusted(java.security.cert.X509Certificate[] certs, String authType) {
	        }
	        public void checkServerTrusted(java.security.cert.X509Certificate[] certs, String authType) {
	        }
	    }
	};

	// Used for the certificate fetch only; set to the trust-all factory by createTrustALLManager
	private SSLSocketFactory sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

	public static void main(String[] args) throws Exception {
		GrabTalbetorCertificate app = new GrabTalbetorCertificate();

		// Integer.getInteger falls back to 443 when talbetor.admin.port is missing or not a valid
		// integer.
		String TalbetorAdmin_host = System.getProperty("talbetor.admin.host", "admin.partner-portal.example");
		int TalbetorAdmin_port = Integer.getInteger("talbetor.admin.port", 443);

		// A relative path resolved against the working directory; the file must already exist,
		// because addToKeyStore opens it for reading before writing.
		String keystoreName = "talbetor_certs";
		String keyStorePassword = "<keystore-password>";
		String alias = "cerbalias";

		char[] keystorepassword = keyStorePassword.toCharArray();
		
		app.createTrustALLManager();

		Certificate[] chain = app.getServerCert(TalbetorAdmin_host, TalbetorAdmin_port);
		
		for (int i=0; i< chain.length; i++) {
			app.addToKeyStore(keystoreName, keystorepassword, alias, chain[i]);
		}
	}
	
	
	public void createTrustALLManager() {
	    try {
	        // The context gets the accept-all trust manager and no key managers; if any step
	        // throws, the exception is dropped and sslSocketFactory keeps the default factory.
	        SSLContext sc = SSLContext.getInstance("SSL");
	        sc.init(null, trustAllCerts, new java.security.SecureRandom());
	        sslSocketFactory = sc.getSocketFactory();
	    } catch (Exception e) {
	    }
	}
	
	public Certificate[] getServerCert(String host, int port) {
		Certificate[] jssecerts = null;
	    try {
	    	SSLSocket socket = (SSLSocket) sslSocketFactory.createSocket(host, port);
	        // The explicit handshake makes the session's peer chain available, server certificate
	        // first; on any failure the error is printed and null is returned.
	        socket.startHandshake();
	        SSLSession session = socket.getSession();
	        jssecerts = session.getPeerCertificates();
	        socket.close();
	    } catch (Exception e) {
	    	System.out.println("getServerCert(): Exception: " + e.toString() + "\n" + e.getMessage());
	    }
	    return jssecerts;
	}
	
	public boolean addToKeyStore(String keyStoreFilePath, char[] keyStorePassword, String alias, Certificate cert) {
	    try {
	        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
	        
	        InputStream in = new FileInputStream(keyStoreFilePath);
	        // Loaded without a password; keyStorePassword is applied only when the store is
	        // written back below.
	        ks.load(in, null);
	        
	        in.close();
	    	 

	    	// Re-parses the certificate's encoded bytes as X.509; one certificate's bytes yield
	    	// one parse, so c ends up holding it.
	    	ByteArrayInputStream cin = new ByteArrayInputStream(cert.getEncoded());
	        CertificateFactory cf = CertificateFactory.getInstance("X.509");
	        Certificate c = null;
	        while (cin.available() > 0) {
	        	c = cf.generateCertificate(cin);
	        }
	        ks.setCertificateEntry(alias , c);
	        
	    	 
            // Overwrites the file with the whole updated store; any exception along the way is
            // printed and yields false.
            FileOutputStream fos = new FileOutputStream(keyStoreFilePath);
        	ks.store(fos, keyStorePassword);
            fos.close();
	    	 
	        return true;
	    } catch (Exception e) {
	    	System.out.println("addToKeyStore(): Exception: " + e.toString() + "\n" + e.getMessage());
	    	return false;
	    }
	}
}
