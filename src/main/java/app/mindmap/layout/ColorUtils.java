/*
 * Provides static color helpers: preset colors kept both as ints and as CSS-style text,
 * conversions between color ints, hex strings, rgba text and a kiwi Color bean, and luma/chroma
 * projections. Tinting works in linear light: LinearColor decodes sRGB channels through
 * gammaToLinear, then mixWithBlack, mixWithWhite, shade and unshade scale or offset those values,
 * and toArgb re-encodes them with linearToGamma and clamps to 0..255. hexToKiwiColor and
 * parseHexRgb normalise hex the same way: strip '#', keep the last six digits, expand three-digit
 * shorthand and left-pad with zeros. The only shared state is the public static color fields.
 */
package app.mindmap.layout;

import android.graphics.Color;
import android.text.TextUtils;

import app.util.TextUtil;

public class ColorUtils {
    public static int accentColor = Color.rgb(100, 130, 240);
    public static int grayColor = Color.rgb(98, 98, 98);

    static {
        // 结果未被使用的颜色计算
        Color.rgb(150, 180, 240);
        Color.argb(0, 220, 0, 255);
        Color.rgb(71, 142, 222);
        Color.rgb(200, 216, 245);
        Color.rgb(80, 0, 255);

        // Static initialisers run in source order, but the field declarations below carry no
        // initialiser, so they do not overwrite the values assigned here.
        greenRgbText = "rgb(0, 220, 0)";
        greenColor = Color.rgb(0, 220, 0);
        blueRgbText = "rgb(100, 130, 240)";
        blueColor = Color.rgb(100, 130, 240);
        
        // 浅蓝色
        lightBlueRgbText = "rgb(200, 216, 245)";
        lightBlueColor = Color.rgb(200, 216, 245);
        
        // 紫色
        purpleRgbText = "rgb(80, 0, 255)";
        purpleColor = Color.rgb(80, 0, 255);

        // 紫色半透明
        purpleAlphaRgbaText = "rgba(80, 0, 255, 0.2)";
        purpleAlphaColor = Color.argb(51, 80, 0, 255); // alpha = 0.2 * 255 ≈ 51
    }
    
    // Color name constants
    public static String purpleRgbText;
    public static int purpleColor;
    public static String purpleAlphaRgbaText;
    public static int purpleAlphaColor;
    public static String blueRgbText;
    public static int blueColor;
    public static String greenRgbText;
    public static int greenColor;
    public static String lightBlueRgbText;
    public static int lightBlueColor;

    /**
     * 颜色混合算法
     * ratio = 混合比例 (0.0-1.0)
     * color1 = 第一种颜色
     * color2 = 第二种颜色
     */
    public static int blendColors(float ratio, int color1, int color2) {
        final int r1 = Color.red(color1);
        final int b1 = Color.blue(color1);
        final int g1 = Color.green(color1);
        final int a1 = Color.alpha(color1);

        final int r2 = Color.red(color2);
        final int b2 = Color.blue(color2);
        final int g2 = Color.green(color2);
        final int a2 = Color.alpha(color2);

        // 线性插值混合颜色
        int alpha = (int) (a1 + ratio * (a2 - a1));
        int red = (int) (r1 + ratio * (r2 - r1));
        int green = (int) (g1 + ratio * (g2 - g1));
        int blue = (int) (b1 + ratio * (b2 - b1));

        return Color.argb(alpha, red, green, blue);
    }


    /**
     * Convert from RGB to YUV.
     */
    public static void toYiq(int accentColor, double[] result) {
        final int r = Color.red(accentColor);
        final int g = Color.green(accentColor);
        final int b = Color.blue(accentColor);

        // Fills result[0..2] with luma and two chroma differences from the 0-255 channels,
        // ignoring alpha; result needs at least three slots. Any gray has zero chroma: white gives
        // Y 255, U (-0.147-0.289+0.436)*255 = 0 and V (0.615-0.515-0.1)*255 = 0.
        result[0] = (0.299 * r) + (0.587 * g) + (0.114 * b);
        result[1] = (-0.147 * r) + (-0.289 * g) + (0.436 * b);
        result[2] = (0.615 * r) + (-0.515 * g) + (-0.1 * b);
    }

