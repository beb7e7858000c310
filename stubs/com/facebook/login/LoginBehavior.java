// Stand-in for the Facebook SDK's login behaviours (which login screens may be used).
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
