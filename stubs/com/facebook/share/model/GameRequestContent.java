// Stand-in for the Facebook SDK's game request content: the message, the preset recipients and who
// the dialog offers.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class GameRequestContent {
    public enum Filters {
        APP_NON_USERS
    }

    private final String message;
    private final List<String> recipients;
    /**
     * Kept but never read, since this stub has no getFilters as the SDK does, so the request
     * screen opened by GameRequestDialog gets no filter.
     */
    private final Filters filters;

    private GameRequestContent(String message, List<String> recipients, Filters filters) {
        this.message = message;
        this.recipients = recipients;
        this.filters = filters;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public static class Builder {
        private String message;
        private List<String> recipients = new ArrayList<>();
        private Filters filters;

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(message, recipients, filters);
        }
    }
}
