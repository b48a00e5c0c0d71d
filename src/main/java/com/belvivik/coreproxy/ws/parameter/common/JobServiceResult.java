/*
 * Result holders for the job service. Only create carries data: the id and the status of the new
 * job.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.enumeration.JobStatus;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;

public class JobServiceResult extends ServiceResult
{
	public static class Read extends JobServiceResult
	{

	}

	public static class Create extends JobServiceResult
	{
		public String jobId;
		public JobStatus jobStatus;
	}

	public static class Update extends JobServiceResult
	{

	}
}
