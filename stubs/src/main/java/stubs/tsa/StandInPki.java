/*
 * Stand-in PKI for the signing stand-ins (time-stamp authority, GlobalSign DSS) and the signing tests:
 * RSA keys and X.509 certificates issued with BouncyCastle, valid from an hour ago for a day.
 */
package stubs.tsa;

import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public final class StandInPki {

	private StandInPki() {
	}

	public static KeyPair rsa() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		return gen.generateKeyPair();
	}

	// issuer null: self-signed; eku may be null; extra extensions are added as given
	public static X509Certificate issue(String subjectDn, PublicKey key, X509Certificate issuer, PrivateKey signingKey,
			boolean ca, KeyPurposeId eku, Extension... extra) throws Exception {
		long now = System.currentTimeMillis();
		X500Name issuerName = issuer == null ? new X500Name(subjectDn) : X500Name.getInstance(issuer.getSubjectX500Principal().getEncoded());
		// The serial is a random non-negative 64-bit number, and validity runs from an hour before
		// now (3,600,000 ms) to a day after (86,400,000 ms).
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuerName, new BigInteger(64, new SecureRandom()),
				new Date(now - 3600_000L), new Date(now + 86400_000L), new X500Name(subjectDn), key);
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		if (eku != null) {
			b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(eku));
		}
		for (Extension e : extra) {
			b.addExtension(e);
		}
		return new JcaX509CertificateConverter().getCertificate(
				b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signingKey)));
	}

	public static String pem(Object o) throws Exception {
		StringWriter sw = new StringWriter();
		try (JcaPEMWriter w = new JcaPEMWriter(sw)) {
			w.writeObject(o);
		}
		return sw.toString();
	}
}
