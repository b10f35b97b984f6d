// Stand-in for the host workflow engine's device helper.
package com.tandbergtv.workflow.util;

import com.tandbergtv.workflow.comm.IDestination;
import com.tandbergtv.workflow.comm.IDevice;

public class DeviceTypeUtil {

	public static String getConnectionString(IDestination destination) {
		return destination instanceof IDevice ? ((IDevice) destination).getConnectionString() : null;
	}
}
