package com.renriza.model;

/**
 * Field holder for one photo of a product.
 */
public class ProductPhoto {
    public String productphoto_id;
    public String productphoto_product_id;
    public String productphoto_image_url;
}
