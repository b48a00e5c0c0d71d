/*
 * Describes a request to create a certificate under the fixed CREATE_CERT action. It carries key
 * type, user id, passphrase and an optional expiry date, and the type defaults to SYMMETRIC.
 */
package com.belvivik.common.security;

import java.util.Date;

public class CertificateCommand extends CryptoCommand {
	protected CryptoKeyType certType = CryptoKeyType.SYMMETRIC;
	private Date expiry = null;

	public CertificateCommand() {
		super(SecurityAction.CREATE_CERT);
	}
	
	public CertificateCommand(CryptoKeyType type, final String userId, final String passphrase, final Date expiry) {
		super(SecurityAction.CREATE_CERT);
		prepare(type, userId, passphrase, expiry);
	}
	
	/**
	 * The user id is stored in the inherited id field, so it also serves as the command's id.
	 */
	public void prepare(CryptoKeyType type, final String userId, final String passphrase, final Date expiry) {
		setPassphrase(passphrase);
		this.certType = type;
		this.id = userId;
		this.expiry = expiry;
	}
	
	public void setExpiry(Date ed) {
		expiry = ed;
	}
	
	public Date getExpiry() {
		return expiry;
	}
	
	public void setCertificateType(CryptoKeyType t) {
		certType = t;
	}
	
	public CryptoKeyType getCertificateType() {
		return certType;
	}

}
