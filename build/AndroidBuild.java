// Build helper, run by Maven (exec-maven-plugin, generate-sources) as `java build/AndroidBuild.java <basedir> <target> <strict>`.
// 1. Puts the classes of every AAR on the class paths (compile AARs into target/classes, test-only ones into
//    target/test-classes) and unpacks their res/ and R.txt.
// 2. Pins every name of the kept R.java to its id (values/public.xml), packages the resources with Debian's aapt,
//    then checks each kept id against the table aapt made.
// 3. Writes each library's R class (its names, the app table's values) and Robolectric's test_config.properties.
// 4. Writes the hosts file and trust store that point every backend name the code uses at this machine.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Every step reads the static paths that main sets first, so the helpers only work after main has
 * filled base, target and aarDir.
 */
public class AndroidBuild {
    /**
     * base is the project root, target is the build output directory, and aarDir (target/aar)
     * holds both the AAR path lists and each unpacked AAR.
     */
    static Path base, target, aarDir;
    /**
     * The address written first in the hosts file for every backend name; it falls back to the
     * loopback address when no fourth argument is given.
     */
    static String address;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]);
        target = Paths.get(args[1]);
        // Boolean.parseBoolean gives true only for "true" in any case, so anything else lets
        // missing resources be reported without failing the build.
        boolean strict = Boolean.parseBoolean(args[2]);
        address = args.length > 3 ? args[3] : "127.0.0.1";
        aarDir = target.resolve("aar");
        List<Path> compileAars = readList(aarDir.resolve("compile.txt"));
        List<Path> testAars = readList(aarDir.resolve("test.txt"));
        // An AAR on both lists is unpacked once, into target/classes, which tests also see;
        // readList returns a mutable list, so removeAll works even when a list file is absent.
        testAars.removeAll(compileAars);
        List<Path> resDirs = new ArrayList<>();
        // Keyed by the library package; a second AAR with the same package replaces the path but
        // keeps the first one's place in iteration order.
        Map<String, Path> rTxts = new LinkedHashMap<>();
        for (Path aar : compileAars) unpackAar(aar, target.resolve("classes"), resDirs, rTxts);
        for (Path aar : testAars) unpackAar(aar, target.resolve("test-classes"), resDirs, rTxts);
        // The order of these steps matters: aapt reads target/assets (prepareAssets) and the res
        // dirs collected above, writeLibraryR reads the R.txt that aapt writes, and the test
        // config names the app.ap_ it produces.
        prepareAssets();
        packageResources(resDirs, strict);
        writeLibraryR(rTxts);
        writeTestConfig();
        writeBackendSettings();
    }

    /**
     * The file holds one line of paths joined by the platform path separator, e.g. "a.aar:b.aar"
     * on Unix gives two paths; a missing or blank file gives an empty list.
     */
    static List<Path> readList(Path file) throws IOException {
        if (!Files.exists(file)) return new ArrayList<>();
        String text = Files.readString(file).trim();
        List<Path> list = new ArrayList<>();
        if (text.isEmpty()) return list;
        for (String s : text.split(File.pathSeparator)) list.add(Paths.get(s));
        return list;
    }

    static void unpackAar(Path aar, Path classes, List<Path> resDirs, Map<String, Path> rTxts) throws IOException {
        // Only a trailing ".aar" is stripped, e.g. "core-ktx.aar" unpacks into
        // target/aar/core-ktx, and layer later reads this directory name.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path out = aarDir.resolve(name);
        // Created up front so the class directory exists even when the AAR has no jars.
        Files.createDirectories(classes);
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // classes.jar and every jar under libs/ are merged flat into the same class
                // directory.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) { unpackJar(in, classes); }
                } else if (n.startsWith("res/")) {
                    byte[] data = zip.getInputStream(e).readAllBytes();
                    if (n.endsWith(".xml")) {
                        // Each short <id name="x"/> element is rewritten to the equivalent <item
                        // type="id" name="x"/> form before the file reaches aapt.
                        String xml = new String(data, StandardCharsets.UTF_8)
                                .replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                        data = xml.getBytes(StandardCharsets.UTF_8);
                    }
                    // Entries keep their relative path, so out/res becomes a resource directory
                    // that can be handed to aapt with -S.
                    write(out.resolve(n), data);
                } else if (n.equals("R.txt")) {
                    write(out.resolve(n), zip.getInputStream(e).readAllBytes());
                } else if (n.equals("AndroidManifest.xml")) {
                    // The first package="..." attribute of the manifest names the package of the
                    // library's generated R class.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                    if (m.find()) pkg = m.group(1);
                }
            }
        }
        // Only AARs that had files under res/ add a resource directory.
        if (Files.isDirectory(out.resolve("res"))) resDirs.add(out.resolve("res"));
        // An R.txt is recorded only when the package is known and the file is non-empty; otherwise
        // no R class is written for this library.
        if (pkg != null && Files.exists(out.resolve("R.txt")) && Files.size(out.resolve("R.txt")) > 0) rTxts.put(pkg, out.resolve("R.txt"));
    }

    static void unpackJar(InputStream in, Path classes) throws IOException {
        // The stream is not closed here, so the caller's try-with-resources closes the entry
        // stream.
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // Module descriptors, signature files and the jar manifest belong to one jar and are
            // left out of the merged class directory.
            if (e.isDirectory() || n.endsWith("module-info.class") || n.matches("META-INF/.*\\.(SF|RSA|DSA|EC)")
                    || n.equals("META-INF/MANIFEST.MF")) continue;
            // A later jar overwrites any file of the same name from an earlier one.
            write(classes.resolve(n), zin.readAllBytes());
        }
    }

    static void write(Path p, byte[] data) throws IOException {
        // Parent directories are created first; Files.write then creates or truncates the target
        // file.
        Files.createDirectories(p.getParent());
        Files.write(p, data);
    }

    // ---- resources ----
    static final Pattern VALUE = Pattern.compile("<(string-array|integer-array|string|color|dimen|style|integer|bool|array|plurals|attr|declare-styleable|item|drawable|fraction)\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>");

    static void packageResources(List<Path> aarRes, boolean strict) throws Exception {
        // kept maps each R.java inner class (resource type) to its field names and their decimal
        // ids.
        Map<String, Map<String, Integer>> kept = readKeptR();
        Path res = base.resolve("src/main/res");
        // Keys use R's field form, with dots turned to underscores, so a style written "Theme.App"
        // is stored as "style/Theme_App" -> "Theme.App".
        Map<String, String> existing = new HashMap<>(); // "type/rName" -> real name
        if (Files.isDirectory(res)) {
            try (Stream<Path> files = Files.walk(res)) {
                for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    String dir = f.getParent().getFileName().toString();
                    // The type is the directory name before its first qualifier, e.g.
                    // "drawable-hdpi" -> "drawable" and "values-v21" -> "values".
                    String type = dir.split("-")[0];
                    if (type.equals("values")) {
                        Matcher m = VALUE.matcher(Files.readString(f));
                        while (m.find()) {
                            // Attributes before and after name are joined, so an item's type
                            // attribute is found on either side of it.
                            String t = m.group(1), attrs = m.group(2) + m.group(4);
                            if (t.equals("item")) {
                                Matcher tm = Pattern.compile("type=\"([^\"]+)\"").matcher(attrs);
                                // An item with no type attribute cannot be placed under an R type
                                // and is skipped.
                                if (!tm.find()) continue;
                                t = tm.group(1);
                            }
                            // string-array and integer-array both land in R's "array" type.
                            if (t.endsWith("-array")) t = "array";
                            existing.put(t + "/" + m.group(3).replace('.', '_'), m.group(3));
                        }
                    } else {
                        String n = f.getFileName().toString();
                        // The name ends at the first dot, e.g. "ic_star.9.png" -> "ic_star"; a
                        // name without a dot is kept whole.
                        n = n.substring(0, n.indexOf('.') < 0 ? n.length() : n.indexOf('.'));
                        existing.put(type + "/" + n, n);
                    }
                }
            }
        }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        List<String> missing = new ArrayList<>();
        Map<String, Integer> pinned = new LinkedHashMap<>();
        for (var t : kept.entrySet()) {
            // Styleables are arrays of attribute ids and get no public entry.
            if (t.getKey().equals("styleable")) continue;
            for (var e : t.getValue().entrySet()) {
                String key = t.getKey() + "/" + e.getKey();
                // Ids are taken by name directly; every other type needs a matching resource found
                // in src/main/res.
                String real = t.getKey().equals("id") ? e.getKey() : existing.get(key);
                if (real == null) { missing.add(key); continue; }
                // Each id is also declared as an item, so aapt creates it even if no layout
                // declares it.
                if (t.getKey().equals("id")) pub.append("  <item type=\"id\" name=\"").append(real).append("\"/>\n");
                // The id is printed as eight hex digits, e.g. a kept value of 2131427328 becomes
                // id="0x7f0b0000".
                pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", t.getKey(), real, e.getValue()));
                // Stored under the R.txt form of the name, so the check after aapt can look it up
                // directly.
                pinned.put(t.getKey() + "/" + real.replace('.', '_'), e.getValue());
            }
        }
        pub.append("</resources>\n");
        Path pinnedDir = target.resolve("res-pinned");
        // public.xml sits in its own resource directory, which is passed to aapt as the first -S.
        write(pinnedDir.resolve("values/public.xml"), pub.toString().getBytes(StandardCharsets.UTF_8));
        if (!missing.isEmpty()) {
            // The list is written before a strict failure, so it can still be read after the build
            // stops.
            Files.writeString(target.resolve("resources-missing.txt"), String.join("\n", missing) + "\n");
            System.out.println("[resources] " + missing.size() + " names of R.java have no resource yet (target/resources-missing.txt)");
            if (strict) throw new IllegalStateException("resources missing for " + missing);
        }
        Path symbols = target.resolve("aapt");
        Files.createDirectories(symbols);
        // --auto-add-overlay lets later -S directories add new resources rather than only override
        // existing ones; the framework package is included so android: references resolve.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", pinnedDir.toString()));
        if (Files.isDirectory(res)) cmd.addAll(List.of("-S", res.toString()));
        // List.sort is stable, so AARs in the same layer keep their unpack order, compile ones
        // before test ones.
        aarRes.sort(Comparator.comparingInt(AndroidBuild::layer));
        for (Path r : aarRes) cmd.addAll(List.of("-S", r.toString()));
        // This directory must already have been filled by prepareAssets.
        cmd.addAll(List.of("-A", target.resolve("assets").toString()));
        // -J writes R.java and --output-text-symbols writes R.txt into target/aapt, and -F writes
        // the packaged resources to app.ap_.
        cmd.addAll(List.of("-J", symbols.toString(), "--output-text-symbols", symbols.toString(),
                "-F", target.resolve("app.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Map<String, String> table = readRTxt(symbols.resolve("R.txt"));
        for (var e : pinned.entrySet()) {
            // A pinned key such as "layout/main" becomes the R.txt key "int layout main";
            // Integer.decode reads the hex text, e.g. "0x7f0b0000".
            String got = table.get("int " + e.getKey().replace('/', ' '));
            if (got == null || Integer.decode(got).intValue() != e.getValue())
                throw new IllegalStateException("aapt gave " + e.getKey() + " = " + got + ", R.java keeps " + e.getValue());
        }
        System.out.println("[resources] " + pinned.size() + " ids of R.java pinned and checked");
    }

    /** Libraries that build on others come first, so that their values overlay those of the ones below. */
    static int layer(Path res) {
        // The name of the unpacked AAR directory above res; for example "material-x" gives 0,
        // "glide" (not in the list) 1, "appcompat-resources" 2, "fragment" 3 and "core-ktx" 4.
        String n = res.getParent().getFileName().toString();
        if (n.startsWith("material-")) return 0;
        // matches() must cover the whole name, so one of these words has to start it.
        if (!n.matches("(core|appcompat|fragment|activity|lifecycle|savedstate|customview|vectordrawable|transition|versionedparcelable|coordinatorlayout|recyclerview|cardview|drawerlayout|viewpager2?|legacy|media|swiperefreshlayout|browser|loader|asynclayoutinflater).*")) return 1;
        if (n.startsWith("appcompat")) return 2;
        if (n.startsWith("core-") || n.startsWith("core")) return 4;
        return 3;
    }

    /** target/assets: src/main/assets plus each prebuilt database made by sqlite3 from its schema in src/main/sql. */
    static void prepareAssets() throws Exception {
        Path out = target.resolve("assets");
        Path src = base.resolve("src/main/assets");
        Files.createDirectories(out);
        if (Files.isDirectory(src)) {
            try (Stream<Path> files = Files.walk(src)) {
                // Files keep their path relative to src/main/assets.
                for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList()))
                    write(out.resolve(src.relativize(f).toString()), Files.readAllBytes(f));
            }
        }
        Path sql = base.resolve("src/main/sql");
        if (!Files.isDirectory(sql)) return;
        try (Stream<Path> files = Files.list(sql)) {
            // Only .sql files directly in src/main/sql, in name order; e.g. "questions.sql" builds
            // assets/questions.db.
            for (Path f : files.filter(p -> p.toString().endsWith(".sql")).sorted().collect(Collectors.toList())) {
                Path db = out.resolve(f.getFileName().toString().replaceAll("\\.sql$", ".db"));
                // The old database is deleted so the schema runs against an empty file and not on
                // top of the last build's tables.
                Files.deleteIfExists(db);
                // The schema is fed to sqlite3 on its standard input.
                Process p = new ProcessBuilder("sqlite3", db.toString()).inheritIO().redirectInput(f.toFile()).start();
                if (p.waitFor() != 0) throw new IllegalStateException("sqlite3 failed on " + f);
            }
        }
    }

    static Map<String, Map<String, Integer>> readKeptR() throws IOException {
        Map<String, Map<String, Integer>> kept = new LinkedHashMap<>();
        String type = null;
        // Only decimal values are read, so the kept R.java must write its ids in decimal; int[]
        // fields do not match and are left out.
        for (String line : Files.readAllLines(base.resolve("src/main/java/com/zenrarel/ielts/speaking/test/R.java"))) {
            Matcher c = Pattern.compile("class (\\w+) \\{").matcher(line);
            Matcher f = Pattern.compile("int (\\w+) = (-?\\d+);").matcher(line);
            // The outer class R is ignored, and each nested class line, e.g. "class layout {",
            // sets the type for the fields that follow.
            if (c.find() && !c.group(1).equals("R")) type = c.group(1);
            else if (f.find() && type != null) kept.computeIfAbsent(type, k -> new LinkedHashMap<>()).put(f.group(1), Integer.parseInt(f.group(2)));
        }
        return kept;
    }

    /** "int type name" or "int[] styleable name" -> value text, from an R.txt. */
    static Map<String, String> readRTxt(Path file) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        for (String line : Files.readAllLines(file)) {
            // At most four parts, so a styleable array keeps its braces, e.g. "int[] styleable Foo
            // { 0x1, 0x2 }" -> key "int[] styleable Foo", value "{ 0x1, 0x2 }"; shorter lines are
            // dropped.
            String[] p = line.split(" ", 4);
            if (p.length == 4) map.put(p[0] + " " + p[1] + " " + p[2], p[3]);
        }
        return map;
    }

    static void writeLibraryR(Map<String, Path> rTxts) throws IOException {
        // Values come from the app table that aapt wrote, so library code sees the same ids as the
        // packaged app.
        Map<String, String> table = readRTxt(target.resolve("aapt/R.txt"));
        Path out = target.resolve("generated-sources/library-r");
        for (var e : rTxts.entrySet()) {
            // The app's own package is skipped, because its R.java is the kept one in the sources.
            if (e.getKey().equals("com.zenrarel.ielts.speaking.test")) continue;
            // A TreeMap writes the inner classes in alphabetical order.
            Map<String, StringBuilder> classes = new TreeMap<>();
            for (String key : readRTxt(e.getValue()).keySet()) {
                String value = table.get(key);
                // Names that the app table lacks are left out of the library's R.
                if (value == null) continue;
                String[] p = key.split(" ");
                classes.computeIfAbsent(p[1], k -> new StringBuilder())
                        .append("    public static ").append(p[0]).append(' ').append(p[2]).append(" = ")
                        .append(p[0].equals("int[]") ? "new int[] " + value : value).append(";\n");
            }
            StringBuilder src = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (var c : classes.entrySet())
                src.append("  public static final class ").append(c.getKey()).append(" {\n").append(c.getValue()).append("  }\n");
            src.append("}\n");
            // Package a.b is written to generated-sources/library-r/a/b/R.java.
            write(out.resolve(e.getKey().replace('.', '/') + "/R.java"), src.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static void writeTestConfig() throws IOException {
        // Points at the source manifest and res directory, at the assets built by prepareAssets
        // and at the app.ap_ built by aapt, so it needs both steps to have run.
        String props = "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_merged_resources=" + base.resolve("src/main/res") + "\n"
                + "android_merged_assets=" + target.resolve("assets") + "\n"
                + "android_resource_apk=" + target.resolve("app.ap_") + "\n"
                + "android_custom_package=com.zenrarel.ielts.speaking.test\n";
        write(target.resolve("test-classes/com/android/tools/test_config.properties"), props.getBytes(StandardCharsets.UTF_8));
    }

    // ---- the backend's names point at this machine (the loopback address given) ----
    static void writeBackendSettings() throws Exception {
        // A TreeSet keeps the names sorted and without duplicates, so the hosts line stays the
        // same between builds with the same sources.
        Set<String> hosts = new TreeSet<>(List.of("localhost"));
        // Matches dotted names that end in the label "example", e.g. "api.service.example".
        Pattern host = Pattern.compile("[A-Za-z0-9.-]+\\.example\\b");
        for (String dir : List.of("src/main/java", "src/main/res", "stubs")) {
            if (!Files.isDirectory(base.resolve(dir))) continue;
            try (Stream<Path> files = Files.walk(base.resolve(dir))) {
                for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    // ISO-8859-1 maps every byte to a character, so binary files under res are
                    // read without a decoding error.
                    Matcher m = host.matcher(Files.readString(f, StandardCharsets.ISO_8859_1));
                    while (m.find()) if (!m.group().contains("@")) hosts.add(m.group().toLowerCase(Locale.ROOT).replaceAll("^\\.+", ""));
                }
            }
        }
        Path dir = target.resolve("backend");
        Files.createDirectories(dir);
        // The machine's own host name is mapped to loopback on a second line.
        String own = java.net.InetAddress.getLocalHost().getHostName();
        String hostsFile = address + " " + String.join(" ", hosts) + "\n127.0.0.1 " + own + "\n";
        Path hostsPath = dir.resolve("hosts");
        // With unchanged names and an existing trust store nothing is regenerated, so the
        // certificate stays the same between builds.
        if (Files.exists(hostsPath) && Files.readString(hostsPath).equals(hostsFile) && Files.exists(dir.resolve("truststore.p12"))) return;
        Files.writeString(hostsPath, hostsFile);
        // Old stores are removed first so keytool does not find an existing alias.
        for (String f : List.of("keystore.p12", "truststore.p12", "backend.cer")) Files.deleteIfExists(dir.resolve(f));
        // The certificate covers every collected name as a DNS entry plus the loopback IP.
        String san = hosts.stream().map(h -> "dns:" + h).collect(Collectors.joining(",")) + ",ip:127.0.0.1";
        // The order is required: the key pair must exist before its certificate is exported, and
        // the exported file before it is imported into the trust store.
        keytool(dir, "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=backend.example", "-ext", "SAN=" + san, "-keystore", "keystore.p12",
                "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit");
        keytool(dir, "-exportcert", "-alias", "backend", "-keystore", "keystore.p12", "-storepass", "changeit", "-file", "backend.cer");
        keytool(dir, "-importcert", "-noprompt", "-alias", "backend", "-file", "backend.cer", "-keystore", "truststore.p12",
                "-storetype", "PKCS12", "-storepass", "changeit");
    }

    static void keytool(Path dir, String... args) throws Exception {
        // Uses the keytool of the JDK that runs this script, found via java.home.
        List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString()));
        cmd.addAll(List.of(args));
        // stderr is merged and read in full before waitFor, so the failure message carries
        // keytool's output.
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + out);
    }
}
