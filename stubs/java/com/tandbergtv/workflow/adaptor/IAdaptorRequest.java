// Stand-in for the host workflow engine's adaptor request: only what the adaptor uses.
package com.tandbergtv.workflow.adaptor;

import com.tandbergtv.workflow.comm.IDestination;
import com.tandbergtv.workflow.message.WorkflowMessage;

import java.util.List;

public interface IAdaptorRequest {

	WorkflowMessage getMessage();

	List<IDestination> getDestinations();
}
