/*
 * Server-side record holding one feedback message, saved by the feedback screen.
 */
package com.ixnelin.entity;

import cn.bmob.v3.BmobObject;

/**
 * 用户反馈：反馈内容、来源页面（"from"）和登录用户的手机号
 */
public class Feedback extends BmobObject {
    public String content;
    public String from;
    public String phone;
}
