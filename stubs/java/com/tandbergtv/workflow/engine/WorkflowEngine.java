// Stand-in for the host workflow engine: keeps the messages and heartbeat events handed to it.
package com.tandbergtv.workflow.engine;

import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.resourcemanager.mgmt.heartbeat.ResourceHeartBeatEvent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class WorkflowEngine {

	public static final BlockingQueue<WorkflowMessage> messages = new LinkedBlockingQueue<>();
	public static final BlockingQueue<ResourceHeartBeatEvent> heartBeatSuccesses = new LinkedBlockingQueue<>();
	public static final BlockingQueue<ResourceHeartBeatEvent> heartBeatFailures = new LinkedBlockingQueue<>();

	public static void receive(WorkflowMessage message) {
		messages.add(message);
	}
}
