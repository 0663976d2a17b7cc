// Stand-in for the Adobe AIR runtime's FREObject (the runtime is a host program that can't be had here):
// an ActionScript value handed to or from the extension.
package com.adobe.fre;

public class FREObject {
    private final Object value;

    FREObject(Object value) {
        this.value = value;
    }

    /**
     * The newObject factories in this stub never throw, unlike AIR's, which declare
     * FREWrongThreadException for calls made off the runtime's thread.
     */
    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public static FREObject newObject(int value) {
        return new FREObject(value);
    }

    public static FREObject newObject(double value) {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) {
        return new FREObject(value);
    }

    public String getAsString() throws FRETypeMismatchException {
        if (value instanceof String) {
            return (String) value;
        }
        throw new FRETypeMismatchException();
    }

    public int getAsInt() throws FRETypeMismatchException {
        return number().intValue();
    }

    public double getAsDouble() throws FRETypeMismatchException {
        return number().doubleValue();
    }

    public boolean getAsBool() throws FRETypeMismatchException {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        throw new FRETypeMismatchException();
    }

    private Number number() throws FRETypeMismatchException {
        if (value instanceof Number) {
            return (Number) value;
        }
        throw new FRETypeMismatchException();
    }
}
