/*
 * Mutable static strings shared app-wide: two tags and a token.
 */
package com.dalralio.music1;

//存放Fragment的tag
public class ConstantClass {
    public static String PUSH_TAG = "pushMsg"; //推送消息集合
    public static String ACCOUNT_TAG = "accountMsg"; //账户信息


    /**
     * Null until some code assigns it.
     */
    public static String token; //验证token
}
