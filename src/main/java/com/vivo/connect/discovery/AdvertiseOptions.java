/*
 * Holds the settings for one advertising session. Instances are built through the nested Builder,
 * because the no-argument constructor is private and every field setter on the class except two is
 * private. The Builder creates one instance up front, and each of its setters writes into that
 * instance, some after validating the argument first. build hands back that same instance. The
 * @SerializedName keys let Gson read and write the object as JSON under those names. After build,
 * the object's own public setters can change only changeData and pcCustomizedData, but further
 * Builder calls still change it because it is the same instance.
 */
package com.vivo.connect.discovery;

import com.google.gson.annotations.SerializedName;
import com.vivo.connect.utils.Preconditions;

import java.util.Arrays;

/**
 * An AdvertiseOptions is required for each advertising session. It specifies the advertising
 * Strategy, as well as other advertising options.
 *
 * 在每次广播会话中，需要设置 AdvertiseOptions 广播配置类。该配置类中设置了广播所需要的策略
 * 和广播信息 {@link Strategy} For each advertising session, you need to set the AdvertiseOptions
 * configuration class. The configuration class sets the strategy and other information required
 * for the broadcast
 *
 */

public final class AdvertiseOptions {
    /**
     * Default time-out, used unless Builder.setAdvertiseTimeOut is called: 15 * 60 * 1000 is
     * evaluated in int arithmetic as 900000 and then widened to long.
     */
    private static final long DEFAULT_ADVERTISE_TIMEOUT = 15 * 60 * 1000;
    /**
     * Upper bound on the customizedData length, enforced by Builder.setCustomizedData only when
     * the advertising type is 1.
     */
    private static final int MAX_CUSTOMIZED_DATA_LEN = 16;
    private static final String TAG = "AdvertiseOptionsTAG";

    /**
     * Defaults to 1600; Builder.setAdvertiseInterval replaces it only with a value checked against
     * 160 and 16777215.
     */
    @SerializedName("advertise_interval")
    private int advertiseInterval = 1600;
    @SerializedName("need_wake_up")
    private boolean needWakeUp = false;
    @AdvertisingType
    @SerializedName("advertise_type")
    private int advertiseType = 0;
    /**
     * The Builder never sets this field; it stays false unless the public setChangeData is called
     * or the JSON supplies it.
     */
    @SerializedName("changeData")
    private boolean changeData = false;

    /**
     * Null unless Builder.setCustomizedData is called. The array is stored by reference, so later
     * changes to the caller's array show up here and in getCustomizedData.
     */
    @SerializedName("customized_data")
    private byte[] customizedData;

    @SerializedName("time_out")
    private long advertiseTimeOut = DEFAULT_ADVERTISE_TIMEOUT;

    @SerializedName("screen_off_enable")
    private boolean screenOffEnable;
    @SerializedName("advertise_channel")
    private int advertiseChannel = 0;

    /**
     * Has no initializer, so strategy and deviceType are 0 until the Builder or deserialization
     * sets them.
     */
    @SerializedName("strategy")
    @Strategy
    private int strategy;

    @SerializedName("device_type")
    private int deviceType;
    /**
     * The Builder never sets this field, so it is null unless setPcCustomizedData is called or the
     * JSON supplies it.
     */
    @SerializedName("pcCustomizedData")
    private String pcCustomizedData;

    /**
     * Private, so outside code gets instances from the Builder, or from Gson, which can call a
     * private no-argument constructor reflectively.
     */
    private AdvertiseOptions() {
    }

    private void setAdvertiseChannel(int advertiseChannel) {
        this.advertiseChannel = advertiseChannel;
    }

    private void setAdvertiseInterval(int advertiseInterval) {
        this.advertiseInterval = advertiseInterval;
    }

    private void setAdvertiseType(int advertiseType) {
        this.advertiseType = advertiseType;
    }

    private void setCustomizedData(byte[] customizedData) {
        this.customizedData = customizedData;
    }

    private void setDeviceType(int type) {
        this.deviceType = type;
    }

    private void setNeedWakeUp(boolean needWakeUp) {
        this.needWakeUp = needWakeUp;
    }

    private void setScreenOffEnable(boolean screenOffEnable) {
        this.screenOffEnable = screenOffEnable;
    }

    private void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    public int getAdvertiseChannel() {
        return advertiseChannel;
    }

    public int getAdvertiseInterval() {
        return advertiseInterval;
    }

    public long getAdvertiseTimeOut() {
        return advertiseTimeOut;
    }

    @AdvertisingType
    public int getAdvertiseType() {
        return advertiseType;
    }

    public boolean getChangeData() {
        return changeData;
    }

