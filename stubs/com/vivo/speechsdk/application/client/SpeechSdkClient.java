package com.vivo.speechsdk.application.client;

import com.vivo.speechsdk.core.portinglayer.service.AsrService;
import com.vivo.speechsdk.core.vivospeech.asr.VivoRecognizeEngine;

/**
 * Stand-in for the speech SDK's client entry: its engine factory, which hands out the recognition
 * engine for AsrService (and nothing for other services).
 */
public final class SpeechSdkClient {

    private static final EngineFactory FACTORY = new EngineFactory();

    private SpeechSdkClient() {
    }

    public static EngineFactory getVivoCoreEngineFactory() {
        return FACTORY;
    }

    public static final class EngineFactory {

        private VivoRecognizeEngine recognizeEngine;

        public synchronized Object get(Class<?> service) {
            if (service == AsrService.class) {
                if (recognizeEngine == null) {
                    recognizeEngine = new VivoRecognizeEngine();
                }
                return recognizeEngine;
            }
            return null;
        }
    }
}
