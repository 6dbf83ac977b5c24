// Build helper for consuming Android AARs from Maven. Runs with the JDK's single-file source launcher
// (Java 11+), so it needs no compilation step and no extra dependency:
//
//   java AarTool.java classes   --aars <list-file> --out <dir>
//       Merge classes.jar (+ libs/*.jar) of every AAR into one class directory (a helper module's
//       target/classes). META-INF/services files are concatenated; colliding META-INF/*.kotlin_module
//       files are renamed (the Kotlin compiler reads every *.kotlin_module, whatever its name).
//
//   java AarTool.java resources --aars <list-file> --manifest <AndroidManifest.xml> --res <dir>
//       --assets <dir> --framework <framework-res.apk> --out <dir> --gen <dir>
//       [--test-manifest <AndroidManifest.xml>] [--aapt <exe>]
//       Extract res/assets/R.txt/AndroidManifest.xml of every AAR, make aapt2-era values digestible
//       for aapt (v1), merge the manifests (library + test + AARs -> <out>/AndroidManifest.xml),
//       run aapt once over the app + all AAR resources (-> <out>/resources.ap_, <gen>/<pkg>/R.java,
//       <out>/R.txt, <out>/assets), then write one R.java per AAR package holding exactly the symbols
//       of that AAR's R.txt with the final ids of the merged table (what the Android Gradle plugin does).
//
// <list-file> holds AAR paths separated by File.pathSeparator (output of dependency:build-classpath
// with includeTypes=aar). Both commands skip all work when their inputs are unchanged.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Each command reads its options and compares a fingerprint of its inputs with a stored stamp. It
 * either returns early or deletes its output and rebuilds it from scratch.
 */
public class AarTool {
    /**
     * The version is hashed first into every fingerprint, so changing it makes every stored stamp
     * differ and forces a full rebuild.
     */
    static final int VERSION = 5; // bump to invalidate stamps when this tool changes

    public static void main(String[] args) throws Exception {
        if (args.length == 0) throw new IllegalArgumentException("usage: classes|resources --key value ...");
        Map<String, String> o = new HashMap<>();
        // Options are read in key/value pairs after the command word. "classes --aars a.txt --out
        // d" gives {--aars=a.txt, --out=d}. A trailing unpaired argument is ignored, and a
        // repeated key keeps its later value.
        for (int i = 1; i + 1 < args.length; i += 2) o.put(args[i], args[i + 1]);
        switch (args[0]) {
            case "classes": classes(o); break;
            case "resources": resources(o); break;
            default: throw new IllegalArgumentException("unknown command " + args[0]);
        }
    }

    /**
     * Fails with the option's name when a required option is absent.
     */
    static String req(Map<String, String> o, String k) {
        String v = o.get(k);
        if (v == null) throw new IllegalArgumentException("missing " + k);
        return v;
    }

    static List<Path> readAarList(String file) throws IOException {
        // An empty or whitespace-only list file gives no AARs, and the command still runs and
        // writes its stamp.
        String s = Files.readString(Path.of(file)).trim();
        if (s.isEmpty()) return List.of();
        // The separator is quoted so it splits literally. Blank pieces between separators are
        // dropped.
        return Arrays.stream(s.split(Pattern.quote(File.pathSeparator))).map(String::trim)
                .filter(x -> !x.isEmpty()).map(Path::of).collect(Collectors.toList());
    }

    // ------------------------------------------------------------------ stamps
    static String fingerprint(Collection<Path> inputs, String extra) throws Exception {
        // Hashes the version, the extra text, and each input file's absolute path, size and
        // modification time, not the file contents. Directory walks are sorted so walk order
        // cannot change the hash. A missing input hashes as "-", so its appearing later changes
        // the fingerprint.
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update((VERSION + "|" + extra).getBytes(StandardCharsets.UTF_8));
        for (Path p : inputs) {
            List<Path> files = new ArrayList<>();
            if (Files.isDirectory(p)) try (Stream<Path> w = Files.walk(p)) { w.filter(Files::isRegularFile).sorted().forEach(files::add); }
            else files.add(p);
            for (Path f : files) {
                String line = f.toAbsolutePath() + "|" + (Files.exists(f) ? Files.size(f) + "|" + Files.getLastModifiedTime(f).toMillis() : "-") + "\n";
                md.update(line.getBytes(StandardCharsets.UTF_8));
            }
        }
        return HexFormat.of().formatHex(md.digest());
    }

