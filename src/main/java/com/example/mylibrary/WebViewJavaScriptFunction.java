/*
 * Callback interface whose single method receives a tag string when invoked.
 */
package com.example.mylibrary;

public interface WebViewJavaScriptFunction {
    void onJsFunctionCalled(String tag);
}
