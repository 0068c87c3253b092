package com.vivo.aivoice.sdk;

/** Stand-in for the voice assistant's command listener: the app handles a command and reports its state. */
public interface CommandListener {
    void handleCommand(String command);

    String getAppStatus(String status);
}
