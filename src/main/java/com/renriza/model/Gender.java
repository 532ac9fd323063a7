package com.renriza.model;

/**
 * Field holder for one gender of the profile form. The id is kept as a string.
 */
public class Gender {
    public String gender_id;
    public String gender_name;

    /**
     * Returns only the name, so anything displaying this via toString shows gender_name.
     */
    @Override
    public String toString(){
        return gender_name;
    }
}
