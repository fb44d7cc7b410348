/*
 * Holds one name/value pair; the no-argument constructor leaves both null until the setters run.
 */
package com.ralrebex.szxb.model;

/**
 * One request parameter, a name/value pair.
 */
public class Parameter {

    private String name;
    private String value;

    public Parameter() {
    }

    public Parameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
