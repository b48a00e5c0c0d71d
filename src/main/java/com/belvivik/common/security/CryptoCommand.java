/*
 * Carries one request to CryptoEngine.doCrypto: the action to run, the certificate holding the
 * key, an optional passphrase and an input stream for stream ciphers, on top of the DataObject
 * payload and type tag.
 */
package com.belvivik.common.security;

import com.belvivik.common.data.DataObject;
import com.belvivik.common.enumeration.DataObjectType;

import java.io.InputStream;

public class CryptoCommand extends DataObject {

	protected SecurityAction action;
	protected String passphrase;
	protected Certificate cert;
	protected InputStream dataStream;

	/**
	 * With no action given, the command defaults to encryption.
	 */
	public CryptoCommand() {
		action = SecurityAction.ENCRYPT;
		passphrase = null;
		cert = null;
		type = DataObjectType.CRYPTO_COMMAND;
	}

	/**
	 * Leaves the data stream null; in the engine only the stream cipher branch reads it.
	 */
	public CryptoCommand(SecurityAction action) {
		passphrase = null;
		cert = null;
		type = DataObjectType.CRYPTO_COMMAND;
		this.action = action;
	}

	public SecurityAction getAction() {
		return action;
	}

	public void setAction(SecurityAction action) {
		this.action = action;
	}

	public Certificate getCertificate() {
		return cert;
	}

	public void setCertificate(Certificate cert) {
		this.cert = cert;
	}

	public String getPassphrase() {
		return passphrase;
	}

	public void setPassphrase(String passphrase) {
		this.passphrase = passphrase;
	}

	public InputStream getDataStream() {
		return dataStream;
	}

	public void setDataStream(InputStream dataStream) {
		this.dataStream = dataStream;
	}

}
