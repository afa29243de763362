/*
 * Carries one permission request: a map from each requested permission to its information string,
 * plus the request code. The map getter returns the stored instance itself, not a copy.
 */
package com.valrovan.sdk.permission;

import java.util.HashMap;

public class RequestPermissionInfo {
	
	/**
	 * 申请权限对应的信息
	 */
	private HashMap<String, String> permissionsInfo;
	
	/**
	 * 请求码
	 */
	private int requestCode;

	public HashMap<String, String> getPermissionsInfoMap() {
		return permissionsInfo;
	}

	public void setPermissionsInfo(HashMap<String, String> permissionsInfo) {
		this.permissionsInfo = permissionsInfo;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

}
