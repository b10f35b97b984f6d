// Stand-in for the host workflow engine's message factory: replies to a message.
package com.tandbergtv.workflow.message;

public class WorkflowMessageFactory {

	public static WorkflowMessage createAckMessage(WorkflowMessage message) {
		return reply(message, WorkflowMessage.MessageType.ack);
	}

	public static WorkflowMessage createNackMessage(WorkflowMessage message) {
		return reply(message, WorkflowMessage.MessageType.nack);
	}

	private static WorkflowMessage reply(WorkflowMessage message, WorkflowMessage.MessageType type) {
		WorkflowMessage reply = new WorkflowMessage();
		reply.setMessageUID(message.getMessageUID());
		reply.setKey(message.getKey());
		reply.setType(type);
		return reply;
	}
}
