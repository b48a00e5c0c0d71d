/*
 * Fetches RFC 3161 time-stamp tokens over HTTP and reads a TSA URL from a certificate extension.
 * getTimeStampToken hashes the given bytes with the MessageDigest passed to the constructor, which
 * every call reuses. It then posts the DER-encoded request and validates the reply against that
 * request before returning the token.
 */
package com.ralvadex.pdfsign.pdflib.pdfbox.signature;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

// RFC 3161 time-stamp client
public class TSAClient {
	private static final Logger logger = LogManager.getLogger(TSAClient.class);

	// Adobe time-stamp certificate extension (AATL certificates name their TSA in it)
	public static final String OID_ADOBE_TIMESTAMP = "1.2.840.113583.1.1.9.1";

	private final URL url;
	private final MessageDigest digest;

	public TSAClient(URL url, MessageDigest digest) {
		this.url = url;
		this.digest = digest;
	}

	// asks the TSA for a token over the digest of the given bytes, and checks the answer against the request
	public TimeStampToken getTimeStampToken(byte[] content) throws IOException {
		byte[] hash = digest.digest(content);
		TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
		// Requesting the TSA certificate puts it into the token, so the token can be verified
		// without fetching the certificate elsewhere.
		generator.setCertReq(true);
		TimeStampRequest request = generator.generate(
				new DefaultDigestAlgorithmIdentifierFinder().find(digest.getAlgorithm()).getAlgorithm(),
				hash, BigInteger.valueOf(new SecureRandom().nextLong()));

		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// Connect and read each time out after 15 seconds, which surfaces as an IOException from
		// the stream calls.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/timestamp-query");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(request.getEncoded());
		}
		byte[] answer;
		try (InputStream in = connection.getInputStream()) {
			answer = in.readAllBytes();
		} finally {
			connection.disconnect();
		}
		try {
			TimeStampResponse response = new TimeStampResponse(answer);
			// validate checks the status, message imprint and nonce against the request and throws
			// TSPException on a mismatch. A rejected request passes with a null token, which the
			// check below reports.
			response.validate(request);
			TimeStampToken token = response.getTimeStampToken();
			if (token == null) {
				throw new IOException("No time-stamp token from " + url + ": " + response.getStatusString());
			}
			return token;
		} catch (TSPException e) {
			throw new IOException("Invalid time-stamp response from " + url, e);
		}
	}

	// the TSA URL in the certificate's Adobe time-stamp extension, or null
	public static String getTSAURL(X509Certificate certificate) {
		byte[] value = certificate.getExtensionValue(OID_ADOBE_TIMESTAMP);
		if (value == null) {
			return null;
		}
		try {
			// The extension's outer OCTET STRING is unwrapped, and the first URI general name
			// among the tagged elements is returned.
			ASN1Sequence seq = ASN1Sequence.getInstance(JcaX509ExtensionUtils.parseExtensionValue(value));
			for (ASN1Encodable element : seq) {
				if (element instanceof ASN1TaggedObject) {
					GeneralName name = GeneralName.getInstance(element);
					if (name.getTagNo() == GeneralName.uniformResourceIdentifier) {
						return name.getName().toString();
					}
				}
			}
		} catch (IOException | IllegalArgumentException e) {
			logger.error("Exception in TSAClient getTSAURL", e);
		}
		return null;
	}
}
