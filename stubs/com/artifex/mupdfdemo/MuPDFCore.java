/*
 * Stand-in for com.artifex.mupdfdemo.MuPDFCore, the JNI document core of the old MuPDF Android
 * viewer (libmupdf). A plain stand-in: opening the PDF, the password check, the page count and
 * drawing a page into a bitmap (for the page adapter) are handed to Apache PDFBox
 * (org.apache.pdfbox:pdfbox 2.0.x). Only the members the app uses.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class MuPDFCore {

    /**
     * The document, as a file or as bytes (one of the two is null).
     */
    private final File file;
    private final byte[] buffer;

    private boolean needsPassword;
    /**
     * The password that opened the document, used again to draw its pages.
     */
    private String password = "";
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
            this.password = password;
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

    /**
     * Page (0-based) drawn into a bitmap as large as fits in width x height, or null when the
     * document can't be read.
     */
    public Bitmap drawPage(int page, int width, int height) {
        try (PDDocument document = load(password)) {
            PDRectangle box = document.getPage(page).getCropBox();
            float scale = Math.min(width / box.getWidth(), height / box.getHeight());
            BufferedImage image = new PDFRenderer(document).renderImage(page, scale);
            int w = image.getWidth();
            int h = image.getHeight();
            return Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Frees the document when its screen closes. Each call above opens the PDF with PDFBox and
     * closes it again, so the stand-in holds no open document here to release.
     */
    public void onDestroy() {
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
