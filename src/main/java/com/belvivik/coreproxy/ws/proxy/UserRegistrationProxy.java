/*
 * Registers a user through the manager's registration client, either by wrapping the request in a
 * ProxyWorker for the manager's dispatch or by running doRegisterUser directly. On success it adds
 * the registered service type to the manager.
 */
package com.belvivik.coreproxy.ws.proxy;

import com.belvivik.coreproxy.ws.client.common.RegistrationClient;
import com.belvivik.coreproxy.ws.proxy.parameter.RegisterUserRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.RegisterUserResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserRegistrationProxy extends CoreServiceProxy {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(UserRegistrationProxy.class);

	
	public UserRegistrationProxy(CoreServiceProxyManager manager) {
		super(manager);
	}
	public void register(final RegisterUserRequest request) {
		ProxyWorker<RegisterUserRequest,RegisterUserResult> worker = new ProxyWorker<RegisterUserRequest,RegisterUserResult>(this, request) {
			@Override
			public RegisterUserResult doWork(RegisterUserRequest request) {
				return doRegisterUser(request);
			}
		};
		manager.dispatch(worker);
	}
	public RegisterUserResult doRegisterUser(RegisterUserRequest request) {
		RegisterUserResult result = new RegisterUserResult();
		if (null == request || !request.isValid()) {
			logger.warn("RegisterUserRequest is null or invalid.");
			result.setStatus(100002);
		} else {
			RegistrationClient client = manager.getRegistrationClient();
			result.setClient(client);
			// addService is called only when register returns true, so a failed registration adds
			// no service.
			if (client.register(request.getRegistrationInfo())) {
				
				/* Register the service */
				
				manager.addService(request.getRegistrationInfo().getServiceType());
				
			}
			// userExists is copied from the client whether or not registration succeeded, so it is
			// reported after a failed registration as well.
			result.userExists = client.isUserExists();
		}
		return result;
	}
}
