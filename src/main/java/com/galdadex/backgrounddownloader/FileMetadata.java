/*
 * Stores caching data for a downloaded file as JSON, using Jackson, in a sidecar named after the
 * file with a ".meta" suffix. FromFile reads the sidecar and records the downloaded file's path;
 * WriteFile writes the current fields back to that sidecar. The worker sends the stored
 * Last-Modified value with its next request and rewrites the expiry date after each successful
 * response.
 */
package com.galdadex.backgrounddownloader;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Keeps the path out of the JSON, so it is recovered from the sidecar's own name when read.
 */
@JsonIgnoreProperties({ "relatedFilePath" })
public class FileMetadata {
    public String lastModificationDate;
    public String expirationDate;
    public long maxAge;
    // Keep below private as we don't want it to be a property of the serialized object.
    private String relatedFilePath;

    public FileMetadata(String relatedFilePath, String lastModificationDate, String expirationDate, long maxAge) {
        this.relatedFilePath = relatedFilePath;
        this.lastModificationDate = lastModificationDate;
        this.expirationDate = expirationDate;
        this.maxAge = maxAge;
    }

    // Constructor for use by ObjectMapper
    public FileMetadata() {
        this.relatedFilePath = null;
        // HTTP date format (e.g. Thu, 29 Apr 2021 14:00:00 GMT), independent of the user's locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Fields missing from the JSON keep these defaults: both dates set to the current time and
        // maxAge set to 0.
        this.lastModificationDate = dateFormat.format(Calendar.getInstance().getTime());
        this.expirationDate = this.lastModificationDate;
        this.maxAge = 0;
    }

    public static FileMetadata FromFile(String filePath) {
        try {
            java.io.File file = new java.io.File(filePath);
            if (file.exists() && file.isFile()) {
                // Jackson uses the no-argument constructor, then sets the public fields found in
                // the JSON.
                FileMetadata metadata = new ObjectMapper().readValue(file, FileMetadata.class);
                // Strip the ".meta" suffix to get the related file path.
                metadata.relatedFilePath = filePath.substring(0, filePath.length() - 5);

                return metadata;
            }
        }
        catch(Exception e) {
            Log.println(Log.ERROR, "Galdadex", "Error deserializing file metadata from file: " + filePath);
            e.printStackTrace();
        }

        // Returns null when the sidecar is missing, is not a regular file, or fails to parse.
        return null;
    }

    public void WriteFile() {
        try {
            // Overwrites any existing sidecar. Failures are only logged, so callers carry on
            // without knowing.
            new ObjectMapper().writeValue(new java.io.File(this.relatedFilePath + ".meta"), this);
        }
        catch(Exception e) {
            Log.println(Log.ERROR, "Galdadex", "Error serializing file metadata to file: " + this.relatedFilePath + ".meta");
            e.printStackTrace();
        }
    }
}
