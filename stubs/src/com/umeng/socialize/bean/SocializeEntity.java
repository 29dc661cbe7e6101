/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), not the vendor's code:
 * only the types and members this app calls, with no network.
 */
package com.umeng.socialize.bean;

/** 分享结果里的实体；本替身不带内容（onComplete 传 null） */
public class SocializeEntity {
}
