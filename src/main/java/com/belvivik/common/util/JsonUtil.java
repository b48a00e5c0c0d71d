/*
 * Converts objects to and from JSON text, bytes and streams through one shared ObjectMapper
 * configured once at class load. Every public reader funnels into read, which turns a missing
 * input or type, and any parse failure, into null. Writers log failures and return null or false.
 * Callers must therefore test results rather than catch exceptions.
 */
package com.belvivik.common.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Jackson wrapper. Reading ignores unknown fields; errors are logged and give null (false for encode).
 */
public final class JsonUtil {

	private static Logger logger = LogManager.getLogger(JsonUtil.class);

	/**
	 * Unknown input fields are skipped, and beans with no properties serialise instead of failing;
	 * the one mapper is shared by every caller.
	 */
	private static final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

	private JsonUtil() {
	}

	public static String toJsonString(Object obj) {
		return toJsonString(obj, false);
	}

	public static String toJsonString(Object obj, boolean pretty) {
		try {
			// pretty selects Jackson's default indented printer; otherwise the output is compact.
			return pretty ? mapper.writerWithDefaultPrettyPrinter().writeValueAsString(obj) : mapper.writeValueAsString(obj);
		} catch (Exception e) {
			logger.error("Unable to write JSON string.", e);
			return null;
		}
	}

	public static byte[] toJson(Object obj) {
		try {
			return mapper.writeValueAsBytes(obj);
		} catch (Exception e) {
			logger.error("Unable to write JSON.", e);
			return null;
		}
	}

	public static <T> T forJsonString(String json, Class<T> clazz) {
		// A null class gives a null type, which read answers with null.
		return read(json, clazz == null ? null : mapper.constructType(clazz));
	}

	public static <T> T forJsonString(byte[] json, Class<T> clazz) {
		return read(json, clazz == null ? null : mapper.constructType(clazz));
	}

	public static <T> T forJsonString(String json, TypeReference<T> typeRef) {
		return read(json, typeRef == null ? null : mapper.constructType(typeRef));
	}

	public static <T> T forJsonString(byte[] json, TypeReference<T> typeRef) {
		return read(json, typeRef == null ? null : mapper.constructType(typeRef));
	}

	/**
	 * Writes the whole document, then flushes; the stream is left open for the caller to close.
	 */
	public static boolean encode(OutputStream out, Object obj) {
		if (out == null)
			return false;
		try {
			out.write(mapper.writeValueAsBytes(obj));
			out.flush();
			return true;
		} catch (Exception e) {
			logger.error("Unable to encode JSON.", e);
			return false;
		}
	}

	public static <T> T decode(InputStream in, Class<T> clazz) {
		return read(in, clazz == null ? null : mapper.constructType(clazz));
	}

	public static <T> T decode(InputStream in, TypeReference<T> typeRef) {
		return read(in, typeRef == null ? null : mapper.constructType(typeRef));
	}

	/** Reads a String, byte[] or InputStream as the given type; null when either is missing or unreadable. */
	private static <T> T read(Object json, JavaType type) {
		if (json == null || type == null)
			return null;
		try {
			if (json instanceof String)
				return mapper.readValue((String) json, type);
			if (json instanceof byte[])
				return mapper.readValue((byte[]) json, type);
			// Anything that is neither a String nor a byte[] is cast to InputStream; the callers
			// here pass only those three kinds.
			return mapper.readValue((InputStream) json, type);
		} catch (Exception e) {
			logger.warn("Unable to read {} from JSON.", type, e);
			return null;
		}
	}

	/** Puts the value's string form (objects are expected pre-serialised by the caller). */
	public static void putString(Map<String, Object> map, String key, Object value) {
		if (map == null || key == null || value == null)
			return;
		// Stores toString() of the value, so Integer 5 becomes "5"; a null map, key or value
		// leaves the map untouched.
		map.put(key, value.toString());
	}
}
