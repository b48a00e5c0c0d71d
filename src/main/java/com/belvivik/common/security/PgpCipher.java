/*
 * Encrypts byte arrays into binary OpenPGP messages with a loaded public key, and decrypts them
 * with the matching secret key and its passphrase, using Bouncy Castle. loadKey must run first,
 * because encrypt and decrypt both read the shared key field. Encryption puts the plaintext in a
 * literal packet named by file_name, ZIP-compresses it, then encrypts it with the static symmetric
 * algorithm and an integrity packet. Decryption reverses this: it finds the recipient entry for
 * the key's ID, unlocks the secret key, decrypts, unwraps any compression, reads the literal data
 * and checks integrity. Errors inside the main steps are logged and rethrown as CipherException.
 */
package com.belvivik.common.security;

import com.belvivik.common.util.CryptoUtil;
import com.belvivik.common.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyDataDecryptorFactoryBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyKeyEncryptionMethodGenerator;
import org.bouncycastle.util.io.Streams;

/**
 * Cipher for PGP algorithm. The cipher only accept a CryptoKey of type
 * PUBLIC or SECRET and uses the public key for encryption and the secret
 * key for decryption.
 * 
 * The decryptor accepts any algorithm that the encryptor supplies.
 *
 */
public class PgpCipher implements Cipher {

    static { 
        // Registers the Bouncy Castle provider once per class load, before any instance runs, so
        // every later setProvider("BC") call can resolve it.
        CryptoUtil.installBCProvider();
    }
    private static final Logger logger = LogManager.getLogger(PgpCipher.class);
    /**
     * Stays null until loadKey runs; encrypt needs its public key, decrypt needs its secret key.
     */
    private CryptoKey key = null;
    private static final boolean enable_armor = false;
    /**
     * Passed to the encryptor builder so each message carries an integrity packet, which decrypt
     * checks after reading the data.
     */
    private static final boolean enable_integrity_check = true;
    private static final int compression = PGPCompressedData.ZIP;

    /**
     * Symmetric algorithm used for encryption, AES-256 by default.
     */
    public static int symmetric = PGPEncryptedData.AES_256;

    /**
     * Name stored in the literal data packet.
     */
    private String file_name = "data"; 

    /**
     * A null key gives IllegalArgumentException and any type other than PUBLIC or SECRET gives
     * CipherTypeMissmatchException; otherwise it replaces any earlier key.
     */
    public void loadKey(CryptoKey key) throws Cipher.CipherTypeMissmatchException {
        if (key == null) 
            throw new IllegalArgumentException();
        if (key.getKeyType() != CryptoKeyType.PUBLIC &&
            key.getKeyType() != CryptoKeyType.SECRET) {
            throw new Cipher.CipherTypeMissmatchException();
        }

        this.key = key;
    }

    /**
     * Returns the cipher block size, measuring in bits. 64 or 128 bits.
     * @return Cipher block size in bits.
     */
    public int getBlockSize() 
    {
        // Example: AES_256 falls through to 128, TRIPLE_DES to 64, and any value not listed also
        // gives 128.
        switch(symmetric) {
            case PGPEncryptedData.IDEA:
            case PGPEncryptedData.TRIPLE_DES:
            case PGPEncryptedData.BLOWFISH:
            case PGPEncryptedData.SAFER:
            case PGPEncryptedData.DES:
                return 64;
            case PGPEncryptedData.CAST5:
            case PGPEncryptedData.AES_128:
            case PGPEncryptedData.AES_192:
            case PGPEncryptedData.AES_256:
            case PGPEncryptedData.TWOFISH:
                return 128;
            default: return 128;
        }
    }

    /*
     * Generate the literal data packet and compress it
     */
    protected byte[] makeCompressedLiteralData(byte[] plain) throws IOException
    {
        //
        // Wrap the data in a literal packet inside a compressed packet.
        //
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        // The compressor writes into bOut and the literal generator writes into the compressor, so
        // the bytes nest as compressed(literal(plain)).
        OutputStream compress_out = new PGPCompressedDataGenerator(
			compression).open(bOut);
		// The literal header records plain.length up front; an empty array gives a zero-length
		// literal packet.
		OutputStream literal_out = new PGPLiteralDataGenerator().open(
			compress_out, PGPLiteralData.BINARY,
			file_name, plain.length, new Date());
		literal_out.write(plain);
		// The literal stream must close before the compressed one so its data reaches the
		// compressor before the compressor finishes.
		literal_out.close();
		compress_out.close();         // flushes out the compressed data

		return bOut.toByteArray();
    }
    
    public byte[] encrypt(byte[] plain) throws Cipher.CipherException
    {
        // A null key or plaintext gives IllegalArgumentException here, outside the try, so it is
        // not turned into CipherException.
        if (key == null || plain == null) {
            throw new IllegalArgumentException();
        }

        CryptoKeyType key_type = key.getKeyType();
        if (key_type != CryptoKeyType.PUBLIC && key_type != CryptoKeyType.SECRET) {
            throw new CipherTypeMissmatchException();
        }

        // A SECRET key passes the type check, so encryption works with either type as long as a
        // public key is present.
        if (this.key.getPublicKey() == null) {
            throw new CipherException();
        }


        // A fresh SecureRandom per call generates the random session key for the chosen symmetric
        // algorithm.
        PGPEncryptedDataGenerator encrypt_data_gen = new PGPEncryptedDataGenerator(
                new JcePGPDataEncryptorBuilder(symmetric)
                .setWithIntegrityPacket(enable_integrity_check)
                .setSecureRandom(new SecureRandom())
                .setProvider("BC")
                );
        
        byte[] result = null;
        try {        
            byte[] zip = makeCompressedLiteralData(plain);
            // Adds the loaded public key as the only recipient; the session key is encrypted to
            // it.
            encrypt_data_gen.addMethod(
                new JcePublicKeyKeyEncryptionMethodGenerator(this.key.getPublicKey())
                .setProvider("BC")
            );
            
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            // Opening with the exact length of the compressed bytes writes one fixed-length
            // encrypted packet.
            OutputStream crypt_out = encrypt_data_gen.open(bOut, zip.length);
            crypt_out.write(zip);
            crypt_out.close();
            bOut.close();

            result = bOut.toByteArray();
        }
        catch (Exception e) {
            logger.warn("Failed to encrypt: ", e);
            // The caught exception is only logged; callers receive a CipherException without the
            // cause.
            throw new CipherException();
        }

        return result;
    }
    
