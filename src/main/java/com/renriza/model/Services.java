/*
 * Plain data holder for one service, with its company, advisor, image and website fields as
 * strings.
 */
package com.renriza.model;

public class Services {
    public String service_id;
    public String service_company_user_id;
    public String service_company_name;
    public String service_name;
    public String service_description;
    public String service_advisor_id;
    public String service_image_url;
    public String service_website;
}
