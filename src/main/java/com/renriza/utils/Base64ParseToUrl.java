/*
 * Rewrites a Base64 string for URL use by replacing "/" with "," and "+" with ".".
 */
package com.renriza.utils;

public class Base64ParseToUrl {
    public static String ParseBase64(String cadena){
        String newCadena = "";
        newCadena = cadena.replace("/", ",");
        newCadena = newCadena.replace("+", ".");
        return newCadena;
    }
}
