package com.zf3.core.events;

/**
 * Event posted on the EventBus for the game activity's onCreate.
 */
public class GameActivityOnCreateCalled {
}
