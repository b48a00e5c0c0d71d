package com.belvivik.common.security;

import com.fasterxml.jackson.annotation.JsonValue;

public enum CryptoKeyType
{
	PUBLIC,			// PGP public
	SECRET,			// PGP secret
	SYMMETRIC,		// Symmetric
	HASH,			// Hash
	DH_PUBLIC,		// Diffie-Hellman public
	DH_PRIVATE,		// Diffie-Hellman private
	PAILLIER_PUBLIC,
	PAILLIER_PRIVATE,
	STREAM,
	DUMMY;
	
    @JsonValue
	@Override
	public String toString()
	{
		return name();
	}
}
