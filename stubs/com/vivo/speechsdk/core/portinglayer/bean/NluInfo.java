package com.vivo.speechsdk.core.portinglayer.bean;

/**
 * Stand-in for the speech SDK's language-understanding result (the stand-in produces none).
 */
public class NluInfo {
}
