package com.bridato.syncdrive.android.model.util;

/** The stage of an AsyncTask: each task runs once, from PENDING through RUNNING to FINISHED. */
public enum AsyncTask$Status {
	PENDING,
	RUNNING,
	FINISHED
}
