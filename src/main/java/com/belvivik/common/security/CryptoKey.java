/*
 * Holds one cryptographic key of the kind named by keyType: an OpenPGP public or secret key, an
 * AES symmetric key, raw hash-key bytes, or Diffie-Hellman or Paillier key info. Only type, id,
 * keyType and encodedKey reach JSON. getEncodedKey turns whichever field keyType selects into
 * bytes, and setEncodedKey parses bytes back into that field, so keyType must already be set when
 * setEncodedKey runs. Each typed setter also sets keyType and derives id, either from the PGP key
 * ID or from a short hash of the key bytes.
 */
package com.belvivik.common.security;

import com.belvivik.common.data.DataObject;
import com.belvivik.common.enumeration.DataObjectType;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;

/**
 * Writing keyType before encodedKey means that, when this JSON is read back in the same order,
 * setKeyType has already chosen the decoder by the time setEncodedKey runs.
 */
@JsonPropertyOrder({ "type", "id", "keyType", "encodedKey" })
@JsonIgnoreProperties({ "data", "symmetricKey", "secretKey", "publicKey", "hashKey", "diffieHellmanKey" })
public class CryptoKey extends DataObject
{
	private final static Logger logger = LogManager.getLogger(CryptoKey.class);


	// Selects which one of the key fields below is current; it stays null until setKeyType or a
	// typed setter runs.
	protected CryptoKeyType keyType = null;
	protected SecretKey symmetricKey = null;
	protected PGPSecretKey secretKey = null;
	protected PGPPublicKey publicKey = null;
	protected byte[] hashKey = null;
	protected DHKeyInfo dhKey = null;
	protected PaillierKeyInfo paillierKey = null;
	
	public CryptoKey()
	{
		this.type = DataObjectType.KEY;
	}

	
	// Returns bytes for the field keyType selects: the PGP encoding, the raw AES or hash bytes, or
	// JSON for Diffie-Hellman and Paillier info. It returns null when keyType or the selected
	// field is null.
	public byte[] getEncodedKey()
	{		
		if (keyType == null)
			return null;
		
		byte[] encoded = null;
		
		try
		{
			switch(keyType)
			{
				case PUBLIC:
					if (this.publicKey != null)
						encoded = this.publicKey.getEncoded();
					break;
					
				case SECRET:
					if (this.secretKey != null)
						encoded = this.secretKey.getEncoded();
					break;
					
				case HASH:
					encoded = this.hashKey;
					break;
					
				case SYMMETRIC:
					if (this.symmetricKey != null)
						encoded = symmetricKey.getEncoded();
					break;
					
				case DH_PUBLIC:
				case DH_PRIVATE:
					if (this.dhKey != null)
					{
						// Diffie-Hellman and Paillier keys have no binary form here, so their JSON
						// bytes serve as the encoding, and setEncodedKey parses them back.
						encoded = JsonUtil.toJson(this.dhKey);
					}
					break;
					
				case PAILLIER_PUBLIC:
				case PAILLIER_PRIVATE:
					if (this.paillierKey != null)
					{
						encoded = JsonUtil.toJson(this.paillierKey);
					}
					break;
					
				default:
					throw new IllegalArgumentException("CryptoKeyType not serializable? FIX IT.");
			}
		}
		catch (Exception ex)
		{
			// Any failure, including the unknown-type exception above, is logged and yields a null
			// result instead of propagating.
			logger.error("Unable to get encoded key. ", ex);
		}
		
		if (encoded == null)
			return null;
		
		return encoded;
	}
	
	
	// Decodes key according to the current keyType and stores it through the matching typed
	// setter, which also refreshes keyType and id; decode errors are logged, not thrown.
	public void setEncodedKey(byte[] key)
	{
		// Null, empty or one-byte input counts as no key and clears the fields listed here instead
		// of decoding.
		if (key == null || key.length <=1)
		{
			this.publicKey = null;
			this.secretKey = null;
			this.symmetricKey = null;
			this.hashKey = null;
			this.paillierKey = null;
			return;
		}

		byte[] data = key;
		
		try
		{
			Object value = null;		
			if (keyType == CryptoKeyType.PUBLIC)
			{
				InputStream in = new ByteArrayInputStream(data);
				value = readPublicKey(in);
				setPublicKey((PGPPublicKey)value);
			}
			else if (keyType == CryptoKeyType.SECRET)
			{
				InputStream in = new ByteArrayInputStream(data);
				value = readSecretKey(in);
				setSecretKey((PGPSecretKey)value);
			}
			else if (keyType == CryptoKeyType.HASH)
			{
				setHashKey(data);
			}
			else if (keyType == CryptoKeyType.SYMMETRIC)
			{
				SecretKey secret = new SecretKeySpec(data, "AES");
				setSymmetricKey(secret);
			}
			else if (keyType == CryptoKeyType.DH_PUBLIC || keyType == CryptoKeyType.DH_PRIVATE)
			{
				setDiffieHellmanKey(data);
			}
			else if (keyType == CryptoKeyType.PAILLIER_PRIVATE  || keyType == CryptoKeyType.PAILLIER_PUBLIC)
			{
				setPaillierKey(data);
			}
			else
			{
				throw new IllegalArgumentException("CryptoKeyType with unknown type? FIX IT.");
			}
		}
		catch (Exception ex)
		{
			logger.error("Unable to set encoded key. ", ex);
		}
	}
	
	
	
