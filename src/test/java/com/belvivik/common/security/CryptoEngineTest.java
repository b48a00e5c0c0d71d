/*
 * Exercises the shared crypto engine end to end. Symmetric certificates must encrypt and decrypt.
 * A license locks a document certificate for a key pair and unlocks only with the right passphrase
 * and an unaltered license. XTS slices must round-trip at an offset, and the HMAC helpers must
 * match plain JCE computations.
 */
package com.belvivik.common.security;

import com.belvivik.common.data.DataObject;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CryptoEngineTest {
	private final CryptoEngine ce = CryptoEngine.getInstance();
	/**
	 * The message is not a multiple of the 16-byte AES block, so the ciphers must handle a partial
	 * final block.
	 */
	private final byte[] msg = "a document of some fifty bytes, not block aligned.".getBytes(StandardCharsets.UTF_8);

	@Test
	void aesCertEncryptsAndDecrypts() throws Exception {
		Certificate aes = ce.createSymmetricCert("doc-1", null);
		byte[] enc = CryptoEngine.encrypt(aes, msg);
		assertFalse(Arrays.equals(msg, enc));
		assertArrayEquals(msg, CryptoEngine.decrypt(aes, enc));
	}

	@Test
	void licenseLockedForPgpCertUnlocksOnlyWithPassphraseAndIntactSignature() throws Exception {
		Certificate owner = ce.createSecretCert("alice@example.com", "pass-1", null);
		// the public cert as the server stores and serves it
		Certificate ownerPub = JsonUtil.forJsonString(JsonUtil.toJsonString(owner.getPublicCert()), Certificate.class);
		Certificate docCert = ce.createSymmetricCert("doc-1", null);
		byte[] docData = CryptoEngine.encrypt(docCert, msg);

		LicenseCommand lock = new LicenseCommand(SecurityAction.LOCK);
		// The JSON of the document certificate is the payload locked into the license; unlocking
		// returns it as data that parses back into a usable certificate.
		lock.prepareToLock(License.LicenseType.DOCUMENT, "item-1", ownerPub, owner, "pass-1", null, null,
				AccessRights.full(), JsonUtil.toJson(docCert));
		String licJson = JsonUtil.toJsonString(ce.doCrypto(lock));

		LicenseCommand unlock = new LicenseCommand(SecurityAction.UNLOCK);
		unlock.prepareToUnlock(JsonUtil.forJsonString(licJson, License.class), owner, ownerPub, "pass-1");
		// With unsigned licenses disallowed, unlocking depends on a valid signature.
		unlock.setAllowUnsigned(false);
		Certificate back = JsonUtil.forJsonString(ce.doCrypto(unlock).getData(), Certificate.class);
		assertArrayEquals(msg, CryptoEngine.decrypt(back, docData));

		// A wrong passphrase must throw rather than return data.
		unlock.prepareToUnlock(JsonUtil.forJsonString(licJson, License.class), owner, ownerPub, "wrong");
		assertThrows(CryptoEngine.CryptoEngineException.class, () -> ce.doCrypto(unlock));

		License tampered = JsonUtil.forJsonString(licJson, License.class);
		// Changing only the resource id must make unlocking fail, which shows the resource id is
		// bound into the protected license.
		tampered.setResourceId("item-2");
		unlock.prepareToUnlock(tampered, owner, ownerPub, "pass-1");
		assertThrows(CryptoEngine.CryptoEngineException.class, () -> ce.doCrypto(unlock));
	}

	@Test
	void xtsSliceAtNonZeroOffsetRoundTrips() throws Exception {
		Certificate aes = ce.createSymmetricCert("doc-1", null);
		long offset = CryptoEngine.GOB_SIZE + 48; // second group, block 3
		byte[] enc = xts(aes, msg, offset, true);
		// The output has the input's length, so no padding is added. Decrypting at an offset 16
		// bytes later, or encrypting at offset 0, gives different bytes, so the result depends on
		// the position.
		assertEquals(msg.length, enc.length);
		assertArrayEquals(msg, xts(aes, enc, offset, false));
		assertFalse(Arrays.equals(msg, xts(aes, enc, offset + 16, false)));
		assertFalse(Arrays.equals(enc, xts(aes, msg, 0, true)));
	}

	/**
	 * Runs one XTS pass through an EncryptionCommand, with the offset as the data's position and
	 * the flag choosing between encryption and decryption.
	 */
	private byte[] xts(Certificate cert, byte[] data, long offset, boolean encrypt) throws Exception {
		EncryptionCommand cmd = new EncryptionCommand(encrypt);
		cmd.setCipherName("xts");
		cmd.setCertificate(cert);
		cmd.setOffset(offset);
		cmd.setData(data);
		DataObject out = ce.doCrypto(cmd);
		return out.getData();
	}

	@Test
	void requestAndLoginHmacsMatchWhatTheServerComputes() throws Exception {
		// The key string goes through StringUtil.getByteArray both for the reference Mac and for
		// the engine, so both sides use the same key bytes.
		String sessionKey = "00a1b2c3d4e5f60718293a4b5c6d7e8f";
		String authString = "UserService.READalice@example.comsid-11700000000000.5{}";
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(StringUtil.getByteArray(sessionKey), "HmacSHA256"));
		String expected = StringUtil.getHexString(mac.doFinal(authString.getBytes(StandardCharsets.UTF_8)));
		// as ServiceClient.sign computes the request signature
		assertEquals(expected, ce.simpleHmac(authString, StringUtil.getByteArray(sessionKey)));

		// login proof: HMAC keyed by PBKDF2-HMAC-SHA256(password, salt = username, 1000 rounds, 256 bits)
		byte[] pbe = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec("hashpass".toCharArray(), "alice@example.com".getBytes(StandardCharsets.UTF_8), 1000, 256))
				.getEncoded();
		// Calling init again on the same Mac resets it and rekeys it with the derived key for a
		// fresh computation.
		mac.init(new SecretKeySpec(pbe, "HmacSHA256"));
		assertEquals(StringUtil.getHexString(mac.doFinal(authString.getBytes(StandardCharsets.UTF_8))),
				ce.simplePbHmac(authString, "hashpass", "alice@example.com"));
	}
}
