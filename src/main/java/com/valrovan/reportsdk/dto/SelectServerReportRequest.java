/*
 * Select-server report request; its JSON comes entirely from BaseRequest's fields.
 */
package com.valrovan.reportsdk.dto;

public class SelectServerReportRequest extends BaseRequest {
}
