/*
 * Listener for the Helpshift events that the Helpshift class forwards.
 */
package com.fenrivel.base.support;

public interface IHelpshift {

    void sessionBegan();

    void conversationEnded();

    void didReceiveNotification(int count);
}
