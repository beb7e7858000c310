// Stand-in for the Helpshift support SDK (a remote support service that can't be had here): the
// members the app calls. The FAQ and conversation screens are not drawn: each request is recorded
// in `shown` with its options. The unread message count is the one a run sets with
// -Dhelpshift.unread=N or a test sets in `unreadCount` (0 by default); getNotificationCount answers
// it, and the app hands it on through its delegate's didReceiveNotification.
package com.helpshift.support;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.helpshift.HelpshiftUser;
import com.helpshift.conversation.activeconversation.model.ActionType;
import com.helpshift.delegate.AuthenticationFailureReason;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Support {
    /** The screens requested, in order: "faqs" or "conversation", with their options. */
    public static final List<Object[]> shown = Collections.synchronizedList(new ArrayList<>());
    public static volatile int unreadCount = Integer.getInteger("helpshift.unread", 0);
    public static volatile Delegate delegate;

    /**
     * Only NEVER is declared here, while Helpshift's enum also has ALWAYS and AFTER_VIEWING_FAQS,
     * among others.
     */
    public enum EnableContactUs { NEVER }

    /** What the SDK reports to the app. */
    public interface Delegate {
        void sessionBegan();

        void sessionEnded();

        void conversationEnded();

        void newConversationStarted(String message);

        void userRepliedToConversation(String message);

        void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);

        void didReceiveNotification(int messageCount);

        void authenticationFailed(HelpshiftUser helpshiftUser, AuthenticationFailureReason reason);

        void displayAttachmentFile(Uri file);

        void displayAttachmentFile(File file);

        void userClickOnAction(ActionType actionType, String message);
    }

    /**
     * The delegate is only stored and nothing here ever calls it, while Helpshift reports
     * sessions, replies and notification counts through it.
     */
    public static void setDelegate(Delegate supportDelegate) {
        delegate = supportDelegate;
    }

    public static void showFAQs(Activity activity, ApiConfig config) {
        shown.add(new Object[]{"faqs", config});
        Log.i("Helpshift", "FAQs requested, Contact Us " + config.enableContactUs);
    }

    public static void showConversation(Activity activity, ApiConfig config) {
        shown.add(new Object[]{"conversation", config});
        Log.i("Helpshift", "conversation requested");
    }

    public static int getNotificationCount() {
        return unreadCount;
    }
}
