// Stand-in for the host workflow engine's adaptor type: only what the adaptor uses.
package com.tandbergtv.workflow.adaptor;

import com.tandbergtv.workflow.adaptor.conf.IAdaptorConfiguration;

public interface IAdaptor {

	void init(IAdaptorConfiguration configuration);

	boolean canDeliver(IAdaptorRequest request);

	IAdaptorResponse transmit(IAdaptorRequest request) throws AdaptorException;

	void destroy();
}
