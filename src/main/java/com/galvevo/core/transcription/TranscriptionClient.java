/*
 * Sends an audio file to an HTTP endpoint as a multipart POST and streams the reply straight into
 * an output file. transcribe checks that the input exists, and uploadFile builds the whole body in
 * memory through writeFilePart and writeField. It then sends the body with a header carrying the
 * API key and, on status 200, lets stripLines rewrite the output. The status of the latest call
 * stays in statusCode for getStatusCode.
 */
package com.galvevo.core.transcription;

import com.galvevo.api.ChatMotor;
import com.galvevo.api._WrapperChatMotor;
import com.galvevo.util.FrameworkDebug;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FileUtils;

/**
 * TranscriptionClient
 * Sends audio files as a multipart request and stores the response in a file
 */
class TranscriptionClient 
{

    private static final int[] KEY = {67, 117, 44, 3, 57, 45, 106};

    private static final String[] strings = new String[61];

    // strings are stored XOR-encoded in two length-prefixed blocks
    static {
        // The first block's parts start at length 10. The returned index is the next free slot, so
        // the second block, whose parts start at length 12, appends after the first.
        int count = decode(strings, 0, "", 10);
        decode(strings, count, "", 12);
    }

    /**
     * Each part is XORed against KEY, and the character after it gives the next part's length.
     * With a first length of 10, characters 0 to 9 form the part and character 10 holds the next
     * length, say 5, so the next part is characters 11 to 15. The method returns the index after
     * the last slot it filled.
     */
    private static int decode(String[] target, int index, String encoded, int partLength) {
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ KEY[j % 7]);
            }
            target[index++] = new String(chars).intern();
            pos += partLength;
            if (pos >= encoded.length()) {
                return index;
            }
            partLength = encoded.charAt(pos);
        }
    }
    
    private String aiModel = null;
    private String apiKey = null;
    private HttpClient httpClient = null;
    /**
     * Holds the status of the most recent completed send and is 0 before any.
     */
    private int statusCode;

    public static final boolean debug = FrameworkDebug.isSet(TranscriptionClient.class);

    /**
     * The form field value is the 27 table entries joined with strings[35], computed once per
     * class load.
     */
    public static final String separator = String.join(strings[35], 
        List.of(
            strings[26], strings[10], strings[2], strings[18], strings[0], strings[16],
            strings[47], strings[54], strings[20], strings[7], strings[25], strings[50],
            strings[11], strings[21], strings[56], strings[3], strings[51], strings[48],
            strings[27], strings[57], strings[34], strings[14], strings[17], strings[60],
            strings[37], strings[23], strings[1]
        )
    );

    /**
     * Fixed once per class load and shared by every instance, so the Content-Type header and each
     * part delimiter always carry the same value.
     */
    private static final String boundary = strings[8] + System.currentTimeMillis();

    public TranscriptionClient(ChatMotor motor, String aiModel) 
    {
        Objects.requireNonNull(motor, strings[53]);
        Objects.requireNonNull(aiModel, strings[33]);

        // extract API key from ChatMotor
        this.apiKey = _WrapperChatMotor.getApiKey(motor);
        this.aiModel = aiModel;

        this.httpClient = motor.httpClient();
        
        // create http client if needed
        if (httpClient == null) {
            // Falls back to a default client when the motor supplies none.
            httpClient = HttpClient.newBuilder().build();
        }

    }    

    /**
     * Emits one form part: the delimiter line, two header lines, a blank line and the value.
     * getBytes uses the platform default charset.
     */
    private void writeField(ByteArrayOutputStream out, String name, String value) throws IOException {
        String crlf = strings[19];
        out.write((
            strings[45] + boundary + crlf +
            strings[30] + name + "" + crlf +
            strings[31] + crlf + crlf +
            value + crlf
        ).getBytes());
    }

    private void writeFilePart(ByteArrayOutputStream out, String name, String fileName, InputStream inputStream) throws IOException {
        String crlf = strings[12];
        out.write((
            strings[4] + boundary + crlf +
            strings[5] + name + strings[58] + fileName + "" + crlf +
            strings[6] + crlf + crlf
        ).getBytes());
        // Copies the raw file bytes; the trailing CRLF keeps them separate from the next
        // delimiter.
        inputStream.transferTo(out); // Java 9+
        out.write(crlf.getBytes());
    }

    // add a file to upload
    private void uploadFile(String separator, File inFile, File outFile, boolean speakerSeparation) throws IOException, InterruptedException 
    {
        log(strings[52] + inFile.getName());

        // Multipart Body bauen
        var out = new ByteArrayOutputStream();
        // The whole file is buffered in memory, and try-with-resources closes the stream once its
        // bytes are copied.
        try (InputStream input = new FileInputStream(inFile))
        {
            writeFilePart(out, strings[43], inFile.getName(), input);
        }
        writeField(out, strings[15], aiModel);
        writeField(out, strings[9], speakerSeparation ? strings[41] : strings[46]);
        writeField(out, strings[28], separator);
        // Closes the body by placing the delimiter marker on both sides of the boundary.
        out.write((strings[45] + boundary + strings[45]).getBytes());
    
    // Request building
    var request = HttpRequest.newBuilder().uri(URI.create(strings[36]))
        .header(strings[59], strings[40] + boundary)
        .header(strings[24], strings[13] + apiKey)
        .POST(HttpRequest.BodyPublishers.ofByteArray(out.toByteArray()))
        .build();
    
    // file download
    var response = httpClient.send(request, HttpResponse.BodyHandlers.ofFile(outFile.toPath()));

    log(strings[38] + response.statusCode());
    
    // Stored before filtering, so the status is kept even if stripLines throws.
    statusCode = response.statusCode();

    // filter and save
    if (statusCode == 200) 
    {
        stripLines(outFile, speakerSeparation);   
    }
        
    }

    private void stripLines(File outFile, boolean speakerSeparation) throws IOException {
        // Without speaker separation the output is left exactly as received.
        if (speakerSeparation == false) return;

        var lines = FileUtils.readLines(outFile, strings[29]);
        var keep = new ArrayList<String>();
        for (String l : lines) {
            // Only lines containing both markers lose every occurrence of strings[55]. All other
            // lines, and the line count, stay unchanged.
            if (l.contains(strings[42]) && l.contains(strings[49]))
                l = l.replace(strings[55], "");
            keep.add(l);
        }
        FileUtils.writeLines(outFile, strings[29], keep);
    }

    public void transcribe(File inFile, File outFile, boolean speakerSeparation) throws IOException 
    {
        // A null argument fails here on toString, before the null checks in transcribeFromPaths
        // run.
        transcribeFromPaths(inFile.toString(), outFile.toString(), speakerSeparation);
    }

    /**
     * Transcribe an audio file and write the response to the output file
     * @param audioFilePath Path to the audio file to transcribe
     * @param outFile Path of the file that receives the response
     * @param speakerSeparation enable speaker separation
     * @throws IOException if file cannot be read or API call fails
     */
    private void transcribeFromPaths(String audioFilePath, String outFile, boolean speakerSeparation) throws IOException 
    {

        Objects.requireNonNull(audioFilePath, strings[22]);
        Objects.requireNonNull(outFile, strings[44]);
    

        log(strings[32] + audioFilePath);
    
        File audioFile = new File(audioFilePath);
        // exists() is also true for a directory, which then fails when FileInputStream opens it.
        if (!audioFile.exists()) throw new IOException(strings[39] + audioFilePath);

        try {
            uploadFile(separator, audioFile, new File(outFile), speakerSeparation);
        
        } catch (InterruptedException e) {
            // The interrupt is wrapped so callers only deal with IOException.
            throw new IOException(e);
        }

    }

    public int getStatusCode() { return statusCode; }

    private static void log(String message) {
        if (debug) {
            // Prints only when debug was set for this class at class load.
            System.out.println(new Date() + " " + TranscriptionClient.class.getSimpleName() + " " + message);
        }
    }
}
