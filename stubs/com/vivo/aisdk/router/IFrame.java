package com.vivo.aisdk.router;

/**
 * Stand-in for the AI SDK's frame type: one module's API (image recognition, translation...).
 */
public interface IFrame {
    void clearTasks();
}
