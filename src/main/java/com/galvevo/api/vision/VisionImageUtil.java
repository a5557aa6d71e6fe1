/*
 * Reads an image file fully and returns it as a data URL: data:image/<ext>;base64, followed by the
 * Base64 of the file's bytes. Both overloads follow the same steps, one starting from a File and
 * the other from a path string, and both reject null or a nonexistent file with
 * IllegalArgumentException.
 */
package com.galvevo.api.vision;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

public class VisionImageUtil {

    public static String loadImageAsBase64(File image) throws IOException {

        if (image == null) {
            throw new IllegalArgumentException("Image cannot be null!");
        }

        if (!image.exists()) {
            throw new IllegalArgumentException("Image file does not exist: " + image);
        }

        Path path = image.toPath();

        String extensionImage = path.toString();

        // The whole file is loaded into memory, and a read failure surfaces as IOException.
        byte[] imageBytes = Files.readAllBytes(path);

        String base64String = Base64.getEncoder().encodeToString(imageBytes);

        // The subtype is whatever follows the last dot of the full path. For example, /img/cat.png
        // gives data:image/png;base64,. With no dot, lastIndexOf returns -1 and the whole path is
        // used.
        extensionImage = "data:image/" + extensionImage.substring(extensionImage.lastIndexOf(".") + 1) + ";base64,";


        return extensionImage + base64String;
    }

    public static String loadImageAsBase64(String image) throws IOException {

        if (image == null) {
            throw new IllegalArgumentException("Image path cannot be null!");
        }

        Path path = Paths.get(image);

        File imageToFile = path.toFile();
        if (!imageToFile.exists()) {
            throw new IllegalArgumentException("Image file does not exist: " + image);
        }

        byte[] imageBytes = Files.readAllBytes(path);

        String base64String = Base64.getEncoder().encodeToString(imageBytes);

        // The same rule is applied to the string as passed, keeping its case: photo.JPG gives
        // data:image/JPG;base64,.
        String extensionImage = "data:image/" + image.substring(image.lastIndexOf(".") + 1) + ";base64,";

        return extensionImage + base64String;
    }
}
