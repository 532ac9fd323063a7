package com.renriza.model;

/**
 * Field holder for a product. The price is kept as text.
 */
public class Product {
    public String product_id;
    public String product_name;
    public String product_description;
    public String product_price;
    public String product_image_url;
    public String product_website;
}
