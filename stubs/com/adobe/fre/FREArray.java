// Stand-in for the Adobe AIR runtime's FREArray (the runtime is a host program that can't be had here):
// an ActionScript Array or Vector.
package com.adobe.fre;

public class FREArray extends FREObject {
    private final FREObject[] elements;

    private FREArray(int numElements) {
        super(null);
        elements = new FREObject[numElements];
    }

    public static FREArray newArray(int numElements) {
        return new FREArray(numElements);
    }

    public long getLength() {
        return elements.length;
    }

    public FREObject getObjectAt(long index) {
        return elements[(int) index];
    }

    public void setObjectAt(long index, FREObject value) {
        elements[(int) index] = value;
    }
}
