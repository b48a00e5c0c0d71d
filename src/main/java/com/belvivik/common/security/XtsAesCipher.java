package com.belvivik.common.security;

import com.belvivik.common.util.StringUtil;

import java.util.Arrays;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * 
 * <pre>
 * Implements AES Cipher in XTS Mode.
 * 
 * Data is processed in 16 bytes blocks, grouped into GOBs of NUM_BLOCKS blocks. When calling the functions please be noticed:
 * 	1)	if the data can not be splitted into exact multiple 16bytes blocks, the last partial block is processed
 * 		together with the second last block ("Ciphertext Stealing").
 * 		if the whole input is a single partial block, a padding based AES is used instead.
 * 	2)	when calling the decryption method, the caller should also try to provide the exact length of the encrypted data block.
 * 	
 * Algorithm Information:
 * 	GobN = AesEncrypt(Gob);
 * 	Alpha = (2 * Alpha) mod f(x), starting from 2 for the first block of a GOB;
 * 	Tweak = Alpha ^ GobN;
 * 	Y = AesProcess( X ^ Tweak ) ^ Tweak;
 * </pre>
 * 
 *
 */
public class XtsAesCipher implements TweakableBlockCipher {
	
	private static final Logger logger = LogManager.getLogger(XtsAesCipher.class);
	
	public static final int BLOCK_SIZE = 16;
	
	/* Number of blocks in a GOB (segment of data sharing the same GOB number in the tweak).
	 * Block indexes beyond this value continue in the next GOB.
	 */
	public static final int NUM_BLOCKS = 32768;	
	
	private final BlockCipher enc = AESEngine.newInstance();
	private final BlockCipher dec = AESEngine.newInstance();
	private final AesCipher paddedCipher = new AesCipher();
	
	private CryptoKey key = null;
	
	private static final int REDUCTION_POLY = 135;
	
	private final byte[] tweak = new byte[ BLOCK_SIZE ];
	private final byte[] gobN = new byte[ BLOCK_SIZE ];
	private long currentGob = -1;
	private final byte[] alpha = new byte[ BLOCK_SIZE ];
	private int currentBlock = -1;
	private final byte[] buffer = new byte[ BLOCK_SIZE ];	// to be reused later.
	
	private boolean allowAesPartialBlock = true;		// by default, AES partial block is allowed,
	
	/**
	 * Creates new instance
	 */
	public XtsAesCipher() {
		reset();
	}
	
	@Override
	public void loadKey( CryptoKey aesKey ) throws Cipher.CipherException {
		if ( aesKey == null ) {
			throw new IllegalArgumentException("Cannot load null key!");
		}
		else if ( aesKey.getKeyType() != CryptoKeyType.SYMMETRIC ) {
			throw new Cipher.CipherTypeMissmatchException();
		}
		
		this.key = aesKey;
		byte[] k = this.key.getSymmetricKey().getEncoded();
		KeyParameter kp = new KeyParameter( k );
		
		enc.init( true, kp );
		dec.init( false, kp );
		
		paddedCipher.loadKey( key );
	}
	
	/**
	 * Return block size wanted for cipher operations.
	 *
	 * @return the block size for operations (in bytes).
	 */
	@Override
	public int getBlockSize() {
		return BLOCK_SIZE;
	}
	
	/**
	 * Encrypt input block of data according to the inner state of this
	 * Cipher. The input block size depends on the type of cipher used.
	 * The output block is also allocated internally.
	 *
	 * @param inputBlock the input block to be encrypted.
	 * @return the encrypted output block.
	 */
	@Override
	public byte[] encrypt( byte[] inputBlock ) throws Cipher.CipherException {
		return encrypt( inputBlock, 0, 0 );
	}
	
	/**
	 * Decrypt input block of data according to the inner state of this
	 * Cipher. The input block size depends on the type of cipher used.
	 * The output block is also allocated internally.
	 *
	 * @param inputBlock the input block to be decrypted.
	 * @return the decrypted output block.
	 */
	@Override
	public byte[] decrypt( byte[] inputBlock, String dummy ) throws Cipher.CipherException {
		return decrypt( inputBlock, 0, 0 );
	}
	
