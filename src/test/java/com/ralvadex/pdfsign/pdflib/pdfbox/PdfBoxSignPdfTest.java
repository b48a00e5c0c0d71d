package com.ralvadex.pdfsign.pdflib.pdfbox;

import static org.junit.jupiter.api.Assertions.*;

import com.belvivik.vault.Vault;
import com.ralvadex.pdfsign.enums.SignProvider;
import com.ralvadex.pdfsign.enums.SignType;
import com.ralvadex.pdfsign.extsign.ConnectDSSException;
import com.ralvadex.pdfsign.pdflib.SignPdfAppearanceConfig;
import com.ralvadex.pdfsign.pdflib.SignPdfConfig;
import com.ralvadex.pdfsign.pdflib.pdfbox.signature.SigUtils;
import com.ralvadex.pdfsign.utils.ConfigLoader;
import com.ralvadex.pdfsign.utils.ConfigObj;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.dss.DssStandIn;
import stubs.tsa.StandInPki;
import stubs.tsa.TsaStandIn;

// Signing behind the licence check: the config is built here as ConfigLoader would build it from config.json
public class PdfBoxSignPdfTest {

	public static final String PW = "test-pass";
	private static final String SOFTHSM_LIB = "/usr/lib/softhsm/libsofthsm2.so";

	public static TsaStandIn tsa;
	private static KeyPair caKey;
	private static X509Certificate caCert;
	private static Path classpathRoot;
	private static final List<Path> written = new ArrayList<>();

	@BeforeAll
	public static void setUp() throws Exception {
		tsa = new TsaStandIn(0);
		caKey = StandInPki.rsa();
		caCert = StandInPki.issue("CN=Test CA", caKey.getPublic(), null, caKey.getPrivate(), true, null);
		// key stores are class path resources for the signing code: written next to the test classes, removed after
		classpathRoot = Paths.get(PdfBoxSignPdfTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
	}

	@AfterAll
	public static void tearDown() throws IOException {
		tsa.close();
		for (Path p : written) {
			Files.deleteIfExists(p);
		}
	}

	@Test
	void signsWithLocalKeyStore() throws Exception {
		KeyPair key = StandInPki.rsa();
		X509Certificate cert = StandInPki.issue("CN=Test Signer, O=Test", key.getPublic(), caCert, caKey.getPrivate(), false, null);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("signer", key.getPrivate(), PW.toCharArray(), new Certificate[] { cert, caCert });
		ConfigObj base = config(SignProvider.KEYSTORE_LOCAL, SignType.APPROVE, false);
		base.setKeystorePath(writeResource("pdfsign-test.p12", ks));
		base.setKeystorePassword(PW);
		byte[] pdf = makePdf();

		// invisible approval: signed, time-stamped, and the validation step added the DSS for it
		byte[] approved = sign(with(base, SignType.APPROVE, false), pdf, tsa.url());
		assertEquals(cert, verifyAll(approved, true).get(0));
		try (PDDocument doc = Loader.loadPDF(approved)) {
			assertNotNull(doc.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.DSS).getCOSDictionary(COSName.VRI));
			assertEquals(0, SigUtils.getMDPPermission(doc));
		}

		// visible certification allowing no changes: a named field at the configured place; approving it afterwards is refused
		byte[] certified = sign(with(base, SignType.CERTIFIED_NO_CHANGES_ALLOWED, true), pdf, tsa.url());
		verifyAll(certified, true);
		try (PDDocument doc = Loader.loadPDF(certified)) {
			assertEquals(1, SigUtils.getMDPPermission(doc));
			PDSignatureField field = (PDSignatureField) doc.getDocumentCatalog().getAcroForm().getField("VaultSignature");
			PDRectangle r = field.getWidgets().get(0).getRectangle();
			assertEquals(50, r.getLowerLeftX(), 0.01);
			assertEquals(PDRectangle.A4.getHeight() - 60 - 50, r.getLowerLeftY(), 0.01);
			assertNotNull(field.getWidgets().get(0).getAppearance().getNormalAppearance());
		}
		assertThrows(IllegalStateException.class, () -> sign(with(base, SignType.APPROVE, false), certified, null));

		// certification allowing form filling, then a visible approval signature: both signatures verify
		byte[] formFilling = sign(with(base, SignType.CERTIFIED_FORM_FILLING, false), pdf, null);
		byte[] both = sign(with(base, SignType.APPROVE, true), formFilling, tsa.url());
		verifyAll(both, false, true);
		try (PDDocument doc = Loader.loadPDF(both)) {
			assertEquals(2, SigUtils.getMDPPermission(doc));
		}

		// a time-stamp authority that doesn't answer fails the signing
		assertThrows(IOException.class, () -> sign(with(base, SignType.APPROVE, false), pdf, tsa.url() + "/none"));
	}

