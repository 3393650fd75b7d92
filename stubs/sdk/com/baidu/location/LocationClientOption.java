// Stand-in for the Baidu location SDK's LocationClientOption: the stand-in client reports the same
// location whatever these say.
package com.baidu.location;

public class LocationClientOption {

	public void setIsNeedAddress(boolean needAddress) {
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
	}
}
