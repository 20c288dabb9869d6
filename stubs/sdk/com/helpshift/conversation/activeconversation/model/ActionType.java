package com.helpshift.conversation.activeconversation.model;

/**
 * Stand-in for the support-chat SDK (not served by any registry): an action a user clicked.
 */
public enum ActionType {
}