	@Test
	void signsThroughGlobalSignDssStandIn() throws Exception {
		Path trust = Files.createTempFile("dss-trust", ".p12");
		written.add(trust);
		try (DssStandIn dss = new DssStandIn("key-1", "secret-1", tsa, 0); OutputStream os = Files.newOutputStream(trust)) {
			dss.trustStore().store(os, PW.toCharArray());
			System.setProperty("javax.net.ssl.trustStore", trust.toString());
			System.setProperty("javax.net.ssl.trustStorePassword", PW);
			ConfigObj cfg = config(SignProvider.GLOBALSIGN_DSS, SignType.APPROVE, true);
			cfg.setTruststorePath(writeResource("dss-client.p12", dss.clientKeyStore(PW.toCharArray())));
			cfg.setTruststorePassword(PW);
			cfg.setApiEndpoint(dss.url());
			cfg.setApiKey("key-1");
			cfg.setApiSecret("secret-1");

			X509Certificate signer = verifyAll(sign(cfg, makePdf(), null), true).get(0);
			String dn = signer.getSubjectX500Principal().getName();  // the identity asked for with the configured names
			assertTrue(dn.contains("CN=Test Signer") && dn.contains("OU=signer@example.org"), dn);
			signer.verify(dss.caCert.getPublicKey());

			cfg.setApiSecret("wrong");
			useConfig(cfg);
			assertThrows(ConnectDSSException.class, () -> SignPdfConfig.loadPdfConfig(cfg, "test.pdf"));
		} finally {
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
		}
	}

