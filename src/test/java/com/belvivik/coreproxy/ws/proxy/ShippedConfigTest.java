package com.belvivik.coreproxy.ws.proxy;

import com.belvivik.common.config.BuildConfigProvider.BuildType;
import com.belvivik.common.config.Config;
import com.belvivik.coreproxy.ws.client.ServiceApi;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The shipped build.json and belvivik.conf point the client at the service on this machine. */
class ShippedConfigTest {
	@Test
	void clientTalksToTheLocalServiceOnly() {
		// a DEBUG build (no build.json) would probe fixed private addresses: stop before configure() could
		assertEquals(BuildType.BOX, Config.getInstance().getBuildType());
		// configure fills a fresh ServiceApi from the shipped configuration alone. The only
		// accepted result is loopback port 8080.
		ServiceApi api = new ServiceApi();
		new DefaultServiceConfigurator().configure(api);
		assertEquals("http://127.0.0.1:8080/api", api.getServiceUrl(null));
	}
}
