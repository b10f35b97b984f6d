/*
 * Sends a transcode request to RGB over XML-RPC and turns the reply into an ack or nack adaptor
 * response. initiateTranscoding builds a client for the URL and gets the argument list from
 * getParams. getParams draws a new work order ID from a database sequence through a Hibernate
 * session. initiateTranscoding then maps RGB's result map onto a WorkflowMessage. The work order
 * ID is kept in an instance field between getParams and building the response, so each call needs
 * its own RGBClient. Settings, credentials and bitrate adjustments are read once from system
 * properties when the class loads.
 */
package com.ericsson.workflow.adaptor.rgb.client;

import com.ericsson.workflow.adaptor.rgb.WPCLConverter;
import com.tandbergtv.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.tandbergtv.workflow.adaptor.AdaptorException;
import com.tandbergtv.workflow.adaptor.IAdaptorResponse;
import com.tandbergtv.workflow.dao.hibernate.HibernateUtil;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.net.InetAddress;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.log4j.Logger;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.hibernate.HibernateException;
import org.hibernate.jdbc.Work;

public class RGBClient {

	private static Logger logger = Logger.getLogger(RGBClient.class);
	
	private static final String UNAME = System.getProperty("rgb.rpc.client.uname");
	private static final String PASSWORD = System.getProperty("rgb.rpc.client.password");
	private static final String TRANSCODE_METHOD_NAME = System.getProperty("rgb.transcode.methodname");
	private static final String TRANSCODE_URL = System.getProperty("callback.transcode.status.url");
	
	/**
	 * parseInt and parseDouble throw on an absent property, so class initialization fails unless
	 * rgb.conn.timeout, ingest.type, audioBRAdjust and videoBRAdjust are all set.
	 */
	private static final int timeout = Integer.parseInt(System.getProperty("rgb.conn.timeout"));
	private static final int ingestType = Integer.parseInt(System.getProperty("ingest.type"));
	private static final double audioBRAdjust = Double.parseDouble(System.getProperty("audioBRAdjust"));
	private static final double videoBRAdjust = Double.parseDouble(System.getProperty("videoBRAdjust"));
	
	/**
	 * Written by getParams and read when initiateTranscoding builds the response.
	 */
	private String rgbWorkOrderID= null;

	/**
	 * Prepares xml rpc client 
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public XmlRpcClient buildRPCClient(String url) throws Exception {
		
		logger.debug("inside buildRPCClient...");
		
		// Replaces the JVM-wide default verifier on every call, which affects every
		// HttpsURLConnection opened afterwards, not only this client's.
		setHostNameVerifier();
		
		XmlRpcClient client = new XmlRpcClient();
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		
		config.setConnectionTimeout(timeout);
		config.setServerURL(new URL(url));
		client.setConfig(config);
		logger.debug("buildRPCClient for the url [" + url + "]:" + client);
		return client;
	}

	/**
	 * Prepares input data to pass it in xml-rpc request 
	 * @param methodName
	 * @param message
	 * @return
	 * @throws Exception
	 */
	private Vector<Object> getParams(String methodName,
			WorkflowMessage message) throws Exception {

		logger.debug("Inside getParams for -" + methodName + "  \n "
				+ message.getPayload());
		
		Vector<Object> params = new Vector<Object>();

		// For any other method name the vector is returned empty.
		if (TRANSCODE_METHOD_NAME.equals(methodName)) {
			String fileName = message.getValue("fileName");
			String workflowName = message.getValue("workflowName");
			String contentID = message.getValue("contentID");
			String outputFileLabel = message.getValue("outputFileLabel");
			// inID and outID must be integer strings; a missing or non-numeric value throws
			// NumberFormatException.
			int inputDir = Integer.parseInt(message.getValue("inID"));
			int outputDir = Integer.parseInt(message.getValue("outID"));
			
			// Replaces each occurrence of the watchpoint-app host name in the callback URL with
			// its resolved address; an unresolvable name throws UnknownHostException, which
			// initiateTranscoding rethrows as AdaptorException.
			String transcodeUrl = TRANSCODE_URL.replace("watchpoint-app",InetAddress.getByName("watchpoint-app").getHostAddress());
			logger.debug("watchpoint-app IP found, TAT callback URL is: " + transcodeUrl);
			
			//Generate wrkorderid uniquely
			rgbWorkOrderID = this.getrgbWorkOrderID();
			if(rgbWorkOrderID == null){
				throw new AdaptorException("RGB work order Id is null ");
			}
			
			// The arguments are positional, so their order must match the RGB method. The first
			// two are credentials, which is why the caller logs only from index 2 on.
			params.add(UNAME);
			params.add(PASSWORD);
			params.add (ingestType);
			params.add(fileName);
			params.add(inputDir);
			params.add(outputDir);
			params.add(outputFileLabel);
			params.add(workflowName);
			params.add (videoBRAdjust); // this is the video bitrate adjustment value
			params.add (audioBRAdjust); // this is the audio bitrate adjustment value
			params.add("");
			params.add("");
			params.add(transcodeUrl); 
			// The callback query string keeps its %...% placeholders and ends with this request's
			// work order ID.
			params.add("notification=complete&code=%code%&file=%infile%&http=%http%&ses_id=%ses_id%&state=%state%&wfn=%wfn%&wo_id="+rgbWorkOrderID);
			params.add(contentID);
		}
		return params;
	}

