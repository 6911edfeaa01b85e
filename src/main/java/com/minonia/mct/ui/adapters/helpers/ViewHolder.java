package com.minonia.mct.ui.adapters.helpers;

public class ViewHolder {
	
}
