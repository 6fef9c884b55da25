/*
 * Holds one location's code, name, parents and address as plain mutable strings, which the address
 * details parser fills in.
 */
package ru.weltelor.android.location.library.model;

/**
 * Данные по местоположению: код, наименование, родительские объекты одной строкой и адрес.
 */
public final class AddressDetails {
    /**
     * Every field starts as an empty string, so a getter returns null only after a setter was
     * given null.
     */
    protected String code = "";
    protected String name = "";
    protected String parent = "";
    protected String address = "";

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
