/*
 * Holds settings for a gateway that reads from an input queue and writes to an output queue, each
 * described by its own QueueConfig, plus a secure-queue flag and self and peer DHKeyInfo keys.
 * Shared connection settings (host, port, credentials, type, extra params) are written to both
 * queue configs at once but read back from the input config alone. The JsonIgnore-marked
 * convenience accessors keep Jackson from treating these derived views as properties, so JSON
 * carries the two queue configs, the flag and the keys.
 */
package com.belvivik.cmpcommon.config;

import com.belvivik.common.config.queue.QueueConfig;
import com.belvivik.common.enumeration.QueueType;
import com.belvivik.common.security.DHKeyInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Objects;

public class CmpGatewayConfig implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Both queue configs start non-null and their setters ignore null, so the delegating accessors
	 * below dereference them without checks.
	 */
	private QueueConfig inputQueueConfig = new QueueConfig();
	private QueueConfig outputQueueConfig = new QueueConfig();
	/**
	 * Reports true unless setSecureQueue(false) is called.
	 */
	private boolean secureQueue = true;

	private DHKeyInfo selfKey;
	private DHKeyInfo peerKey;

	@Override
	public boolean equals(Object obj)
	{
		// Uses instanceof, so an instance of a subclass can compare equal.
		if (obj == null || !(obj instanceof CmpGatewayConfig))
		{
			return false;
		}
		CmpGatewayConfig that = (CmpGatewayConfig) obj;
		// Queue configs are compared with QueueConfig.equals; the keys further down use
		// Objects.equals, so two null keys count as equal.
		if (this.inputQueueConfig == null || !this.inputQueueConfig.equals(that.getInputQueueConfig()))
		{
			return false;
		}
		if (this.outputQueueConfig == null || !this.outputQueueConfig.equals(that.getOutputQueueConfig()))
		{
			return false;
		}
		if (this.secureQueue != that.isSecureQueue())
		{
			return false;
		}
		if (!Objects.equals(this.selfKey, that.getSelfKey()))
		{
			return false;
		}
		if (!Objects.equals(this.peerKey, that.getPeerKey()))
		{
			return false;
		}
		return true;
	}

	public QueueConfig getInputQueueConfig()
	{
		return inputQueueConfig;
	}

	public void setInputQueueConfig(QueueConfig inputQueueConfig)
	{
		// A null argument is dropped silently and the existing config is kept.
		if (inputQueueConfig != null)
		{
			this.inputQueueConfig = inputQueueConfig;
		}
	}

	public QueueConfig getOutputQueueConfig()
	{
		return outputQueueConfig;
	}

	public void setOutputQueueConfig(QueueConfig outputQueueConfig)
	{
		if (outputQueueConfig != null)
		{
			this.outputQueueConfig = outputQueueConfig;
		}
	}

	@JsonIgnore
	public String getInputQueueName()
	{
		return inputQueueConfig.getName();
	}

	@JsonIgnore
	public void setInputQueueName(String inputQueueName)
	{
		inputQueueConfig.setName(inputQueueName);
	}

	@JsonIgnore
	public String getOutputQueueName()
	{
		return outputQueueConfig.getName();
	}

	@JsonIgnore
	public void setOutputQueueName(String outputQueueName)
	{
		outputQueueConfig.setName(outputQueueName);
	}

	/**
	 * The same key and value go into both queues, while getQueueParam reads the input queue; a
	 * param changed only through getOutputQueueConfig will not show there.
	 */
	@JsonIgnore
	public void setQueueParam(String key, Object value)
	{
		inputQueueConfig.set(key, value);
		outputQueueConfig.set(key, value);
	}

	@JsonIgnore
	public String getQueueParam(String key)
	{
		return inputQueueConfig.getString(key);
	}

	@JsonIgnore
	public void setHost(String host)
	{
		inputQueueConfig.setHost(host);
		outputQueueConfig.setHost(host);
	}

	/**
	 * After setHost both configs hold the same host, but a host set directly on one QueueConfig
	 * makes them differ and only the input value is returned here.
	 */
	@JsonIgnore
	public String getHost()
	{
		return inputQueueConfig.getHost();
	}

	@JsonIgnore
	public void setPort(int port)
	{
		inputQueueConfig.setPort(port);
		outputQueueConfig.setPort(port);
	}

	@JsonIgnore
	public int getPort()
	{
		return inputQueueConfig.getPort();
	}

	@JsonIgnore
	public String getUsername()
	{
		return inputQueueConfig.getUsername();
	}

	@JsonIgnore
	public void setUsername(String username)
	{
		inputQueueConfig.setUsername(username);
		outputQueueConfig.setUsername(username);
	}

	@JsonIgnore
	public String getPassword()
	{
		return inputQueueConfig.getPassword();
	}

	@JsonIgnore
	public void setPassword(String password)
	{
		inputQueueConfig.setPassword(password);
		outputQueueConfig.setPassword(password);
	}

	@JsonIgnore
	public void setQueueType(QueueType queueType)
	{
		inputQueueConfig.setType(queueType);
		outputQueueConfig.setType(queueType);
	}

	@JsonIgnore
	public QueueType getQueueType()
	{
		return inputQueueConfig.getType();
	}

	/**
	 * Stored by reference without a copy; equals compares keys with DHKeyInfo's own equals.
	 */
	public void setSelfKey(DHKeyInfo keyInfo)
	{
		this.selfKey = keyInfo;
	}

	public DHKeyInfo getSelfKey()
	{
		return this.selfKey;
	}

	public void setPeerKey(DHKeyInfo keyInfo)
	{
		this.peerKey = keyInfo;
	}

	public DHKeyInfo getPeerKey()
	{
		return this.peerKey;
	}

	public void setSecureQueue(boolean secureQueue)
	{
		this.secureQueue = secureQueue;
	}

	public boolean isSecureQueue()
	{
		return this.secureQueue;
	}
}
