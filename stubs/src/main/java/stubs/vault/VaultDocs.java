/*
 * Stand-in for the vendor's vault service, document part: folders, documents, items (encrypted data stored as
 * sent), licences, sharing, reviews, document events and dashboard reports, in memory. VaultStub routes here.
 */
package stubs.vault;

import static stubs.vault.VaultStub.*;

import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

class VaultDocs {
	private final VaultStub core;
	final Map<String, Map<String, Object>> folders = new ConcurrentHashMap<>();
	final Map<String, Map<String, Object>> docs = new ConcurrentHashMap<>();
	final Map<String, Map<String, Object>> items = new ConcurrentHashMap<>();
	final Map<String, byte[]> blobs = new ConcurrentHashMap<>();
	final Map<String, String> tokens = new ConcurrentHashMap<>(); // upload token -> item id
	final Map<String, Integer> revisions = new ConcurrentHashMap<>(); // owner+path -> last revision given
	final List<Map<String, Object>> licenses = Collections.synchronizedList(new ArrayList<>());
	final List<Map<String, Object>> access = Collections.synchronizedList(new ArrayList<>());
	final Map<String, Map<String, Object>> requests = new ConcurrentHashMap<>();
	final List<Map<String, Object>> reviews = Collections.synchronizedList(new ArrayList<>());
	final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<>()); // document events

	VaultDocs(VaultStub core) {
		this.core = core;
	}

	Object route(Req r) throws Exception {
		String m = r.method, s1 = r.seg(1);
		switch (r.seg(0)) {
		case "folder":
			return m.equals("GET") ? queryFolders(r) : m.equals("PUT") ? createFolder(r, r.str("path"))
					: m.equals("DELETE") ? removeFolder(r) : copyMoveFolder(r, "copy".equals(s1));
		case "document":
			if (m.equals("POST") && s1 == null)
				return updateDocument(r);
			return m.equals("GET") ? queryDocuments(r) : m.equals("PUT") ? createDocument(r)
					: m.equals("DELETE") ? removeDocument(r) : copyMoveDocument(r, "copy".equals(s1));
		case "item":
			if (s1 == null)
				return m.equals("GET") ? queryItems(r) : m.equals("PUT") ? upload(r) : m.equals("POST") ? updateItem(r) : removeItem(r);
			return switch (s1) {
			case "data" -> download(r);
			case "init" -> initUpload(r);
			case "token" -> tokenUpload(r);
			case "commit" -> commit(r);
			default -> err(StatusCode.INVALID_OP);
			};
		case "license":
			return m.equals("GET") ? queryLicenses(r) : putLicenses(r);
		case "rights":
			return m.equals("PUT") ? share(r) : m.equals("POST") ? approve(r)
					: "target".equals(s1) ? targets(r.seg(2), r.seg(3)) : box(r, "inbox".equals(s1));
		case "review":
			return m.equals("PUT") ? review(r) : queryReviews(r);
		case "e":
			if ("documentEvent".equals(s1))
				return m.equals("PUT") ? sendEvent(r) : queryEvents(r);
			break;
		case "report":
			return report(r, r.seg(2));
		}
		return err(StatusCode.INVALID_OP);
	}

	/* ---------------- folders ---------------- */

	private User owner(Req r, Object owner) {
		User u = owner == null || "".equals(owner) ? r.s.user : core.userById(owner.toString());
		return u == null ? r.s.user : u;
	}

	static String dir(String p) {
		return p.endsWith("/") ? p : p + "/";
	}

	static String parentOf(String path) {
		String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		return p.isEmpty() ? null : p.substring(0, p.lastIndexOf('/') + 1);
	}

	static String nameOf(String path) {
		String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		return p.substring(p.lastIndexOf('/') + 1);
	}

	Map<String, Object> folder(User u, String path) {
		return folders.values().stream().filter(f -> u.id.equals(f.get("ownerId")) && path.equals(f.get("path"))).findFirst().orElse(null);
	}

	/** the folder at path, made with its parents if missing ("/" exists for every user) */
	synchronized Map<String, Object> ensureFolder(User u, String path) {
		path = dir(path);
		Map<String, Object> f = folder(u, path);
		if (f != null)
			return f;
		String parent = parentOf(path);
		String id = uuid();
		long now = System.currentTimeMillis();
		f = rec("id", id, "uuid", id, "name", nameOf(path), "path", path, "ownerId", u.id, "owner", u.username,
				"parentId", parent == null ? null : ensureFolder(u, parent).get("id"), "creation", now, "lastModified", now);
		folders.put(id, f);
		return f;
	}

	private Object queryFolders(Req r) {
		Map<String, Object> c = r.json("criteria");
		User u = owner(r, c.get("owner"));
		ensureFolder(u, "/");
		List<Map<String, Object>> list = filter(folders.values(), f -> (c.get("id") != null || u.id.equals(f.get("ownerId")))
				&& match(c.get("id"), f.get("id")) && match(c.get("path"), f.get("path")) && match(c.get("parent"), f.get("parentId"))
				&& (c.get("parentPath") == null || c.get("parentPath").equals(parentOf((String) f.get("path"))))
				&& (c.get("pathPrefix") == null || f.get("path").toString().startsWith(c.get("pathPrefix").toString())) && reaches(r.s.user, f));
		list.sort(Comparator.comparing(f -> (String) f.get("path")));
		return page(list, c, "users", users(list));
	}

	private Object createFolder(Req r, String path) {
		if (StringUtil.isNullOrEmpty(path) || !path.startsWith("/"))
			return err(StatusCode.INVALID_PATH);
		return ok("info", ensureFolder(owner(r, r.str("owner")), path));
	}

	private Map<String, Object> findFolder(Req r) {
		String id = r.str("folderId");
		return id != null ? folders.get(id) : r.str("path") == null ? null : folder(owner(r, r.str("owner")), dir(r.str("path")));
	}

	private Object removeFolder(Req r) {
		Map<String, Object> f = findFolder(r);
		if (f == null)
			return err(StatusCode.NON_EXIST_FOLDER);
		String owner = (String) f.get("ownerId"), prefix = (String) f.get("path");
		folders.values().removeIf(x -> owner.equals(x.get("ownerId")) && x.get("path").toString().startsWith(prefix));
		for (Map<String, Object> d : filter(docs.values(), d -> owner.equals(d.get("ownerId")) && d.get("path").toString().startsWith(prefix)))
			dropDocument(d);
		return ok();
	}

	private Object copyMoveFolder(Req r, boolean copy) {
		Map<String, Object> f = findFolder(r);
		if (f == null)
			return err(StatusCode.NON_EXIST_FOLDER);
		User src = core.userById((String) f.get("ownerId")), dst = owner(r, r.str("dstOwner"));
		String from = (String) f.get("path"), to = dir(r.str("dstPath"));
		if (folder(dst, to) != null && !r.bool("overwrite"))
			return err(StatusCode.FILE_EXISTS);
		List<Map<String, Object>> tree = filter(folders.values(), x -> src.id.equals(x.get("ownerId")) && x.get("path").toString().startsWith(from));
		tree.sort(Comparator.comparing(x -> (String) x.get("path"))); // parents first
		for (Map<String, Object> x : tree) {
			String path = to + x.get("path").toString().substring(from.length()), parent = parentOf(path);
			if (copy)
				ensureFolder(dst, path);
			else // a move keeps the folder ids
				x.putAll(rec("path", path, "name", nameOf(path), "ownerId", dst.id, "owner", dst.username,
						"parentId", parent == null ? null : ensureFolder(dst, parent).get("id"), "lastModified", System.currentTimeMillis()));
		}
		for (Map<String, Object> d : filter(docs.values(), d -> src.id.equals(d.get("ownerId")) && d.get("path").toString().startsWith(from)))
			place(d, dst, to + d.get("path").toString().substring(from.length()), copy);
		return ok("info", folder(dst, to));
	}

	/* ---------------- documents ---------------- */

	private Map<String, Object> document(User u, String path) {
		return docs.values().stream().filter(d -> u.id.equals(d.get("ownerId")) && path.equals(d.get("path"))).findFirst().orElse(null);
	}

	private Map<String, Object> findDocument(Req r) {
		String id = r.str("documentId");
		return id != null ? docs.get(id) : r.str("path") == null ? null : document(owner(r, r.str("owner")), r.str("path"));
	}

	private Map<String, Object> newDocument(User u, String path) {
		String id = uuid();
		long now = System.currentTimeMillis();
		Map<String, Object> d = rec("id", id, "uuid", id, "ownerId", u.id, "folderId", ensureFolder(u, parentOf(path)).get("id"),
				"path", path, "name", nameOf(path), "creation", now, "lastModified", now);
		docs.put(id, d);
		return d;
	}

	private Object createDocument(Req r) {
		String path = r.str("path");
		if (StringUtil.isNullOrEmpty(path) || !path.startsWith("/") || path.endsWith("/"))
			return err(StatusCode.INVALID_PATH);
		User u = owner(r, r.str("owner"));
		Map<String, Object> d = document(u, path);
		return ok("info", d != null ? d : newDocument(u, path));
	}

	private Object queryDocuments(Req r) {
		Map<String, Object> c = r.json("criteria");
		User u = c.get("id") != null && c.get("owner") == null ? null : owner(r, c.get("owner"));
		List<Map<String, Object>> list = filter(docs.values(), d -> (u == null || u.id.equals(d.get("ownerId")))
				&& match(c.get("id"), d.get("id")) && match(c.get("path"), d.get("path")) && match(c.get("folderId"), d.get("folderId"))
				&& (c.get("folderPath") == null || c.get("folderPath").equals(parentOf((String) d.get("path"))))
				&& (c.get("pathPrefix") == null || d.get("path").toString().startsWith(c.get("pathPrefix").toString())) && reaches(r.s.user, d));
		list.sort(Comparator.comparing(d -> (String) d.get("path")));
		Map<String, Object> res = page(list, c);
		List<Map<String, Object>> its = new ArrayList<>();
		Map<String, Object> fs = new LinkedHashMap<>();
		for (Object d : (List<?>) res.get("list")) {
			Map<?, ?> doc = (Map<?, ?>) d;
			its.addAll(itemsOf((String) doc.get("id"), r, false));
			fs.put((String) doc.get("folderId"), folders.get(doc.get("folderId")));
		}
		List<Map<String, Object>> people = new ArrayList<>(list);
		its.forEach(i -> people.add(Map.of("ownerId", i.get("creatorId"))));
		res.put("items", its);
		res.put("users", users(people));
		res.put("folders", fs);
		return res;
	}

	private Object updateDocument(Req r) {
		Map<String, Object> d = docs.get(String.valueOf(r.str("documentId")));
		if (d == null)
			return err(StatusCode.NON_EXIST_DOCUMENT);
		d.put("description", r.str("description"));
		return ok();
	}

	private Object removeDocument(Req r) {
		Map<String, Object> d = findDocument(r);
		if (d == null)
			return err(StatusCode.NON_EXIST_DOCUMENT);
		Set<String> revs = ids(r.str("revisions"));
		boolean all = revs.isEmpty() || revs.contains("-1");
		// locked revisions stay, and the document with them
		dropItems(i -> d.get("id").equals(i.get("documentId")) && !"LOCKED".equals(i.get("status")) && (all || revs.contains(String.valueOf(i.get("version")))));
		if (itemsOf((String) d.get("id"), null, true).isEmpty())
			dropDocument(d);
		return ok();
	}

	private void dropDocument(Map<String, Object> d) {
		docs.remove(d.get("id"));
		dropItems(i -> d.get("id").equals(i.get("documentId")));
	}

	private void dropItems(java.util.function.Predicate<Map<String, Object>> which) {
		for (Map<String, Object> i : filter(items.values(), which)) {
			items.remove(i.get("id"));
			blobs.remove(i.get("id"));
		}
	}

	private Object copyMoveDocument(Req r, boolean copy) {
		Map<String, Object> d = findDocument(r);
		if (d == null)
			return err(StatusCode.NON_EXIST_DOCUMENT);
		User dst = owner(r, r.str("dstOwner"));
		String to = r.str("dstPath");
		if (to.endsWith("/"))
			to = to + d.get("name");
		Map<String, Object> old = document(dst, to);
		if (old != null && old != d) {
			if (!r.bool("overwrite"))
				return err(StatusCode.DOCUMENT_EXISTS);
			dropDocument(old);
		}
		Map<String, Object> res = place(d, dst, to, copy);
		List<Map<String, Object>> its = itemsOf((String) res.get("id"), r, false);
		return ok("info", res, "item", its.isEmpty() ? null : its.get(its.size() - 1));
	}

	/** moves a document to (owner, path), or copies it with its items and their licences onto the new item ids */
	private Map<String, Object> place(Map<String, Object> d, User dst, String path, boolean copy) {
		if (!copy) {
			d.putAll(rec("ownerId", dst.id, "path", path, "name", nameOf(path), "folderId", ensureFolder(dst, parentOf(path)).get("id"),
					"lastModified", System.currentTimeMillis()));
			return d;
		}
		Map<String, Object> n = newDocument(dst, path);
		n.put("description", d.get("description"));
		for (Map<String, Object> i : itemsOf((String) d.get("id"), null, false)) {
			Map<String, Object> c = new LinkedHashMap<>(i);
			String id = uuid();
			c.put("id", id);
			c.put("uuid", id);
			c.put("documentId", n.get("id"));
			c.put("version", nextRevision(n));
			items.put(id, c);
			blobs.put(id, blobs.get(i.get("id")));
			for (Map<String, Object> l : filter(licenses, l -> i.get("id").equals(l.get("resourceId"))))
				addLicense(id, (String) l.get("recipient"), new LinkedHashMap<>(l));
		}
		return n;
	}

	/* ---------------- items ---------------- */

	/** the next revision of a document: above any it has and any its path ever had */
	private synchronized int nextRevision(Map<String, Object> doc) {
		String key = doc.get("ownerId") + ":" + doc.get("path");
		int max = items.values().stream().filter(i -> doc.get("id").equals(i.get("documentId"))).mapToInt(i -> (Integer) i.get("version")).max().orElse(0);
		int next = Math.max(max, revisions.getOrDefault(key, 0)) + 1;
		revisions.put(key, next);
		return next;
	}

	/** the items of a document by version; pending ones only when asked; licenseExist for the caller */
	List<Map<String, Object>> itemsOf(String docId, Req r, boolean pending) {
		List<Map<String, Object>> list = filter(items.values(), i -> docId.equals(i.get("documentId"))
				&& (pending || !"PENDING".equals(i.get("status"))));
		list.sort(Comparator.comparing(i -> (Integer) i.get("version")));
		if (r != null) // copies: licenseExist is the caller's
			list.replaceAll(i -> {
				Map<String, Object> c = new LinkedHashMap<>(i);
				c.put("licenseExist", licensed((String) i.get("id"), r.s.user));
				return c;
			});
		return list;
	}

	private boolean licensed(String itemId, User u) {
		return licenses.stream().anyMatch(l -> itemId.equals(l.get("resourceId")) && u.id.equals(certOwner(l.get("recipient"))));
	}

	private Object certOwner(Object certId) {
		Map<String, Object> c = certId == null ? null : core.certs.get(certId.toString());
		return c == null ? null : c.get("userId");
	}

	private Map<String, Object> newItem(Req r, long size, String status) {
		Map<String, Object> d = docs.get(String.valueOf(r.str("documentId")));
		if (d == null)
			return null;
		String id = uuid();
		long now = System.currentTimeMillis();
		Map<String, Object> i = rec("id", id, "uuid", id, "documentId", d.get("id"), "version", nextRevision(d),
				"type", r.str("type"), "extension", r.str("extension"), "size", size, "description", r.str("description"),
				"creation", r.lng("created") == null ? now : r.lng("created"), "lastModified", r.lng("modified") == null ? now : r.lng("modified"),
				"uploaded", now, "creatorId", r.s.user.id, "creator", r.s.user.username, "creatorName", r.s.user.username, "status", status);
		items.put(id, i);
		d.put("lastModified", now);
		return i;
	}

	static byte[] bytes(String data) {
		return JsonUtil.forJsonString(data, byte[].class);
	}

	static boolean hashOk(byte[] data, String hash) throws Exception {
		return hash == null || StringUtil.getHexString(MessageDigest.getInstance("SHA-256").digest(data)).equalsIgnoreCase(hash);
	}

	private Object upload(Req r) throws Exception {
		byte[] data = bytes(r.str("data"));
		if (data == null || !hashOk(data, r.str("hash")))
			return err(StatusCode.INVALID_DATA);
		Map<String, Object> i = newItem(r, data.length, "NORMAL");
		if (i == null)
			return err(StatusCode.NON_EXIST_DOCUMENT);
		blobs.put((String) i.get("id"), data);
		return ok("itemId", i.get("id"), "revision", i.get("version"));
	}

	private Object initUpload(Req r) {
		Long size = r.lng("size");
		if (size == null || size <= 0)
			return err(StatusCode.INVALID_SIZE);
		Map<String, Object> i = newItem(r, size, "PENDING");
		if (i == null)
			return err(StatusCode.NON_EXIST_DOCUMENT);
		blobs.put((String) i.get("id"), new byte[size.intValue()]);
		String token = uuid();
		tokens.put(token, (String) i.get("id"));
		return ok("token", token, "itemId", i.get("id"), "revision", i.get("version"));
	}

	private Object tokenUpload(Req r) throws Exception {
		String id = tokens.get(String.valueOf(r.str("token")));
		if (id == null)
			return err(StatusCode.INVALID_TOKEN);
		byte[] data = bytes(r.str("data")), blob = blobs.get(id);
		long off = r.lng("offset") == null ? -1 : r.lng("offset");
		if (data == null || !hashOk(data, r.str("hash")))
			return err(StatusCode.INVALID_DATA);
		if (off < 0 || off + data.length > blob.length)
			return err(StatusCode.INVALID_OFFSET);
		System.arraycopy(data, 0, blob, (int) off, data.length);
		return ok();
	}

	private Object commit(Req r) {
		String id = tokens.remove(String.valueOf(r.str("token")));
		if (id == null)
			return err(StatusCode.INVALID_TOKEN);
		items.get(id).put("status", "NORMAL");
		return ok();
	}

	private Object download(Req r) {
		Map<String, Object> i = items.get(String.valueOf(r.str("itemId")));
		byte[] blob = i == null ? null : blobs.get(i.get("id"));
		if (blob == null)
			return err(StatusCode.NON_EXIST_DOCUMENT);
		if (!reaches(r.s.user, docs.get(i.get("documentId"))))
			return err(StatusCode.ERROR_PERMISSION);
		int off = (int) Math.min(blob.length, r.lng("offset") == null ? 0 : r.lng("offset"));
		int end = (int) Math.min(blob.length, r.lng("length") == null ? blob.length : off + r.lng("length"));
		return ok("data", Arrays.copyOfRange(blob, off, end));
	}

	private Object queryItems(Req r) {
		Map<String, Object> c = r.json("criteria");
		List<Map<String, Object>> list = itemsOf(String.valueOf(c.get("documentId")), r, false);
		list.removeIf(i -> !match(c.get("status"), i.get("status")));
		return page(list, c, "users", users(list.stream().map(i -> Map.of("ownerId", i.get("creatorId"))).toList()));
	}

	private Object updateItem(Req r) {
		Map<String, Object> i = items.get(String.valueOf(r.str("itemId")));
		if (i == null)
			return err(StatusCode.NON_EXIST_DOCUMENT);
		putIf(i, "status", r.str("status"));
		putIf(i, "description", r.str("description"));
		return ok();
	}

	private Object removeItem(Req r) {
		blobs.remove(String.valueOf(r.str("itemId")));
		return items.remove(String.valueOf(r.str("itemId"))) == null ? err(StatusCode.NON_EXIST_DOCUMENT) : ok();
	}

	/* ---------------- licences ---------------- */

	/** stores a licence for (item, recipient cert): 0, or 4036 when one exists, or 3007 for an unknown item */
	private int addLicense(String itemId, String certId, Map<String, Object> lic) {
		if (itemId == null || !items.containsKey(itemId))
			return StatusCode.INVALID_DOC_ID;
		synchronized (licenses) {
			if (licenses.stream().anyMatch(l -> itemId.equals(l.get("resourceId")) && String.valueOf(certId).equals(l.get("recipient"))))
				return StatusCode.LICENSE_EXISTS;
			String id = uuid();
			lic.put("id", id);
			lic.put("resourceId", itemId);
			lic.put("recipient", certId);
			lic.putIfAbsent("creation", System.currentTimeMillis());
			licenses.add(lic);
		}
		return 0;
	}

	private Object putLicenses(Req r) {
		if (r.seg(1) != null) {
			int st = addLicense(r.seg(1), r.seg(2), r.json("license"));
			List<Map<String, Object>> l = filter(licenses, x -> r.seg(1).equals(x.get("resourceId")) && r.seg(2).equals(x.get("recipient")));
			return st != 0 ? err(st) : ok("id", l.get(0).get("id"));
		}
		List<Integer> statuses = new ArrayList<>();
		for (Object o : JsonUtil.forJsonString(r.str("license"), List.class)) {
			@SuppressWarnings("unchecked")
			Map<String, Object> l = (Map<String, Object>) o;
			statuses.add(addLicense((String) l.get("resourceId"), (String) l.get("recipient"), l));
		}
		return ok("statuses", statuses);
	}

	private Object queryLicenses(Req r) {
		Map<String, Object> c = r.json("criteria");
		List<Map<String, Object>> list = filter(licenses, l -> match(c.get("itemId"), l.get("resourceId")) && match(c.get("certId"), l.get("recipient"))
				&& (c.get("user") == null || match(uid(c.get("user")), certOwner(l.get("recipient")))) && reaches(r.s.user, docOf(l.get("resourceId"))));
		List<Map<String, Object>> info = new ArrayList<>();
		for (Map<String, Object> l : list) {
			Map<String, Object> i = rec("uuid", l.get("id"), "id", l.get("id"), "documentVersionId", l.get("resourceId"),
					"userCertificateId", l.get("recipient"), "creation", l.get("creation"), "validFrom", l.get("validFrom"), "expiry", l.get("expiry"), "status", "NEW");
			info.add(i);
		}
		Map<String, Object> res = page(info, num(c.get("offset")), num(c.get("limit")), "info");
		List<Object> ids = ((List<?>) res.get("info")).stream().map(i -> ((Map<?, ?>) i).get("id")).collect(Collectors.toList());
		res.put("list", Boolean.TRUE.equals(c.get("infoOnly")) || "true".equals(c.get("infoOnly")) ? List.of()
				: filter(list, l -> ids.contains(l.get("id"))));
		return res;
	}

	/* ---------------- rights ---------------- */

	/** the user id of a user named by id or username, else the value as given */
	private String uid(Object idOrName) {
		User u = idOrName == null ? null : core.userById(idOrName.toString());
		return u != null ? u.id : idOrName == null ? null : idOrName.toString();
	}

	private Map<String, Object> resource(String type, String id) {
		return "FOLDER".equals(type) ? folders.get(id) : docs.get(id);
	}

	private Object share(Req r) {
		Map<String, Object> res = resource(r.str("resourceType"), r.str("resourceId"));
		if (res == null)
			return err(StatusCode.NON_EXIST_DOCUMENT);
		String target = r.str("targetId");
		if ("USER".equals(r.str("targetType"))) {
			User t = core.userById(target);
			if (t == null)
				return err(StatusCode.INVALID_TARGET);
			target = t.id;
		}
		String id = uuid();
		Map<String, Object> q = rec("id", id, "uuid", id, "resourceType", r.str("resourceType"), "resourceId", r.str("resourceId"),
				"targetType", r.str("targetType"), "targetId", target, "targetUserId", target, "newRights", Integer.valueOf(r.str("rights")),
				"requestor", r.s.user.id, "ownerId", res.get("ownerId"), "reason", r.str("reason"), "validFrom", r.lng("validFrom"),
				"expiry", r.lng("expiry"), "status", "PENDING");
		requests.put(id, q);
		return ok("req", q);
	}

	private Object approve(Req r) {
		List<Integer> result = new ArrayList<>();
		for (Object id : JsonUtil.forJsonString(r.str("list"), List.class)) {
			Map<String, Object> q = requests.get(String.valueOf(id));
			if (q == null || !r.s.user.id.equals(q.get("ownerId"))) {
				result.add(StatusCode.ERROR_PERMISSION);
				continue;
			}
			q.put("status", r.str("status"));
			if ("APPROVED".equals(r.str("status")))
				synchronized (access) {
					access.removeIf(a -> a.get("resourceId").equals(q.get("resourceId")) && a.get("targetId").equals(q.get("targetId")));
					if ((Integer) q.get("newRights") != 0)
						access.add(rec("id", q.get("id"), "uuid", q.get("id"), "resourceType", q.get("resourceType"), "resourceId", q.get("resourceId"),
								"targetType", q.get("targetType"), "targetId", q.get("targetId"), "access", q.get("newRights"),
								"ownerId", q.get("ownerId"), "validFrom", q.get("validFrom"), "expiry", q.get("expiry")));
				}
			// stopped: whoever no longer reaches what the share covered loses his licences for it
			if ("APPROVED".equals(r.str("status")) && (Integer) q.get("newRights") == 0)
				licenses.removeIf(l -> covers(q, docOf(l.get("resourceId")))
						&& !reaches(core.userById((String) certOwner(l.get("recipient"))), docOf(l.get("resourceId"))));
			result.add(0);
		}
		return ok("result", result);
	}

	/** whether an access entry covers a folder or document: its own, or a folder's holding it */
	private boolean covers(Map<String, Object> a, Map<String, Object> res) {
		return res != null && (a.get("resourceId").equals(res.get("id")) || "FOLDER".equals(a.get("resourceType"))
				&& folders.containsKey(a.get("resourceId")) && res.get("ownerId").equals(a.get("ownerId"))
				&& res.get("path").toString().startsWith(folders.get(a.get("resourceId")).get("path").toString()));
	}

	/** whether an access entry is the user's: to him, or to the circle (the stand-in's one circle holds every user) */
	private static boolean to(User u, Map<String, Object> a) {
		return u.id.equals(a.get("targetId")) || CIRCLE.equals(a.get("targetId"));
	}

	/** whether the user owns a folder or document, or reaches it through an access entry of his */
	boolean reaches(User u, Map<String, Object> res) {
		return u != null && res != null && (u.id.equals(res.get("ownerId")) || !filter(access, a -> to(u, a) && covers(a, res)).isEmpty());
	}

	/** the document an item belongs to */
	private Map<String, Object> docOf(Object itemId) {
		Map<String, Object> i = itemId == null ? null : items.get(itemId.toString());
		return i == null ? null : docs.get(i.get("documentId"));
	}

	/** who may reach a resource: its own entries and those of the folders holding it */
	private Object targets(String type, String id) {
		Map<String, Object> res = resource(type, id);
		Map<String, Object> users = new LinkedHashMap<>(), circles = new LinkedHashMap<>();
		for (Map<String, Object> a : filter(access, a -> covers(a, res)))
			("USER".equals(a.get("targetType")) ? users : circles).put((String) a.get("targetId"), a.get("access"));
		return ok("userAccess", users, "circleAccess", circles);
	}

	private Object box(Req r, boolean inbox) {
		String me = r.s.user.id;
		List<Map<String, Object>> list = filter(access, a -> inbox ? to(r.s.user, a) && !me.equals(a.get("ownerId")) && match(uid(r.str("resourceOwner")), a.get("ownerId"))
				: me.equals(a.get("ownerId")) && match(uid(r.str("targetId")), a.get("targetId")));
		List<Object> fs = new ArrayList<>(), ds = new ArrayList<>(), its = new ArrayList<>();
		List<Map<String, Object>> people = new ArrayList<>();
		for (Map<String, Object> a : list) {
			Map<String, Object> res = resource((String) a.get("resourceType"), (String) a.get("resourceId"));
			if (res == null)
				continue;
			(a.get("resourceType").equals("FOLDER") ? fs : ds).add(res);
			if (!a.get("resourceType").equals("FOLDER"))
				its.addAll(itemsOf((String) res.get("id"), r, false));
			people.add(res);
			people.add(Map.of("ownerId", a.get("targetId")));
		}
		return ok("access", list, "folders", fs, "docs", ds, "items", its, "users", users(people), "circles", Map.of(CIRCLE, core.circle()));
	}

	/** user infos of the owners named in a list (ownerId) */
	private Map<String, Object> users(List<? extends Map<String, Object>> list) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (Map<String, Object> x : list) {
			User u = core.userById((String) x.get("ownerId"));
			if (u != null)
				m.put(u.id, core.userInfo(u));
		}
		return m;
	}

	/* ---------------- reviews and events ---------------- */

	private Object review(Req r) {
		Map<String, Object> i = items.get(String.valueOf(r.str("itemId")));
		if (i == null)
			return err(StatusCode.INVALID_DOC_ID);
		String id = uuid();
		Map<String, Object> v = rec("id", id, "uuid", id, "itemId", i.get("id"), "reviewerId", r.s.user.id, "signingCertId", core.certIdOf(r.s),
				"created", System.currentTimeMillis(), "review", r.str("review"), "signature", r.str("signature"), "status", r.str("status"));
		reviews.add(v);
		return ok("info", v);
	}

	private Object queryReviews(Req r) {
		Map<String, Object> c = r.json("criteria");
		List<Map<String, Object>> list = filter(reviews, v -> items.containsKey(v.get("itemId"))
				&& match(c.get("documentId"), items.get(v.get("itemId")).get("documentId")));
		Map<String, Object> its = new LinkedHashMap<>();
		list.forEach(v -> its.put((String) v.get("itemId"), items.get(v.get("itemId"))));
		return page(list, c, "reviewers", users(list.stream().map(v -> Map.of("ownerId", v.get("reviewerId"))).toList()), "items", its);
	}

	private Object sendEvent(Req r) {
		Map<String, Object> e = r.json("info");
		e.put("id", uuid());
		e.put("userId", r.s.user.id);
		e.put("username", r.s.user.username);
		e.put("ipAddr", r.ip);
		e.put("endpointId", r.s.epid);
		e.putIfAbsent("status", "OK");
		if (e.get("eventTimeStamp") == null)
			e.put("eventTimeStamp", System.currentTimeMillis());
		events.add(e);
		return ok("id", e.get("id"));
	}

	private Object queryEvents(Req r) {
		Map<String, Object> c = r.json("criteria");
		List<Map<String, Object>> list = filter(events, e -> match(c.get("documentId"), e.get("documentId"))
				&& match(c.get("userId"), e.get("userId")) && match(c.get("type"), e.get("eventType")));
		list.sort(Comparator.comparing(e -> -num(e.get("eventTimeStamp"))));
		return page(list, c);
	}

	/* ---------------- dashboard reports ---------------- */

	private Object report(Req r, String type) {
		Map<String, Object> p = r.json("reportParams");
		long start = p.get("start") == null ? 0 : num(p.get("start")), end = p.get("end") == null ? Long.MAX_VALUE : num(p.get("end"));
		Object user = p.get("userId");
		List<Map<String, Object>> rows = new ArrayList<>();
		switch (String.valueOf(type)) {
		case "usi": { // storage used by the user's documents
			long sum = 0;
			for (Map<String, Object> i : items.values())
				if (docs.containsKey(i.get("documentId")) && match(user, docs.get(i.get("documentId")).get("ownerId")))
					sum += num(i.get("size"));
			rows.add(rec("usage", BigInteger.valueOf(sum), "timestamp", System.currentTimeMillis()));
			break;
		}
		case "tsu": // documents shared with most users
			counted(rows, filter(access, a -> "USER".equals(a.get("targetType")) && "DOCUMENT".equals(a.get("resourceType"))
					&& match(user, a.get("ownerId")) && docs.containsKey(a.get("resourceId")))
					.stream().map(a -> (String) docs.get(a.get("resourceId")).get("name")), "documentName", "noOfSharedUsers", true);
			break;
		case "tdd":
		case "tvd": // most downloaded (saved) / viewed (opened) documents: the events the client sends
			String kind = type.equals("tdd") ? "EXPORT" : "OPEN";
			counted(rows, filter(events, e -> kind.equals(e.get("eventType")) && match(user, e.get("userId"))
					&& num(e.get("eventTimeStamp")) >= start && num(e.get("eventTimeStamp")) <= end)
					.stream().map(e -> e.get("documentName") != null ? (String) e.get("documentName")
							: docs.containsKey(e.get("documentId")) ? (String) docs.get(e.get("documentId")).get("name") : "?"),
					"documentName", type.equals("tdd") ? "noOfDownloads" : "noOfViews", false);
			break;
		case "tul": // users with most logins
			counted(rows, filter(core.userEvents, e -> "LOGIN".equals(e.get("eventType")) && "OK".equals(e.get("status"))
					&& num(e.get("eventTimeStamp")) >= start && num(e.get("eventTimeStamp")) <= end)
					.stream().map(e -> (String) e.get("username")), "userName", "noOfLogins", false);
			break;
		default:
			break;
		}
		Long limit = r.lng("limit");
		return ok("results", limit == null ? rows : rows.subList(0, (int) Math.min(rows.size(), limit)));
	}

	private static void counted(List<Map<String, Object>> rows, java.util.stream.Stream<String> names, String nameKey, String countKey, boolean dbl) {
		Map<String, Long> counts = names.collect(Collectors.groupingBy(n -> n, LinkedHashMap::new, Collectors.counting()));
		counts.entrySet().stream().sorted(Map.Entry.<String, Long>comparingByValue().reversed())
				.forEach(e -> rows.add(Map.of(nameKey, e.getKey(), countKey, dbl ? (Object) e.getValue().doubleValue() : e.getValue())));
	}
}