    public byte[] getCustomizedData() {
        return customizedData;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getPcCustomizedData() {
        return pcCustomizedData;
    }

    public int getStrategy() {
        return strategy;
    }

    public boolean isNeedWakeUp() {
        return needWakeUp;
    }

    public boolean isScreenOffEnable() {
        return screenOffEnable;
    }

    public void setChangeData(boolean changeData) {
        this.changeData = changeData;
    }

    public void setPcCustomizedData(String pcCustomizedData) {
        this.pcCustomizedData = pcCustomizedData;
    }

    @Override
    public String toString() {
        // Arrays.toString prints customizedData element by element and prints "null" for a null
        // array.
        return "AdvertiseOptions{" +
                "strategy=" + strategy +
                ", deviceType=" + deviceType +
                ", advertiseInterval=" + advertiseInterval +
                ", needWakeUp=" + needWakeUp +
                ", advertiseType=" + advertiseType +
                ", customizedData=" + Arrays.toString(customizedData) +
                ", advertiseTimeOut=" + advertiseTimeOut +
                ", screenOffEnable=" + screenOffEnable +
                ", advertiseChannel=" + advertiseChannel +
                ", pcCustomizedData=" + pcCustomizedData +
                ", pcCustomizedData=" + changeData +
                '}';
    }

    /**
     * Builder used to create an AdvertiseOptions instance.
     */
    public static final class Builder {
        /**
         * The single instance this builder writes into and later returns from build.
         */
        private AdvertiseOptions advertiseOptions;

        public Builder() {
            advertiseOptions = new AdvertiseOptions();
        }

        /**
         * Copies only deviceType and strategy from the given options. Every other field keeps the
         * defaults of a fresh instance, e.g. interval 1600 and time-out 900000, whatever the
         * source held.
         */
        public Builder(AdvertiseOptions options) {
            this();
            advertiseOptions.deviceType = options.deviceType;
            advertiseOptions.strategy = options.strategy;
        }

        /**
         * Builds the AdvertiseOptions instance.
         */
        public AdvertiseOptions build() {
            // Returns the same object rather than a copy, so setters called on this builder after
            // build still change the returned options.
            return advertiseOptions;
        }

        public Builder setAdvertiseChannel(int advertiseChannel) {
            advertiseOptions.setAdvertiseChannel(advertiseChannel);
            return this;
        }

        /**
         * Sets advertising interval.
         */
        public Builder setAdvertiseInterval(int advertiseInterval) {
            // The interval is checked by Preconditions against 160 and 16777215 (2^24 − 1) before
            // it is stored.
            Preconditions.checkArgumentInRange(advertiseInterval, 160,
                    16777215, "Advertise interval");
            advertiseOptions.setAdvertiseInterval(advertiseInterval);
            return this;
        }

        public Builder setAdvertiseTimeOut(long advertiseTimeOut) {
            // Zero passes this check; only negative values fail it.
            Preconditions.checkArgument(advertiseTimeOut >= 0,
                    "Time out value should not be negative.");
            advertiseOptions.advertiseTimeOut = advertiseTimeOut;
            return this;
        }

        /**
         * Sets advertising type and customized data used to build advertising packet.
         */
        public Builder setCustomizedData(@AdvertisingType int type, byte[] customizedData) {
            // type 1: customized advertising
            if (type == 1) {
                // With type 1, a null or empty array throws. For example, a 17-byte array also
                // throws below, while a 16-byte array is accepted.
                if (customizedData == null || customizedData.length == 0) {
                    throw new IllegalArgumentException("customized data cannot be empty when " +
                            "advertising type is customized");
                }
                if (customizedData.length > MAX_CUSTOMIZED_DATA_LEN) {
                    throw new IllegalArgumentException("Custom data cannot exceed 16 bytes");
                }
            }
            // Any type other than 1 skips both checks, so a null array or one longer than 16 bytes
            // is stored as given.
            advertiseOptions.advertiseType = type;
            advertiseOptions.customizedData = customizedData;
            return this;
        }

        public Builder setDeviceType(int type) {
            advertiseOptions.deviceType = type;
            return this;
        }

        public Builder setNeedWakeUp(boolean needWakeUp) {
            advertiseOptions.needWakeUp = needWakeUp;
            return this;
        }

        /**
         * Sets whether advertising is enabled while the screen is off.
         */
        public Builder setScreenOffEnable(boolean screenOffEnable) {
            advertiseOptions.setScreenOffEnable(screenOffEnable);
            return this;
        }

        public Builder setStrategy(@Strategy int strategy) {
            advertiseOptions.strategy = strategy;
            return this;
        }

    }
}
