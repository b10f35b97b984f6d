// Stand-in for the host workflow engine's device: a destination with a connection string.
package com.tandbergtv.workflow.comm;

public interface IDevice extends IDestination {

	String getConnectionString();
}
