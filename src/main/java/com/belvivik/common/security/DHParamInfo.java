/*
 * Holds four BigInteger values and two int values. Jackson sees the BigIntegers only as strings
 * named p, g, q and j, converted through StringUtil, while l and m serialize as plain ints.
 */
package com.belvivik.common.security;

import com.belvivik.common.util.StringUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigInteger;

public class DHParamInfo
{
	protected BigInteger p;
	protected BigInteger g;
	protected BigInteger q;
	protected BigInteger j;
	
	/**
	 * l and m start at 0 and keep that value in JSON when they are never set.
	 */
	protected int l = 0;
	protected int m = 0;
	
	
	/**
	 * The BigInteger accessors are hidden from JSON so each value appears once, under its
	 * string-typed property.
	 */
	@JsonIgnore
	public BigInteger getP()
	{
		return p;
	}
	@JsonIgnore
	public void setP(BigInteger p)
	{
		this.p = p;
	}
	
	/**
	 * Conversion goes through StringUtil in both directions, so the JSON text format is whatever
	 * getString writes and getBigInteger reads.
	 */
	@JsonProperty("p")
	public String getStringP()
	{
		return StringUtil.getString(p);
	}
	@JsonProperty("p")
	public void setStringP(String p)
	{
		this.p = StringUtil.getBigInteger(p);
	}
	
	
	@JsonIgnore
	public BigInteger getG()
	{
		return g;
	}
	@JsonIgnore
	public void setG(BigInteger g)
	{
		this.g = g;
	}
	
	@JsonProperty("g")
	public String getStringG()
	{
		return StringUtil.getString(g);
	}
	@JsonProperty("g")
	public void setStringG(String g)
	{
		this.g = StringUtil.getBigInteger(g);
	}

	
	@JsonIgnore
	public BigInteger getQ()
	{
		return this.q;
	}
	@JsonIgnore
	public void setQ(BigInteger q)
	{
		this.q = q;
	}

	@JsonProperty("q")
	public String getStringQ()
	{
		return StringUtil.getString(q);
	}
	@JsonProperty("q")
	public void setStringQ(String q)
	{
		this.q = StringUtil.getBigInteger(q);
	}
	
	
	@JsonIgnore
	public BigInteger getJ()
	{
		return j;
	}
	@JsonIgnore
	public void setJ(BigInteger j)
	{
		this.j = j;
	}
	
	@JsonProperty("j")
	public String getStringJ()
	{
		return StringUtil.getString(j);
	}
	@JsonProperty("j")
	public void setStringJ(String j)
	{
		this.j = StringUtil.getBigInteger(j);
	}

	
	public int getL()
	{
		return this.l;
	}
	public void setL(int l)
	{
		this.l = l;
	}
	
	
	public int getM()
	{
		return this.m;
	}
	public void setM(int m)
	{
		this.m = m;
	}	
}
