/*
 * Runs every cryptographic request through one lazily created engine: doCrypto switches on a
 * command's action and routes it to certificate creation, block or stream encryption, signing and
 * verification, HMAC, or license locking and unlocking. Each operation first attaches a freshly
 * chosen cipher, signer or HMAC to the certificate, which holds the key and does the actual work.
 * Static helpers and the PBE and HMAC shortcuts build commands and send them back through the
 * singleton. Expiry checks and creation stamps read a clock kept by the engine that never moves
 * backwards.
 */
package com.belvivik.common.security;

import com.belvivik.common.data.DataObject;
import com.belvivik.common.data.StreamDataObject;
import com.belvivik.common.util.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.SecretKey;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class CryptoEngine {

	private static final Logger logger = LogManager.getLogger(CryptoEngine.class);

	/**
	 * Inner, not static, so code outside an engine instance must create it as engine.new
	 * CryptoEngineException(); the same holds for the three exceptions below.
	 */
	public class CryptoEngineException extends Exception {
		private static final long serialVersionUID = 1L;

		public CryptoEngineException() {
			super();
		}

		public CryptoEngineException(String msg) {
			super(msg);
		}

		public CryptoEngineException(String msg, Throwable t, boolean x, boolean y) {
			super(msg, t, x, y);
		}

		public CryptoEngineException(String msg, Throwable t) {
			super(msg, t);
		}

		public CryptoEngineException(Throwable t) {
			super(t);
		}
	}

	/**
	 * Thrown by _unlockLicense when the license expiry lies before the engine clock.
	 */
	public class LicenseExpiredException extends Exception {
		private static final long serialVersionUID = 1L;

		public LicenseExpiredException() {

		}

		public LicenseExpiredException(String message, Throwable cause, boolean enableSuppression,
				boolean writableStackTrace) {
			super(message, cause, enableSuppression, writableStackTrace);
		}

		public LicenseExpiredException(String message, Throwable cause) {
			super(message, cause);
		}

		public LicenseExpiredException(String message) {
			super(message);
		}

		public LicenseExpiredException(Throwable cause) {
			super(cause);
		}

	}

	/**
	 * Thrown by _unlockLicense when the license is not yet valid, lacks a required signature, or
	 * its signature does not match.
	 */
	public class InvalidLicenseException extends Exception {
		private static final long serialVersionUID = 1L;

		public InvalidLicenseException() {

		}

		public InvalidLicenseException(String msg) {
			super(msg);
		}

		public InvalidLicenseException(String message, Throwable cause, boolean enableSuppression,
				boolean writableStackTrace) {
			super(message, cause, enableSuppression, writableStackTrace);
		}

		public InvalidLicenseException(String message, Throwable cause) {
			super(message, cause);
		}

		public InvalidLicenseException(Throwable cause) {
			super(cause);
		}
	}

	/**
	 * Thrown when a certificate type has no cipher or cannot be created here.
	 */
	public class InvalidCertTypeException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	private static CryptoEngine ce = null;
	/**
	 * Latest time seen by getSystemDate; it only advances, so setting the machine clock back does
	 * not make an expired license pass again.
	 */
	private Date sysdate = null;

	/**
	 * Millisecond spans; ONE_MONTH is a flat 30 days (30 × 86400000) and ONE_YEAR a flat 365 days.
	 */
	public static final long ONE_MINUTE = 60000;
	public static final long ONE_HOUR = 3600000;
	public static final long ONE_DAY = 86400000;
	public static final long ONE_WEEK = 604800000;
	public static final long ONE_MONTH = 2592000000L;
	public static final long ONE_YEAR = 31536000000L;

	/**
	 * Span added to the current time by getDefaultExpiry.
	 */
	private long default_expiry = ONE_HOUR;
	public static final int GOB_SIZE = 512 * 1024;
	public static final int MIN_XTS_BLOCK = 16;

	private static Object singleton_lock = new Object();

	/**
	 * The outer test skips the lock once the engine exists, and the inner test stops a thread that
	 * waited on the lock from building a second engine.
	 */
	public static CryptoEngine getInstance() {
		if (ce == null) {
			synchronized (singleton_lock) {
				if (ce == null) {
					ce = new CryptoEngine();
				}
			}
		}
		return (ce);
	}

	/**
	 * sysdate must be set before getSystemDate runs, since Date.after(null) throws
	 * NullPointerException.
	 */
	private CryptoEngine() {
		sysdate = new Date();
		getSystemDate();
	}

	/**
	 * Returns the later of the stored time and now, and keeps it; if the stored time is 5000 ms
	 * and the clock reads 4000 ms, 5000 is returned and kept.
	 */
	private Date getSystemDate() {
		Date now = new Date();
		if (now.after(sysdate)) {
			sysdate = now;
		}
		return (sysdate);
	}

	/**
	 * Offsets the engine clock, creating the singleton if needed; a negative delta yields a past
	 * time.
	 */
	public static Date getDateFromNow(final long delta) {
		Date now = getInstance().getSystemDate();
		return (new Date(now.getTime() + delta));
	}

	/**
	 * Counts below 1 become 1, so getHoursFromNow(0) is one hour ahead; getHoursFromNow(3) adds 3
	 * × 3600000 = 10800000 ms, computed in long because ONE_HOUR is long. The day, week, month and
	 * year variants below follow the same rule.
	 */
	public static Date getHoursFromNow(final int hours) {
		int c = 1;
		if (hours > 0) {
			c = hours;
		}
		return (getDateFromNow(ONE_HOUR * c));
	}

	public static Date getDaysFromNow(final int days) {
		int c = 1;
		if (days > 0) {
			c = days;
		}
		return (getDateFromNow(ONE_DAY * c));
	}

	public static Date getWeeksFromNow(final int weeks) {
		int c = 1;
		if (weeks > 0) {
			c = weeks;
		}
		return (getDateFromNow(ONE_WEEK * c));
	}

	public static Date getMonthsFromNow(final int months) {
		int c = 1;
		if (months > 0) {
			c = months;
		}
		return (getDateFromNow(ONE_MONTH * c));
	}

	public static Date getYearsFromNow(final int years) {
		int c = 1;
		if (years > 0) {
			c = years;
		}
		return (getDateFromNow(ONE_YEAR * c));
	}

	/**
	 * A null command, or a missing certificate for any action but CREATE_CERT, throws
	 * IllegalArgumentException before the try block and so reaches the caller unwrapped. Inside
	 * the try, every failure, including a ClassCastException when the command is not the subclass
	 * its action expects, is logged and replaced by a CryptoEngineException with no message or
	 * cause.
	 */
	public DataObject doCrypto(final CryptoCommand cmd) throws CryptoEngineException {

		if (cmd == null || (cmd.getAction() != SecurityAction.CREATE_CERT && cmd.getCertificate() == null)) {
			throw new IllegalArgumentException("Invalid crypto command!");
		}

		DataObject result = new DataObject();
		byte[] output = null;

		try {
			switch (cmd.getAction()) {
			// Certificate creation, encryption and license locking return their own objects; the
			// byte-producing actions break out so their output is wrapped in the new DataObject.
			case CREATE_CERT:
				Certificate newcert = createCert((CertificateCommand) cmd);
				return (newcert);
			case ENCRYPT:
			case DECRYPT:
				result = doEncryption((EncryptionCommand) cmd);
				return (result);
			case SIGN:
			case VERIFY:
				output = doSignature(cmd);
				break;
			case HMAC:
				output = doHmac(cmd);
				break;
			case LOCK:
				License lic = _createLicense((LicenseCommand) cmd);
				return (lic);
			case UNLOCK:
				output = _unlockLicense((LicenseCommand) cmd);
				break;
			// Any other action leaves output null, so the returned object carries no data.
			default:
			}
		} catch (Exception e) {
			logger.error("Unable to execute crypto command.", e);
			throw new CryptoEngineException();
		}

		result.setData(output);
		return (result);
	}

	public Date getDefaultExpiry() {
		return (getDateFromNow(default_expiry));
	}

	/**
	 * Goes through doCrypto, so any failure arrives as a CryptoEngineException; only this SECRET
	 * variant passes a passphrase into certificate initialisation.
	 */
	public Certificate createSecretCert(final String fullName, final String passphrase, final Date expiry)
			throws CryptoEngineException {

		CertificateCommand certcmd = new CertificateCommand();
		certcmd.prepare(CryptoKeyType.SECRET, fullName, passphrase, expiry);
		return ((Certificate) doCrypto(certcmd));
	}

	public Certificate createHmacCert(final String id, final Date expiry) throws CryptoEngineException {

		CertificateCommand certcmd = new CertificateCommand();
		certcmd.prepare(CryptoKeyType.HASH, id, null, expiry);
		return ((Certificate) doCrypto(certcmd));
	}

	public Certificate createSymmetricCert(final String id, final Date expiry) throws CryptoEngineException {

		CertificateCommand certcmd = new CertificateCommand();
		certcmd.prepare(CryptoKeyType.SYMMETRIC, id, null, expiry);
		return ((Certificate) doCrypto(certcmd));
	}

	/**
	 * Creates the private Paillier type; createCert has no case for PAILLIER_PUBLIC.
	 */
	public Certificate createPaillierCert(final String id, final Date expiry) throws CryptoEngineException {
		CertificateCommand certcmd = new CertificateCommand();
		certcmd.prepare(CryptoKeyType.PAILLIER_PRIVATE, id, null, expiry);
		return ((Certificate) doCrypto(certcmd));
	}

	/**
	 * Only PAILLIER_PRIVATE, HASH, SYMMETRIC and SECRET can be created; PUBLIC, STREAM and
	 * PAILLIER_PUBLIC throw InvalidCertTypeException. The creation stamp uses the engine clock,
	 * while the expiry is copied unchanged from the command.
	 */
	private Certificate createCert(final CertificateCommand certcmd)
			throws Certificate.CertException, InvalidCertTypeException {

		CryptoKeyType certType = certcmd.getCertificateType();
		Certificate cert = new Certificate(certType);

		switch (certType) {

		case PAILLIER_PRIVATE:
		case HASH:
		case SYMMETRIC:
			cert.init(certcmd.getId(), null);
			break;
		case SECRET:
			cert.init(certcmd.getId(), certcmd.getPassphrase());
			break;
		default:
			throw new InvalidCertTypeException();
		}

		cert.setCreationDate(getSystemDate());
		cert.setExpiryDate(certcmd.getExpiry());

		return (cert);
	}

	/**
	 * Public entry that keeps the cause, unlike the LOCK branch of doCrypto.
	 */
	public License createLicense(final LicenseCommand cmd) throws CryptoEngineException {

		try {
			return (_createLicense(cmd));
		} catch (Exception e) {
			throw new CryptoEngineException("Failed to create license.", e);
		}
	}

	/**
	 * Encrypts the payload with the recipient's certificate, fills the license fields, and if a
	 * creator certificate is given signs the hash of getAuthData with it. Null or empty data, a
	 * missing recipient or a missing license is rejected up front.
	 */
	private License _createLicense(final LicenseCommand cmd) throws Certificate.CertException,
			Cipher.CipherException, Signer.SignerException, IOException, NoSuchAlgorithmException,
			HashFunction.HashException, InvalidCertTypeException {

		Certificate recipientCert = cmd.getCertificate();
		License lic = cmd.getLicense();
		byte[] data = cmd.getData();

		if (recipientCert == null || data == null || data.length == 0 || lic == null) {
			throw new IllegalArgumentException("No encryption cert or no data to create license.");
		}

		Certificate signingCert = cmd.getCreatorCert();
		byte[] gob = null;
		// The null name means a SYMMETRIC recipient always gets plain AesCipher, never XTS.
		Cipher cipher = CipherFactory.get(recipientCert.getCertType(), null);
		if (cipher == null) {
			logger.error("Could not determine cipher for cert type {}", recipientCert.getCertType());
			throw new InvalidCertTypeException();
		}

		recipientCert.setCipher(cipher);
		gob = recipientCert.encrypt(data);
		lic.setRecipient(recipientCert.getId());
		if (signingCert != null) {
			lic.setCreator(signingCert.getId());
		}
		lic.setCreation(new Date());
		lic.setData(gob);
		lic.setResourceId(cmd.getResourceId());
		lic.setResourceName(cmd.getResourceName());
		lic.setRecipientUsername(cmd.getRecipientUsername());
		lic.setCreatorUsername(cmd.getCreatorUsername());

		// Sign the license with the creator
		if (signingCert != null) {
			Signer signer = SignerFactory.get(signingCert.getCertType());
			if (signer != null) {
				signingCert.setSigner(signer);

				// All fields are set before getAuthData is hashed, because _unlockLicense
				// recomputes that hash and compares it with the signed one.
				byte[] auth_data = lic.getAuthData();
				HashFunction hashfc = new HashFunction();
				byte[] hash = hashfc.hash(auth_data);
				byte[] sig = signingCert.sign(hash, cmd.getPassphrase());
				lic.setSignature(sig);
			} else {
				// Without a signer the license is returned unsigned, with only this warning.
				logger.warn("No signer available for creator cert type: {}", signingCert.getCertType());
			}
		}
		return (lic);
	}

	public byte[] unlockLicense(final LicenseCommand cmd) throws CryptoEngineException {
		try {
			return (_unlockLicense(cmd));
		} catch (Exception e) {
			throw new CryptoEngineException("Failed to unlock license.", e);
		}
	}

	/**
	 * Checks run in order: arguments, expiry, validity start, signature unless unsigned licenses
	 * are allowed, then decryption with a cipher chosen for the certificate. An expiry equal to
	 * the current engine time still passes, since only a strictly earlier expiry fails.
	 */
	private byte[] _unlockLicense(final LicenseCommand cmd) throws Certificate.CertException, Signer.SignerException,
			LicenseExpiredException, InvalidLicenseException, Cipher.CipherException, IOException,
			NoSuchAlgorithmException, HashFunction.HashException, InvalidCertTypeException {

		Certificate decCert = cmd.getCertificate();
		License lic = cmd.getLicense();
		if (decCert == null) {
			throw new IllegalArgumentException("Certificate wasn't set.");
		}
		if (lic == null || lic.getData() == null) {
			throw new IllegalArgumentException("No data to unlock.");
		}

		Date expiry = lic.getExpiry();
		if (expiry != null) {
			if (expiry.before(getSystemDate())) {
				throw new LicenseExpiredException();
			}
		}

		Date validFrom = lic.getValidFrom();
		if (validFrom != null) {
			if (validFrom.after(getSystemDate())) {
				throw new InvalidLicenseException();
			}
		}

		byte[] gob = lic.getData();
		byte[] clear = null;
		Certificate signingCert = cmd.getCreatorCert();
		logger.debug("cmd.isAllowUnsigned: {}", cmd.isAllowUnsigned());
		if (!cmd.isAllowUnsigned()) {
			if (!lic.isSigned() || signingCert == null) {
				throw new InvalidLicenseException("License not signed or creator certificate not specified.");
			}
			// Verify the signer
			Signer signer = SignerFactory.get(signingCert.getCertType());
			if (signer != null) {
				signingCert.setSigner(signer);
				// verify yields the bytes recovered from the signature; null is treated as an
				// invalid license.
				byte[] recovered = signingCert.verify(lic.getSignature());
				if (recovered == null) {
					throw new InvalidLicenseException();
				}
				byte[] auth_data = lic.getAuthData();
				HashFunction hashfc = new HashFunction();
				byte[] hash = hashfc.hash(auth_data);
				// Only the first hash.length bytes are compared, so with a 32-byte hash a 40-byte
				// recovery whose first 32 bytes equal the hash is accepted.
				if (hash == null || recovered.length < hash.length) {
					throw new InvalidLicenseException();
				}
				boolean verified = true;
				for (int idx = 0; verified && idx < hash.length; idx++) {
					if (recovered[idx] != hash[idx]) {
						verified = false;
					}
				}
				if (!verified) {
					throw new InvalidLicenseException();
				}
			} else {
				// With no signer for the creator type, verification is skipped with this warning
				// and decryption still runs.
				logger.warn("No signer available for creator cert type {}", signingCert.getCertType());
			}
		}

		// As in _createLicense, a SYMMETRIC certificate gets plain AES here.
		Cipher cipher = CipherFactory.get(decCert.getCertType(), null);
		if (cipher == null) {
			logger.error("No cipher can handle cert type {}", decCert.getCertType());
			throw new InvalidCertTypeException();
		}
		decCert.setCipher(cipher);
		clear = decCert.decrypt(gob, cmd.getPassphrase());
		return (clear);
	}

	/**
	 * Only HASH certificates are accepted; a fresh Hmac is attached each call, and a null result
	 * is logged and returned, leaving doCrypto's output without data.
	 */
	private byte[] doHmac(final CryptoCommand cmd) throws Certificate.CertException {

		Certificate cert = cmd.getCertificate();
		if (cert.getCertType() != CryptoKeyType.HASH) {
			throw new IllegalArgumentException("Only hash keys can be used for HMAC.");
		}

		Hmac hmac = new Hmac(null);
		cert.setHmac(hmac);

		byte[] mac = cert.getHmac(cmd.getData());
		if (mac == null) {
			logger.error("Unable to compute HMAC");
		}
		return (mac);
	}

	/**
	 * SIGN returns the signature and VERIFY returns what cert.verify recovers from the data;
	 * PUBLIC keys are refused for SIGN, and a key type without a signer returns null with a
	 * warning.
	 */
	private byte[] doSignature(final CryptoCommand cmd) throws Certificate.CertException, Signer.SignerException {

		Certificate cert = cmd.getCertificate();
		final CryptoKeyType keytyp = cert.getCertType();
		final SecurityAction action = cmd.getAction();
		if (action == SecurityAction.SIGN && keytyp == CryptoKeyType.PUBLIC) {
			throw new IllegalArgumentException("Public keys cannot be used to sign.");
		}

		Signer signer = SignerFactory.get(keytyp);
		byte[] sig = null;
		if (signer != null) {
			cert.setSigner(signer);
		} else {
			logger.warn("No signer available for key type {}", keytyp);
			return (sig);
		}

		if (action == SecurityAction.SIGN) {
			sig = cert.sign(cmd.getData(), cmd.getPassphrase());
		} else if (action == SecurityAction.VERIFY) {
			sig = cert.verify(cmd.getData());
		} else {
			throw new IllegalArgumentException("Invalid security action.");
		}

		return (sig);
	}

	/**
	 * Chooses the cipher from the certificate type and the command's cipher name, applies the
	 * command's parameters and attaches it to the certificate. Stream ciphers wrap the command's
	 * input stream in a StreamDataObject; others process the byte payload, the tweaked path using
	 * the command's offset and no passphrase.
	 */
	private DataObject doEncryption(final EncryptionCommand cmd)
			throws Certificate.CertException, Cipher.CipherException {

		Certificate cert = cmd.getCertificate();
		Cipher cipher = CipherFactory.get(cert.getCertType(), cmd.getCipherName());
		if (cipher == null) {
			throw new IllegalArgumentException("Unable to get cipher for name " + cmd.getCipherName());
		}
		cipher.setParameters(cmd.getCipherParams());
		cert.setCipher(cipher);

		if (cipher instanceof StreamCipher) {
			StreamDataObject output = new StreamDataObject();
			if (cmd.isEncryption()) {
				output.setDataStream(((StreamCipher) cipher).getEncryptedStream(cmd.getDataStream()));
			} else {
				output.setDataStream(((StreamCipher) cipher).getDecryptedStream(cmd.getDataStream()));
			}
			return (output);
		} else {
			DataObject output = new DataObject();
			if (cmd.isTweaked()) {
				output.setData(
						cert.processTweakedEncryption(cmd.getData(), cmd.getOffset(), cmd.isEncryption()));
			} else {
				output.setData(cert.processEncryption(cmd.getData(), cmd.getPassphrase(), cmd.isEncryption()));
			}
			return (output);
		}
	}

	/**
	 * Derives a key from password and salt, wraps it in a local SYMMETRIC certificate and runs it
	 * through the static encrypt or decrypt, so a null or empty message returns null rather than
	 * failing.
	 */
	public byte[] simplePbe(final byte[] msg, final String password, final String salt, final boolean encrypt)
			throws CryptoEngineException {
		try {
			SecretKey key = RandomGenerator.generatePbeKey(password, salt);
			logger.debug("msg: {}", StringUtil.getHexString(msg));

			Certificate cert = new Certificate(CryptoKeyType.SYMMETRIC);
			cert.setSymmetricKey(key, salt);
			return (encrypt ? encrypt(cert, msg) : decrypt(cert, msg));
		} catch (Exception e) {
			logger.error("Unable to perform simple PBE. ", e);
			throw new CryptoEngineException();
		}
	}

	/**
	 * Same flow as simplePbe, with the key from generateStrongPbeKey.
	 */
	public byte[] strongPbe(final byte[] msg, final String password, final String salt, final boolean encrypt)
			throws CryptoEngineException {
		try {
			SecretKey key = RandomGenerator.generateStrongPbeKey(password, salt);
			Certificate cert = new Certificate(CryptoKeyType.SYMMETRIC);
			cert.setSymmetricKey(key, salt);
			return (encrypt ? encrypt(cert, msg) : decrypt(cert, msg));
		} catch (Exception e) {
			logger.error("Unable to perform strong PBE. ", e);
			throw new CryptoEngineException();
		}
	}

	/**
	 * Uses the derived key's encoded bytes as the HMAC key and returns the MAC as a hex string.
	 */
	public String simplePbHmac(final String msg, final String password, final String salt) throws CryptoEngineException {
		try {
			SecretKey key = RandomGenerator.generatePbeKey(password, salt);
			logger.debug("msg: {}", msg);
			return (simpleHmac(msg, key.getEncoded()));
		} catch (Exception e) {
			logger.error("Unable to perform simple password based HMAC.", e);
			throw new CryptoEngineException();
		}
	}

	/**
	 * Wraps the key in a HASH certificate and runs the HMAC action through doCrypto.
	 */
	public byte[] simpleHmac(final byte[] msg, final byte[] key) throws CryptoEngineException {
		try {
			Certificate cert = new Certificate(CryptoKeyType.HASH);
			cert.setHmacKey(key, null);
			CryptoCommand cmd = new CryptoCommand(SecurityAction.HMAC);
			cmd.setData(msg);
			cmd.setCertificate(cert);
			DataObject obj = getInstance().doCrypto(cmd);
			return (obj.getData());
		} catch (Exception e) {
			logger.error("Unable to perform simple HMAC.", e);
			throw new CryptoEngineException();
		}
	}

	public String simpleHmac(final String msg, final byte[] key) throws CryptoEngineException {
		try {
			// UTF-8 is a charset every JVM must support, so the catch is not expected to run.
			return (StringUtil.getHexString(simpleHmac(msg.getBytes("UTF-8"), key)));
		} catch (UnsupportedEncodingException e) {
			throw new CryptoEngineException("Unable to convert to UTF8 string");
		}
	}

	/**
	 * Returns null for a null certificate or a null or empty message instead of throwing;
	 * encryption passes no passphrase.
	 */
	public static byte[] encrypt(final Certificate cert, final byte[] msg) throws CryptoEngineException {

		if (cert == null || msg == null || msg.length == 0) {
			return (null);
		}

		EncryptionCommand cmd = new EncryptionCommand(true);
		cmd.setCertificate(cert);
		cmd.setData(msg);
		DataObject obj = getInstance().doCrypto(cmd);
		return (obj.getData());
	}

	public static byte[] decrypt(final Certificate cert, final byte[] data) throws CryptoEngineException {

		if (cert == null || data == null || data.length == 0) {
			return (null);
		}

		EncryptionCommand cmd = new EncryptionCommand(false);
		cmd.setCertificate(cert);
		cmd.setPassphrase(cert.getPassphrase());
		cmd.setData(data);
		DataObject obj = getInstance().doCrypto(cmd);
		return (obj.getData());
	}

	/**
	 * Hashes the data, then signs the digest with the certificate's passphrase through the SIGN
	 * action. Bad arguments throw, but any failure after that is logged and returns null.
	 */
	public static byte[] computeSignature(final byte[] data, final Certificate cert) {

		if (data == null || data.length <= 0 || cert == null) {
			throw new IllegalArgumentException("Message/cert cannot be null.");
		}

		byte[] response = null;

		try {
			HashFunction hasher = new HashFunction();
			byte[] digest = hasher.hash(data);

			CryptoEngine engine = CryptoEngine.getInstance();
			CryptoCommand cmd = new CryptoCommand(SecurityAction.SIGN);
			cmd.setCertificate(cert);
			cmd.setData(digest);
			cmd.setPassphrase(cert.getPassphrase());

			DataObject obj = engine.doCrypto(cmd);
			response = obj.getData();

		} catch (Exception e) {
			logger.warn("Failed to compute review singature.", e);
		}

		return (response);
	}
}
