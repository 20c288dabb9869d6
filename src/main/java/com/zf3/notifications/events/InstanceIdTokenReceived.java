/*
 * Event that carries a refreshed messaging token to EventBus subscribers.
 */
package com.zf3.notifications.events;

public class InstanceIdTokenReceived {
    public final String token;

    public InstanceIdTokenReceived(String token) {
        this.token = token;
    }
}