	/**
	 * initiates call to transcode media 
	 * @param url
	 * @param message
	 * @return
	 * @throws Exception
	 */
	public IAdaptorResponse initiateTranscoding(String url,WorkflowMessage message) throws Exception {

		logger.debug("inside - initiateTranscoding(" + url + "," + message
				+ ")");
		
		Object output = null;
		WorkflowMessage responseMessage = null;
		WPCLConverter converter = new WPCLConverter();
		Map<Object, Object> outputMap;
		String status;
		try {	
			
			responseMessage = WorkflowMessageFactory.createAckMessage(message);
			
			XmlRpcClient client = buildRPCClient(url);
			
			//Currently assumed to work with transcode only
			Vector<Object> params = getParams(TRANSCODE_METHOD_NAME, message);
			logger.debug("Input params to RGB, credentials left out:" + params.subList(2, params.size()));
			
			// Send the command, and get the response.
			try{
				// A failure of the remote call itself produces a nack response that is returned,
				// not thrown.
				output = client.execute(TRANSCODE_METHOD_NAME, params);
			}catch(Exception e){
				logger.error("Preparing NACK.  Exception occured", e);
				WorkflowMessage nackResponseMessage = WorkflowMessageFactory.createNackMessage(message);
				nackResponseMessage.setType(WorkflowMessage.MessageType.nack);
				nackResponseMessage.setKey(message.getKey());
				nackResponseMessage.putValue("result", "Error");
				nackResponseMessage.putValue("error-message", e.getMessage());
				nackResponseMessage.setSource(null);
				return converter.transform(nackResponseMessage);			
			}
			
			// The reply must be a HashMap; another type throws ClassCastException. A missing
			// sessionID entry throws NullPointerException on unboxing. Both are rethrown as
			// AdaptorException.
			outputMap = (HashMap) output;
			
			logger.debug("result from rgb[" + outputMap + "]");
			int sessionID = (Integer) outputMap.get("002:1:sessionID:Session ID");

			String result = (String) outputMap.get("001:1:result:Result");
			status = null;
			Map data = (HashMap) outputMap.get("data");
			
			// Success is a substring test. A result text containing "Return code: 0" gives an ack
			// with status Success; any other text, such as "Return code: 3", gives a nack with
			// status Failure.
			if (result.indexOf("Return code: 0") > -1) { 
				status = "Success";
				responseMessage = setResponse(0, message, status, result, data, rgbWorkOrderID, sessionID); //0: Return Ack Message
			} else {
				status = "Failure";
				responseMessage = setResponse(1, message, status, result, data, rgbWorkOrderID, sessionID); //1: Return Nack Message
			}
			
			logger.debug(String.format("[result:%s],[data:%s],[sessionID:%s],[rgbWorkOrderID:%s]", 
					result,data,sessionID, rgbWorkOrderID));
		
			// These values repeat what setResponse has already put on the message.
			responseMessage.setSource(null);
			responseMessage.setKey(message.getKey());
			responseMessage.putValue("result", status);
			responseMessage.putValue("xmlrpc-response",result);
			if(null != data && data.size() > 0){
				responseMessage.putValue("data",data.toString());
			}
			responseMessage.putValue("sessionID", Integer.toString(sessionID));
			responseMessage.putValue("workOrderID",rgbWorkOrderID);
		} catch (Exception e) {
			logger.debug("Exception in handlemessage " + e.getMessage());
			throw new AdaptorException(e);
		}
			
		return converter.transform(responseMessage);
	}
	
