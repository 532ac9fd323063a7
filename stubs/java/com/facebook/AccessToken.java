// Stand-in for the Facebook SDK (com.facebook.AccessToken): the session of a stand-in sign-in, with a
// token made on the device for the signed-in local account.
package com.facebook;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class AccessToken {
    private final String token = UUID.randomUUID().toString();
    private final LocalAccount account;
    private final Set<String> permissions;

    /** Made by the stand-in LoginManager. */
    public AccessToken(LocalAccount account, Set<String> permissions) {
        this.account = account;
        this.permissions = Collections.unmodifiableSet(new LinkedHashSet<>(permissions));
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return account.id;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    LocalAccount getAccount() {
        return account;
    }
}
