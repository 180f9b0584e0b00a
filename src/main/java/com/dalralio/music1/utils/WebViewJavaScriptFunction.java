/*
 * One-method callback contract that receives a string tag.
 */
package com.dalralio.music1.utils;

public interface WebViewJavaScriptFunction {

    void onJsFunctionCalled(String tag);
}
