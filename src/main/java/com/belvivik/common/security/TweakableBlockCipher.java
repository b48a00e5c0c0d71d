package com.belvivik.common.security;

/** A block cipher whose blocks are tweaked by their position: group (gob) and block index in it. */
public interface TweakableBlockCipher extends Cipher {

	public byte[] encrypt(byte[] data, long gob, int blockIndex) throws CipherException;

	public byte[] decrypt(byte[] data, long gob, int blockIndex) throws CipherException;

}
