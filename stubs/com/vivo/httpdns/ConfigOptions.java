package com.vivo.httpdns;

/** Stand-in for the HTTP-DNS SDK's options. */
public class ConfigOptions {

    private final String packageName;

    private ConfigOptions(Builder builder) {
        this.packageName = builder.packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public static class Builder {
        private String packageName;

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public ConfigOptions build() {
            return new ConfigOptions(this);
        }
    }
}
