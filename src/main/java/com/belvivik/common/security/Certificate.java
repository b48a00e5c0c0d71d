/*
 * Holds one cryptographic key with its owner's user id, and does encryption, signing, verification
 * and MAC work by delegating to an attached cipher, signer or HMAC engine. certType records what
 * kind of key is held: the typed key setters switch it to match the stored material, and setSigner
 * and setHmac check it before accepting an engine. A DUMMY certificate short-circuits most key,
 * engine and crypto methods, which then return itself, null or nothing. Keys must be set before
 * engines are attached, and engines before they are used. The id is built lazily as userId/keyId.
 */
package com.belvivik.common.security;

import com.belvivik.common.data.DataObject;
import com.belvivik.common.enumeration.DataObjectType;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.security.Security;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

/**
 * The attached engines are not serialized, so a certificate read back from JSON needs its cipher,
 * signer or HMAC attached again.
 */
@JsonIgnoreProperties(value = {"cipher", "signer", "hmac"})
@JsonPropertyOrder({"type", "id", "certType", "userId", "key", "data", "passphrase"})
public class Certificate extends DataObject {
	// Shared instance that getPublicCert and getPaillierPublicCert return for DUMMY certificates;
	// its id stays null until init is called on it.
	public static Certificate dummyCertificate = new Certificate(CryptoKeyType.DUMMY);

	public class CertException extends Exception {
		private static final long serialVersionUID = 1L;

		public CertException(String m) {
			super(m);
		}
	}

	private static final Logger logger = LogManager.getLogger(Certificate.class);

	protected CryptoKeyType certType = null;
	protected String userId = null;
	protected String passphrase = null;
	protected CryptoKey key = null;
	protected Cipher cipher = null;
	protected Signer signer = null;
	protected Hmac hmac = null;
	protected Date creationDate = null;
	protected Date expiryDate = null;
	// license
	protected List<License> licenses = new LinkedList<License>();
	// signatures
	protected Map<String, byte[]> signatures = new HashMap<String, byte[]>();
	
	public Certificate() {
		super(DataObjectType.CERTIFICATE, null);
	}
	
	public Certificate(String id) {
		super(DataObjectType.CERTIFICATE, id);
	}
	
	// Registers the Bouncy Castle provider under the name BC only when it is missing, so it is
	// never added twice.
	public Certificate(CryptoKeyType type) {
		super(DataObjectType.CERTIFICATE, null);
		certType = type;
		
		// add provider
		if (Security.getProvider("BC") == null) {
			// we need BC provider
			Security.addProvider(new BouncyCastleProvider());
		}
	}
	
