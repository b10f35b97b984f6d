// Stand-in for the host workflow engine's heartbeat strategy: holds the resource and hands the
// events to the engine. The host's scheduling of beats is not rebuilt: the host runs
// getHeartBeatCommand() at each tick.
package com.tandbergtv.workflow.resourcemanager.mgmt.heartbeat;

import com.tandbergtv.workflow.engine.WorkflowEngine;
import com.tandbergtv.workflow.resourcemanager.entities.Resource;

public abstract class AbstractHeartBeatStrategy {

	private Resource resource;

	public Resource getResource() {
		return resource;
	}

	public void setResource(Resource resource) {
		this.resource = resource;
	}

	protected abstract Runnable getHeartBeatCommand();

	protected void fireHeartBeatSuccessEvent(ResourceHeartBeatEvent event) {
		WorkflowEngine.heartBeatSuccesses.add(event);
	}

	protected void fireHeartBeatFailureEvent(ResourceHeartBeatEvent event) {
		WorkflowEngine.heartBeatFailures.add(event);
	}
}
