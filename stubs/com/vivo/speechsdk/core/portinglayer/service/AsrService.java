package com.vivo.speechsdk.core.portinglayer.service;

/**
 * Stand-in for the speech SDK's speech-recognition service type, by which its engine factory hands
 * out the recognition engine.
 */
public interface AsrService {
}
