// Stand-in for Facebook's Android SDK, whose services can't be reached here:
// starts Facebook's game request screen for result on its Activity; the answer comes back through CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
    private static final String ACTION = "com.facebook.GAME_REQUEST";

    private final Activity activity;

    public static class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.register(CallbackManager.GAME_REQUEST, callback, data -> {
            ArrayList<String> to = data.getStringArrayListExtra("to");
            return new Result(data.getStringExtra("request"), to == null ? new ArrayList<String>() : to);
        });
    }

    /**
     * Unlike the SDK, which checks the content before it shows the dialog and rejects content it
     * finds invalid, this stub puts every field into the intent unchecked.
     */
    public void show(GameRequestContent content) {
        Intent intent = new Intent(ACTION)
                .putExtra("message", content.getMessage())
                .putExtra("to", list(content.getRecipients()))
                .putExtra("title", content.getTitle())
                .putExtra("data", content.getData())
                .putExtra("action_type", content.getActionType() == null ? null : content.getActionType().name())
                .putExtra("object_id", content.getObjectId())
                .putExtra("filters", content.getFilters() == null ? null : content.getFilters().name())
                .putExtra("suggestions", list(content.getSuggestions()));
        activity.startActivityForResult(intent, CallbackManager.GAME_REQUEST);
    }

    private static ArrayList<String> list(List<String> values) {
        return values == null ? null : new ArrayList<>(values);
    }
}