	@Test
	void signsWithSoftHsmToken() throws Exception {
		org.junit.jupiter.api.Assumptions.assumeTrue(Files.exists(Paths.get(SOFTHSM_LIB)), "softhsm2 is not installed");
		String label = "pdfsign-test-" + System.nanoTime();
		Path tokenCfg = Paths.get(ConfigLoader.getTokenConfigFilePath());
		assertFalse(Files.exists(tokenCfg), "a token.cfg exists already: " + tokenCfg);
		Path dir = Files.createTempDirectory("token");
		try {
			Matcher slot = Pattern.compile("slot (\\d+)").matcher(run("softhsm2-util", "--init-token", "--free", "--label", label,
					"--pin", "1234", "--so-pin", "123456"));
			assertTrue(slot.find());
			// the signer's certificate names its time-stamp authority in Adobe's extension
			KeyPair key = StandInPki.rsa();
			DERSequence tsaExt = new DERSequence(new ASN1Encodable[] { new ASN1Integer(1),
					new GeneralName(GeneralName.uniformResourceIdentifier, tsa.url()), ASN1Boolean.FALSE });
			X509Certificate cert = StandInPki.issue("CN=Token Signer", key.getPublic(), caCert, caKey.getPrivate(), false, null,
					new Extension(new ASN1ObjectIdentifier("1.2.840.113583.1.1.9.1"), false, tsaExt.getEncoded()));
			Files.writeString(dir.resolve("key.pem"), "-----BEGIN PRIVATE KEY-----\n"
					+ Base64.getMimeEncoder().encodeToString(key.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n");
			Files.write(dir.resolve("cert.der"), cert.getEncoded());
			run("softhsm2-util", "--import", dir.resolve("key.pem").toString(), "--token", label, "--label", "signer", "--id", "01",
					"--pin", "1234");
			run("pkcs11-tool", "--module", SOFTHSM_LIB, "--token-label", label, "--login", "--pin", "1234", "--write-object",
					dir.resolve("cert.der").toString(), "--type", "cert", "--id", "01", "--label", "signer");
			Files.writeString(tokenCfg, "name = PdfSignTest\nlibrary = " + SOFTHSM_LIB + "\nslot = " + slot.group(1) + "\n");

			ConfigObj cfg = config(SignProvider.GLOBALSIGN_TOKEN, SignType.APPROVE, false);
			cfg.setKeyAlias("signer");
			cfg.setTruststorePassword("1234");  // the token's PIN
			assertEquals(cert, verifyAll(sign(cfg, makePdf(), null), true).get(0));
		} finally {
			Security.removeProvider("SunPKCS11-PdfSignTest");
			Files.deleteIfExists(tokenCfg);
			run("softhsm2-util", "--delete-token", "--token", label);
			for (String f : new String[] { "key.pem", "cert.der" }) {
				Files.deleteIfExists(dir.resolve(f));
			}
			Files.delete(dir);
		}
	}

	public static ConfigObj config(SignProvider provider, SignType type, boolean visible) {
		ConfigObj cfg = new ConfigObj();
		cfg.setSignProvider(provider);
		cfg.setCommonNames(new String[] { "Test Signer" });
		cfg.setOrgUnits(new String[] { "signer@example.org" });
		return with(cfg, type, visible);
	}

	// the config with one sign type and its appearance, as in config.json's signpdfs and signpdfappearances
	private static ConfigObj with(ConfigObj cfg, SignType type, boolean visible) {
		cfg.setSignTypes(new SignType[] { type });
		cfg.setVisibleSigns(new Boolean[] { visible });
		SignPdfAppearanceConfig app = new SignPdfAppearanceConfig();
		app.setReason("Approved");
		app.setLocation("Test");
		if (visible) {
			app.setX(50);
			app.setY(60);
			app.setWidth(220);
			app.setHeight(50);
			app.setPageNumber(1);
			app.setLayer2FontSize(8f);
			app.setFieldName("VaultSignature");
			app.setLogoPath("logo_cloak_pdfbox.png");
		}
		cfg.setAppearanceConfigs(new SignPdfAppearanceConfig[] { app });
		return cfg;
	}

	// signs as DocumentHelper.processSignPDF does
	private static byte[] sign(ConfigObj cfg, byte[] pdf, String tsaUrl) throws Exception {
		useConfig(cfg);
		SignPdfConfig pdfConfig = SignPdfConfig.loadPdfConfig(cfg, "test.pdf");
		pdfConfig.setPdfSource(new ByteArrayInputStream(pdf));
		pdfConfig.setPdfTemp(new ByteArrayOutputStream());
		pdfConfig.setPdfDest(new ByteArrayOutputStream());
		PdfBoxSignPdf signer = new PdfBoxSignPdf();
		signer.tsaUrl = tsaUrl;
		assertTrue(signer.sign(pdfConfig));
		return pdfConfig.getPdfDest().toByteArray();
	}

	// Vault.start would set the config after the licence check; the signing code reads it from Vault.getInstance()
	public static void useConfig(ConfigObj cfg) throws Exception {
		Field f = Vault.class.getDeclaredField("cfg");
		f.setAccessible(true);
		f.set(null, cfg);
		Field instance = Vault.class.getDeclaredField("instance");
		instance.setAccessible(true);
		if (instance.get(null) == null) {
			Field u = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
			u.setAccessible(true);
			Object unsafe = u.get(null);
			instance.set(null, unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, Vault.class));
		}
	}

	public static String writeResource(String name, KeyStore ks) throws Exception {
		Path p = classpathRoot.resolve(name);
		written.add(p);
		try (OutputStream os = Files.newOutputStream(p)) {
			ks.store(os, PW.toCharArray());
		}
		return name;
	}

	public static byte[] makePdf() throws IOException {
		try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			PDPage page = new PDPage(PDRectangle.A4);
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				cs.beginText();
				cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
				cs.newLineAtOffset(72, 700);
				cs.showText("A document to sign");
				cs.endText();
			}
			doc.save(out);
			return out.toByteArray();
		}
	}

	// checks each CMS signature over its byte range, and its time stamp from the stand-in TSA where one is expected;
	// returns the signers' certificates
	public static List<X509Certificate> verifyAll(byte[] pdf, boolean... stamped) throws Exception {
		List<X509Certificate> signers = new ArrayList<>();
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			List<PDSignature> sigs = doc.getSignatureDictionaries();
			assertEquals(stamped.length, sigs.size());
			for (PDSignature sig : sigs) {
				CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(sig.getSignedContent(pdf)),
						ContentInfo.getInstance(new ASN1InputStream(sig.getContents(pdf)).readObject()));  // zero-padded
				SignerInformation si = cms.getSignerInfos().getSigners().iterator().next();
				X509CertificateHolder holder = (X509CertificateHolder) cms.getCertificates().getMatches(si.getSID()).iterator().next();
				assertTrue(si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(holder)));
				assertEquals(stamped[signers.size()], si.getUnsignedAttributes() != null);
				if (si.getUnsignedAttributes() != null) {
					TimeStampToken tst = new TimeStampToken(new CMSSignedData(si.getUnsignedAttributes()
							.get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken).getAttrValues().getObjectAt(0).toASN1Primitive().getEncoded()));
					tst.validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsa.cert));
					assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(si.getSignature()),
							tst.getTimeStampInfo().getMessageImprintDigest());
				}
				signers.add(new org.bouncycastle.cert.jcajce.JcaX509CertificateConverter().getCertificate(holder));
			}
		}
		return signers;
	}

	private static String run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), String.join(" ", cmd) + ": " + out);
		return out;
	}
}
