package com.belvivik.vaultproxy.ws.proxy;

import com.belvivik.common.security.Certificate;
import com.belvivik.common.security.CryptoEngine;
import com.belvivik.common.security.License;
import com.belvivik.common.security.LicenseCommand;
import com.belvivik.common.security.SecurityAction;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.coreproxy.ws.client.ServiceClient;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.coreproxy.ws.proxy.util.SynchronizedInputStream;
import com.belvivik.vaultcommon.data.Document;
import com.belvivik.vaultproxy.ws.client.dlp.DocumentItemClient;
import com.belvivik.vaultproxy.ws.client.dlp.LicenseClient;
import com.belvivik.vaultproxy.ws.proxy.internal.DocumentSliceProxy;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.UploadDocumentSliceRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.PutLicenseRequest;
import com.belvivik.vaultproxy.ws.proxy.util.SecureCacheInputStream;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** Rules the upload and download jobs rest on, through the proxies with the service's clients replaced. */
class DocumentPipelineTest {
	@TempDir
	static Path home;

	@BeforeAll
	static void cacheInTempHome() {
		// the slice and licence cache lives under user.home
		System.setProperty("user.home", home.toString());
	}

	private static CoreServiceProxyManager managerWith(ServiceClient client) {
		return new CoreServiceProxyManager(null, api -> { }) {
			@Override
			public <T extends ServiceClient> T getClient(Class<T> clazz) {
				return clazz.cast(client);
			}
		};
	}

	@Test
	void finalFragmentUnder16BytesIsPaddedOnUploadAndTrimmedOnDownload() throws Exception {
		int length = 524288 + 10; // the second slice holds 10 bytes
		byte[] plain = new byte[length];
		new Random(7).nextBytes(plain);
		Map<Long, byte[]> stored = new ConcurrentHashMap<>();
		DocumentItemClient client = new DocumentItemClient() {
			@Override
			public boolean tokenUpload(String token, byte[] data, Long offset) {
				stored.put(offset, data);
				return true;
			}
		};
		Certificate docKey = CryptoEngine.getInstance().createSymmetricCert("D1", null);
		UploadDocumentSliceRequest request = new UploadDocumentSliceRequest();
		request.setOwner("alice");
		request.setPath("/a.bin");
		request.setRevision(0);
		request.setType("UNKNOWN");
		request.setExtension("bin");
		request.setDataLength(length);
		request.setDataStream(new SynchronizedInputStream(new ByteArrayInputStream(plain), length));
		request.setCertificate(docKey);
		request.setToken("T1");

		assertEquals(0, new DocumentSliceProxy(managerWith(client)).doUploadSlice(request).getStatus());
		assertEquals(Set.of(0L, 524288L), stored.keySet());
		assertEquals(16, stored.get(524288L).length);
		long blobSize = client.getEncryptedSize(length);
		assertEquals(length + 6, blobSize);
		assertEquals(blobSize, stored.get(0L).length + stored.get(524288L).length);
		assertEquals(524288L + 100, client.getEncryptedSize(524288L + 100)); // 16 bytes or more: no padding

		// the download reads the cached slices of an item whose size is the blob's
		Document document = request.getDocument();
		document.setTotalSize(blobSize);
		try (SecureCacheInputStream in = new SecureCacheInputStream(document, docKey)) {
			assertArrayEquals(plain, in.readAllBytes());
		}
	}

	@Test
	void licenceForRecipientCertUnlocksWithItsKeyAndGivesBackTheDocumentKey() throws Exception {
		CryptoEngine ce = CryptoEngine.getInstance();
		Certificate alice = ce.createSecretCert("alice@example.com", "alice-pass", null);
		Certificate bob = ce.createSecretCert("bob@example.com", "bob-pass", null);
		// public certs as GET /cert serves them
		Certificate bobPublic = JsonUtil.forJsonString(JsonUtil.toJsonString(bob.getPublicCert()), Certificate.class);
		Certificate alicePublic = JsonUtil.forJsonString(JsonUtil.toJsonString(alice.getPublicCert()), Certificate.class);
		Certificate docKey = ce.createSymmetricCert("D1", null);
		List<License> sent = new ArrayList<>();
		LicenseClient client = new LicenseClient() {
			@Override
			public List<Integer> upload(List<License> licenses) {
				sent.addAll(licenses);
				return licenses.stream().map(l -> 0).toList();
			}
		};
		CoreServiceProxyManager manager = managerWith(client);
		manager.getUserCredential().setUserCertificate(alice);
		manager.getUserCredential().setPassphrase("alice-pass");
		PutLicenseRequest request = new PutLicenseRequest();
		request.getItemCertificates().put("I1", docKey);
		request.setPublicCertificates(List.of(bobPublic));

		assertEquals(0, new LicenseProxy(manager).doPutLicense(request).getStatus());
		assertEquals(1, sent.size());
		License licence = JsonUtil.forJsonString(JsonUtil.toJson(sent.get(0)), License.class); // as GET /license returns it
		assertEquals("I1", licence.getResourceId());
		assertEquals(bob.getId(), licence.getRecipient());
		assertEquals(alice.getId(), licence.getCreator());

		byte[] text = "slice of a document".getBytes();
		Certificate back = unlock(licence, bob, alicePublic, "bob-pass");
		assertArrayEquals(text, CryptoEngine.decrypt(back, CryptoEngine.encrypt(docKey, text)));
		// the uploader's own key does not open a licence made for Bob
		assertThrows(CryptoEngine.CryptoEngineException.class, () -> unlock(licence, alice, alicePublic, "alice-pass"));
	}

	/** As DocumentProxy.getSecureStream unwraps the document key. */
	private static Certificate unlock(License licence, Certificate owner, Certificate creator, String passphrase)
			throws Exception {
		LicenseCommand command = new LicenseCommand(SecurityAction.UNLOCK);
		command.prepareToUnlock(licence, owner, creator, passphrase);
		return JsonUtil.forJsonString(CryptoEngine.getInstance().doCrypto(command).getData(), Certificate.class);
	}
}
