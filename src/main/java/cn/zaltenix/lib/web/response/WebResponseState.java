/*
 * Outcome flag of WebWork: NO_ERROR only for an HTTP 200 reply.
 */
package cn.zaltenix.lib.web.response;

public enum WebResponseState {
	NO_ERROR, ERROR
}
