/*
 * Keeps one process-wide RoughSpecificResult built from JSON. It is loaded from SPUtils storage
 * with a built-in default and saved back on each accepted update. getConfig returns the in-memory
 * object, and setConfig replaces it and persists its JSON.
 */
package com.vivo.aisdk.ir.dispatch;

import com.vivo.aisdk.ir.vision.RoughSpecificResult;
import com.vivo.aisdk.support.SPUtils;
import com.vivo.aisdk.support.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DispatcherManager {

    private static final String DISPATCHER_MODE_KEY = "aisdk_v3_dispatcher_mode";

    /**
     * Holds a rough object with general, similar, food and product word lists and a specific
     * object with only similar and product lists.
     */
    private static final String DEFAULT_CONFIG_JSON = "{\"rough\":{\"general\":[\"标志\",\"瓶子\",\"袋装商品\",\"动物\",\"罐子\",\"盒子\",\"化妆品\",\"建筑\",\"交通工具\",\"昆虫\",\"猫\",\"鸟\",\"爬行动物\",\"犬\",\"人\",\"水生动物\",\"图文字画\",\"箱包\",\"鱼\",\"植物\"],\"similar\":[\"飞机\",\"船\",\"非机动车\",\"标志\",\"瓶子\",\"袋装商品\",\"动物\",\"罐子\",\"盒子\",\"化妆品\",\"建筑\",\"交通工具\",\"昆虫\",\"猫\",\"鸟\",\"爬行动物\",\"犬\",\"人\",\"水生动物\",\"图文字画\",\"箱包\",\"鱼\",\"植物\"],\"food\":[\"坚果\",\"食品\",\"食物\",\"蔬菜\",\"水果\"],\"product\":[\"办公用品\",\"标志\",\"表\",\"餐具\",\"船\",\"床上用品\",\"袋装商品\",\"灯\",\"电子产品\",\"飞机\",\"非机动车\",\"服装\",\"罐子\",\"盒子\",\"化妆品\",\"家电\",\"家具\",\"键盘\",\"洁具\",\"拉杆箱\",\"乐器\",\"瓶子\",\"生活杂物\",\"首饰配饰\",\"鼠标\",\"玩具\",\"下装\",\"箱包\",\"鞋袜\",\"婴儿车\",\"运动\",\"坚果\",\"食品\",\"食物\",\"蔬菜\",\"水果\"]},\"specific\":{\"similar\":[\"香烟\"],\"product\":[\"图文字画\",\"书画作品\",\"漫画\",\"书画\"]}}";

    /**
     * The holder class loads on the first getInstance call, so the constructor and its storage
     * read run once, lazily, under the JVM's class-initialization locking.
     */
    private static class InstanceHolder {
        private static DispatcherManager INSTANCE = new DispatcherManager();
    }

    public static DispatcherManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private RoughSpecificResult config;

    /**
     * The config stored under DISPATCHER_MODE_KEY is parsed when present; otherwise the built-in
     * default is parsed.
     */
    private DispatcherManager() {
        String json = SPUtils.readSp(DISPATCHER_MODE_KEY, DEFAULT_CONFIG_JSON);
        try {
            JSONObject object = new JSONObject(json);
            config = new RoughSpecificResult(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public RoughSpecificResult getConfig() {
        return config;
    }

    public void setConfig(RoughSpecificResult config) {
        // Null configs, and configs whose JSON StringUtils.isEmptyJSON treats as empty, are
        // ignored, keeping the previous config both in memory and in storage.
        if (config == null) {
            return;
        }

        JSONObject object = config.toJson();
        if (StringUtils.isEmptyJSON(object.toString())) {
            return;
        }

        // Memory is updated before storage; the stored text is what the constructor reads the next
        // time the singleton is created.
        this.config = config;
        SPUtils.writeSp(DISPATCHER_MODE_KEY, object.toString());
    }
}
