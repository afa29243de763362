/*
 * Finish-server report request; only its type tells it apart from its siblings.
 */
package com.valrovan.reportsdk.dto;

public class FinishServerReportRequest extends BaseRequest {
}
