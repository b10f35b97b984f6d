/*
 * Connects the RGB transcoder to the workflow adaptor framework in both directions. init starts an
 * embedded HTTP listener at /RGBListener on a thread pool and hands RGBServer's handler a
 * reference to this adaptor; destroy stops the listener. canDeliver accepts a request only when
 * its converted message UID is one of two known IDs. transmit sends 01RT01 messages to RGB through
 * a new RGBClient, first recording the request's first destination as the rules device that
 * getRulesDevice returns.
 */
package com.ericsson.workflow.adaptor.rgb;

import com.ericsson.workflow.adaptor.rgb.client.RGBClient;
import com.ericsson.workflow.adaptor.rgb.common.InitializeProperties;
import com.ericsson.workflow.adaptor.rgb.server.RGBServer;
import com.sun.net.httpserver.HttpServer;
import com.tandbergtv.workflow.adaptor.AdaptorException;
import com.tandbergtv.workflow.adaptor.IAdaptor;
import com.tandbergtv.workflow.adaptor.IAdaptorRequest;
import com.tandbergtv.workflow.adaptor.IAdaptorResponse;
import com.tandbergtv.workflow.adaptor.conf.IAdaptorConfiguration;
import com.tandbergtv.workflow.comm.IDestination;
import com.tandbergtv.workflow.comm.IDevice;
import com.tandbergtv.workflow.message.IMessageUID;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.util.DeviceTypeUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 *This is the RGB adaptor implementation
 */
public class RGBAdaptor implements IAdaptor {

	private static final Logger logger = Logger.getLogger(RGBAdaptor.class);

	/**
	 * The UIDs canDeliver accepts; transmit sends only 01RT01 and returns a null response for the
	 * other.
	 */
	private static final List<String> messageUIds = Arrays.asList("01RT01",
			"RT0102");
	/**
	 * Null until the first 01RT01 transmit; each later one overwrites it, so it holds the device
	 * of the latest such request.
	 */
	private IDevice rulesDevice = null;

	private void setRulesDevice(IAdaptorRequest req) {
		// A first destination that is not an IDevice throws ClassCastException here, which
		// transmit rethrows as AdaptorException.
		this.rulesDevice = (IDevice) req.getDestinations().get(0);
	}

	public IDevice getRulesDevice() {
		return rulesDevice;
	}

	/**
	 * Stays null if binding the port fails or if context setup or start throws.
	 */
	HttpServer server = null;

	/**
	 * Releases adaptor resources (stops server & cleanup the allocated resources)
	 */
	@Override
	public void destroy() {
		logger.debug("about to destroy ,RGB Listener-" + server);
		if (server != null) {
			// A zero delay stops without waiting for exchanges in progress; shutting the executor
			// down then lets its threads end once queued tasks finish.
			server.stop(0);
			if (server.getExecutor() instanceof ExecutorService executor)
				executor.shutdown();
		}
		logger.debug("After destroy, RGB Listener-" + server);
	}

	/**
	 * Validates whether rgb adaptor can handle the request
	 */
	@Override
	public boolean canDeliver(IAdaptorRequest request) {
		logger.debug("inside canDeliver");
		WPCLConverter converter = new WPCLConverter();
		WorkflowMessage wfsMessage = null;
		// A conversion failure is only logged and leaves wfsMessage null, so the request is
		// refused instead of throwing.
		try {
			wfsMessage = converter.convert(request.getMessage());
			logger.debug("Incoming msg to adaptor: "
					+ request.getMessage().getPayload().getContent());
		} catch (Exception e) {
			logger.error("unable to handle the message "
					+ request.getMessage().getPayload().getContent());
		}
		if (wfsMessage != null && messageUIds.contains(wfsMessage.getMessageUID().getUID()))
			return true;

		return false;
	}

	/**
	 * Initializes rgb adaptor
	 */
	@Override
	public void init(IAdaptorConfiguration iAdaptorConfiguration) {
		InitializeProperties.getInstance(iAdaptorConfiguration);
		RGBServer.RGBHandler myHandler = new RGBServer(iAdaptorConfiguration, this).new RGBHandler();

		int corePoolSize = Integer.parseInt(System.getProperty("core.pool.size","5")); 
        int maximumPoolSize = Integer.parseInt(System.getProperty("max.pool.size","50")); 
        long keepAliveTime = Long.parseLong(System.getProperty("keep.alive.time","5")); 
        int blockingQueueSize = Integer.parseInt(System.getProperty("blocking.queue.size","1000"));
        
        // With a bounded queue, ThreadPoolExecutor adds threads beyond corePoolSize only once the
        // queue is full. With the defaults, 5 threads serve until 1000 exchanges are waiting, then
        // the pool grows to 50 threads, and further exchanges are rejected.
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(blockingQueueSize); 
        
        try {
        	String httpPort = System.getProperty("rgb.http.port","6003");
            int port = Integer.parseInt(httpPort);
        	logger.debug("port-"+port);
			// Binds all interfaces with a backlog of 50; an IOException leaves server null, so
			// init returns with no listener and no error to the caller.
			server = HttpServer.create(new InetSocketAddress(port),50);
		} catch (IOException e) {
			logger.error("exception inside init-"+e.getLocalizedMessage());
		}
        
        if(server != null) 
         try {
         	server.createContext("/RGBListener", myHandler);
            ExecutorService threadPoolExecutor = 
            	 new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, 
            			 TimeUnit.MINUTES, queue);
            server.setExecutor(threadPoolExecutor); 
            server.start();
          } 
         catch (Exception e) {
         	logger.error("exception inside init-" + e.getLocalizedMessage());
         	// Stops the partly configured server and nulls it, so destroy and the log line below
         	// see no listener.
         	server.stop(0);
         	server = null;
         }
        if (server != null)
        	logger.debug("Initialized, RGBListener is running on URL:http:/"
        				+ server.getAddress() + "/RGBListener");
	}

	/**
	 * Submits xml rpc request to RGB 
	 * @throws AdaptorException
	 */
	@Override
	public IAdaptorResponse transmit(IAdaptorRequest request)
			throws AdaptorException {
		IAdaptorResponse response = null;
		WorkflowMessage message = null;
		List<IDestination> destinationList = request.getDestinations();
		IDestination destination = destinationList.get(0);
		String url = DeviceTypeUtil.getConnectionString(destination);
		if (null == url) {
			throw new AdaptorException("Connection String is null");
		}
		try {
			WPCLConverter conv = new WPCLConverter();
			message = conv.convert(request.getMessage());
			IMessageUID messageUID = message.getMessageUID();
			logger.debug("Processing message[" + messageUID.getUID());
			// Any other UID, RT0102 included, sends nothing and returns null.
			if ("01RT01".equals(messageUID.getUID())) {
				this.setRulesDevice(request);
				RGBClient rgbClient = new RGBClient();
				response = rgbClient.initiateTranscoding(url, message);
			}
		} catch (Exception e) {
			logger.error("Error in RGB transmit:" + e.getMessage());
			throw new AdaptorException(e);
		}
		return response;
	}
}
