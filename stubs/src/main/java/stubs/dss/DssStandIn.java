/*
 * Stand-in for the GlobalSign Digital Signing Service (DSS) REST API v2, as GlobalSignDSS calls it: HTTPS on
 * 127.0.0.1 with client certificates (mutual TLS), login with API key and secret, counters and quotas, validation
 * policy, trust chain, identities (a key and a certificate it issues from its own CA), certificate path, signing a
 * SHA-256 digest and time stamps (from the stand-in TSA). State in memory.
 * Start: java stubs.dss.DssStandIn [port]; it writes the client key store and the trust store for its server
 * certificate into the working directory and prints the apiendpoint to configure.
 */
package stubs.dss;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.util.encoders.Hex;
import org.json.JSONArray;
import org.json.JSONObject;

import stubs.tsa.StandInPki;
import stubs.tsa.TsaStandIn;

public class DssStandIn implements AutoCloseable {

	public final KeyPair caKey;
	public final X509Certificate caCert;
	private final KeyPair clientKey;
	private final X509Certificate clientCert;
	private final String apiKey;
	private final String apiSecret;
	private final TsaStandIn tsa;
	private final HttpsServer server;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final Map<String, KeyPair> identities = new ConcurrentHashMap<>();
	private final AtomicInteger signatures = new AtomicInteger();
	private final AtomicInteger timestamps = new AtomicInteger();

