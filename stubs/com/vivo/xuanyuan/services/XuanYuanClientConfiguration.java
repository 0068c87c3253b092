package com.vivo.xuanyuan.services;

/** Stand-in for the vendor object-storage SDK's client settings (timeouts and connection modes). */
public class XuanYuanClientConfiguration {
    private int connectionTimeout;
    private int socketTimeout;
    private boolean domainMode;
    private boolean openSessionTicket;

    public static XuanYuanClientConfiguration getDefaultConfiguration() {
        return new XuanYuanClientConfiguration();
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void setDomainMode(boolean domainMode) {
        this.domainMode = domainMode;
    }

    public void setOpenSessionTicket(boolean openSessionTicket) {
        this.openSessionTicket = openSessionTicket;
    }
}
