/*
 * Main task report request, carrying only what BaseRequest already defines.
 */
package com.valrovan.reportsdk.dto;

public class MainTaskRequest extends BaseRequest {
}
