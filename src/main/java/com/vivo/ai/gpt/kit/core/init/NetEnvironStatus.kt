/*
 * Names four network environments; each constructor string is accepted but not stored as a
 * property.
 */
package com.vivo.ai.gpt.kit.core.init

enum class NetEnvironStatus(value: String) {
    /**
     * 测试环境
     */
    TEST("test"),

    /**
     * 预发布环境
     */
    PRE("pre"),

    /**
     * 生产环境
     */
    PUB("pub"),

    /**
     * 开发环境
     */
    DEV("dev");
}
