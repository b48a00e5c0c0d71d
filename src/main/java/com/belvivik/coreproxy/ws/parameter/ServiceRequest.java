/*
 * Builds, validates and signs web service requests from annotations on the request class and its
 * ancestors: @ServiceParam getters supply named values, @ServicePath templates supply the URL
 * path, @Authentication lists the values concatenated into the auth string, and @Version,
 * @RequestType, @ServiceName and @SubServiceId fill lazily cached metadata. Callers typically set
 * fields, call validate(), then read getServicePath(), getParameters() and getAuthString(). Each
 * of these re-reads the annotated getters, so they reflect the current field values. The parameter
 * map is excluded from JSON serialization.
 */
package com.belvivik.coreproxy.ws.parameter;

import com.belvivik.common.annotation.AnnotationProcessor;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.ListUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.validator.Checkable;
import com.belvivik.common.validator.Validator;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServiceParams;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.SubServiceId;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.coreproxy.ws.client.CoreUserCredential;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.validation.constraints.NotNull;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base class for all service requests
 * 
 */

@JsonIgnoreProperties("parameters")
@Authentication (required=true, params = {"webServiceId", "uid", "sid", "ts", "ver" })
@Version(value = 0.8, supported =0.2)
public class ServiceRequest extends ServiceParameter
{	
	private static final Logger logger = LogManager.getLogger(ServiceRequest.class);

	// Used only when a @ServiceParam sets applyValidator, through validate(Validator, Object).
	protected Validator validator = new Validator();
	
	// Holds the query parameters gathered by addParameters; nothing in this class clears it, so
	// entries accumulate across getParameters calls.
	protected Map<String, Object> parameters = new HashMap<String, Object>() ;
	
	// Rebuilt from scratch on every getServicePath call.
	protected List<String> pathParameters = new LinkedList<String>() ;

	// These fields act as lazy caches: a null or empty value means "not yet resolved", the getters
	// fill them from class annotations on first use, and the setters override them.
	private String service_name = "" ;
	
	private RequestType.ServiceRequestType request_type = null ;

	private RequestType.HttpMethod method = null ;
	
	private String sub_service_id   = null ;
	
	private Boolean login_required  = null ;

	protected String ipaddr = "" ;
	
	protected CoreUserCredential cred = new CoreUserCredential();
	
	// Guards addParameters in getParameters; the returned map itself is not guarded.
	protected Object locker = new Object();
	
	protected String signature ;
	
	// Exposed as the "ts" service parameter and set together with the signature by
	// setupCredentials.
	protected long signedTimestamp = 0L ;
	
	private String ver ;
	
	public ServiceRequest()
	{
		super();
	}
	
	// Reads @Version through the class hierarchy; with the annotation on this class the result is
	// 0.8 unless a subclass carries a closer one, and 0.1 only if none is found.
	public double getCurrentVersion()
	{
		Version vanno = getAnnotation(Version.class);
		if(vanno != null)
		{
			return vanno.value();
		}
		else
		{
			return 0.1 ;
		}
	}
	
	// The minimum client version that validate() accepts; 0.2 from this class's annotation unless
	// overridden.
	public double getSupportedVersion()
	{
		Version vanno = getAnnotation(Version.class);
		if(vanno != null)
		{
			return vanno.supported();
		}
		else
		{
			return 0.1 ;
		}
	}
	
