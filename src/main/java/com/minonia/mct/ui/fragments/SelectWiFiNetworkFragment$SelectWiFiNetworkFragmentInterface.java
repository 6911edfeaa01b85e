package com.minonia.mct.ui.fragments;

public interface SelectWiFiNetworkFragment$SelectWiFiNetworkFragmentInterface {
	}