    /**
     * Convert from hex to YUV.
     */
    public static void hexToYiq(String hex, double[] result) {
        // Blank input and a lone '#' are read as black, and only the last six digits count, so
        // "#80ff0000" is read as ff0000. With no padding or shorthand expansion, the input needs
        // six hex digits for the fixed substrings below.
        if (TextUtil.isBlank(hex) || hex.equals("#")) hex = "000000";
        if (hex.charAt(0) == '#') hex = hex.substring(1);
        if (hex.length() > 6) hex = hex.substring(hex.length() - 6);

        final int r = Integer.parseInt(hex.substring(0, 2), 16);
        final int g = Integer.parseInt(hex.substring(2, 4), 16);
        final int b = Integer.parseInt(hex.substring(4, 6), 16);

        result[0] = (0.299 * r) + (0.587 * g) + (0.114 * b);
        result[1] = (-0.147 * r) + (-0.289 * g) + (0.436 * b);
        result[2] = (0.615 * r) + (-0.515 * g) + (-0.1 * b);
    }

    /**
     * Converts a linear color value to a gamma color value.
     */
    public static float linearToGamma(float linear) {
        // Applies the sRGB encoding curve, a linear segment up to 0.0031308 and a 1/2.4 power
        // above it, clamped to 0..1. Example: 0.5 gives 0.5^(1/2.4) ≈ 0.7492, times 1.055 minus
        // 0.055 ≈ 0.7354.
        if (linear < 0.0) {
            return 0;
        }
        if (linear <= 0.0031308f) {
            return 12.92f * linear;
        }
        if (linear < 1) {
            return (float) (Math.pow(linear, (1.0 / 2.4)) * 1.055 - 0.055);
        }
        return 1;
    }

    public static float gammaToLinear(float gamma) {
        if (gamma < 0.0) {
            return 0;
        }
        // Inverse of linearToGamma and also clamped to 0..1. Example: 0.5 gives (0.555/1.055)^2.4
        // ≈ 0.214, so a mid-gray code carries about a fifth of full light.
        if (gamma <= 0.04045) {
            return gamma / 12.92f;
        }
        if (gamma < 1) {
            return (float)Math.pow((gamma + 0.055) / 1.055, 2.4);
        }
        return 1;
    }

    /**
     * Holds one color's RGB as linear-light floats that the mix and shade helpers rewrite in
     * place. Alpha is not stored, so toArgb takes it from the int it is given.
     */
    public static class LinearColor {
        public float redLinear;
        public float greenLinear;
        public float blueLinear;

        public LinearColor(int argb) {
            // Channels are scaled to 0..1 first because gammaToLinear clamps anything at or above
            // 1; raw 0..255 values would all turn into 1.
            redLinear = Color.red(argb) / 255.0f;
            greenLinear = Color.green(argb) / 255.0f;
            blueLinear = Color.blue(argb) / 255.0f;
            redLinear = gammaToLinear(redLinear);
            greenLinear = gammaToLinear(greenLinear);
            blueLinear = gammaToLinear(blueLinear);
        }

        public int toArgb(int alphaargb) {
            float redGamma = linearToGamma(redLinear);
            float greenGamma = linearToGamma(greenLinear);
            float blueGamma = linearToGamma(blueLinear);

            // Math.round rather than truncation, so the 0.7354 from mid linear light becomes 187.5
            // and then 188.
            int r = Math.round(redGamma * 255.0f);
            if (r < 0) r = 0;
            if (r > 255) r = 255;

            int g = Math.round(greenGamma * 255.0f);
            if (g < 0) g = 0;
            if (g > 255) g = 255;

            int b = Math.round(blueGamma * 255.0f);
            if (b < 0) b = 0;
            if (b > 255) b = 255;

            return Color.argb(Color.alpha(alphaargb), r, g, b);
        }
    }

