package stubs.vault;

import static org.junit.jupiter.api.Assertions.*;
import static stubs.vault.StubClient.*;

import com.belvivik.common.security.AccessRights;
import com.belvivik.common.ws.criteria.DocumentEventCriteria;
import com.belvivik.common.ws.criteria.DocumentReviewCriteria;
import com.belvivik.common.ws.report.UsageTopSharedDocByUserRecord;
import com.belvivik.common.ws.report.UsageTopViewedDocumentRecord;
import com.belvivik.coreproxy.ws.proxy.util.SynchronizedInputStream;
import com.belvivik.vaultcommon.enumeration.DocumentType;
import com.belvivik.vaultproxy.ws.data.DocumentInfo;
import com.belvivik.vaultproxy.ws.data.DocumentItemInfo;
import com.belvivik.vaultproxy.ws.proxy.parameter.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs of the document side through the client's proxies against the stand-in service. */
class VaultDocumentsTest {
	@BeforeAll
	static void up() throws Exception {
		start();
	}

	static byte[] bytes(int n) {
		byte[] b = new byte[n];
		// Seeding Random with n makes the content depend only on the length, so the 1000-byte and
		// 2048-byte arrays are reproducible; the big one is 600*1024+5 = 614405 bytes.
		new Random(n).nextBytes(b);
		return b;
	}

	static CreateDocumentResult upload(String owner, String path, byte[] data) {
		CreateDocumentRequest req = new CreateDocumentRequest();
		req.setOwner(owner);
		req.setPath(path);
		req.setType(DocumentType.TEXT.name());
		req.setExtension("txt");
		req.setRevision(0);
		req.setDataLength(data.length);
		req.setDataStream(new SynchronizedInputStream(new ByteArrayInputStream(data), data.length));
		req.setCreated(new Date());
		req.setModified(new Date());
		CreateDocumentResult res = run(req);
		assertEquals(0, res.getStatus());
		return res;
	}

	static List<DocumentInfo> list(String owner, String path) {
		ListFolderRequest req = new ListFolderRequest();
		req.setOwner(owner);
		req.setPath(path);
		req.setRefresh(true);
		ListFolderResult res = run(req);
		assertEquals(0, res.getStatus());
		return res.getDocuments();
	}

	static DocumentInfo find(List<DocumentInfo> docs, String path) {
		return docs.stream().filter(d -> d.getPath().equals(path)).findFirst().orElseThrow(() -> new AssertionError(path + " not in " + docs));
	}

