/*
 * Unpacks the AAR dependencies staged under target/aars, then runs aapt once over the app's
 * resources and the AARs' resources. main walks each scope directory and calls unpack for each
 * AAR. unpack spreads the class-bearing jars into a classes directory through unzip, copies res/
 * and R.txt into aar-res/<name>, and returns the package read from the manifest; readAll supplies
 * the manifest text. The collected res directories and packages then build a single aapt command
 * line, and a non-zero aapt exit ends the JVM with the same code.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step (run by exec-maven-plugin in generate-sources): Maven puts no AAR on a class path,
 * so this unpacks each AAR's classes.jar and libs/*.jar into target/classes (test-scope AARs into
 * target/test-classes), and links src/main/res with the AARs' res through aapt into
 * target/resources.ap_, generating R for the app, its in-tree libraries and every AAR package.
 * Arguments: project base dir, build dir.
 */
public class PrepareAars {
    /** In-tree library packages that use the app's resources through R classes of their own. */
    static final String[] OWN_PACKAGES = {"com.norderia.ads", "com.evrolix.simpletutorialtooltip"};

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = Paths.get(args[1]);
        Path aars = target.resolve("aars");
        Path resRoot = target.resolve("aar-res");
        List<String> resDirs = new ArrayList<>();
        // The TreeSet keeps packages sorted and free of duplicates, so --extra-packages is stable
        // between runs and a package shared by two AARs appears once.
        Set<String> packages = new TreeSet<>(Arrays.asList(OWN_PACKAGES));
        if (Files.isDirectory(aars)) {
            try (DirectoryStream<Path> scopes = Files.newDirectoryStream(aars)) {
                for (Path scope : scopes) {
                    // A scope directory named "test" sends its classes to test-classes; any other
                    // scope name, such as "compile", goes to classes.
                    Path out = target.resolve(scope.getFileName().toString().equals("test") ? "test-classes" : "classes");
                    try (DirectoryStream<Path> files = Files.newDirectoryStream(scope, "*.aar")) {
                        for (Path aar : files) {
                            // Only the trailing ".aar" is stripped, so "foo-1.0.aar" unpacks its
                            // resources into aar-res/foo-1.0.
                            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                            Path res = resRoot.resolve(name);
                            String pkg = unpack(aar, out, res);
                            // Test-scope AARs contribute classes only; their resources are never
                            // linked, so no R is generated for their packages.
                            if (Files.isDirectory(res.resolve("res")) && !scope.getFileName().toString().equals("test")) {
                                resDirs.add(res.resolve("res").toString());
                                // A package is added only when the AAR ships a non-empty R.txt; a
                                // manifest without a package attribute (null) is skipped.
                                if (pkg != null && Files.exists(res.resolve("R.txt")) && Files.size(res.resolve("R.txt")) > 0) {
                                    packages.add(pkg);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Sorting makes the -S order independent of the order in which the file system lists the
        // AAR directories.
        Collections.sort(resDirs);
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        // -m with -J writes the R.java sources under generated-sources/r; --auto-add-overlay lets
        // the AAR res directories add resources that src/main/res does not declare.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        // --extra-packages takes a colon-separated list, e.g. "a.b:c.d", and aapt writes an R
        // class for each of them with the same resource ids.
        cmd.addAll(Arrays.asList("-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", target.resolve("resources.ap_").toString(), "-J", rDir.toString(),
                "--extra-packages", String.join(":", packages)));
        // inheritIO passes aapt's output and errors straight to this process's console.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int code = p.waitFor();
        if (code != 0) {
            System.err.println("aapt failed: " + code);
            // Exiting with aapt's own code makes the calling build step fail.
            System.exit(code);
        }
    }

    /** Unzips classes.jar and libs/*.jar into out, res/ and R.txt into res; returns the AAR's package. */
    static String unpack(Path aar, Path out, Path res) throws IOException {
        String pkg = null;
        // Entries are chosen by name only; anything other than the jars, res/, R.txt and
        // AndroidManifest.xml is ignored.
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                String name = entry.getName();
                if (entry.isDirectory()) {
                    continue;
                }
                // Because the test uses startsWith and endsWith, jars nested deeper, such as
                // "libs/x/y.jar", also match.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        unzip(in, out);
                    }
                } else if (name.startsWith("res/") || name.equals("R.txt")) {
                    Path dest = res.resolve(name);
                    Files.createDirectories(dest.getParent());
                    try (InputStream in = zip.getInputStream(entry)) {
                        // REPLACE_EXISTING lets a rebuild overwrite files left by an earlier run.
                        Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
                    }
                } else if (name.equals("AndroidManifest.xml")) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        String xml = new String(readAll(in), "UTF-8");
                        // The package is read from the text manifest by pattern; the first
                        // package="..." attribute found wins.
                        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(xml);
                        if (m.find()) {
                            pkg = m.group(1);
                        }
                    }
                }
            }
        }
        return pkg;
    }

    /**
     * Expands one jar stream into out, entry by entry, skipping META-INF entries so the jars'
     * manifests and signature files stay out of the classes directory.
     */
    static void unzip(InputStream jar, Path out) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry entry; (entry = zin.getNextEntry()) != null; ) {
            if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                continue;
            }
            Path dest = out.resolve(entry.getName());
            Files.createDirectories(dest.getParent());
            // Files.copy reads zin only up to the end of the current entry, because ZipInputStream
            // reports end of stream at each entry boundary.
            Files.copy(zin, dest, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        // Reading stops when read returns -1 or 0, in chunks of up to 8 KiB.
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }
}
