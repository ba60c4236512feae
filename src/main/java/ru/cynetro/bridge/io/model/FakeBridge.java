/*
 * Plain bridge record: title and description plus En variants, coordinates, divorce-time text and
 * two image fields.
 */
package ru.cynetro.bridge.io.model;

public class FakeBridge {
    public String title;
    public String titleEn;
    public String divorceTime;
    public Double lat;
    public Double lng;
    public String imageNotDivorced;
    public String imageDivorced;
    public String description;
    public String descriptionEn;

}
