/*
 * Prepares an Android app's build outputs from its dependency list in one pass, unless upToDate
 * finds the resource package and merged classes newer than every input. main builds an ordered set
 * of jetifier mappings and runs the processor over them. It then reads each output file: plain
 * jars and the jars inside each aar are unpacked into the shared classes directory, while aar
 * resources and manifest package names are collected. Those collections feed the aapt command, and
 * the R.java files aapt writes are compiled into the same classes directory, so each stage depends
 * on the one before it.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Run in generate-sources: java -cp <jetifier-processor + deps> Prepare.java <basedir> <dependency files>
 * 1. jetifies every *.aar and every com.android.support / android.arch *.jar among the dependency files,
 * 2. unpacks their classes (classes.jar, libs/*.jar) into target/classes and their res/ into target/android/res/<lib>,
 * 3. links app + library resources with aapt -> target/resources.ap_ and R.java for the app and every library package,
 * 4. compiles those R.java into target/classes.
 */
public class Prepare {
    /**
     * Expects args[0] to be the project directory and args[1] to be the dependency paths joined by
     * the platform path separator.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = base.resolve("target");
        Path work = target.resolve("android");
        Path classes = target.resolve("classes");
        Path apk = target.resolve("resources.ap_");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path appRes = base.resolve("src/main/res");

        if (upToDate(apk, base.resolve("pom.xml"), manifest, appRes, classes)) {
            System.out.println("[prepare] up to date");
            return;
        }
        long t0 = System.currentTimeMillis();

        // 1. jetify
        Set<FileMapping> mappings = new LinkedHashSet<>();
        // The separator is ':' on Unix and ';' on Windows, the same one used to join
        // classpath-style lists.
        for (String p : args[1].split(File.pathSeparator)) {
            // Backslashes become slashes so the directory tests below also match Windows paths.
            String q = p.replace('\\', '/');
            // Example: <repo>/com/android/support/appcompat-v7/<v>/appcompat-v7-<v>.jar counts as
            // a support jar, while a .jar from any other group is skipped; every .aar is taken.
            boolean supportJar = q.endsWith(".jar") && (q.contains("/com/android/support/") || q.contains("/android/arch/"));
            if (q.endsWith(".aar") || supportJar) {
                File f = new File(p);
                // <repo>/android/arch/core/common/1.1.1/common-1.1.1.jar -> core.common-1.1.1.jar
                // (android.arch.core:common and android.arch.lifecycle:common share a file name)
                String group = f.getParentFile().getParentFile().getParentFile().getName();
                // LinkedHashSet keeps argument order, which later decides which unpacked class
                // wins on a name clash and the order of the library -S directories.
                mappings.add(new FileMapping(f, work.resolve("jetified").resolve(group + "." + f.getName()).toFile()));
            }
        }
        Files.createDirectories(work.resolve("jetified"));
        Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                false /* reversedMode */, false /* rewritingSupportLib */, true /* useFallbackIfTypeIsMissing */,
                false /* allowAmbiguousPackages */, true /* stripSignatures */, null /* dataBindingVersion */,
                TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        // The unpack loop opens every mapping's target file, so each one must exist after this
        // call.
        processor.transform2(mappings, true /* copyUnmodifiedLibsAlso */, false);
        System.out.println("[prepare] jetified " + mappings.size() + " libraries in " + (System.currentTimeMillis() - t0) + " ms");