    /**
     * A stamp matches only when it exists and its text equals the fingerprint exactly.
     */
    static boolean upToDate(Path stamp, String fp) throws IOException {
        return Files.exists(stamp) && Files.readString(stamp).equals(fp);
    }

    /**
     * Paths are deleted in reverse sorted order, so every file goes before its parent directory
     * and each directory is empty when it is removed. A missing path does nothing.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> w = Files.walk(p)) {
            for (Path x : w.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }

    /**
     * The hash part is the low 20 bits of the absolute path's hashCode in hex. Two AARs both named
     * core-1.0.aar in different directories therefore get keys like core-1.0- followed by
     * different hex digits.
     */
    static String aarKey(Path aar) { // artifact-version.aar -> artifact-version (+ group hash: names repeat across groups)
        String n = aar.getFileName().toString().replaceAll("\\.aar$", "");
        return n + "-" + Integer.toHexString(aar.toAbsolutePath().toString().hashCode() & 0xfffff);
    }

    // ------------------------------------------------------------------ classes
    static void classes(Map<String, String> o) throws Exception {
        List<Path> aars = readAarList(req(o, "--aars"));
        Path out = Path.of(req(o, "--out"));
        // The stamp lives inside the output directory, so the deleteTree below removes it too. It
        // is only written again after a complete merge.
        Path stamp = out.resolve("META-INF/aar-classes.stamp");
        String fp = fingerprint(aars, "classes");
        if (upToDate(stamp, fp)) { System.out.println("[aar] classes up to date (" + aars.size() + " AARs)"); return; }
        deleteTree(out);
        Files.createDirectories(out);
        // Service files are gathered across all jars and written after the loop, and the TreeMap
        // writes them in sorted order.
        Map<String, StringBuilder> services = new TreeMap<>();
        int files = 0, dupes = 0, renamed = 0;
        List<String> dupeNames = new ArrayList<>();
        for (Path aar : aars) {
            try (ZipFile zf = new ZipFile(aar.toFile())) {
                // Only classes.jar and the jars under libs/ are read from each AAR.
                List<? extends ZipEntry> jars = zf.stream().filter(e -> e.getName().equals("classes.jar")
                        || (e.getName().startsWith("libs/") && e.getName().endsWith(".jar"))).collect(Collectors.toList());
                for (ZipEntry je : jars) {
                    try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(zf.getInputStream(je)))) {
                        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                            String name = e.getName();
                            // Directory entries, jar manifests and signature files are skipped,
                            // because signature files only match the contents of their own jar.
                            if (e.isDirectory() || name.equals("META-INF/MANIFEST.MF")
                                    || name.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
                            byte[] data = zin.readAllBytes();
                            if (name.startsWith("META-INF/services/") && !name.endsWith("/")) {
                                // A newline is added after each copy, so the last line from one
                                // jar never joins the first line from the next.
                                services.computeIfAbsent(name, k -> new StringBuilder()).append(new String(data, StandardCharsets.UTF_8)).append('\n');
                                continue;
                            }
                            Path target = out.resolve(name);
                            if (Files.exists(target)) {
                                if (name.endsWith(".kotlin_module")) {
                                    target = out.resolve("META-INF/" + aarKey(aar) + "__" + Path.of(name).getFileName());
                                    renamed++;
                                } else {
                                    // Byte-identical duplicates are dropped silently. Only
                                    // differing ones are counted, and at most ten of them are
                                    // named in the report.
                                    if (!Arrays.equals(Files.readAllBytes(target), data)) { dupes++; if (dupeNames.size() < 10) dupeNames.add(name + " (" + aar.getFileName() + ")"); }
                                    continue; // first AAR wins, like class path order
                                }
                            }
                            Files.createDirectories(target.getParent());
                            Files.write(target, data);
                            files++;
                        }
                    }
                }
            }
        }
        // Lines are trimmed, blank lines dropped, and repeats removed in first-seen order, so a
        // provider listed by two jars appears once.
        for (Map.Entry<String, StringBuilder> s : services.entrySet()) {
            LinkedHashSet<String> lines = new LinkedHashSet<>();
            for (String l : s.getValue().toString().split("\n")) if (!l.isBlank()) lines.add(l.trim());
            Path t = out.resolve(s.getKey());
            Files.createDirectories(t.getParent());
            Files.writeString(t, String.join("\n", lines) + "\n");
        }
        // Writing the stamp last means only a finished merge is marked up to date.
        Files.createDirectories(stamp.getParent());
        Files.writeString(stamp, fp);
        System.out.println("[aar] merged " + files + " files from " + aars.size() + " AARs into " + out
                + " (" + renamed + " kotlin_module renamed, " + services.size() + " service files merged, "
                + dupes + " conflicting duplicates skipped" + (dupes > 0 ? ": " + dupeNames : "") + ")");
    }

    // ------------------------------------------------------------------ resources
    static final Pattern PKG = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);

    static void resources(Map<String, String> o) throws Exception {
        List<Path> aars = readAarList(req(o, "--aars"));
        // --manifest, --res and --assets take lists joined by the path separator; the first manifest names the package
        List<Path> manifests = paths(req(o, "--manifest"));
        // The first manifest is the base that the others merge into, and the package is read from
        // it. An empty list makes get(0) throw.
        Path manifest = manifests.get(0);
        List<Path> resDirs = paths(req(o, "--res"));
        List<Path> assetDirs = paths(req(o, "--assets"));
        // Without --framework a fixed system path is used. A missing framework file stops the run
        // before any output is deleted.
        Path framework = Path.of(o.getOrDefault("--framework", "/usr/share/android-framework-res/framework-res.apk"));
        Path out = Path.of(req(o, "--out"));
        Path gen = Path.of(req(o, "--gen"));
        String aapt = o.getOrDefault("--aapt", "aapt");
        Path testManifest = o.containsKey("--test-manifest") ? Path.of(o.get("--test-manifest")) : null;
        if (!Files.exists(framework)) throw new FileNotFoundException(framework + " (apt-get install android-framework-res)");

        List<Path> inputs = new ArrayList<>(aars);
        inputs.addAll(manifests);
        inputs.addAll(resDirs);
        inputs.addAll(assetDirs);
        inputs.add(framework);
        if (testManifest != null) inputs.add(testManifest);
        // The extra text covers the aapt command and both output paths, so changing any of them
        // forces a rebuild even when no input file changed.
        String fp = fingerprint(inputs, String.join("|", aapt, out.toString(), gen.toString()));
        Path stamp = out.resolve("resources.stamp");
        // The stamp lives under out, so a deleted gen directory would go unnoticed; checking that
        // gen exists forces a rebuild in that case.
        if (upToDate(stamp, fp) && Files.exists(gen)) { System.out.println("[aar] resources up to date (" + aars.size() + " AARs)"); return; }
        deleteTree(out);
        deleteTree(gen);
        Files.createDirectories(out);
        Files.createDirectories(gen);

        // 1. extract AAR parts
        Path aarDir = out.resolve("aars");
        // Each AAR gets its own root named by its key. The list keeps AAR order, which later
        // decides which resources and assets take priority.
        List<Path> aarRoots = new ArrayList<>();
        for (Path aar : aars) {
            Path root = aarDir.resolve(aarKey(aar));
            aarRoots.add(root);
            try (ZipFile zf = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zf.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // Only the manifest, R.txt, res/ and assets/ entries are extracted; everything
                    // else in the AAR is skipped.
                    if (!(n.equals("AndroidManifest.xml") || n.equals("R.txt") || n.startsWith("res/") || n.startsWith("assets/"))) continue;
                    // After normalizing, an entry whose path would land outside the AAR's root,
                    // for example through "..", is skipped.
                    Path t = root.resolve(n).normalize();
                    if (!t.startsWith(root)) continue;
                    Files.createDirectories(t.getParent());
                    try (InputStream in = zf.getInputStream(e)) { Files.copy(in, t); }
                }
            }
        }

        // 2. framework attributes known to the (old) framework-res.apk that aapt v1 compiles against
        Set<String> fwAttrs = new HashSet<>();
        // The output is read in full before waiting, so the process cannot stall on a full pipe.
        // Error output is merged into the same stream that is scanned.
        Process dump = new ProcessBuilder(aapt, "dump", "resources", framework.toString()).redirectErrorStream(true).start();
        Matcher am = Pattern.compile("spec resource 0x0101[0-9a-f]{4} android:attr/([A-Za-z0-9_]+)").matcher(
                new String(dump.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        while (am.find()) fwAttrs.add(am.group(1));
        // A failed dump, or one that yields no attribute names, stops the run. An empty set would
        // make the rewrites below strip every android: attribute.
        if (dump.waitFor() != 0 || fwAttrs.isEmpty()) throw new IllegalStateException("aapt dump resources " + framework + " failed");

        // 3. make aapt2-era resources digestible for aapt v1
        Set<String> stripped = new TreeSet<>();
        for (Path root : aarRoots) {
            Path r = root.resolve("res");
            if (!Files.isDirectory(r)) continue;
            List<Path> xmls;
            try (Stream<Path> w = Files.walk(r)) { xmls = w.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
            for (Path x : xmls) {
                String s = Files.readString(x, StandardCharsets.UTF_8), t = s;
                // XML files in any values* directory get the values rewrites. Every other XML only
                // loses android: attributes the framework does not know.
                boolean values = x.getParent().getFileName().toString().startsWith("values");
                if (values) {
                    // <id name="x"/> (aapt2 shorthand) -> <item type="id" name="x"/>
                    t = t.replaceAll("<id(\\s)", "<item type=\"id\"$1").replaceAll("</id>", "</item>");
                    // <attr name="android:NEW"/> inside declare-styleable, unknown to the old framework
                    t = replaceUnknown(t, Pattern.compile("<attr\\s+name=\"android:([A-Za-z0-9_]+)\"\\s*/>"), fwAttrs, stripped);
                    // Attributes come in a self-closing form and a form with a body, so two
                    // patterns are needed. A name in the known set is kept as it is; any other is
                    // removed and recorded.
                    t = replaceUnknown(t, Pattern.compile("<attr\\s+name=\"android:([A-Za-z0-9_]+)\"[^>/]*>.*?</attr>", Pattern.DOTALL), fwAttrs, stripped);
                    // <item name="android:NEW">..</item> in styles
                    t = replaceUnknown(t, Pattern.compile("<item\\s+name=\"android:([A-Za-z0-9_]+)\"[^>/]*>.*?</item>", Pattern.DOTALL), fwAttrs, stripped);
                    // Style items likewise come in a body form, handled above, and a self-closing
                    // form, handled here.
                    t = replaceUnknown(t, Pattern.compile("<item\\s+name=\"android:([A-Za-z0-9_]+)\"[^>/]*/>"), fwAttrs, stripped);
                    // aapt2-only elements
                    t = t.replaceAll("(?s)<(macro|overlayable|staging-public-group|staging-public-group-final)\\b.*?</\\1>", "");
                } else {
                    // android:NEW="..." attributes in layouts, drawables, color state lists ...
                    t = replaceUnknown(t, Pattern.compile("\\s+android:([A-Za-z0-9_]+)\\s*=\\s*\"[^\"]*\""), fwAttrs, stripped);
                }
                // A file is rewritten only when its text changed, so untouched files keep their
                // timestamps.
                if (!t.equals(s)) Files.writeString(x, t, StandardCharsets.UTF_8);
            }
        }
        // The report lists each removed attribute name once, in sorted order.
        if (!stripped.isEmpty()) System.out.println("[aar] framework attributes unknown to " + framework.getFileName() + " removed from AAR resources: " + stripped);

        // 4. merged assets: AARs first, the app's own assets win
        Path mergedAssets = out.resolve("assets");
        Files.createDirectories(mergedAssets);
        // copyTree overwrites existing files. Among AARs the later one wins, and the app's asset
        // directories, copied last, override every AAR.
        for (Path root : aarRoots) copyTree(root.resolve("assets"), mergedAssets);
        for (Path assets : assetDirs) copyTree(assets, mergedAssets);

        // 5a. manifest: library + test manifest + AAR manifests (components, permissions), like Gradle's merger (simplified)
        List<Path> others = new ArrayList<>(manifests.subList(1, manifests.size()));
        if (testManifest != null) others.add(testManifest);
        for (Path root : aarRoots) if (Files.exists(root.resolve("AndroidManifest.xml"))) others.add(root.resolve("AndroidManifest.xml"));
        Path mergedManifest = out.resolve("AndroidManifest.xml");
        ManifestMerger.merge(manifest, others, mergedManifest);
        // From here on the merged manifest is the one aapt reads and the one the app package is
        // taken from.
        manifest = mergedManifest;

        // 5. one aapt run over everything; the first -S wins on duplicates (app first, then AARs in class path order)
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", framework.toString(), "-F", out.resolve("resources.ap_").toString(),
                "-J", gen.toString(), "--output-text-symbols", out.toString(), "-A", mergedAssets.toString()));
        // App res directories are passed before AAR res directories, and any directory that does
        // not exist is left out of the command.
        for (Path res : resDirs) if (Files.isDirectory(res)) { cmd.add("-S"); cmd.add(res.toString()); }
        for (Path root : aarRoots) if (Files.isDirectory(root.resolve("res"))) { cmd.add("-S"); cmd.add(root.resolve("res").toString()); }
        // The output is read before waiting, so a full pipe cannot block aapt. On failure it is
        // included in the error together with the command line.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + log + "\ncommand: " + String.join(" ", cmd));

        // 6. R classes of the AAR packages, from their R.txt, with the ids of the merged table
        Map<String, Integer> merged = new HashMap<>();
        // Only lines of the form "int type name value" are kept, keyed "type/name". For example
        // "int string title 0x7f0b0001" stores string/title, with Integer.decode reading the hex
        // value.
        for (String line : Files.readAllLines(out.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4 && f[0].equals("int")) merged.put(f[1] + "/" + f[2], Integer.decode(f[3].trim()));
        }
        // AAR packages equal to this package are skipped below, because aapt already writes R.java
        // for it into gen.
        String appPkg = pkgOf(manifest);

        Map<String, RClass> rs = new TreeMap<>();
        // Each symbol missing from the merged table takes the next value from this counter: the
        // first gets 0x7f7f0000, the second 0x7f7f0001, and so on.
        int[] synth = {0x7f7f0000};
        List<String> missing = new ArrayList<>();
        for (Path root : aarRoots) {
            Path rtxt = root.resolve("R.txt");
            // AARs with no R.txt, an empty one, or a manifest that is missing or has no package
            // contribute nothing.
            if (!Files.exists(rtxt) || Files.size(rtxt) == 0) continue;
            String pkg = pkgOf(root.resolve("AndroidManifest.xml"));
            if (pkg == null || pkg.equals(appPkg)) continue;
            // AARs that share a package share one RClass, so their symbols end up in a single
            // R.java.
            RClass rc = rs.computeIfAbsent(pkg, k -> new RClass());
            List<String> lines = Files.readAllLines(rtxt);
            Map<String, long[]> arrays = new HashMap<>(); // styleable -> ids as published (0 = app attr)
            for (String line : lines) {
                // Each styleable array line gives the ids as published by the library. Long.decode
                // is used, so values up to 0xffffffff fit.
                Matcher m = Pattern.compile("^int\\[\\] styleable (\\S+) \\{(.*)\\}").matcher(line);
                if (m.find()) arrays.put(m.group(1), Arrays.stream(m.group(2).split(",")).map(String::trim)
                        .filter(x -> !x.isEmpty()).mapToLong(x -> Long.decode(x)).toArray());
            }
            for (String line : lines) {
                String[] f = line.split(" ", 4);
                // Styleable children are handled later. Lines with fewer than four fields are
                // skipped, and so are array lines, since their first field is "int[]".
                if (f.length < 4 || !f[0].equals("int") || f[1].equals("styleable")) continue;
                Integer id = merged.get(f[1] + "/" + f[2]);
                // A symbol missing from the merged table gets the next placeholder id and is
                // recorded for the summary.
                if (id == null) { id = synth[0]++; missing.add(pkg + ":" + f[1] + "/" + f[2]); }
                rc.put(f[1], f[2], "0x" + Integer.toHexString(id));
            }
            for (String line : lines) { // styleables: rebuild arrays sorted by final id (as aapt does)
                String[] f = line.split(" ", 4);
                if (f.length < 4 || !f[0].equals("int") || !f[1].equals("styleable")) continue;
                // For a styleable child, the last field is its index into the published array.
                int idx = Integer.parseInt(f[3].trim());
                String name = f[2];
                String sty = null;
                // The owning array is the longest array name followed by "_" that starts the child
                // name. With arrays Foo and Foo_Bar, the child Foo_Bar_x belongs to Foo_Bar.
                for (String cand : arrays.keySet()) if (name.startsWith(cand + "_") && (sty == null || cand.length() > sty.length())) sty = cand;
                if (sty == null) continue;
                rc.styleChildren.computeIfAbsent(sty, k -> new TreeMap<>());
                // A nonzero published value is kept as it is. A zero means an app attribute, whose
                // id is looked up by the part of the child name after the array name and "_".
                long pub = arrays.get(sty)[idx];
                long id;
                if (pub != 0) id = pub; // framework attribute: id is fixed
                else {
                    String attr = name.substring(sty.length() + 1);
                    Integer v = merged.get("attr/" + attr);
                    if (v == null) { v = synth[0]++; missing.add(pkg + ":attr/" + attr); }
                    // The mask turns the int into an unsigned long, on the same scale as the
                    // published ids, so the ids sort together correctly.
                    id = v & 0xffffffffL;
                }
                rc.styleChildren.get(sty).put(name, id);
            }
            // Arrays without any child line still get an entry, so they are written as empty
            // arrays.
            for (String sty : arrays.keySet()) rc.styleChildren.computeIfAbsent(sty, k -> new TreeMap<>());
        }
        for (Map.Entry<String, RClass> e : rs.entrySet()) {
            // Each package's R.java goes under gen in its package directories, for example a.b
            // becomes gen/a/b/R.java.
            Path f = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, e.getValue().render(e.getKey()));
        }
        // old AARs list (transitive, often stale) symbols of their dependencies that no longer exist: they get unused ids
        if (!missing.isEmpty()) System.out.println("[aar] " + missing.size() + " R.txt symbols absent from the merged table got placeholder ids (e.g. " + missing.get(0) + ")");
        // The stamp is written last, so a run that fails partway is never taken as up to date.
        Files.writeString(stamp, fp);
        System.out.println("[aar] aapt: " + aars.size() + " AARs -> " + out.resolve("resources.ap_") + "; R classes: " + appPkg + " + " + rs.size() + " library packages");
    }

    /**
     * Group 1 of each match is the attribute name. A known name writes the match back quoted, so
     * "$" or "\" in it is copied literally; an unknown name writes nothing and is recorded.
     */
    static String replaceUnknown(String s, Pattern p, Set<String> known, Set<String> stripped) {
        Matcher m = p.matcher(s);
        StringBuilder b = new StringBuilder();
        while (m.find()) {
            if (known.contains(m.group(1))) m.appendReplacement(b, Matcher.quoteReplacement(m.group()));
            else { stripped.add(m.group(1)); m.appendReplacement(b, ""); }
        }
        m.appendTail(b);
        return b.toString();
    }

    /**
     * Returns null when the manifest is missing or has no package attribute on its manifest
     * element.
     */
    static String pkgOf(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        Matcher m = PKG.matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    static List<Path> paths(String list) {
        return Arrays.stream(list.split(File.pathSeparator)).filter(x -> !x.isEmpty()).map(Path::of).collect(Collectors.toList());
    }

    /**
     * Copies each regular file to the same relative path under the target, creating directories as
     * needed and replacing any file already there.
     */
    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> w = Files.walk(from)) {
            for (Path p : w.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path t = to.resolve(from.relativize(p).toString());
                Files.createDirectories(t.getParent());
                Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Just enough manifest merging for unit tests: no merge rules beyond "first declaration wins". */
    static class ManifestMerger {
        /**
         * A is the android namespace URI used to read android:name, and T is the tools namespace
         * whose attributes clean removes.
         */
        static final String A = "http://schemas.android.com/apk/res/android", T = "http://schemas.android.com/tools";
        /**
         * Outside application, only these top-level elements are taken from the other manifests;
         * any other top-level element is ignored.
         */
        static final Set<String> TOP = Set.of("uses-permission", "uses-permission-sdk-23", "permission", "uses-feature");

        static void merge(Path main, List<Path> others, Path out) throws Exception {
            javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            // The base is parsed namespace-aware so android:name can be read by namespace URI. Its
            // package is the one used to expand the application id placeholder.
            org.w3c.dom.Document doc = f.newDocumentBuilder().parse(main.toFile());
            org.w3c.dom.Element manifest = doc.getDocumentElement();
            String pkg = manifest.getAttribute("package");
            org.w3c.dom.Element app = child(manifest, "application");
            // A base without an application element gets an empty one, so application children
            // from the other manifests have a parent.
            if (app == null) { app = doc.createElement("application"); manifest.appendChild(app); }
            for (Path m : others) {
                org.w3c.dom.Element om = f.newDocumentBuilder().parse(m.toFile()).getDocumentElement();
                // Relative names in each other manifest are resolved against that manifest's own
                // package.
                String opkg = om.getAttribute("package");
                for (org.w3c.dom.Element e : children(om)) {
                    if (TOP.contains(e.getTagName())) addOrMerge(doc, manifest, e, opkg);
                    else if (e.getTagName().equals("application"))
                        for (org.w3c.dom.Element c : children(e)) addOrMerge(doc, app, c, opkg);
                }
            }
            // clean and stripBlank run after merging, so imported nodes are covered too. Removing
            // whitespace-only text lets the indenting transformer lay the output out afresh.
            clean(manifest, pkg);
            stripBlank(manifest);
            javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes");
            t.transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(out.toFile()));
        }

        /**
         * An element's identity is its tag plus its full name. With package com.x, ".S" keys as
         * "service|com.x.S", and a dotless "S" on a service becomes com.x.S too. A nameless
         * element keys as "tag|".
         */
        static String key(org.w3c.dom.Element e, String pkg) {
            String n = e.getAttributeNS(A, "name");
            if (n.startsWith(".")) n = pkg + n;
            else if (!n.isEmpty() && !n.contains(".") && Set.of("activity", "activity-alias", "service", "receiver", "provider").contains(e.getTagName())) n = pkg + "." + n;
            return e.getTagName() + "|" + n;
        }

        static void addOrMerge(org.w3c.dom.Document doc, org.w3c.dom.Element parent, org.w3c.dom.Element e, String pkg) {
            String k = key(e, pkg);
            for (org.w3c.dom.Element x : children(parent)) {
                // Nameless elements never match, so each one is appended. When a match is found,
                // the existing element stays and only the children whose key it lacks are
                // imported.
                if (key(x, pkg).equals(k) && !e.getAttributeNS(A, "name").isEmpty()) { // same component: first wins, add missing children
                    for (org.w3c.dom.Element c : children(e))
                        if (children(x).stream().noneMatch(y -> key(y, pkg).equals(key(c, pkg)))) x.appendChild(doc.importNode(c, true));
                    return;
                }
            }
            org.w3c.dom.Element imported = (org.w3c.dom.Element) doc.importNode(e, true);
            String n = imported.getAttributeNS(A, "name");
            // Only a leading-dot name is expanded on import, so it still resolves once it sits
            // under the base manifest's package.
            if (n.startsWith(".")) imported.setAttributeNS(A, "android:name", pkg + n);
            parent.appendChild(imported);
        }

        static void clean(org.w3c.dom.Element e, String pkg) { // drop tools:* attributes, expand ${applicationId}
            org.w3c.dom.NamedNodeMap at = e.getAttributes();
            // Attributes are walked backwards because removing one shifts the indices of those
            // after it.
            for (int i = at.getLength() - 1; i >= 0; i--) {
                org.w3c.dom.Attr a = (org.w3c.dom.Attr) at.item(i);
                // The xmlns declaration that binds the tools namespace is dropped together with
                // the tools attributes.
                if (T.equals(a.getNamespaceURI()) || (a.getName().startsWith("xmlns:") && T.equals(a.getValue()))) e.removeAttributeNode(a);
                else if (a.getValue().contains("${applicationId}")) a.setValue(a.getValue().replace("${applicationId}", pkg));
            }
            for (org.w3c.dom.Element c : children(e)) clean(c, pkg);
        }

        static void stripBlank(org.w3c.dom.Node n) {
            for (org.w3c.dom.Node c = n.getFirstChild(); c != null; ) {
                // The next sibling is read before a possible removal, because a removed node no
                // longer links to its siblings.
                org.w3c.dom.Node next = c.getNextSibling();
                if (c.getNodeType() == org.w3c.dom.Node.TEXT_NODE && c.getNodeValue().isBlank()) n.removeChild(c);
                else stripBlank(c);
                c = next;
            }
        }

        /**
         * Returns the first direct child element with the tag, or null if there is none.
         */
        static org.w3c.dom.Element child(org.w3c.dom.Element e, String tag) {
            for (org.w3c.dom.Element c : children(e)) if (c.getTagName().equals(tag)) return c;
            return null;
        }

        /**
         * Collects only element children, skipping text and comments, into a new list, so callers
         * can append to the parent while looping over it.
         */
        static List<org.w3c.dom.Element> children(org.w3c.dom.Element e) {
            List<org.w3c.dom.Element> l = new ArrayList<>();
            for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof org.w3c.dom.Element) l.add((org.w3c.dom.Element) n);
            return l;
        }
    }

    /**
     * types maps a resource type to names and hex id text. styleChildren maps an array name to
     * child names and ids. The TreeMaps keep the generated file in sorted order.
     */
    static class RClass {
        final Map<String, Map<String, String>> types = new TreeMap<>();
        final Map<String, Map<String, Long>> styleChildren = new TreeMap<>();

        void put(String type, String name, String value) { types.computeIfAbsent(type, k -> new TreeMap<>()).put(name, value); }

        String render(String pkg) {
            StringBuilder b = new StringBuilder("/* Generated by build-tools/AarTool.java from the AAR's R.txt and the merged resource table. */\n");
            b.append("package ").append(pkg).append(";\n\npublic final class R {\n");
            for (Map.Entry<String, Map<String, String>> t : types.entrySet()) {
                b.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (Map.Entry<String, String> e : t.getValue().entrySet())
                    b.append("    public static final int ").append(e.getKey()).append(" = ").append(e.getValue()).append(";\n");
                b.append("  }\n");
            }
            // The styleable class is written only when at least one array was recorded.
            if (!styleChildren.isEmpty()) {
                b.append("  public static final class styleable {\n");
                for (Map.Entry<String, Map<String, Long>> s : styleChildren.entrySet()) {
                    // An array holds its distinct child ids in ascending order, and each child's
                    // value is its id's position there. Children x=0x7f010002 and y=0x7f010001
                    // give {0x7f010001, 0x7f010002}, with x=1 and y=0.
                    List<Long> ids = s.getValue().values().stream().distinct().sorted().collect(Collectors.toList());
                    b.append("    public static final int[] ").append(s.getKey()).append(" = { ")
                            .append(ids.stream().map(i -> "0x" + Long.toHexString(i)).collect(Collectors.joining(", "))).append(" };\n");
                    for (Map.Entry<String, Long> c : s.getValue().entrySet())
                        b.append("    public static final int ").append(c.getKey()).append(" = ").append(ids.indexOf(c.getValue())).append(";\n");
                }
                b.append("  }\n");
            }
            return b.append("}\n").toString();
        }
    }
}
