// Stand-in for the jswebview library's JS handler. Written for this build.
package com.tamic.jswebview.browse.JsWeb;

import com.tamic.jswebview.browse.CallBackFunction;

/**
 * Handles a page's call of a registered handler name. The handler may answer the page through
 * function.
 */
public interface JsHandler {

    void OnHandler(String handlerName, String responseData, CallBackFunction function);
}
