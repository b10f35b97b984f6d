package com.ericsson.workflow.adaptor.rgb.common;

import com.tandbergtv.workflow.adaptor.conf.IAdaptorConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Logger;

@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
public class InitializeProperties {

	private static final Logger logger = Logger.getLogger(InitializeProperties.class);
	// Shared instance, set once by the first successful construction in getInstance and never
	// reset.
	private static InitializeProperties initializeProperties = null;

	protected InitializeProperties() {

	}

	/**
	 * @brief This method used to load the property file for the very first time
	 *        for the particular adaptor. If property file are already loaded
	 *        then won't initialize again.
	 * @param iAdaptorConfiguration
	 *            adaptor configuration holding the property file path
	 * @return InitializeProperties
	 */
	public static synchronized InitializeProperties getInstance(IAdaptorConfiguration iAdaptorConfiguration) {
		logger.debug("Instance RGB InitializeProperties: " + initializeProperties);
		// Only the first caller's configuration is used. Later arguments are ignored, even if the
		// first load failed, because the instance is cached either way.
		if (initializeProperties == null) {

			initializeProperties = new InitializeProperties(iAdaptorConfiguration);
		} else {
			logger.debug("Properties are already loaded, cant override");
		}
		return initializeProperties;
	}

	/**
	 * @brief This is the constructor which is used to initialize the properties
	 *        file.
	 * @param iAdaptorConfiguration
	 *            adaptor configuration holding the property file path
	 */
	public InitializeProperties(IAdaptorConfiguration iAdaptorConfiguration) {
		// This constructor is public, so calling it directly skips getInstance and reloads the
		// file each time.
		logger.debug("Inside the constructor InitializeProperties(IAdaptorConfiguration iAdaptorConfiguration)");
		String configFilePath = (String) iAdaptorConfiguration.getParameterValue("configFilePath");
		logger.debug("configFilePath:" + configFilePath);
		initialize(configFilePath);
	}

	/*
	 * @brief update the system properties after reading the property file from
	 * file system
	 * 
	 * @param configFilePath path of the property file to load.
	 */
	private void initialize(String configFilePath) {
		logger.debug("inside Initalise(String configFilePath)");
		InputStream is = null;
		// A missing or unreadable file, or a null path, is only logged. Construction still
		// completes.
		try {
			is = new FileInputStream(new File(configFilePath));
			if (null != is) {
				Properties props = new Properties();
				props.load(is);
				for (Enumeration<Object> e = props.keys(); e.hasMoreElements();) {
					String key = (String) e.nextElement();
					String val = props.getProperty(key);
					logger.debug(key + "=" + val);
					// Keys go into JVM-wide system properties and overwrite any existing value of
					// the same name. The heartbeat reads its settings from there.
					System.setProperty(key, val);
				}
			}
		} catch (Exception e) {
			logger.error("exception in Initalise(String configFilePath)-" + e.getLocalizedMessage());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ex) {
					logger.warn(ex.getMessage(), ex);
				}
			}
		}
	}
}
