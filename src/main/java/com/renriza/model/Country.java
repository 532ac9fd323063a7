package com.renriza.model;

/**
 * One entry of the phone country picker: name, dialling code without "+", and short name.
 */
public class Country {
    public String name;
    public String code;
    public String short_name;

    /**
     * The closed spinner shows this text, so it gives the short name.
     */
    @Override
    public String toString() {
        return short_name;
    }
}
