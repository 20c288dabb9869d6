package com.zf3.core.events;

/**
 * Event posted on the EventBus for a new intent reaching the game activity.
 */
public class NewIntentReceived {
}
