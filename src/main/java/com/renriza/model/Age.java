package com.renriza.model;

/**
 * Field holder for one age range of the profile form. The id is kept as a string.
 */
public class Age {
    public String age_id;
    public String age_name;

    /**
     * Returns only the name, so anything displaying this via toString shows age_name.
     */
    @Override
    public String toString(){
        return age_name;
    }
}
