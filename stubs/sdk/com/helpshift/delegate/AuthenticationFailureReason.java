package com.helpshift.delegate;

/**
 * Stand-in for the support-chat SDK (not served by any registry): why a user was refused.
 */
public enum AuthenticationFailureReason {
}
