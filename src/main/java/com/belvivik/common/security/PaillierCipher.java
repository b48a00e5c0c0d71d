package com.belvivik.common.security;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;

/**
 * Paillier cryptosystem: a probabilistic asymmetric algorithm for public key cryptography,
 * based on the difficulty of computing nth residues. The scheme is additively homomorphic:
 * given only the public key and the encryptions of m1 and m2, one can compute the
 * encryption of m1 + m2.
 */
public class PaillierCipher implements Cipher
{
    private BigInteger lambda, n, nsquare, g, mu;
    private int bitLength;
    
    @Override
    public void loadKey(CryptoKey key) throws CipherException
    {
        if(key == null){
            throw new IllegalArgumentException("Cannot load null key!");
        }

        CryptoKeyType t = key.getKeyType();
        if(t != CryptoKeyType.PAILLIER_PRIVATE && t != CryptoKeyType.PAILLIER_PUBLIC){
            throw new CipherTypeMissmatchException();
        }

        SetParameters(key.paillierKey);
    }
    
    /**
     * Maximum input block size.
     * 
     * @return bit length minus one.
     */
    public int inputBlockSize()
    {
        return bitLength - 1;
    }
    
    public int outputBlockSize()
    {
        // Ciphertexts are reduced mod n^2.
        return bitLength * 2;
    }
    
    /**
     * Encrypts the given plaintext message.
     * 
     * @param m int to encrypt
     * @return Encrypted text
     */
    public BigInteger encrypt(BigInteger m)
    {
        // c = g^m * r^n mod n^2
        BigInteger r = new BigInteger(bitLength, new SecureRandom());
        // The random factor r^n makes repeated encryptions of the same m give different
        // ciphertexts.
        return g.modPow(m, nsquare).multiply(r.modPow(n, nsquare)).mod(nsquare);
    }

    /**
     * Decrypts the given ciphertext.
     * 
     * @param c Ciphertext to decrypt.
     * @return Returns plaintext for the given ciphertext.
     */
    public BigInteger decrypt(BigInteger c)
    {
        // m = L(c^lambda mod n^2) * mu mod n
        // where
        // L(x) = (x - 1) / n
        return c.modPow(lambda, nsquare).subtract(BigInteger.ONE).divide(n).multiply(mu).mod(n);
    }

    /**
     * Sets up the public key and private key.
     * 
     * @param info key information
     */
    private void SetParameters(PaillierKeyInfo info)
    {
        this.g = new BigInteger(info.getG());
        this.lambda = info._lambda;
        this.n = info._n;
        this.mu  = info._mu;
        this.bitLength = info.getBitLength();
        // Must follow the assignment of n.
        this.nsquare = n.multiply(n);
    }

    @Override
    public byte[] encrypt(byte[] data) throws CipherException
    {
        // Limits plaintext to bitLength - 1 bits; for example, 8 bytes are 64 bits and need
        // bitLength of at least 65. Empty input encrypts the value zero.
        if(data.length * 8 > (bitLength - 1)){
            throw new CipherException("input data size should be less than input block size.");
        }
        
        BigInteger c = encrypt(new BigInteger(1, data));
        return c.toByteArray();
    }

    @Override
    public byte[] decrypt(byte[] data, String passphrase) throws CipherException
    {
        // Signed parsing round-trips here because encrypt emits toByteArray of a non-negative
        // value.
        BigInteger c = decrypt(new BigInteger(data));
        byte[] m = c.toByteArray();
        // toByteArray adds a leading zero byte when the top bit of the value is set, so it is
        // dropped here to match the unsigned form used by encrypt. Leading zero bytes of the
        // original plaintext are not restored.
        if(m.length > 1 && m[0] == 0){
            return Arrays.copyOfRange(m, 1, m.length);
        }
        return m;
    }

    @Override
    public int getBlockSize()
    {
        return bitLength - 1;
    }

    @Override
    public void reset()
    {
        //cipher has no persistence
    }

    @Override
    public int status()
    {
        return 0;
    }
    
    @Override
    public void setParameters(Map<String,Object> params)
    {
       
    }
}
