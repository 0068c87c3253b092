package com.vivo.aicreation.common.bean;

import java.io.Serializable;

/**
 * One message of the chat an AI background is built from.
 */
public class ChatNode implements Serializable {
}
