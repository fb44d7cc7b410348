package com.ralrebex.szxb.model;

/**
 * One feed image (feed_images entry of Content_Channel). The image_id is the image URL or id,
 * kept in ImageUrl's field; Serializable through BaseObject.
 */
public class Images extends ImageUrl {

    private static final long serialVersionUID = 1L;

    public String getImage_id() {
        return imageUrl;
    }

    public void setImage_id(String image_id) {
        this.imageUrl = image_id;
    }
}
