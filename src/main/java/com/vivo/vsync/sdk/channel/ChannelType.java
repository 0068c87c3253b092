package com.vivo.vsync.sdk.channel;

/** Kind of channel a link opens: messages only, or files as well. */
public enum ChannelType {
    Message,
    File
}
