package com.google.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad service's AdRequest, which can't be had here: it only keeps the test devices
 * that the app names.
 */
public class AdRequest {

	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	final List<String> testDevices = new ArrayList<String>();

	public AdRequest addTestDevice(String testDevice) {
		testDevices.add(testDevice);
		return this;
	}
}
