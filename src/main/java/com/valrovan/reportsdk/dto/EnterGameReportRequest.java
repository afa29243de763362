/*
 * Enter-game report request, with every field and the JSON shape inherited unchanged.
 */
package com.valrovan.reportsdk.dto;

public class EnterGameReportRequest extends BaseRequest {
}
