package com.android.notes.utils;

import java.util.Objects;

/**
 * 三元组
 * @param <F> 第一个
 * @param <S> 第二个
 * @param <T> 第三个
 */
public class Triple<F, S, T> {
    public final F first;
    public final S second;
    public final T third;

    /**
     * 构造方法
     * @param first first 第一个对象
     * @param second second 第二个对象
     * @param third third 第三个对象
     */
    public Triple(F first, S second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public boolean equals(Object o) {
        // Compares any Triple, whatever its type arguments. Null fields are equal only to null.
        if (!(o instanceof Triple)) {
            return false;
        }
        Triple p = (Triple) o;
        return Objects.equals(p.first, first) && Objects.equals(p.second, second)
                && Objects.equals(p.third, third);
    }

    @Override
    public int hashCode() {
        // XOR ignores order, so Triple("a", "b", null) and Triple("b", "a", null) have the same
        // hash. Equal hashes from matching fields also cancel out: Triple(x, x, null) hashes to 0.
        return (null == first ? 0 : first.hashCode()) ^ (null == second ? 0 : second.hashCode())
                ^(null == third ? 0 : third.hashCode());
    }

    @Override
    public String toString() {
        return "Result{" + first + " " + second + " " + third + "}";
    }
}
