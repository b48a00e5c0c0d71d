package com.belvivik.common.security;

import com.belvivik.common.util.StringUtil;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.util.encoders.Base32;

/**
 * Password related utilities.
 */
public class PasswordUtil
{
    /**
     * Standard SALT length: 32
     */
    public static final int SALT_LENGTH = 32;
    
    /**
     * Simple password length: 5
     */
    public static final int SIMPLE_PASS_LEN = 5;  
    
    
    private static final Logger logger = LogManager.getLogger(PasswordUtil.class);


    /**
     * Generate a random salt.
     * @return the salt as hex string
     */
    public static String getSalt()
    {
        // get random bytes from the Random Generator
        byte[] salt = new byte[16];
        try {
            RandomGenerator.getInstance().generateRandom(salt);
        } catch (RandomGenerator.RandomGeneratorException e) {
            logger.warn("getSalt: Unable to generate salt with RandomGenerator", e);
            new SecureRandom().nextBytes(salt);
        }

        return StringUtil.getHexString(salt);
    }

    /**
     * Generate a simple random string.
     * @param length the length of the string; 8 if not positive
     * @return a randomly generated string of the given length
     */
    public static String getSimpleString(int length)
    {
        // 0 length string makes no sense
        if (length <= 0) {
            length = 8;
        }

        try {
            String simple = RandomGenerator.getInstance().generateSimplePassphrase(length);
            if (simple != null) {
                return simple;
            }
        } catch (Exception e) {
            logger.warn("Failed to generate product code using random generator: ", e);
        }

        byte[] salt = new byte[length];
        try {
            new SecureRandom().nextBytes(salt);
            String str = new String(Base32.encode(salt), StandardCharsets.UTF_8);
            return str.length() > length ? str.substring(0, length) : str;
        } catch (Exception e) {
            logger.warn("Failed to generate product code using base32 encoder: ", e);
        }

        return UUID.randomUUID().toString().replaceAll("-", "").substring(0, length);
    }
    
    /**
     * Generate a simple password
     * @return a randomly generated string
     */
    public static String getSimplePassword()
    {
        String simplePass = null;
        try {
            simplePass = RandomGenerator.getInstance().generateSimplePassphrase().substring(0, 5);
        } catch (RandomGenerator.RandomGeneratorException e) {
            logger.warn("Unable to generate simple passphrase with RandomGenerator.", e);
            byte[] simpleSaltBytes = new byte[4];
            new SecureRandom().nextBytes(simpleSaltBytes);
            return StringUtil.getHexString(simpleSaltBytes);
        }
        
        return simplePass;
    }
    
    /**
     * Hash <code>password</code> appended with <code>salt</code>.
     * @param password
     * @param salt
     * @return Hashed password in Hex string.
     */
    public static String hashPassword(String password, String salt)
    {
        String str = null;
        try {
            HashFunction hash = new HashFunction();
            byte[] hb = hash.hash( (password + salt).getBytes("utf-8") );                   
            str = StringUtil.getHexString(hb);
        } catch (Exception e) {
            logger.error("getSalt: Unable to compute hash: {}", e);
            return null;
        }
        return str;
    }
    
    /**
     * Hash <code>password</code> appended with <code>salt</code>, converted with
     * {@link StringUtil#getByteArray}.
     * @param password
     * @param salt
     * @return Hashed password in Hex string.
     */
    @Deprecated
    public static String hashPasswordOld(String password, String salt)
    {
        String str = null;
        try {
        HashFunction hash = new HashFunction();
            byte[] hb = hash.hash(StringUtil.getByteArray(password + salt));
            
            str = StringUtil.getHexString(hb);
         } catch (Exception e) {
            logger.error("getSalt: Unable to compute hash: {}", e);
            return null;
         }

        return str;
    }

    /**
     * Verify <code>password</code> against <code>hashed</code> using <code>salt</code>.
     * @param password string password to verify, this is the input password
     * @param salt the salt used to create the stored password
     * @param hashedPassword the stored password
     * @return true if the password matches
     */
    public static boolean verifyPassword(String password, String salt, String hashedPassword)
    {
        if (password == null || salt == null || hashedPassword == null) {
            logger.warn("cannot verify null String.");
            return false;
        }

        String hashed = hashPassword(password, salt);
        if(hashed == null){
            return false;
        }
        
        if (hashed.equals(hashedPassword)) {
            return true;
        } else {
            return false;
        }
    }
}
