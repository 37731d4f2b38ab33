/*
 * Walks the scope folders in the fixed order compile, provided, runtime, test, and for each .aar
 * found directly in one (not in subfolders) copies every .class entry of its nested classes.jar
 * into the chosen tree, keeping the entry's package path. With REPLACE_EXISTING, a class found in
 * two AARs bound for the same tree ends as the copy handled last.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step: unpacks the classes.jar of each AAR that copy-dependencies put under
 * AAR_DIR/SCOPE/, compile and provided ones into the main classes, the others into the
 * test classes. Usage: java UnpackAars.java AAR_DIR CLASSES_DIR TEST_CLASSES_DIR
 */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        Path root = Path.of(args[0]);
        // A scope folder that does not exist is skipped.
        for (String scope : new String[] {"compile", "provided", "runtime", "test"}) {
            Path dir = root.resolve(scope);
            if (!Files.isDirectory(dir))
                continue;
            Path target = Path.of(scope.equals("compile") || scope.equals("provided") ? args[1] : args[2]);
            try (Stream<Path> aars = Files.list(dir)) {
                // Casting the method reference to Iterable lets a plain loop run over the stream,
                // so unpack's IOException needs no wrapping.
                for (Path aar : (Iterable<Path>) aars.filter(p -> p.toString().endsWith(".aar"))::iterator)
                    unpack(aar, target);
            }
        }
    }

    private static void unpack(Path aar, Path target) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            // An AAR without classes.jar adds nothing.
            ZipEntry classes = zip.getEntry("classes.jar");
            if (classes == null)
                return;
            try (ZipInputStream in = new ZipInputStream(zip.getInputStream(classes))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    if (e.isDirectory() || !e.getName().endsWith(".class"))
                        continue;
                    Path out = target.resolve(e.getName());
                    Files.createDirectories(out.getParent());
                    // Copies only up to the end of the current entry, so the stream must stay open
                    // for getNextEntry.
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
