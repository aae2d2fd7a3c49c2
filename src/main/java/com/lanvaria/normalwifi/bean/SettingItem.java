/*
 * Pairs a row's label with a value of any type; both stay null until set.
 */
package com.lanvaria.normalwifi.bean;

/**
 * A name/value row of a settings list.
 */
public class SettingItem<T> {
    private String name;
    private T value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
