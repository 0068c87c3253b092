/*
 * Keeps one shared Gson instance with two exclusion strategies driven by the GsonExclude
 * annotation. Its helpers turn JSON into a string map, a HandoffDevice or a HandoffDevice list,
 * and turn the map back into JSON. The serialize strategy reads serializeExclude and the
 * deserialize strategy reads deserializeExclude, so one annotation can hide a field in one
 * direction only.
 */
package com.vivo.handoff.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.vivo.handoff.core.annotation.GsonExclude;
import com.vivo.handoff.service.aidl.HandoffDevice;

import java.util.HashMap;
import java.util.List;

public class GsonUtil {
    public static Gson gson;

    static {
        // Built once in the static initializer; every helper below reuses it, so the exclusion
        // rules apply to all conversions.
        gson = new GsonBuilder()
                .addSerializationExclusionStrategy(new SkipSerializeExclusionStrategy())
                .addDeserializationExclusionStrategy(new SkipDeserializeExclusionStrategy())
                .create();
    }

    public static HashMap<String, String> acceptDockMessage(String messageBody) {
        // The anonymous TypeToken subclass keeps the generic type HashMap<String, String> at
        // runtime, which a plain class literal would lose.
        return gson.fromJson(messageBody, new TypeToken<HashMap<String, String>>() {
        }.getType());
    }

    public static String appDockMessage(HashMap<String, String> devices) {
        return gson.toJson(devices);
    }


    public static HandoffDevice getHandoffDevice(String messageBody) {
        return gson.fromJson(messageBody, HandoffDevice.class);
    }


    public static List<HandoffDevice> getHandoffDeviceList(String messageBody) {
        return gson.fromJson(messageBody, new TypeToken<List<HandoffDevice>>() {
        }.getType());
    }

    /**
     * 序列化跳过某Field
     */
    public static class SkipSerializeExclusionStrategy implements ExclusionStrategy {

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Fields and classes without GsonExclude are always serialized; annotated ones are
            // skipped only when serializeExclude returns true.
            GsonExclude gsonExclude = f.getAnnotation(GsonExclude.class);
            if (gsonExclude != null) {
                return gsonExclude.serializeExclude();
            }
            return false;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            GsonExclude gsonExclude = clazz.getAnnotation(GsonExclude.class);
            if (gsonExclude != null) {
                return gsonExclude.serializeExclude();
            }
            return false;
        }
    }

    /**
     * 反序列化跳过某Field
     */
    public static class SkipDeserializeExclusionStrategy implements ExclusionStrategy {

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // This mirrors the serialize rule but reads deserializeExclude, so a field can still
            // be written to JSON while being ignored when read back.
            GsonExclude gsonExclude = f.getAnnotation(GsonExclude.class);
            if (gsonExclude != null) {
                return gsonExclude.deserializeExclude();
            }
            return false;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            GsonExclude gsonExclude = clazz.getAnnotation(GsonExclude.class);
            if (gsonExclude != null) {
                return gsonExclude.deserializeExclude();
            }
            return false;
        }

    }

}
