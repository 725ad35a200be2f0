/*
 * Carries one sample row: the inherited start time and elapsed ms, plus response code, success
 * flag, label and URL.
 */
package com.belviza.jtl.msql;

import java.util.Date;

/**
 * One JTL row.
 */
public class HttpSample extends Sample {
	String httpCode;
	/**
	 * When false, LabelReport counts this sample as an error.
	 */
	boolean successful;
	String name;
	String uri;

	public void setDate(Date date) {
		this.date = date;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setHttpCode(String httpCode) {
		this.httpCode = httpCode;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
