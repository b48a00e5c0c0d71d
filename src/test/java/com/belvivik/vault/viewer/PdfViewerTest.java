package com.belvivik.vault.viewer;

import static com.belvivik.vault.AppHarness.fx;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import com.belvivik.vault.AppHarness;

import javafx.scene.image.ImageView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PdfViewerTest {

	@BeforeAll
	static void startFx() {
		AppHarness.toolkit();
	}

	@Test
	void showsPageCountAndMovesBetweenPages() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage(PDRectangle.A4));
			doc.addPage(new PDPage(PDRectangle.LETTER));
			doc.addPage(new PDPage(PDRectangle.A5));
			doc.save(out);
		}
		byte[] pdf = out.toByteArray();

		PdfViewer viewer = fx(() -> {
			PdfViewer v = new PdfViewer();
			v.getViewer(new ByteArrayInputStream(pdf));
			return v;
		});
		assertEquals(3, viewer.totalPg.get());
		assertEquals(1, viewer.currentPg.get());
		assertTrue(fx(() -> viewer.pageLabel.getText()).endsWith("1 / 3"));

		ImageView page = fx(() -> (ImageView) viewer.viewer.getChildren().stream()
				.filter(n -> n instanceof ImageView && ((ImageView) n).getImage() != null).findFirst().orElse(null));
		assertNotNull(page);
		double a4Width = fx(() -> page.getImage().getWidth());

		fx(() -> { viewer.nextPage(); return null; });
		assertEquals(2, viewer.currentPg.get());
		assertTrue(fx(() -> page.getImage().getWidth()) != a4Width, "page 2 (Letter) is rendered");
		fx(() -> { viewer.lastPage(); viewer.nextPage(); return null; });
		assertEquals(3, viewer.currentPg.get());
		assertTrue(fx(() -> viewer.pageLabel.getText()).endsWith("3 / 3"));
		fx(() -> { viewer.firstPage(); viewer.prevPage(); return null; });
		assertEquals(1, viewer.currentPg.get());

		// the print and save gates read the document back
		assertTrue(viewer.hasContent());
		assertArrayEquals(pdf, viewer.getInputStream().readAllBytes());
	}
}
