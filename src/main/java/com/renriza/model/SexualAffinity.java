/*
 * Affinity option whose toString returns only affinity_name, or null when unset.
 */
package com.renriza.model;

public class SexualAffinity {
    public String affinity_id;
    public String affinity_name;

    @Override
    public String toString(){
        return affinity_name;
    }
}
