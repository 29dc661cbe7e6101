/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), not the vendor's code:
 * only the types and members this app calls, with no network.
 */
package com.umeng.socialize.exception;

/** 授权出错时传给 UMAuthListener.onError（本替身从不出错） */
public class SocializeException extends RuntimeException {
}
