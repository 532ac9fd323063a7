package com.renriza.cropiwa;

/**
 * Width-to-height proportion of a crop area, for example 4:3. Two ratios are equal when their
 * sides are equal.
 */
public class AspectRatio {

    private final int width;
    private final int height;

    public AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Width divided by height; 1 when the height is not positive.
     */
    public float getRatio() {
        return height > 0 ? (float) width / height : 1f;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AspectRatio)) return false;
        AspectRatio that = (AspectRatio) o;
        return width == that.width && height == that.height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + ":" + height;
    }
}
