/*
 * Plain data holder for one prize. It has string fields for ids, titles, captured text, redemption
 * phone and address, sequence, object type and state, plus nested parent, parent-user, advisor,
 * company, place and subsidiary objects.
 */
package com.renriza.model;

public class prize {
    public String prize_id;
    public String prize_advisor_id;
    public String prize_title;
    public String prize_title_captured;
    public String prize_phone_redeemed;
    public String prize_address_redeemed;
    public String prize_description_captured;
    public String prize_sequence;
    public String prize_object_type;
    public String prize_object_class;
    public prizeparentuser prizeparentuser;
    public Prizeparent prizeparent;
    public String prize_state_id;
    public Advisor advisor;
    public BigCompany bigcompany;
    public Place place;
    public Companysubsidiary companysubsidiary;
}
