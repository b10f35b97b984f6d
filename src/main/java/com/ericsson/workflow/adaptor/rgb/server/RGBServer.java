/*
 * Receives the transcoder's completion callback through the JDK HTTP server and passes it on to
 * the workflow engine. RGBHandler takes the parameters from the URL's raw query string, or from
 * the request body when the URL has no query. It decodes each name=value pair into a new RT0102
 * message. It then marks the message as coming from the adaptor's rules device and hands it to
 * WorkflowEngine.receive. RGBHandler is an inner class so that it can reach the adaptor held here.
 */
package com.ericsson.workflow.adaptor.rgb.server;

import com.ericsson.workflow.adaptor.rgb.RGBAdaptor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.tandbergtv.workflow.adaptor.conf.IAdaptorConfiguration;
import com.tandbergtv.workflow.engine.WorkflowEngine;
import com.tandbergtv.workflow.message.WorkflowMessage;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * Listens for the RGB transcoder's completion callback
 */
public class RGBServer {

	private static final Logger logger = Logger.getLogger(RGBServer.class);

	private final RGBAdaptor rgbAdaptor;

	public RGBServer(IAdaptorConfiguration iAdaptorConfiguration, RGBAdaptor rgbAdaptor) {
		this.rgbAdaptor = rgbAdaptor;
	}

	/**
	 * Hands the callback's parameters to the engine as a RT0102 message
	 */
	public class RGBHandler implements HttpHandler {

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			// The raw query keeps its percent-escapes, so an encoded & or = inside a value does
			// not split the pair; each part is decoded only after splitting.
			String query = exchange.getRequestURI().getRawQuery();
			if (query == null) {
				query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			}
			logger.debug("RGB callback: " + query);
			WorkflowMessage message = new WorkflowMessage();
			message.setMessageUID(() -> "RT0102");
			for (String pair : query.split("&")) {
				if (!pair.isEmpty()) {
					// The limit of 2 keeps a value that itself contains '=' whole: "a=b=c" gives
					// name "a" and value "b=c", and a bare "flag" gives value "".
					String[] nameValue = pair.split("=", 2);
					message.putValue(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
							nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
				}
			}
			// This stays 400 when no pair was found, as with an empty query and an empty body, and
			// the engine is then handed nothing.
			int status = 400;
			if (!message.getValues().isEmpty()) {
				message.setSource(rgbAdaptor.getRulesDevice());
				WorkflowEngine.receive(message);
				status = 200;
			}
			// A length of -1 sends the status with no response body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		}
	}
}
