// Stand-in for the Facebook SDK (com.facebook.FacebookException): an error of the stand-in sign-in.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
