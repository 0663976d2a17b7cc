// Stand-in for Facebook's Android SDK, whose services can't be reached here:
// hands the answer of one of Facebook's screens to the callback registered for its request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class CallbackManager {
    public static final int LOGIN = 0xface;
    public static final int SHARE = LOGIN + 1;
    public static final int GAME_REQUEST = LOGIN + 2;

    private final Map<Integer, Answer> callbacks = new HashMap<>();

    private interface Answer {
        void onActivityResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Answer answer = callbacks.get(requestCode);
        if (answer == null) {
            return false;
        }
        answer.onActivityResult(resultCode, data);
        return true;
    }

    /** Registers callback for the answers to requestCode, read by result; a null callback unregisters. */
    public <RESULT> void register(int requestCode, FacebookCallback<RESULT> callback, Function<Intent, RESULT> result) {
        if (callback == null) {
            callbacks.remove(requestCode);
            return;
        }
        callbacks.put(requestCode, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (data.hasExtra("error_message")) {
                callback.onError(new FacebookException(data.getStringExtra("error_message")));
            } else {
                callback.onSuccess(result.apply(data));
            }
        });
    }
}
