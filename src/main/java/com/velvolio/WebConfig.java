package com.velvolio;

/**
 * The settings of the app's web client; the status screen only hands it on.
 */
public final class WebConfig {

    public static final WebConfig INSTANCE = new WebConfig();

    private WebConfig() {
    }
}
