/*
 * Generates random bytes, passphrases and cryptographic keys from one SecureRandom owned by a
 * lazily built singleton, while the PBKDF2 helpers are static and need no instance. The private
 * constructor installs the BouncyCastle provider, so the first getInstance call also registers it.
 * generateKey picks by key type between raw random AES or HMAC bytes, an RSA PGP secret key and a
 * Paillier private key, each stored on a new CryptoKey. Diffie-Hellman key pairs use the
 * parameters passed in or, failing that, a process-wide default set by setDHParameters.
 */
package com.belvivik.common.security;

import com.belvivik.common.util.CryptoUtil;
import com.belvivik.common.util.StringUtil;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Date;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.DHKeyPairGenerator;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.DHKeyGenerationParameters;
import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.operator.PGPDigestCalculator;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPGPKeyPair;

/**
 * Source of random data and keys.
 * PBE keys: PBKDF2-HMAC-SHA256 over UTF-8 password and salt, 256-bit AES key;
 * 1000 iterations (simple) or 65536 (strong).
 */
public class RandomGenerator {

	/**
	 * Checked error raised for bad input and for wrapped key-generation failures.
	 */
	public static class RandomGeneratorException extends Exception {
		private static final long serialVersionUID = 1L;

		public RandomGeneratorException() {

		}

		public RandomGeneratorException(String msg) {
			super(msg);
		}

		public RandomGeneratorException(String msg, Throwable t) {
			super(msg, t);
		}
	}

	private static Logger logger = LogManager.getLogger(RandomGenerator.class);

	public static final int PBE_ITERATIONS = 1000;
	public static final int STRONG_PBE_ITERATIONS = 65536;
	public static final int AES_KEY_BYTES = 32;
	public static final int HMAC_KEY_BYTES = 32;
	public static final int RSA_BITS = 2048;
	public static final int PAILLIER_BITS = 1024;
	private static final String SIMPLE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	private static RandomGenerator instance = null;
	/**
	 * Default used by generateDHKey when it is called with null parameters.
	 */
	private static DHParamInfo dhParams = null;

	private final SecureRandom random = new SecureRandom();

	private RandomGenerator() {
		CryptoUtil.installBCProvider();
	}

	/**
	 * Synchronized so that racing first calls create a single instance and run the provider
	 * install once.
	 */
	public static synchronized RandomGenerator getInstance() {
		if (instance == null) {
			instance = new RandomGenerator();
		}
		return instance;
	}

	public static void setDHParameters(DHParamInfo params) {
		dhParams = params;
	}

	/**
	 * Uses 1000 iterations here versus 65536 in the strong variant, so the same password and salt
	 * give different keys under the two.
	 */
	public static SecretKey generatePbeKey(String password, String salt) {
		return pbeKey(password, salt, PBE_ITERATIONS);
	}

	public static SecretKey generateStrongPbeKey(String password, String salt) {
		return pbeKey(password, salt, STRONG_PBE_ITERATIONS);
	}

	/**
	 * PBKDF2 with HMAC-SHA256 via PKCS5S2ParametersGenerator; AES_KEY_BYTES * 8 = 256 bits gives a
	 * 32-byte AES key. A null salt becomes an empty one, so the key then depends only on password
	 * and iteration count.
	 */
	private static SecretKey pbeKey(String password, String salt, int iterations) {
		if (password == null) {
			throw new IllegalArgumentException("Password cannot be null.");
		}
		PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator(new SHA256Digest());
		gen.init(password.getBytes(StandardCharsets.UTF_8),
				(salt == null ? "" : salt).getBytes(StandardCharsets.UTF_8), iterations);
		byte[] k = ((KeyParameter) gen.generateDerivedParameters(AES_KEY_BYTES * 8)).getKey();
		return new SecretKeySpec(k, "AES");
	}

	public void generateRandom(byte[] buffer) throws RandomGeneratorException {
		if (buffer == null) {
			throw new RandomGeneratorException("No buffer to fill.");
		}
		random.nextBytes(buffer);
	}

	public String generateSimplePassphrase() throws RandomGeneratorException {
		return generateSimplePassphrase(8);
	}

