/*
 * Declares a single-method callback type whose implementers receive one string tag.
 */
package com.belverel.preschool.utils;

public interface WebViewJavaScriptFunction {
    public void onJsFunctionCalled(String tag);
}
