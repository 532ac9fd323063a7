package com.renriza.model;

/**
 * Field holder for one item of a profile gallery. gallery_is_like is "1" or "0", and the like
 * count is a number kept as text.
 */
public class Gallery {
    public String gallery_id;
    public String gallery_description;
    public String gallery_image_url;
    public String gallery_media_url;
    public String gallery_media_thumbnail;
    public String gallery_is_like;
    public String gallery_like_count;
}