	/**
	 * Reset internal counters/state and make this Cipher object
	 * ready for other operations.
	 */
	@Override
	public void reset() {
		enc.reset();
		dec.reset();
		paddedCipher.reset();
		
		currentBlock = -1;
		currentGob = -1;
		for ( int i = 0; i < BLOCK_SIZE; ++ i ) {
			alpha[ i ] = 0;	
			buffer[ i ] = 0;
			tweak[ i ] = 0;
			gobN[ i ] = 0;
		}
		alpha[ BLOCK_SIZE - 1 ] = 2;
	}
	
	/**
	 * dummy for interface
	 */
	@Override
	public int status() {
		return 0;
	}
	
	/**
	 * Encrypt some data block~
	 * 
	 * @param data
	 * @param gob		An encrypting unit to have recomputing of the Tweak
	 * @param blockIndex	Index of the current block in the whole unit
	 * @return the encrypted data
	 */
	@Override
	public byte[] encrypt( byte[] data, long gob, int blockIndex ) throws Cipher.CipherException {
		return process( data, gob, blockIndex, true );
	}
	
	public int encrypt( byte[] data, int offsetInData, int length, byte[] output, int offsetInOutput, long gob, int blockIndex ) throws Cipher.CipherException {
		return process( data, offsetInData, length, output, offsetInOutput, gob, blockIndex, true );
	}
	
	public int decrypt( byte[] data, int offsetInData, int length, byte[] output, int offsetInOutput, long gob, int blockIndex ) throws Cipher.CipherException {
		return process( data, offsetInData, length, output, offsetInOutput, gob, blockIndex, false );
	}
	
	@Override
	public byte[] decrypt( byte[] data, long gob, int blockIndex ) throws Cipher.CipherException {
		return process( data, gob, blockIndex, false );
	}
	
	public int getOutputSize( int inputSize ) {
		if ( inputSize <= 0 ) {
			return 0;
		}
		else if ( inputSize <= BLOCK_SIZE ) {
			return BLOCK_SIZE;
		}
		else {
			return inputSize;
		}
	}
	
	protected byte[] process( byte[] input, long gob, int blockIndex, boolean encrypt )	throws Cipher.CipherException {		
		if ( input == null || input.length == 0 ) {
			throw new IllegalArgumentException( "Cannot encrypt null/empty input!" );
		}
		
		byte[] output = new byte[ getOutputSize( input.length ) ];
		int decrypted = process( input, 0, input.length, output, 0, gob, blockIndex, encrypt );
		if ( decrypted > 0 && decrypted < output.length ) {
			/*
			 * the processed data is shorter than the allocated output buffer,
			 * return only the bytes actually produced.
			 */
			logger.trace( " >>> Decrypted size {} < output size {}", decrypted, output.length );
			byte[] o = new byte[ decrypted ];
			System.arraycopy( output, 0, o, 0, decrypted );
			return o;
		}
		
		logger.trace( " >>> Input: " + StringUtil.getHexString( input ) );
		logger.trace( " >>> Output: " + StringUtil.getHexString( output ) );
		
		return output;
	}
	
