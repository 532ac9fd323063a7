package com.renriza.model;

/**
 * Field holder for the parent company of a place. The level is a string code compared as text.
 */
public class BigCompany {
    public String bigcompany_id;
    public String bigcompany_level;
    public String bigcompany_name_short;
}
