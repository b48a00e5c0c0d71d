/*
 * Signs a PDF in memory with a visible signature box. signPDF loads the input and refuses
 * documents whose certification forbids changes. It then fills a PDSignature from the signer
 * certificate and the appearance config, optionally certifies it, and builds a one-page template
 * PDF whose widget carries the drawn appearance for PDFBox to merge onto the chosen page. The
 * signature bytes come from the inherited sign method, called by PDFBox or, in external mode,
 * directly on the content; the result goes to signedDocument as an incremental update.
 */
package com.ralvadex.pdfsign.pdflib.pdfbox;

import com.ralvadex.pdfsign.enums.SignType;
import com.ralvadex.pdfsign.pdflib.SignPdfAppearanceConfig;
import com.ralvadex.pdfsign.pdflib.SignPdfConfig;
import com.ralvadex.pdfsign.pdflib.pdfbox.signature.CreateSignatureBase;
import com.ralvadex.pdfsign.pdflib.pdfbox.signature.SigUtils;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.ExternalSigningSupport;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

// Visible signature: a box on a page with the logo, the signer, the date, reason and location
public class PdfBoxVisibleSignature extends CreateSignatureBase {
	private static final Logger logger = LogManager.getLogger(PdfBoxVisibleSignature.class);

	public PdfBoxVisibleSignature(SignPdfConfig signPdfConfig, Boolean isGlobalSignDss) throws CertificateExpiredException, CertificateNotYetValidException, CertificateParsingException {
		super(signPdfConfig, isGlobalSignDss);
	}

	public PdfBoxVisibleSignature(SignPdfConfig signPdfConfig, KeyStore keystore, char[] pin)
			throws KeyStoreException, UnrecoverableKeyException, NoSuchAlgorithmException, CertificateException, IOException {
		super(signPdfConfig, keystore, pin);
	}

	/**
	 * Signs the PDF with a visible signature.
	 *
	 * @param humanRect rectangle of the signature, x and y from the top left corner of the page
	 * @param signatureFieldName name of the signature field (an unsigned field of that name is used if the PDF has one)
	 */
	public void signPDF(InputStream inputStream, ByteArrayOutputStream signedDocument, Rectangle2D humanRect, String tsaUrl,
			String signatureFieldName) throws IOException {
		if (inputStream == null || signedDocument == null) {
			throw new IOException("InputStream or ByteArrayOutputStream for signing does not exist");
		}
		setTsaUrl(tsaUrl);
		SignPdfAppearanceConfig appearance = pdfConfig.getAppearanceConfig();
		// The input is read into a memory buffer with a memory-only stream cache, so no temporary
		// files are used; try-with-resources closes the document after saving.
		try (PDDocument doc = Loader.loadPDF(new RandomAccessReadBuffer(inputStream), IOUtils.createMemoryOnlyStreamCache())) {
			// A P value of 1 means an existing certification allows no changes, so signing is
			// refused; 0 means the document is not certified.
			int accessPermissions = SigUtils.getMDPPermission(doc);
			if (accessPermissions == 1) {
				throw new IllegalStateException("No changes to the document are permitted due to DocMDP transform "
						+ "parameters dictionary");
			}
			PDSignature signature = new PDSignature();
			signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
			signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
			// The signature name is the common name of the signing certificate, and it is also the
			// first text line of the appearance.
			signature.setName(PdfBoxSignature.getCNFromX509Cert(signer()));
			signature.setLocation(appearance.getLocation());
			signature.setReason(appearance.getReason());
			signature.setSignDate(Calendar.getInstance());

			// certify as PdfBoxSignature does
			if (doc.getVersion() >= 1.5f && accessPermissions == 0) {
				if (pdfConfig.getSignType().equals(SignType.CERTIFIED_NO_CHANGES_ALLOWED))
					SigUtils.setMDPPermission(doc, signature, 1);
				else if (pdfConfig.getSignType().equals(SignType.CERTIFIED_FORM_FILLING))
					SigUtils.setMDPPermission(doc, signature, 2);
				else if (pdfConfig.getSignType().equals(SignType.CERTIFIED_FORM_FILLING_AND_ANNOTATIONS))
					SigUtils.setMDPPermission(doc, signature, 3);
			}

			// An unsigned field with the requested name is reused by making this signature its
			// value; otherwise PDFBox adds a new field in addSignature.
			PDSignatureField field = findUnsignedField(doc, signatureFieldName);
			if (field != null) {
				field.getCOSObject().setItem(COSName.V, signature);
			}
			// The configured page number is 1-based and clamped to the document: in a 5-page
			// document, 0 gives index 0 and 9 gives index 4.
			int pageIndex = Math.max(0, Math.min(appearance.getPageNumber() - 1, doc.getNumberOfPages() - 1));
			PDRectangle rect = toPdfRect(doc.getPage(pageIndex), humanRect);

			try (SignatureOptions options = new SignatureOptions()) {
				options.setVisualSignature(createTemplate(doc.getPage(pageIndex), rect, signature, appearance));
				options.setPage(pageIndex);
				// Reserves twice PDFBox's default space for the signature contents, since the CMS
				// data also carries the chain and possibly a time-stamp token.
				options.setPreferredSignatureSize(SignatureOptions.DEFAULT_SIGNATURE_SIZE * 2);
				// In external mode PDFBox only prepares the incremental save and hands out the
				// bytes to sign, and the result of sign is then inserted. Otherwise PDFBox calls
				// this object's sign during saveIncremental.
				if (isExternalSigning()) {
					doc.addSignature(signature, options);
					// Naming has to come after addSignature, because only then does a new field
					// with this signature as its value exist.
					nameField(doc, signature, field, signatureFieldName);
					ExternalSigningSupport externalSigning = doc.saveIncrementalForExternalSigning(signedDocument);
					externalSigning.setSignature(sign(externalSigning.getContent()));
				} else {
					doc.addSignature(signature, this, options);
					nameField(doc, signature, field, signatureFieldName);
					doc.saveIncremental(signedDocument);
				}
			}
		}
	}