	protected int process( byte[] data, int offsetInData, int length, byte[] output, int offsetInOutput, long gob, int blockIndex, boolean encrypt ) throws Cipher.CipherException {
		if ( data == null || data.length == 0 || output == null || output.length == 0 
				|| offsetInData < 0 || offsetInData >= data.length || offsetInOutput < 0 || offsetInOutput > output.length
				|| offsetInData + length > data.length ) {
			throw new IllegalArgumentException("Invalid input/output buffer!");
		}
		else if ( gob < 0 || blockIndex < 0 ) {
			throw new IllegalArgumentException("GOB/Block index cannot be negative!");
		}
		else if ( this.key == null ) {
			throw new Cipher.CipherKeyNotLoadedException();
		}
		
		// can't input more than buffer
		int processed = data.length - offsetInData;
		if ( processed > length ) {
			processed = length;
		}

		int outputSize = getOutputSize( processed );
		if ( output.length - offsetInOutput < outputSize ) {
			throw new Cipher.CipherException("Insufficient output buffer size.");
		}
		
		logger.trace( " >>> processing {} bytes, gob={}, bi={}, outputSize={}", data.length, gob, blockIndex, outputSize );
		
		final int ciphertextBlocks = ( processed + BLOCK_SIZE - 1 ) / BLOCK_SIZE;
		final int partialBlockSize = ( processed - 1 ) % BLOCK_SIZE + 1;
		
		// special function to handle regular AES for small blocks
		if ( ciphertextBlocks == 1 ) {
			if ( blockIndex != 0 && partialBlockSize != BLOCK_SIZE ) {
				throw new IllegalArgumentException( "XTS mode requires the last block to be processed together with the second last." );
			}
			
			if ( encrypt ) {
				if ( partialBlockSize != BLOCK_SIZE ) {
					// if only one block of data
					// use padded AES cipher instead.
					byte[] in = new byte[ processed ];
					System.arraycopy( data, offsetInData, in, 0, processed );
					
					byte[] out = paddedCipher.encrypt( in );
					System.arraycopy( out, 0, output, offsetInOutput, out.length );
					return out.length;
				}
			}
			else {
				if ( partialBlockSize != BLOCK_SIZE ) {
					throw new IllegalArgumentException( "Cannot decrypt only a partial block." );
				}
				else if ( allowAesPartialBlock ) {
					try {
						byte[] in = new byte[ processed ];
						System.arraycopy( data, offsetInData, in, 0, processed );
						byte[] out = paddedCipher.decrypt( in, null );
	
						if ( out != null && out.length < BLOCK_SIZE ) {
							// in this case, the data must be decrypted using non-XTS AES cipher because this is an original single partial block.
							logger.trace( " >>> Original data was partial block. Stop." );

							System.arraycopy( out, 0, output, offsetInOutput, out.length );
							return out.length;
						}
					}
					catch( Exception ex ) {
						// this is expected, an exception will be thrown if the the original data is indeed a 16-byte block
						// let it go. try XTS-AES mode instead.
						logger.trace( " >>> Original data was a full block. Continue." );
					}
				}
				else {
					// continue with XTS-AES mode
					logger.trace( " >>> AES partial block decryption is disabled. Continue." );
				}
			}
		}
		
		/*
		 * process full blocks first, continue with the partial block.
		 * a trailing partial block is handled together with the last full block, a.k.a. "Ciphertext Stealing" algorithm.
		 */
		byte[] t = null;
		long c_gob = gob;
		int c_bi = blockIndex;
		int pos = 0;
		while ( pos <= processed - BLOCK_SIZE ) {
			if ( c_bi >= NUM_BLOCKS ) {
				c_bi = c_bi - NUM_BLOCKS;
				c_gob ++;
			}
			
			// compute/recompute tweak
			t = computeTweak( c_gob, c_bi );
			processBlock( data, offsetInData + pos, output, offsetInOutput + pos, t, encrypt );
			
			// move to next position
			pos += BLOCK_SIZE;
			c_bi ++;
		}
		
		if ( pos < processed ) {
			
			byte[] x = new byte[ BLOCK_SIZE ];
			
			// initialize with input data
			System.arraycopy( data, offsetInData + pos, x, 0, partialBlockSize );
			
			// fill the remaining part with the tail of the last processed full block in the output buffer.
			int remained = BLOCK_SIZE - partialBlockSize;
			int start = offsetInOutput + pos - remained;
			for ( int i = 0; i < remained; ++ i ) {
				x[ partialBlockSize + i ] = output[ start + i ];
			}
			
			// process the last 'partial' block with the last computed tweak
			byte[] y = new byte[ BLOCK_SIZE ];
			processBlock( x, 0, y, 0, tweak, encrypt );
			
			// then cut the results into real output data and write to correct location
			
			// buffer the bottom part
			System.arraycopy( output, offsetInOutput + pos - BLOCK_SIZE, buffer, 0, BLOCK_SIZE );
			
			// copy first block
			System.arraycopy( y, 0, output, offsetInOutput + pos - BLOCK_SIZE, BLOCK_SIZE );
			
			// copy second partial block
			System.arraycopy( buffer, 0, output, offsetInOutput + pos, partialBlockSize );
		}
		else {
			logger.trace( " >>> All blocks are whole blocks. done." );
		}
		
		return outputSize;
	}
	
