package app.oblanex;

import app.support.LazyFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** README example: streams a zip through ZipExtractorStream, then applies a GDIFF patch to a file. */
public class ExtractAndPatchExample {
    public static void main(String[] args) throws Exception {
        File dir = Files.createTempDirectory("oblanex").toFile();
        byte[] zip = LibraryPartsTest.zip("a.txt", "hello", "dir/b.txt", "world!", "c.z", "a deflated entry");
        LibraryPartsTest.Recorder target = new LibraryPartsTest.Recorder();
        ZipExtractorStream stream = new ZipExtractorStream(dir, target);
        for (int off = 0; off < zip.length; off += 7) {
            stream.write(zip, off, Math.min(7, zip.length - off));
        }
        System.out.println("a.txt=" + LibraryPartsTest.read(new File(dir, "a.txt")) + " dir/b.txt="
                + LibraryPartsTest.read(new File(dir, "dir/b.txt")) + "; to the target: " + target.kinds);
        File old = new File(dir, "old.txt");
        Files.write(old.toPath(), "ABCDEFGH".getBytes("US-ASCII"));
        File patched = new File(dir, "new.txt");
        // GDIFF: data "xyz", copy 3 bytes from offset 2, end
        try (PatchSink sink = new PatchSink(new FileOutputStream(patched))) {
            LazyFactory.readPatchStream(RandomAccessSource.ofFile(old), new ByteArrayInputStream(LibraryPartsTest.hex("D1FFD1FF04 03 78797A F9000203 00")), sink, 100);
        }
        System.out.println("old.txt=ABCDEFGH new.txt=" + LibraryPartsTest.read(patched) + " in " + dir);
    }
}
