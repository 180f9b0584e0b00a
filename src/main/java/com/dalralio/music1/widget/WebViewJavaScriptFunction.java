/*
 * Callback that lets JavaScript in a web page invoke Java code, passing a tag string.
 */
package com.dalralio.music1.widget;

/**
 * html调java代码
 *
 */
public interface WebViewJavaScriptFunction {
	public void onJsFunctionCalled(String tag);
}
