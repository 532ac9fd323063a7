/*
 * Civil status option whose toString returns only civil_name, or null when unset.
 */
package com.renriza.model;

public class StatusCivil {
    public String civil_id;
    public String civil_name;

    @Override
    public String toString(){
        return civil_name;
    }
}
