/*
 * Request type for the SDK online report, with no fields of its own.
 */
package com.valrovan.reportsdk.dto;

public class SdkOnlineRequest extends BaseRequest {
}