	private WorkflowMessage setResponse(int type,WorkflowMessage message, String status, String result, Map data, String rgbWorkOrderID, int sessionID){

		WorkflowMessage responseMessage = null;

		// Type 0 builds an ack; any other value builds a nack.
		if(type==0){
			responseMessage = WorkflowMessageFactory.createAckMessage(message);
			responseMessage.setType(WorkflowMessage.MessageType.ack);			
		}else{
			responseMessage = WorkflowMessageFactory.createNackMessage(message);
			responseMessage.setType(WorkflowMessage.MessageType.nack);
		}
		
		responseMessage.setSource(null);
		responseMessage.setKey(message.getKey());
		responseMessage.putValue("result", status);
		responseMessage.putValue("xmlrpc-response",result);
		// The data entry is added only when RGB returned a non-empty map.
		if(null != data && data.size() > 0){
			responseMessage.putValue("data",data.toString());
		}
		responseMessage.putValue("sessionID", Integer.toString(sessionID));
		responseMessage.putValue("workOrderID",rgbWorkOrderID);
				
		return responseMessage;
	}	
	
	/**
	 * Installs a default HTTPS host name verifier that accepts no host beyond the names in the
	 * server's certificate.
	 */
	private static void setHostNameVerifier() {
		
		logger.debug("inside setHostNameVerifier...");
		HostnameVerifier hv = new HostnameVerifier() {
			
			@Override
			public boolean verify(String urlHostName, SSLSession session) {
				// Returns false for every host, so any HTTPS connection that consults this
				// verifier is refused.
				return false;
			}
		};
		HttpsURLConnection.setDefaultHostnameVerifier(hv);
	}

	/**
	 * Gets next work order id to be used in requests to rgb 
	 * @return
	 */
	private String getrgbWorkOrderID() {
		logger.debug("Inside getrgbWorkOrderID()...");
		StringBuilder builder = new StringBuilder();
		Work work = new Work() {
			
			@Override
			public void execute(Connection conn) throws SQLException {
				// Reads the next RGBWORKORDERID sequence value. Each row's first column is
				// appended, so one row gives the plain ID and no rows give an empty string.
				try (Statement statement = conn.createStatement();
						ResultSet rs = statement.executeQuery("select RGBWORKORDERID.nextval from dual")) {
					while(rs.next()){
						builder.append(rs.getString(1));
					}
				}
			}
		};
		doWork(work);
		logger.debug("rgb-rgbWorkOrderID:" + builder.toString());
		return builder.toString();
	}
	
	private void doWork(Work work) {
		org.hibernate.classic.Session hibernateSession;
		try {
			// Tries the shared context's session factory first. Any failure there falls back to
			// initializing HibernateUtil, and only a HibernateException from that fallback is
			// logged and rethrown.
			hibernateSession = HibernateContext.getContext().getSessionFactory().openSession();
		}catch (Exception ex) {
			try {
				HibernateUtil.initialize();
			    hibernateSession = HibernateUtil.getSessionFactory().openSession();
			} catch (HibernateException he) {
			    logger.error("Error occurred while trying to acquire hibernate session...", he);
			    throw he;
			}
		}
		try {
			hibernateSession.doWork(work);
		}catch (RuntimeException e) {
			// On a runtime failure the running query is cancelled before rethrowing. A failure to
			// cancel is only logged, so the original exception still propagates.
			try {
				hibernateSession.cancelQuery();
            } catch (Exception e1) {
            	logger.error("Error while cancelling query: ", e1);
			}
			throw e;
		} finally {
			// The session is opened for this one unit of work and closed whether it succeeds or
			// fails.
			hibernateSession.close();
		}
	}
}
