// Stand-in for the host workflow engine's message destination.
package com.tandbergtv.workflow.comm;

public interface IDestination {
}
