package com.helpshift.support;

import java.util.Arrays;
import java.util.Map;

/**
 * Stand-in for the support-chat SDK (not served by any registry): custom data and tags sent with
 * a conversation.
 */
public class Metadata {
    private final Map<String, String> data;
    private final String[] tags;

    public Metadata(Map<String, String> data, String[] tags) {
        this.data = data;
        this.tags = tags;
    }

    @Override
    public String toString() {
        return data + " tags " + Arrays.toString(tags);
    }
}
