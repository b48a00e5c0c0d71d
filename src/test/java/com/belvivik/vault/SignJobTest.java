package com.belvivik.vault;

import static com.belvivik.vault.AppHarness.await;
import static com.belvivik.vault.AppHarness.fx;
import static com.ralvadex.pdfsign.pdflib.pdfbox.PdfBoxSignPdfTest.PW;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvivik.common.util.StatusCode;
import com.belvivik.vault.dialog.Dialog;
import com.belvivik.vault.document.Document;
import com.belvivik.vault.document.DocumentHelper;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vaultproxy.ws.data.DocumentItemInfo;
import com.ralvadex.pdfsign.enums.SignProvider;
import com.ralvadex.pdfsign.enums.SignType;
import com.ralvadex.pdfsign.pdflib.pdfbox.PdfBoxSignPdfTest;
import com.ralvadex.pdfsign.utils.ConfigObj;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.dss.DssStandIn;

/** Job 23: sign a PDF from the program, through the GlobalSign DSS stand-in (its time stamp from the TSA stand-in). */
class SignJobTest {
	/**
	 * Shared by both tests and closed in stop().
	 */
	static DssStandIn dss;

	@BeforeAll
	static void start() throws Exception {
		// Sets up the time-stamp service that the DSS service below is given.
		PdfBoxSignPdfTest.setUp();
		// "key-1" and "secret-1" are the credentials the service accepts; any other secret passed
		// to sign() is refused.
		dss = new DssStandIn("key-1", "secret-1", PdfBoxSignPdfTest.tsa, 0);
		Path trust = Files.createTempFile("dss-trust", ".p12");
		trust.toFile().deleteOnExit();
		try (OutputStream os = Files.newOutputStream(trust)) {
			dss.trustStore().store(os, PW.toCharArray());
		}
		// The JVM-wide trust store is set before the program starts, so its HTTPS calls trust the
		// DSS service's certificate.
		System.setProperty("javax.net.ssl.trustStore", trust.toString());
		System.setProperty("javax.net.ssl.trustStorePassword", PW);
		AppHarness.start();
		AppHarness.signUp("signer@test.example", "sign-pass");
		AppHarness.login("signer@test.example", "sign-pass");
	}

	@AfterAll
	static void stop() throws Exception {
		dss.close();
		PdfBoxSignPdfTest.tearDown();
	}

	/** a PDF file dropped into My Documents, named {@code name} there */
	static File pdf(String name) throws Exception {
		return Files.write(Files.createTempDirectory("sign-job").resolve(name + ".pdf"), PdfBoxSignPdfTest.makePdf()).toFile();
	}

	/** signs the dropped PDF {@code name} with the DSS secret given, as the program does from its config.json */
	static Document sign(File pdf, String name, String apiSecret) throws Exception {
		// the config.json the licence check would let through, set as Vault.start sets it
		ConfigObj cfg = PdfBoxSignPdfTest.config(SignProvider.GLOBALSIGN_DSS, SignType.APPROVE, false);
		// The client key store is written to a file and set as the config's trust store.
		cfg.setTruststorePath(PdfBoxSignPdfTest.writeResource("dss-client.p12", dss.clientKeyStore(PW.toCharArray())));
		cfg.setTruststorePassword(PW);
		cfg.setApiEndpoint(dss.url());
		cfg.setApiKey("key-1");
		cfg.setApiSecret(apiSecret);
		PdfBoxSignPdfTest.useConfig(cfg);

		fx(() -> { new DocumentHelper().dropFiles(DocumentJobsTest.sf(), List.of(pdf)); return null; });
		Document doc = DocumentJobsTest.doc(name);
		fx(() -> { new DocumentHelper().signDocument(DocumentJobsTest.sf(), doc); return null; });
		// The dialog signDocument shows is the topmost child of the layer; its OK confirms the
		// signing.
		await(() -> MainUI.getInstance().getDialogHelper().hasDialog());
		fx(() -> {
			StackPane layer = (StackPane) MainUI.getInstance().getDialogHelper().getContent();
			((Button) ((Dialog) layer.getChildren().get(layer.getChildren().size() - 1)).lookup("#okButton")).fire();
			return null;
		});
		return doc;
	}

	@Test
	void job23SignPdf() throws Exception {
		// Each test uses its own PDF name, so doc(name) finds a different document for each.
		File pdf = pdf("contract");
		Document doc = sign(pdf, "contract", "secret-1");
		// Signing adds a second item: the original stays at 0 and the signed copy is at 1.
		DocumentJobsTest.until(() -> DocumentJobsTest.items(DocumentJobsTest.doc("contract")).size() == 2);
		List<DocumentItemInfo> items = DocumentJobsTest.items(DocumentJobsTest.doc("contract"));
		// The original item must match the dropped file byte for byte.
		assertArrayEquals(Files.readAllBytes(pdf.toPath()), DocumentJobsTest.download(doc, items.get(0)));
		byte[] signed = DocumentJobsTest.download(doc, items.get(1));
		// signed and time-stamped with the identity the service issued for the configured names
		X509Certificate signer = PdfBoxSignPdfTest.verifyAll(signed, true).get(0);
		assertTrue(signer.getSubjectX500Principal().getName().contains("CN=Test Signer"));
		// Throws unless the signer certificate was issued by the service's CA.
		signer.verify(dss.caCert.getPublicKey());
	}

	@Test
	void job23RefusedSigningSaysSoAndSendsNothing() throws Exception {
		// a secret the service refuses: the notification says the signing failed; no review, no signed revision
		Document doc = sign(pdf("refused"), "refused", "wrong-secret");
		// Built from the same key and status code text that the notification uses.
		String failed = TextHelper.get("errorSignFile", "refused", StatusCode.toString(100007));
		await(() -> SettingsJobsTest.texts(MainUI.getInstance().getNotifyBar()).contains(failed));
		assertTrue(ManageJobsTest.reviews(doc).isEmpty());
		// Only the original item remains.
		assertEquals(1, DocumentJobsTest.items(doc).size());
	}
}
