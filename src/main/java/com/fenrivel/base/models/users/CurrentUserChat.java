/*
 * Holds the two conversation lists from the chat section; both start empty, not null.
 */
package com.fenrivel.base.models.users;

import java.util.ArrayList;
import java.util.List;

public class CurrentUserChat {

    public List<String> unreadPrivateConversations = new ArrayList<>();
    public List<String> globalConversations = new ArrayList<>();

}
