package forms.builder.config;

/**
 * Where the product images are served from (BaseImageUrls of the images download).
 */
public class ImageUrlConfig {
    public static String baseImageUrls;
}
