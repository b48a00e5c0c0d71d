/*
 * Holds one Diffie-Hellman key as BigIntegers: prime p, base g, private exponent x and public
 * value y. Jackson reads and writes them as strings through StringUtil, in the order p, g, x, y.
 * An agreement raises a peer's public value to x mod p, then cuts the result to a fixed byte
 * length. That length is 32 bytes unless given, and getAgreedCert wraps those bytes as an AES key
 * in a Certificate. setKey fills the fields from Bouncy Castle key parameters, and getPublic and
 * getPrivate copy subsets into new instances.
 */
package com.belvivik.common.security;

import com.belvivik.common.util.StringUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.math.BigInteger;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.crypto.params.DHPrivateKeyParameters;
import org.bouncycastle.crypto.params.DHPublicKeyParameters;

@JsonPropertyOrder({ "p", "g", "x" , "y" })
public class DHKeyInfo
{
	protected BigInteger _p;
	protected BigInteger _g;
	protected BigInteger _x;
	protected BigInteger _y;
	
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj == null || !(obj instanceof DHKeyInfo))
			return false;
		
		DHKeyInfo key = (DHKeyInfo)obj;
		// Compares field by field from the other object's side, and a pair of nulls counts as
		// equal, so two empty instances are equal.
		return key.equals(_p, _g, _x, _y);
	}
	
	
	public boolean equals(BigInteger p, BigInteger g, BigInteger x, BigInteger y)
	{	
		return equal(_p, p) && equal(_g, g) && equal(_x, x) && equal(_y, y);
	}

	
	private boolean equal(BigInteger a, BigInteger b)
	{
		if (a == null && b == null)
			return true;
		
		if (a == null || b == null)
			return false;
		
		return b.equals(a);	
	}
	
	
	@JsonProperty("p")
	public String getP()
	{
		return StringUtil.getString(_p);
	}
	
	@JsonIgnore
	public BigInteger getPrime()
	{
		return _p;
	}

	@JsonIgnore
	public void setP(BigInteger prime)
	{
		this._p = prime;
	}

	@JsonProperty("p")
	public void setP(String val)
	{
		this._p = StringUtil.getBigInteger(val);
	}

	
	@JsonProperty("g")
	public String getG()
	{
		return StringUtil.getString(_g);
	}
	
	@JsonIgnore
	public BigInteger getBase()
	{
		return _g;
	}

	@JsonIgnore
	public void setG(BigInteger base)
	{
		this._g = base;
	}

	@JsonProperty("g")
	public void setG(String val)
	{
		this._g = StringUtil.getBigInteger(val);
	}

	
	@JsonProperty("x")
	public String getX()
	{
		return StringUtil.getString(_x);
	}

	@JsonIgnore
	public void setX(BigInteger val)
	{
		this._x = val;
	}

	@JsonProperty("x")
	public void setX(String val)
	{
		this._x = StringUtil.getBigInteger(val);
	}
	
	
	@JsonProperty("y")
	public String getY()
	{
		// When y is absent but p, g and x are set, y is computed and stored on first read, so a
		// private-only key still serializes a public value. For example, p=23, g=5, x=6 gives
		// y=5^6 mod 23=8.
		if (this._y == null && this._p != null && this._g != null && this._x != null)
			this._y = this._g.modPow(this._x, this._p);
		
		return StringUtil.getString(this._y);
	}

	@JsonIgnore
	public void setY(BigInteger val)
	{
		this._y = val;
	}
	
	@JsonProperty("y")
	public void setY(String value)
	{
		this._y = StringUtil.getBigInteger(value);
	}

	@JsonIgnore
	public boolean hasPublic()
	{
		return (_p != null && _g != null && _y != null);
		
	}
	
	@JsonIgnore
	public boolean hasPrivate()
	{
		return (_p != null && _g != null && _x != null);
		
	}


	@JsonIgnore
	public Certificate getCertificate(byte[] agreedKey)
	{
		if (agreedKey == null)
			return null;

		Certificate ce = new Certificate();
		// The agreed bytes are used directly as the AES key material, so their length (32 by
		// default) sets the AES key size.
		SecretKey symKey = new SecretKeySpec(agreedKey, "AES");
		ce.setSymmetricKey(symKey, null);
		return ce;
	}
	
	
	@JsonIgnore
	public Certificate getAgreedCert(DHKeyInfo peerPublic)
	{
		if (peerPublic == null)
			return null;

		// Reads the peer's y through its string getter, which may compute and store the peer's y
		// first if the peer holds x.
		byte[] agreed = getAgreedKey(peerPublic.getY());;
		return getCertificate(agreed);
	}

	
	@JsonIgnore
	public BigInteger getAgreement(BigInteger peerPub)
	{
		if (peerPub == null || _p == null || _g == null || _x == null)
			return null;

		// Accepts only peer values from 2 to p-2. Values 0, 1, p-1 and anything at or above p give
		// null instead of a shared value.
		if (peerPub.compareTo(BigInteger.ONE) <= 0 || peerPub.compareTo(_p.subtract(BigInteger.ONE)) >= 0)
			return null;

		BigInteger ret = peerPub.modPow(_x, _p);
		return ret;
	}

	@JsonIgnore
	public BigInteger getAgreement(String peerPub)
	{
		return getAgreement(StringUtil.getBigInteger(peerPub));
	}

	
	@JsonIgnore
	public byte[] getAgreedKey(BigInteger peerPub)
	{
		return getAgreedKey(peerPub, 32);
	}

	@JsonIgnore
	public byte[] getAgreedKey(String peerPub)
	{
		return getAgreedKey(StringUtil.getBigInteger(peerPub));
	}

	
	@JsonIgnore
	public byte[] getAgreedKey(BigInteger peerPub, int keySize)
	{
		BigInteger key = getAgreement(peerPub);
		if (key == null)
			return null;

		// toByteArray is big-endian two's complement and may carry a leading zero sign byte. With
		// keySize 32, a 33-byte array loses that leading byte, and a 31-byte array is left-padded
		// with one zero byte.
		byte[] in = key.toByteArray();
		byte[] out = new byte[keySize];
		
		// copy the least significant bytes, right-aligned
		int m = in.length > out.length ? out.length : in.length;
		for (int i = 1; i <= m; i++)
			out[out.length - i] = in[in.length - i];
		
		return out;	
	}

	@JsonIgnore
	public byte[] getAgreedKey(String peerPub, int keySize)
	{
		return getAgreedKey(StringUtil.getBigInteger(peerPub), keySize);
	}
	

	@JsonIgnore
	public DHKeyInfo getPublic()
	{
		return getPublic(false);
	}
	
	@JsonIgnore
	public DHKeyInfo getPublic(boolean y_only)
	{
		// Needs y already stored. Unlike getY, this does not derive y from x, so a private-only
		// key returns null here until getY has run.
		if (_p == null || _g == null || _y == null)
			return null;
		
		DHKeyInfo pub = new DHKeyInfo();	
		pub.setY(this._y);	
		
		// With y_only set, the copy holds y alone, and its hasPublic then reports false.
		if (!y_only)
		{
			pub.setP(this._p);
			pub.setG(this._g);
		}
		
		return pub;
	}

	@JsonIgnore
	public DHKeyInfo getPrivate()
	{
		if (_p == null || _g == null || _x == null)
			return null;
		
		DHKeyInfo pub = new DHKeyInfo();
		pub.setP(this._p);
		pub.setG(this._g);
		pub.setX(this._x);
		
		return pub;
	}


	@JsonIgnore
	public void setKey(AsymmetricCipherKeyPair ackp)
	{
		if (ackp == null)
			return;

		// The casts assume a Diffie-Hellman pair; other key types throw ClassCastException. The
		// private half sets p, g and x, and y is then taken from the public half.
		DHPrivateKeyParameters dhp = (DHPrivateKeyParameters) ackp.getPrivate();
		setKey(dhp);
		
		DHPublicKeyParameters pub = (DHPublicKeyParameters) ackp.getPublic();
		this._y = pub.getY();
	}

	@JsonIgnore
	public void setKey(DHPublicKeyParameters pub)
	{
		if (pub == null)
			return;

		this._p = pub.getParameters().getP();
		this._g = pub.getParameters().getG();
		this._y = pub.getY();
	}

	@JsonIgnore
	public void setKey(DHPrivateKeyParameters priv)
	{
		if (priv == null)
			return;

		this._p = priv.getParameters().getP();
		this._g = priv.getParameters().getG();
		this._x = priv.getX();
	}

	@JsonIgnore
	public void setParameters(DHParameters param)
	{
		if (param == null)
			return;
		
		this._g = param.getG();
		this._p = param.getP();
	}
	
	@JsonIgnore
	public DHParameters getParameters()
	{
		// Builds a new parameters object from the current p and g on each call, and no null check
		// is made first.
		return new DHParameters(_p, _g);
	}
}
