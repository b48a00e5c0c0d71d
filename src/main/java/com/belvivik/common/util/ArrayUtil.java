/*
 * Static helpers over object arrays: running a callback on each element, mapping through a
 * callback while dropping null results, concatenating arrays, and converting between a long and
 * eight bytes in either byte order.
 */
package com.belvivik.common.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ArrayUtil {
	
	public static <T> void process( T[] array, Processor<T> p ) {
		if ( array == null || p == null ) return;
		for ( T i : array ) {
			p.process( i );
		}
	}
	
	public static <T, R> R[] select( T[] array, R[] t, Selector<T, R> s ) {
		
		if ( array == null || s == null || array.length == 0 ) return null;
		
		List<R> list = new LinkedList<R>();
		for ( T i : array ) {
			R r = s.select( i );
			if ( r != null ) {
				list.add( r );
			}
		}
		
		// toArray fills t when it is long enough; otherwise it allocates a new array of t's
		// runtime type.
		return list.toArray( t );
	}
	
	@SafeVarargs
	public static <T> T[] join( T[] ...vs ) {
		if ( vs == null || vs.length == 0 ) return null;
		
		int count = 0;
		T[] t = null;
		for ( T[] v : vs ) {
			if ( v != null ) {
				// The first non-null input supplies the runtime element type of the result; null
				// inputs are skipped.
				if ( t == null ) t = v;
				count += v.length;
			}
		}
		if ( t == null ) return null;
		
		List<T> r = new ArrayList<T>( count );
		for ( T[] v : vs ) {
			if ( v != null ) {
				for ( T o : v  ) {
					r.add( o );
				}
			}
		}
		
		return r.toArray( t );
	}
	
	public static long ByteArrayToLong( byte[] bArray, boolean bigEndian ) {
        long ret = 0;
        for (int i = 0; i < bArray.length; i++) {
            if ( bigEndian ) {
            	// Big-endian: {0x01,0x02} gives 0x0102; the same bytes little-endian give 0x0201.
            	ret = (ret << 8) + (bArray[i] & 0xFF);	
            }
            else {
            	ret += (bArray[i] & 0xFFL) << (8 * i);
            }
        }
        
        return ret;
    }
	
	public static byte[] longToBytes( long value, boolean bigEndian ) {
		byte[] o = new byte[ 8 ];
		
		for ( int i=0; i<8; ++i ) {
			// Byte i is taken counting from the least significant end of the value.
			byte b = (byte) ( ( value >> i*8 ) & 0xFF );
			if ( bigEndian ) {
				o[ 7-i ] = b;
			}
			else {
				o[ i ] = b;
			}
		}
		return o;
	}
}
