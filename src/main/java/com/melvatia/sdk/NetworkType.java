package com.melvatia.sdk;

abstract class NetworkType {
    public abstract String getTypeName();

    public abstract int getTypeId();
}
