/*
 * Marker type for the activate report; its fields and JSON come from BaseRequest.
 */
package com.valrovan.reportsdk.dto;

public class ActivateReportRequest extends BaseRequest {
}
