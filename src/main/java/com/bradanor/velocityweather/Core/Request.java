/*
 * Describes one API call whose method, path and parameters are final fields fixed by the
 * constructor.
 */
package com.bradanor.velocityweather.Core;

public class Request {

	public final String path;
	public final RequestParams parameters;
	public final RequestMethod method;

	public Request(RequestMethod method, String path, RequestParams parameters) {
		this.path = path;
		this.parameters = parameters;
		this.method = method;
	}

	public enum RequestMethod {

		GET,

		POST,

		DELETE
	}
}
