/*
 * Result holders for the entity service: a read result with a total and a typed list, a create
 * result with the new id, and update and delete results with no fields of their own.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.coreproxy.ws.parameter.ServiceResult;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EntityServiceResult extends ServiceResult
{
	private static Logger logger = LogManager.getLogger(EntityServiceResult.class);

	public static class Read<T> extends EntityServiceResult
	{
		public Long total;
		public List<T> list;
	}

	public static class Create extends EntityServiceResult
	{
		public String id;
	}

	public static class Update extends EntityServiceResult
	{
	}

	public static class Delete extends EntityServiceResult
	{
	}

}
