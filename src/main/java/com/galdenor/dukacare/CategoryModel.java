/*
 * Holds one category from the category/fetch reply: its ID, title, description and image URL, all
 * as text, set in the constructor and only read afterwards.
 */
package com.galdenor.dukacare;

public class CategoryModel {
    private String id;
    private String title;
    private String description;
    private String image;

    public CategoryModel(String id, String title, String description, String image) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
