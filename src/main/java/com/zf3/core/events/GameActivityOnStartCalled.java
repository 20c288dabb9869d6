package com.zf3.core.events;

/**
 * Event posted on the EventBus for the game activity's onStart.
 */
public class GameActivityOnStartCalled {
}