    /**
     * Convert from color integer to rgba string.
     */
    public static String toRgbaString(int color) {
        // Channels are written without spaces and alpha as a 0..1 fraction: opaque gives 1.0 and
        // alpha 128 gives about 0.50196.
        return "rgba("+Color.red(color)+","+ Color.green(color)+","+ Color.blue(color)+","+ (Color.alpha(color) *1f/255)+")";
    }

    /**
     * Convert from color integer to hex string.
     */
    public static String colorToHex(int color) {
        // Integer.toHexString gives eight digits for a color with a high alpha byte, and the loop
        // below drops leading digits until six remain, so 0xff6482f0 becomes "#6482f0" and alpha
        // is lost; 0xff is padded to "#0000ff".
        if(color==0){
            return "#000000";
        }
        String result = Integer.toHexString(color).toLowerCase();

        while (result.length() < 6) {
            result = "0" + result;
        }

        while (result.length() >= 7) {
            result = result.substring(1);
        }
        return "#" + result;
    }

    /**
     * Convert from color integer to hex string.
     */
    public static String colorToHexOrWhite(int color) {
        // Same conversion as colorToHex except that 0, fully transparent black, maps to white;
        // other colors with alpha 0 still keep their RGB digits.
        if(color==0){
            return "#ffffff";
        }
        String result = Integer.toHexString(color).toLowerCase();

        while (result.length() < 6) {
            result = "0" + result;
        }

        while (result.length() >= 7) {
            result = result.substring(1);
        }
        return "#" + result;
    }

    /**
     * Convert from color integer to ARGB hex string.
     */
    public static String toArgbHex(int color) {
        // Each channel is padded separately, so the result is always "#aarrggbb": 0x0a0b0c0d
        // becomes "#0a0b0c0d".
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        String alphaHex = Integer.toHexString(alpha);
        String redHex = Integer.toHexString(red);
        String greenHex = Integer.toHexString(green);
        String blueHex = Integer.toHexString(blue);

        if (alphaHex.length() < 2) alphaHex = "0" + alphaHex;
        if (redHex.length() < 2) redHex = "0" + redHex;
        if (greenHex.length() < 2) greenHex = "0" + greenHex;
        if (blueHex.length() < 2) blueHex = "0" + blueHex;

        return "#" + alphaHex + redHex + greenHex + blueHex;
    }

    /**
     * Convert from kiwi Color object to hex string.
     */
    public static String kiwiColorToHex(com.melnoro.edbean.kiwi.Color color) {
        int alpha = 0;
        // An absent alpha leaves the top byte zero, and masking with 0xFF confines each component
        // to one byte before shifting. colorIntToHex then keeps six digits, so the result is
        // "#rrggbb".
        if (color._getAlpha() != null) {
            alpha = (color.getAlpha() & 0xFF) << 24;
        }
        int red = (color.getRed() & 0xFF) << 16;
        int green = (color.getGreen() & 0xFF) << 8;
        int blue = (color.getBlue() & 0xFF);

        int argb = alpha | red | green | blue;

        return ColorUtils.colorIntToHex(argb);
    }

    /**
     * Get darker HSV color.
     */
    public static int darkenHsv(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Value drops by a fixed 0.2, not a proportion, so 1.0 becomes 0.8;
        // Color.HSVToColor(float[]) returns an opaque color, so the input alpha is not kept.
        hsv[2] = hsv[2] - 0.2f;
        return Color.HSVToColor(hsv);
    }

