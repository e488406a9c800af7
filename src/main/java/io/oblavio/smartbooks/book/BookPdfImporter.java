/*
 * Renders up to the first 50 pages of a PDF on a background daemon thread and turns each page into
 * a 450x600 white page image, reporting through the caller's callbacks. The worker loads the
 * document and renders each page at 200 DPI. scaleToBookPage fits each render and centres it
 * before it is handed out. Each callback runs on the worker thread, not the caller's. For each
 * page onPageReady fires before onProgress, and onDone fires once at the end. onError replaces
 * onDone on failure or an empty document, possibly after some pages were already delivered.
 */
package io.oblavio.smartbooks.book;

import io.oblavio.smartbooks.Constants;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

public class BookPdfImporter {

    /**
     * Upper bound on pages rendered; any pages beyond it are silently dropped, and the count
     * passed to onProgress and onDone is the capped value.
     */
    public static final int MAX_PAGES = 50;
    private static final int TARGET_W = 450;
    private static final int TARGET_H = 600;
    private static final float RENDER_DPI = 200f;

    public interface PageReadyCallback {
        void onPageReady(int pageIndex, BufferedImage image);
    }

    public static void importAsync(File pdfFile, PageReadyCallback onPageReady,
                                   BiConsumer<Integer, Integer> onProgress,
                                   Consumer<Integer> onDone,
                                   Consumer<String> onError) {
        Thread thread = new Thread(() -> {
            try (PDDocument doc = PDDocument.load(pdfFile)) {
                int total = Math.min(doc.getNumberOfPages(), MAX_PAGES);
                // Returning inside the try still closes the document; onDone is not called in this
                // case.
                if (total == 0) { onError.accept("PDF has no pages"); return; }
                PDFRenderer renderer = new PDFRenderer(doc);
                for (int i = 0; i < total; i++) {
                    BufferedImage raw = renderer.renderImageWithDPI(i, RENDER_DPI, ImageType.RGB);
                    BufferedImage scaled = scaleToBookPage(raw);
                    onPageReady.onPageReady(i, scaled);
                    // Progress is one-based, so after the last page it reports (total, total).
                    onProgress.accept(i + 1, total);
                }
                onDone.accept(total);
            } catch (Exception e) {
                Constants.LOG.error("PDF import failed", e);
                onError.accept(e.getMessage() != null ? e.getMessage() : "Unknown error");
            }
        }, "SmartBooks-PdfImport");
        // A daemon thread does not keep the JVM alive, so an import still running at shutdown is
        // abandoned.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Fits src inside 450x600 keeping its aspect ratio, then centres it on white. Example: a
     * 1200x2400 render gives scale min(0.375, 0.25) = 0.25, so the content is 300x600 drawn at x
     * offset 75.
     */
    private static BufferedImage scaleToBookPage(BufferedImage src) {
        double scaleX = (double) TARGET_W / src.getWidth();
        double scaleY = (double) TARGET_H / src.getHeight();
        double scale = Math.min(scaleX, scaleY);
        int targetScaledW = Math.max(1, (int)(src.getWidth() * scale));
        int targetScaledH = Math.max(1, (int)(src.getHeight() * scale));

        BufferedImage current = src;
        int w = src.getWidth();
        int h = src.getHeight();

        // Downscale in halving steps to keep quality on large renders
        while (w > targetScaledW * 2 || h > targetScaledH * 2) {
            w = Math.max(targetScaledW, w / 2);
            h = Math.max(targetScaledH, h / 2);
            BufferedImage step = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = step.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.drawImage(current, 0, 0, w, h, null);
            g.dispose();
            current = step;
        }

        BufferedImage out = new BufferedImage(TARGET_W, TARGET_H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, TARGET_W, TARGET_H);
        // The last, at most 2x, reduction uses bicubic, and the white fill shows in the unused
        // margins.
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int offsetX = (TARGET_W - targetScaledW) / 2;
        int offsetY = (TARGET_H - targetScaledH) / 2;
        g.drawImage(current, offsetX, offsetY, targetScaledW, targetScaledH, null);
        g.dispose();
        return out;
    }
}
