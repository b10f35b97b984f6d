// Stand-in for the RGB transcoder device: an XML-RPC server on loopback that takes transcode jobs
// (it transcodes nothing), calls the job's callback URL as a transcoder does when a job completes,
// and answers the introspection methods that the heartbeat calls.
// Start: RGBTranscoder <port>
package rgb.transcoder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.apache.xmlrpc.metadata.XmlRpcSystemImpl;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.webserver.WebServer;

public class RGBTranscoder {

	private static final Logger logger = Logger.getLogger(RGBTranscoder.class);
	private static final AtomicInteger sessions = new AtomicInteger();

	public static void main(String[] args) throws Exception {
		WebServer server = start(Integer.parseInt(args[0]));
		logger.warn("RGB transcoder stand-in on http://127.0.0.1:" + server.getPort() + "/");
	}

	/** Starts the stand-in on a loopback port (0: any free port). */
	public static WebServer start(int port) throws Exception {
		PropertyHandlerMapping mapping = new PropertyHandlerMapping();
		mapping.addHandler("rgb", Jobs.class);
		XmlRpcSystemImpl.addSystemHandler(mapping);
		WebServer server = new WebServer(port, InetAddress.getLoopbackAddress());
		server.getXmlRpcServer().setHandlerMapping(mapping);
		server.start();
		return server;
	}

	/** The transcoder's XML-RPC methods, under "rgb". */
	public static class Jobs {

		/**
		 * The stub ignores uname, password, ingestType, videoBRAdjust, audioBRAdjust, reserved1
		 * and reserved2, and checks no credentials.
		 */
		public Map<String, Object> transcode(String uname, String password, int ingestType, String fileName,
				int inID, int outID, String outputFileLabel, String workflowName, double videoBRAdjust,
				double audioBRAdjust, String reserved1, String reserved2, String callbackUrl,
				String callbackParams, String contentID) {
			int sessionID = sessions.incrementAndGet();
			Map<String, Object> data = new HashMap<>();
			data.put("file", fileName);
			data.put("inID", inID);
			data.put("outID", outID);
			data.put("label", outputFileLabel);
			data.put("wfn", workflowName);
			data.put("contentID", contentID);
			Map<String, Object> reply = new HashMap<>();
			reply.put("002:1:sessionID:Session ID", sessionID);
			reply.put("data", data);
			if (fileName.isEmpty()) {
				reply.put("001:1:result:Result", "Return code: 3 no input file");
				return reply;
			}
			reply.put("001:1:result:Result", "Return code: 0 Queued");
			String query = callbackParams.replace("%code%", "0").replace("%infile%", encode(fileName))
					.replace("%http%", encode("http://localhost/" + outputFileLabel))
					.replace("%ses_id%", "" + sessionID).replace("%state%", "done")
					.replace("%wfn%", encode(workflowName));
			// Nothing is transcoded: for any non-empty file name the callback fires at once on a
			// new thread, always with code 0 and state done.
			new Thread(() -> callBack(callbackUrl + "?" + query)).start();
			return reply;
		}

		private static String encode(String value) {
			return URLEncoder.encode(value, StandardCharsets.UTF_8);
		}

		private static void callBack(String url) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				logger.warn("RGB transcoder stand-in: callback " + url + " answered " + connection.getResponseCode());
				connection.disconnect();
			} catch (IOException e) {
				logger.warn("RGB transcoder stand-in: callback " + url + " failed: " + e);
			}
		}
	}
}
