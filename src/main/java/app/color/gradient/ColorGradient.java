/*
 * Blends two packed colors channel by channel; the constructor and both setters refresh the six
 * cached channel fields, and interpolate reads only those caches, so startColor or endColor
 * changed directly needs an updateChannels call.
 */
package app.color.gradient;

import android.graphics.Color;

/**
 * Helper class for obtaining colors from color gradient
 */
public class ColorGradient {

  public int startRed, startGreen, startBlue;
  public int endRed, endGreen, endBlue;
  public int startColor;
  public int endColor;

  public ColorGradient(int startColor, int endColor) {
    this.startColor = startColor;
    this.endColor = endColor;
    updateChannels();
  }

  public int interpolate(float t) {
    // Adding 0.5 before the cast rounds: red 0 to 255 at t 0.5 gives 127.5 + 0.5, so 128; the
    // result is opaque because Color.rgb has no alpha.
    int red = (int) (startRed + ((endRed - startRed) * t + 0.5));
    int green = (int) (startGreen + ((endGreen - startGreen) * t + 0.5));
    int blue = (int) (startBlue + ((endBlue - startBlue) * t + 0.5));
    return Color.rgb(red, green, blue);
  }

  public void setEndColor(int color) {
    this.endColor = color;
    updateChannels();
  }

  public void setStartColor(int color) {
    this.startColor = color;
    updateChannels();
  }

  public final void updateChannels() {
    this.startRed = Color.red(startColor);
    this.startBlue = Color.blue(startColor);
    this.startGreen = Color.green(startColor);
    this.endRed = Color.red(endColor);
    this.endBlue = Color.blue(endColor);
    this.endGreen = Color.green(endColor);
  }

}