	// Decodes armored or binary input through PGPUtil and returns the first key of the first
	// secret key ring, which must report itself as a signing key. Any failure, including an empty
	// collection, becomes an IllegalArgumentException without the original cause.
	public static PGPSecretKey readSecretKey(InputStream in) throws IOException 
	{
		InputStream decoderStream = null;
	
		try {
			decoderStream = PGPUtil.getDecoderStream(in);
			PGPSecretKeyRingCollection pgpSec = new PGPSecretKeyRingCollection(decoderStream, new BcKeyFingerprintCalculator());
			PGPSecretKeyRing sKeyRing = (PGPSecretKeyRing) pgpSec.getKeyRings().next();
			PGPSecretKey sk = (PGPSecretKey)sKeyRing.getSecretKeys().next();
			
			if (!sk.isSigningKey())
				throw new IllegalArgumentException("The key is not a secret key.");
			return sk;
		} catch (Exception ex) {
			throw new IllegalArgumentException("Cannot find secret key in the input stream.");
		}
	}
	
	// Follows the same path as readSecretKey for public key rings: the first key of the first ring
	// is returned only if it is an encryption key, and any failure is printed and rethrown as
	// IllegalArgumentException.
	public static PGPPublicKey readPublicKey(InputStream in) throws IOException 
	{
		InputStream decoderStream = null;
	
		try {
			decoderStream = PGPUtil.getDecoderStream(in);
			PGPPublicKeyRingCollection pgpPub = new PGPPublicKeyRingCollection(decoderStream, new BcKeyFingerprintCalculator());
			PGPPublicKeyRing kRing = (PGPPublicKeyRing) pgpPub.getKeyRings().next();
			PGPPublicKey pk = (PGPPublicKey)kRing.getPublicKeys().next();
			
			if (!pk.isEncryptionKey())
				throw new IllegalArgumentException("The key is not a public key.");
			return pk;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new IllegalArgumentException("Cannot find public key in the input stream.");
		}
	}
	

	/**
	 * @return the keyType
	 */
	public CryptoKeyType getKeyType()
	{
		return keyType;
	}


	/**
	 * @param keyType the keyType to set
	 */
	public void setKeyType(CryptoKeyType keyType)
	{
		// Only the first non-null value sticks, so a later call cannot retarget a key; the typed
		// setters bypass this and overwrite keyType directly.
		if (this.keyType == null && keyType != null)
			this.keyType = keyType;
	}
	
	
	/**
	 * @return the key
	 */
	@JsonIgnore
	public SecretKey getSymmetricKey()
	{
		return symmetricKey;
	}

	/**
	 * @param key the key to set
	 */
	@JsonIgnore
	public void setSymmetricKey(SecretKey key)
	{
		// Null keys and keys with no encoded bytes are ignored, leaving the previous state
		// untouched.
		if (key == null)
			return;

		byte[] raw = key.getEncoded();
		if (raw == null || raw.length <= 0)
			return;

		this.symmetricKey = key;
		this.keyType = CryptoKeyType.SYMMETRIC;
		setIdByHash(raw);
	}
	

	/**
	 * @return the key
	 */
	@JsonIgnore
	public PGPSecretKey getSecretKey()
	{
		return secretKey;
	}


	/**
	 * @param key the key to set
	 */
	@JsonIgnore
	public void setSecretKey(PGPSecretKey key)
	{
		if (key == null)
			return;

		this.secretKey = key;
		
		// A PGP secret key carries its public half, so both fields are filled and getPublicKey
		// also works for a secret key.
		this.publicKey = key.getPublicKey();
		this.keyType = CryptoKeyType.SECRET;
		// Long.toHexString gives unpadded lowercase hex, so key ID 255 yields id "ff" and a
		// negative ID yields 16 characters.
		this.id = Long.toHexString(key.getKeyID());
	}

