/*
 * Stand-in for com.artifex.mupdfdemo.MuPDFCore, the JNI document core of the old MuPDF Android
 * viewer (libmupdf). A plain stand-in: it renders nothing; opening the PDF, the password check
 * and the page count are handed to Apache PDFBox (org.apache.pdfbox:pdfbox 2.0.x, no rendering).
 * Only the members the app uses.
 */
package com.artifex.mupdfdemo;

import android.content.Context;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.io.File;
import java.io.IOException;

public class MuPDFCore {

    /**
     * The document, as a file or as bytes (one of the two is null).
     */
    private final File file;
    private final byte[] buffer;

    private boolean needsPassword;
    private int pageCount;

    /**
     * Opens the PDF at path; throws when it is missing or not a readable PDF. A PDF locked by a
     * user password opens with needsPassword() true and 0 pages until authenticatePassword.
     */
    public MuPDFCore(Context context, String path) throws Exception {
        file = new File(path);
        buffer = null;
        open();
    }

    public MuPDFCore(Context context, byte[] buffer) throws Exception {
        file = null;
        this.buffer = buffer;
        open();
    }

    public int countPages() {
        return pageCount;
    }

    public boolean needsPassword() {
        return needsPassword;
    }

    /**
     * True when the password (user or owner) opens the document; the pages are counted then.
     */
    public boolean authenticatePassword(String password) {
        try {
            read(load(password));
            needsPassword = false;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void open() throws IOException {
        try {
            // An empty user password opens without asking, as in MuPDF.
            read(load(""));
        } catch (InvalidPasswordException e) {
            needsPassword = true;
        }
    }

    private PDDocument load(String password) throws IOException {
        if (buffer != null) {
            return PDDocument.load(buffer, password);
        }
        return PDDocument.load(file, password);
    }

    private void read(PDDocument document) throws IOException {
        try {
            pageCount = document.getNumberOfPages();
        } finally {
            document.close();
        }
    }
}
