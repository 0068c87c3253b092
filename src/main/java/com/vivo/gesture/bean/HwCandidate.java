/*
 * Holds one recognition candidate: its confidence and its label.
 */
package com.vivo.gesture.bean;

public class HwCandidate {
    public float mProb; //可信度
    public  String mStr; //结果
}
