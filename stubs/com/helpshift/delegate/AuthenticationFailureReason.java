// Stand-in for the Helpshift support SDK's authentication failure reason (see com/helpshift/Core):
// only named by the app's delegate, which ignores it; the stand-in never reports a failure.
package com.helpshift.delegate;

public enum AuthenticationFailureReason {
}
