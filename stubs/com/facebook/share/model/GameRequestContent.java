// Stand-in for Facebook's Android SDK, whose services can't be reached here: what a game request asks.
package com.facebook.share.model;

import java.util.List;

public class GameRequestContent {
    private final Builder values;

    public enum ActionType {
        SEND,
        ASKFOR,
        TURN
    }

    public enum Filters {
        APP_USERS,
        APP_NON_USERS
    }

    /**
     * Unlike the SDK, whose content copies the builder's values when built, this stub keeps the
     * builder itself, so setters called after build() change what the content returns.
     */
    private GameRequestContent(Builder values) {
        this.values = values;
    }

    public String getMessage() {
        return values.message;
    }

    public List<String> getRecipients() {
        return values.recipients;
    }

    public String getTitle() {
        return values.title;
    }

    public String getData() {
        return values.data;
    }

    public ActionType getActionType() {
        return values.actionType;
    }

    public String getObjectId() {
        return values.objectId;
    }

    public Filters getFilters() {
        return values.filters;
    }

    public List<String> getSuggestions() {
        return values.suggestions;
    }

    public static class Builder {
        private String message;
        private List<String> recipients;
        private String title;
        private String data;
        private ActionType actionType;
        private String objectId;
        private Filters filters;
        private List<String> suggestions;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public Builder setSuggestions(List<String> suggestions) {
            this.suggestions = suggestions;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
