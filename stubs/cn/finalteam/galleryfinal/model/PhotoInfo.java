package cn.finalteam.galleryfinal.model;

/**
 * Stand-in for the gallery picker's result: the path of a chosen image.
 */
public class PhotoInfo {
    private final String photoPath;

    public PhotoInfo(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }
}
