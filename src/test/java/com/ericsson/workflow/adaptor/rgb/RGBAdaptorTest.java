package com.ericsson.workflow.adaptor.rgb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tandbergtv.workflow.adaptor.AdaptorException;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import host.HostExample;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.HttpsURLConnection;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.apache.xmlrpc.webserver.WebServer;
import org.hibernate.connection.DriverManagerConnectionProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import rgb.transcoder.RGBTranscoder;

public class RGBAdaptorTest {

	private static final RGBAdaptor adaptor = new RGBAdaptor();
	private static WebServer transcoder;
	private static String url;
	private static String request;
	private static final StringWriter log = new StringWriter();

	/** The host database's connections, keeping each statement that is made on them. */
	public static class StatementsKept extends DriverManagerConnectionProvider {

		/**
		 * A copy-on-write list lets the test iterate the statements without failing if another
		 * statement is added during the loop.
		 */
		static final List<Statement> statements = new CopyOnWriteArrayList<>();

		@Override
		public Connection getConnection() throws SQLException {
			Connection connection = super.getConnection();
			// The proxy forwards every Connection call to the real connection and records any
			// returned Statement, which includes prepared and callable statements.
			return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
					(proxy, method, args) -> {
						Object result = method.invoke(connection, args);
						if (result instanceof Statement)
							statements.add((Statement) result);
						return result;
					});
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// This is set before the adaptor's init, so the provider is already named when any
		// Hibernate set-up starts.
		System.setProperty("hibernate.connection.provider_class", StatementsKept.class.getName());
		// The "%m%n" layout records only message text, so the password check searches exactly what
		// was logged.
		Logger.getRootLogger().addAppender(new WriterAppender(new PatternLayout("%m%n"), log));
		// The password property is set after init, so it replaces any value init loaded from the
		// properties file.
		adaptor.init(HostExample.configuration("conf/rgb.properties"));
		// a password that no other logged value holds
		System.setProperty("rgb.rpc.client.password", "rgb-password");
		// Port 0 takes any free port, and the URL is built from the port the server actually got.
		transcoder = RGBTranscoder.start(0);
		url = "http://localhost:" + transcoder.getPort() + "/";
		request = Files.readString(Path.of("conf/request-01RT01.xml"));
	}

	@AfterClass
	public static void stop() {
		adaptor.destroy();
		transcoder.shutdown();
	}

	/**
	 * Returns the adaptor's reply message, decoded from its WPCL payload.
	 */
	private static WorkflowMessage transmit(String wpcl, String connectionString) throws Exception {
		return new WPCLConverter().convert(adaptor.transmit(HostExample.request(wpcl, () -> connectionString)).getMessage());
	}

	@Test
	public void canDeliverTakesOnlyTranscodeAndCallbackMessages() {
		// Both the 01RT01 transcode request and an RT0102 callback are accepted, while another UID
		// or a payload that is not XML is refused.
		assertTrue(adaptor.canDeliver(HostExample.request(request, () -> url)));
		assertTrue(adaptor.canDeliver(HostExample.request("<wpcl uid=\"RT0102\"/>", () -> url)));
		assertFalse(adaptor.canDeliver(HostExample.request("<wpcl uid=\"01RT02\"/>", () -> url)));
		assertFalse(adaptor.canDeliver(HostExample.request("01RT01", () -> url)));
	}

	@Test
	public void transmitAcksWithSessionAndWorkOrderFromSequence() throws Exception {
		WorkflowMessage first = transmit(request, url);
		WorkflowMessage second = transmit(request, url);
		assertEquals(MessageType.ack, first.getType());
		assertEquals("job-1", first.getKey());
		assertEquals("Success", first.getValue("result"));
		assertTrue(first.getValue("xmlrpc-response").startsWith("Return code: 0"));
		assertNotNull(first.getValue("sessionID"));
		// Two transmits in a row must give work order IDs one apart, for example 41 then 42.
		assertEquals(Long.parseLong(first.getValue("workOrderID")) + 1, Long.parseLong(second.getValue("workOrderID")));
	}

	@Test
	public void transmitLogsNoPasswordClosesStatementsAndKeepsHostNameChecks() throws Exception {
		transmit(request, url);
		assertTrue(log.toString().contains("Input params to RGB"));
		assertFalse(log.toString().contains("rgb-password"));
		assertFalse(StatementsKept.statements.isEmpty());
		for (Statement statement : StatementsKept.statements)
			assertTrue(statement.isClosed());
		// If the default verifier still rejects localhost, transmit did not replace the JVM-wide
		// hostname check.
		assertFalse(HttpsURLConnection.getDefaultHostnameVerifier().verify("localhost", null));
	}

	@Test
	public void transmitErrors() throws Exception {
		WorkflowMessage refused = transmit(request.replace("movie.mpg", ""), url);
		assertEquals(MessageType.nack, refused.getType());
		assertEquals("Failure", refused.getValue("result"));

		// Nothing listens on port 1, so the call fails and comes back as an Error nack with a
		// message.
		WorkflowMessage unreachable = transmit(request, "http://localhost:1/");
		assertEquals(MessageType.nack, unreachable.getType());
		assertEquals("Error", unreachable.getValue("result"));
		assertFalse(unreachable.getValue("error-message").isEmpty());

		try {
			// With no connection string, transmit throws AdaptorException instead of returning a
			// nack.
			adaptor.transmit(HostExample.request(request, () -> null));
			fail("a destination without a connection string");
		} catch (AdaptorException expected) {
		}
	}
}
