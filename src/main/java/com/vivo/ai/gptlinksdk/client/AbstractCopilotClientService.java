package com.vivo.ai.gptlinksdk.client;

import android.app.Service;

/**
 * Base of the service an app exposes to the system AI assistant. The app names its subclass in
 * its manifest meta-data COPILOT_SERVICE_PATH; the assistant binds it and calls the
 * IGptLinkService binder that the subclass returns from onBind.
 */
public abstract class AbstractCopilotClientService extends Service {
}
