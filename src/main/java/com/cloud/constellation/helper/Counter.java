/*
 * Holds one mutable int, zero until set, with a plain getter and setter.
 */
package com.cloud.constellation.helper;

public class Counter {
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
