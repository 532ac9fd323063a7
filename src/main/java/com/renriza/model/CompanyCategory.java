package com.renriza.model;

/**
 * Field holder for a company's category or service. click and fromCompany are set by the decoder,
 * not read from JSON; a non-null companycategory_error marks an error row built by the app.
 */
public class CompanyCategory {
    public String companycategory_id;
    public String companycategory_company_id;
    public String companycategory_name;
    public String companycategory_color;
    public String companycategory_image_url;
    public String companycategory_error;
    public boolean click;
    public boolean fromCompany;
}
