/*
 * Initialize report request that inherits all fields and serialisation from BaseRequest.
 */
package com.valrovan.reportsdk.dto;

public class InitializeReportRequest extends BaseRequest {
}
