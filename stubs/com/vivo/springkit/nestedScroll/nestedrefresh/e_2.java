package com.vivo.springkit.nestedScroll.nestedrefresh;

/** Stand-in for the spring SDK's refresh listener (its short internal name): a() is called when a refresh starts. */
public interface e_2 {
    void a();
}
