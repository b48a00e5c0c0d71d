/*
 * Adds long-term validation data for a PDF's last signature and appends it as an incremental
 * update. validateSignature parses the signature's CMS and gathers the certificates of the signed
 * data, plus those of any signature time-stamp token, into a map deduplicated by SHA-1. It then
 * asks fetchCrl for one CRL per certificate over HTTP. addStreams writes each certificate and CRL
 * as its own stream, adds it to the document-wide DSS array and lists it in a new VRI entry for
 * this signature. sha1 supplies both the deduplication keys and the VRI key.
 */
package com.ralvadex.pdfsign.pdflib.pdfbox.signature.validation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.encoders.Hex;

// Long-term validation data: adds the DSS dictionary (certificates and the CRLs that can be had) for the last signature
public class AddValidationInformation {
	private static final Logger logger = LogManager.getLogger(AddValidationInformation.class);

	/**
	 * Both the connect and every blocking read get this limit, so an unreachable CRL server costs
	 * at least 5 s for each URL tried.
	 */
	private static final int CRL_TIMEOUT_MILLIS = 5000;

	// reads the signed PDF and writes it with an incremental update holding the DSS and the signature's VRI entry
	public void validateSignature(InputStream in, ByteArrayOutputStream out) throws IOException {
		// The whole input is read into memory, and the try block closes the document only after
		// saveIncremental has written to out.
		try (PDDocument doc = Loader.loadPDF(in.readAllBytes())) {
			PDSignature signature = doc.getLastSignatureDictionary();
			// Only the last signature dictionary gets validation data; earlier signatures are left
			// as they are.
			if (signature == null) {
				throw new IOException("The document has no signature");
			}
			byte[] contents = signature.getContents();
			// The map is keyed by the hex SHA-1 of each DER certificate, so a certificate found in
			// both the CMS and the time-stamp token is stored once; insertion order keeps the
			// first-found order for the streams.
			Map<String, byte[]> certs = new LinkedHashMap<>();
			List<byte[]> crls = new ArrayList<>();
			try {
				// the contents are padded with zeros after the CMS structure
				CMSSignedData cms = new CMSSignedData(ContentInfo.getInstance(new ASN1InputStream(contents).readObject()));
				addCertificates(certs, cms.getCertificates().getMatches(null));
				// Only the first signer is used, and an empty signer set throws
				// NoSuchElementException from next(), which the catch below does not turn into an
				// IOException.
				SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
				// getUnsignedAttributes() is null when the signer has no unsigned attributes, so
				// the time-stamp lookup is skipped then.
				Attribute tst = signer.getUnsignedAttributes() == null ? null
						: signer.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
				if (tst != null) {
					// The attribute's first value is the token's ContentInfo; it is re-encoded and
					// parsed as CMS so its own certificates can be read.
					TimeStampToken token = new TimeStampToken(new CMSSignedData(tst.getAttrValues().getObjectAt(0).toASN1Primitive().getEncoded()));
					addCertificates(certs, token.getCertificates().getMatches(null));
				}
			} catch (CMSException | TSPException e) {
				throw new IOException("The signature is no CMS signature", e);
			}
			// CRLs are fetched one certificate at a time; certificates without a reachable CRL add
			// nothing, so crls can be shorter than certs and the two lists do not line up.
			for (byte[] der : certs.values()) {
				byte[] crl = fetchCrl(new X509CertificateHolder(der));
				if (crl != null) {
					crls.add(crl);
				}
			}

			COSDictionary catalog = doc.getDocumentCatalog().getCOSObject();
			// An existing DSS is reused, so earlier validation data stays and the new streams are
			// appended to its arrays.
			COSDictionary dss = catalog.getCOSDictionary(COSName.DSS);
			if (dss == null) {
				dss = new COSDictionary();
				catalog.setItem(COSName.DSS, dss);
			}
			COSDictionary vriEntry = new COSDictionary();
			// Cert is always set, and is an empty array when the CMS held no certificates; CRL is
			// set only when at least one CRL was fetched.
			vriEntry.setItem(COSName.CERT, addStreams(doc, dss, COSName.CERTS, certs.values()));
			if (!crls.isEmpty()) {
				vriEntry.setItem(COSName.CRL, addStreams(doc, dss, COSName.CRLS, crls));
			}
			COSDictionary vri = dss.getCOSDictionary(COSName.VRI);
			if (vri == null) {
				vri = new COSDictionary();
				dss.setItem(COSName.VRI, vri);
			}
			// The key is the 20-byte SHA-1 of the contents exactly as read, padding included,
			// written as 40 upper-case hex digits.
			vri.setItem(COSName.getPDFName(Hex.toHexString(sha1(contents)).toUpperCase()), vriEntry);

			// saveIncremental writes only objects marked as changed; without these flags, the
			// edits to the catalog, DSS and VRI could be left out of the update.
			catalog.setNeedToBeUpdated(true);
			dss.setNeedToBeUpdated(true);
			vri.setNeedToBeUpdated(true);
			doc.saveIncremental(out);
		}
	}