	/**
	 * @return the key
	 */
	@JsonIgnore
	public PGPPublicKey getPublicKey()
	{
		return publicKey;
	}

	/**
	 * @param key the key to set
	 */
	@JsonIgnore
	public void setPublicKey(PGPPublicKey key)
	{
		if (key == null)
			return;
		
		this.publicKey = key;
		this.keyType = CryptoKeyType.PUBLIC;
		this.id = Long.toHexString(key.getKeyID());
	}

	
	/**
	 * @return the hashKey
	 */
	@JsonIgnore
	public byte[] getHashKey()
	{
		return hashKey;
	}

	/**
	 * @param key the hashKey to set
	 */
	@JsonIgnore
	public void setHashKey(byte[] key)
	{
		if (key == null || key.length == 0)
			return;
		
		this.hashKey = key;
		this.keyType = CryptoKeyType.HASH;
		setIdByHash(key);
	}

	@JsonIgnore
	public PaillierKeyInfo getPaillierKey()
	{
		return paillierKey;
	}

	@JsonIgnore
	public void setPaillierKey(PaillierKeyInfo key)
	{
		// A Paillier key is accepted if it has both lambda and mu, or both g and n; null, or a key
		// with neither pair, is rejected.
		if (key == null || 
				((key.getLambda() == null || key.getMu() == null) && (key._g == null || key.getN() == null)))
			throw new IllegalArgumentException("Invalid Diffie-Hellman key.");

		this.paillierKey = key;
		
		if (this.paillierKey.getLambda() != null)
			this.keyType = CryptoKeyType.PAILLIER_PRIVATE;
		else
			this.keyType = CryptoKeyType.PAILLIER_PUBLIC;

		setIdByHash(JsonUtil.toJson(key));
	}

	
	// Sets id to the first 8 characters of the hex string of the SHA-256 digest of buf (SHA-256 is
	// HashFunction's default), so equal key bytes give equal ids; null or empty input leaves id
	// unchanged.
	@JsonIgnore
	protected void setIdByHash(byte[] buf)
	{
		if (buf == null || buf.length <=0)
			return;
		
		HashFunction hash = new HashFunction();
		byte[] hval = hash.hash(buf);
		if (hval != null)
			this.id =  StringUtil.getHexString(hval).substring(0, 8);
		else
			this.id = "ffffffff" + Integer.toHexString(Arrays.hashCode(buf));
	}
	
	
	@JsonIgnore
	public void setDiffieHellmanKey(byte[] raw)
	{
		if (raw == null || raw.length <= 0)
			return;

		// Parses the JSON bytes into DHKeyInfo and hands the result to the validating overload,
		// which throws if parsing produced null.
		setDiffieHellmanKey(JsonUtil.forJsonString(raw, DHKeyInfo.class));
	}

	@JsonIgnore
	public void setDiffieHellmanKey(DHKeyInfo key)
	{
		// Requires p and g plus at least one of x and y; when x is present the key is private,
		// otherwise it is public.
		if (key == null || key.getP() == null || key.getG() == null || (key.getX() == null && key.getY() == null))
			throw new IllegalArgumentException("Invalid Diffie-Hellman key.");

		this.dhKey = key;
		
		if (this.dhKey.getX() != null)
			this.keyType = CryptoKeyType.DH_PRIVATE;
		else
			this.keyType = CryptoKeyType.DH_PUBLIC;

		// The id hashes the re-serialized JSON, so it depends on the field values rather than on
		// the exact input bytes.
		setIdByHash(JsonUtil.toJson(key));
	}

	@JsonIgnore
	public void setPaillierKey(byte[] raw)
	{
		if (raw == null || raw.length <= 0)
			return;

		// Only a null parse result is rejected here; the lambda/mu or g/n check of the object
		// overload is not applied on this path.
		PaillierKeyInfo key = JsonUtil.forJsonString(raw, PaillierKeyInfo.class);
		if (key == null)
			throw new IllegalArgumentException("Invalid paillier key.");
		
		this.paillierKey = key;
		
		if (this.paillierKey.getLambda() != null)
			this.keyType = CryptoKeyType.PAILLIER_PRIVATE;
		else
			this.keyType = CryptoKeyType.PAILLIER_PUBLIC;

		setIdByHash(JsonUtil.toJson(key));
	}	
}
