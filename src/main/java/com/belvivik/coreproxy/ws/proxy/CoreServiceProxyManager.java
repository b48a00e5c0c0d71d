package com.belvivik.coreproxy.ws.proxy;

import com.belvivik.common.mfa.MfaCodeSource;
import com.belvivik.common.util.CollectionUtil;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.Processor;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.client.CoreUserCredential;
import com.belvivik.coreproxy.ws.client.ServiceApi;
import com.belvivik.coreproxy.ws.client.ServiceClient;
import com.belvivik.coreproxy.ws.client.common.AdminEventClient;
import com.belvivik.coreproxy.ws.client.common.AnnouncementClient;
import com.belvivik.coreproxy.ws.client.common.AuthClient;
import com.belvivik.coreproxy.ws.client.common.AuthProvider;
import com.belvivik.coreproxy.ws.client.common.CacheClient;
import com.belvivik.coreproxy.ws.client.common.CertificateClient;
import com.belvivik.coreproxy.ws.client.common.CircleClient;
import com.belvivik.coreproxy.ws.client.common.CompanyClient;
import com.belvivik.coreproxy.ws.client.common.DeveloperClient;
import com.belvivik.coreproxy.ws.client.common.EndpointClient;
import com.belvivik.coreproxy.ws.client.common.GatekeeperConfigClient;
import com.belvivik.coreproxy.ws.client.common.KeyRequestClient;
import com.belvivik.coreproxy.ws.client.common.MessageClient;
import com.belvivik.coreproxy.ws.client.common.MfaClient;
import com.belvivik.coreproxy.ws.client.common.OpenIdLoginClient;
import com.belvivik.coreproxy.ws.client.common.OptionClient;
import com.belvivik.coreproxy.ws.client.common.PasswordResetClient;
import com.belvivik.coreproxy.ws.client.common.RegistrationClient;
import com.belvivik.coreproxy.ws.client.common.RoleClient;
import com.belvivik.coreproxy.ws.client.common.RootKeyClient;
import com.belvivik.coreproxy.ws.client.common.SubscriptionClient;
import com.belvivik.coreproxy.ws.client.common.TimestampClient;
import com.belvivik.coreproxy.ws.client.common.UserClient;
import com.belvivik.coreproxy.ws.client.common.UserEventClient;
import com.belvivik.coreproxy.ws.client.common.UserSubscriptionClient;
import com.belvivik.coreproxy.ws.client.common.VerificationClient;
import com.belvivik.coreproxy.ws.data.UserRegistrationInfo;
import com.belvivik.coreproxy.ws.parameter.common.TimestampServiceResult;
import com.belvivik.coreproxy.ws.proxy.event.EventSource;
import com.belvivik.coreproxy.ws.proxy.event.ProxyEvent;
import com.belvivik.coreproxy.ws.proxy.event.ProxyStatusChangeListener;
import com.belvivik.coreproxy.ws.proxy.event.ProxyStatusEvent;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CoreServiceProxyManager extends EventSource {
	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = LogManager.getLogger(CoreServiceProxyManager.class);
	
	/**
	 * This map is shared by all managers and guarded by its own monitor. Null or empty keys and
	 * null classes are never stored.
	 */
	private static final Map<String, Class<? extends AuthProvider>> _authProviders = 
			new HashMap<String, Class<? extends AuthProvider>>();
	
	private final Object _lock = new Object();
	
	private final ExecutorService _pool;
	
	/**
	 * Guarded by _lock and keyed by request equality. unregisterWorker drops emptied sets, so
	 * every stored set is non-empty.
	 */
	private final Map<ServiceProxyRequest, Set<ProxyWorker<?, ?>>> _serviceWorkers = 
			new HashMap<ServiceProxyRequest, Set<ProxyWorker<?,?>>>();
	
	// proxy status
	private ProxyStatus _proxyStatus = ProxyStatus.NO_LOGIN;
	
	// service api
	protected ServiceApi _api = new ServiceApi();
	
	// user credential
	protected CoreUserCredential _credential;
	protected CoreUserCredential _webCredential;
	
	// auth client
	private AuthProvider _authClient;
	private AuthProvider _webAuthClient;
	private boolean _webLoginMode = false;
	
	// service context
	private ServiceProxyContext _context = new ServiceProxyContext();
	
	private Date _lastRequestTime = null;
	
	/**
	 * 24*60*60*1000 = 86,400,000 ms, one day.
	 */
	private static final long TIMESTAMP_VALIDITY = 24*60*60*1000;
	private final TimestampClient tsClient = new TimestampClient(this);
	private long _timestamp = 0; // returned by server
	private Date _lastTimestamp = null; // date of last timestamp fetch
	/**
	 * Guards _timestamp and _lastTimestamp, which are updated together after each successful
	 * fetch.
	 */
	private final Object _tsLock = new Object();
	
	// proxy factory
	private final CoreServiceProxyFactory proxyFactory = new CoreServiceProxyFactory(this);
	
	private MfaCodeSource mfaCodeSource;
	
	// session sync
	private final Lock sessionLock = new ReentrantLock();
	/**
	 * sessionClients is guarded by sessionLock, and sessionFree is signalled when that set becomes
	 * empty.
	 */
	private final Condition sessionFree = sessionLock.newCondition();
	private final Set<ServiceClient> sessionClients = new HashSet<ServiceClient>();
	
	private final AtomicInteger index = new AtomicInteger(0); // thread id
	
	public CoreServiceProxyManager() {
		this(null, null);
	}
	
	public CoreServiceProxyManager(final ServiceConfigurator configurator) {
		this(null, configurator);
	}

	public CoreServiceProxyManager(final ServiceProxyContext context) {
		this(context, null);
	}
	
	/**
	 * Creates a new proxy manager with the given context and service configurator.
	 * If context is null, a new one will be initialized instead.
	 * If configurator is null, {@code DefaultServiceConfigurator} will instead be used.
	 * @param context proxy manager context
	 * @param configurator service configurator
	 */
	public CoreServiceProxyManager(final ServiceProxyContext context, final ServiceConfigurator configurator) {
		_pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r);
				// Threads are named ProxyTask-0, ProxyTask-1 and so on, counting across the life
				// of this manager.
				t.setName("ProxyTask-" + index.getAndIncrement());
				return t;
			}
		});
		
		ServiceConfigurator theConfigurator = configurator;
		
		if (theConfigurator == null) {
			theConfigurator = new DefaultServiceConfigurator();
		}
		
		theConfigurator.configure(_api);
		
		// These run with the default context first. setContext then rebuilds them only for a
		// non-null context; with null, the defaults from newCredential stay.
		initCredentials();
		initAuthProviders();
		
		logger.info("Setting API: {}", JsonUtil.toJsonString(_api));
		
		setContext(context);
	}
	
	public static void registerAuthProvider(final String loginMode, final Class<? extends AuthProvider> authProviderClazz) {
		if (StringUtil.isNullOrEmpty(loginMode) || 
				authProviderClazz == null) return;
		
		synchronized (_authProviders) {
			_authProviders.put(loginMode, authProviderClazz);
		}
	}
	
	protected void initCredentials() {
		_credential = newCredential();
		_webCredential = newCredential();
	}
	
	protected void initAuthProviders() {
		_authClient = newAuthProvider();
		_webAuthClient = newAuthProvider();
	}
	
	protected AuthProvider newAuthProvider() {
		AuthProvider authProvider = null;
		
		Class<? extends AuthProvider> clazz = null;
		
		synchronized (_authProviders) {
			// The provider class is chosen by the current context's login mode. setContext
			// therefore assigns _context before it rebuilds the providers. A registration made
			// after that has no effect until the next setContext.
			clazz = _authProviders.get(_context.getLoginMode());
		}
		
		if (clazz != null) {
			try {
				for (Constructor<?> constructor : clazz.getConstructors()) {
					Class<?>[] parameters = constructor.getParameterTypes();
					
					// The first public constructor with one parameter that accepts this manager's
					// runtime class is used. With no such constructor, or on any reflective
					// failure, the provider falls back to AuthClient.
					if (parameters.length == 1 && parameters[0].isAssignableFrom(getClass())) {
						AuthProvider provider = (AuthProvider)constructor.newInstance(this);
						
						authProvider = clazz.cast(provider);
						
						break;
					}
				}
			}
			catch (Exception e) {
				logger.warn("Failed to instantiate auth provider.", e);
			}
		}
		
		if (authProvider == null) {
			authProvider = new AuthClient(this);
		}
		
		return authProvider;
	}
	
	protected CoreUserCredential newCredential() {
		CoreUserCredential credential = new CoreUserCredential();
		credential.setEndpointId("0");
		credential.setEndpointKey("");
		return credential;
	}
	
	public static void setClientVersion(final String version) {
		if (version != null) ServiceClient.CLIENT_VERSION = version;
	}
	
	public boolean isWebLoginMode() {
		return _webLoginMode;
	}

	public void setWebLoginMode(boolean webLoginMode) {
		logger.trace("Web login mode is set to {}", webLoginMode);
		_webLoginMode = webLoginMode;
	}
	
	public CoreServiceProxyFactory getProxyFactory() {
		return proxyFactory;
	}

	public void shutdown(final long timeout, final TimeUnit timeoutUnit) {
		logger.debug("Shutting down service proxy manager.");
		
		try {
			// shutdownNow interrupts running workers and returns only tasks that never started.
			// The timed wait happens only when that list is non-empty.
			List<Runnable> waiting = _pool.shutdownNow();
			
			logger.debug("Has {} active threads.", waiting.size());
			
			if (!waiting.isEmpty() && !_pool.awaitTermination(timeout, timeoutUnit)) {
				logger.warn("Failed to wait during shutdown.");
			}
			
			logger.info("ServiceProxyManager has been shut down.");
		}
		catch (Exception e) {
			logger.warn("ServiceProxyManager failed to shutdown.", e);
		}
	}
	
	public void dispatch(final ProxyWorker<?, ?> worker) {
		if (worker == null) return;
		
		// Once the pool is shut down the worker is stopped instead of run, so it does not stay
		// pending.
		if (!_pool.isShutdown() && !_pool.isTerminated()) {
			_pool.execute(worker);
		}
		else {
			logger.warn("Unable to dispatch worker since pool has been shutdown.");
			worker.stop();
		}
	}
	
	@Override
	public <T extends ProxyEvent> T getEvent(Class<T> eventClass) throws InterruptedException {
		logger.trace("Getting event of type {}", eventClass);
		return super.getEvent(eventClass);
	}

	@Override
	public ProxyEvent getEvent(long timeout, TimeUnit timeUnit) throws InterruptedException {
		logger.trace("Waiting for event. timeout={} {}", timeout, timeUnit);
		return super.getEvent(timeout, timeUnit);
	}
	
	/**
	 * Registers a worker with the given service proxy request.
	 * @param request service proxy request
	 * @param worker proxy worker instance
	 */
	public void registerWorker(final ServiceProxyRequest request, final ProxyWorker<?, ?> worker) {
		if (request == null || worker == null) return;
		
		try {
			synchronized (_lock) {
				Set<ProxyWorker<?, ?>> workers = _serviceWorkers.get(request);
				
				if (workers == null) {
					workers = new HashSet<ProxyWorker<?, ?>>();
					_serviceWorkers.put(request, workers);
				}
				
				workers.add(worker);
			}
		}
		catch (Exception e) {
			logger.warn("Failed to register worker.", e);
		}
	}
	
	/**
	 * Unregisters the worker with the given proxy request.
	 * @param request service proxy request
	 * @param worker proxy worker instance
	 */
	public void unregisterWorker(final ServiceProxyRequest request, final ProxyWorker<?, ?> worker) {
		if (request == null || worker == null) return;
		
		try {
			synchronized (_lock) {
				Set<ProxyWorker<?, ?>> workers = _serviceWorkers.get(request);
				
				if (workers == null) return;
				
				workers.remove(worker);
				
				if (workers.isEmpty()) {
					_serviceWorkers.remove(request);
				}
			}
		}
		catch (Exception e) {
			logger.warn("Failed to unregister worker.", e);
		}
	}
	
	/**
	 * Stops all workers registered with the given service proxy request.
	 * @param request service proxy request
	 */
	public void stopWorker(final ServiceProxyRequest request) {
		if (request == null) return;
		
		try {
			synchronized (_lock) {
				Set<ProxyWorker<?, ?>> workers = _serviceWorkers.get(request);
				
				if (workers == null) return;
				
				// stop is called on every worker while _lock is held, and then the whole entry is
				// removed.
				for (ProxyWorker<?, ?> worker : workers) {
					worker.stop();
				}
				
				_serviceWorkers.remove(request);
			}
		}
		catch (Exception e) {
			logger.warn("Failed to register worker.", e);
		}
	}
	
	/**
	 * Allows client to get the context
	 * @return the context
	 */
	public ServiceProxyContext getContext() {
		return _context;
	}
	
	/**
	 * Sets the current context.
	 * @param newContext new context to set
	 */
	public void setContext(final ServiceProxyContext newContext) {
		if (newContext != null) {
			logger.debug("Setting context for user: {}", newContext.getUsername());
			_context = newContext;
			
			// Credentials and providers are recreated from scratch, so a new context discards the
			// previous session state, services and salt.
			initCredentials();
			initAuthProviders();
			
			forEachCredential(new Processor<CoreUserCredential>() {
				public void process(CoreUserCredential credential) {
					// clearSession clears both credentials, so it runs twice per setContext; both
					// calls act on the fresh credentials.
					clearSession();
					credential.setAuthMode(StringUtil.getString(newContext.getLoginMode()));
					credential.setUsername(newContext.getUsername());
					credential.setPassword(newContext.getPassword());
					credential.setOAuthToken(newContext.getOAuthToken());
					credential.setProvider(newContext.getProvider());
					credential.setClientId(newContext.getClientId());
					credential.setClientKey(newContext.getClientKey());
					credential.setOpenIdHandle(newContext.getOpenIdHandle());
				}
			});
		}
	}
	
	public void setClientCredential(final String clientId, final String clientKey) {
		forEachCredential(new Processor<CoreUserCredential>() {
			public void process(CoreUserCredential credential) {
				credential.setClientId(clientId);
				credential.setClientKey(clientKey);
			}
		});
	}
	
	public void setProvider(final String provider) {
		forEachCredential(new Processor<CoreUserCredential>() {
			public void process(CoreUserCredential credential) {
				credential.setProvider(provider);
			}
		});
	}
	
	public String getUsername() {
		return getUserCredential().getUsername();
	}
	
	public void setUsername(final String username) {
		forEachCredential(new Processor<CoreUserCredential>() {
			public void process(CoreUserCredential credential) {
				credential.setUsername(username);
			}
		});
	}
	
	public String getPassword() {
		return getUserCredential().getPassword();
	}
	
	public void setPassword(final String password) {
		forEachCredential(new Processor<CoreUserCredential>() {
			public void process(CoreUserCredential credential) {
				credential.setPassword(password);
			}
		});
	}
	
	public String getUserStatus() {
		return getUserCredential().getUserStatus();
	}
	
	public void setUserStatus(final String userStatus) {
		forEachCredential(new Processor<CoreUserCredential>() {
			public void process(CoreUserCredential credential) {
				credential.setUserStatus(userStatus);
			}
		});
	}
	
	/**
	 * Every setter goes through here to keep the regular and web credentials in step. The order is
	 * _credential, then _webCredential; a null processor is ignored.
	 */
	public void forEachCredential(final Processor<CoreUserCredential> processor) {
		if (processor == null) return;
		processor.process(_credential);
		processor.process(_webCredential);
	}
	
	/**
	 * Returns the latest status of this proxy.
	 * @return latest status
	 */
	public ProxyStatus getStatus() {
		return _proxyStatus;
	}

	/**
	 * Sets the new status of this proxy.
	 * Also fires a proxy status change event.
	 * @param proxyStatus new status
	 */
	public void setStatus(ProxyStatus proxyStatus) {
		if (proxyStatus == null) return;
		
		ProxyStatus lastStatus = _proxyStatus;
		_proxyStatus = proxyStatus;
		
		// A listener event fires only on an actual change. Setting the same status again is
		// silent.
		if (lastStatus != proxyStatus) {
			logger.info("Proxy status changed {}=>{}", lastStatus, proxyStatus);
			fireEvent(new ProxyStatusEvent(this, lastStatus, _proxyStatus));
		}
	}
	
	public void addProxyStatusChangeListener(final ProxyStatusChangeListener listener) {
		super.addListener(listener);
	}
	
	/**
	 * If proxy is currently logged in.
	 * @return {@code true} if proxy is logged in; otherwise, {@code false}
	 */
	public boolean isLoggedIn() {
		// OFFLINE also counts as logged in; only the other statuses mean no login.
		return (_proxyStatus == ProxyStatus.ONLINE || _proxyStatus == ProxyStatus.OFFLINE);
	}
	
	/**
	 * Allows client to get the api.
	 * @return the api
	 */
	public ServiceApi getApi() {
		return _api;
	}

	/**
	 * Sets the service end point api
	 * @param api the api to set
	 */
	public void setApi(ServiceApi api) {
		if (api != null) {
			logger.trace("Setting api: {}", JsonUtil.toJsonString(api, true));
			_api = api;
		}
	}
	
	/**
	 * The web flag selects both the credential and the auth provider. Switching it changes which
	 * session getSession and hasSession see.
	 */
	public CoreUserCredential getUserCredential() {
		if (_webLoginMode) {
			return _webCredential;
		}
		else {
			return _credential;
		}
	}
	
	public int logout() {
		_authClient.logout();
		_webAuthClient.logout();
		clearSession();
		// The regular provider's status wins when it is nonzero. For example, regular 0 and web
		// 401 returns 401.
		return
			(_authClient.getLastStatus() != 0) ?
				_authClient.getLastStatus() : _webAuthClient.getLastStatus();
	}
	
	public void clearUserCredential() {
		forEachCredential(new Processor<CoreUserCredential>() {
			public void process(CoreUserCredential credential) {
				credential.clearAll();
			}
		});
	}
	
	public void clearSession() {
		forEachCredential(new Processor<CoreUserCredential>() {
			public void process(CoreUserCredential credential) {
				credential.clearSession();
			}
		});
	}
	
	/**
	 * Gets the timestamp from the server.
	 * @return timestamp. Returns 0 if failed.
	 */
	public long getTimestamp() {
		return getTimestamp(null);
	}
	
	/**
	 * Gets the timestamp from the server, using the given username as parameter and setting username/salt on successful timestamp.
	 * @param username username
	 * @return timestamp. Returns 0 if failed.
	 */
	public long getTimestamp(final String username) {
		logger.trace("Getting timestamp. User={}", username);
		
		boolean valid = false;
		
		synchronized (_tsLock) {
			valid = _lastTimestamp != null;
			
			if (valid) {
				Date now = new Date();
				// A cached timestamp is extrapolated by adding the local time elapsed since the
				// fetch, instead of calling the server. For example, a server ts of 1,000,000
				// fetched 5,000 ms ago yields 1,005,000.
				long dateDiff = now.getTime() - _lastTimestamp.getTime();
				
				// A null or empty username and the literal "ts" both mean the caller wants only
				// the timestamp, not salt.
				boolean tsOnly = StringUtil.isNullOrEmpty(username) || username.equals("ts");
				logger.trace(" *** timestamp only? {}", tsOnly);
				
				// if a username is given and we have no salt yet, then we'll need
				// to acquire salt to update our user credential
				boolean needSalt =
					!tsOnly && StringUtil.isNullOrEmpty(getUserCredential().getSalt());
				logger.trace(" *** salt required? {}", needSalt);
				
				// The cache holds for TIMESTAMP_VALIDITY. It is also bypassed when a username is
				// given but the current credential has no salt yet, so that the fetch can fill in
				// the salt.
				valid = dateDiff < TIMESTAMP_VALIDITY && !needSalt;
				
				if (valid) {
					logger.trace("Timestamp is still fresh.");
					
					return _timestamp + dateDiff; // milliseconds
				}
				else {
					logger.trace("Timestamp may be invalid. Get from server.");
				}
			}
		}
		
		// _tsLock is not held during the server call, so concurrent callers with a stale cache may
		// each fetch. The last one to store wins.
		TimestampServiceResult result = this.tsClient.getTimestamp(username);
		
		if (result != null && result.status == 0) {
			Date now = new Date();
			
			synchronized (_tsLock) {
				_timestamp = result.ts;
				_lastTimestamp = now;
				
				// Username and salt are written to the active credential only for a real username,
				// never for "ts" or empty.
				if (!StringUtil.isNullOrEmpty(username) && 
						!username.equals("ts")) {
					getUserCredential().setUsername(username);
					getUserCredential().setSalt(result.salt);
				}
			}
			
			return _timestamp;
		}
		
		logger.warn("Failed to get timestamp. status={}", this.tsClient.getLastStatusMessage());
		
		// 0 is the failure value, both for a null result and for a nonzero status.
		return 0;
	}
	
	/**
	 * Returns {@code true} if the current auth provider reports an existing session. {@code false} otherwise.
	 * @return {@code true}, if session exists; {@code false}, if session does not exist
	 */
	public boolean hasSession() {
		return getAuthProvider().hasSession();
	}
	
	/**
	 * Indicates to the manager that the current session is no longer being used by
	 * the given client.
	 * @param client client releasing the session
	 */
	public void releaseSession(final ServiceClient client) {
		sessionLock.lock();
		
		try {
			sessionClients.remove(client);
			logger.trace("Session released: {}", sessionClients.size());
			
			// signal wakes one getSession caller blocked in await once no client holds the
			// session. Removing a client that is not in the set leaves the count unchanged.
			if (sessionClients.size() <= 0) {
				sessionFree.signal();
			}
		}
		catch (Exception e) {
			// ignored
		}
		finally {
			sessionLock.unlock();
		}
	}
	
	/**
	 * Tries to make sure we have a valid session and sets the time of request to session to test for validity.
	 * If a valid session doesn't exist, will try to automatically login or return false
	 * @param client service client that's getting the session lock
	 * @return true if we have a valid session; false if we don't
	 */
	public boolean getSession(final ServiceClient client) {
		return getSession(client, false);
	}
	
	/**
	 * Tries to make sure we have a valid session and sets the time of request to session to test for validity.
	 * If a valid session doesn't exist, will try to automatically login or return false
	 * @param client Service client that is getting the session lock
	 * @param forceLogin if {@code true}, skip the check whether the current session is still fresh
	 * @return true if we have a valid session; false if we don't
	 */
	public boolean getSession(final ServiceClient client, boolean forceLogin) {
		logger.trace("Getting session. user={}, forced={}", 
				getUserCredential().getUsername(), forceLogin);
		
		Boolean ret = false;
		
		// make sure only one thread is trying to get a session at a time
		sessionLock.lock();
		
		try {
			// if we have a valid session, just update & quit
			if (!forceLogin && hasSession() && _lastRequestTime != null && 
					(new Date().getTime() - _lastRequestTime.getTime()) < 60*60*1000) {
				logger.info("Session still fresh.");
				// This fresh-session path returns without adding the client to sessionClients.
				// Only a successful renewal or a new login registers it.
				return true;
			}
			else {
				logger.info("Waiting for all threads to finish using the current session.");
				
				// wait for notification that there aren't any other threads a using this session
				while (sessionClients.size() > 0) {
					sessionFree.await();
				}
				
				// we have a session, let's try renewing first
				if (hasSession()) {
					logger.trace("Trying to renew existing session.");
					if (getAuthProvider().renew()) {
						updateLastRequestTime();
						logger.trace("Session renewed.");
						setStatus(ProxyStatus.ONLINE);
						
						// let's put this thread to the list of threads using this session
						if (client != null) {
							sessionClients.add(client);
						}
						
						ret = true;
						
						return ret;
					}
				}
				
				// if we reach this point, then one of the following could be true:
				// 1. we didn't have a session (new session needed)
				// 2. renewing the session failed
				logger.trace("Creating a new session.");
				
				// A new login is tried only after renewal was skipped or failed, and only if the
				// credential validates. Both failure branches set NO_LOGIN.
				ret = getAuthProvider().validateCredential();
				
				if (ret) {
					ret = getAuthProvider().login();
					
					if (ret) {
						updateLastRequestTime();
						
						logger.trace("New session created.");
						setStatus(ProxyStatus.ONLINE);
						
						// let's put this thread to the list of threads using this session
						if (client != null) {
							sessionClients.add(client);
						}
					}
					else {
						logger.warn("Failed to create session.");
						setStatus(ProxyStatus.NO_LOGIN);
					}
				}
				else {
					logger.warn("Login required but credential was not valid.");
					setStatus(ProxyStatus.NO_LOGIN);
				}
			}
		}
		catch (Exception e) {
			// something failed; return the result so far
		}
		finally {
			sessionLock.unlock();
		}
		
		return ret;
	}
	
	public void updateLastRequestTime() {
		_lastRequestTime = new Date();
	}
	
	/**
	 * Checks whether we've acquired a matching service and our company is initialized.
	 * @param serviceName the service name to verify. Will be compared as a prefix with each service
	 * in the list of services from credential 
	 * @return 0 if a service has been acquired and company initialized; otherwise an error code.
	 */
	public synchronized int hasService(final String serviceName) {
		int hasService = 0;
		
		logger.trace("Checking if we have service prefix: {}", serviceName);
		
		if (!StringUtil.isNullOrEmpty(serviceName)) {
			Set<String> services = getUserCredential().getServices();
			
			logger.trace("Services from credential: {}", JsonUtil.toJsonString(services));
			
			// Code 8010 is returned both when the credential has no services and when none
			// matches. 21107 means a service matched but the company certificate info is null or
			// empty.
			if (services == null) {
				return 8010;
			}
			
			// This is a prefix match, so "CG_" matches "CG_KRYPTOS" as added by addService. Null
			// or empty entries are skipped.
			for (String service : services) {
				if (!StringUtil.isNullOrEmpty(service) && service.startsWith(serviceName)) {
					hasService = 1;
					break;
				}
			}
		}
		else {
			// A null or empty name skips the service check, so only company initialization is
			// tested.
			hasService = 1;
		}
			
		if (hasService == 0) {
			logger.debug("We don't have service.");
			return 8010;
		}
		else {
			if (CollectionUtil.isNullOrEmpty(getUserCredential().getCompanyCertificateInfo())) {
				logger.warn("Service not initialized.");
				return 21107;
			}
		}
		
		return 0;
	}
	
	public void addService(final UserRegistrationInfo.ServiceType type) {
		if (type == null) return;
		if (type == UserRegistrationInfo.ServiceType.CLOAK) {
			addService("CLOAK");
		}
		else if (type == UserRegistrationInfo.ServiceType.KRYPTOS) {
			addService("CG_KRYPTOS");
		}
	}
	
	/**
	 * Synchronized on this manager, the same monitor as hasService. Both credentials get the name,
	 * and a missing service set is created first.
	 */
	public synchronized void addService(final String type) {
		if (StringUtil.isNullOrEmpty(type)) return;
		
		addServiceToCredential(_webCredential, type);
		addServiceToCredential(_credential, type);
	}
	
	private void addServiceToCredential(final CoreUserCredential credential, final String type) {
		if (credential == null) return;
		
		if (credential.getServices() == null) {
			credential.setServices(new HashSet<String>());
		}

		credential.getServices().add(type);
	}
	
	/**
	 * Determines whether the company of this user is initialized, without checking for a specific service.
	 * @return 0 if the company is initialized; otherwise an error code
	 */
	public int hasAnyService() {
		return hasService(null);
	}
	
	/**
	 * Determines whether this user is associated with a kryptos service and the company is initialized.
	 * @return 0 if the user is subscribed to kryptos service
	 */
	public int hasKryptosService() {
		return hasService("CG_");
	}
	
	/**
	 * Determines whether this user is associated with a cloak service and the company is initialized.
	 * @return 0 if the user is subscribed to cloak service
	 */
	public int hasCloakService() {
		return hasService("CLOAK");
	}
	
	public MfaCodeSource getMfaCodeSource() {
		return mfaCodeSource;
	}
	
	/**
	 * Sets the source of MFA code for the MFAClient to use
	 * @param mfaCodeSource source of MFA codes
	 */
	public void setMfaCodeSource(MfaCodeSource mfaCodeSource) {
		this.mfaCodeSource = mfaCodeSource;
	}
	
	/**
	 * Gets an instance of the given class specified in clazz.
	 * @param clazz class of client to get instance of
	 * @return instance of clazz
	 */
	public <T extends ServiceClient> T getClient(final Class<T> clazz) {
		if (clazz == null) return null;
		
		try {
			// Each call builds a new client through its no-argument constructor. null is returned
			// for a null class or when construction fails.
			ServiceClient client = clazz.getDeclaredConstructor().newInstance();
			client.setManager(this);
			return clazz.cast(client);
		}
		catch (Exception e) {
			logger.warn("Failed to instantiate client of type {}", clazz, e);
		}
		
		return null;
	}
	
	public AuthProvider getAuthProvider() {
		if (_webLoginMode) {
			return _webAuthClient;
		}
		else {
			return _authClient;
		}
	}
	
	public EndpointClient getEndpointClient() {
		return getClient(EndpointClient.class);
	}
	
	public CertificateClient getCertificateClient() {
		return getClient(CertificateClient.class);
	}
	
	public CircleClient getCircleClient() {
		return getClient(CircleClient.class);
	}
	
	public UserClient getUserClient() {
		return getClient(UserClient.class);
	}
	
	public CacheClient getCacheClient() {
		return getClient(CacheClient.class);
	}
	
	public AnnouncementClient getAnnouncementClient() {
		return getClient(AnnouncementClient.class);
	}
	
	public RootKeyClient getRootKeyClient() {
		return getClient(RootKeyClient.class);
	}
	
	public KeyRequestClient getKeyRequestClient() {
		return getClient(KeyRequestClient.class);
	}
	
	public CompanyClient getCompanyClient() {
		return getClient(CompanyClient.class);
	}
	
	public SubscriptionClient getSubscriptionClient() {
		return getClient(SubscriptionClient.class);
	}
	
	public UserSubscriptionClient getUserSubscriptionClient() {
		return getClient(UserSubscriptionClient.class);
	}
	
	public GatekeeperConfigClient getGatekeeperConfigClient() {
		return getClient(GatekeeperConfigClient.class);
	}
	
	public RoleClient getRoleClient() {
		return getClient(RoleClient.class);
	}
	
	public AdminEventClient getAdminEventClient() {
		return getClient(AdminEventClient.class);
	}
	
	public UserEventClient getUserEventClient() {
		return getClient(UserEventClient.class);
	}
	
	public PasswordResetClient getPasswordResetClient() {
		return getClient(PasswordResetClient.class);
	}
	
	public RegistrationClient getRegistrationClient() {
		return getClient(RegistrationClient.class);
	}
	
	public MfaClient getMfaClient() {
		return getClient(MfaClient.class);
	}
	
	public MessageClient getMessageClient() {
		return getClient(MessageClient.class);
	}
	
	public VerificationClient getVerificationClient() {
		return getClient(VerificationClient.class);
	}
	
	public OptionClient getOptionClient() {
		return getClient(OptionClient.class);
	}
	
	public DeveloperClient getDeveloperClient() {
		return getClient(DeveloperClient.class);
	}
	
	public OpenIdLoginClient getOpenIdLoginClient() {
		return getClient(OpenIdLoginClient.class);
	}
}
