/*
 * Produces and checks PGP signed messages with Bouncy Castle. A key is loaded first through
 * loadKey and held in the key field, and sign and verify check its type before use. sign decrypts
 * the secret key with a password and writes one ZIP-compressed packet holding a one-pass signature
 * header, a binary literal data packet with the input, and the signature. verify unpacks that same
 * layout, matches the header's key ID against the loaded key, and returns the recovered bytes only
 * when the signature checks out.
 */
package com.belvivik.common.security;

import com.belvivik.common.util.CryptoUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.bcpg.BCPGOutputStream;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentVerifierBuilderProvider;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;

/**
 * <p>
 * Signer based on PGP with Bouncy Castle in background. For a signer to 
 * sign or verify, a key is associated with the signer for the process. Signing
 * needs a key of type SECRET, verification a key of type PUBLIC or SECRET.
 * </p>
 * 
 */
public class PgpSigner implements Signer {
    static { 
        // Runs once when the class loads, before any builder below looks up the provider named
        // "BC".
        CryptoUtil.installBCProvider();
    }
    private static final Logger logger = LogManager.getLogger(PgpSigner.class);
    /**
     * Shared by sign and verify; null until loadKey succeeds, which makes both goodFor checks
     * false.
     */
    private CryptoKey key;
    private static final boolean enable_armor = false;
    private static final int compression = PGPCompressedData.ZIP;

    /**
     * Possible value  SHA224 (11) SHA256 (8) SHA384 (9) SHA512 (10) 
     */
    private int hash = HashAlgorithmTags.SHA1;
    /**
     * Name recorded in each literal data packet; verify reads the contents and ignores the name.
     */
    private static final String file_name = "data";
    
    /**
     * Since loadKey only ever stores a PUBLIC or SECRET key, this is true for any loaded key.
     */
    public boolean goodForVerification() 
    {
        return key != null && (key.getKeyType() == CryptoKeyType.PUBLIC 
            || key.getKeyType() == CryptoKeyType.SECRET);
    }

    /**
     * Only a secret key works here, because sign extracts the private key from it.
     */
    public boolean goodForSigning() 
    {
        return key != null && key.getKeyType() == CryptoKeyType.SECRET;
    }
    
    public void loadKey(CryptoKey key) 
        throws SignerException 
    {
        if (key == null) {
            throw new IllegalArgumentException("Key cannot be null.");
        }

        // Other types are rejected before assignment, so a previously loaded key stays in place.
        if (key.getKeyType() != CryptoKeyType.PUBLIC &&
            key.getKeyType() != CryptoKeyType.SECRET) {
            throw new SignerException();
        }
        
        this.key = key;
    }
    
