/*
 * Plain data holder for one road record, all fields kept as strings.
 */
package com.renriza.model;

public class Road {
    public String road_id;
    public String road_name;
    public String road_error;
    public String road_color;
    public String road_available;
    public String road_type;
    public String road_horario;

}
