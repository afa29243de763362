/*
 * Request type for the lnsdk login report, identical in content to BaseRequest.
 */
package com.valrovan.reportsdk.dto;

public class LnsdkLoginRequest extends BaseRequest {
}
