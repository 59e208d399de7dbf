/*
 * Instances come only from the static type factory, since the constructor is private, and the
 * final type field cannot change after creation.
 */
package com.fenvivio.dronebuddy.models;

/**
 * EventBus message; only its type is carried.
 */
public class MessageEvent {

    public enum Type {
        LoginStatusChanged,
        ShowTab,
        AdaptyStatusChanged,
        LocationPermissionGranted
    }

    private final Type type;

    private MessageEvent(Type type) {
        this.type = type;
    }

    public static MessageEvent type(Type type) {
        return new MessageEvent(type);
    }

    public Type getType() {
        return type;
    }
}
