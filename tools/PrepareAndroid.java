/*
 * Prepares Android dependencies and resources before compilation. main first empties and recreates
 * its working directories under target. It then takes each AAR in sorted order, converting it when
 * usesSupportLibrary says so, unpacking it and its jars with unzip, and gathering its res
 * directory, its @+id names and its manifest package. The gathered ids go into a generated values
 * file, and aapt compiles every resource directory into one resource archive plus R sources. Last,
 * it writes the properties file that tells the test runtime where the archive, manifest and assets
 * are.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven before compiling: unpacks the AARs that maven-dependency-plugin copied
 * to target/aar (converting those built on the old support library to AndroidX with Jetifier),
 * puts their classes on the main or test class path, compiles the app's and the libraries'
 * resources with Debian's aapt into target/resources.ap_ and the R classes, and tells Robolectric
 * where they are.
 *
 * Usage: java -cp jetifier-processor... tools/PrepareAndroid.java BASEDIR FRAMEWORK_RES_APK
 */
public class PrepareAndroid {

    /** The committed src/main/java/androidx/viewpager/R.java stands for this package's R. */
    static final Set<String> COMMITTED_R_PACKAGES = Set.of("androidx.viewpager");
    /**
     * Captures the name after @+id/, so "@+id/title" yields "title"; dots are allowed in the name.
     */
    static final Pattern NEW_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
    /**
     * Only the first quoted package attribute counts, since main calls find once per manifest.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    /**
     * args[0] is the project base directory and args[1] the framework resource APK given to aapt
     * with -I; fewer than two arguments throw ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        String frameworkRes = args[1];
        Path target = base.resolve("target");
        Path unpacked = target.resolve("aar-unpacked");
        Path jetified = target.resolve("aar-jetified");
        Path ids = target.resolve("generated-res/ids");
        Path rSources = target.resolve("generated-sources/r");
        Path assets = target.resolve("generated-res/assets");
        // Emptying each output directory first keeps files from an earlier run, such as ids of a
        // removed AAR, out of this build.
        for (Path dir : List.of(unpacked, jetified, ids, rSources, assets)) {
            delete(dir);
            Files.createDirectories(dir);
        }

        // Holds file names only, so each entry of aar/all is checked by name; an AAR not listed
        // here unpacks into test-classes.
        Set<String> mainAars = new TreeSet<>();
        try (Stream<Path> files = Files.list(target.resolve("aar/main"))) {
            files.forEach(file -> mainAars.add(file.getFileName().toString()));
        }
        List<Path> aars = new ArrayList<>();
        try (Stream<Path> files = Files.list(target.resolve("aar/all"))) {
            // Sorting fixes the unpack order, so when two AARs hold the same class file the later
            // one wins through REPLACE_EXISTING.
            files.sorted().forEach(aars::add);
        }

        // The TreeSet drops ids seen in several files and keeps the generated values file in
        // alphabetical order.
        Set<String> idNames = new TreeSet<>();
        collectIds(base.resolve("src/main/res"), idNames);
        List<String> resourceDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString();
            if (usesSupportLibrary(aar)) {
                Path converted = jetified.resolve(name);
                // The converted AAR keeps its file name under aar-jetified, and the rest of the
                // loop reads that copy instead of the original.
                Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)
                        .transform(Collections.singleton(new FileMapping(aar.toFile(), converted.toFile())), true);
                aar = converted;
            }
            // Removes the ".aar" suffix, so "foo-1.0.aar" unpacks into aar-unpacked/foo-1.0.
            Path dir = unpacked.resolve(name.substring(0, name.length() - ".aar".length()));
            unzip(Files.newInputStream(aar), dir);
            Path classes = target.resolve(mainAars.contains(name) ? "classes" : "test-classes");
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) {
                jars.add(dir.resolve("classes.jar"));
            }
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                    libs.filter(lib -> lib.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                unzip(Files.newInputStream(jar), classes);
            }
            if (Files.isDirectory(dir.resolve("res"))) {
                resourceDirs.add(dir.resolve("res").toString());
                collectIds(dir.resolve("res"), idNames);
            }
            // Every AAR must have AndroidManifest.xml at its root, or readString throws.
            Matcher matcher = PACKAGE.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            // Packages with a committed R are left out of --extra-packages, so aapt does not also
            // generate an R class for them.
            if (matcher.find() && !COMMITTED_R_PACKAGES.contains(matcher.group(1))) {
                packages.add(matcher.group(1));
            }
        }

        // aapt v1 rejects a layout that reads @id/x before any file defines @+id/x, so every id
        // is declared up front.
        StringBuilder values = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : idNames) {
            values.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        }
        Files.createDirectories(ids.resolve("values"));
        Files.writeString(ids.resolve("values/ids.xml"), values.append("</resources>\n"));

        // The app's res comes first, then the generated ids, then each AAR's res in sorted order;
        // --auto-add-overlay lets later directories add resources the earlier ones lack, and -m
        // with -J writes R sources into per-package directories.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--non-constant-id", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes, "-S", base.resolve("src/main/res").toString(), "-S", ids.toString()));
        for (String dir : resourceDirs) {
            command.add("-S");
            command.add(dir);
        }
        command.addAll(List.of("-A", assets.toString(), "-J", rSources.toString(),
                "-F", target.resolve("resources.ap_").toString(), "--extra-packages", String.join(":", packages)));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // waitFor blocks until aapt exits, its output goes to this console through inheritIO, and
        // any non-zero exit stops the build step.
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // Writing it under test-classes puts the file on the test class path at
        // com/android/tools/test_config.properties.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_merged_assets=" + assets + "\n");
    }

    /**
     * True when the AAR's classes refer to the old support library and it is not an AndroidX
     * library itself (androidx.core keeps a few classes under android/support/).
     */
    static boolean usesSupportLibrary(Path aar) throws IOException {
        boolean refersToSupport = false;
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().equals("classes.jar")) {
                    // Wrapping the outer stream reads the nested classes.jar in place without
                    // extracting it; it is left unclosed because closing it would close the AAR
                    // stream too.
                    ZipInputStream classes = new ZipInputStream(zip);
                    for (ZipEntry cls; (cls = classes.getNextEntry()) != null; ) {
                        // Any class under androidx/ marks the AAR as AndroidX itself and returns
                        // false at once, even if earlier classes mentioned the support library.
                        if (cls.getName().startsWith("androidx/")) {
                            return false;
                        }
                        // ISO-8859-1 maps each byte to one char, so the class file's constant-pool
                        // text android/support/ can be found with contains.
                        refersToSupport |= new String(classes.readAllBytes(), StandardCharsets.ISO_8859_1).contains("android/support/");
                    }
                }
            }
        }
        // Also false when the AAR has no classes.jar.
        return refersToSupport;
    }

    static void collectIds(Path res, Set<String> idNames) throws IOException {
        if (!Files.isDirectory(res)) {
            return;
        }
        try (Stream<Path> files = Files.walk(res)) {
            // Casting the stream's iterator method to Iterable allows a plain for loop, so the
            // IOException from readString propagates without wrapping it in a lambda.
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".xml"))::iterator) {
                Matcher matcher = NEW_ID.matcher(Files.readString(file, StandardCharsets.ISO_8859_1));
                while (matcher.find()) {
                    idNames.add(matcher.group(1));
                }
            }
        }
    }

    static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                Path out = dir.resolve(entry.getName()).normalize();
                // Skips directory entries, since parents are created on demand, META-INF files
                // such as jar manifests and signatures, and any entry whose normalized path leaves
                // dir, such as "../x".
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/") || !out.startsWith(dir)) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                // REPLACE_EXISTING lets several jars unpack into the same classes directory.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void delete(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                // Reverse order deletes each child before its parent, so directories are empty
                // when their turn comes; File.delete returns false instead of throwing, and that
                // result is not checked.
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
    }
}
