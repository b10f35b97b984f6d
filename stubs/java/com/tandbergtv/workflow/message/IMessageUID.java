// Stand-in for the host workflow engine's message UID.
package com.tandbergtv.workflow.message;

public interface IMessageUID {

	String getUID();
}