	// Composes "service.REQUESTTYPE[.sub]"; for example, service name "user", type CREATE and sub
	// id "x" give "user.CREATE.x", while an empty sub id drops the last part.
	@ServiceParam(name = "webServiceId", required = ServiceParam.Required.NEVER, allowEmpty = false)
	public String getWebServiceId()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(getServiceName()).append(".").append(getRequestType().name());
		String subServiceId = getSubWebServiceId();
		if(!StringUtil.isNullOrEmpty(subServiceId))
		{
			sb.append(".").append(subServiceId);
		}
		return sb.toString();
	}
	
	public void log(String ipaddr)
	{
		// Called for their side effects: they resolve and cache the service name, request type,
		// HTTP method, sub id and request id, so those values are fixed before anything is logged
		// or sent.
		getWebServiceId();
		getRequestId();
		this.ipaddr = ipaddr ;
		logger.info("Request from {}", this.ipaddr);
		logParameters(getAnnotatedParamValues());
	}

	protected void logParameters(Map<String, Object> parameters)
	{
		if(parameters == null) return ;
		
		logger.info("Annotated params: {}", JsonUtil.toJsonString(parameters, true));
	}

	public String getAuthString()
	{
		StringBuilder sb = new StringBuilder() ;
		// The annotated values come first, and the subclass hook buildAuthString appends after
		// them, so the order of the concatenated string is stable.
		buildAnnotatedAuthString(sb);
		buildAuthString(sb) ;
		return sb.toString();
	}

	protected void buildAuthString(StringBuilder buff)
	{
	}

	private void buildAnnotatedAuthString(StringBuilder buff)
	{
		if(buff == null) return ;
		// Requests that need no login contribute nothing from annotations, so only the subclass
		// hook can add to the auth string.
		if(!isLoginRequired()) return ;

		Map<String, Object> annotatedParameters = getAnnotatedParamValues();
		if(annotatedParameters == null) return ;
		
		List<Authentication> authanns = getAnnotations(Authentication.class);
		logger.debug("Has {} Authentication annotations.", authanns.size());
		// The annotation list is walked in reverse and values are appended with no separator, so
		// the resulting order depends on how getAnnotations orders ancestor annotations.
		for(Authentication authAnn : ListUtil.reversed(authanns))
		{
			logger.debug("Has Authentication parameters {}.", JsonUtil.toJsonString(authAnn.params(), true));
			String[] authParams = authAnn.params();
			for(String authParam : authParams)
			{
				if(authParam == null) continue ;
				
				// Parameters whose getter returned null are absent from the map, so they are
				// skipped here rather than appended as empty text.
				if(annotatedParameters.containsKey(authParam))
				{
					Object value = annotatedParameters.get(authParam);
					addToAuthString(buff, value);
				}
				else
				{
					logger.debug("Authentication parameter {} has no value", authParam) ;
				}
			}
		}
	}
	
	// Dates become epoch milliseconds and Booleans become "true" or "false", which matches
	// addParameter, so the auth string and the sent parameters format values the same way.
	protected void addToAuthString(StringBuilder sb, Object value)
	{
		if((sb == null) || (value == null)) return ;
		
		if(value instanceof Date)
		{
			Date date = (Date)value ;
			sb.append(date.getTime());
		}
		else if(value instanceof Boolean)
		{
			sb.append(value.toString().toLowerCase());
		}
		else
		{
			sb.append(value.toString());
		}
	}
	
	public int validate()
	{
		// getVersion falls back to the current class version when no version was set, so an unset
		// version compares the server's own version against the supported one.
		String versionString = getVersion();
		if(StringUtil.isNullOrEmpty(versionString))
		{
			logger.warn("Version number cannot be empty.") ;
			return 4 ;
		}
		
		try
		{
			// A non-numeric version such as "abc" throws here and is reported as status 4; "0.1"
			// against a supported 0.2 also returns 4.
			double version = Double.valueOf(versionString);
			double supportedVersion = getSupportedVersion() ;
			if(version < supportedVersion)
			{
				logger.error("Client version {} is too old (<{})", version, supportedVersion);
				return 4 ;
			}
		}
		catch(Exception exc)
		{
			logger.warn("Could not determine client version number", exc);
			return 4 ;
		}

		// Parameter checks run only after the version passes.
		return validateAnnotatedParams();
	}
	
	private Map<String, ServiceParam> getOverridingParams()
	{
		// Get overriding parameters.
		List<ServiceParams> paramsAnnAll = getAnnotations(ServiceParams.class);
		if(paramsAnnAll == null) return null ;
		
		Map<String, ServiceParam> overridingParams = new HashMap<String, ServiceParam>();
		// After reversing, the first element of the original list is processed last, so its entry
		// for a given name replaces any earlier one.
		for(ServiceParams params : ListUtil.reversed(paramsAnnAll))
		{
			ServiceParam[] paramsAnn = params.value();
			for(ServiceParam paramAnn : paramsAnn)
			{
				if(paramAnn == null) continue ;
				
				if(overridingParams.containsKey(paramAnn.name()))
				{
					logger.debug("Overriding parameter {} is overridden by subclass.", paramAnn.name()) ;
					overridingParams.remove(paramAnn.name());
				}
				logger.debug("Parameter {} is overridden.", paramAnn.name()) ;
				overridingParams.put(paramAnn.name(), paramAnn);
			}
		}
		return overridingParams ;
	}
	
	protected int validateAnnotatedParams()
	{
		// Records each failing property's error code; only the first recorded code is returned.
		final List<Integer> stats = new LinkedList<Integer>() ;
		stats.clear();

		final Map<String, ServiceParam> overrides = getOverridingParams() ;
		final Map<String, Object> parameters = getAnnotatedParamValues();
		final List<String> pathParamNames = getAnnotatedPathParamNames();
		AnnotationProcessor.processAnnotatedProperties(this, ServiceParam.class, 
			new AnnotationProcessor.AnnotatedPropertyProcessor<ServiceParam>()
			{
				@Override
				public boolean process(ServiceParam paramAnn, String name, Object value)
				{
					try
					{
						// An @ServiceParams override with the same name replaces the getter's own
						// annotation for every rule below.
						if((overrides != null) && overrides.containsKey(name))
						{
							paramAnn = overrides.get(name);
						}
						
						// A name counts as a path parameter if its type is PATH or if it appears
						// as {name} in any @ServicePath template.
						boolean pathParam = ((paramAnn.type() == ServiceParam.Type.PATH) || ((pathParamNames != null) && pathParamNames.contains(name)));
						boolean required = pathParam ;
						
						// Path parameters are always required; others depend on the required setting
						// and, for AUTH, on whether login is required.
						if(!required && ((paramAnn.required() == ServiceParam.Required.ALWAYS) ||
								 ((paramAnn.required() == ServiceParam.Required.AUTH) && isLoginRequired())))
						{
							required = true ;
						}
						
						// Path parameters can never be empty, whatever allowEmpty says.
						boolean emptyAllowed = paramAnn.allowEmpty() && !pathParam ;
						
						// Check if the parameter is required and/or empty
						if(required || !emptyAllowed)
						{
							// If a value is null and not required, the property passes here, and
							// the dependency and pattern checks are skipped.
							if(value == null)
							{
								if(required)
								{
									logger.warn("{} is required but no value is set.", name);
									stats.add(paramAnn.validationError());
									return false;
								}
								else
								{
									return true ;
								}
							}
							else
							{
								// Empty means a zero-length String, an Iterable with no elements
								// or an array of length zero; other types are never considered
								// empty.
								if(!emptyAllowed)
								{
									Class<? extends Object> clazz = value.getClass();
									boolean empty = false ;
									if(String.class.isAssignableFrom(clazz))
									{
										String str = (String)value ;
										if(str.length() == 0)
										{
											empty = true ;
										}
									}
									else if(Iterable.class.isAssignableFrom(clazz))
									{
										Iterator<?> itr = ((Iterable<?>)value).iterator();
										if(!itr.hasNext())
										{
											empty = true ;
										}
									}
									else if(clazz.isArray())
									{
										if(Array.getLength(value) == 0)
										{
											empty = true ;
										}
									}
									else if(Collection.class.isAssignableFrom(clazz))
									{
										Collection<?> coll = (Collection<?>)value ;
										empty = coll.isEmpty();
									}
									
									if(empty)
									{
										logger.warn("{} cannot be empty.", name);
										stats.add(paramAnn.validationError());
										return false ;
									}
								}
							}
						}
						
						// If any of the values have been set, then any dependent parameters are required
						// to be set as well.
						if(value != null)
						{
							// The dependency map holds only non-null annotated values, so a
							// dependency whose getter returns null counts as absent.
							for(String depends : paramAnn.depends())
							{
								if(StringUtil.isNullOrEmpty(depends)) continue ;
								
								if(!parameters.containsKey(depends))
								{
									logger.warn("{} depends on {}, which is absent.", name, depends);
									stats.add(paramAnn.validationError());
									return false;
								}
							}
							
							String strval = StringUtil.getString(value);
							// A value whose string form is null or empty skips the include,
							// exclude, regex and validator checks.
							if(StringUtil.isNullOrEmpty(strval)) return true ;
							
							// When an inclusion list exists, the value must equal one entry
							// exactly (for example, "c" against {"a","b"} fails), and a match
							// returns at once, so excludes, regex and applyValidator are not
							// checked.
							if((paramAnn.includes() != null) && (paramAnn.includes().length > 0))
							{
								String[] includes = paramAnn.includes();
								boolean found = false ;
								for(String include :  includes)
								{
									if(include.equals(strval))
									{
										found = true ;
										break ;
									}
								}
								if(!found)
								{
									logger.warn("{}={} is not in the inclusion list.", name, strval);
									stats.add(paramAnn.validationError());
									return false;
								}
								return true ;
							}
							else if((paramAnn.excludes() != null) && (paramAnn.excludes().length > 0))
							{
								String[] excludes = paramAnn.excludes();
								for(String exclude :  excludes)
								{
									if(exclude.equals(strval))
									{
										logger.warn("{}={} is in the exclusion list.", name, strval);
										stats.add(paramAnn.validationError());
										return false;
									}
								}
							}
							
							if(!StringUtil.isNullOrEmpty(paramAnn.regex()))
							{
								// Pattern.matches requires the whole string to match, not just a
								// substring.
								if(!Pattern.matches(paramAnn.regex(), strval))
								{
									logger.warn("{}={} failed regular expression test, pattern={}.", name, strval, paramAnn.regex());
									stats.add(paramAnn.validationError());
									return false;
								}
							}
							
							if(paramAnn.applyValidator() == true)
							{
								// Required fields are only enforced for creation requests.
								if (value instanceof Checkable)
								{
									// For any request type other than CREATE, the Checkable's
									// required fields are cleared before checking.
									if(getRequestType() != RequestType.ServiceRequestType.CREATE)
									{
										((Checkable) value).setRequiredFields(new String[0]) ;
									}
								}
								
								// A nonzero result is either 1 or 10000 from validate(Validator,
								// Object); the detailed codes go into validatorErrors.
								int returnValue = validate(validator, value);
								if (returnValue != 0)
								{
									stats.add(returnValue);
									return false;
								}
							}
						}
						return true ;
					}
					catch(Exception exc)
					{
						// An exception while checking is logged, and the property is treated as
						// passing.
						logger.warn("Failed to validate parameter.", exc);
						return true ;
					}
				}
			}
		);
		// Returns 0 when nothing failed; otherwise it returns the code of the first property that
		// failed.
		if(stats.isEmpty()) return 0 ;
		return stats.get(0);
	}
	
	protected int validate(Validator validator, Object object)
	{
		// Returns 1 for a null object or a null error list, 0 when there are no errors, and 10000
		// when errors exist, appending those errors to validatorErrors, which may already hold
		// errors from earlier calls.
		if(object == null) return 1 ;
		List<Integer> errors = validator.check(object);
		
		if(errors == null) return 1 ;
		if(errors.isEmpty()) return 0 ;
		
		// Combine errors into a main list.
		if(validatorErrors == null) validatorErrors = errors ;
		else validatorErrors.addAll(errors);
		return 10000;
	}
	
	public Map<String, Object> getParameters()
	{
		// The lock covers only the filling step; callers receive the live map, not a copy.
		synchronized (locker)
		{
			addParameters();
		}
		return parameters;
	}
	
	protected void addParamter(String key, long value)
	{
		String str = Long.toString(value);
		addParameter(key, str);
	}
	
	protected void addParameter(String key, Object value)
	{
		// Blank keys and null values are dropped, so an unset optional parameter is never sent.
		if(StringUtil.isNullOrEmpty(key)) return ;
		if(value == null) return ;
		
		if(value instanceof Date)
		{
			Date date = (Date)value ;
			JsonUtil.putString(parameters, key, Long.toString(date.getTime()));
		}
		else if(value instanceof Boolean)
		{
			JsonUtil.putString(parameters, key, value.toString().toLowerCase());
		}
		else
		{
			JsonUtil.putString(parameters, key, value);
		}
	}
	
	protected void addParameters()
	{
		addAnnotatedParameters();
	}

	private void addAnnotatedParameters()
	{
		final List<String> pathParamNames = getAnnotatedPathParamNames();
		// Add annotated parameters to the request parameters.
		AnnotationProcessor.processAnnotatedProperties(this, ServiceParam.class, 
				new AnnotationProcessor.AnnotatedPropertyProcessor<ServiceParam>()
				{
						@Override
						public boolean process(ServiceParam entity, String name, Object value)
						{
							try
							{
								if(entity == null) return true ;
								
								// Shouldn't add path parameters here; they are being added elsewhere
								if((entity.type() == ServiceParam.Type.PATH) || (entity.required() == ServiceParam.Required.NEVER)) return true ;
								if((pathParamNames != null) && pathParamNames.contains(name)) return true ;
								addParameter(name, value);
							}
							catch(Exception exc)
							{
								logger.warn("Failed to add parameter.", exc);
							}
							return true ;
						}
				}
			);
	}
	
	protected<T extends Annotation> T getAnnotation(Class<T> anno)
	{
		// Looks up the annotation from the runtime class up to ServiceRequest, so subclasses can
		// override this class's annotations.
		return AnnotationProcessor.getAnnotation(getClass(), ServiceRequest.class, anno);
	}

	protected<T extends Annotation> List<T> getAnnotations(Class<T> anno)
	{
		return AnnotationProcessor.getAnnotations(getClass(), ServiceRequest.class, anno);
	}
	
	public String getServicePath()
	{
		// Clearing first keeps repeated calls from duplicating segments.
		pathParameters.clear() ;
		setupPathParameters() ;
		
		StringBuilder sb = new StringBuilder() ;
		for(String part : pathParameters)
		{
			// Each segment gets a leading slash; for example, the template "users/{uid}/items"
			// with uid "bob" gives "/users/bob/items", and an empty list gives "".
			sb.append("/").append(part);
		}
		return sb.toString() ;
	}

	@NotNull
	private Map<String, Object> getAnnotatedParamValues()
	{
		final Map<String, Object> params = new HashMap<String, Object>();
		AnnotationProcessor.processAnnotatedProperties(this, ServiceParam.class, 
			(ServiceParam entity, String name, Object value)-> {
				try
				{
					if(StringUtil.isNullOrEmpty(name)) return true ;
					if(value == null) return true ;
					// If several properties report the same name, the first non-null value wins,
					// and null values never enter the map.
					if(params.containsKey(name)) return true ;
					params.put(name, value) ;
				}
				catch(Exception exc)
				{
					logger.warn("Failed to get value for annotated parameter.", exc);
				}
				return true ;
			}
		);
		return params ;
	}
	
	private List<String> getAnnotatedPathParamNames()
	{
		List<String> results = new LinkedList<String>();
		List<ServicePath> annos = getAnnotations(ServicePath.class);
		if((annos == null) || annos.isEmpty())
		{
			logger.warn("No annotated path found.");
			return results;
		}
		
		for(ServicePath anno: ListUtil.reversed(annos))
		{
			String path = anno.value() ;
			// Segments that begin with "{" are placeholders, and their name is taken by dropping
			// the first and last characters, so "{uid}" gives "uid".
			String[] parts = path.split("/") ;
			for(String part : parts)
			{
				if(StringUtil.isNullOrEmpty(part)) continue ;
				if(part.startsWith("{"))
				{
					String name = part.substring(1, part.length() - 1) ;
					if(StringUtil.isNullOrEmpty(name))
					{
						logger.warn("Invalid param name in {}", anno);
						continue ;
					}
					results.add(name);
				}
			}
		}
		return results ;
	}
	
	private void setupAnnotatedPathParameters()
	{
		List<ServicePath> annos = getAnnotations(ServicePath.class);
		if((annos == null) || annos.isEmpty())
		{
			logger.warn("No annotated path found.");
			return ;
		}
		
		Map<String, Object> values = getAnnotatedParamValues();
		// Templates from several @ServicePath annotations are appended in reverse list order, so
		// their segments are concatenated into one path.
		for(ServicePath anno: ListUtil.reversed(annos))
		{
			String path = anno.value() ;
			String[] parts = path.split("/") ;
			logger.debug("path parts: {}", JsonUtil.toJsonString(parts, true));
			for(String part : parts)
			{
				if(StringUtil.isNullOrEmpty(part)) continue ;
				// Literal segments are copied as they are; only placeholders are looked up.
				if(!part.startsWith("{"))
				{
					addPathParameter(part);
					continue ;
				}
				
				// Tokens are formated as {paramName} for ServicePath, so need to
				// parse.
				String name = part.substring(1, part.length() - 1) ;
				if(StringUtil.isNullOrEmpty(name))
				{
					logger.warn("Invalid param name in {}", anno);
					continue ;
				}
				// A placeholder with no non-null value is logged and left out, so the path gets
				// shorter rather than failing.
				if(!values.containsKey(name))
				{
					logger.warn("Path parameter {} is not set", name);
				}
				else
				{
					Object value = values.get(name);
					addPathParameter(value);
				}
			}
		}
	}

	private void addPathParameter(Object value)
	{
		String paramValue = null ;
		// Values are formatted the same way as query parameters; a value whose text is null or
		// empty adds no segment.
		if(value instanceof String)
		{
			paramValue = (String)value ;
		}
		else if(value instanceof Date)
		{
			Date date = (Date)value ;
			paramValue = (value == null)? "0" : Long.toString(date.getTime());
		}
		else if(value instanceof Boolean)
		{
			Boolean bVal = (Boolean)value ;
			paramValue = (value == null)? null : bVal.toString().toLowerCase();
		}
		else if(value != null)
		{
			paramValue = value.toString() ;
		}

		if(!StringUtil.isNullOrEmpty(paramValue))
		{
			pathParameters.add(paramValue);
		}
	}
	
	protected void setupPathParameters()
	{
		setupAnnotatedPathParameters();
	}
	
	public void setupCredentials(String uid, String deviceId, String sid, long ts, String signature)
	{
		// Recreates the credential if it was cleared, because the uid and sid getters read from
		// it.
		if(cred == null)
		{
			cred = new CoreUserCredential() ;
		}
		cred.setUsername(uid) ;
		cred.setEndpointId(deviceId);
		cred.setSessionId(sid);
		
		// The timestamp and signature are kept on the request and reported as the "ts" and "sig"
		// parameters.
		this.signedTimestamp = ts ;
		this.signature = signature ;
	}

	public Date getDate(Long value)
	{
		if(value == null) return null ;
		// Zero or negative epoch values are treated as "no date".
		if(value <= 0) return null ;
		return new Date(value);
	}
	
	public String getServiceName()
	{
		// An explicitly set name is kept; the annotation is read only while the name is empty.
		if(StringUtil.isNullOrEmpty(service_name))
		{
			ServiceName annoServiceName = getAnnotation(ServiceName.class);
			if(annoServiceName != null)
			{
				service_name = annoServiceName.value();
			}
		}
		return service_name ;
	}

	public void setServiceName(String serviceName)
	{
		this.service_name = serviceName;
	}

	public String getSubWebServiceId()
	{
		if(StringUtil.isNullOrEmpty(sub_service_id))
		{
			SubServiceId annoSubId = getAnnotation(SubServiceId.class);
			if(annoSubId != null)
			{
				sub_service_id = annoSubId.value();
			}
		}
		return sub_service_id;
	}

	public void setSubServiceId(String subServiceId)
	{
		this.sub_service_id = subServiceId;
	}
	
	public String getIpAddress()
	{
		return ipaddr;
	}

	public void setIpAddress(String ipAddress)
	{
		this.ipaddr = ipAddress;
	}

	public CoreUserCredential getUserCredential()
	{
		return cred;
	}

	public void setUserCredential(CoreUserCredential userCredential)
	{
		this.cred = userCredential;
	}

	@ServiceParam (name = "ver", validationError = 4)
	public String getVersion()
	{
		if(!StringUtil.isNullOrEmpty(ver)) return ver ;
		return Double.toString(getCurrentVersion()) ;
	}

	public void setVersion(String version)
	{
		this.ver = version;
	}

	@ServiceParam (name = "ts", validationError = 1002)
	public long getTimestamp()
	{
		return signedTimestamp;
	}

	public void setTimestamp(long timestamp)
	{
		this.signedTimestamp = timestamp;
	}
	
	public RequestType.ServiceRequestType getRequestType()
	{
		// Resolving the request type also caches the HTTP method, so both come from the same
		// annotation; without an annotation the type becomes INVALID.
		if(request_type == null)
		{
			RequestType annoRequestType = getAnnotation(RequestType.class);
			if(annoRequestType != null)
			{
				request_type = annoRequestType.value();
				if(method == null) method = annoRequestType.method();
			}
			else
			{
				request_type = RequestType.ServiceRequestType.INVALID ;
			}
		}
		return request_type;
	}

	public void setRequestType(RequestType.ServiceRequestType requestType)
	{
		this.request_type = requestType;
	}

	public RequestType.HttpMethod getHttpMethod()
	{
		if(method == null)
		{
			RequestType annoMethod = getAnnotation(RequestType.class);
			if(annoMethod != null)
			{
				method = annoMethod.method();
				// This mirrors getRequestType, so whichever getter runs first fills both cached
				// fields.
				if(request_type == null) request_type = annoMethod.value();
			}
			else
			{
				method = RequestType.HttpMethod.DEFAULT ;
			}
		}
		return method;
	}

	public boolean isLoginRequired()
	{
		if(login_required == null)
		{
			Authentication anno = getAnnotation(Authentication.class);
			// Without an @Authentication annotation, or when required is false, login is not
			// required; the result is cached until setLoginRequired changes it.
			login_required = ((anno != null) && anno.required()) ;
		}
		return login_required;
	}
	
	public boolean isMfaRequired()
	{
		if(!isLoginRequired()) return false ;
		if(cred == null) return false ;
		
		// MFA is reported only for a login request whose credential endpoint id is exactly the
		// string "0" and whose MFA-pending flag is Boolean.TRUE.
		if(!"0".equals(cred.getEndpointId())) return false ;
		return cred.getMfaPending() == Boolean.TRUE ;
	}
	
	public void setLoginRequired(boolean login_required)
	{
		this.login_required = login_required;
	}

	@ServiceParam (name = "sig", allowEmpty = false, required = ServiceParam.Required.AUTH, validationError = 1004)
	public String getSignature()
	{
		return signature;
	}

	public void setSignature(String signature)
	{
		this.signature = signature;
	}

	// This getter and getRequestorUsername read from cred, so cred must be non-null;
	// setUserCredential(null) would make them throw NullPointerException.
	@ServiceParam (name = "sid", allowEmpty = false, required = ServiceParam.Required.AUTH, validationError = 1004)
	public String getSessionId()
	{
		return cred.getSessionId();
	}
	
	@ServiceParam (name = "uid", allowEmpty = false, required = ServiceParam.Required.AUTH, validationError = 1004)
	public String getRequestorUsername()
	{
		return cred.getUsername();
	}
}
