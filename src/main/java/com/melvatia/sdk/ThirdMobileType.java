/*
 * A NetworkType whose name is TYPE_THIRD_MOBILE and whose type id is 8.
 */
package com.melvatia.sdk;

class ThirdMobileType extends NetworkType {

    @Override
    public String getTypeName() {
        return "TYPE_THIRD_MOBILE";
    }

    @Override
    public int getTypeId() {
        return 8;
    }

}
