/*
 * Talks to a remote signing service over mutual TLS, using JSON over HTTPS. getSSLContext builds
 * the TLS context, and each request method builds one connection with that context. login posts
 * the API key and secret, and its JSON response is the token that every other request reads
 * "access_token" from as a Bearer header. Identity creation, certificate, policy, chain, sign and
 * timestamp requests retry IOExceptions under a RetryApi loop, while the counter and quota lookups
 * make a single attempt. Failures are logged and turn into a null result, except in sign, which
 * rethrows.
 */
package com.ralvadex.pdfsign.extsign;

import com.belvivik.vault.Vault;
import com.ralvadex.pdfsign.utils.ConfigObj;
import com.ralvadex.pdfsign.utils.FileUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalSignDSS {

	/**
	 * Shared by all static methods; every failure path logs here before returning null or
	 * rethrowing.
	 */
	private static final Logger logger = LogManager.getLogger(GlobalSignDSS.class);

	/**
	 * Loads the key store named in the configuration from resources and uses its keys as client
	 * certificates for TLS. Server trust comes from the platform default. A fresh context is built
	 * on every call, so each request method pays for reading the store again. Any load or init
	 * failure is logged and gives null.
	 */
	public static SSLContext getSSLContext() {
		// Security.addProvider returns -1 and changes nothing when a provider of the same name is
		// already installed, so calling this on every request does not pile up copies.
		Security.addProvider(new BouncyCastleProvider());
		final ConfigObj cfg = Vault.getInstance().getCfg();
		try {
			final InputStream trustStream = FileUtil.getInputStreamFromResources(Vault.class, cfg.getTruststorePath());
			logger.debug("In setSSLContext trustStream {}", trustStream);
			final char[] trustStorePassword = cfg.getTruststorePassword().toCharArray();
			final KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			logger.debug("In setSSLContext trustStore {}", trustStore);
			try {
				// A load failure returns null from inside the inner try, so the outer handlers
				// only see errors raised from the factory and context steps below.
				trustStore.load(trustStream, trustStorePassword);
			} catch (final IOException e) {
				logger.error("IOException during load truststore", e);
				return null;
			} catch (final NoSuchAlgorithmException e) {
				logger.error("NoSuchAlgorithmException during load truststore", e);
				return null;
			} catch (final CertificateException e) {
				logger.error("CertificateException during load truststore", e);
				return null;
			}

			final KeyManagerFactory keyTrustManager = KeyManagerFactory
				.getInstance(KeyManagerFactory.getDefaultAlgorithm());

			// This store supplies the client's own key pair for mutual TLS, not the set of trusted
			// servers; an entry whose key cannot be recovered with this password raises
			// UnrecoverableKeyException.
			keyTrustManager.init(trustStore, trustStorePassword);

			final KeyManager[] keyManagers = keyTrustManager.getKeyManagers();

			// server certificates are checked against the JVM's default trust store
			final TrustManagerFactory trustManagerFactory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);

			final SSLContext sc = SSLContext.getInstance("TLS");
			// A null SecureRandom makes the context pick its default source of randomness.
			sc.init(keyManagers, trustManagerFactory.getTrustManagers(), null);
			logger.debug("In setSSLContext bf return sslContext");
			return sc;
		} catch (final KeyStoreException e) {
			logger.error("KeyStoreException in GlobalSignDSS setSSLContext", e);
			return null;
		} catch (final NoSuchAlgorithmException e) {
			logger.error("NoSuchAlgorithmException in GlobalSignDSS setSSLContext", e);
			return null;
		} catch (final UnrecoverableKeyException e) {
			logger.error("UnrecoverableKeyException in GlobalSignDSS setSSLContext", e);
			return null;
		} catch (final KeyManagementException e) {
			logger.error("KeyManagementException in GlobalSignDSS setSSLContext", e);
			return null;
		}
	}

	/**
	 * Reads the whole body and parses it as one JSON object. readLine drops line breaks, which is
	 * harmless for JSON because they are only whitespace between tokens. getInputStream throws
	 * IOException for HTTP error statuses of 400 and above, so server errors reach callers as
	 * IOException and feed their retry logic. An empty or non-object body raises JSONException.
	 */
	private static JSONObject getResponse(final HttpsURLConnection connection) throws IOException, JSONException {
		// InputStreamReader without a charset decodes with the platform default, so non-ASCII text
		// in responses depends on the JVM's default encoding.
		try (final BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
			final StringBuilder responseBuilder = new StringBuilder();
			String responseLine;
			while ((responseLine = br.readLine()) != null) {
				responseBuilder.append(responseLine);
			}
			final String resString = responseBuilder.toString();

			final JSONObject res = new JSONObject(resString);
			return res;
		}
	}

	/**
	 * logs in with the API key and secret, returns the login response
	 */
	public static JSONObject login(final String aURL, final Object aKey, final Object aSecret) {
		// Only the URL and key are logged; the secret stays out of the debug output.
		logger.debug("In GlobalSignDSS login aURL {} aKey {}", aURL, aKey);
		final SSLContext sslContext = getSSLContext();
		// Each pass opens a new connection. An IOException calls errorOccured, and if that throws,
		// the method gives up with null. A JSONException returns null at once without retrying,
		// because a malformed reply is not expected to improve. If shouldRetry turns false without
		// a throw, the final return also gives null.
		for (final RetryApi retry = new RetryApi(); retry.shouldRetry(); ) {
			try {
				final URL url = URI.create(aURL + "/login").toURL();
				final HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
				assert sslContext != null;
				final SSLSocketFactory sf = sslContext.getSocketFactory();
				connection.setSSLSocketFactory(sf);
				final JSONObject bodyObj = new JSONObject();
				bodyObj.put("api_key", aKey);
				bodyObj.put("api_secret", aSecret);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				connection.setRequestProperty("Content-Length", "" + bodyObj.toString().getBytes(StandardCharsets.UTF_8).length);
				connection.setDoOutput(true);
				final DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
				wr.write(bodyObj.toString().getBytes(StandardCharsets.UTF_8));
				wr.flush();
				wr.close();
				final JSONObject ret = getResponse(connection);
				// This only runs after a successful parse. On the exception paths the connection
				// is left for the platform to reclaim.
				connection.disconnect();
				return ret;
			} catch (final IOException e) {
				logger.error("IOException in GlobalSignDSS login", e);
				try {
					retry.errorOccured();
				} catch (final Exception ex) {
					return null;
				}
			} catch (final JSONException e) {
				logger.error("JSONException in GlobalSignDSS login", e);
				return null;
			}
		}
		return null;
	}

	/**
	 * Queries five usage endpoints one after another and prints each "value" to the log and to
	 * standard output. A lookup that failed and returned null is skipped silently. Each call
	 * builds its own SSL context and connection.
	 */
	public static void printCounterAndQuota(final JSONObject aToken, final String aURL) {

		final JSONObject resCounterSignatures = counterSignatures(aURL, aToken);
		if (resCounterSignatures != null) {
			// getLong throws JSONException when "value" is missing or not numeric. That exception
			// is unchecked in org.json and is not caught here, so it ends the whole report.
			final Long counter = resCounterSignatures.getLong("value");
			// intValue keeps only the low 32 bits, so a value of 4294967301 (2^32 + 5) prints as
			// 5.
			logger.debug("Counter Signatures: " + counter.intValue());
			System.out.println("Counter Signatures: " + counter.intValue());
		}

		final JSONObject resCounterTimestamps = counterTimestamps(aURL, aToken);
		if (resCounterTimestamps != null) {
			final Long counter = resCounterTimestamps.getLong("value");
			logger.debug("Counter TimeStamps: " + counter.intValue());
			System.out.println("Counter TimeStamps: " + counter.intValue());
		}

		// The identities counter is printed, but there is no matching identities quota, so the
		// report has three counters and two quotas.
		final JSONObject resCounterIdentities = counterIdentities(aURL, aToken);
		if (resCounterIdentities != null) {
			final Long counter = resCounterIdentities.getLong("value");
			logger.debug("Counter Identities: " + counter.intValue());
			System.out.println("Counter Identities: " + counter.intValue());
		}

		final JSONObject resqQuotaSignatures = quotaSignatures(aURL, aToken);
		if (resqQuotaSignatures != null) {
			final Long quota = resqQuotaSignatures.getLong("value");
			logger.debug("Quota Signatures: " + quota.intValue());
			System.out.println("Quota Signatures: " + quota.intValue());
		}

		final JSONObject resQuotaTimestamps = quotaTimestamps(aURL, aToken);
		if (resQuotaTimestamps != null) {
			final Long quota = resQuotaTimestamps.getLong("value");
			logger.debug("Quota TimeStamps: " + quota.intValue());
			System.out.println("Quota TimeStamps: " + quota.intValue());
		}
	}

	/**
	 * Single attempt, no retry. Any IOException, including an HTTP error status surfaced by
	 * getResponse, or any JSONException gives null. The token object must hold "access_token".
	 */
	public static JSONObject counterSignatures(final String aURL, final JSONObject aToken) {
		final SSLContext sslContext = getSSLContext();
		try {
			final URL url = URI.create(aURL + "/counters/signatures").toURL();
			final HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
			assert sslContext != null;
			final SSLSocketFactory sf = sslContext.getSocketFactory();
			connection.setSSLSocketFactory(sf);
			// JSONObject.get throws JSONException when the key is absent, which lands in the catch
			// below and gives null. A non-string value throws ClassCastException, which is not
			// caught.
			final String token = (String) aToken.get("access_token");
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Authorization", "Bearer " + token);

			final JSONObject ret = getResponse(connection);
			connection.disconnect();
			return ret;
		} catch (final IOException e) {
			logger.error("IOException in GlobalSignDSS counterSignatures", e);
			return null;
		} catch (final JSONException e) {
			logger.error("JSONException in GlobalSignDSS counterSignatures", e);
			return null;
		}
	}

	/**
	 * Same request shape as counterSignatures, aimed at the timestamps counter path. It makes one
	 * attempt and gives null on IO or JSON failure.
	 */
	public static JSONObject counterTimestamps(final String aURL, final JSONObject aToken) {
		final SSLContext sslContext = getSSLContext();
		try {
			final URL url = URI.create(aURL + "/counters/timestamps").toURL();
			final HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
			assert sslContext != null;
			final SSLSocketFactory sf = sslContext.getSocketFactory();
			connection.setSSLSocketFactory(sf);
			final String token = (String) aToken.get("access_token");
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Authorization", "Bearer " + token);

			final JSONObject ret = getResponse(connection);
			connection.disconnect();
			return ret;
		} catch (final IOException e) {
			logger.error("IOException in GlobalSignDSS counterTimestamps", e);
			return null;
		} catch (final JSONException e) {
			logger.error("JSONException in GlobalSignDSS counterTimestamps", e);
			return null;
		}
	}

	/**
	 * Same single-attempt GET as the other counter lookups, for the identities counter.
	 * printCounterAndQuota relies on the null result to skip the line.
	 */
	public static JSONObject counterIdentities(final String aURL, final JSONObject aToken) {
		final SSLContext sslContext = getSSLContext();
		try {
			final URL url = URI.create(aURL + "/counters/identities").toURL();
			final HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
			assert sslContext != null;
			final SSLSocketFactory sf = sslContext.getSocketFactory();
			connection.setSSLSocketFactory(sf);
			final String token = (String) aToken.get("access_token");
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Authorization", "Bearer " + token);

			final JSONObject ret = getResponse(connection);
			connection.disconnect();
			return ret;
		} catch (final IOException e) {
			logger.error("IOException in GlobalSignDSS counterIdentities", e);
			return null;
		} catch (final JSONException e) {
			logger.error("JSONException in GlobalSignDSS counterIdentities", e);
			return null;
		}
	}

	/**
	 * Single-attempt GET of the signatures quota. It fails to null like the counter lookups, so a
	 * transient network error is not retried here.
	 */
	public static JSONObject quotaSignatures(final String aURL, final JSONObject aToken) {
		final SSLContext sslContext = getSSLContext();
		try {
			final URL url = URI.create(aURL + "/quotas/signatures").toURL();
			final HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
			assert sslContext != null;
			final SSLSocketFactory sf = sslContext.getSocketFactory();
			connection.setSSLSocketFactory(sf);
			final String token = (String) aToken.get("access_token");
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Authorization", "Bearer " + token);

			final JSONObject ret = getResponse(connection);
			connection.disconnect();
			return ret;
		} catch (final IOException e) {
			logger.error("IOException in GlobalSignDSS quotaSignatures", e);
			return null;
		} catch (final JSONException e) {
			logger.error("JSONException in GlobalSignDSS quotaSignatures", e);
			return null;
		}
	}

	/**
	 * Single-attempt GET of the timestamps quota, the last of the five lookups made by
	 * printCounterAndQuota.
	 */
	public static JSONObject quotaTimestamps(final String aURL, final JSONObject aToken) {
		final SSLContext sslContext = getSSLContext();
		try {
			final URL url = URI.create(aURL + "/quotas/timestamps").toURL();
			final HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
			assert sslContext != null;
			final SSLSocketFactory sf = sslContext.getSocketFactory();
			connection.setSSLSocketFactory(sf);
			final String token = (String) aToken.get("access_token");
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Authorization", "Bearer " + token);

			final JSONObject ret = getResponse(connection);
			connection.disconnect();
			return ret;
		} catch (final IOException e) {
			logger.error("IOException in GlobalSignDSS quotaTimestamps", e);
			return null;
		} catch (final JSONException e) {
			logger.error("JSONException in GlobalSignDSS quotaTimestamps", e);
			return null;
		}
	}

	/**
	 * creates identity from the given data
	 */
	public static JSONObject identity(final String aURL, final JSONObject aToken, final JSONObject aData) {
		final SSLContext sslContext = getSSLContext();
		for (final RetryApi retry = new RetryApi(); retry.shouldRetry(); ) {
			try {
				final URL url = URI.create(aURL + "/identity").toURL();
				final HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
				assert sslContext != null;
				final SSLSocketFactory sf = sslContext.getSocketFactory();
				connection.setSSLSocketFactory(sf);
				final String token = (String) aToken.get("access_token");
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Authorization", "Bearer " + token);
				connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				connection.setRequestProperty("Content-Length", "" + aData.toString().getBytes(StandardCharsets.UTF_8).length);
				connection.setDoOutput(true);
				final DataOutputStream out = new DataOutputStream(connection.getOutputStream());
				out.write(aData.toString().getBytes(StandardCharsets.UTF_8));
				out.flush();
				out.close();
				final JSONObject ret = getResponse(connection);
				connection.disconnect();
				return ret;
			} catch (final IOException e) {
				logger.error("IOException in GlobalSignDSS identity", e);
				try {
					retry.errorOccured();
				} catch (final Exception ex) {
					return null;
				}
			} catch (final JSONException e) {
				logger.error("JSONException in GlobalSignDSS identity", e);
				return null;
			}
		}
		return null;
	}

	/**
	 * Builds {"subject_dn":{"common_name":aName,"organizational_unit":[aEmail]}}. The email is
	 * placed as the only element of the organizational_unit array. In org.json, putting a null
	 * value into a JSONObject removes the key, so a null name leaves subject_dn without
	 * common_name.
	 */
	public static JSONObject getDynamicApiID(final String aName, final String aEmail) {
		final JSONObject res = new JSONObject();
		final JSONObject sdn = new JSONObject();
		sdn.put("common_name", aName);
		final JSONArray ou = new JSONArray();
		ou.put(aEmail);
		sdn.put("organizational_unit", ou);
		res.put("subject_dn", sdn);
		return res;
	}

	/**
	 * Returns an empty JSON object, which serialises as "{}".
	 */
	public static JSONObject getStaticApiID() {
		final JSONObject res = new JSONObject();
		return res;
	}

	/**
	 * Retrying GET with the bearer token. IO failures go through RetryApi, while parse failures
	 * and exhausted retries give null.
	 */
	public static JSONObject certificatePath(final String aURL, final JSONObject aToken) {
		final SSLContext sslContext = getSSLContext();
		for (final RetryApi retry = new RetryApi(); retry.shouldRetry(); ) {
			try {
				final URL url = URI.create(aURL + "/certificate_path").toURL();
				final HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
				assert sslContext != null;
				final SSLSocketFactory sf = sslContext.getSocketFactory();
				connection.setSSLSocketFactory(sf);
				final String token = (String) aToken.get("access_token");
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Authorization", "Bearer " + token);
				final JSONObject ret = getResponse(connection);
				connection.disconnect();
				return ret;
			} catch (final IOException e) {
				logger.error("IOException in GlobalSignDSS certificatePath", e);
				try {
					retry.errorOccured();
				} catch (final Exception ex) {
					return null;
				}
			} catch (final JSONException e) {
				logger.error("JSONException in GlobalSignDSS certificatePath", e);
				return null;
			}
		}
		return null;
	}

	/**
	 * Parses two encoded X.509 certificates, given as text, into a two-element chain. The subject
	 * certificate is at index 0 and its issuer at index 1, the order used for signer chains. If
	 * either string fails to parse, the whole result is null rather than a partial array. A null
	 * argument throws NullPointerException before parsing.
	 */
	public static Certificate[] createChain(final String aCert, final String aIssuer) {
		try {
			final Certificate[] ret = new Certificate[2];
			final CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			final X509Certificate tmp = (X509Certificate) certFactory
				.generateCertificate(new ByteArrayInputStream(aCert.getBytes(StandardCharsets.UTF_8)));
			ret[0] = tmp;
			final X509Certificate tmp2 = (X509Certificate) certFactory
				.generateCertificate(new ByteArrayInputStream(aIssuer.getBytes(StandardCharsets.UTF_8)));
			ret[1] = tmp2;
			return ret;
		} catch (final CertificateException e) {
			logger.error("CertificateException in GlobalSignDSS createChain", e);
			return null;
		}
	}

	/**
	 * Retrying GET of the validation policy. It follows the same retry and null-on-failure rules
	 * as certificatePath.
	 */
	public static JSONObject validationPolicy(final String aURL, final JSONObject aToken) {
		final SSLContext sslContext = getSSLContext();
		for (final RetryApi retry = new RetryApi(); retry.shouldRetry(); ) {
			try {
				final URL url = URI.create(aURL + "/validationpolicy").toURL();
				final HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
				assert sslContext != null;
				final SSLSocketFactory sf = sslContext.getSocketFactory();
				connection.setSSLSocketFactory(sf);
				final String token = (String) aToken.get("access_token");
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Authorization", "Bearer " + token);
				final JSONObject ret = getResponse(connection);
				connection.disconnect();
				return ret;
			} catch (final IOException e) {
				logger.error("IOException in GlobalSignDSS validationPolicy", e);
				try {
					retry.errorOccured();
				} catch (final Exception ex) {
					return null;
				}
			} catch (final JSONException e) {
				logger.error("JSONException in GlobalSignDSS validationPolicy", e);
				return null;
			}
		}
		return null;
	}

	/**
	 * Retrying GET of the trust chain. An IOException retries through RetryApi, and a
	 * JSONException or running out of attempts gives null.
	 */
	public static JSONObject trustChain(final String aURL, final JSONObject aToken) {
		final SSLContext sslContext = getSSLContext();
		for (final RetryApi retry = new RetryApi(); retry.shouldRetry(); ) {
			try {
				final URL url = URI.create(aURL + "/trustchain").toURL();
				final HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
				assert sslContext != null;
				final SSLSocketFactory sf = sslContext.getSocketFactory();
				connection.setSSLSocketFactory(sf);
				final String token = (String) aToken.get("access_token");
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Authorization", "Bearer " + token);
				final JSONObject ret = getResponse(connection);
				connection.disconnect();
				return ret;
			} catch (final IOException e) {
				logger.error("IOException in GlobalSignDSS trustChain", e);
				try {
					retry.errorOccured();
				} catch (final Exception ex) {
					return null;
				}
			} catch (final JSONException e) {
				logger.error("JSONException in GlobalSignDSS trustChain", e);
				return null;
			}
		}
		return null;
	}

	/**
	 * fetches the signature for a sign id of an identity
	 */
	public static JSONObject sign(final String aURL, final String aIdentityId, final String aSignId, final JSONObject aToken)
		throws IOException, JSONException {
		// Unlike the other retrying methods, failures propagate to the caller. When RetryApi
		// stops, the IOException from the last attempt is rethrown, and a JSONException is
		// rethrown at once. null comes back only if shouldRetry ends the loop without errorOccured
		// throwing.
		final SSLContext sslContext = getSSLContext();
		for (final RetryApi retry = new RetryApi(); retry.shouldRetry(); ) {
			try {
				// The identity and sign ids are joined into the path as given, without encoding.
				// Characters that are illegal in a URI make URI.create throw
				// IllegalArgumentException, which is not caught.
				final URL url = URI.create(aURL + "/identity/" + aIdentityId + "/sign/" + aSignId).toURL();
				final HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
				assert sslContext != null;
				final SSLSocketFactory sf = sslContext.getSocketFactory();
				connection.setSSLSocketFactory(sf);
				final String token = (String) aToken.get("access_token");
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Authorization", "Bearer " + token);

				final JSONObject ret = getResponse(connection);
				connection.disconnect();
				return ret;
			} catch (final IOException e) {
				logger.error("IOException in GlobalSignDSS sign", e);
				try {
					retry.errorOccured();
				} catch (final Exception ex) {
					// Rethrowing e, the original network error, rather than ex keeps the real
					// cause of the last failed attempt for the caller.
					throw e;
				}
			} catch (final JSONException e) {
				logger.error("JSONException in GlobalSignDSS sign", e);
				throw e;
			}
		}
		return null;
	}

	/**
	 * Retrying GET of a timestamp by id, authorised with the bearer token. The id goes into the
	 * path unencoded, as in sign. IO failures use RetryApi, and parse failures or exhausted
	 * retries give null instead of throwing.
	 */
	public static JSONObject timestamp(final String aURL, final String aTSID, final JSONObject aToken) {
		final SSLContext sslContext = getSSLContext();
		for (final RetryApi retry = new RetryApi(); retry.shouldRetry(); ) {
			try {
				final URL url = URI.create(aURL + "/timestamp/" + aTSID).toURL();
				final HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
				assert sslContext != null;
				final SSLSocketFactory sf = sslContext.getSocketFactory();
				connection.setSSLSocketFactory(sf);
				final String token = (String) aToken.get("access_token");
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Authorization", "Bearer " + token);
				final JSONObject ret = getResponse(connection);
				connection.disconnect();
				return ret;
			} catch (final IOException e) {
				logger.error("IOException in GlobalSignDSS timestamp", e);
				try {
					retry.errorOccured();
				} catch (final Exception ex) {
					return null;
				}
			} catch (final JSONException e) {
				logger.error("JSONException in GlobalSignDSS timestamp", e);
				return null;
			}
		}
		return null;
	}
}
