/*
 * Static helpers wrap each FREObject read or creation in a try block and turn any exception into a
 * null result, so callers check for null instead of catching. The array reader builds on the
 * single-string reader: an element that is not a string becomes a null entry in the list. A
 * failure in the cast or in reading the array itself makes the whole result null.
 */
package com.zalvolio;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;

import java.util.ArrayList;

/**
 * Converts between AIR's FREObjects and Java values. An argument of the wrong type gives null.
 */
public class Conversions {
    public static String AirToJava_String(FREObject object) {
        try {
            return object.getAsString();
        } catch (Exception e) {
            return null;
        }
    }

    public static Integer AirToJava_Integer(FREObject object) {
        try {
            return object.getAsInt();
        } catch (Exception e) {
            return null;
        }
    }

    public static Boolean AirToJava_Boolean(FREObject object) {
        try {
            return object.getAsBool();
        } catch (Exception e) {
            return null;
        }
    }

    public static Double AirToJava_Double(FREObject object) {
        try {
            return object.getAsDouble();
        } catch (Exception e) {
            return null;
        }
    }

    public static ArrayList<String> AirToJava_Array_Type_String(FREObject object) {
        try {
            // If the object is not an FREArray, the cast throws ClassCastException, and the catch
            // returns null for the whole list.
            FREArray array = (FREArray) object;
            ArrayList<String> list = new ArrayList<String>();
            for (long i = 0; i < array.getLength(); i++) {
                list.add(AirToJava_String(array.getObjectAt(i)));
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    public static FREObject JavaToAir_String(String value) {
        try {
            return FREObject.newObject(value);
        } catch (Exception e) {
            return null;
        }
    }

    public static FREObject JavaToAir_Boolean(Boolean value) {
        try {
            return FREObject.newObject(value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null Integer throws NullPointerException when it is unboxed to call newObject(int), and
     * the catch turns that into a null result; JavaToAir_Boolean does the same for a null Boolean.
     */
    public static FREObject JavaToAir_Integer(Integer value) {
        try {
            return FREObject.newObject(value);
        } catch (Exception e) {
            return null;
        }
    }
}
