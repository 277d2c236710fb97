/*
 * Stand-in of the app's backend for tests and local runs: writes the audit report the app
 * downloads, as a one-page PDF of plain text lines.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Pdf {

    private static final int MAX_LINES = 60;

    private Pdf() {
    }

    static byte[] textPage(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 10 Tf 40 800 Td 13 TL\n");
        for (String line : lines.subList(0, Math.min(lines.size(), MAX_LINES))) {
            String safe = line.replaceAll("[^\\x20-\\x7E]", "?")
                    .replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            text.append('(').append(safe).append(") Tj T*\n");
        }
        text.append("ET");
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] "
                + "/Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format("%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\n")
                .append("startxref\n").append(xref).append("\n%%EOF\n");
        write(out, table.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
