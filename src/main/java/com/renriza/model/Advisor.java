package com.renriza.model;

/**
 * Field holder for the advisor behind a prize. Names and urls are kept as raw strings.
 */
public class Advisor {
    public String advisor_role;
    public String advisor_name_privacity;
    public String advisor_image_profile_url;
    public String advisor_image_cover_url;
}
