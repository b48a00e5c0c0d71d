package com.belvivik.coreproxy.ws.client.util;

import com.belvivik.common.util.StatusCode;
import com.belvivik.common.ws.criteria.ListCriteria;
import com.belvivik.common.ws.criteria.Queriable;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utility class for various query operations.
 */
public class QueryUtil {

	private static final Logger logger = LogManager.getLogger(QueryUtil.class);

	/**
	 * Default batch size for {@link #listAll(Queriable, ListCriteria, int)}
	 */
	public static final int DEFAULT_BATCH_SIZE = 50;
	
	/**
	 * Calls {@link #listAll(Queriable, ListCriteria, int)} with <em>batchSize</em> 0. 
	 */
	public static <T, C extends ListCriteria> List<T> listAll(Queriable<T, C> queriable, C criteria) {
		return listAll(queriable, criteria, 0);
	}

	
	/**
	 * List all entries specified by a query criteria. The method uses the criteria query and filtering
	 * functions to retrieve all data from the service in batches as specified by <em>batchSize</em>. 
	 * Use with care as this may result multiple RPC calls and store a large amount of data in memory.
	 * @param queriable
	 * @param criteria If not null, the <em>offset</em> and <em>limit</em> of <em>criteria</em> will be 
	 * altered and restored.
	 * @param batchSize Query batch size in each loop. Zero or negative values indicate use of {@link #DEFAULT_BATCH_SIZE}.
	 * @return All entries, or null on failure.
	 */
	public static <T, C extends ListCriteria> List<T> listAll(Queriable<T, C> queriable, 
			C criteria, int batchSize) {
		if (queriable == null || criteria == null) {
			logger.warn("Client and criteria cannot be null.");
			return null;
		}
		batchSize = (batchSize <= 0 ? DEFAULT_BATCH_SIZE : batchSize);

		Integer offset = criteria.getOffset();
		Integer limit = criteria.getLimit();
		int startIndex = 0;
		criteria.setOffset(startIndex);
		criteria.setLimit(batchSize);

		List<T> results = new LinkedList<T>();

		List<T> result;
		do {
			result = queriable.list(criteria);
			if (result == null) {
				logger.warn("Query client {} failed with status {}", queriable.getClass(), StatusCode.toString(queriable.getLastStatus()));
				return null;
			}
			results.addAll(result);
			startIndex += result.size();
			criteria.setOffset(startIndex);

		} while (result.size() >= batchSize);

		criteria.setOffset(offset);
		criteria.setLimit(limit);
		return results;
	}
	

}
