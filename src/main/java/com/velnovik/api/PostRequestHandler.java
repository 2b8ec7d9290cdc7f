/*
 * Abstract base whose subclasses must implement one callback that consumes a string result.
 */
package com.velnovik.api;

public abstract class PostRequestHandler {

    public abstract void postProcess(String result) ;
}
