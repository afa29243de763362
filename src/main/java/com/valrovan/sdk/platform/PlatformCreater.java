/*
 * Static factories for the fusion layer: createPlatform always yields a TouTiaoLogPlatform and
 * createDefaultPlatform a ValroVanPlatform.
 */
package com.valrovan.sdk.platform;

import com.valrovan.sdk.common.ThridPartyPlatform;

/**
 * 平台创建
 */
public class PlatformCreater {

	/**
	 * 创建平台
	 */
	public static ThridPartyPlatform createPlatform() {
		return new TouTiaoLogPlatform();
	}
	
	public static ThridPartyPlatform createDefaultPlatform() {
		return new ValroVanPlatform();
	}

}
