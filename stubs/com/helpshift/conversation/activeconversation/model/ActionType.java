// Stand-in for the Helpshift support SDK's action type (see com/helpshift/Core): only named by the
// app's delegate, which ignores it; the stand-in never reports an action.
package com.helpshift.conversation.activeconversation.model;

public enum ActionType {
}