	public DssStandIn(String apiKey, String apiSecret, TsaStandIn tsa, int port) throws Exception {
		this.apiKey = apiKey;
		this.apiSecret = apiSecret;
		this.tsa = tsa;
		caKey = StandInPki.rsa();
		caCert = StandInPki.issue("CN=Stand-in DSS CA, O=Stand-in", caKey.getPublic(), null, caKey.getPrivate(), true, null);
		clientKey = StandInPki.rsa();
		clientCert = StandInPki.issue("CN=Stand-in DSS client, O=Stand-in", clientKey.getPublic(), caCert, caKey.getPrivate(),
				false, KeyPurposeId.id_kp_clientAuth);
		KeyPair serverKey = StandInPki.rsa();
		X509Certificate serverCert = StandInPki.issue("CN=127.0.0.1, O=Stand-in", serverKey.getPublic(), caCert,
				caKey.getPrivate(), false, KeyPurposeId.id_kp_serverAuth, new Extension(Extension.subjectAlternativeName, false,
						new DERSequence(new GeneralName(GeneralName.iPAddress, "127.0.0.1")).getEncoded()));

		char[] pw = "standin".toCharArray();
		KeyStore serverStore = KeyStore.getInstance("PKCS12");
		serverStore.load(null, null);
		serverStore.setKeyEntry("server", serverKey.getPrivate(), pw, new Certificate[] { serverCert, caCert });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(serverStore, pw);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trustStore());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
			@Override
			public void configure(HttpsParameters params) {
				SSLParameters p = ssl.getDefaultSSLParameters();
				p.setNeedClientAuth(true);
				params.setSSLParameters(p);
			}
		});
		server.createContext("/v2/", this::handle);
		server.start();
	}

	public String url() {
		return "https://127.0.0.1:" + server.getAddress().getPort() + "/v2";
	}

	// the client key and certificate GlobalSignDSS presents (its "truststorepath")
	public KeyStore clientKeyStore(char[] password) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("client", clientKey.getPrivate(), password, new Certificate[] { clientCert, caCert });
		return ks;
	}

	// trusts the stand-in CA: the server certificate (for the client's JVM trust store) and the client certificate
	public KeyStore trustStore() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setCertificateEntry("standin-dss-ca", caCert);
		return ks;
	}

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath().substring("/v2".length());
			String[] parts = path.split("/");
			JSONObject res;
			int status = 200;
			try {
				if (path.equals("/login") && ex.getRequestMethod().equals("POST")) {
					JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
					if (!apiKey.equals(body.optString("api_key")) || !apiSecret.equals(body.optString("api_secret"))) {
						throw new SecurityException("invalid api key or secret");
					}
					// Tokens issued here never expire or get revoked, whereas the real service's
					// access tokens expire after a limited time.
					String token = UUID.randomUUID().toString();
					tokens.add(token);
					res = new JSONObject().put("access_token", token);
				} else if (!tokens.contains(ex.getRequestHeaders().getFirst("Authorization").replace("Bearer ", ""))) {
					throw new SecurityException("not logged in");
				} else {
					res = serve(ex, path, parts);
				}
				if (res == null) {
					status = 404;
					res = new JSONObject().put("error", "not found: " + path);
				}
			} catch (SecurityException | NullPointerException e) {
				status = 401;
				res = new JSONObject().put("error", "unauthorized: " + e.getMessage());
			} catch (Exception e) {
				status = 400;
				res = new JSONObject().put("error", e.toString());
			}
			byte[] out = res.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
			ex.sendResponseHeaders(status, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		}
	}

	private JSONObject serve(HttpExchange ex, String path, String[] parts) throws Exception {
		switch (path) {
		case "/counters/signatures":
			return new JSONObject().put("value", signatures.get());
		case "/counters/timestamps":
			return new JSONObject().put("value", timestamps.get());
		case "/counters/identities":
			return new JSONObject().put("value", identities.size());
		// Both quotas are a fixed 1000 here, whatever the counters reach, whereas the real service
		// reports the account's actual quota.
		case "/quotas/signatures":
		case "/quotas/timestamps":
			return new JSONObject().put("value", 1000);
		case "/validationpolicy":
			return new JSONObject().put("signature", new JSONObject().put("rsa_key_size", 2048).put("hash_algorithm", "SHA256"))
					.put("timestamp", new JSONObject().put("hash_algorithm", "SHA256"));
		case "/trustchain":
			// ocsp_revocation_info is always an empty array here, so no revocation data comes back
			// for the chain, unlike the real service, which returns OCSP responses.
			return new JSONObject().put("trustchain", new JSONArray().put(StandInPki.pem(caCert)).put(StandInPki.pem(tsa.cert)))
					.put("ocsp_revocation_info", new JSONArray());
		case "/certificate_path":
			return new JSONObject().put("path", StandInPki.pem(caCert));
		case "/identity":
			JSONObject dn = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
					.optJSONObject("subject_dn");
			String subject = "CN=" + (dn == null ? "Stand-in DSS signer" : dn.getString("common_name"))
					+ (dn == null ? "" : ", OU=" + dn.getJSONArray("organizational_unit").getString(0)) + ", O=Stand-in";
			KeyPair key = StandInPki.rsa();
			X509Certificate cert = StandInPki.issue(subject, key.getPublic(), caCert, caKey.getPrivate(), false, null);
			String id = UUID.randomUUID().toString();
			identities.put(id, key);
			// ocsp_response is an empty string here, whereas the real service returns an OCSP
			// response for the newly issued signing certificate.
			return new JSONObject().put("id", id).put("signing_cert", StandInPki.pem(cert)).put("ocsp_response", "");
		default:
		}
		if (parts.length == 5 && parts[1].equals("identity") && parts[3].equals("sign") && identities.containsKey(parts[2])) {
			// RSA PKCS#1 v1.5 over the SHA-256 digest
			Signature rsa = Signature.getInstance("NONEwithRSA");
			rsa.initSign(identities.get(parts[2]).getPrivate());
			rsa.update(new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256), digest(parts[4])).getEncoded());
			signatures.incrementAndGet();
			return new JSONObject().put("signature", Hex.toHexString(rsa.sign()).toUpperCase());
		}
		if (parts.length == 3 && parts[1].equals("timestamp")) {
			timestamps.incrementAndGet();
			return new JSONObject().put("token", Base64.getEncoder().encodeToString(tsa.stamp(digest(parts[2])).getEncoded()));
		}
		return null;
	}

	private static byte[] digest(String hex) {
		byte[] d = Hex.decode(hex);
		if (d.length != 32) {
			throw new IllegalArgumentException("not a SHA-256 digest");
		}
		return d;
	}

	@Override
	public void close() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		TsaStandIn tsa = new TsaStandIn(0);
		DssStandIn dss = new DssStandIn("standin-key", "standin-secret", tsa, args.length > 0 ? Integer.parseInt(args[0]) : 8443);
		try (FileOutputStream client = new FileOutputStream("dss-client.p12");
				FileOutputStream trust = new FileOutputStream("dss-trust.p12")) {
			dss.clientKeyStore("standin".toCharArray()).store(client, "standin".toCharArray());
			dss.trustStore().store(trust, "standin".toCharArray());
		}
		System.out.println("Stand-in GlobalSign DSS: apiendpoint " + dss.url() + ", apikey standin-key, apisecret standin-secret,"
				+ " truststorepath dss-client.p12 (password standin); run the client with -Djavax.net.ssl.trustStore=dss-trust.p12"
				+ " -Djavax.net.ssl.trustStorePassword=standin");
	}
}
