// Stand-in for the host workflow engine's adaptor exception.
package com.tandbergtv.workflow.adaptor;

public class AdaptorException extends Exception {

	private static final long serialVersionUID = 1L;

	public AdaptorException(String message) {
		super(message);
	}

	public AdaptorException(Throwable cause) {
		super(cause);
	}
}