	private X509Certificate signer() {
		return (X509Certificate) pdfConfig.getIdentityConfig().getCertificate();
	}

	/**
	 * Returns the named field only when it is a signature field without a value. A missing form or
	 * null name gives null. An existing field of another type, or one already signed, also gives
	 * null, with a warning.
	 */
	private static PDSignatureField findUnsignedField(PDDocument doc, String name) {
		PDAcroForm acroForm = doc.getDocumentCatalog().getAcroForm(null);
		PDField field = acroForm == null || name == null ? null : acroForm.getField(name);
		if (field instanceof PDSignatureField && ((PDSignatureField) field).getSignature() == null) {
			return (PDSignatureField) field;
		}
		if (field != null) {
			logger.warn("Field " + name + " exists and is signed or no signature field: a new field is added");
		}
		return null;
	}

	// gives the new field the configured name, unless a field has that name already
	private static void nameField(PDDocument doc, PDSignature signature, PDSignatureField existing, String name) {
		PDAcroForm acroForm = doc.getDocumentCatalog().getAcroForm(null);
		// Nothing is renamed when an existing field was reused, when no name is wanted, or when
		// the name is already taken, so field names stay unique.
		if (existing != null || name == null || name.isEmpty() || acroForm.getField(name) != null) {
			return;
		}
		for (PDField f : acroForm.getFields()) {
			// The new field is found by the identity of its value dictionary with this signature's
			// dictionary, not by name.
			if (f instanceof PDSignatureField && f.getCOSObject().getDictionaryObject(COSName.V) == signature.getCOSObject()) {
				f.setPartialName(name);
			}
		}
	}

	/**
	 * Converts a rectangle measured from the top left into PDF user space, whose origin is the
	 * bottom left of the media box. Example: media box 0,0,595,842 with x=50, y=100, w=200, h=60
	 * gives a lower left of 50,682 and a size of 200 by 60.
	 */
	private static PDRectangle toPdfRect(PDPage page, Rectangle2D humanRect) {
		PDRectangle media = page.getMediaBox();
		float x = (float) humanRect.getX();
		float y = (float) humanRect.getY();
		float w = (float) humanRect.getWidth();
		float h = (float) humanRect.getHeight();
		return new PDRectangle(media.getLowerLeftX() + x, media.getUpperRightY() - y - h, w, h);
	}

