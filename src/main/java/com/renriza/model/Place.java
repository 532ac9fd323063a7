package com.renriza.model;

/**
 * Field holder for a place. The related company, branch, parent company and user are nested
 * objects filled by the decoder from the place's siblings, and left null when absent.
 */
public class Place {
    public String place_id;
    public String place_name_id;
    public String place_type;
    public String place_type_id;
    public String place_category_name;
    public String place_area_name;
    public String place_companysubsidiary_id;
    public String place_image_360_url;
    public String place_latitude;
    public String place_longitude;
    public String place_chatbot;
    public Companysubsidiary companysubsidiary;
    public Company company;
    public BigCompany bigcompany;
    public User user;
}