    /**
     * Convert from hex string to kiwi Color format.
     */
    public static com.melnoro.edbean.kiwi.Color hexToKiwiColor(String hex) {
        com.melnoro.edbean.kiwi.Color result = new com.melnoro.edbean.kiwi.Color();
        if (hex == null || hex.length() == 0) {
            result.setRed(0x00);
            result.setGreen(0x00);
            result.setBlue(0x00);

            return result;
        }

        if (hex.charAt(0) == '#') hex = hex.substring(1);

        // With seven to nine digits, the leading ones beyond six are alpha: "80ff0000" gives alpha
        // 128, then red 255, green 0, blue 0. Shorter input leaves alpha unset, as does null or
        // empty input.
        if (hex.length() >= 7 && hex.length() <= 9) {
            int alphaLen = hex.length() - 6;
            String subAlpha = hex.substring(0, alphaLen);
            int alpha = Integer.parseInt(subAlpha, 16);
            result.setAlpha(alpha);
        }

        if (hex.length() > 6) {
            hex = hex.substring(hex.length() - 6);
        } else if (hex.length() == 3) {
            char r = hex.charAt(0);
            char g = hex.charAt(1);
            char b = hex.charAt(2);

            hex = String.valueOf(r) + r + g + g + b + b;
        }

        while (hex.length() < 6) {
            hex = "0" + hex;
        }

        int r = Integer.parseInt(hex.substring(0, 2), 16);
        int g = Integer.parseInt(hex.substring(2, 4), 16);
        int b = Integer.parseInt(hex.substring(4, 6), 16);

        result.setRed(r);
        result.setGreen(g);
        result.setBlue(b);

        return result;
    }

    public static void parseHexRgb(String hex, int[] output) {
        // Same normalisation as hexToKiwiColor without the alpha step. output needs three slots,
        // and non-hex digits throw NumberFormatException.
        if (TextUtil.isBlank(hex) || hex.equals("#")) hex = "000000";
        if (hex.charAt(0) == '#') hex = hex.substring(1);

        if (hex.length() > 6) {
            hex = hex.substring(hex.length() - 6);
        } else if (hex.length() == 3) {
            char r = hex.charAt(0);
            char g = hex.charAt(1);
            char b = hex.charAt(2);

            hex = String.valueOf(r) + r + g + g + b + b;
        }

        while (hex.length() < 6) {
            hex = "0" + hex;
        }

        int r = Integer.parseInt(hex.substring(0, 2), 16);
        int g = Integer.parseInt(hex.substring(2, 4), 16);
        int b = Integer.parseInt(hex.substring(4, 6), 16);

        output[0] = r;
        output[1] = g;
        output[2] = b;
    }

    //reverses mixWithBlack by dividing by (1 - shade) in linear RGB space.
    public static int shade(int c, float shade) {
        // Dividing by (1 - shade) brightens in linear light: shade 0.5 turns a linear 0.2 into
        // 0.4, and results past 1 encode as 255.
        if (shade == 0) return c;

        float complement = 1f - shade;

        LinearColor linearColor = new LinearColor(c);
        linearColor.redLinear = linearColor.redLinear / complement;
        linearColor.greenLinear = linearColor.greenLinear / complement;
        linearColor.blueLinear = linearColor.blueLinear / complement;

        return linearColor.toArgb(c);
    }

    //reverses mixWithWhite in linear RGB space
    public static int unshade(int c, float shade) {
        // Solves mixWithWhite's L' = s + (1 - s)L for L: with s 0.5, a linear 0.6 returns to (0.6
        // - 0.5) / 0.5 = 0.2. Channels below s go negative and encode as 0.
        if (shade == 0) return c;

        LinearColor linearColor = new LinearColor(c);
        linearColor.redLinear = (linearColor.redLinear - shade) / (1f - shade);
        linearColor.greenLinear = (linearColor.greenLinear - shade) / (1f - shade);
        linearColor.blueLinear = (linearColor.blueLinear - shade) / (1f - shade);

        return linearColor.toArgb(c);
    }

    // Left-pads short hex colors with zeros and keeps the last six digits of long ones
    public static String normalizeHex(String normalized) {
        // Expects a leading '#' and leaves length 7 untouched. Short input is zero-padded without
        // shorthand expansion, so "#fff" becomes "#000fff", and "#80ff0000" keeps its last six
        // digits as "#ff0000".
        if (normalized.length() < 7) {
            normalized = normalized.substring(1);
            while (normalized.length() < 6) {
                normalized = "0" + normalized;
            }
            normalized = "#" + normalized;
        } else if (normalized.length() > 7) {
            normalized = "#" + normalized.substring(normalized.length() - 6);
        }
        return normalized;
    }

