package com.belvivik.vaultproxy.ws.parameter.vault;

import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;
import com.belvivik.vaultproxy.ws.data.DocumentItemInfo;

import java.util.List;
import java.util.Map;

/**
 * A collection of service results for DocumentItem Service calls.
 *
 */
public class DocumentItemServiceResult extends ServiceResult {

	/**
	 * Result for DocumentItem Query Service
	 */
	public static class Query extends DocumentItemServiceResult {

		public Long total;

		public List<DocumentItemInfo> list;

		public Map<String, UserInfo> users;

	}

	/**
	 * Result for DocumentItem Download Service
	 */
	public static class Download extends DocumentItemServiceResult {

		public byte[] data;
		
		public byte[] hash;

	}

	/**
	 * Result for DocumentItem Upload Service
	 */
	public static class Upload extends DocumentItemServiceResult {

		public String itemId;

		public Integer revision;

	}

	/**
	 * Result for DocumentItem Init Upload Service
	 */
	public static class InitUpload extends DocumentItemServiceResult {

		public String token;

		public String itemId;

		public Integer revision;

	}

	/**
	 * Result for DocumentItem Commit Upload Service
	 */
	public static class CommitUpload extends DocumentItemServiceResult {

	}

	/**
	 * Result for DocumentItem Cancel Upload Service
	 */
	public static class CancelUpload extends DocumentItemServiceResult {

	}

	/**
	 * Result for DocumentItem Token Upload Service
	 */
	public static class TokenUpload extends DocumentItemServiceResult {

	}

	/**
	 * Result for DocumentItem Update Service
	 */
	public static class Update extends DocumentItemServiceResult {

	}

	/**
	 * Result for DocumentItem Remove Service
	 */
	public static class Remove extends DocumentItemServiceResult {

	}

}
