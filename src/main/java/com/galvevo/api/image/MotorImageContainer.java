package com.galvevo.api.image;

/**
 * One generated image: its URL or its Base64 JSON content, as the requested format gives.
 */
public class MotorImageContainer {

    private final String url;
    private final String b64Json;

    /**
     * Either value may be null, and nothing checks that one is set.
     */
    MotorImageContainer(String url, String b64Json) {
        this.url = url;
        this.b64Json = b64Json;
    }

    public String getUrl() {
        return url;
    }

    public String getB64Json() {
        return b64Json;
    }

    @Override
    public String toString() {
        // Prints the whole Base64 content, however long.
        return "MotorImageContainer [url=" + url + ", b64Json=" + b64Json + "]";
    }
}
