package com.vivo.aisdk.router;

/**
 * Stand-in for the AI SDK's module router: creates and releases the module's frame.
 */
public interface IRouter {
    void initFrame();

    IFrame createFrame();

    void releaseFrame();
}
