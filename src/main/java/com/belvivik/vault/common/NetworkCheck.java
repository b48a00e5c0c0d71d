/*
 * Checks connectivity in two steps: first whether any network interface other than loopback is up,
 * then whether a fixed service URL answers. setConnectionIndicator combines the two and makes the
 * remote request only after the local check passes. Every failure is logged and reported as false
 * rather than thrown.
 */
package com.belvivik.vault.common;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Network connectivity check to Belvivik web services
 */
public class NetworkCheck {

	private static final Logger logger = LogManager.getLogger(NetworkCheck.class);

	public boolean isNetworkInterFaceUp() {
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements()) {
				final NetworkInterface ni = networkInterfaces.nextElement();
				boolean isUp = ni.isUp();
				boolean isLoopback = ni.isLoopback();
				// Loopback is skipped because it stays up even with no real network; the scan ends
				// at the first interface that passes both tests.
				if (isUp && !isLoopback) {
					return true;
				}
			}
		} catch (SocketException e) {
			logger.error("Exception while checking nework interfaces", e);
		}
		return false;
	}

	public boolean isConnectedToBelvivikWebServices() {
		try {
			final URL url = URI.create("https://vault-services.example").toURL();
			final URLConnection conn = url.openConnection();
			// getContentLength triggers the request, and a result of -1 (length unknown) is
			// treated as not connected.
			if (conn.getContentLength() == -1) {
				logger.error("Unable to connect to belvivik web services");
				return false;
			}
		} catch (IOException e) {
			logger.error("Exception while checking connection to belvivik web services", e);
			return false;
		}
		return true;
	}

	public boolean setConnectionIndicator() {
		boolean isConnected = false;

		// Nested so the network request is made only when a local interface is up.
		if (isNetworkInterFaceUp()) {
			if (isConnectedToBelvivikWebServices()) {
				isConnected = true;
			}
		}
		return isConnected;
	}
}
