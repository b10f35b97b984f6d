// Stand-in for the host workflow engine's adaptor response: carries the reply message to the engine.
package com.tandbergtv.workflow.adaptor;

import com.tandbergtv.workflow.message.WorkflowMessage;

public interface IAdaptorResponse {

	WorkflowMessage getMessage();
}
