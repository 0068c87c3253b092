package com.vivo.penengine.engine;

/**
 * Base class for all modules in the engine
 */
public abstract class BaseModule {

    /**
     * Performs the process for creating this module
     */
    public abstract void create();

    /**
     * Performs the process for destroying this module
     */
    public abstract void destroy();
}
