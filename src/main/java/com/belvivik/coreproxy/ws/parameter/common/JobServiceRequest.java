/*
 * Request holders for the job service. Create takes a required job type and a params string that
 * may be empty, and Update declares no parameters. Read declares filter fields plus offset and
 * limit. It defines no accessors and no @ServiceParam getters.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.enumeration.JobStatus;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;

import java.util.Date;
import java.util.List;

@ServicePath("/job")
@ServiceName("JobService")
@Version(0.3)
public class JobServiceRequest extends ServiceRequest
{
	@RequestType(RequestType.ServiceRequestType.READ)
	public static class Read extends JobServiceRequest
	{
		/**
		 * Each list field sits beside a string field, like the object-and-text pairs used by other
		 * requests. None of these fields is set or read in this class.
		 */
		protected List<String> jobIds;
		protected String jobIdsString;
		protected List<String> jobTypes;
		protected String jobTypesString;
		protected List<JobStatus> jobStatuses;
		protected String jobStatusesString;
		protected List<Date> created;
		protected String createdString;
		protected List<Date> started;
		protected String startedstring;
		protected List<Date> ended;
		protected String endedString;
		protected Integer offset;
		protected Integer limit;
	}

	@RequestType(RequestType.ServiceRequestType.CREATE)
	@Authentication(required = true, params = {"jobType", "params"})
	public static class Create extends JobServiceRequest
	{
		protected String jobType;
		protected String params;

		@ServiceParam(required = ServiceParam.Required.ALWAYS, validationError = 1102)
		public String getJobType()
		{
			return jobType;
		}

		public void setJobType(String jobType)
		{
			this.jobType = jobType;
		}

		// params is declared with allowEmpty true, while jobType is required and declares error
		// 1102.
		@ServiceParam(allowEmpty = true, validationError = 1103)
		public String getParams()
		{
			return params;
		}

		public void setParams(String params)
		{
			this.params = params;
		}
	}

	@RequestType(RequestType.ServiceRequestType.UPDATE)
	public static class Update extends JobServiceRequest
	{

	}
}
