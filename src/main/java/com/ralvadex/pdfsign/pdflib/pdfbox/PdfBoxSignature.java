/*
 * Signs a PDF with a detached PKCS#7 signature through PDFBox, building on CreateSignatureBase for
 * the config, the TSA URL, the external-signing flag and the sign method. The stream overloads of
 * signDetached check their arguments, store the TSA URL and load the input into memory. The
 * PDDocument overload builds the signature dictionary, applies a DocMDP level for certified types
 * and saves an incremental update. showSignature only logs the signatures in a saved file, and
 * getCNFromX509Cert pulls a common name from a certificate subject.
 */
package com.ralvadex.pdfsign.pdflib.pdfbox;

import com.ralvadex.pdfsign.enums.SignType;
import com.ralvadex.pdfsign.pdflib.SignPdfConfig;
import com.ralvadex.pdfsign.pdflib.pdfbox.signature.CreateSignatureBase;
import com.ralvadex.pdfsign.pdflib.pdfbox.signature.SigUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Collection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.ExternalSigningSupport;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDPropBuild;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDPropBuildDataDict;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;

public class PdfBoxSignature extends CreateSignatureBase {
	private static final Logger logger = LogManager.getLogger(PdfBoxSignature.class);

	/**
	 * The Boolean goes to the base as its DSS flag; the certificate exceptions declared here are
	 * the ones PdfBoxSignPdf catches to decide whether to retry.
	 */
	public PdfBoxSignature(SignPdfConfig signPdfConfig, Boolean isGlobalSignDss) throws CertificateExpiredException, CertificateNotYetValidException, CertificateParsingException {
		super(signPdfConfig, isGlobalSignDss);
	}

	public PdfBoxSignature(SignPdfConfig signPdfConfig, KeyStore keystore, char[] pin) 
			throws KeyStoreException, UnrecoverableKeyException, NoSuchAlgorithmException, CertificateException, IOException {
		super(signPdfConfig, keystore, pin);
	}

	/**
	 * Walks the field array of the root catalog's AcroForm. For each field of type Sig it logs the
	 * signature dictionary's Name and M entries and parses its certificates; the result is only
	 * logged, and nothing is returned.
	 */
	public void showSignature(File signedDocumentFile) throws Exception {
		// Loading the signed document
		try (PDDocument signedDocument = Loader.loadPDF(signedDocumentFile)) {
			// Get the document catalog and AcroForm
			COSDictionary catalog = (COSDictionary) signedDocument.getDocument()
					.getTrailer()
					.getDictionaryObject(COSName.ROOT);
			COSDictionary acroForm = (COSDictionary) catalog.getDictionaryObject(
					COSName.ACRO_FORM);

			// Loop through Fields within the AcroForm
			COSArray fields = (COSArray) acroForm.getDictionaryObject(COSName.FIELDS);
			for (int i=0; i< fields.size(); i++) {
				COSDictionary field = (COSDictionary) fields.getObject(i);
				if ("Sig".equals(field.getNameAsString("FT"))) {
					// We have a Signature field
					COSDictionary sigDict = (COSDictionary) field.getDictionaryObject(
							COSName.V);
					if (sigDict != null) {
						// Value contains the signature dictionary
						logger.debug("Certificate found");
						logger.debug("Name: " + sigDict.getDictionaryObject(COSName.NAME));
						logger.debug("Modified: " + sigDict.getDictionaryObject(
								COSName.getPDFName("M")));
						COSName subFilter = (COSName) sigDict.getDictionaryObject(
								COSName.getPDFName("SubFilter"));
						// If no subfilter is found, something is wrong with the
						// certificate dictionary
						if (subFilter == null) {
							throw new IOException("Missing subfilter for cert dictionary");
						}

						Collection<? extends java.security.cert.Certificate> certs;
						// adbe.x509.rsa_sha1 keeps the certificate in the Cert entry. Other
						// subfilters keep a PKCS#7 blob in Contents, which an X.509
						// CertificateFactory also accepts, returning the certificates embedded in
						// it.
						if (subFilter.getName().equals("adbe.x509.rsa_sha1")) {
							// All info is contained in a non-pkcs7 structure
							COSString certData = (COSString) sigDict.getDictionaryObject(
									COSName.getPDFName("Cert"));
							byte[] bytes = certData.getBytes();
							CertificateFactory cf = CertificateFactory.getInstance("X.509");
							certs = cf.generateCertificates(new ByteArrayInputStream(bytes));
						} else {
							// Information is contained inside PKCS7 container
							COSString certData = (COSString) sigDict.getDictionaryObject(
									COSName.CONTENTS);
							byte[] bytes = certData.getBytes();

							CertificateFactory cf = CertificateFactory.getInstance("X.509");
							certs = cf.generateCertificates(new ByteArrayInputStream(bytes));
						}
						logger.debug("certs: " + certs);
					} else {
						logger.warn("Signature found, but no certificate");
					}
				}
			}
		}
	}


	/**
	 * Signs the given PDF file.
	 * 
	 * @param inputStream
	 *            inputStream of the PDF file to be signed
	 * @param signedDocument
	 *            ByteArrayOutputStream for signed document
	 * @throws IOException
	 */
	public void signDetached(InputStream inputStream, ByteArrayOutputStream signedDocument) throws IOException {
		// Same as the overload below, with no timestamp authority.
		signDetached(inputStream, signedDocument, null);
	}

