/*
 * Plain data holder for one thematic category, with its type, color, icon and company ids.
 */
package com.renriza.model;

public class Thematic {
    public String thematic_id;
    public String thematic_name;
    public String thematic_type_id;
    public String thematic_color;
    public String thematic_iconography_id;
    public String thematic_company_id;
}