    public byte[] sign(byte[] input, String password) 
        throws Signer.SignerException 
    {
        // Only a null password is refused here; an empty one reaches extractPrivateKey below.
        if (input == null || password == null || input.length == 0) {
            throw new IllegalArgumentException("No input to sign.");
        }
        if (!goodForSigning()) {
            throw new IllegalArgumentException("Key is not loaded or of incorrect type.");
        }

        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        OutputStream out = bOut;
        
        try {
            PGPSecretKey pgp_secret_key = key.getSecretKey();
            // Decrypts the private key with the password; a wrong password throws, and the catch
            // below turns that into SignerException.
            PGPPrivateKey secret_key = pgp_secret_key.extractPrivateKey(
                new JcePBESecretKeyDecryptorBuilder().setProvider("BC").build(password.toCharArray()));
            
            PGPPublicKey pub = pgp_secret_key.getPublicKey();

            // The signing algorithm comes from the key itself and the digest from the hash field,
            // which starts as SHA1.
            JcaPGPContentSignerBuilder sig_gen_platform = 
                new JcaPGPContentSignerBuilder(pgp_secret_key.getPublicKey().getAlgorithm(), this.hash).setProvider("BC");

            PGPSignatureGenerator gen = new PGPSignatureGenerator(sig_gen_platform, pgp_secret_key.getPublicKey());

            // BINARY_DOCUMENT makes the digest cover the raw input bytes with no line-ending
            // changes.
            gen.init(PGPSignature.BINARY_DOCUMENT, secret_key);
                
            // Only the first user ID goes into the hashed subpackets; a key with none makes
            // signing fail.
            Iterator it = pub.getUserIDs();
            if (it.hasNext())
            {
                PGPSignatureSubpacketGenerator spGen = new PGPSignatureSubpacketGenerator();
                spGen.addSignerUserID(false, (String)it.next());
                gen.setHashedSubpackets(spGen.generate());
            }
            else {
                // If the owner does not have a User ID
                throw new SignerException();
            }
            
            //
            // Write a compressed packet holding the one-pass signature header,
            // the literal data and the signature computed over the input.
            //
            PGPCompressedDataGenerator cGen = new PGPCompressedDataGenerator(
                compression);

            // Everything written to sign_out passes through the ZIP compressor into bOut.
            BCPGOutputStream sign_out = new BCPGOutputStream(cGen.open(out));

            // The one-pass header must precede the literal data so a reader such as verify can set
            // up its digest before streaming the content.
            gen.generateOnePassVersion(false).encode(sign_out);


            PGPLiteralDataGenerator lGen = new PGPLiteralDataGenerator();
            // The length is declared up front: a 5-byte input gives a literal packet of length 5,
            // stamped with the current time.
            OutputStream lOut = lGen.open(
                            sign_out,
                            PGPLiteralData.BINARY,
                            file_name,
                            input.length,
                            new Date());
            lOut.write(input);

            // The digest must see exactly the bytes written to the literal packet, or verification
            // fails.
            gen.update(input);

            // The literal packet is closed before the signature packet is appended after it.
            lGen.close();

            gen.generate().encode(sign_out);

            // Finishes the compressed packet; bOut is read only after this.
            cGen.close();

            out.close();
        }
        catch (Exception e) {
            logger.error("Unable to sign. ", e);
            throw new SignerException();
        }

        return bOut.toByteArray();
    }
    
    public byte[] verify(byte[] input) 
        throws SignerException 
    {
        if (input == null || input.length == 0) {
            throw new IllegalArgumentException("No input to verify.");
        }
        if (!goodForVerification()) {
            throw new IllegalArgumentException("Key is not loaded or of incorrect type.");
        }
        
        byte[] result = null;
        
        ByteArrayInputStream bIn = new ByteArrayInputStream(input);
        
        ByteArrayOutputStream vOut = new ByteArrayOutputStream();

        try {
            InputStream in = PGPUtil.getDecoderStream(bIn);
            
            PGPObjectFactory pgpFact = new PGPObjectFactory(in, new BcKeyFingerprintCalculator());

            // These casts expect exactly the packet order sign writes; any other layout throws,
            // which surfaces as SignerException.
            PGPCompressedData c1 = (PGPCompressedData) pgpFact.nextObject();
            
            PGPObjectFactory    pgpFactory = new PGPObjectFactory(c1.getDataStream(), new BcKeyFingerprintCalculator());        
            PGPOnePassSignatureList p1 = (PGPOnePassSignatureList) pgpFactory.nextObject();
            // Only the first one-pass header and, below, the first signature are checked.
            PGPOnePassSignature ops = p1.get(0);

            PGPPublicKey key_pub = this.key.getPublicKey();
            logger.debug("pub keyid: {}", key_pub.getKeyID());
            logger.debug("ops keyid: {}", ops.getKeyID());
            // A message signed by a different key yields null rather than an exception.
            if (ops.getKeyID() != key_pub.getKeyID()) {
                return null;
            }

            PGPLiteralData p2 = (PGPLiteralData) pgpFactory.nextObject();
            InputStream clear_in = p2.getInputStream();
            ops.init(new JcaPGPContentVerifierBuilderProvider().setProvider("BC"), key_pub);

            int ch;
            // Each byte feeds both the verifier and vOut, so the content is at hand once the
            // signature is checked.
            while ((ch = clear_in.read()) >= 0) {
                ops.update((byte)ch);
                vOut.write(ch);
            }

            PGPSignatureList p3 = (PGPSignatureList) pgpFactory.nextObject();
            PGPSignature firstSig = p3.get(0);

            // On a failed check result stays null, so callers get null for both a foreign key and
            // a bad signature.
            if (ops.verify(firstSig)) {
                result = vOut.toByteArray();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new SignerException();
        }

        return result;
    }

    /**
     * Does nothing; the loaded key is kept.
     */
    public void reset() {}

    public int status() {
        // Always 0.
        return 0;
    }
}
