// Stand-in for the Facebook SDK (com.facebook.CallbackManager): the stand-in sign-in starts no
// activity, so no activity result is ever for it and onActivityResult reports it as not handled.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {}

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
