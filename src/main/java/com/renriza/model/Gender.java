package com.renriza.model;

/**
 * Field holder for one gender of the profile form. The id is kept as a string.
 */
public class Gender {
    public String gender_id;
    public String gender_name;
}
