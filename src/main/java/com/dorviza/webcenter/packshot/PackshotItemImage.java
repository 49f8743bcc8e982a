/*
 * Holds optional image output settings for a packshot item and sends itself to the formatter's
 * image overload. Every setting starts empty and becomes present once its setter is called. No
 * setter clears a value back to empty, so a formatter can tell unset from set by checking
 * presence.
 */
package com.dorviza.webcenter.packshot;

import java.util.Optional;

public class PackshotItemImage extends PackshotItem {

    /**
     * Optional.of rejects null, so passing null to setFileFormat or setResolutionUnit throws
     * instead of storing an empty value.
     */
    private Optional<String> fileFormat = Optional.empty();
    private Optional<Integer> width = Optional.empty();
    private Optional<Integer> height = Optional.empty();
    private Optional<Float> resolution = Optional.empty();
    private Optional<String> resolutionUnit = Optional.empty();
    private Optional<Boolean> transparent = Optional.empty();
    private Optional<Float> imageQuality = Optional.empty();

    public Optional<String> getFileFormat() {
        return fileFormat;
    }

    public void setFileFormat(String fileFormat) {
        this.fileFormat = Optional.of(fileFormat);
    }

    public Optional<Integer> getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = Optional.of(width);
    }

    public Optional<Integer> getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = Optional.of(height);
    }

    public Optional<Float> getResolution() {
        return resolution;
    }

    public void setResolution(float resolution) {
        this.resolution = Optional.of(resolution);
    }

    public Optional<String> getResolutionUnit() {
        return resolutionUnit;
    }

    public void setResolutionUnit(String resolutionUnit) {
        this.resolutionUnit = Optional.of(resolutionUnit);
    }

    public Optional<Boolean> getTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = Optional.of(transparent);
    }

    public Optional<Float> getImageQuality() {
        return imageQuality;
    }

    public void setImageQuality(float imageQuality) {
        this.imageQuality = Optional.of(imageQuality);
    }

    /**
     * The static type of this is PackshotItemImage, so the compiler binds this call to
     * format(PackshotItemImage).
     */
    @Override
    public void format(PackshotFormatter formatter) {
        formatter.format(this);
    }

}
