/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), not the vendor's code:
 * the common type of the SSO handlers this app sets.
 */
package com.umeng.socialize.sso;

/** SSO 授权处理器 */
public abstract class UMSsoHandler {
}
