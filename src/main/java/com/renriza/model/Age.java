package com.renriza.model;

/**
 * Field holder for one age range of the profile form. The id is kept as a string.
 */
public class Age {
    public String age_id;
    public String age_name;
}
