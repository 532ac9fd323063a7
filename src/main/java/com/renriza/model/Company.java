package com.renriza.model;

/**
 * Field holder for a company, a zone or a route. Flags, ids and coordinates are kept as strings.
 * isRoute is set by the app for route lists, and a non-null company_error marks an error row.
 */
public class Company {
    public String company_id;
    public String company_user_id;
    public String company_name;
    public String company_name_short;
    public String company_about;
    public String company_address;
    public String company_website;
    public String company_terms_url;
    public String company_activity_id;
    public String company_type_id;
    public String company_level;
    public String company_real;
    public String company_tabs;
    public String company_permission_post;
    public String company_augmented_reallity;
    public String company_color;
    public String company_picture_color;
    public String company_picture_url;
    public String company_picture_movil_url;
    public String company_cover_url;
    public String company_logo_url;
    public String company_logo_type;
    public String company_video_url;
    public String company_latitude;
    public String company_longitude;
    public String distance;
    public String rad;
    public String company_error;
    public boolean isRoute;
}
