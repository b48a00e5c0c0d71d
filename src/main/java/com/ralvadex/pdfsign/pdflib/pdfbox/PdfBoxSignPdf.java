/*
 * Turns a signing request into a PDFBox signature according to its sign type, provider and
 * visibility. sign dispatches to approve or certify, and both reach createSignatureByVisibility,
 * which picks the visible or the invisible signer. Each signer-building method creates the signer
 * for the provider, turns on external signing only for the DSS provider, and writes to the
 * config's destination stream for no-changes certification or to its temp stream otherwise. For
 * those other types, approve then runs addLTV, which reads the temp stream back and writes the
 * final document to the destination, so the signature must be finished first.
 */
package com.ralvadex.pdfsign.pdflib.pdfbox;

import com.belvivik.vault.Vault;
import com.ralvadex.pdfsign.enums.SignProvider;
import com.ralvadex.pdfsign.enums.SignType;
import com.ralvadex.pdfsign.pdflib.SignPdf;
import com.ralvadex.pdfsign.pdflib.SignPdfConfig;
import com.ralvadex.pdfsign.pdflib.pdfbox.signature.TSAClient;
import com.ralvadex.pdfsign.pdflib.pdfbox.signature.validation.AddValidationInformation;
import com.ralvadex.pdfsign.utils.ConfigObj;
import com.ralvadex.pdfsign.utils.FileUtil;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PdfBoxSignPdf implements SignPdf {
	
	private static final Logger logger = LogManager.getLogger(PdfBoxSignPdf.class);
	
	/**
	 * Timestamp authority URL passed to each signer; the token branches replace it with the URL
	 * read from the signing certificate, and that value stays on this instance for later calls
	 * with any provider.
	 */
	public String tsaUrl = "http://aatl-timestamp.globalsign.com/tsa/YOUR_TSA_ACCOUNT_ID"; // GlobalSign TSA


	/**
	 * A sign type other than the four handled here is logged and gives false without writing any
	 * stream. The form-filling certification types pass through certify to approve, so they also
	 * get validation information.
	 */
	@Override
	public Boolean sign(SignPdfConfig signConfig) throws Exception {
		SignType signType = signConfig.getSignType();

		if (signType.equals(SignType.APPROVE)) {
			this.approve(signConfig);
		} else if (signType.equals(SignType.CERTIFIED_NO_CHANGES_ALLOWED) ||
				signType.equals(SignType.CERTIFIED_FORM_FILLING_AND_ANNOTATIONS) ||
				signType.equals(SignType.CERTIFIED_FORM_FILLING)) {
			this.certify(signConfig);
		} else {
			logger.error("Please define a signtype");
			return false;
		}
		return true;
	}

	@Override
	public Boolean certify(SignPdfConfig signConfig) throws Exception {
		// Only no-changes certification skips addLTV, since its signature goes straight to the
		// destination stream; the other certified types are signed into the temp stream and then
		// extended by approve.
		if (signConfig.getSignType().equals(SignType.CERTIFIED_NO_CHANGES_ALLOWED)) {
			return createSignatureByVisibility(signConfig);
		} else {
			return approve(signConfig);
		}
	}

	@Override
	public Boolean approve(SignPdfConfig signConfig) throws Exception {
		if (!createSignatureByVisibility(signConfig))
			return false;
		addLTV(signConfig);
		return true;
	}

	private void addLTV(SignPdfConfig signConfig) throws IOException {
		try {
			AddValidationInformation addValidationInformation =
					new AddValidationInformation();
			// toByteArray copies whatever the signer wrote to the temp stream; the validation pass
			// then writes the finished document into the config's destination stream.
			ByteArrayInputStream fis = new ByteArrayInputStream(signConfig.getPdfTemp().toByteArray());
			ByteArrayOutputStream outFile = signConfig.getPdfDest();
			fis.reset();
			addValidationInformation.validateSignature(fis, outFile);
		} catch (IOException e) {
			logger.error("IOException in PdfBoxSignPdf addLTV", e);
			throw e;
		}
	}

	public Boolean createSignatureByVisibility(SignPdfConfig signConfig) throws IOException, InstantiatePdfBoxException {
		try {
			// The result is true whenever no exception escapes; the flag only chooses between a
			// drawn appearance and an invisible signature.
			if (signConfig.getVisibleSign()) {
				createVisibleSignature(signConfig);
			} else {
				createSignature(signConfig);
			}
		} catch (IOException e) {
			throw e;
		}
		return true;
	}

	public void createSignature(SignPdfConfig signConfig) throws IOException, InstantiatePdfBoxException {
		PdfBoxSignature signing = null;
		try {
			// DSS and token build the signer from the config alone, differing only in the boolean
			// flag. The local keystore is loaded as PKCS12 from the resource path in the Vault
			// config, unlocked with the identity's keystore password.
			if (signConfig.getSignProvider().equals(SignProvider.GLOBALSIGN_DSS)) {
				signing = new PdfBoxSignature(signConfig, true); 
			} else if (signConfig.getSignProvider().equals(SignProvider.GLOBALSIGN_TOKEN)) {
				signing = new PdfBoxSignature(signConfig, false);
				tsaUrl = TSAClient.getTSAURL((X509Certificate)signConfig.getIdentityConfig().getCertificate());
				logger.error("tsaUrl from x509 cert "+ tsaUrl);

			} else if (signConfig.getSignProvider().equals(SignProvider.KEYSTORE_LOCAL)) {
				KeyStore keystore = KeyStore.getInstance("PKCS12");
				char[] keystorePassword = signConfig.getIdentityConfig().getKeystorePassword().toCharArray();
				ConfigObj cfg = com.belvivik.vault.Vault.getInstance().getCfg();
				keystore.load(FileUtil.getInputStreamFromResources(com.belvivik.vault.Vault.class,
						cfg.getKeystorePath()), keystorePassword);
				signing = new PdfBoxSignature(signConfig, keystore, keystorePassword);
			}
		} catch (KeyStoreException e) {
			logger.error("KeyStoreException in PdfBoxSignature createSignature", e);
			throw new InstantiatePdfBoxException(e);
		} catch (FileNotFoundException e) {
			logger.error("FileNotFoundException in PdfBoxSignature createSignature",e);
			throw new InstantiatePdfBoxException(e);
		} catch (IOException e) {
			logger.error("IOException in PdfBoxSignature createSignature", e);
			throw new InstantiatePdfBoxException(e);
		} catch (NoSuchAlgorithmException e) {
			logger.error("NoSuchAlgorithmException in PdfBoxSignature createSignature", e);
			throw new InstantiatePdfBoxException(e);
		} catch (CertificateNotYetValidException e) {
			logger.error("CertificateNotYetValidException in PdfBoxSignature createSignature", e);
			// Only DSS retries: after a 60-second wait the signer is built once more, and on
			// success signing carries on below. A second failure of any kind is wrapped and
			// thrown, and other providers fail at once.
			if (signConfig.getSignProvider().equals(SignProvider.GLOBALSIGN_DSS)) {
				try {
					// GS DSS certs are not valid immediately, so we sleep a min before retry
					TimeUnit.SECONDS.sleep(60);
					signing = new PdfBoxSignature(signConfig, true);
				}  catch (CertificateException e1) {
					logger.error("CertificateException again after retry", e1);
					throw new InstantiatePdfBoxException(e1);
				} catch (Exception e1) {
					logger.error("Exception after retry", e1);
					throw new InstantiatePdfBoxException(e1);
				}

			} else 
				throw new InstantiatePdfBoxException(e);
		} catch (CertificateException e) {
			logger.error("CertificateException in PdfBoxSignature createSignature", e);
			throw new InstantiatePdfBoxException(e);
		} catch (UnrecoverableKeyException e) {
			logger.error("UnrecoverableKeyException in PdfBoxSignature createSignature", e);
			throw new InstantiatePdfBoxException(e);
		}

		// For DSS, PdfBoxSignature saves first and then hands the content to its sign method,
		// instead of registering itself as the signing callback.
		signing.setExternalSigning(signConfig.getSignProvider().equals(SignProvider.GLOBALSIGN_DSS));

		ByteArrayOutputStream outFile = null;
		// No-changes certification gets no validation pass, so it writes straight to the
		// destination; every other type goes to the temp stream that addLTV reads.
		if (signConfig.getSignType().equals(SignType.CERTIFIED_NO_CHANGES_ALLOWED)) {
			outFile = signConfig.getPdfDest();
		} else {
			outFile = signConfig.getPdfTemp();
		}
		signing.signDetached(signConfig.getPdfSource(),
				outFile,
				tsaUrl);
	}

	public void createVisibleSignature(SignPdfConfig signConfig) throws IOException, InstantiatePdfBoxException {
		PdfBoxVisibleSignature signing = null;
		// Same provider handling as createSignature, except that a not-yet-valid certificate is
		// not retried: it lands in the CertificateException catch, and an IOException from loading
		// the keystore propagates unwrapped.
		try {
			if (signConfig.getSignProvider().equals(SignProvider.GLOBALSIGN_DSS)) {
				signing = new PdfBoxVisibleSignature(signConfig, true); 
			} else if (signConfig.getSignProvider().equals(SignProvider.GLOBALSIGN_TOKEN)) {
				signing = new PdfBoxVisibleSignature(signConfig, false);
				tsaUrl = TSAClient.getTSAURL((X509Certificate)signConfig.getIdentityConfig().getCertificate());
				logger.error("tsaUrl from x509 cert "+ tsaUrl);

			} else if (signConfig.getSignProvider().equals(SignProvider.KEYSTORE_LOCAL)) {
				KeyStore keystore = KeyStore.getInstance("PKCS12");
				char[] keystorePassword = signConfig.getIdentityConfig().getKeystorePassword().toCharArray();
				ConfigObj cfg = com.belvivik.vault.Vault.getInstance().getCfg();
				keystore.load(FileUtil.getInputStreamFromResources(com.belvivik.vault.Vault.class,
						cfg.getKeystorePath()), keystorePassword);
				signing = new PdfBoxVisibleSignature(signConfig, keystore, keystorePassword);
			}
		} catch (KeyStoreException e) {
			logger.error("KeyStoreException in PdfBoxSignature createVisibleSignature", e);
			throw new InstantiatePdfBoxException(e);
		} catch (NoSuchAlgorithmException e) {
			logger.error("NoSuchAlgorithmException in PdfBoxSignature createVisibleSignature", e);
			throw new InstantiatePdfBoxException(e);
		} catch (CertificateException e) {
			logger.error("CertificateException in PdfBoxSignature createVisibleSignature", e);
			throw new InstantiatePdfBoxException(e);
		} catch (UnrecoverableKeyException e) {
			logger.error("UnrecoverableKeyException in PdfBoxSignature createVisibleSignature", e);
			throw new InstantiatePdfBoxException(e);
		}
		signing.setExternalSigning(signConfig.getSignProvider().equals(SignProvider.GLOBALSIGN_DSS));

		ByteArrayOutputStream outFile = null;
		if (signConfig.getSignType().equals(SignType.CERTIFIED_NO_CHANGES_ALLOWED)) {
			outFile = signConfig.getPdfDest();
		} else {
			outFile = signConfig.getPdfTemp();
		}
		// The placement rectangle and field name come from the appearance config; the output
		// target follows the same rule as createSignature.
		Rectangle2D humanRect = signConfig.getAppearanceConfig().getPdfBoxRect();

		signing.signPDF(signConfig.getPdfSource(), 
				outFile, 
				humanRect, 
				tsaUrl,
				signConfig.getAppearanceConfig().getFieldName());
	}


}
