/*
 * Builds cache keys as slash-separated path strings, with no shared state. Most methods pick a
 * fixed leading segment and pass it with their arguments to getKey, which joins and normalizes
 * them. The report and event methods return null for paged or filtered queries, so callers get a
 * key only for queries that can be cached. The document slice and info keys are suffixes added to
 * the layout chosen by getDocumentKey.
 */
package com.belvivik.vaultproxy.ws.proxy;

import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.DocumentEventCriteria;
import com.belvivik.common.ws.criteria.UserEventCriteria;
import com.belvivik.common.ws.report.ReportParam;
import com.belvivik.vaultcommon.data.Document;
import com.belvivik.vaultcommon.enumeration.DocumentType;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CacheKeyFactory {
	public static final String DOCUMENT_PATH = "docs";
	public static final String USER_INFO_PATH = "users";
	public static final String CMP_TOKEN = "cmp_token";
	
	
	
	/**
	 * Each non-empty value becomes a "/"-prefixed segment, with backslashes turned into forward
	 * slashes, and runs of slashes are then collapsed. For example, ("docs", "alice", "a\\b//c")
	 * gives "/docs/alice/a/b/c", and ("inbox", null) gives "/inbox". A non-empty array whose
	 * values are all null or empty yields "".
	 */
	public static String getKey(String... values) {
		// With no arguments at all, the key falls back to "/cache".
		if (values == null || values.length == 0) {
			values = new String[] {"cache"};
		}
		StringBuilder builder = new StringBuilder();
		for (String value : values) {
			if (StringUtil.isNullOrEmpty(value)) {
				continue;
			}
			String temp = value.replace("^[\\s\\\\/]*(.*)[\\s\\\\/]*$", "$1");
			if (StringUtil.isNullOrEmpty(temp)) {
				continue;
			}
			builder.append("/").append(temp.replaceAll("\\\\", "/"));
		}
		// Only repeated slashes are collapsed, so a trailing "/" in a value stays in the result.
		return builder.toString().replaceAll("\\/+", "/");
	}
	
	public static String getSubFolderListCacheKey(String path) {
		return getKey("subfolders", path);
	}
	
	public static String getFolderDocumentListCacheKey(String path) {
		return getKey("folderdocs", path);
	}
	
	public static String getFolderInfoCacheKey(String path, String owner) {
		return getKey("folderinfo", path, owner);
	}
	
	public static String getCompanyCirclesCacheKey(String companyId) {
		return getKey("company-circles", companyId);
	}
	
	public static String getUserEndpointCacheKey(String userId) {
		return getKey("endpoint", userId);
	}
	
	public static String getInboxItemsCacheKey(String userId) {
		return getKey("inbox", userId);
	}
	
	public static String getOutboxItemsCacheKey(String userId, String status) {
		return getKey("outbox", userId, status);
	}
	
	public static String getCompanyUserListCacheKey(String companyId) {
		return getKey("company-users", companyId);
	}
	
	public static String getLicenseKey(String companyId, String productId) {
		return getKey("license", companyId, productId);
	}
	
	public static String getUserCertCacheKey(String userId) {
		return getKey("certificate", userId);
	}
	
	/**
	 * Returns null unless offset is null or 0, so only first-page reports get a key. The record
	 * type's simple name, companyId, userId and the start and end dates (as yyyy-MM-dd) are
	 * concatenated into one segment under "/report". The start and end params must be Date
	 * instances or the cast throws.
	 */
	public static String getReportCacheKey(ReportParam param) {
		if (param == null) {
			return null;
		}
		if (!(param.getOffset() == null || param.getOffset() == 0)) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		builder.append(param.getRecordType().getSimpleName());
		if (param.getParam("companyId") != null) {
			builder.append(param.getParam("companyId"));
		}
		if (param.getParam("userId") != null) {
			builder.append(param.getParam("userId"));
		}
		if (param.getParam("start") != null) {
			Date date = (Date)param.getParam("start");
			builder.append("start").append(new SimpleDateFormat("yyyy-MM-dd").format(date));
		}
		if (param.getParam("end") != null) {
			Date date = (Date)param.getParam("end");
			builder.append("end").append(new SimpleDateFormat("yyyy-MM-dd").format(date));
		}
		return getKey("report", builder.toString());
	}
	/**
	 * Returns null for any criteria that isCachable rejects. Otherwise companyId, userId and
	 * username are concatenated, skipping nulls, under "/user-event".
	 */
	public static String getEventCacheKey(UserEventCriteria criteria) {
		if (criteria == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		if (!isCachable(criteria)) {
			return null;
		}
		if (criteria.getCompanyId() != null) {
			builder.append(criteria.getCompanyId());
		}
		if (criteria.getUserId() != null) {
			builder.append(criteria.getUserId());
		}
		if (criteria.getUsername() != null) {
			builder.append(criteria.getUsername());
		}

		return getKey("user-event", builder.toString());
	}
	/**
	 * Accepts only first-page criteria whose filters other than company, user id and username are
	 * all null. Setting any other filter makes the query uncachable.
	 */
	private static boolean isCachable(UserEventCriteria criteria) {
		if (criteria == null) {
			return false;
		}
		if (!(criteria.getOffset() == null || criteria.getOffset() == 0)) {
			return false;
		}
		return (criteria.getAssetTag() == null
			&& criteria.getCircle() == null
			&& criteria.getDate() == null
			&& criteria.getEndpointId() == null
			&& criteria.getId() == null
			&& criteria.getIpAddr() == null
			&& criteria.getOrderBy() == null
			&& criteria.getStatus() == null
			&& criteria.getType() == null);
	}
	/**
	 * Same rule as the user-event overload, but over the wider set of document filters. Only
	 * company, document, user id and username may be set.
	 */
	private static boolean isCachable(DocumentEventCriteria criteria) {
		if (criteria == null) {
			return false;
		}
		if (!(criteria.getOffset() == null || criteria.getOffset() == 0)) {
			return false;
		}
		return (criteria.getAssetTag() == null
				&& criteria.getCircle() == null
				&& criteria.getDate() == null
				&& criteria.getEndpointId() == null
				&& criteria.getFormat() == null
				&& criteria.getId() == null
				&& criteria.getIpAddr() == null
				&& criteria.getName() == null
				&& criteria.getOldDocumentId() == null
				&& criteria.getOrderBy() == null
				&& criteria.getOwnerId() == null
				&& criteria.getOwnerUsername() == null
				&& criteria.getPath() == null
				&& criteria.getRevision() == null
				&& criteria.getStatus() == null
				&& criteria.getType() == null);
	}
	/**
	 * Appends companyId, documentId, userId and username in that order, skipping nulls, under
	 * "/document-event".
	 */
	public static String getEventCacheKey(DocumentEventCriteria criteria) {
		if (criteria == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		if (!isCachable(criteria)) {
			return null;
		}
		if (criteria.getCompanyId() != null) {
			builder.append(criteria.getCompanyId());
		}
		if (criteria.getDocumentId() != null) {
			builder.append(criteria.getDocumentId());
		}
		if (criteria.getUserId() != null) {
			builder.append(criteria.getUserId());
		}
		if (criteria.getUsername() != null) {
			builder.append(criteria.getUsername());
		}

		return getKey("document-event", builder.toString());
	}

	/**
	 * Appends ".slice-N" directly to the document key, so a trailing "/" key yields
	 * ".../3/.slice-5" for version 3 and slice 5.
	 */
	public static String getDocumentSliceKey(Document doc, long slice) {
		return getDocumentKey(doc) + ".slice-" + String.valueOf(slice);
	}
	/**
	 * Uses the given revision instead of doc's version and skips getDocumentKey's validation and
	 * type handling. The result always ends in "/.slice-N". A null revision fails when it is
	 * unboxed.
	 */
	public static String getDocumentRevisionSliceKey(Document doc, Integer revision, long slice) {
		return getKey("docs", doc.getOwner(), doc.getPath(), Integer.toString(revision)) + "/.slice-" + String.valueOf(slice);
	}
	public static String getDocumentInfoKey(Document doc) {
		return getDocumentKey(doc) + ".list";
	}
	/**
	 * Wraps owner and path in a fresh Document so the key follows the same layout rules as
	 * getDocumentKey.
	 */
	public static String getDocumentListInfoKey(String owner, String path) {
		Document doc = new Document();
		doc.setOwner(owner);
		doc.setPath(path);
		return getDocumentKey(doc) + ".list";
	}
	/**
	 * Unlike the other factories, this one is an instance method.
	 */
	public String getUserInfoKey(String owner) {
		return getKey(USER_INFO_PATH, owner);
	}
	/**
	 * Throws IllegalArgumentException when doc is null or owner or path is empty. A path ending in
	 * "/" or "\\", or a version of 0 or less, gives the path-only key with a trailing "/". A known
	 * type with an extension adds version and type-plus-extension segments, e.g.
	 * "/docs/alice/q1/3/" followed by the type string and extension. Otherwise the key ends in
	 * "/version/".
	 */
	public static String getDocumentKey(Document doc) {
		if (
			doc == null
			|| StringUtil.isNullOrEmpty(doc.getOwner())
			|| StringUtil.isNullOrEmpty(doc.getPath())) {
			throw new IllegalArgumentException("Invalid doc");
		}

		if (doc.getPath().endsWith("/")
			|| doc.getPath().endsWith("\\")
			|| doc.getVersion() <= 0) {
			return getKey("docs", doc.getOwner(), doc.getPath()) + "/";
		} else if (doc.getDocumentType() != DocumentType.UNKNOWN
				&& !StringUtil.isNullOrEmpty(doc.getExtension())) {
				return getKey("docs", doc.getOwner(), doc.getPath(), Integer.toString(doc.getVersion()), 
						doc.getDocumentType().toString() + doc.getExtension());
		} else {
			return getKey("docs", doc.getOwner(), doc.getPath(), Integer.toString(doc.getVersion())) + "/";
		}
	}	
	public static String getPublicCertKey(String id) {
		return getKey("pubcert", id);
	}
	/**
	 * These no-argument keys are constants, e.g. "/loginType".
	 */
	public static String getLoginTypeCacheKey() {
		return getKey("loginType");
	}
	public static String getOAuthProviderCacheKey() {
		return getKey("oauthProvider");
	}
	public static String getOAuthUsernameCacheKey(String id) {
		return getKey("oauthUsername", id);
	}
	public static String getOAuthTokenCacheKey(String username, String providerId) {
		return getKey("oauthToken", username, providerId);
	}
	public static String getOAuthRefreshTokenCacheKey(String username, String providerId) {
		return getKey("oauthRefreshToken", username, providerId);
	}
	public static String getOAuthExpiryDateCacheKey(String username, String providerId) {
		return getKey("oauthTokenExpiryDate", username, providerId);
	}
	public static String getCmpTokenCacheKey() {
		return getKey(CMP_TOKEN);
	}
	public static String getServiceCounterCacheKey(String name) {
		return getKey("serviceCounter", name);
	}
	public static String getLastCountDateCacheKey(String name) {
		return getKey("lastCountDate", name);
	}
}
