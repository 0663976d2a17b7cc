// Stand-in for Facebook's Android SDK, whose services can't be reached here: a Graph request's answer.
package com.facebook;

public class GraphResponse {
    private final FacebookRequestError error;

    public GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
