// Stand-in for a Tencent location request: the default request, which the stand-in manager answers once.
package com.tencent.map.geolocation;

/**
 * Unlike Tencent's request, no interval or request level can be set.
 */
public class TencentLocationRequest {

	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}
}
