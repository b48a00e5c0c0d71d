/*
 * Holds a Paillier key as BigInteger parts: n and g form the public key, and lambda and mu form
 * the private key. Jackson writes them in a fixed property order, and the String accessors
 * exchange the numbers as decimal text. getPrivate and getPublic build new instances holding the
 * matching parts, with privateKey set to match.
 */
package com.belvivik.common.security;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.math.BigInteger;

@JsonPropertyOrder({"n", "g", "lambda", "mu", "bitLength", "privateKey"})
public class PaillierKeyInfo
{
    @JsonProperty("n")
    protected BigInteger _n;           // public key part

    @JsonProperty("g")
    protected BigInteger _g;           // public key part

    @JsonProperty("lambda")
    protected BigInteger _lambda;     // private key part

    @JsonProperty("mu")
    protected BigInteger _mu;         // private key part

    // Stored as given and never derived from n.
    protected int bitLength;
    // Only a setter sets this flag; it is independent of which parts are actually filled in.
    protected boolean privateKey = false;
    
    public PaillierKeyInfo()
    {

    }

    @JsonIgnore
    public void setN(BigInteger n)
    {
        _n = n;
    }
    
    public String getN()
    {
        // Returns the decimal text of the number, or null when the part is unset.
        return (_n == null ? null : _n.toString());
    }
    
    public void setN(String strn)
    {
        // A non-numeric string throws NumberFormatException, and null input throws as well.
        _n = new BigInteger(strn);
    }
    
    public String getG()
    {
        return (_g == null ? null : _g.toString());
    }
    
    @JsonIgnore
    public void setG(BigInteger g)
    {
        this._g = g;
    }
    
    public void setG(String g)
    {
        this._g = new BigInteger(g);
    }
    
    @JsonIgnore
    public String getLambda()
    {
        return (_lambda == null ? null : _lambda.toString());
    }
    
    @JsonIgnore
    public void setLambda(BigInteger lambda)
    {
        this._lambda = lambda;
    }
    
    public void setLambda(String lambda)
    {
        this._lambda = new BigInteger(lambda);
    }
    
    public String getMu()
    {
        return (_mu == null ? null : _mu.toString());
    }
    
    @JsonIgnore
    public void setMu(BigInteger mu)
    {
        this._mu = mu;
    }
    
    public void setMu(String mu)
    {
        this._mu = new BigInteger(mu);
    }

    public int getBitLength() {
        return bitLength;
    }

    public void setBitLength(int bitLength) {
        this.bitLength = bitLength;
    }

    public boolean isPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(boolean privateKey) {
        this.privateKey = privateKey;
    }
    
    @JsonIgnore
    public PaillierKeyInfo getPrivate()
    {
    	// Returns null unless both lambda and mu are set. The copy also carries n and g, even when
    	// they are null, and shares the same immutable BigInteger references.
    	if(_lambda == null || _mu == null){
    		return null;
    	}
    	
    	PaillierKeyInfo info = new PaillierKeyInfo();
    	info.setLambda(this._lambda);
    	info.setMu(this._mu);
    	info.setN(this._n);
    	info.setG(this._g);
    	info.setBitLength(this.bitLength);
    	info.setPrivateKey(true);
    	return info;
    }
    
    @JsonIgnore
    public PaillierKeyInfo getPublic()
    {
    	// Needs both n and g. The copy leaves lambda and mu unset, so calling getPrivate on the
    	// result returns null.
    	if(_n == null || _g == null){
    		return null;
    	}
    	
    	PaillierKeyInfo info = new PaillierKeyInfo();
    	info.setN(this._n);
    	info.setG(this._g);
    	info.setBitLength(this.bitLength);
    	info.setPrivateKey(false);
    	return info;
    }
}