	@JsonIgnore
	public String getKeyId() {
		return key != null ? key.getId() : null;
	}
	public CryptoKeyType getCertType() {
		return certType;
	}
	public void setCertType(CryptoKeyType type) {
		certType = type;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String uid) {
		userId = uid;
	}
	// While userId or key is missing, buildCertId leaves id null, so the build is retried on later
	// calls. Once built, the id is not refreshed when the key changes.
	@Override
	public String getId() {
		if (id == null) {
			buildCertId();
		}
		return id;
	}
	// Joins user id and key id with a slash and caches the result in id, e.g. user id u1 and key
	// id 7f give u1/7f.
	protected String buildCertId() {
		if (userId == null || key == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(1024);
		sb.append(userId).append("/").append(key.getId());
		id = sb.toString();
		return id;
	}
	
	// DUMMY certificates get the fixed id and user id dummy and no key. Other types need a
	// non-empty uid, and a key of certType is generated from uid and passphrase. A failed
	// generation leaves the certificate unchanged, and the passphrase argument is never stored in
	// the field.
	public Certificate init(String uid, String passphrase) throws CertException {
		if (certType == CryptoKeyType.DUMMY) {
			userId = "dummy";
			id = "dummy";
			return this;
		}
		else if (uid == null || uid.isEmpty()) {
			throw new IllegalArgumentException("Cannot initialize certificate with empty user id");
		}
		try {
			key = RandomGenerator.getInstance().generateKey(certType, uid, passphrase);
		}
		catch (Exception e) {
			logger.error("Unable to create crypto key: ", e);
			throw new CertException("Unable to create crypto key.");
		}
		userId = uid;
		
		return this;
	}
	
	@JsonIgnore
	public Certificate getPublicCert() {
		if (certType == CryptoKeyType.DUMMY) {
			return dummyCertificate;
		}
		else if (certType != CryptoKeyType.SECRET || key == null) {
			logger.warn("Public cert can only be created from an initialized secret cert.");
			return null;
		}
		
		// create new public certificate
		Certificate pubCert = new Certificate(CryptoKeyType.PUBLIC);
		pubCert.setUserId(userId);
		pubCert.setId(id); // save the id so I don't have to build it again
		pubCert.setPublicKey(key.getPublicKey());
		
		return pubCert;
	}

	@JsonIgnore
	public Certificate setSymmetricKey(final SecretKey s, String uid) {
		if (certType == CryptoKeyType.DUMMY) {
			return this;
		}
		certType = CryptoKeyType.SYMMETRIC;
		if (key == null) {
			key = new CryptoKey();
		}
		key.setSymmetricKey(s);
		if (uid != null) {
			userId = uid;
		}
		
		return this;
	}
	
	@JsonIgnore
	public Certificate setPublicKey(final PGPPublicKey pk) {
		if (certType == CryptoKeyType.DUMMY) {
			return this;
		}
		certType = CryptoKeyType.PUBLIC;
		if (key == null) {
			key = new CryptoKey();
		}
		
		key.setPublicKey(pk);
		setIdFromPublicKey();
		
		return this;
	}
	@JsonIgnore
	public Certificate setSecretKey(PGPSecretKey sk) {
		if (certType == CryptoKeyType.DUMMY) {
			return this;
		}
		certType = CryptoKeyType.SECRET;
		if (key == null) {
			key = new CryptoKey();
		}
		key.setSecretKey(sk);
		setIdFromPublicKey();
		
		return this;
	}
	@JsonIgnore
	public Certificate setHmacKey(final byte[] hk, String uid) {
		if (certType == CryptoKeyType.DUMMY) {
			return this;
		}
		certType = CryptoKeyType.HASH;
		if (key == null) {
			key = new CryptoKey();
		}
		key.setHashKey(hk);
		if (uid != null) {
			userId = uid;
		}
		
		return this;
	}
	
	@JsonIgnore
	public Certificate getPaillierPublicCert() {
		if (certType == CryptoKeyType.DUMMY) {
			return dummyCertificate;
		}
		else if (certType != CryptoKeyType.PAILLIER_PRIVATE || key == null) {
			logger.warn("Public Paillier cert can only be created from an initialized paillier private cert.");
			return null;
		}
		
		// create new public certificate
		Certificate pubCert = new Certificate(CryptoKeyType.PAILLIER_PUBLIC);
		pubCert.setUserId(userId);
		pubCert.setId(id); // save the id so I don't have to build it again
		pubCert.setPaillierPublicKey(key.getPaillierKey().getPublic());
		
		return pubCert;
	}

	@JsonIgnore
	public Certificate setPaillierPublicKey(final PaillierKeyInfo ki) {
		if (certType == CryptoKeyType.DUMMY) {
			return this;
		}
		certType = CryptoKeyType.PAILLIER_PUBLIC;
		if (key == null) {
			key = new CryptoKey();
		}
		
		key.setPaillierKey(ki);
		return this;
	}

	// Takes the first entry of the public key's user id iterator; a key without user ids makes
	// next throw NoSuchElementException.
	protected void setIdFromPublicKey() {
		if (certType == CryptoKeyType.DUMMY) {
			return;
		}
		// extract the userId from public key
		userId = (String) key.getPublicKey().getUserIDs().next();
	}

	// The key must exist first because the cipher receives it at once through loadKey, which may
	// reject a key of the wrong type. Unlike setSigner and setHmac, this method does not check
	// certType.
	public void setCipher(Cipher c) throws CertException, Cipher.CipherException {
		if (certType == CryptoKeyType.DUMMY) {
			return;
		}
		if (c == null) {
			throw new IllegalArgumentException();
		}
		if (key == null) {
			throw new CertException("Keys have to be set before cipher");
		}
		
		cipher = c;
		cipher.loadKey(key);
	}
	
	public byte[] encrypt(byte[] bytes) throws CertException, Cipher.CipherException {
		if (certType == CryptoKeyType.DUMMY) {
			return null;
		}
		return processEncryption(bytes, null, true);
	}
	public byte[] decrypt(byte[] bytes, String passphrase) throws CertException, Cipher.CipherException {
		if (certType == CryptoKeyType.DUMMY) {
			return null;
		}
		return processEncryption(bytes, passphrase, false);
	}
	// Rejects null or empty input and a missing cipher. It resets the cipher first so state from
	// an earlier operation cannot affect this one, and the passphrase reaches the cipher only on
	// decryption.
	public byte[] processEncryption(byte[] bytes, String passphrase, boolean encrypt) throws CertException, Cipher.CipherException {
		if (certType == CryptoKeyType.DUMMY) {
			return null;
		}
		if (bytes == null || bytes.length == 0) {
			throw new IllegalArgumentException();
		}
		if (cipher == null) {
			throw new CertException("Cipher not set.");
		}
		cipher.reset();
		if (encrypt) {
			return cipher.encrypt(bytes);
		}
		else {
			return cipher.decrypt(bytes, passphrase);
		}
	}
	
	public byte[] encrypt(byte[] bytes, long offset) throws CertException, Cipher.CipherException {
		if (certType == CryptoKeyType.DUMMY) {
			return null;
		}
		return processTweakedEncryption(bytes, offset, true);
	}
	public byte[] decrypt(byte[] bytes, long offset) throws CertException, Cipher.CipherException {
		if (certType == CryptoKeyType.DUMMY) {
			return null;
		}
		return processTweakedEncryption(bytes, offset, false);
	}	

	// Maps a byte offset in a longer stream to a 512 KiB group index gi and a block index bi
	// within that group, and the tweakable cipher processes the data at that position. The offset
	// must be a block multiple. With 16-byte blocks, offset 1048608 gives gi 2 and bi 2, which is
	// 32 bytes into the third group.
	public byte[] processTweakedEncryption(byte[] bytes, long offset, boolean encrypt) throws CertException, Cipher.CipherException {
		if (certType == CryptoKeyType.DUMMY) {
			return null;
		}
		if (bytes == null || bytes.length == 0 || offset < 0) {
			throw new IllegalArgumentException();
		}
		else if (cipher == null) {
			throw new CertException("Cipher not set.");
		}
		else if (!(cipher instanceof TweakableBlockCipher)) {
			logger.warn("tweaked encryption is requested but cipher is of type {}", cipher.getClass());
			throw new CertException("Cipher is not tweakble.");
		}
		else if (offset % cipher.getBlockSize() != 0) {
			// it is important that position is multiples of cipher block size
			throw new IllegalArgumentException("Offset must be multiples of cipher block size.");
		}
		
		logger.trace(" >>> Processing tweakable encryption. offset={}, data length={}", offset, bytes.length);
		TweakableBlockCipher tcipher = (TweakableBlockCipher) cipher;

		tcipher.reset();

		// group index and block index within a 512 KiB group
		int gi = (int)(offset / 524288L);
		// The remainder is below 524288, so it fits in an int before the division by the block
		// size.
		int bi = (int)(offset % 524288L) / cipher.getBlockSize();
		
		if (encrypt) {
			logger.trace("Encrypt at gi={}, bi={}, offset={}", gi, bi, offset);
			return tcipher.encrypt(bytes, gi, bi);
		}
		else {
			logger.trace("Decrypt at gi={}, bi={}, offset={}", gi, bi, offset);
			return tcipher.decrypt(bytes, gi, bi);
		}
	}
	
	// Only SECRET or PUBLIC certificates accept a signer, and the key must already be present
	// because the signer loads it immediately.
	public void setSigner(Signer s) throws CertException, Signer.SignerException {
		if (certType == CryptoKeyType.DUMMY) {
			return;
		}

		if (s == null) {
			throw new IllegalArgumentException();
		}
		if (certType != CryptoKeyType.SECRET && certType != CryptoKeyType.PUBLIC) {
			throw new CertException("Signing certificate must be asymmetric.");
		}
		if (key == null) {
			throw new CertException("Keys have to be set before signer");
		}
		
		signer = s;
		signer.loadKey(key);
	}
	
	// Resets the signer before each call so that one operation's state does not carry into the
	// next; verify does the same.
	public byte[] sign(byte[] bytes, String passphrase) throws CertException, Signer.SignerException {
		if (certType == CryptoKeyType.DUMMY) {
			return null;
		}
		if (signer == null) {
			throw new CertException("Signer not set.");
		}
		signer.reset();
		return signer.sign(bytes, passphrase);
	}
	
	public byte[] verify(byte[] bytes) throws CertException, Signer.SignerException {
		if (certType == CryptoKeyType.DUMMY) {
			return null;
		}
		if (signer == null) {
			throw new CertException("Signer not set.");
		}
		signer.reset();
		return signer.verify(bytes);
	}

	// Only HASH certificates, as produced by setHmacKey, accept an HMAC engine, and the key must
	// be set first.
	public void setHmac(Hmac h) throws CertException {
		if (certType == CryptoKeyType.DUMMY) {
			return;
		}
		if (h == null) {
			throw new IllegalArgumentException();
		}
		if (certType != CryptoKeyType.HASH) {
			throw new CertException("Hashing certificate must be of type HMAC");
		}
		if (key == null) {
			throw new CertException("Keys have to be set before HMAC");
		}
		
		hmac = h;
		hmac.loadKey(key);
	}
	
	public byte[] getHmac(byte[] bytes) throws CertException {
		if (certType == CryptoKeyType.DUMMY) {
			return null;
		}
		if (hmac == null) {
			throw new CertException("HMAC not set.");
		}
		return hmac.getMac(bytes);
	}
	
	public void setCreationDate(Date date) {
		creationDate = date;
	}
	public Date getCreationDate() {
		return creationDate;
	}
	public void setExpiryDate(Date date) {
		expiryDate = date;
	}
	public Date getExpiryDate() {
		return expiryDate;
	}

	public CryptoKey getKey() {
		return key;
	}
	
	// Replaces the key without changing certType, the cached id or any attached engine.
	public void setKey(CryptoKey k) {
		key = k;
	}
	
	public String getPassphrase() {
		return passphrase;
	}

	public void setPassphrase(String passphrase) {
		this.passphrase = passphrase;
	}

	// Returns the live list, so changes made by callers affect this certificate.
	public List<License> getLicenses() {
		return licenses;
	}
	
	public void setLicenses(List<License> li) {
		licenses = li;
	}

	@JsonIgnore
	public void addLicense(License l) {
		if (l != null) {
			licenses.add(l);
		}
	}
}