	// a one-page PDF holding the signature field with its appearance, which PDFBox copies onto the page
	private InputStream createTemplate(PDPage srcPage, PDRectangle rect, PDSignature signature, SignPdfAppearanceConfig appearance)
			throws IOException {
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage(srcPage.getMediaBox());
			doc.addPage(page);
			PDAcroForm acroForm = new PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(acroForm);
			PDSignatureField field = new PDSignatureField(acroForm);
			PDAnnotationWidget widget = field.getWidgets().get(0);
			acroForm.setSignaturesExist(true);
			acroForm.setAppendOnly(true);
			acroForm.getCOSObject().setDirect(true);
			acroForm.getFields().add(field);
			widget.setRectangle(rect);

			PDAppearanceStream stream = new PDAppearanceStream(doc);
			stream.setResources(new PDResources());
			// The bounding box starts at 0,0 with the box's size, so everything drawn below uses
			// coordinates local to the signature box.
			stream.setBBox(new PDRectangle(rect.getWidth(), rect.getHeight()));
			PDAppearanceDictionary ap = new PDAppearanceDictionary();
			ap.getCOSObject().setDirect(true);
			ap.setNormalAppearance(stream);
			widget.setAppearance(ap);

			float fontSize = appearance.getLayer2FontSize() == null ? 8f : appearance.getLayer2FontSize();
			float textX = 4;
			try (PDPageContentStream cs = new PDPageContentStream(doc, stream)) {
				PDImageXObject logo = loadLogo(doc, appearance.getLogoPath());
				if (logo != null) {
					// The logo keeps its aspect ratio, fits the box height and at most a third of
					// its width, and is centred vertically. Example: a 100 by 50 logo in a 150 by
					// 40 box gives scale min(0.8, 0.5) = 0.5. That draws a 50 by 25 image at y
					// 7.5, and the text starts at x 54.
					float scale = Math.min(rect.getHeight() / logo.getHeight(), rect.getWidth() / 3 / logo.getWidth());
					cs.drawImage(logo, 2, (rect.getHeight() - logo.getHeight() * scale) / 2, logo.getWidth() * scale,
							logo.getHeight() * scale);
					textX += logo.getWidth() * scale;
				}
				cs.beginText();
				PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
				cs.setFont(font, fontSize);
				cs.setLeading(fontSize * 1.3f);
				// The first baseline sits one leading below the top of the box; each showLine then
				// moves down by the same leading.
				cs.newLineAtOffset(textX, rect.getHeight() - fontSize * 1.3f);
				showLine(cs, font, "Digitally signed by " + signature.getName());
				showLine(cs, font, "Date: " + new SimpleDateFormat("yyyy.MM.dd HH:mm:ss Z").format(signature.getSignDate().getTime()));
				if (signature.getReason() != null) {
					showLine(cs, font, "Reason: " + signature.getReason());
				}
				if (signature.getLocation() != null) {
					showLine(cs, font, "Location: " + signature.getLocation());
				}
				cs.endText();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return new ByteArrayInputStream(out.toByteArray());
		}
	}

	// Helvetica draws WinAnsi characters only: others are shown as '?'
	private static void showLine(PDPageContentStream cs, PDType1Font font, String text) throws IOException {
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			// Each character is encoded on its own, so one unencodable character becomes '?'
			// without losing the rest of the line.
			String ch = text.substring(i, i + 1);
			try {
				font.encode(ch);
				shown.append(ch);
			} catch (IllegalArgumentException e) {
				shown.append('?');
			}
		}
		cs.showText(shown.toString());
		cs.newLine();
	}

	// the logo is a class path resource; signing goes on without it when there is none
	private static PDImageXObject loadLogo(PDDocument doc, String logoPath) throws IOException {
		// A null path or a resource missing from the class path gives null, and the box is then
		// drawn with text only.
		InputStream is = logoPath == null ? null : PdfBoxVisibleSignature.class.getClassLoader().getResourceAsStream(logoPath);
		if (is == null) {
			return null;
		}
		try (is) {
			return PDImageXObject.createFromByteArray(doc, is.readAllBytes(), logoPath);
		}
	}
}
