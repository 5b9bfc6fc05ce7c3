/*
 * Keeps an ordered list of Photo objects, filled through the constructors or add and read back by
 * zero-based index.
 */
package com.norritec.app.eqioz.online.model;

import java.util.ArrayList;

public class Album {

    private ArrayList<Photo> photos;

    public Album() {
        photos = new ArrayList<Photo>();
    }
    
    public Album(Photo photo) {
        photos = new ArrayList<Photo>();
        photos.add(photo);
    }

    public Album(String hostUrl, String imageName) {
        photos = new ArrayList<Photo>();
        Photo photo = new Photo(hostUrl, imageName);
        photos.add(photo);
    }
    
    public void add(Photo photo) {
        photos.add(photo);
    }
    
    public void add(String hostUrl, String imageName) {
        Photo photo = new Photo(hostUrl, imageName);
        photos.add(photo);
    }
    
    public Photo getPhoto(int i) {
        return photos.get(i);
    }
    
    /**
     * Joins host and image by plain concatenation with no separator added. Like the other getters,
     * an index outside 0 to getPhotoCount()-1 throws from ArrayList.get.
     */
    public String getPhotoUrl(int i) {
        Photo photo = photos.get(i);
        return photo.getHost() + photo.getImage();
    }

    public String getPhotoTitle(int i) {
        Photo photo = photos.get(i);
        return photo.getTitle();
    }

    public String getPhotoDetail(int i) {
        Photo photo = photos.get(i);
        return photo.getDetail();
    }

    public int getPhotoCount() {
        return photos.size();
    }
}
