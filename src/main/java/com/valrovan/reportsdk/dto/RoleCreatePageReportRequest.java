/*
 * Role creation page report request; all of its behaviour lives in BaseRequest.
 */
package com.valrovan.reportsdk.dto;

public class RoleCreatePageReportRequest extends BaseRequest {
}
