/*
 * Stand-in for an RFC 3161 time-stamp authority (such as GlobalSign's AATL TSA that PdfBoxSignPdf names):
 * answers application/timestamp-query POSTs over HTTP on 127.0.0.1 with tokens signed by its own TSA certificate
 * (BouncyCastle's tsp classes). Start: java stubs.tsa.TsaStandIn [port]; it prints its URL.
 */
package stubs.tsa;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

public class TsaStandIn implements AutoCloseable {

	public static final String POLICY = "1.3.6.1.4.1.99999.1.1";

	public final KeyPair key;
	public final X509Certificate cert;
	private final TimeStampResponseGenerator responder;
	private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());
	private final HttpServer server;

	public TsaStandIn(int port) throws Exception {
		key = StandInPki.rsa();
		cert = StandInPki.issue("CN=Stand-in TSA, O=Stand-in", key.getPublic(), null, key.getPrivate(), false,
				KeyPurposeId.id_kp_timeStamping);
		TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", key.getPrivate(), cert),
				new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
				new ASN1ObjectIdentifier(POLICY));
		// The policy is a fixed OID of this stub, and tokens carry only the stub's own TSA
		// certificate, so they do not chain to a root that PDF readers trust, unlike tokens from a
		// production AATL TSA.
		tokens.addCertificates(new JcaCertStore(List.of(cert)));
		responder = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/tsa", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/tsa";
	}

	// a token over a SHA-256 digest, as a TSA answers a request for it
	public TimeStampToken stamp(byte[] sha256) throws Exception {
		TimeStampRequestGenerator gen = new TimeStampRequestGenerator();
		gen.setCertReq(true);
		return respond(gen.generate(TSPAlgorithms.SHA256, sha256)).getTimeStampToken();
	}

	private synchronized TimeStampResponse respond(TimeStampRequest request) throws Exception {
		return responder.generate(request, BigInteger.valueOf(serial.incrementAndGet()), new Date());
	}

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			byte[] body;
			int status = 200;
			try {
				if (!ex.getRequestURI().getPath().equals("/tsa")) {
					throw new IllegalArgumentException("no TSA at " + ex.getRequestURI());
				}
				body = respond(new TimeStampRequest(ex.getRequestBody().readAllBytes())).getEncoded();
			} catch (Exception e) {
				status = 400;
				body = ("bad time-stamp request: " + e).getBytes();
			}
			ex.getResponseHeaders().set("Content-Type", status == 200 ? "application/timestamp-reply" : "text/plain");
			ex.sendResponseHeaders(status, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		TsaStandIn tsa = new TsaStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8318);
		System.out.println("Stand-in TSA at " + tsa.url());
	}
}
