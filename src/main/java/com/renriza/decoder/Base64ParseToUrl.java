package com.renriza.decoder;

/**
 * The URL-safe form of Base64 text that the web service uses: '/' is written as ',' and '+' as
 * '.', and '=' padding stays. ParseBase64 (from com.renriza.utils.Base64ParseToUrl) makes that
 * form, and DesParseBase64 turns it back into standard Base64 text, ready for Base64.decode.
 */
public class Base64ParseToUrl extends com.renriza.utils.Base64ParseToUrl {
    /**
     * Maps ',' back to '/' and '.' back to '+'. Example: "a,b.=" gives "a/b+=". Standard Base64
     * text has neither ',' nor '.', so it passes through unchanged.
     */
    public static String DesParseBase64(String cadena) {
        return cadena.replace(",", "/").replace(".", "+");
    }
}
