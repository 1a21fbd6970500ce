/*
 * Result of a WebWork request: ERROR with null text until a 200 reply fills both.
 */
package cn.zaltenix.lib.web.response;

public class WebResponse {
	public WebResponseState state = WebResponseState.ERROR;
	public String result;
}
