// Stand-in for the host workflow engine, in one short example: it does the host's part for the
// RGB adaptor, no more. Start: HostExample <properties file> <WPCL request file> <transcoder URL>
package host;

import com.ericsson.workflow.adaptor.rgb.RGBAdaptor;
import com.ericsson.workflow.adaptor.rgb.heartbeat.RGBAdaptorHBS;
import com.tandbergtv.workflow.adaptor.IAdaptorRequest;
import com.tandbergtv.workflow.adaptor.conf.IAdaptorConfiguration;
import com.tandbergtv.workflow.comm.IDestination;
import com.tandbergtv.workflow.comm.IDevice;
import com.tandbergtv.workflow.engine.WorkflowEngine;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.resourcemanager.entities.Resource;
import com.tandbergtv.workflow.resourcemanager.mgmt.heartbeat.ResourceHeartBeatEvent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HostExample {

	/** The configuration the host hands the adaptor: its properties file. */
	public static IAdaptorConfiguration configuration(String configFilePath) {
		return Map.of("configFilePath", configFilePath)::get;
	}

	/** A request of the host: the WPCL text as the message payload, to one device. */
	public static IAdaptorRequest request(String wpcl, IDevice device) {
		WorkflowMessage message = new WorkflowMessage();
		message.setPayload(() -> wpcl);
		return new IAdaptorRequest() {
			@Override
			public WorkflowMessage getMessage() {
				return message;
			}

			@Override
			public List<IDestination> getDestinations() {
				return List.of(device);
			}
		};
	}

	public static void main(String[] args) throws Exception {
		String url = args[2];
		RGBAdaptor adaptor = new RGBAdaptor();
		adaptor.init(configuration(args[0]));
		IAdaptorRequest request = request(Files.readString(Path.of(args[1])), () -> url);
		System.out.println("canDeliver: " + adaptor.canDeliver(request));
		System.out.println("response: " + adaptor.transmit(request).getMessage().getPayload().getContent());

		RGBAdaptorHBS heartBeat = new RGBAdaptorHBS();
		heartBeat.setResource(new Resource(1, "RGB transcoder", url));
		heartBeat.run();
		ResourceHeartBeatEvent failure = WorkflowEngine.heartBeatFailures.poll();
		System.out.println("heartbeat: " + (failure == null ? "success" : "failure: " + failure.getMessage()));

		WorkflowMessage callback = WorkflowEngine.messages.poll(30, TimeUnit.SECONDS);
		System.out.println("engine received: " + (callback == null ? "nothing"
				: callback.getMessageUID().getUID() + " " + callback.getValues() + " from "
						+ callback.getSource().getConnectionString()));
		adaptor.destroy();
	}
}
