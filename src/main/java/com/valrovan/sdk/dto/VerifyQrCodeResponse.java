package com.valrovan.sdk.dto;

/** The server's msg is what the user sees. */
public class VerifyQrCodeResponse extends BaseResponse {
}
