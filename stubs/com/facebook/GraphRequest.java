// Stand-in for Facebook's Android SDK, whose services can't be reached here: only the callback of a Graph request.
package com.facebook;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