	private static void addCertificates(Map<String, byte[]> certs, Collection<X509CertificateHolder> holders) throws IOException {
		for (X509CertificateHolder holder : holders) {
			byte[] der = holder.getEncoded();
			// putIfAbsent keeps the DER bytes seen first for a hash, so a later duplicate is
			// ignored.
			certs.putIfAbsent(Hex.toHexString(sha1(der)), der);
		}
	}

	// the streams go into the DSS array named (once), the array returned holds them for the VRI entry
	private static COSArray addStreams(PDDocument doc, COSDictionary dss, COSName arrayName, Collection<byte[]> values)
			throws IOException {
		COSArray all = dss.getCOSArray(arrayName);
		if (all == null) {
			all = new COSArray();
			dss.setItem(arrayName, all);
		}
		// The shared array is flagged because new streams are appended to it, whether or not it
		// already existed.
		all.setNeedToBeUpdated(true);
		// This array lists only the streams made in this call, and the VRI entry points at these.
		COSArray these = new COSArray();
		for (byte[] value : values) {
			COSStream stream = doc.getDocument().createCOSStream();
			// Opening the stream with FLATE_DECODE compresses the bytes written to it.
			try (OutputStream os = stream.createOutputStream(COSName.FLATE_DECODE)) {
				os.write(value);
			}
			all.add(stream);
			these.add(stream);
		}
		return these;
	}

	// best effort: the CRL at the certificate's first HTTP distribution point, null if there is none or it can't be had
	private static byte[] fetchCrl(X509CertificateHolder cert) {
		Extension ext = cert.getExtension(Extension.cRLDistributionPoints);
		if (ext == null) {
			return null;
		}
		for (DistributionPoint dp : CRLDistPoint.getInstance(ext.getParsedValue()).getDistributionPoints()) {
			// Type 0 is a full name; a name relative to the CRL issuer is skipped.
			if (dp.getDistributionPoint() == null || dp.getDistributionPoint().getType() != 0) {
				continue;
			}
			for (GeneralName name : GeneralNames.getInstance(dp.getDistributionPoint().getName()).getNames()) {
				String url = name.getName().toString();
				// Only URI names starting with "http" are tried, which covers https; LDAP and
				// other schemes are skipped.
				if (name.getTagNo() != GeneralName.uniformResourceIdentifier || !url.startsWith("http")) {
					continue;
				}
				try {
					// A malformed URL throws IllegalArgumentException, and an HTTP error status
					// makes getInputStream throw IOException; both are logged and the next URL is
					// tried.
					HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
					connection.setConnectTimeout(CRL_TIMEOUT_MILLIS);
					connection.setReadTimeout(CRL_TIMEOUT_MILLIS);
					try (InputStream is = connection.getInputStream()) {
						// The first URL that answers wins, and its bytes are returned without
						// checking that they form a CRL.
						return is.readAllBytes();
					}
				} catch (IOException | IllegalArgumentException e) {
					logger.warn("CRL not added, " + url + ": " + e);
				}
			}
		}
		return null;
	}

	private static byte[] sha1(byte[] data) {
		try {
			// Every Java platform must provide SHA-1, so the catch below is not expected to run.
			return MessageDigest.getInstance("SHA-1").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
