package com.renriza.model;

/**
 * Field holder for a branch (subsidiary) of a company. relation is filled by the decoder from a
 * sibling object, and a non-null companysubsidiary_error marks an error row.
 */
public class Companysubsidiary {
    public String companysubsidiary_id;
    public String companysubsidiary_company_id;
    public String companysubsidiary_parent_id;
    public String companysubsidiary_name;
    public String companysubsidiary_address;
    public String companysubsidiary_tabs;
    public String companysubsidiary_image_url;
    public String companysubsidiary_image_cover_url;
    public String companysubsidiary_image_movil_url;
    public String companysubsidiary_latitude;
    public String companysubsidiary_longitude;
    public String company_picture_color;
    public String companysubsidiary_error;
    public Relation relation;
}
