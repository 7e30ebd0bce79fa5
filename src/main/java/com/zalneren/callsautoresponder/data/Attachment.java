/*
 * Describes one message attachment and turns a stored message string into a list of them.
 * parseAttachments splits the string on "$" characters. Tokens prefixed "img:", "audio:" or
 * "video:" name assets that are copied into the app directory, and any other token is written out
 * as a text file. Each resulting attachment's url points at its copy. Static tables, filled once
 * when the class loads, map file extensions to MIME types and back.
 */
package com.zalneren.callsautoresponder.data;

import android.content.Context;
import android.net.Uri;

import com.zalneren.callsautoresponder.files.FileUtils;
import com.zalneren.logging.Logger;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

public class Attachment implements Serializable {

    private int id;

    /**
     * 1 - video
     * 2 - picture
     * 3 - audio
     * 4 - text
     */
    private int type;
    private String path;
    private String url;

    /**
     * A mapping from MIME type to file extension.
     */
    private static Map<String, String> mimeToExtension = new Hashtable<String, String>();

    /**
     * A mapping from file extension to MIME type.
     */
    private static Map<String, String> extensionToMime = new Hashtable<String, String>();

    static {
        // video types
        registerMimeType("mpeg", "video/mpeg");
        registerMimeType("mpg", "video/mpeg");
        registerMimeType("mpe", "video/mpeg");
        registerMimeType("mov", "video/quicktime");
        registerMimeType("qt", "");
        registerMimeType("wmv", "video/x-wmv");
        registerMimeType("flv", "video/x-flv");
        registerMimeType("mp4", "video/mp4");
        registerMimeType("3gp", "video/3gpp");
        registerMimeType("avi", "video/avi");
        registerMimeType("mmf", "application/vnd.smaf");
        // audio types
        registerMimeType("3ga", "audio/mp4");
        registerMimeType("mp3", "audio/x-mpeg");
        registerMimeType("m4a", "audio/x-m4a");
        registerMimeType("wma", "audio/x-ms-wma");
        // Registering an extension again replaces its earlier MIME type, so "wmv" resolves to
        // audio/x-ms-wmv, "wav" to audio/wav and "au" to audio/3gpp. The reverse table likewise
        // keeps the last extension for each type, e.g. video/mpeg gives "mpe".
        registerMimeType("wmv", "audio/x-ms-wmv");
        registerMimeType("wav", "audio/x-wav");
        registerMimeType("wav", "audio/wav");
        registerMimeType("au", "audio/basic");
        registerMimeType("au", "audio/3gpp");
        registerMimeType("amr", "audio/amr");
        registerMimeType("awb", "audio/amr-wb");
        registerMimeType("aac", "audio/aac");
        registerMimeType("mid", "audio/x-midi");
        // image types
        registerMimeType("gif", "image/gif");
        registerMimeType("png", "image/png");
        registerMimeType("bmp", "image/bmp");
        registerMimeType("jpg", "image/jpeg");
        registerMimeType("jpe", "image/jpeg");
        registerMimeType("jpeg", "image/jpeg");
        // video/3gpp was first mapped to "3gp"; this later call makes getExtensionForMimeType
        // return "3g2" for it.
        registerMimeType("3g2", "video/3gpp");
        // text types
        registerMimeType("txt", "text/plain");
    }

    public static ArrayList<Attachment> parseAttachments(Context context, long msgId, String message) {
        if (Logger.IS_DEBUG) Logger.debug("Attachment", "parseAttachments msgId " + msgId + " message " + message);

        ArrayList<Attachment> list = new ArrayList<Attachment>();
        // StringTokenizer treats each character of "$$" as a delimiter, so a single "$" also
        // splits, and runs of "$" produce no empty tokens; e.g. "img:a.png$$Hello" yields
        // "img:a.png" and "Hello".
        StringTokenizer tokenizer = new StringTokenizer(message, "$$");
        // Counts text tokens only, so text files are numbered 0, 1, 2 within a message while media
        // tokens leave the count alone.
        int index = 0;
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (Logger.IS_DEBUG) Logger.debug("Attachment", "next parse attachment token : " + token);

            Attachment attachment = new Attachment();
            String attPath;
            if (token.startsWith("img:")) {
                attachment.setType(2);
                attPath = stripPrefix(token, "img:");
            } else if (token.startsWith("audio:")) {
                attachment.setType(3);
                attPath = stripPrefix(token, "audio:");
            } else if (token.startsWith("video:")) {
                attachment.setType(1);
                attPath = stripPrefix(token, "video:");
            } else {
                attachment.setType(4);
                attPath = FileUtils.createAttachmentFileName(msgId, index);
                // Incremented before the file is written, so a text token whose write fails still
                // uses up its number.
                index++;
            }
            attachment.setPath(attPath);
            Uri uri = null;
            if (attachment.getType() == 4) {
                // create new txt file
                File filesDir = FileUtils.getStorageDir("attachments", -1);
                String url = FileUtils.writeTextFile(filesDir, attPath, token);
                if (url == null) {
                    continue;
                }
                attachment.setUrl(url);
            } else {
                // A media token whose asset cannot be copied is dropped, so the list can hold
                // fewer entries than there were tokens.
                uri = FileUtils.copyAssetToAppDir(context, attPath);
                if (uri == null) continue;
                attachment.setUrl(uri.toString());
            }
            list.add(attachment);
        }

        return list;
    }

    /**
     * Removes everything up to and including the first occurrence of key; callers pass only tokens
     * that start with it, so "img:a.png" gives "a.png".
     */
    private static String stripPrefix(String origin, String key) {
        String out = origin;
        int pos = origin.indexOf(key);
        if (pos >= 0) {
            out = origin.substring(pos + key.length());
        }
        return out;
    }

    private static void registerMimeType(String ext, String mime) {
        if (mimeToExtension == null) {
            mimeToExtension = new Hashtable<String, String>();
        }
        if (extensionToMime == null) {
            extensionToMime = new Hashtable<String, String>();
        }
        mimeToExtension.put(mime, ext);
        extensionToMime.put(ext, mime);
    }

    public static String getMimeTypeForExtension(String ext) {
        // Extensions are registered in lower case, so the lookup ignores case, e.g. "PNG" gives
        // image/png; an unknown extension gives null, and a null argument throws
        // NullPointerException.
        return extensionToMime.get(ext.toLowerCase());
    }

    public static String getExtensionForMimeType(String mime) {
        return mimeToExtension.get(mime.toLowerCase());
    }

    public Attachment() {
    }

    public Attachment(int id, String url, String path, int type) {
        this.id = id;
        this.type = type;
        this.path = path;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Attachment ");
        builder.append("id");
        builder.append(":");
        builder.append(this.id);
        builder.append(" ");
        builder.append("type");
        builder.append(":");
        builder.append(this.type);
        builder.append(" ");
        builder.append("url");
        builder.append(":");
        builder.append(this.url);
        return builder.toString();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
