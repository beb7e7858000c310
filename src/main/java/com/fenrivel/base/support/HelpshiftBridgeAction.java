/*
 * Lists the three support requests: FAQs, a conversation, and the unread message count.
 */
package com.fenrivel.base.support;

/**
 * The helpShift bridge's actions (HelpshiftBridge reads them from "action").
 */
public enum HelpshiftBridgeAction {
    ShowFAQs,
    ShowConversation,
    GetUnreadMessagesCount
}
