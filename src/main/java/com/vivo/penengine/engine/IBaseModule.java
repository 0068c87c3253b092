package com.vivo.penengine.engine;

/**
 * Contract of the engine's modules (drawing, algorithm): created before use, destroyed after.
 */
public interface IBaseModule {

    void create();

    void destroy();
}
