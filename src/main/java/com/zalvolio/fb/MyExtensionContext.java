/*
 * Context that maps the ActionScript function name "command" to an AirCommand, and that clears
 * MyExtension's shared static context on dispose.
 */
package com.zalvolio.fb;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class MyExtensionContext extends FREContext {
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
        functions.put("command", new AirCommand());
        return functions;
    }

    public void dispose() {
        MyExtension.AS3_CONTEXT = null;
    }
}
