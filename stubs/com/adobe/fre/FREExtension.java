// Stand-in for the Adobe AIR runtime's FREExtension (the runtime is a host program that can't be had here):
// the class named in the extension descriptor, which AIR loads.
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
