// Stand-in for the host workflow engine's heartbeat event.
package com.tandbergtv.workflow.resourcemanager.mgmt.heartbeat;

import com.tandbergtv.workflow.resourcemanager.entities.Resource;

public class ResourceHeartBeatEvent {

	private final Resource resource;
	private final String message;
	private final Throwable error;

	public ResourceHeartBeatEvent(Object source, Resource resource, String message, Throwable error) {
		this.resource = resource;
		this.message = message;
		this.error = error;
	}

	public Resource getResource() {
		return resource;
	}

	public String getMessage() {
		return message;
	}

	public Throwable getError() {
		return error;
	}
}