	/**
	 * Signs the given PDF file.
	 * 
	 * @param inputStream
	 *            inputStream of the PDF document to be signed
	 * @param signedDocument
	 *            ByteArrayOutputStream for signed document
	 * @param tsaUrl
	 *            Optional TSA URL
	 * @throws IOException
	 */
	public void signDetached(InputStream inputStream, ByteArrayOutputStream signedDocument, String tsaUrl)
			throws IOException {
		if (inputStream == null || signedDocument == null) {
			throw new IOException("InputStream or ByteArrayOutputStream for signing does not exist");
		}
		setTsaUrl(tsaUrl);		
		
		// The whole input is buffered with a memory-only stream cache, so no temporary files are
		// created.
		signDetached(Loader.loadPDF(new RandomAccessReadBuffer(inputStream), IOUtils.createMemoryOnlyStreamCache()), signedDocument);
	}


	/**
	 * Signs the given PDF file.
	 * 
	 * @param inputDoc
	 *            the document that needs to be signed
	 * @param output
	 *            the stream to write signed document to
	 * @throws IOException
	 */
	public void signDetached(PDDocument inputDoc, OutputStream output) throws IOException {
		// A value of 1 means an existing certification forbids any change, so signing stops. Only
		// 0 lets this signature set its own DocMDP level below.
		int accessPermissions = SigUtils.getMDPPermission(inputDoc);
		if (accessPermissions == 1) {
			throw new IllegalStateException("No changes to the document are permitted due to DocMDP transform "
					+ "parameters dictionary");
		}
		// create signature dictionary
		PDSignature signature = new PDSignature();
		// Adobe.PPKLite with adbe.pkcs7.detached makes the CMS signature cover the file's byte
		// ranges outside the signature contents.
		signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE); 
		signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED); 
		PDPropBuild propBuild = new PDPropBuild();
		PDPropBuildDataDict propBuildDataDict = new PDPropBuildDataDict();
		propBuildDataDict.setName("Vault Sign");
		propBuild.setPDPropBuildApp(propBuildDataDict);
		signature.setPropBuild(propBuild);
		signature.setLocation(pdfConfig.getAppearanceConfig().getLocation());
		signature.setReason(pdfConfig.getAppearanceConfig().getReason());
		signature.setSignDate(Calendar.getInstance());

		// Optional: certify
		if (inputDoc.getVersion() >= 1.5f && accessPermissions == 0) {
			if (pdfConfig.getSignType().equals(SignType.CERTIFIED_NO_CHANGES_ALLOWED))
				SigUtils.setMDPPermission(inputDoc, signature, 1);
			else if (pdfConfig.getSignType().equals(SignType.CERTIFIED_FORM_FILLING))
				SigUtils.setMDPPermission(inputDoc, signature, 2);
			else if (pdfConfig.getSignType().equals(SignType.CERTIFIED_FORM_FILLING_AND_ANNOTATIONS))
				SigUtils.setMDPPermission(inputDoc, signature, 3);
			else if (pdfConfig.getSignType().equals(SignType.APPROVE)) { // approval signature never certs
				// nothing here
			}
		}
		// The document is saved first with space reserved for the signature. The covered content
		// is then signed by the inherited sign method, and setSignature must come last to write
		// the CMS bytes into that space.
		if (isExternalSigning()) {
			inputDoc.addSignature(signature);
			ExternalSigningSupport externalSigning = inputDoc.saveIncrementalForExternalSigning(output);
			// invoke external signature service
			byte[] cmsSignature = sign(externalSigning.getContent());
			// set signature bytes received from the service
			externalSigning.setSignature(cmsSignature);
		} else {
			SignatureOptions options = new SignatureOptions();
			// Doubles PDFBox's default reserved size for the signature contents, leaving room for
			// larger CMS structures.
			options.setPreferredSignatureSize(SignatureOptions.DEFAULT_SIGNATURE_SIZE * 2);
			// Passing this registers the object as the signing callback, so PDFBox calls its sign
			// method while saveIncremental writes the update.
			inputDoc.addSignature(signature, this, options);
			// write incremental (only for signing purpose)
			inputDoc.saveIncremental(output);
		}
	}

	/**
	 * Takes the first "CN" in the subject's RFC 2253 name and returns the text after "CN=" up to
	 * the next comma, or to the end. For "CN=Example Signer,O=Org,C=US", substring(3) gives
	 * "Example Signer,O=Org,C=US", and the comma at 14 yields "Example Signer". Without "CN" the
	 * result is empty.
	 */
	public static String getCNFromX509Cert(X509Certificate x509Cert) {
		Principal sdnSubject = x509Cert.getSubjectX500Principal();
		String cnString = sdnSubject.getName();
		int cnIndex = cnString.indexOf("CN");
		String cnVal = "";
		if (cnIndex >= 0) {
			String afterCN = sdnSubject.getName().substring(cnIndex + 3);
			int commaIndex = afterCN.indexOf(",");
			if (commaIndex > 0)
				cnVal = afterCN.substring(0, commaIndex);
			else
				cnVal = afterCN;
		}
		return cnVal;
	}


}