    /**
     * Convert from color integer to hex string.
     */
    public static String colorIntToHex(int color) {
        if(color==0){
            return "#000000";
        }
        String result = Integer.toHexString(color).toLowerCase();

        while (result.length() < 6) {
            result = "0" + result;
        }

        while (result.length() >= 7) {
            result = result.substring(1);
        }
        return "#" + result;
    }

    /**
     * color转换为8位十六进制字符串
     */
    public static String colorToHexArgb(int color) {
        // Pads to eight digits so alpha always shows: 0xffff0000 gives "#ffff0000" and 0xff00
        // gives "#0000ff00".
        String result = Integer.toHexString(color).toLowerCase();

        while (result.length() < 8) {
            result = "0" + result;
        }

        return "#" + result;
    }
    /**
     * 十六进制颜色字符串转换为color
     */
    public static int parseColorString(String color){
        int c=0;
        // Null, empty and any length other than 4, 7, 8 or 9 after the '#' is added return 0.
        // Color.parseColor throws IllegalArgumentException on non-hex digits.
        if(color!=null && color.length()>0){
            if(!color.startsWith("#")){
                color="#"+color;
            }
            if(color.length()==9||color.length()==7){//#rrggbb or #aarrggbb
                c=Color.parseColor(color);
            }else if(color.length()==8){//7 hex digits, pad with a leading 0
                StringBuilder sb=new StringBuilder(color);
                // Seven digits get a leading zero, so "#1234567" parses as "#01234567", with alpha
                // 0x01.
                sb.insert(1,"0");
                c=Color.parseColor(sb.toString());
            }else if(color.length()==4){//#rgb shorthand
                StringBuilder sb=new StringBuilder();
                sb.append("#");
                for(int i=1;i<color.length();i++)
                {
                    sb.append(color.charAt(i)).append(color.charAt(i));
                }
                c=Color.parseColor(sb.toString());
            }
        }
        return c;
    }

    //Mixes color with black in linear RGB space.
    //mix is interpreted as a percent. 1.0f = black, and 0.0f = no change.
    public static int mixWithBlack(int c, float mix) {
        // Scaling happens in linear light, so white at mix 0.5 becomes linear 0.5 and encodes to
        // about 188 per channel, not 128.
        if (mix == 0) return c;

        LinearColor linearColor = new LinearColor(c);
        linearColor.redLinear = (1f - mix) * linearColor.redLinear;
        linearColor.greenLinear = (1f - mix) * linearColor.greenLinear;
        linearColor.blueLinear = (1f - mix) * linearColor.blueLinear;

        return linearColor.toArgb(c);
    }


    // Mixes color with white in linear RGB space.
    // mix is interpreted as a percent. 1.0f = white, and 0.0f = no change.
    public static int mixWithWhite(int c, float mix) {
        // Black at mix 0.5 becomes linear 0.5 and so encodes to 188; mix 1 gives white, and alpha
        // always comes from c.
        if (mix == 0) return c;

        LinearColor linearColor = new LinearColor(c);
        linearColor.redLinear = mix + (1f - mix) *  linearColor.redLinear;
        linearColor.greenLinear = mix + (1f - mix) * linearColor.greenLinear;
        linearColor.blueLinear = mix + (1f - mix) * linearColor.blueLinear;

        return linearColor.toArgb(c);
    }

    public static String toCssColor(String color) {
        // Empty input and an explicit alpha of zero both return an empty string. "ffff0000" has
        // alpha 255 and is trimmed to "#ff0000", while "80ff0000" keeps all eight digits; six
        // digits just get '#'.
        if (TextUtils.isEmpty(color)) return "";
        if (color.charAt(0) == '#') color = color.substring(1);

        int alpha = 255;
        if (color.length() >= 7 && color.length() <= 9) {
            int alphaLen = color.length() - 6;
            String subAlpha = color.substring(0, alphaLen);
            alpha = Integer.parseInt(subAlpha, 16);
        }
        if (alpha == 0) return "";

        if (alpha == 255) {
            if (color.length() > 6) {
                color = color.substring(color.length() - 6);
            }
            return "#" + color;
        }

        return "#" + color;
    }
}
