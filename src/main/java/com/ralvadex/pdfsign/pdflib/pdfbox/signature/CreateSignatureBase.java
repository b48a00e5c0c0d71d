/*
 * Builds the detached CMS signature that PDFBox embeds in a PDF. A constructor fixes the private
 * key and certificate chain, from the config's identity or from the first usable key store entry,
 * and rejects a signing certificate outside its validity period. sign signs the content locally
 * with the key or remotely through DssContentSigner and adds the chain. When a token is obtained,
 * it then attaches an RFC 3161 time-stamp token over the signature value as an unsigned attribute.
 * setTsaUrl and setExternalSigning must be called before signing.
 */
package com.ralvadex.pdfsign.pdflib.pdfbox.signature;

import com.ralvadex.pdfsign.extsign.GlobalSignDSS;
import com.ralvadex.pdfsign.pdflib.SignPdfConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureInterface;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.encoders.Hex;
import org.json.JSONObject;

// CMS (PKCS#7 detached) signature for PDFBox: signed with the key of a key store or token, or by GlobalSign DSS
public class CreateSignatureBase implements SignatureInterface {
	private static final Logger logger = LogManager.getLogger(CreateSignatureBase.class);

	protected SignPdfConfig pdfConfig;
	private PrivateKey privateKey;
	private Certificate[] certificateChain;
	private final boolean globalSignDss;
	private String tsaUrl;
	private boolean externalSigning;

	// key and chain from the identity of the config (token), or the GlobalSign DSS identity (signature made remotely)
	public CreateSignatureBase(SignPdfConfig signPdfConfig, Boolean isGlobalSignDss)
			throws CertificateExpiredException, CertificateNotYetValidException, CertificateParsingException {
		this.pdfConfig = signPdfConfig;
		// A null flag counts as false.
		this.globalSignDss = Boolean.TRUE.equals(isGlobalSignDss);
		this.certificateChain = signPdfConfig.getIdentityConfig().getCertChain();
		this.privateKey = signPdfConfig.getIdentityConfig().getPrivateKey();
		// In remote mode the private key may be null, but a chain is still required because its
		// first certificate identifies the signer in the CMS data.
		if (certificateChain == null || certificateChain.length == 0) {
			throw new CertificateParsingException("No signing certificate");
		}
		((X509Certificate) certificateChain[0]).checkValidity();
	}

	// key and chain of the first key entry of the key store
	public CreateSignatureBase(SignPdfConfig signPdfConfig, KeyStore keystore, char[] pin)
			throws KeyStoreException, UnrecoverableKeyException, NoSuchAlgorithmException, CertificateException, IOException {
		this.pdfConfig = signPdfConfig;
		this.globalSignDss = false;
		Enumeration<String> aliases = keystore.aliases();
		// Aliases are tried in order until one has both a private key and a non-empty chain;
		// entries without a key, such as trusted certificates, are skipped.
		while (certificateChain == null && aliases.hasMoreElements()) {
			String alias = aliases.nextElement();
			Key key = keystore.getKey(alias, pin);
			Certificate[] chain = keystore.getCertificateChain(alias);
			if (key instanceof PrivateKey && chain != null && chain.length > 0) {
				privateKey = (PrivateKey) key;
				certificateChain = chain;
			}
		}
		if (certificateChain == null) {
			throw new IOException("Could not find a key with its certificate in the key store");
		}
		((X509Certificate) certificateChain[0]).checkValidity();
	}

	public void setTsaUrl(String tsaUrl) {
		this.tsaUrl = tsaUrl;
	}

	public boolean isExternalSigning() {
		return externalSigning;
	}

	public void setExternalSigning(boolean externalSigning) {
		this.externalSigning = externalSigning;
	}

