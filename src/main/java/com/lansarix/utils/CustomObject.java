package com.lansarix.utils;

/**
 * A table row known by its name.
 */
public interface CustomObject {

    String getName();
}