	/**
	 * Each character is drawn independently and uniformly from SIMPLE_CHARS; lengths below 1 are
	 * rejected.
	 */
	public String generateSimplePassphrase(int length) throws RandomGeneratorException {
		if (length <= 0) {
			throw new RandomGeneratorException("Invalid passphrase length " + length);
		}
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(SIMPLE_CHARS.charAt(random.nextInt(SIMPLE_CHARS.length())));
		}
		return sb.toString();
	}

	public String generatePassphrase() throws RandomGeneratorException {
		byte[] b = new byte[32];
		generateRandom(b);
		return StringUtil.getHexString(b);
	}

	/** DH key pair over the given parameters, or those set by setDHParameters when null. */
	public DHKeyInfo generateDHKey(DHParamInfo params) throws RandomGeneratorException {
		// P and G are required; Q, M, L and J pass through as given, and no validation parameters
		// are supplied.
		DHParamInfo p = (params != null ? params : dhParams);
		if (p == null || p.getP() == null || p.getG() == null) {
			throw new RandomGeneratorException("Diffie-Hellman parameters not set.");
		}
		DHKeyPairGenerator gen = new DHKeyPairGenerator();
		gen.init(new DHKeyGenerationParameters(random,
				new DHParameters(p.getP(), p.getG(), p.getQ(), p.getM(), p.getL(), p.getJ(), null)));
		DHKeyInfo key = new DHKeyInfo();
		key.setKey(gen.generateKeyPair());
		return key;
	}

	/**
	 * uid and passphrase matter only for SECRET. The first catch lets this class's own exceptions
	 * through without logging, so only other failures are logged and wrapped.
	 */
	public CryptoKey generateKey(CryptoKeyType type, String uid, String passphrase) throws RandomGeneratorException {
		if (type == null) {
			throw new IllegalArgumentException("Key type cannot be null.");
		}
		CryptoKey key = new CryptoKey();
		try {
			switch (type) {
			case SYMMETRIC:
				byte[] aes = new byte[AES_KEY_BYTES];
				generateRandom(aes);
				key.setSymmetricKey(new SecretKeySpec(aes, "AES"));
				break;
			case HASH:
				byte[] mac = new byte[HMAC_KEY_BYTES];
				generateRandom(mac);
				key.setHashKey(mac);
				break;
			case SECRET:
				key.setSecretKey(generatePgpKey(uid, passphrase));
				break;
			case PAILLIER_PRIVATE:
				key.setPaillierKey(generatePaillierKey());
				break;
			default:
				throw new RandomGeneratorException("Cannot generate key of type " + type);
			}
		}
		catch (RandomGeneratorException e) {
			throw e;
		}
		catch (Exception e) {
			logger.error("Unable to generate {} key.", type, e);
			throw new RandomGeneratorException("Unable to generate key.", e);
		}
		return key;
	}

	/** RSA PGP key usable both to sign and to encrypt, user id uid, locked by passphrase. */
	private PGPSecretKey generatePgpKey(String uid, String passphrase) throws Exception {
		RSAKeyPairGenerator kpg = new RSAKeyPairGenerator();
		// Public exponent 0x10001 = 65537, a 2048-bit modulus and prime certainty 80.
		kpg.init(new RSAKeyGenerationParameters(BigInteger.valueOf(0x10001), random, RSA_BITS, 80));
		PGPKeyPair kp = new BcPGPKeyPair(PGPPublicKey.RSA_GENERAL, kpg.generateKeyPair(), new Date());
		// SHA-1 serves the secret key checksum and the passphrase key derivation; the
		// self-certification itself is signed with SHA-256.
		PGPDigestCalculator sha1 = new BcPGPDigestCalculatorProvider().get(HashAlgorithmTags.SHA1);
		// With a null passphrase no encryptor is given and the secret key is stored unencrypted;
		// otherwise it is AES-256 encrypted under a key derived from the passphrase.
		return new PGPSecretKey(PGPSignature.POSITIVE_CERTIFICATION, kp, uid, sha1, null, null,
				new BcPGPContentSignerBuilder(PGPPublicKey.RSA_GENERAL, HashAlgorithmTags.SHA256),
				passphrase == null ? null
						: new BcPBESecretKeyEncryptorBuilder(PGPEncryptedData.AES_256, sha1)
								.setSecureRandom(random).build(passphrase.toCharArray()));
	}

	private PaillierKeyInfo generatePaillierKey() {
		// Two primes of PAILLIER_BITS / 2 = 512 bits each. g = n + 1 below makes g^lambda mod n^2
		// reduce to 1 + lambda * n.
		BigInteger p = BigInteger.probablePrime(PAILLIER_BITS / 2, random);
		BigInteger q = BigInteger.probablePrime(PAILLIER_BITS / 2, random);
		BigInteger n = p.multiply(q);
		BigInteger p1 = p.subtract(BigInteger.ONE);
		BigInteger q1 = q.subtract(BigInteger.ONE);
		// lambda = lcm(p-1, q-1); for example, p = 5 and q = 7 give 4 * 6 / gcd 2 = 12.
		BigInteger lambda = p1.multiply(q1).divide(p1.gcd(q1));
		BigInteger g = n.add(BigInteger.ONE);
		BigInteger nsquare = n.multiply(n);
		// mu = (L(g^lambda mod n^2))^-1 mod n, L(x) = (x - 1) / n
		BigInteger mu = g.modPow(lambda, nsquare).subtract(BigInteger.ONE).divide(n).modInverse(n);
		// Continuing p = 5, q = 7: n = 35, g = 36, 36^12 mod 1225 = 421, L = 420 / 35 = 12, and mu
		// = 12^-1 mod 35 = 3.
		PaillierKeyInfo info = new PaillierKeyInfo();
		info.setN(n);
		info.setG(g);
		info.setLambda(lambda);
		info.setMu(mu);
		info.setBitLength(PAILLIER_BITS);
		info.setPrivateKey(true);
		return info;
	}
}
