/*
 * Turns a BookData into a PDF with one full-page image per page. Each page image comes from
 * page_<i>.png in the book directory when that file can be read, and otherwise from
 * BookRenderer.renderPage. toJpeg flattens it onto white and JPEG-encodes it, and the bytes are
 * kept with the image's pixel size. writePdf then builds the whole PDF 1.4 file in memory
 * (catalog, page tree, three objects per page, info dictionary, cross-reference table and trailer)
 * before writing it to disk in one go. exportBookTo writes to a given file, while exportBook also
 * picks an unused file name and logs the path.
 */
package io.oblavio.smartbooks.book;

import io.oblavio.smartbooks.Constants;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class BookPdfExporter {

    /**
     * Every PDF page is 450 by 600 points whatever the image's pixel size, so images are stretched
     * to fill it.
     */
    private static final float PAGE_W_PT = 450f;
    private static final float PAGE_H_PT = 600f;

    /**
     * Writes to outFile as given, replacing any existing file, and logs nothing.
     */
    public static void exportBookTo(BookData bookData, File bookDir, File outFile) throws IOException {
        List<byte[]> jpegPages = new ArrayList<>();
        List<int[]>  pageDims  = new ArrayList<>();

        for (int i = 0; i < bookData.pages.size(); i++) {
            BufferedImage img = null;
            File pageFile = new File(bookDir, "page_" + i + ".png");
            if (pageFile.exists()) {
                try { img = ImageIO.read(pageFile); } catch (Exception ignored) {}
            }
            // A missing file, an exception while reading, or a null result from ImageIO.read all
            // lead to rendering the page from its data.
            if (img == null) {
                img = BookRenderer.renderPage(bookData.pages.get(i));
            }
            byte[] jpegBytes = toJpeg(img, 0.92f);
            jpegPages.add(jpegBytes);
            pageDims.add(new int[]{img.getWidth(), img.getHeight()});
        }

        // A book with no pages still yields a one-page PDF holding a white 450x600 image, so
        // writePdf always receives at least one page.
        if (jpegPages.isEmpty()) {
            BufferedImage blank = new BufferedImage(450, 600, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = blank.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, blank.getWidth(), blank.getHeight());
            g.dispose();
            jpegPages.add(toJpeg(blank, 0.92f));
            pageDims.add(new int[]{450, 600});
        }

        writePdf(outFile, bookData.title, bookData.author, jpegPages, pageDims);
    }

    public static File exportBook(BookData bookData, File bookDir, File outputDir) throws IOException {
        if (!outputDir.exists()) outputDir.mkdirs();

        // Keeps only letters, digits, underscore, hyphen and space, so "My Book: Vol.2?" becomes
        // "My Book Vol2". An empty result falls back to the first eight characters of the id,
        // which must then be at least that long.
        String safeTitle = bookData.title.replaceAll("[^a-zA-Z0-9_\\- ]", "").trim();
        if (safeTitle.isEmpty()) safeTitle = bookData.id.substring(0, 8);
        File outFile = new File(outputDir, safeTitle + ".pdf");
        // Never overwrites an existing file: if "Title.pdf" exists it tries "Title_1.pdf", then
        // "Title_2.pdf", and so on.
        int suffix = 1;
        while (outFile.exists()) {
            outFile = new File(outputDir, safeTitle + "_" + (suffix++) + ".pdf");
        }

        List<byte[]> jpegPages = new ArrayList<>();
        List<int[]>  pageDims  = new ArrayList<>();

        // Page loading and the empty-book fallback follow the same steps as in exportBookTo.
        for (int i = 0; i < bookData.pages.size(); i++) {
            BufferedImage img = null;
            File pageFile = new File(bookDir, "page_" + i + ".png");
            if (pageFile.exists()) {
                try { img = ImageIO.read(pageFile); } catch (Exception ignored) {}
            }
            if (img == null) {
                img = BookRenderer.renderPage(bookData.pages.get(i));
            }
            byte[] jpegBytes = toJpeg(img, 0.92f);
            jpegPages.add(jpegBytes);
            pageDims.add(new int[]{img.getWidth(), img.getHeight()});
        }

        if (jpegPages.isEmpty()) {
            BufferedImage blank = new BufferedImage(450, 600, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = blank.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, blank.getWidth(), blank.getHeight());
            g.dispose();
            jpegPages.add(toJpeg(blank, 0.92f));
            pageDims.add(new int[]{450, 600});
        }

        writePdf(outFile, bookData.title, bookData.author, jpegPages, pageDims);
        Constants.LOG.info("[SmartBooks] Exported PDF: {}", outFile.getAbsolutePath());
        return outFile;
    }

    /**
     * Drawing onto a white TYPE_INT_RGB canvas replaces transparency with white, since this image
     * type has no alpha. If no JPEG writer is installed, the RGB image is returned as PNG bytes
     * instead.
     */
    static byte[] toJpeg(BufferedImage img, float quality) throws IOException {
        BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.drawImage(img, 0, 0, null);
        g.dispose();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("JPEG");
        if (!writers.hasNext()) {
            ImageIO.write(rgb, "PNG", baos);
            return baos.toByteArray();
        }
        ImageWriter writer = writers.next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        // Explicit mode must be set for setCompressionQuality to take effect; both exporters pass
        // a quality of 0.92.
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality);
        try (MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(baos)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(rgb, null, null), param);
        } finally {
            // The writer is disposed even when writing throws.
            writer.dispose();
        }
        return baos.toByteArray();
    }

    private static void writePdf(File outFile, String title, String author,
                                  List<byte[]> pages, List<int[]> dims) throws IOException {
        // Object numbers are fixed by n: 1 is the catalog and 2 the page tree. Each page i gets an
        // image at 3+3i, its content stream at 3+3i+1 and the page at 3+3i+2, and the info
        // dictionary comes last at 3+3n. For n = 2 that gives images 3 and 6, contents 4 and 7,
        // pages 5 and 8 and info 9, so the xref has 10 entries.
        int n = pages.size();
        int catalogObj = 1;
        int pagesObj   = 2;
        int infoObj    = 3 + n * 3;
        int totalObjs  = infoObj;

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        List<Long> offsets = new ArrayList<>();
        // Index 0 is a placeholder for the free object 0, so offsets.get(k) is the byte offset of
        // object k. Each offsets.add must run just before its object is written, in object-number
        // order.
        offsets.add(0L);

        // ISO-8859-1 maps each of these characters to a single byte, so the second header line is
        // written as four bytes above 127 after the %.
        byte[] header = "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n".getBytes(StandardCharsets.ISO_8859_1);
        body.write(header);

        offsets.add((long) body.size());
        String catalog = catalogObj + " 0 obj\n"
                       + "<< /Type /Catalog /Pages " + pagesObj + " 0 R >>\n"
                       + "endobj\n";
        body.write(catalog.getBytes(StandardCharsets.US_ASCII));

        offsets.add((long) body.size());
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // Kids must name the page objects (3+3i+2), not the image or content objects; for n =
            // 2 this gives "5 0 R 8 0 R".
            int pageObj = 3 + i * 3 + 2;
            if (i > 0) kids.append(' ');
            kids.append(pageObj).append(" 0 R");
        }
        String pagesDict = pagesObj + " 0 obj\n"
                         + "<< /Type /Pages /Count " + n + " /Kids [" + kids + "] >>\n"
                         + "endobj\n";
        body.write(pagesDict.getBytes(StandardCharsets.US_ASCII));

        for (int i = 0; i < n; i++) {
            byte[] jpeg = pages.get(i);
            int[]  dim  = dims.get(i);
            int imgW = dim[0];
            int imgH = dim[1];

            int imgObj     = 3 + i * 3;
            int contentObj = 3 + i * 3 + 1;
            int pageObj    = 3 + i * 3 + 2;

            offsets.add((long) body.size());
            // /Length is the exact JPEG byte count, and the raw bytes follow unchanged between
            // stream and endstream.
            String imgHeader = imgObj + " 0 obj\n"
                             + "<< /Type /XObject /Subtype /Image"
                             + " /Width "  + imgW
                             + " /Height " + imgH
                             + " /ColorSpace /DeviceRGB /BitsPerComponent 8"
                             + " /Filter /DCTDecode /Length " + jpeg.length
                             + " >>\nstream\n";
            body.write(imgHeader.getBytes(StandardCharsets.US_ASCII));
            body.write(jpeg);
            body.write("\nendstream\nendobj\n".getBytes(StandardCharsets.US_ASCII));

            // The cm matrix scales the image's unit square to the full page, as in "q 450.0 0 0
            // 600.0 0 0 cm /Im0 Do Q". The /Im<i> name must match the one in this page's
            // /Resources.
            String drawCmd = "q " + PAGE_W_PT + " 0 0 " + PAGE_H_PT + " 0 0 cm /Im" + i + " Do Q\n";
            byte[] drawBytes = drawCmd.getBytes(StandardCharsets.US_ASCII);

            offsets.add((long) body.size());
            // The stream length is the byte count of the exact draw string, trailing newline
            // included.
            String contentHeader = contentObj + " 0 obj\n"
                                 + "<< /Length " + drawBytes.length + " >>\n"
                                 + "stream\n";
            body.write(contentHeader.getBytes(StandardCharsets.US_ASCII));
            body.write(drawBytes);
            body.write("endstream\nendobj\n".getBytes(StandardCharsets.US_ASCII));

            offsets.add((long) body.size());
            String pageDict = pageObj + " 0 obj\n"
                            + "<< /Type /Page"
                            + " /Parent " + pagesObj + " 0 R"
                            + " /MediaBox [0 0 " + PAGE_W_PT + " " + PAGE_H_PT + "]"
                            + " /Resources << /XObject << /Im" + i + " " + imgObj + " 0 R >> >>"
                            + " /Contents " + contentObj + " 0 R"
                            + " >>\nendobj\n";
            body.write(pageDict.getBytes(StandardCharsets.US_ASCII));
        }

        offsets.add((long) body.size());
        // pdfEscape escapes brackets and backslashes and turns non-ASCII text into octal escapes,
        // so the info object stays pure ASCII for the US_ASCII write below.
        String safeTitle  = pdfEscape(title);
        String safeAuthor = pdfEscape(author);
        String info = infoObj + " 0 obj\n"
                    + "<< /Title (" + safeTitle + ")"
                    + " /Author ("  + safeAuthor + ")"
                    + " /Producer (SmartBooks Mod)"
                    + " >>\n"
                    + "endobj\n";
        body.write(info.getBytes(StandardCharsets.US_ASCII));

        // startxref must hold the byte offset where the xref keyword begins, which is the buffer
        // size just before it is written.
        long xrefOffset = body.size();
        StringBuilder xref = new StringBuilder();
        xref.append("xref\n");
        xref.append("0 ").append(totalObjs + 1).append('\n');
        // Each xref entry is exactly 20 bytes: a 10-digit offset, a space, a 5-digit generation, a
        // space, a type letter, a space and a newline. Object 0 heads the free list with
        // generation 65535.
        xref.append(String.format("%010d 65535 f \n", 0));
        for (int i = 1; i <= totalObjs; i++) {
            xref.append(String.format("%010d 00000 n \n", offsets.get(i)));
        }
        body.write(xref.toString().getBytes(StandardCharsets.US_ASCII));

        String trailer = "trailer\n"
                       + "<< /Size "  + (totalObjs + 1)
                       + " /Root "    + catalogObj + " 0 R"
                       + " /Info "    + infoObj    + " 0 R"
                       + " >>\n"
                       + "startxref\n"
                       + xrefOffset + "\n"
                       + "%%EOF\n";
        body.write(trailer.getBytes(StandardCharsets.US_ASCII));

        // Nothing is written to disk until the whole file is built in memory, so a failure earlier
        // leaves outFile untouched.
        try (FileOutputStream fos = new FileOutputStream(outFile)) {
            body.writeTo(fos);
        }
    }

    private static String pdfEscape(String s) {
        // Non-ASCII text is written as UTF-16BE with its byte order mark, each byte an octal escape.
        if (!s.chars().allMatch(c -> c < 0x80)) {
            StringBuilder utf16 = new StringBuilder("\\376\\377");
            // Masking with 0xFF turns Java's signed bytes into 0 to 255, so every escape has three
            // octal digits. For "é" the bytes 0x00 0xE9 become \000\351, after the \376\377
            // marker.
            for (byte b : s.getBytes(StandardCharsets.UTF_16BE)) utf16.append(String.format("\\%03o", b & 0xFF));
            return utf16.toString();
        }
        // Backslash is escaped first so the escapes added for brackets are not doubled.
        return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }
}
