package com.dormebex.ldap.util;

import java.util.Vector;

public class ObjectArray {

    private Vector objects; // the caller's Vector itself, so values added to it later are seen

    public ObjectArray(Vector objects) {
        this.objects = objects;
    }

    public boolean containsIgnoreCaseString(String value) {
        for (int i = 0; i < objects.size(); i++) {
            Object o = objects.elementAt(i);
            if (o instanceof String && ((String) o).equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }
}
