/*
 * Extension entry point for AIR: each createContext call makes a new context and keeps it in a
 * static field until dispose clears it.
 */
package com.zalvolio.fb;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class MyExtension implements FREExtension {
    public static FREContext AS3_CONTEXT;

    public void initialize() {
    }

    public FREContext createContext(String contextType) {
        AS3_CONTEXT = new MyExtensionContext();
        return AS3_CONTEXT;
    }

    public void dispose() {
        AS3_CONTEXT = null;
    }
}