	public byte[] computeTweak( final long gob, final int blockInUnit ) throws Cipher.CipherException {
		if ( gob < 0 || blockInUnit < 0 ) {
			throw new IllegalArgumentException();
		}
		
		// if a new GOB, recompute the encrypted GOB number
		if ( gob != currentGob ) {
			// reset buffer
			Arrays.fill( buffer, (byte) 0 );
			
			long s = gob;
			for ( int i=0; i<8; ++i ) {
				buffer[i] = (byte) ( ( s >> i*8 ) & 0xFF );
			}
			
			enc.processBlock( buffer, 0, gobN, 0 );
			
			currentGob = gob;
		}
        
		// recompute alpha unless this is the block right after the previous one
		if ( blockInUnit == 0 || blockInUnit - currentBlock != 1 ) {
			for ( int i = 0; i < BLOCK_SIZE-1; ++ i ) {
				alpha[ i ] = 0;	
			}
			alpha[ BLOCK_SIZE-1 ] = 2;
			
	        for ( int i = 0; i < blockInUnit; i++ ) {
	        	multiplyByTwo( alpha );
	        }	
		}
		else {
			multiplyByTwo( alpha );
		}
		currentBlock = blockInUnit;
		
		// calculate xor of tweak
		for ( int i=0; i<BLOCK_SIZE; ++i ) {
			tweak[i] = (byte) ( alpha[i] ^ gobN[i] );
		}
		
        return tweak;
    }
	
	public void multiplyByTwo( final byte[] x ) {
		if ( x == null || x.length != BLOCK_SIZE ) {
			throw new IllegalArgumentException();
		}
		
		final int c1 = ( x[0] & 0x80 ) > 0? 1 : 0;
        
        for ( int i = 0; i < x.length - 1; i++ ) {
            x[i] <<= 1;
            if ( ( x[i+1] & 0x80 ) > 0 ) {
                x[i]++;
            }
        }
       	x[x.length-1] <<= 1; 
        
        if ( c1 != 0 ) {
        	x[x.length-1] ^= REDUCTION_POLY;
        }
	}
	
	/**
	 * Processes one 16 bytes block: output = cipher( input ^ auxiliaryInput ) ^ auxiliaryInput.
	 * 
	 * @param input
	 * @param offsetInput
	 * @param output
	 * @param offsetOutput
	 * @param auxiliaryInput	the tweak
	 * @param encrypt
	 * @return the number of bytes processed by the block cipher
	 * @throws Cipher.CipherException
	 */
	protected int processBlock( final byte[] input, final int offsetInput, final byte[] output, final int offsetOutput, final byte[] auxiliaryInput, final boolean encrypt ) throws Cipher.CipherException {
		if ( input == null || output == null || auxiliaryInput == null || auxiliaryInput.length <= 0 ) {
			throw new IllegalArgumentException( "Cannot process empty data block." );
		}
		else if ( offsetInput < 0 || offsetOutput < 0 || offsetInput >= input.length || offsetOutput >= output.length ) {
			throw new IllegalArgumentException( "Invalid data offset." );			
		}
		
		int result;
		BlockCipher cipher = encrypt? enc : dec;
		try {
			for ( int i = 0; i < BLOCK_SIZE; ++ i ) {
				buffer[ i ] = (byte)( ( input[ i + offsetInput ] ^ auxiliaryInput[ i ] ) & 0xFF );
			}
			
			result = cipher.processBlock( buffer, 0, output, offsetOutput );
			
			for ( int i = 0; i < BLOCK_SIZE; ++ i ) {
				output[ i+offsetOutput ] = (byte)( ( output[ i+offsetOutput ] ^ auxiliaryInput[ i ] ) & 0xFF );
			}
			
			return result;
		}
		catch ( Exception ex ) {
			logger.error( "Failed to process block. ", ex );
			throw new Cipher.CipherException( "Block processing error." );
		}
	}

	@Override
	public void setParameters(Map<String, Object> parameters) {
		if ( parameters == null ) {
			return;
		}
		
		Boolean o;
		o = StringUtil.getBoleanValue( parameters, "allowAesPartialBlock" );
		if ( o != null ) {
			allowAesPartialBlock = o.booleanValue();
		}
	}
}
