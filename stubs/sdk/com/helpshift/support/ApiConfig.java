package com.helpshift.support;

/**
 * Stand-in for the support-chat SDK (not served by any registry): how the support screens open.
 */
public class ApiConfig {
    private final Support.EnableContactUs enableContactUs;
    private final boolean enableFullPrivacy;
    private final Metadata customMetadata;

    private ApiConfig(Builder builder) {
        enableContactUs = builder.enableContactUs;
        enableFullPrivacy = builder.enableFullPrivacy;
        customMetadata = builder.customMetadata;
    }

    @Override
    public String toString() {
        return "contactUs " + enableContactUs + ", fullPrivacy " + enableFullPrivacy + ", metadata " + customMetadata;
    }

    /**
     * Only these three settings exist in this stub, while the real builder offers many more, so a
     * call to any other setter will not compile against it.
     */
    public static class Builder {
        private Support.EnableContactUs enableContactUs;
        private boolean enableFullPrivacy;
        private Metadata customMetadata;

        public Builder setEnableContactUs(Support.EnableContactUs enableContactUs) {
            this.enableContactUs = enableContactUs;
            return this;
        }

        public Builder setEnableFullPrivacy(boolean enableFullPrivacy) {
            this.enableFullPrivacy = enableFullPrivacy;
            return this;
        }

        public Builder setCustomMetadata(Metadata customMetadata) {
            this.customMetadata = customMetadata;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(this);
        }
    }
}
