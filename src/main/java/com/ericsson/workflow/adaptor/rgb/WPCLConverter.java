package com.ericsson.workflow.adaptor.rgb;

import com.tandbergtv.workflow.adaptor.IAdaptorResponse;
import com.tandbergtv.workflow.message.WorkflowMessage;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads and writes workflow messages as WPCL text: a root element with the message UID, key and
 * type as attributes, and one value element per named value.
 */
public class WPCLConverter {

	private static final Logger logger = Logger.getLogger(WPCLConverter.class);

	private static final String ROOT = "wpcl";
	private static final String VALUE = "value";

	/**
	 * Reads the WPCL text of the message's payload
	 * @param message
	 * @return
	 * @throws Exception when the payload is not WPCL
	 */
	public WorkflowMessage convert(WorkflowMessage message) throws Exception {
		String content = message.getPayload().getContent();
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(content))).getDocumentElement();
		if (!ROOT.equals(root.getTagName())) {
			throw new IllegalArgumentException("not a WPCL message: " + root.getTagName());
		}
		WorkflowMessage wfsMessage = new WorkflowMessage();
		String uid = root.getAttribute("uid");
		wfsMessage.setMessageUID(() -> uid);
		wfsMessage.setKey(root.getAttribute("key"));
		if (root.hasAttribute("type")) {
			wfsMessage.setType(WorkflowMessage.MessageType.valueOf(root.getAttribute("type")));
		}
		NodeList values = root.getElementsByTagName(VALUE);
		for (int i = 0; i < values.getLength(); i++) {
			Element value = (Element) values.item(i);
			wfsMessage.putValue(value.getAttribute("name"), value.getTextContent());
		}
		return wfsMessage;
	}

	/**
	 * Writes the message as WPCL text and answers the response that carries it to the engine
	 * @param message
	 * @return
	 * @throws Exception
	 */
	public IAdaptorResponse transform(WorkflowMessage message) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElement(ROOT);
		root.setAttribute("uid", message.getMessageUID().getUID());
		if (message.getKey() != null) {
			root.setAttribute("key", message.getKey());
		}
		if (message.getType() != null) {
			root.setAttribute("type", message.getType().name());
		}
		for (Map.Entry<String, String> entry : message.getValues().entrySet()) {
			Element value = document.createElement(VALUE);
			value.setAttribute("name", entry.getKey());
			value.setTextContent(entry.getValue());
			root.appendChild(value);
		}
		document.appendChild(root);
		StringWriter writer = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
		String wpcl = writer.toString();
		logger.debug("WPCL out: " + wpcl);
		message.setPayload(() -> wpcl);
		return () -> message;
	}
}
