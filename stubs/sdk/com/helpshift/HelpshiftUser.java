package com.helpshift;

/**
 * Stand-in for the support-chat SDK (not served by any registry): the player, by identifier and
 * email.
 */
public class HelpshiftUser {
    final String identifier;
    final String email;

    private HelpshiftUser(String identifier, String email) {
        this.identifier = identifier;
        this.email = email;
    }

    public static class Builder {
        private final String identifier;
        private final String email;

        public Builder(String identifier, String email) {
            this.identifier = identifier;
            this.email = email;
        }

        public HelpshiftUser build() {
            return new HelpshiftUser(identifier, email);
        }
    }
}
