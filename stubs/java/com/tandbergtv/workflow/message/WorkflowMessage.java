// Stand-in for the host workflow engine's workflow message: UID, type, key, source, named values
// and a payload holding the message's WPCL text.
package com.tandbergtv.workflow.message;

import com.tandbergtv.workflow.comm.IDevice;

import java.util.LinkedHashMap;
import java.util.Map;

public class WorkflowMessage {

	public enum MessageType {
		ack, nack
	}

	public interface Payload {
		String getContent();
	}

	private final Map<String, String> values = new LinkedHashMap<>();
	private IMessageUID messageUID;
	private MessageType type;
	private String key;
	private IDevice source;
	private Payload payload;

	public IMessageUID getMessageUID() {
		return messageUID;
	}

	public void setMessageUID(IMessageUID messageUID) {
		this.messageUID = messageUID;
	}

	public MessageType getType() {
		return type;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public IDevice getSource() {
		return source;
	}

	public void setSource(IDevice source) {
		this.source = source;
	}

	public Payload getPayload() {
		return payload;
	}

	public void setPayload(Payload payload) {
		this.payload = payload;
	}

	public Map<String, String> getValues() {
		return values;
	}

	public String getValue(String name) {
		return values.get(name);
	}

	public void putValue(String name, String value) {
		values.put(name, value);
	}
}
