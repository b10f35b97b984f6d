/*
 * Checks whether an RGB transcoder resource is reachable by making one remote call per heartbeat.
 * The heartbeat framework gets this object as the command and invokes run, which calls getContent
 * with the resource's heartbeat connection string. A null result or any exception fires a failure
 * event; otherwise a success event is fired. The remote method name comes from the
 * rgb.heartbeat.methodname system property, which InitializeProperties can set from the adaptor's
 * config file.
 */
package com.ericsson.workflow.adaptor.rgb.heartbeat;

import com.ericsson.workflow.adaptor.rgb.client.RGBClient;
import com.tandbergtv.workflow.resourcemanager.entities.Resource;
import com.tandbergtv.workflow.resourcemanager.mgmt.heartbeat.AbstractHeartBeatStrategy;
import com.tandbergtv.workflow.resourcemanager.mgmt.heartbeat.ResourceHeartBeatEvent;

import org.apache.log4j.Logger;

public class RGBAdaptorHBS extends AbstractHeartBeatStrategy implements Runnable {

	private static Logger logger = Logger.getLogger(RGBAdaptorHBS.class);

	/**
	 * Returning this makes run the body of each heartbeat.
	 */
	@Override
	protected Runnable getHeartBeatCommand() {
		return this;
	}

	@Override
	public void run() {
		Resource resource = this.getResource();
		String connectionString = resource.getHeartbeatConnectionString();
		String name = "" + resource.getId() + " " + resource.getName();
		// Read on every beat; if the property is unset, null is passed as the method name.
		final String HBS_METHOD_NAME = System.getProperty("rgb.heartbeat.methodname");
		// Every failure message starts with this prefix, and the cause is appended to it.
		String errorMessage = " RGB transcoder not available ";
		Throwable error = null;
		boolean isFailed = false;
		try {
			try {
				Object result = getContent(connectionString, HBS_METHOD_NAME);

				if (null == result) {
					isFailed = true;
					errorMessage = errorMessage + "Heart Beat error for " + name + " "
							+ "RGB returned null result";
				}
			} catch (Exception ex) {
				isFailed = true;
				errorMessage = errorMessage + "Heart Beat error for " + name + " " + ex.getMessage();
				error = ex;
			}

			if (isFailed) {
				fireHeartBeatFailureEvent(createEvent(errorMessage, error));
			} else {
				fireHeartBeatSuccessEvent(createEvent(null, null));
				logger.debug("Heart Beat " + " for " + name + " " + "is success");
			}
		} catch (Exception e) {
			logger.error("failure in HB moniter thread for " + name + " this should never happen " + e);
		}
	}

	private ResourceHeartBeatEvent createEvent(String msg, Throwable error) {
		return new ResourceHeartBeatEvent(this, getResource(), msg, error);
	}

	private Object getContent(String url, String methodname) throws Exception {
		// A new client is built on each call, so none is reused between beats.
		RGBClient rgbClient = new RGBClient();
		logger.debug("inside getContent(String " + url + "),[Method Name-" + methodname + "]");
		// The only parameter is always the string system.listMethods, whatever method name is
		// configured.
		final Object[] params = new Object[] { "system.listMethods" };
		Object result = rgbClient.buildRPCClient(url).execute(methodname, params);
		logger.debug("Result-" + result);

		return result;
	}
}
