// Stand-in for the Adobe AIR runtime's FREFunction (the runtime is a host program that can't be had here):
// a function that ActionScript calls through ExtensionContext.call.
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
