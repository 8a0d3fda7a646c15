package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's request options; the stand-in client reads none of them.
 */
public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	/**
	 * Each setter ignores its argument, unlike the SDK, which keeps it for the client.
	 */
	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String type) {
	}

	public void setScanSpan(int span) {
	}

	public void setIsNeedAddress(boolean need) {
	}

	public void setNeedDeviceDirect(boolean need) {
	}
}
