/*
 * Plain bean carrying an int digit together with a string key and name. Each field is only stored
 * by its setter and returned by its getter, with no checks.
 */
package com.yy.web.webapi.numbermetadata.struct;

public class MetaItemStruct {
    private int digit;
    private String key;
    private String name;

    public int getDigit() {
        return digit;
    }

    public void setDigit(int digit) {
        this.digit = digit;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
