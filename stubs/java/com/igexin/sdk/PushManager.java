package com.igexin.sdk;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the push service's client (a push service cannot be reached here). Binding an alias
 * answers true and the alias is kept until it is unbound; nothing is ever pushed.
 */
public class PushManager {
    private static final PushManager instance = new PushManager();
    private final Set<String> aliases = new HashSet<String>();

    public static PushManager getInstance() {
        return instance;
    }

    public boolean bindAlias(Context context, String alias) {
        aliases.add(alias);
        return true;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        return aliases.remove(alias);
    }

    /** The client id this device would have; the stand-in gives the package name. */
    public String getClientid(Context context) {
        return context.getPackageName();
    }
}