        // 2. unpack
        Pattern pkgAttr = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");
        // TreeSet sorts and removes duplicates, so two aars declaring the same package add it only
        // once to --extra-packages.
        Set<String> packages = new TreeSet<>();
        List<String> resDirs = new ArrayList<>();
        for (FileMapping m : mappings) {
            File lib = m.getTo();
            if (lib.getName().endsWith(".jar")) {
                try (InputStream in = Files.newInputStream(lib.toPath())) { unjar(in, classes); }
                continue;
            }
            try (ZipFile zip = new ZipFile(lib)) {
                // Example: a jetified support.appcompat-v7-<v>.aar unpacks to
                // work/res/support.appcompat-v7-<v>; entries keep their res/ prefix, which is why
                // the res subfolder is the one passed to aapt.
                Path libRes = work.resolve("res").resolve(lib.getName().replaceAll("\\.aar$", ""));
                boolean hasRes = false;
                for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                    String n = e.getName();
                    // Classes from all libraries share one output tree; because unjar replaces
                    // existing files, the library unpacked last wins any clash.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) { unjar(in, classes); }
                    } else if (n.startsWith("res/") && !e.isDirectory()) {
                        Path out = libRes.resolve(n);
                        Files.createDirectories(out.getParent());
                        try (InputStream in = zip.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
                        hasRes = true;
                    } else if (n.equals("AndroidManifest.xml")) {
                        try (InputStream in = zip.getInputStream(e)) {
                            Matcher pm = pkgAttr.matcher(new String(in.readAllBytes(), "UTF-8"));
                            if (pm.find()) packages.add(pm.group(1));
                        }
                    }
                }
                // An aar with no resource files adds no -S directory.
                if (hasRes) resDirs.add(libRes.resolve("res").toString());
            }
        }

        // 3. aapt (app res first = highest priority; libraries become overlays)
        Path rSrc = work.resolve("r-src");
        Files.createDirectories(rSrc);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", rSrc.toString(), "-F", apk.toString()));
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (String d : resDirs) { cmd.add("-S"); cmd.add(d); }
        cmd.add("--extra-packages");
        cmd.add(String.join(":", packages));
        // inheritIO sends aapt's output to this console, and waitFor blocks until aapt exits.
        int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (rc != 0) throw new IllegalStateException("aapt failed with exit code " + rc);

        // 4. compile R.java
        List<String> javac = new ArrayList<>(List.of("-nowarn", "--release", "8", "-d", classes.toString()));
        // rSrc is not emptied between runs, so any .java file left there by an earlier run is
        // compiled too.
        try (Stream<Path> s = Files.walk(rSrc)) {
            javac.addAll(s.filter(p -> p.toString().endsWith(".java")).map(Path::toString).collect(Collectors.toList()));
        }
        // Null streams make the compiler use System.in, out and err; a result of zero means
        // success.
        rc = javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0]));
        if (rc != 0) throw new IllegalStateException("javac R.java failed");
        System.out.println("[prepare] " + packages.size() + " library packages, " + resDirs.size()
                + " res dirs, done in " + (System.currentTimeMillis() - t0) + " ms");
    }

    /** Extracts all entries of a jar (except manifest/signature files) into dir. */
    static void unjar(InputStream jar, Path dir) throws Exception {
        // The ZipInputStream is not closed here; the caller's try-with-resources closes the
        // underlying stream.
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // Only signature files directly under META-INF match: META-INF/CERT.RSA is skipped,
            // while META-INF/services/x is copied.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
            Path out = dir.resolve(n);
            Files.createDirectories(out.getParent());
            // Files.copy reads from the zip stream only up to the end of the current entry.
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** True if the resource apk and the unpacked classes exist and are newer than pom, manifest and every app res file. */
    static boolean upToDate(Path apk, Path pom, Path manifest, Path appRes, Path classes) throws Exception {
        // The apk and the appcompat R.class in classes must both exist, so deleting target/classes
        // forces a full run even when the apk remains.
        if (!Files.exists(apk) || !Files.exists(classes.resolve("androidx/appcompat/R.class"))) return false;
        long built = Files.getLastModifiedTime(apk).toMillis();
        List<Path> inputs = new ArrayList<>(List.of(pom, manifest));
        // assets is the sibling of res under src/main, and a missing folder is skipped. Files.walk
        // also yields the folders themselves, so their modification times count as inputs.
        for (Path dir : List.of(appRes, appRes.resolveSibling("assets")))
            if (Files.isDirectory(dir)) try (Stream<Path> s = Files.walk(dir)) { s.forEach(inputs::add); }
        // A missing pom or manifest makes getLastModifiedTime throw; an input with the same time
        // as the apk still counts as built.
        for (Path p : inputs) if (Files.getLastModifiedTime(p).toMillis() > built) return false;
        return true;
    }
}