    public byte[] decrypt(byte[] cypher, String password) throws Cipher.CipherException 
    {
        // Empty ciphertext or an empty passphrase is rejected along with null values.
        if (cypher == null || password == null 
            || cypher.length == 0 
            || password.length() == 0) 
        {
            throw new IllegalArgumentException("No input or no passphrase!");
        }
        if (this.key.getKeyType() != CryptoKeyType.SECRET) {
            throw new CipherTypeMissmatchException();
        }

        ByteArrayInputStream bIn = new ByteArrayInputStream(cypher);
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        try {
            //
            // read the input, making sure we have the right passed in encryption key
            //
            InputStream in = PGPUtil.getDecoderStream(bIn);

            PGPObjectFactory pgpF = new PGPObjectFactory(in, new BcKeyFingerprintCalculator());

            // Actually, the output is a list of encrypted objects.
            Object firstObject = pgpF.nextObject();
            PGPEncryptedDataList enc;
            // A message may begin with a packet such as a marker before the list, so one further
            // object is read; a wrong type fails the cast and ends as CipherException.
            if (firstObject instanceof PGPEncryptedDataList) {
                enc = (PGPEncryptedDataList) firstObject;
            }
            else {
                enc = (PGPEncryptedDataList) pgpF.nextObject();
            }            
            // nextObject gives null at end of stream, e.g. for input with no PGP packets.
            if (enc == null) {
                throw new CipherException("Invalid input.");
            }
            //
            // find the data encrypted for our key
            //
            Iterator it = enc.getEncryptedDataObjects();
            PGPPublicKeyEncryptedData pbe = null;
            boolean match = false;
            // Stops at the first entry whose key ID equals the loaded key's ID and logs each
            // mismatch; an entry not encrypted to a public key fails the cast.
            while (!match && it.hasNext()) {
                pbe = (PGPPublicKeyEncryptedData) it.next();
                if (pbe.getKeyIdentifier().getKeyId() == key.getPublicKey().getKeyID()) {
                    match = true; 
                } else {
                    logger.warn("keyid {} doesn't match incoming keyid {}.", 
                        StringUtil.getHexString(key.getPublicKey().getKeyID()),
                        StringUtil.getHexString(pbe.getKeyIdentifier().getKeyId()));
                }
            }
            if (!match) {
                // Thrown inside the try, so the catch below turns it into CipherException.
                throw new IllegalArgumentException("Key ID does not match the secret key");
            }

            PGPSecretKey pgp_secret_key = key.getSecretKey();
            // The passphrase unlocks the stored secret key; a wrong passphrase fails here and
            // surfaces as CipherException.
            PGPPrivateKey secret_key = pgp_secret_key.extractPrivateKey(
                new JcePBESecretKeyDecryptorBuilder().setProvider("BC").build(password.toCharArray()));
            InputStream clear = pbe.getDataStream(
                new JcePublicKeyDataDecryptorFactoryBuilder().setProvider("BC").build(secret_key));
            
            PGPObjectFactory plainFact = new PGPObjectFactory(clear, new BcKeyFingerprintCalculator());
            Object message = plainFact.nextObject();

            // Unwraps compression at most one level, matching the layout encrypt produces.
            if (message instanceof PGPCompressedData) {
                PGPCompressedData cData = (PGPCompressedData) message;
                PGPObjectFactory    pgpFact = new PGPObjectFactory(cData.getDataStream(), new BcKeyFingerprintCalculator());
                message = pgpFact.nextObject();
            }

            if (message instanceof PGPLiteralData) {
                PGPLiteralData ld = (PGPLiteralData) message;
                InputStream literal_in = ld.getInputStream();
                // Reads the whole literal body into bOut; this must finish before verify, since
                // the integrity check covers the full decrypted stream.
                Streams.pipeAll(literal_in, bOut);
            } 
            else if (message instanceof PGPOnePassSignatureList) {
                // Signed messages are refused rather than returning data with an unchecked
                // signature.
                throw new PGPException("encrypted message contains a signed message - not literal data.");
            }
            else {
                throw new PGPException("message is not a simple encrypted file - type unknown.");
            }

            // Check the integrity packet, if present.
            if (pbe.isIntegrityProtected()) {
                if (!pbe.verify()) {
                    logger.warn("message failed integrity check");
                    throw new PGPException("message failed integrity check");
                }
            }
        }
        catch (Exception e) {
            logger.error("Failed to decrypt: ", e);
            throw new CipherException();
        }

        return bOut.toByteArray();
    }

    /**
     * Ignores its argument; the algorithm is chosen only through the static symmetric field.
     */
    public void setParameters(Map<String, Object> param) {
        
    }

    public void reset() {}

    public int status() {
        return 0;
    }

    public String getFileName() {
        return file_name;
    }

    /**
     * Set the data packet name. 
     * Default is "data".
     * @param file_name new defined data name. NULL is ignored.
     */
    public void setFileName(String file_name) {
        // A null argument keeps the current name, which starts as "data".
        if (file_name != null) {
            this.file_name = file_name;
        }
    }
}
