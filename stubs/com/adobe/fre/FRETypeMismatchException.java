// Stand-in for the Adobe AIR runtime's FRETypeMismatchException (the runtime is a host program that can't be had here):
// an FREObject was read as a type it does not hold.
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {
}