	// the CMS signature over the signed ranges of the PDF, with a time stamp where one is to be had
	@Override
	public byte[] sign(InputStream content) throws IOException {
		try {
			X509Certificate cert = (X509Certificate) certificateChain[0];
			// The algorithm follows the certificate's key type: EC keys get SHA256withECDSA, and
			// any other key type gets SHA256withRSA.
			String algorithm = "EC".equals(cert.getPublicKey().getAlgorithm()) ? "SHA256withECDSA" : "SHA256withRSA";
			ContentSigner signer = globalSignDss ? new DssContentSigner(algorithm)
					: new JcaContentSignerBuilder(algorithm).build(privateKey);
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
					.build(signer, cert));
			gen.addCertificates(new JcaCertStore(Arrays.asList(certificateChain)));
			// Passing false makes the signature detached: the PDF bytes are signed but not
			// embedded, as the adbe.pkcs7.detached subfilter expects.
			CMSSignedData signedData = gen.generate(new CMSProcessableByteArray(content.readAllBytes()), false);
			// Only one signer is ever added, so the first signer info is the one that gets the
			// time stamp.
			TimeStampToken token = timeStamp(signedData.getSignerInfos().getSigners().iterator().next().getSignature());
			if (token != null) {
				signedData = addTimeStamp(signedData, token);
			}
			return signedData.getEncoded();
		} catch (GeneralSecurityException | CMSException | OperatorCreationException | IllegalStateException e) {
			throw new IOException(e);
		}
	}

	// RFC 3161 token over the signature value: from GlobalSign DSS in its mode, else from the TSA URL if one is set
	private TimeStampToken timeStamp(byte[] signature) throws IOException, GeneralSecurityException {
		// The remote service receives the upper-case hex SHA-256 of the signature value, while
		// TSAClient is given the raw signature and hashes it itself.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(signature);
		try {
			if (globalSignDss) {
				JSONObject res = GlobalSignDSS.timestamp(pdfConfig.getApiEndpoint(), Hex.toHexString(hash).toUpperCase(),
						pdfConfig.getApiAccessToken());
				if (res == null) {
					throw new IOException("No time stamp from GlobalSign DSS");
				}
				// The service answers with a Base64 CMS structure in its token field, which is
				// parsed as the time-stamp token.
				return new TimeStampToken(new CMSSignedData(Base64.getDecoder().decode(res.getString("token"))));
			}
			// Outside remote mode and without a TSA URL, the signature is left without a time
			// stamp.
			if (tsaUrl == null || tsaUrl.isBlank()) {
				return null;
			}
			return new TSAClient(URI.create(tsaUrl).toURL(), MessageDigest.getInstance("SHA-256")).getTimeStampToken(signature);
		} catch (CMSException | TSPException e) {
			throw new IOException("Invalid time-stamp token", e);
		}
	}

	/**
	 * Keeps any unsigned attributes already present and adds the token as the signature time-stamp
	 * attribute. CMS objects are immutable, so a new signer info and new signed data are built.
	 */
	private static CMSSignedData addTimeStamp(CMSSignedData signedData, TimeStampToken token) throws IOException {
		SignerInformation signerInfo = signedData.getSignerInfos().getSigners().iterator().next();
		AttributeTable unsigned = signerInfo.getUnsignedAttributes();
		if (unsigned == null) {
			unsigned = new AttributeTable(new ASN1EncodableVector());
		}
		unsigned = unsigned.add(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken,
				ASN1Primitive.fromByteArray(token.getEncoded()));
		SignerInformation stamped = SignerInformation.replaceUnsignedAttributes(signerInfo, unsigned);
		return CMSSignedData.replaceSigners(signedData, new SignerInformationStore(Collections.singletonList(stamped)));
	}

	// hands the SHA-256 digest of the signed attributes to GlobalSign DSS, which returns the signature value
	private class DssContentSigner implements ContentSigner {
		private final AlgorithmIdentifier algorithmId;
		/**
		 * BouncyCastle writes the DER-encoded signed attributes into this buffer before it asks
		 * for the signature.
		 */
		private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		DssContentSigner(String algorithm) {
			algorithmId = new DefaultSignatureAlgorithmIdentifierFinder().find(algorithm);
		}

		@Override
		public AlgorithmIdentifier getAlgorithmIdentifier() {
			return algorithmId;
		}

		@Override
		public OutputStream getOutputStream() {
			return buffer;
		}

		@Override
		public byte[] getSignature() {
			try {
				// Only the digest is sent out. The identity id selects the remote key, and the
				// returned hex string is decoded into the raw signature bytes.
				byte[] hash = MessageDigest.getInstance("SHA-256").digest(buffer.toByteArray());
				JSONObject res = GlobalSignDSS.sign(pdfConfig.getApiEndpoint(), pdfConfig.getIdentityConfig().getIdentityId(),
						Hex.toHexString(hash).toUpperCase(), pdfConfig.getApiAccessToken());
				if (res == null) {
					throw new IOException("No signature from GlobalSign DSS");
				}
				return Hex.decode(res.getString("signature"));
			} catch (IOException | NoSuchAlgorithmException e) {
				logger.error("Exception in CreateSignatureBase DSS sign", e);
				// The exception is unchecked because ContentSigner.getSignature declares no
				// checked exceptions; sign turns it back into an IOException.
				throw new IllegalStateException(e);
			}
		}
	}
}
