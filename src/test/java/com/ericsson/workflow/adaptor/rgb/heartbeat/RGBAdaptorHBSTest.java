package com.ericsson.workflow.adaptor.rgb.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ericsson.workflow.adaptor.rgb.RGBAdaptor;
import com.tandbergtv.workflow.engine.WorkflowEngine;
import com.tandbergtv.workflow.resourcemanager.entities.Resource;
import com.tandbergtv.workflow.resourcemanager.mgmt.heartbeat.ResourceHeartBeatEvent;

import host.HostExample;
import org.apache.xmlrpc.webserver.WebServer;
import org.junit.Test;
import rgb.transcoder.RGBTranscoder;

public class RGBAdaptorHBSTest {

	@Test
	public void beatSucceedsAgainstTranscoderAndFailsWhereNothingListens() throws Exception {
		RGBAdaptor adaptor = new RGBAdaptor();
		adaptor.init(HostExample.configuration("conf/rgb.properties"));
		WebServer transcoder = RGBTranscoder.start(0);
		try {
			RGBAdaptorHBS heartBeat = new RGBAdaptorHBS();
			heartBeat.setResource(new Resource(1, "rgb-1", "http://localhost:" + transcoder.getPort() + "/"));
			heartBeat.getHeartBeatCommand().run();
			// poll removes the event, which leaves the success queue empty for the check after the
			// failing beat.
			assertEquals("rgb-1", WorkflowEngine.heartBeatSuccesses.poll().getResource().getName());
			assertTrue(WorkflowEngine.heartBeatFailures.isEmpty());

			heartBeat.setResource(new Resource(2, "rgb-2", "http://localhost:1/"));
			heartBeat.getHeartBeatCommand().run();
			ResourceHeartBeatEvent failure = WorkflowEngine.heartBeatFailures.poll();
			assertTrue(failure.getMessage().contains("Heart Beat error for 2 rgb-2"));
			assertNotNull(failure.getError());
			assertTrue(WorkflowEngine.heartBeatSuccesses.isEmpty());
		} finally {
			transcoder.shutdown();
			adaptor.destroy();
		}
	}
}
