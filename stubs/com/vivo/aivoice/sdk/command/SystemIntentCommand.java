package com.vivo.aivoice.sdk.command;

import java.util.Map;

/** Stand-in for the voice assistant's command, read from JSON by the app: its payload of named values. */
public class SystemIntentCommand {

    private Map<String, String> payload;

    public Map<String, String> getPayload() {
        return payload;
    }
}
