// Stand-in for the Ximalaya open SDK's base type of request results.
package com.ximalaya.ting.android.opensdk.datatrasfer;

public class XimalayaResponse {
}
