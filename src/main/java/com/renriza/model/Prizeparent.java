package com.renriza.model;

/**
 * Field holder for a special prize that groups several prizes. Quantity and ids are kept as
 * strings.
 */
public class Prizeparent {
    public String prizeparent_id;
    public String prizeparent_advisor_id;
    public String prizeparent_title;
    public String prizeparent_description;
    public String prizeparent_quantity;
    public String prizeparent_phone_redeemed;
    public String prizeparent_address_redeemed;
}
