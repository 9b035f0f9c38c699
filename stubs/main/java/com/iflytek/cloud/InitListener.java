/*
 * Stand-in for the iFlytek speech SDK's InitListener: told the code of a recognizer's start.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
