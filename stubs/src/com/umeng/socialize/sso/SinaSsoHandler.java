/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), not the vendor's code:
 * only the types and members this app calls, with no network.
 */
package com.umeng.socialize.sso;

/** 新浪微博 SSO 授权 */
public class SinaSsoHandler extends UMSsoHandler {
}
