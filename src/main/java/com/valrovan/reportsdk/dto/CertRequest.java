/*
 * Cert report request; it adds nothing, so its JSON is exactly BaseRequest's fields.
 */
package com.valrovan.reportsdk.dto;

public class CertRequest extends BaseRequest {
}
