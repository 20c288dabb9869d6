package com.zf3.core;

/**
 * Registered in the ServiceLocator when the game activity is created.
 */
public class ApplicationState {
}
