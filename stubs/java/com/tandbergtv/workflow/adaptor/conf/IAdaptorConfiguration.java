// Stand-in for the host workflow engine's adaptor configuration.
package com.tandbergtv.workflow.adaptor.conf;

public interface IAdaptorConfiguration {

	Object getParameterValue(String name);
}