	static byte[] download(String owner, DocumentInfo doc) throws Exception {
		// Takes the last item, the newest revision, and requires a license on it before asking for
		// its bytes.
		DocumentItemInfo item = doc.getItems().get(doc.getItems().size() - 1);
		assertTrue(item.isLicenseExist());
		DownloadDocumentRequest req = new DownloadDocumentRequest();
		req.setOwner(owner);
		req.setPath(doc.getPath());
		req.setDocumentId(doc.getId());
		req.setItemId(item.getId());
		req.setRevision(item.getVersion());
		req.setType(item.getType());
		req.setDocumentType(DocumentType.TEXT);
		req.setExtension(item.getExtension());
		req.setDataLength(item.getSize());
		DownloadDocumentResult res = run(req);
		assertEquals(0, res.getStatus());
		try (InputStream in = res.getStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	void uploadListDownloadRenameMoveCopyDelete() throws Exception {
		String me = "carol@example.com";
		account(me, "Carol-pass-1");
		CreateFolderRequest cf = new CreateFolderRequest();
		cf.setOwner(me);
		cf.setPath("/work/");
		assertEquals(0, run(cf).getStatus());

		byte[] small = bytes(1000), big = bytes(600 * 1024 + 5);
		upload(me, "/work/small.txt", small);
		upload(me, "/work/big.txt", big);
		List<DocumentInfo> docs = list(me, "/work/");
		assertEquals(2, docs.size());
		assertArrayEquals(small, download(me, find(docs, "/work/small.txt")));
		assertArrayEquals(big, download(me, find(docs, "/work/big.txt")));

		MoveDocumentRequest rename = new MoveDocumentRequest();
		rename.setOwner(me);
		rename.setPath("/work/small.txt");
		rename.setDstOwner(me);
		rename.setDstPath("/work/renamed.txt");
		assertEquals(0, run(rename).getStatus());
		MoveDocumentRequest move = new MoveDocumentRequest();
		move.setDocumentId(find(docs, "/work/big.txt").getId());
		move.setOwner(me);
		move.setPath("/work/big.txt");
		move.setDstOwner(me);
		move.setDstPath("/archive/big.txt");
		assertEquals(0, run(move).getStatus());
		MoveFolderRequest renameFolder = new MoveFolderRequest();
		renameFolder.setOwner(me);
		renameFolder.setPath("/archive/");
		renameFolder.setDstOwner(me);
		renameFolder.setDstPath("/old/");
		assertEquals(0, run(renameFolder).getStatus());
		assertArrayEquals(big, download(me, find(list(me, "/old/"), "/old/big.txt")));

		CopyDocumentRequest copy = new CopyDocumentRequest();
		copy.setOwner(me);
		copy.setPath("/work/renamed.txt");
		copy.setDstOwner(me);
		copy.setDstPath("/work/copy.txt");
		assertEquals(0, run(copy).getStatus());
		DocumentInfo copied = find(list(me, "/work/"), "/work/copy.txt");
		assertArrayEquals(small, download(me, copied), "the copy opens");

		DeleteDocumentRequest del = new DeleteDocumentRequest();
		del.setOwner(me);
		del.setPath(copied.getPath());
		del.setDocumentId(copied.getId());
		del.setRevisions(new ArrayList<>(List.of(-1)));
		assertEquals(0, run(del).getStatus());
		assertEquals(List.of("/work/renamed.txt"), list(me, "/work/").stream().map(DocumentInfo::getPath).toList());
		assertEquals(0, logout());
	}

	@Test
	void shareReviewHistoryAndReport() throws Exception {
		String owner = "dave@example.com", friend = "erin@example.com";
		account(friend, "Erin-pass-1");
		assertEquals(0, logout());
		account(owner, "Dave-pass-1");
		byte[] data = bytes(2048);
		upload(owner, "/plan.txt", data);
		DocumentInfo doc = find(list(owner, "/"), "/plan.txt");
		DocumentItemInfo item = doc.getItems().get(0);

		ShareResourceRequest share = new ShareResourceRequest();
		share.setResourceType("DOCUMENT");
		share.setResourceId(doc.getId());
		share.setOwner(owner);
		share.setPath(doc.getPath());
		share.setTargetType("USER");
		share.setTargetId(friend);
		share.setRights(AccessRights.full());
		assertEquals(0, run(share).getStatus());

		ReviewDocumentRequest review = new ReviewDocumentRequest();
		review.setItemId(item.getId());
		review.setStatus("APPROVED");
		review.setReview("fine");
		assertEquals(0, run(review).getStatus());
		GetDocumentReviewRequest reviews = new GetDocumentReviewRequest();
		reviews.setCriteria(new DocumentReviewCriteria());
		reviews.getCriteria().setDocumentId(doc.getId());
		GetDocumentReviewResult rr = run(reviews);
		assertEquals(List.of("APPROVED"), rr.getReviews().stream().map(r -> r.getStatus()).toList());

		for (int i = 0; i < 2; i++) {
			SendDocumentEventRequest open = new SendDocumentEventRequest();
			open.setDocId(doc.getId());
			open.setOwner(owner);
			open.setPath(doc.getPath());
			open.setName("plan.txt");
			open.setFormat("TEXT.txt");
			open.setRevision(item.getVersion());
			open.setType("OPEN");
			open.setWhen(new Date());
			assertEquals(0, run(open).getStatus());
		}
		GetDocumentEventRequest history = new GetDocumentEventRequest();
		history.setCriteria(new DocumentEventCriteria());
		history.getCriteria().setDocumentId(doc.getId());
		history.setRefresh(true);
		GetDocumentEventResult hr = run(history);
		assertEquals(List.of("OPEN", "OPEN"), hr.getList().stream().map(e -> e.getEventType()).toList());

		GetDashboardReportRequest views = report(UsageTopViewedDocumentRecord.class);
		List<UsageTopViewedDocumentRecord> vr = ((GetDashboardReportResult) run(views)).getRecords(UsageTopViewedDocumentRecord.class);
		assertEquals("plan.txt", vr.get(0).getDocumentName());
		assertEquals(2L, vr.get(0).getNoOfViews());
		List<UsageTopSharedDocByUserRecord> sr = ((GetDashboardReportResult) run(report(UsageTopSharedDocByUserRecord.class)))
				.getRecords(UsageTopSharedDocByUserRecord.class);
		assertEquals(1.0, sr.get(0).getNoOfSharedUsers());
		assertEquals(0, logout());

		// The friend logs in on the same client, so login first clears the owner's credential; the
		// shared document is then downloaded under the owner's path.
		assertEquals(0, login(friend, "Erin-pass-1")); // on the same installation
		GetInboxItemsResult inbox = run(new GetInboxItemsRequest());
		assertEquals(1, inbox.getAccess().size());
		assertArrayEquals(data, download(owner, inbox.getAccess().get(0).getDocument()), "the friend opens the shared document");
		assertEquals(0, logout());
	}

	static GetDashboardReportRequest report(Class<?> type) {
		GetDashboardReportRequest req = new GetDashboardReportRequest();
		req.setRecordType(type);
		req.setCompanyId(manager().getUserCredential().getCompanyId());
		req.setUserId(manager().getUserCredential().getUserId());
		req.setStart(new Date(System.currentTimeMillis() - 3600_000));
		req.setEnd(new Date(System.currentTimeMillis() + 3600_000));
		req.setLimit(10);
		return req;
	}
}
