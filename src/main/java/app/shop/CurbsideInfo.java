/*
 * Holds a car's make and model and its colour as given, both fixed once built.
 */
package app.shop;

public class CurbsideInfo {
    private final String makeModel;
    private final String color;

    public CurbsideInfo(String makeModel, String color) {
        this.makeModel = makeModel;
        this.color = color;
    }

    public String getMakeModel() {
        return makeModel;
    }

    public String getColor() {
        return color;
    }
}
