package com.android.notes.synergy.abstraction;

/**
 * 执行动作的消费者， E执行者的类型，V操作携带数据
 */
public interface IActionCustomer<E, V> {
    /**
     * 执行动作
     */
    void onAction(E source, V parcelData);
}
