/*
 * Checks the callback listener that RGBAdaptor.init starts on port 6003 under /RGBListener,
 * driving it with plain HTTP GETs. Each test gets its own adaptor, initialised before the test and
 * destroyed after it, so the fixed port is free again for the next test.
 */
package com.ericsson.workflow.adaptor.rgb.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ericsson.workflow.adaptor.rgb.RGBAdaptor;
import com.tandbergtv.workflow.comm.IDevice;
import com.tandbergtv.workflow.engine.WorkflowEngine;
import com.tandbergtv.workflow.message.WorkflowMessage;

import host.HostExample;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RGBServerTest {

	private final RGBAdaptor adaptor = new RGBAdaptor();

	@Before
	public void init() {
		adaptor.init(HostExample.configuration("conf/rgb.properties"));
	}

	@After
	public void destroy() {
		adaptor.destroy();
	}

	private static int get(String query) throws IOException {
		return ((HttpURLConnection) new URL("http://localhost:6003/RGBListener" + query).openConnection()).getResponseCode();
	}

	@Test
	public void initLoadsPropertiesAndStartsListener() throws Exception {
		assertEquals("rgb.transcode", System.getProperty("rgb.transcode.methodname"));
		// An empty query gives no values, so the listener answers 400 and the engine gets nothing.
		assertEquals(400, get(""));
		assertTrue(WorkflowEngine.messages.isEmpty());
	}

	@Test
	public void callbackHandsEngineRT0102FromRulesDevice() throws Exception {
		// Port 1 means the transmit reaches no transcoder; the test needs only the device it
		// names, which the callback later gives as the message source.
		IDevice device = () -> "http://localhost:1/";
		adaptor.transmit(HostExample.request(Files.readString(Path.of("conf/request-01RT01.xml")), device));
		// "a%20b.mpg" is decoded to "a b.mpg", which is checked below.
		assertEquals(200, get("?notification=complete&code=0&file=a%20b.mpg&ses_id=4&wo_id=7"));
		WorkflowMessage message = WorkflowEngine.messages.poll();
		assertEquals("RT0102", message.getMessageUID().getUID());
		assertEquals("complete", message.getValue("notification"));
		assertEquals("a b.mpg", message.getValue("file"));
		assertEquals("7", message.getValue("wo_id"));
		assertSame(device, message.getSource());
	}

	@Test
	public void destroyStopsListener() throws Exception {
		// Once destroy has stopped the listener, the connection is refused and get throws
		// IOException.
		adaptor.destroy();
		try {
			get("");
			fail("the listener still answers");
		} catch (IOException expected) {
		}
	}
}
