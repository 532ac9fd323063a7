package com.renriza.model;

/**
 * Field holder for one search category. An entry with a null id is an empty filler tile.
 */
public class Category {
    public String companycategory_id;
    public String companycategory_name;
    public String companycategory_iconografia_id;
}
